/*
 * Shows a web page in a full-screen AgentWeb view. onCreate reads the "url", "name" and
 * "orientation" intent extras, then addWebView builds the web view inside item_content and starts
 * loading the url. Settings are applied to the created WebView afterwards, and back_ly finishes
 * the activity. The client and chrome-client fields only call their superclass methods.
 */
package com.zalberex.hibaby.autoLogin;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalberex.hibaby.R;
import com.zalberex.hibaby.common.BaseActivity;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClientDelegate;

public class AutoLoginWebActivity extends BaseActivity {

    public AgentWeb mAgentWeb;
    private String weburl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_login_web);

        // Null when the extra is missing; passed unchanged to go().
        weburl = getIntent().getStringExtra("url");
        String title=getIntent().getStringExtra("name");
        //设置网页的方向
        setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        setTitle(title);


        // Must follow setContentView, because findViewById can only locate the parent once the
        // layout is inflated.
        addWebView(R.id.item_content);

        //返回按钮点击事件
        findViewById(R.id.back_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * viewId must be a ViewGroup, which the web view fills. Loading starts
     * in go(weburl), before the settings below are applied and the cache is cleared.
     */
    public void addWebView(int viewId) {
        // webViewClient and webChromeClientDelegate are field initializers, so they are already
        // assigned when onCreate reaches this call.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(findViewById(viewId), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(AutoLoginWebActivity.this.getResources().getColor(R.color.logout_btn_color))
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebViewClient(webViewClient)
                .setWebChromeClient(webChromeClientDelegate)
                .createAgentWeb()
                .ready()
                .go(weburl);

        // initWebSettings gets the WebView through mAgentWeb, so it can only run after
        // createAgentWeb has assigned mAgentWeb.
        initWebSettings();
        mAgentWeb.clearWebCache();
    }

    /**
     * mAgentWeb is null until addWebView runs, so this must not be called earlier.
     */
    public WebView getAgentWebview() {
        return mAgentWeb.getWebCreator().getWebView();
    }

    public void initWebSettings() {
        WebSettings webSetting = getAgentWebview().getSettings();
        webSetting.setJavaScriptEnabled(true);                           //是否允许执行js
        // Replaces the whole default user-agent string instead of appending to it.
        webSetting.setUserAgentString("zalberex bgi-app bgi-app-new android");            //设置UserAgent
        webSetting.setAllowFileAccess(true);                             //设置可以访问文件
        webSetting.setDatabaseEnabled(true);                             //启用数据库
        webSetting.setAppCacheEnabled(true);                             //设置是否开启缓存
        webSetting.setDomStorageEnabled(true);                           //启用DOM
        webSetting.setSavePassword(false);                               //设置不保存密码
        webSetting.setSaveFormData(false);                               //不保存表单数据
        webSetting.setUseWideViewPort(true);//使用宽视口
        webSetting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

    }

    /**
     * Each override only calls super, so page handling matches a plain WebViewClient.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }
    };
    /**
     * Wrapped in WebChromeClientDelegate so it can be passed to setWebChromeClient; alerts keep
     * the default handling.
     */
    public WebChromeClientDelegate webChromeClientDelegate = new WebChromeClientDelegate(new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            return super.onJsAlert(webView, url, message, jsResult);
        }
    });
}
