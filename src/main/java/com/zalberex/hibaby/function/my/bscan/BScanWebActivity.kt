/*
 * Shows the page at HiBabyConst.BScanUrl in a WebView, with the user's pregnancy month added to
 * the query, and lets the user share a WeChat mini-program card for the same month. onCreate sets
 * the title and logs an analytics event. It wires the back button, starts the page load, attaches
 * the two WebView clients and the settings, creates the WeChat API and binds the share button.
 * Both client objects drive one progress bar: shown on page start, advanced while loading, hidden
 * on finish. The activity is registered on EventBus only between onStart and onStop, so BaseResp
 * events reach onEvent only in that window.
 */
package com.zalberex.hibaby.function.my.bscan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JsResult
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
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.Constants
import com.zalberex.hibaby.utils.HiBabyConst
import com.sina.weibo.sdk.share.BaseActivity
import com.tandong.sa.eventbus.EventBus
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class BScanWebActivity : BaseActivity() {

    /**
     * Assigned in onCreate before bindClick runs, so the share listener never sees it
     * uninitialised.
     */
    lateinit var wxApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_b_scan_web)

        val nav_title = this.findViewById<TextView>(R.id.nav_title)
        nav_title.text = "解读B超单"

        // Read once here and passed to both the load URL and the share path. A later change is
        // only picked up when the activity is created again.
        val month = CommonUtils.getPregnancyMonth()

        val countEvent = CountEvent("bscan")
        JAnalyticsInterface.onEvent(this, countEvent)

        this.findViewById<Button>(R.id.nav_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Back first pops the WebView's own history and finishes the activity only
                    // when no earlier page remains.
                    if (this@BScanWebActivity.findViewById<WebView>(R.id.webView).canGoBack()) {
                        this@BScanWebActivity.findViewById<WebView>(R.id.webView).goBack()
                    } else {
                        this@BScanWebActivity.finish()
                    }
                }
            })

        // The month is appended with "&month=", so BScanUrl must already carry a query string; for
        // example, month 5 gives BScanUrl + "&month=5".
        this@BScanWebActivity.findViewById<WebView>(R.id.webView)
            .postUrl(HiBabyConst.BScanUrl + "&month=" + month, null)
        this@BScanWebActivity.findViewById<WebView>(R.id.webView).webViewClient = webClient
        this@BScanWebActivity.findViewById<WebView>(R.id.webView).webChromeClient = chromeWebClient
        setDefaultWebSettings()

        // Must exist before any share click, because the share listener calls sendReq on it.
        wxApi = WXAPIFactory.createWXAPI(this.baseContext, Constants.instance.WX_ID)

        bindClick(month)
    }

    fun bindClick(month: Int) {
        this.findViewById<Button>(R.id.share)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val miniProgramObj = WXMiniProgramObject()
                    miniProgramObj.userName = Constants.instance.MINP_BSCAN_ID
                    // The mini-program opens its index page with the same month; for example,
                    // month 7 gives "/pages/index/index?month=7".
                    miniProgramObj.path = "/pages/index/index?month=" + month
                    miniProgramObj.webpageUrl =
                        "https://www.app-host.example/report/?i=3&c=entry&m=hdmy&do=mobile&d=bScan&f=index"
                    miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
                    val msg = WXMediaMessage(miniProgramObj)
                    msg.title = "解读孕期B超单"
                    msg.description = ""

                    // The card thumbnail is always the bundled mipmap, converted to bytes for
                    // thumbData.
                    val bmp = BitmapFactory.decodeResource(resources, R.mipmap.user_bscan)
                    msg.thumbData = CommonUtils.bmpToByteArray(bmp, true)

                    val req = SendMessageToWX.Req()
                    req.transaction = "miniProgram"
                    req.message = msg
                    // WXSceneSession sends the card to a chat.
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    wxApi.sendReq(req)

                    // Logged as soon as the request is handed to WeChat, whether or not the user
                    // completes the share.
                    val countEvent = CountEvent("bscan_share")
                    JAnalyticsInterface.onEvent(this@BScanWebActivity, countEvent)
                }
            })
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so the bus never holds the activity while it is
        // stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Called by EventBus for each BaseResp posted while the activity is registered.
     */
    fun onEvent(event: BaseResp) {
        val errCode = event.errCode
    }

    /**
     * Only toggles progress bar visibility. Page loading itself is left to the default
     * WebViewClient behaviour.
     */
    private val webClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }
    private val chromeWebClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            // The animated setProgress overload exists only from API 24, so older devices set the
            // plain value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<ProgressBar>(R.id.progressBar).setProgress(newProgress, true)
            } else {
                findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
            }
        }

        override fun onJsAlert(webview: WebView?, url: String?, msg: String?, result: JsResult?): Boolean {
            //返回false，交由WebView默认处理
            return false
        }
    }

    private fun setDefaultWebSettings() {
        val webView = findViewById<WebView>(R.id.webView)
        val webSettings = webView.getSettings()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 在5.0以上不加载https页面中的http内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }

        // Together with setUseWideViewPort, the page is laid out at its viewport width and zoomed
        // out to fit the screen.
        webSettings.setLoadWithOverviewMode(true)
        // 设置WebView缓存策略，不进行缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)

        webSettings.setUseWideViewPort(true)
        webSettings.setJavaScriptEnabled(true)

        // 开启DOM storage
        webSettings.setDomStorageEnabled(true)

        // Pinch zoom stays available through the built-in controls, but the on-screen buttons are
        // hidden.
        webSettings.setDisplayZoomControls(false) // 不显示webview缩放按钮

        webSettings.setBuiltInZoomControls(true) // 设置内置的缩放控件
        // Fixes text at 100% so the system font scale does not resize page text.
        webSettings.setTextZoom(100)

        webSettings.setAppCacheEnabled(true) // 开启 application Cache功能
        // getDir returns a private directory under the app's data, creating it if missing.
        val cacheDirPath = baseContext.getDir("appCache", Context.MODE_PRIVATE).path
        webSettings.setAppCachePath(cacheDirPath)

        // 允许webview对文件的操作
        webSettings.setAllowFileAccess(true)
        // 启用数据库
        webSettings.setDatabaseEnabled(true)

        webSettings.setSavePassword(false)
        webSettings.setSaveFormData(false)
        // Replaces the whole user agent, so the server sees only "android-app".
        webSettings.setUserAgentString("android-app")

        webSettings.setLoadsImagesAutomatically(true) //  加载网络图片
    }
}
