/*
 * Drives the app's web screens under Robolectric against a test server that is restarted before
 * each test. Each screen is opened through Robolectric.buildActivity with the extras it reads, and
 * its WebView is then checked through the shadow. PostingWebView replaces the stock WebView shadow
 * for the whole class, so pages loaded by postUrl can be read back through posted. Bridges are
 * exercised by calling the registered clients and JavaScript interfaces directly, and
 * startedIntents drains the activities started as a result from the application shadow. Tests that
 * hand off to WeChat call installWeChat first, so the SDK finds the package and its signature.
 */
package com.zalberex.hibaby.web

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.zalberex.hibaby.R
import com.zalberex.hibaby.TestServer
import com.zalberex.hibaby.autoLogin.AutoLoginWebActivity
import com.zalberex.hibaby.function.my.WebActivity
import com.zalberex.hibaby.function.my.bscan.BScanWebActivity
import com.zalberex.hibaby.function.my.food.FoodJsInterface
import com.zalberex.hibaby.function.my.food.FoodWebActivity
import com.zalberex.hibaby.utils.Constants
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import com.zalberex.hibaby.waitFor
import com.zalberex.hibaby.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWebView
import server.HiBabyServer
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Robolectric's WebView, which also notes the address a page is POSTed to (the screens load by
 * postUrl, which the stock shadow drops).
 */
@Implements(WebView::class)
class PostingWebView : ShadowWebView() {
    /**
     * Last address given to postUrl; it stays null until the page is posted.
     */
    var postedUrl: String? = null

    /**
     * Runs in place of WebView.postUrl: only the address is kept, and the posted body is ignored.
     */
    @Implementation
    protected fun postUrl(url: String, postData: ByteArray?) {
        postedUrl = url
    }
}

/**
 * The web screens: what each loads, its back button, the pay bridge and Alipay links of
 * WebActivity, the food like bridge, the B-scan page and share, the AgentWeb page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostingWebView::class])
class WebScreensTest {
    /**
     * Reassigned in setUp before every test, so no test sees another's server handle.
     */
    private lateinit var server: HiBabyServer
    /**
     * Getters rather than stored values, so each use reads the application Robolectric set up for
     * the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPreferencesUtils.getSharedPreferencesUtils()!!
    /**
     * The last 8 digits of nanoTime make ids that change on every run, so records left on the
     * server by earlier tests do not collide; for example "139" plus 8 digits gives an 11-digit
     * phone.
     */
    private val unique get() = System.nanoTime().toString().takeLast(8)

    @Before
    fun setUp() {
        server = TestServer.start()
    }

    @Test
    fun webActivityPostsPageFollowsLinksAndBackGoesBackThenCloses() {
        val url = server.baseUrl + "/web/faq"
        val activity = openWeb(url, "帮助")
        val web = activity.findViewById<WebView>(R.id.webView)
        assertEquals("帮助", activity.findViewById<TextView>(R.id.nav_title).text.toString())
        // WebActivity loads its URL extra by POST, so the page address is read from posted rather
        // than lastLoadedUrl.
        assertEquals(url, posted(web))
        // A secure page loads no plain-http content into the page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)

        val link = server.baseUrl + "/web/research"
        // A true result means the screen handles the link itself, here by loading it into the same
        // WebView.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(link)))
        assertEquals(link, shadowOf(web).lastLoadedUrl)
        backGoesBackThenCloses(activity, web)
    }

    @Test
    fun payAlertSendsPayReqToWeChatAndPaidResultReloadsOrders() {
        // The pay request reaches WeChat only if the SDK finds WeChat installed.
        installWeChat()
        val web = openWeb(server.baseUrl + "/web/mall", "商城").findViewById<WebView>(R.id.webView)
        val page = shadowOf(web)

        // The alert text is taken as a command: the client handles the alert itself (true) and
        // asks the page for the order by running appPay(), so a null JsResult is never used.
        assertTrue(page.webChromeClient.onJsAlert(web, server.baseUrl + "/web/mall", "wechatPay", null))
        assertEquals("appPay()", page.lastEvaluatedJavascript)
        // Answers for the page: the fields of this JSON become the pay request sent to WeChat.
        page.lastEvaluatedJavascriptCallback.onReceiveValue(
            """{"appId":"wxpay","partnerId":"1900000109","prepayId":"wx-prepay-42","nonceStr":"n0nce","timeStamp":"1700000000","sign":"C0FFEE"}"""
        )
        // single fails on zero or on several matches, so exactly one pay request must be started.
        val pay = startedIntents().single { it.hasExtra("_wxapi_payreq_prepayid") }
        assertEquals("com.tencent.mm", pay.component!!.packageName)
        assertEquals("wx-prepay-42", pay.getStringExtra("_wxapi_payreq_prepayid"))
        // The package value is fixed by the app, since the page's JSON has no such field.
        assertEquals("Sign=WXPay", pay.getStringExtra("_wxapi_payreq_packagevalue"))

        payResult(BaseResp.ErrCode.ERR_USER_CANCEL)
        // The mall page was posted, so a null lastLoadedUrl shows the cancel result loaded
        // nothing; the success result then loads the order list.
        assertNull(page.lastLoadedUrl)
        payResult(BaseResp.ErrCode.ERR_OK)
        assertTrue(page.lastLoadedUrl.endsWith("r=order"))
    }

    /** WeChat answers the pay request through its SDK's channel: the app's pay entry, with the result and WeChat's token. */
    private fun payResult(errCode: Int) {
        // Builds and starts the intent to the pay entry the way the WeChat side of the SDK channel
        // does.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = app.packageName + ".wxapi.WXPayEntryActivity"
            content = "weixin://sendresp"
            bundle = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
        })
        // The token extra is added to the started intent before the entry activity is built from
        // it.
        val intent = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        assertEquals(WXPayEntryActivity::class.java.name, intent.component!!.className)
        // The entry activity finishes in its own setup once it has handed the result on.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun alipayLinkStartsAlipayOrWithoutItOffersTheDownloadPage() {
        val activity = openWeb(server.baseUrl + "/web/mall", "商城")
        val web = activity.findViewById<WebView>(R.id.webView)
        val link = "alipays://platformapi/startapp?appId=20000067"

        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(link)))
        // With an app able to take the link, the link is started as an outside activity with the
        // link as its data.
        assertEquals(link, shadowOf(activity).nextStartedActivity.dataString)

        // With checking on, a start that no activity resolves fails, and the screen falls back to
        // the dialog; checking is turned off again for the rest of the test.
        shadowOf(app).checkActivities(true) // no app handles alipays: any more
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(link))
        shadowOf(app).checkActivities(false)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work the button click posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://d.alipay.com", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun foodLikeAndUnlikeReachTheServerAndThePageGetsTheState() {
        val phone = "139$unique"
        // The "7" prefix keeps the id from starting with zero, so it survives the round trip as a
        // number.
        val food = "7$unique" // the bridge sends the id as a number: no leading zero
        prefs.put("renren_phone", phone)
        val url = server.baseUrl + "/web/food"
        val activity = openFood(url)
        val web = activity.findViewById<WebView>(R.id.webView)
        assertEquals(url, posted(web))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        // The bridge is found under the name the page script calls it by.
        val js = shadowOf(web).getJavascriptInterface("jsInterface") as FoodJsInterface

        js.onClicked("""{"type":"like","id":"$food"}""")
        // waitFor polls because the server reply comes back off the main thread. After a like the
        // server status is 1; after the second click, an unlike, it is 2.
        waitFor { shadowOf(web).lastEvaluatedJavascript == "setLikeStatus(true)" }
        assertEquals(1, server.getFoodLikeStatus(phone, food))
        // Asking for the state answers through initLikeStatus, not setLikeStatus, so the page can
        // tell the first state from a toggle.
        js.getLikeStatus("""{"id":"$food"}""")
        waitFor { shadowOf(web).lastEvaluatedJavascript == "initLikeStatus(true)" }

        js.onClicked("""{"type":"like","id":"$food"}""")
        waitFor { shadowOf(web).lastEvaluatedJavascript == "setLikeStatus(false)" }
        assertEquals(2, server.getFoodLikeStatus(phone, food))
        backGoesBackThenCloses(activity, web)
    }

    @Test
    fun likeWithoutBoundPhoneSendsNothing() {
        // An empty phone counts as no bound phone.
        prefs.put("renren_phone", "")
        val web = openFood(server.baseUrl + "/web/food").findViewById<WebView>(R.id.webView)
        val js = shadowOf(web).getJavascriptInterface("jsInterface") as FoodJsInterface

        js.onClicked("""{"type":"like","id":"$unique"}""")
        // Looks at the running and queued calls of OkGo's shared client; none tagged with this
        // bridge object means no like request went out.
        val calls = OkGo.getInstance().okHttpClient.dispatcher().let { it.runningCalls() + it.queuedCalls() }
        assertTrue(calls.none { it.request().tag() === js })
        // After the looper idles, no script has run either, so the page gets no state.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun bScanPostsPageForThePregnancyMonthAndSharesTheMiniProgram() {
        val name = "bscan$unique"
        val due = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 100) }.time
        prefs.put("user_name", name)
        // The due date is stored under a key made from the user name, in yyyy-MM-dd form.
        prefs.put("user_date$name", SimpleDateFormat("yyyy-MM-dd").format(due))
        installWeChat()
        val activity = Robolectric.buildActivity(BScanWebActivity::class.java).setup().get()
        val web = activity.findViewById<WebView>(R.id.webView)
        // 100 days before the due date is week 25, month 7
        assertEquals(HiBabyConst.BScanUrl + "&month=7", posted(web))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)

        activity.findViewById<View>(R.id.share).performClick()
        // The mini-program share is the one started intent that carries a mini-program user name.
        val share = startedIntents().single { it.hasExtra("_wxminiprogram_username") }
        assertEquals("com.tencent.mm", share.component!!.packageName)
        assertEquals(Constants.MINP_BSCAN_ID, share.getStringExtra("_wxminiprogram_username"))
        // The shared path carries the same month as the posted page.
        assertTrue(share.getStringExtra("_wxminiprogram_path")!!.endsWith("month=7"))
        backGoesBackThenCloses(activity, web)
    }

    @Test
    fun autoLoginWebLoadsUrlIntoItsContentAndBackCloses() {
        val url = server.baseUrl + "/web/protocol"
        val intent = Intent(app, AutoLoginWebActivity::class.java).putExtra("url", url).putExtra("name", "协议")
        val activity = Robolectric.buildActivity(AutoLoginWebActivity::class.java, intent).setup().get()
        val web = activity.agentWebview

        // AgentWeb's go loads by loadUrl, so here the address shows in lastLoadedUrl, unlike the
        // posted screens.
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        val content = activity.findViewById<View>(R.id.item_content)
        // Walks up the parents, because the WebView sits in AgentWeb's own container, which is
        // added inside item_content.
        assertTrue(generateSequence(web.parent) { it.parent }.any { it === content })
        activity.findViewById<View>(R.id.back_ly).performClick()
        // This back button closes the screen at once; there is no go-back step.
        assertTrue(activity.isFinishing)
    }

    /**
     * URL and TITLE are the extras WebActivity reads; the title is shown in nav_title.
     */
    private fun openWeb(url: String, title: String): WebActivity {
        val intent = Intent(app, WebActivity::class.java).putExtra("URL", url).putExtra("TITLE", title)
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    private fun openFood(url: String): FoodWebActivity {
        val intent = Intent(app, FoodWebActivity::class.java).putExtra("URL", url).putExtra("TITLE", "食物")
        return Robolectric.buildActivity(FoodWebActivity::class.java, intent).setup().get()
    }

    /**
     * Shadow.extract returns a PostingWebView because the class Config puts it in place of the
     * stock shadow.
     */
    private fun posted(web: WebView) = Shadow.extract<PostingWebView>(web).postedUrl

    /**
     * Back first steps back in history while the WebView can go back, leaving the screen open, and
     * closes it only once there is no history; after the first click goBackInvocations is 1.
     */
    private fun backGoesBackThenCloses(activity: Activity, web: WebView) {
        val page = shadowOf(web)
        page.setCanGoBack(true)
        activity.findViewById<View>(R.id.nav_back).performClick()
        assertEquals(1, page.goBackInvocations)
        assertFalse(activity.isFinishing)
        page.setCanGoBack(false)
        activity.findViewById<View>(R.id.nav_back).performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * A main-frame GET with a user gesture and no headers, as a tapped link arrives.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * generateSequence stops at the first null, so this takes every started activity not yet
     * taken, oldest first.
     */
    private fun startedIntents(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** A WeChat install as the SDK checks it: WeChat's signing certificate and its pay entry. */
    private fun installWeChat() {
        // Reads the SDK's private expected signature by reflection, so the fake install passes the
        // SDK's signature check without the value being copied here.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        val info = PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply {
                    // The pay entry named in the metadata is WeChat's own pay activity, which
                    // matches the package the pay intent is sent to.
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity")
                }
            }
        }
        // Registers the package with Robolectric's package manager.
        shadowOf(app.packageManager).installPackage(info)
    }
}
