/*
 * Shows the page passed in the "url" extra in a full-screen WebView, with a back control that
 * finishes the activity. JavaScript is on, and the page is fitted to the screen width with zoom
 * off.
 */
package com.evredex.autologin;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.gyf.immersionbar.ImmersionBar;

public class WebAdActivity extends Activity {

    private ImmersionBar immersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_ad);
        immersionBar=ImmersionBar.with(this);
        String url=getIntent().getStringExtra("url");
        WebView webView=findViewById(R.id.webview);
        RelativeLayout rlBack= findViewById(R.id.back);
        // Applies the same status-bar styling as StartGameActivity to this screen's title bar.
        setBarStyle(R.id.fl_title);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取WebSettings
        WebSettings webSettings = webView.getSettings();

        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setSupportMultipleWindows(false); // new windows open in this WebView, as no WebChromeClient creates one

            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
        //不支持缩放
        webView.getSettings().setSupportZoom(false);
        //使用宽视口
        webView.getSettings().setUseWideViewPort(true);
        // Single-column layout, together with the wide viewport and overview mode, fits the page
        // to the screen width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        //载入页面
        webView.loadUrl(url);
    }

    /**
     * BRAND is compared case-sensitively, so only the exact value "Huawei" below Android N skips
     * the dark status-bar text.
     */
    public void setBarStyle(int resId) {
        if (Build.BRAND.equals("Huawei") && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            immersionBar.titleBar(resId).init();
        } else {
            immersionBar.titleBar(resId).statusBarDarkFont(true, 0.2f).init();
        }
    }
}
