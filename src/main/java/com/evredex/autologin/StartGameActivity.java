/*
 * Shows one rental order and lets the user start its game. onCreate reads token, orderId and
 * deviceId from the launching Intent, then sends two signed Retrofit requests: one for the order
 * detail and one for a banner ad. The detail answer goes through mHandler, which fills the views
 * and stores the bean in orderBean. The start button reads orderBean's end time, so it depends on
 * that answer having arrived. Starting the game fetches an encrypted account payload, decrypts it
 * with JniUtils, and launches the package it names, with the payload's other fields as Intent
 * extras.
 */
package com.evredex.autologin;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StartGameActivity extends Activity implements View.OnClickListener {

    private TextView tvTips;
    private TextView tvPrompt;

    private ImmersionBar immersionBar;
    /**
     * Ad slot name. The same value goes into the signed map as secondPosition and is passed as the
     * first getAd argument, so the signed fields and the sent fields agree.
     */
    public static final String APP_MY_ORDER_DETAIL="app_buy_result";
    /**
     * Message what code that initData uses to hand order data to mHandler; handleMessage ignores
     * every other code.
     */
    public static final int SUCCESS = 1;
    /**
     * token, orderId and deviceId come from the launching Intent and are reused unchanged in every
     * signed request below.
     */
    private String token;
    private String orderId;
    private String deviceId;
    //增值服务列表
    private ListView lvService;
    //标题栏返回
    private RelativeLayout rlBack;
    //游戏图标
    private ImageView ivGame;
    //游戏名
    private TextView tvGameTitle;
    //区/服名称
    private TextView tvGameZone;
    //租用时长
    private TextView tvRentTime;
    //游戏价格
    private TextView tvGamePrice;
    //开始时间
    private TextView tvStartTime;
    private TextView tvStartDate;
    //结束时间
    private TextView tvEndTime;
    private TextView tvEndDate;
    //启动游戏
    private TextView tvStartGame;
    //去申请
    private TextView tvApply;
    //使用说明
    private TextView tvUse;
    //复制授权码
    private TextView tvCopy;
    //授权码
    private TextView tvServiceCode;
    //增值服务名称
    private TextView tvServiceTitle;
    //增值服务图标
    private ImageView ivService;
    //增值服务价格
    private TextView tvServicePrice;

    private ImageView ivBanner;

    /**
     * Last order detail delivered by mHandler. It stays null until the detail request succeeds,
     * and onClick reads its end time.
     */
    private OrderDetailBean.DataBean orderBean;

    /**
     * Banner link from the ad response. While it is null or empty, tapping the banner does
     * nothing.
     */
    private String webUrl;

    private LinearLayout llBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_game);
        immersionBar=ImmersionBar.with(this);
        Intent intent=getIntent();
        token=intent.getStringExtra("token");
        orderId=intent.getStringExtra("orderId");
        deviceId=intent.getStringExtra("deviceId");
        String from=intent.getStringExtra("from");
        TextView tvTitle= findViewById(R.id.tv_title);
        // A from value of "1" titles the screen as a successful rental, and "2" titles it as order
        // details. Any other value, or null, keeps the title from the layout.
        if ("1".equals(from)){
            tvTitle.setText("租用成功");
        }else if ("2".equals(from)){
            tvTitle.setText("订单详情");
        }
        // initView must run before initAction, because the listeners attach to views it looks up.
        // The network calls come last, so their callbacks find the views already bound.
        initView();
        initAction();
        initData();
        initAd();
    }

    private void initAd(){
        // Whole seconds since the epoch as a decimal string. For example, 12345678 ms becomes
        // "12345".
        String timeStamp = System.currentTimeMillis() / 1000 + "";
        // TreeMap iterates its keys in sorted order (deviceId, secondPosition, timestamp, token),
        // so MD5Utils.sign always sees the fields in the same order.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("token", token);
        map.put("secondPosition", APP_MY_ORDER_DETAIL);
        map.put("timestamp", timeStamp);
        map.put("deviceId", deviceId);
        String sign = MD5Utils.sign(map);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // The arguments repeat the exact values in the map, so the request carries what was
        // signed.
        Call<OrderAdBean> callAd = service.getAd(APP_MY_ORDER_DETAIL,timeStamp, token, sign, deviceId);
        callAd.enqueue(new Callback<OrderAdBean>() {
            @Override
            public void onResponse(Call<OrderAdBean> call, Response<OrderAdBean> response) {
                OrderAdBean retBean = response.body();
                // Only code "0" counts as success. Any other code, an empty body or onFailure
                // leaves the banner row as the layout set it.
                if (retBean != null && "0".equals(retBean.getCode())) {
                    if (retBean.getData() == null) {
                        llBanner.setVisibility(View.GONE);
                    }else {
                        llBanner.setVisibility(View.VISIBLE);
                        // Glide refuses a load for a screen that was left before the answer.
                        if (retBean.getData().getImage()!=null && !isDestroyed()){
                            Glide.with(StartGameActivity.this).load(retBean.getData().getImage()).into(ivBanner);
                        }
                        // A missing link leaves any earlier webUrl in place.
                        if (retBean.getData().getLinkDetail()!=null){
                            webUrl=retBean.getData().getLinkDetail();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderAdBean> call, Throwable t) {
            }
        });
    }

    private void initData() {
        String timeStamp = System.currentTimeMillis() / 1000 + "";
        // Same signing scheme as initAd, with purchaseOrderId instead of secondPosition in the
        // sorted map.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("token", token);
        map.put("purchaseOrderId", orderId);
        map.put("timestamp", timeStamp);
        map.put("deviceId", deviceId);
        String sign = MD5Utils.sign(map);
        Log.i("requestOrder", "orderId:" + orderId+";time:"+timeStamp+";sign:"+sign+";deviceId:"+deviceId);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        Call<OrderDetailBean> callReceive = service.getOrderDetail(orderId,timeStamp, token, sign, deviceId);
        callReceive.enqueue(new Callback<OrderDetailBean>() {
            @Override
            public void onResponse(Call<OrderDetailBean> call, Response<OrderDetailBean> response) {
                OrderDetailBean retBean = response.body();
                // A success with data goes to mHandler, and a non-zero code shows the server's
                // msg. A success with null data, or an empty body, does nothing.
                if (retBean != null) {
                    if ("0".equals(retBean.getCode())) {
                        if (retBean.getData()!=null) {
                            mHandler.obtainMessage(SUCCESS, retBean.getData()).sendToTarget();
                        }
                    } else {
                        ToastUtil.showText(StartGameActivity.this,retBean.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderDetailBean> call, Throwable t) {
                ToastUtil.showText(StartGameActivity.this,"网络请求失败，请稍后再试order");
            }
        });
    }

    /**
     * Bound to the main looper, so the view updates in handleMessage run on the UI thread whatever
     * thread posts the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SUCCESS) {
                OrderDetailBean.DataBean retBean = (OrderDetailBean.DataBean) msg.obj;
                orderBean=retBean;
                //游戏名
                tvGameTitle.setText(retBean.getTitle() == null ? "" : retBean.getTitle());
                //服务器名
                tvGameZone.setText(retBean.getServerName() == null ? "" : retBean.getServerName());
                //游戏图
                if (retBean.getGameIconUrl() != null && !isDestroyed()) {
                    Glide.with(StartGameActivity.this).load(retBean.getGameIconUrl()).into(ivGame);
                }
                //租用时间
                tvRentTime.setText(TextUtils.isEmpty(retBean.getSpecMinute()) ? "" : retBean.getSpecMinute());
                //增值服务列表
                if (retBean.getGameServiceCnt()>0&& retBean.getGameServiceOrderList()!=null){
                     ServiceAdapter adapter=new ServiceAdapter(retBean.getGameServiceOrderList(),StartGameActivity.this);
                     lvService.setAdapter(adapter);
                }
                //游戏价格
                String price = retBean.getTotalPrice() + "";
                tvGamePrice.setText(price);
                //开始时间
                if (!TextUtils.isEmpty(retBean.getBeginTime())) {
                    tvStartTime.setText(retBean.getBeginTime().substring(11, 16));
                    tvStartDate.setText(retBean.getBeginTime().substring(5, 7)+"月"+retBean.getBeginTime().substring(8, 10)+"日");
                }
                //结束时间
                if (!TextUtils.isEmpty(retBean.getEndTime())) {
                    tvEndTime.setText(retBean.getEndTime().substring(11, 16));
                    tvEndDate.setText(retBean.getEndTime().substring(5, 7)+"月"+retBean.getEndTime().substring(8, 10)+"日");
                }
                // Status 1 enables the button in its active style. Any other status disables it
                // with the ended style, which is the same look the expiry popup's confirm button
                // applies.
                if (retBean.getStatus() == 1) {
                    tvStartGame.setBackgroundResource(R.drawable.btn_start_game);
                    tvStartGame.setText("启动游戏");
                    tvStartGame.setTextColor(Color.parseColor("#1A1F34"));
                    tvStartGame.setEnabled(true);
                } else {
                    tvStartGame.setBackgroundResource(R.drawable.btn_order_close);
                    tvStartGame.setText("订单已结束");
                    tvStartGame.setTextColor(Color.parseColor("#FFFFFF"));
                    tvStartGame.setEnabled(false);
                }
                // The prompt label and the tip text are hidden or shown together, depending on
                // whether the tip is empty.
                if (TextUtils.isEmpty(retBean.getTips())){
                    tvPrompt.setVisibility(View.GONE);
                    tvTips.setVisibility(View.GONE);
                }else {
                    tvPrompt.setVisibility(View.VISIBLE);
                    tvTips.setVisibility(View.VISIBLE);
                    tvTips.setText(retBean.getTips());
                }
            }
        }
    };

    private void initAction() {
        tvStartGame.setOnClickListener(this);
        rlBack.setOnClickListener(this);
        ivBanner.setOnClickListener(this);
    }

    private void initView() {
        tvPrompt =findViewById(R.id.tv_prompt);
        tvTips=findViewById(R.id.tv_tips);
        rlBack = findViewById(R.id.back);
        ivGame = findViewById(R.id.iv_game);
        tvGameTitle = findViewById(R.id.tv_game_title);
        tvGameZone = findViewById(R.id.tv_game_zone);
        tvGamePrice = findViewById(R.id.tv_game_price);
        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        tvStartGame = findViewById(R.id.tv_start_game);
        tvApply = findViewById(R.id.tv_apply);
        llBanner=findViewById(R.id.ll_banner);
        ivBanner=findViewById(R.id.iv_banner);
        tvStartDate=findViewById(R.id.tv_start_date);
        tvEndDate=findViewById(R.id.tv_end_date);
        tvRentTime=findViewById(R.id.tv_rent_time);
        lvService=findViewById(R.id.lv_service);
        // This relies on immersionBar, which onCreate creates before calling initView.
        setBarStyle(R.id.rl_title);
    }

    public void setBarStyle(int resId) {
        // BRAND is compared case-sensitively, so only the exact value "Huawei" below Android N
        // skips dark status-bar text. Every other device asks for dark text, with 0.2 status-bar
        // alpha when dark text is unavailable.
        if (Build.BRAND.equals("Huawei") && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            immersionBar.titleBar(resId).init();
        } else {
            immersionBar.titleBar(resId).statusBarDarkFont(true, 0.2f).init();
        }
    }

    /**
     * Copies the trimmed text as plain-text clip data and shows a toast. content must be non-null,
     * because trim is called on it.
     */
    public static void copy(String content, Context context) {
//获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("Lable", content.trim()));
        ToastUtil.showText(context,"复制成功");
    }

    /**
     * Warns that the order has expired. The popup's confirm button closes it and switches the
     * start button to its ended, disabled state.
     */
    private void initPop(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_expire, null);
        final PopupWindow popupWindow= new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvConfirm = contentView.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            popupWindow.dismiss();
            tvStartGame.setBackgroundResource(R.drawable.btn_order_close);
            tvStartGame.setText("订单已结束");
            tvStartGame.setTextColor(Color.parseColor("#FFFFFF"));
            tvStartGame.setEnabled(false);
            }
        });
        // With focus and outside touch both off, tapping outside does not close the popup; the
        // confirm button is the way to close it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // Dims the whole window to 0.9 while the popup shows. The dismiss listener set below
        // restores 1.
        backgroundAlpha(0.9f);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A y offset of -150 pixels lifts the popup from just below the start button to overlap
        // it.
        popupWindow.showAsDropDown(tvStartGame,0,-150);
        //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);

            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 1 is opaque, and lower values let what
        // is behind show through.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_start_game:
                // The current time is formatted with the same pattern as the order's end time, so
                // isTimeOneBigger can parse both. A current time equal to the end time still
                // counts as active.
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String now=sdf.format(new Date(System.currentTimeMillis()));
                if (isTimeOneBigger(now,orderBean.getEndTime())){
                    initPop();
                }else {
                    // While the order is active, emulators get a refusal toast, and other devices
                    // go on to openGame.
                    if (EmulatorDetectUtil.isEmulator(StartGameActivity.this)) {
                        ToastUtil.showText(StartGameActivity.this, "不支持模拟器上号");
                    }else {
                        openGame();
                    }
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.iv_banner:
                if (!TextUtils.isEmpty(webUrl)){
                    Intent intent=new Intent(StartGameActivity.this,WebAdActivity.class);
                    intent.putExtra("url",webUrl);
                    startActivity(intent);
                }
                        break;
        }
    }

    /**
     * Checks only that the trimmed text starts with "{" and ends with "}". For example, " {x} "
     * passes and "[1]" fails, without the text being parsed as JSON.
     */
    public boolean isJsonObject(String content){
        if (content==null||content.equals("")){
            return false;
        }
        content=content.trim();
        if("{".equals(content.substring(0,1)) && "}".equals(content.substring(content.length()-1))){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 比较两个时间型字符串大小
     * @param startDatetime
     * @param endDatetime
     * @return
     */
    public static boolean isTimeOneBigger(String startDatetime, String endDatetime) {
        boolean isBigger = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startData  = null;
        Date endData = null;
        try {
            startData = sdf.parse(startDatetime);
            endData = sdf.parse(endDatetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (startData.getTime() > endData.getTime()) {
            isBigger = true;
        } else if (startData.getTime() < endData.getTime()) {
            isBigger = false;
        } else {
            isBigger = false;
        }
        return isBigger;
    }


    /**
     * Signs the same fields as initData and asks for the account payload. It launches only when
     * every step succeeds: code "0", non-null data, a non-empty cipher, decrypted text shaped like
     * a JSON object, a bundleid, and an installed package with a launch intent. Each failing step
     * shows its own toast, except a null data field, which shows nothing.
     */
    private void openGame(){
        String timeStamp = System.currentTimeMillis() / 1000 + "";
        TreeMap<String, String> map = new TreeMap<>();
        map.put("token", token);
        map.put("purchaseOrderId", orderId);
        map.put("timestamp", timeStamp);
        map.put("deviceId", deviceId);
        String sign = MD5Utils.sign(map);
        Log.i("requestOrder", "orderId:" + orderId+";time:"+timeStamp+";sign:"+sign);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        Call<OpenGameBean> callReceive = service.getToken(orderId,timeStamp, token, sign, deviceId);
        callReceive.enqueue(new Callback<OpenGameBean>() {
            @Override
            public void onResponse(Call<OpenGameBean> call, Response<OpenGameBean> response) {
                OpenGameBean retBean = response.body();
                if (retBean != null) {
                    if (retBean.getCode().equals("0")) {
                        if (retBean.getData() != null) {
                            if (!TextUtils.isEmpty(retBean.getData().getAccountCipher())) {
                                    JniUtils jniUtils = new JniUtils();
                                    String content = jniUtils.decryptString(StartGameActivity.this,retBean.getData().getAccountCipher());
                                    if (!isJsonObject(content)){
                                        ToastUtil.showText(StartGameActivity.this,"未找到账号信息，请联系客服");
                                    }else {
                                        JSONObject jsonObject = JSONObject.parseObject(content);
                                        String bundleid = jsonObject.getString("bundleid");
                                        if (bundleid == null) {
                                            ToastUtil.showText(StartGameActivity.this,"未找到账号信息，请联系客服");
                                        } else {
                                            // bundleid is used as a package name. A null launch
                                            // intent means no installed app by that name has a
                                            // launcher activity.
                                            Intent intent = getPackageManager().getLaunchIntentForPackage(bundleid);
                                            if (intent == null) {
                                                ToastUtil.showText(StartGameActivity.this, "游戏不存在,请先安装");
                                            } else {
                                                // Every field except bundleid becomes a String extra
                                                // through String.valueOf. Numbers become their text,
                                                // and a JSON null becomes "null".
                                                for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                                                    String key = entry.getKey();
                                                    if (!"bundleid".equals(key)) {
                                                        intent.putExtra(key, String.valueOf(entry.getValue()));
                                                    }
                                                }
                                                // NEW_TASK starts the game in its own task instead
                                                // of on this activity's back stack.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                StartGameActivity.this.startActivity(intent);
                                            }
                                        }
                                    }
                                } else {
                                    ToastUtil.showText(StartGameActivity.this, "未找到账号信息，请联系客服");
                                }
                            }
                        }else {
                            ToastUtil.showText(StartGameActivity.this,retBean.getMsg());
                        }
                    }
                }

            @Override
            public void onFailure(Call<OpenGameBean> call, Throwable t) {
                ToastUtil.showText(StartGameActivity.this,"网络请求失败，请稍后再试");
            }
        });
    }
}
