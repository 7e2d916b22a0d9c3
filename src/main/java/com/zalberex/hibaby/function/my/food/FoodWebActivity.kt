/*
 * Shows a web page named by the intent's "URL" extra in a WebView and drives a progress bar from
 * that page's load callbacks. The back button steps through WebView history before it closes the
 * activity. A FoodJsInterface is exposed to the page's JavaScript as "jsInterface". The activity
 * is that interface's delegate and pushes like status back into the page by calling the page's
 * setLikeStatus or initLikeStatus functions. Between onStart and onStop the activity is registered
 * on EventBus so that BaseResp events reach onEvent.
 */
package com.zalberex.hibaby.function.my.food

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.tandong.sa.eventbus.EventBus
import com.tencent.mm.opensdk.modelbase.BaseResp

import kotlinx.android.synthetic.main.activity_food_web.*

class FoodWebActivity : BaseActivity(), FoodJsInterface.FoodJsInterfaceDelegate {

    // Set in onCreate before the page can use it; it is lateinit, so reading it earlier throws.
    lateinit var js: FoodJsInterface

    // Shows the progress bar when a page load starts and hides it when the load finishes; the bar
    // is looked up by id on every callback.
    private val webClient: WebViewClient = object : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar.visibility = View.VISIBLE
        }
    }

    private val chromeWebClient: WebChromeClient = object : WebChromeClient() {

        // newProgress runs from 0 to 100; on API 24 and above the overload with true animates the
        // bar to the new value.
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<ProgressBar>(R.id.progressBar).setProgress(newProgress, true)
            } else {
                findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
            }
        }

        // Returning false tells the WebView it should show its default alert dialog for
        // window.alert calls.
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            return false
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_web)

        // A missing "TITLE" extra becomes an empty string, so the title view keeps its layout
        // text.
        val url = intent.extras?.get("URL").toString()
        val title = intent.extras?.get("TITLE")?.toString().orEmpty()

        if (title.isNotEmpty()){
            var nav_title = findViewById<TextView>(R.id.nav_title)
            nav_title.text = title
        }

        // 返回导航
        val back = findViewById<Button>(R.id.nav_back)
        // Goes back through pages visited inside the WebView first, and finishes the activity only
        // when there is no history left.
        back.setOnClickListener {
            if (webView.canGoBack()){
                webView.goBack()
            } else {
                finish()
            }
        }

        // 加载网站
        webView.postUrl(url, null)
        webView.webViewClient = webClient
        webView.webChromeClient = chromeWebClient

        setDefaultWebSettings()

        // This activity is passed for both constructor arguments; page scripts reach the object as
        // window.jsInterface.
        js = FoodJsInterface ( this, this)
        webView.addJavascriptInterface(js, "jsInterface")

        // 数据统计 之 - 埋点
        JAnalyticsInterface.onEvent(this, CountEvent("yunmaweb"))
    }

    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so events are delivered only while the
        // activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    fun onEvent(event: BaseResp) {
        if (event.errCode == 0) {

        }
    }

    private fun setDefaultWebSettings() {
        val webSetting = webView.settings

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks HTTP resources on HTTPS pages; the property only exists from API 21, hence
            // the check.
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        webSetting.loadWithOverviewMode = true
        // Every load goes to the network and ignores cached copies.
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        webSetting.useWideViewPort = true
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        webSetting.setDisplayZoomControls(false)
        webSetting.builtInZoomControls = true
        // Fixed at 100 so the system font-size setting does not rescale page text.
        webSetting.textZoom = 100
        webSetting.setAppCacheEnabled(true)
        // Creates or reuses a private directory under the app's data folder for the WebView
        // application cache.
        val dir = baseContext.getDir("appCache", Context.MODE_PRIVATE)
        webSetting.setAppCachePath(dir.path)
        webSetting.allowFileAccess = true
        webSetting.databaseEnabled = true
        webSetting.savePassword = false
        webSetting.saveFormData = false
        // Replaces the whole user agent, so the server sees only "android-app" and no browser or
        // device details.
        webSetting.userAgentString = "android-app"
        webSetting.loadsImagesAutomatically = true

    }

    // 设置点赞状态同步
    override fun setLikeStatus(status: Boolean) {
        // The Boolean is interpolated as the literal true or false, for example
        // "setLikeStatus(true)". The callback only logs, and the script's return value is ignored.
        webView.evaluateJavascript("setLikeStatus($status)", object : ValueCallback<String?> {
            override fun onReceiveValue(value: String?) {
                Log.i("FoodWebActivity", "setLikeStatus: $status")
            }
        })
    }

    // 初始化点赞状态同步
    override fun initLikeStatus(status: Boolean) {
        webView.evaluateJavascript("initLikeStatus($status)", object : ValueCallback<String?> {
            override fun onReceiveValue(value: String?) {
                Log.i("FoodWebActivity", "initLikeStatus: $status")
            }
        })
    }

}
