/*
 * Declares the three form-encoded POST endpoints that Retrofit turns into HTTP calls, relative to
 * the base URL in Constants. Each returns a Call that the caller must execute or enqueue. Each one
 * sends the same trailing timestamp, token, sign and deviceId fields.
 */
package com.evredex.autologin;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    @FormUrlEncoded
    @POST("v1/visitor/get_banner")
    Call<OrderAdBean> getAd(@Field("secondPosition") String secondPosition,
                            @Field("timestamp") String timestamp,
                            @Field("token") String token,
                            @Field("sign") String sign,
                            @Field("deviceId") String deviceId
    );
    /**
     * The Java parameter orderId goes on the wire under the field name purchaseOrderId, here and
     * in getToken.
     */
    @FormUrlEncoded
    @POST("v1/purchase/get_order_detail")
    Call<OrderDetailBean> getOrderDetail(@Field("purchaseOrderId") String orderId,
                                         @Field("timestamp") String timestamp,
                                         @Field("token") String token,
                                         @Field("sign") String sign,
                                         @Field("deviceId") String deviceId);
    @FormUrlEncoded
    @POST("v1/purchase/get_start_game_token")
    Call<OpenGameBean> getToken(@Field("purchaseOrderId") String orderId,
                                @Field("timestamp") String timestamp,
                                @Field("token") String token,
                                @Field("sign") String sign,
                                @Field("deviceId") String deviceId

    );

}
