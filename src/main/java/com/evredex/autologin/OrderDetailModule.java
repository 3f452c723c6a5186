/*
 * Exposes native calls to Weex JavaScript pages, and each call runs on the UI thread.
 * goStartGameUI opens StartGameActivity with its four strings as intent extras. isEmulator and
 * isNotication answer through the JS callback with a one-key JSON object. Each method does nothing
 * when the callback or the Weex instance it needs is null, so JS gets no reply in that case.
 */
package com.evredex.autologin;

import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSONObject;
import com.snail.antifake.jni.EmulatorDetectUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class OrderDetailModule extends WXModule {
    @JSMethod(uiThread = true)// 可被 js 调用，在 UI 线程执行
    public void goStartGameUI(String token,String orderId,String deviceId,String from){
        if (mWXSDKInstance != null) {
            // The extra keys token, orderId, deviceId and from are the names the receiving
            // activity has to read them under.
            Intent intent = new Intent(mWXSDKInstance.getContext(), StartGameActivity.class);
            intent.putExtra("token",token);
            intent.putExtra("orderId",orderId);
            intent.putExtra("deviceId",deviceId);
            intent.putExtra("from",from);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }
    @JSMethod(uiThread = true)
    public void isEmulator(JSCallback jsCallback){
        if (jsCallback != null) {
            JSONObject jsonObject = new JSONObject();
            // JS receives {type: label}, where the label is one of two fixed strings chosen by the
            // emulator check.
            boolean emulator = EmulatorDetectUtil.isEmulator(mWXSDKInstance.getContext());
            if (emulator){
                jsonObject.put("type","模拟器");

                jsCallback.invoke(jsonObject);
            }else {
                jsonObject.put("type","真机");
                jsCallback.invoke(jsonObject);
            }

        }
    }
    @JSMethod(uiThread = true)
    public void isNotication(JSCallback jsCallback){
       if (jsCallback!=null){
        //    默认情况下允许通知 ，即（开关默认为开启状态）情况下，areNotificationsEnabled()返回True；当通知栏权限状态为关闭状态时，返回false
           JSONObject jsonObject = new JSONObject();
           // The JS side gets {isPush: true or false}, which mirrors the app-level notification
           // switch exactly.
           boolean isNotificationEnabled = NotificationManagerCompat.from(mWXSDKInstance.getContext()).areNotificationsEnabled();
            if (isNotificationEnabled) {
                jsonObject.put("isPush",true);
                jsCallback.invoke(jsonObject);
            }else {
                jsonObject.put("isPush",false);
                jsCallback.invoke(jsonObject);
            }
        }
    }
}
