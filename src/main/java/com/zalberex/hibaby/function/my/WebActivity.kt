/*
 * Shows a web page named by the Intent's "URL" extra, with an optional "TITLE", and bridges it to
 * native payment apps. PageClient toggles the progress bar around loads, keeps http(s) links in
 * the view and hands alipay links to an external app. ChromeClient tracks progress and turns an
 * alert of "wechatPay" into a call to the page's appPay(), whose result becomes a WeChat PayReq.
 * Payment results arrive through EventBus only between onStart and onStop.
 */
package com.zalberex.hibaby.function.my

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.fastjson.JSON
import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.tandong.sa.eventbus.EventBus
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {
    // Created on first use by getmWxApi and then reused.
    private var mWxApi: IWXAPI? = null

    // Both clients hold the activity to reach its progressBar and payment method.
    private val webClient = PageClient(this)
    private val chromeWebClient = ChromeClient(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web)

        // The extras bundle is required and its absence throws; a missing URL key becomes the text
        // "null".
        val url = intent.extras!!.get("URL").toString()

        val title = intent.extras!!.get("TITLE")?.toString().orEmpty()
        // An empty or missing title keeps the layout's default text.
        if (title.length > 0) {
            nav_title.text = title
        }
        // Back walks the WebView history first and closes the activity only when none is left.
        nav_back.setOnClickListener{
            if (webView.canGoBack()) {
                webView.goBack()
            }else {
                finish()
            }
        }
        // 加载URL
        webView.postUrl(url, null)
        // 全局设置WebViewClient
        webView.webViewClient = webClient
        webView.webChromeClient = chromeWebClient
        setDefaultWebSettings()

    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so payment results are received only while the
        // activity is started.
        EventBus.getDefault().register(this)
    }

    // EventBus calls this by its onEvent name; errCode 0 is success in the WeChat SDK, and only
    // then does the view move to the order page.
    fun onEvent(resp: BaseResp) {

        if (resp.errCode == 0) {
            webView.loadUrl("https://www.shopco.example/app/index.php?i=3&c=entry&m=ewei_shopv2&do=mobile&r=order")
        }
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Set Default WebSettings for Our Application scope.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Suppress("DEPRECATION")
    private fun setDefaultWebSettings() {
        val settings = webView.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, http resources inside https pages are blocked.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        settings.loadWithOverviewMode = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.useWideViewPort = true
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.displayZoomControls = false
        settings.builtInZoomControls = true
        settings.textZoom = 100
        settings.setAppCacheEnabled(true)
        settings.setAppCachePath(baseContext.getDir("appCache", Context.MODE_PRIVATE).path)
        settings.allowFileAccess = true
        settings.setDatabaseEnabled(true)
        settings.setSavePassword(false)
        settings.setSaveFormData(false)
        // Fixed tokens are appended to the default user agent, so the server sees them on every
        // request.
        val ua = settings.userAgentString
        settings.userAgentString = ua + "shopco hibaby-app hibaby-app-wx"

        settings.loadsImagesAutomatically = true

    }

    // Expects JSON with PayReq field names; packageValue is always overwritten with the fixed
    // Sign=WXPay value.
    fun payByWechat(json: String) {
        val req = JSON.parseObject(json, PayReq::class.java)
        req.packageValue = "Sign=WXPay"

        getmWxApi().sendReq(req)
    }

    // Creates and registers the API object once; later calls return the same instance.
    fun getmWxApi(): IWXAPI {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
            mWxApi!!.registerApp("YOUR_WECHAT_APP_ID")
        }

        return mWxApi!!
    }

    private class PageClient(private val activity:WebActivity) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            activity.progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            activity.progressBar.visibility = View.VISIBLE
        }

        /**
         * Every URL returns true here, so the WebView never navigates by itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val uri = request?.url.toString()

            // If no app can take the alipay intent, a dialog offers to open the download page.
            if (uri.startsWith("alipays:") || uri.startsWith("alipay")) {
                try {
                    activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(uri)))
                }catch (e:Exception){
                    AlertDialog.Builder(activity)
                        .setMessage("未检测到支付宝客户端，请安装后重试。")
                        .setPositiveButton("立即安装", OpenAlipayListener(this))
                        .setNegativeButton("取消", null)
                        .show()//弹窗显示
                }
                return true
            } else if (uri.startsWith("http") || uri.startsWith("https")) {
                view?.loadUrl(uri)
                return true
            }
            // Any other scheme is consumed without loading anything.
            return true
        }

        private class OpenAlipayListener(private val client:PageClient) : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                val alipayUrl = Uri.parse("https://d.alipay.com")
                client.activity.startActivity(Intent(Intent.ACTION_VIEW, alipayUrl))
            }
        }
    }

    private class ChromeClient(private val activity:WebActivity)  :WebChromeClient() {
        @Suppress("DEPRECATION")
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                activity.progressBar.setProgress(newProgress, true)
            } else {
                activity.progressBar.progress = newProgress
            }
        }

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            // Only an alert whose text is exactly wechatPay is intercepted; confirm() releases the
            // page's blocked alert call.
            if (message == "wechatPay") {
                view?.evaluateJavascript("appPay()", JsAlertCallback(this))
                result?.confirm()

                return true
            }

            // Other alerts get the default dialog handling.
            return false
        }

        private class JsAlertCallback(private val client:ChromeClient) : ValueCallback<String>{
            override fun onReceiveValue(json: String?) {
                client.activity.payByWechat(json!!)
            }
        }
    }
}
