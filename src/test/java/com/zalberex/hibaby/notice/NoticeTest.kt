/*
 * Tests the first-run guide, the notice popup and list, push messages, the privacy agreement and
 * the WeChat entry screen. setUp starts the server and clears stored preferences before each test,
 * and logIn creates an account and stores it as a login would. Tests build real activities,
 * deliver or replay broadcasts, then check the dialogs shown and the intents taken off the
 * application's started-activity queue. Notices and their read state live on the server, so popup
 * and list checks wait for its replies with waitFor.
 */
package com.zalberex.hibaby.notice

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import com.zalberex.hibaby.HBApplication
import com.zalberex.hibaby.MainActivity
import com.zalberex.hibaby.R
import com.zalberex.hibaby.TestServer
import com.zalberex.hibaby.common.fragment.BaseDialog
import com.zalberex.hibaby.function.login.LoginActivity
import com.zalberex.hibaby.function.my.WebActivity
import com.zalberex.hibaby.function.my.activity.NoticeBroadcastReceiver
import com.zalberex.hibaby.function.my.activity.NoticeDataCenter
import com.zalberex.hibaby.function.my.activity.NoticeDialog
import com.zalberex.hibaby.function.my.activity.NoticeListActivity
import com.zalberex.hibaby.function.share.WXEntryActivity
import com.zalberex.hibaby.policydialog.PrivacyDialog
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import com.zalberex.hibaby.web.PostingWebView
import com.zalberex.hibaby.waitFor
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import server.HiBabyServer
import server.User

/**
 * First-run guide, notice popup and list, push messages, privacy agreement and the WeChat callback.
 */
@RunWith(RobolectricTestRunner::class)
class NoticeTest {
    /**
     * Set in setUp before each test.
     */
    private lateinit var server: HiBabyServer
    /**
     * A getter, so each use returns the current test's application.
     */
    private val app: HBApplication get() = RuntimeEnvironment.getApplication() as HBApplication
    /**
     * The three guide keys; the guide counts as done once all are stored as true.
     */
    private val guideFlags = listOf("connectGuide", "recordGuide", "historyGuide")

    private fun prefs() = SharedPreferencesUtils.getSharedPreferencesUtils(app)!!

    @Before
    fun setUp() {
        server = TestServer.start()
        // The preferences object outlives each test's application: start from none stored.
        prefs().deleteAll()
    }

    /** A server account, stored as signed in the way LoginSubmitCallback stores it. */
    private fun logIn(): User {
        // The name is made unique with nanoTime, and the phone is "139" plus the name's last 8
        // characters, giving 11 characters.
        val name = "nt" + System.nanoTime()
        val user = server.addUser(name, CommonUtils.toMd5("123456"), "139" + name.takeLast(8), "2030-01-01")
        prefs().put("user_name", name)
        prefs().put("user_token", user.token)
        prefs().put("user_id", "${user.id}")
        CommonUtils.putUserDate("2030-01-01")
        return user
    }

    private fun startedPage(): Intent {
        // Takes the next started intent off the application's queue and checks that it targets
        // WebActivity.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        return intent
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun guideWalksToHistoryAndFinishes() {
        logIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val guide = main.findViewById<View>(R.id.homepageGuide)
        fun shown(id: Int) = guide.findViewById<View>(id).visibility == View.VISIBLE
        // At first the guide shows only its connect step.
        assertTrue(guide.isShown && shown(R.id.connect) && !shown(R.id.record) && !shown(R.id.history))

        guide.findViewById<View>(R.id.connect).performClick()
        assertTrue(shown(R.id.record) && !shown(R.id.connect))
        guide.findViewById<View>(R.id.record).performClick()
        assertTrue(shown(R.id.history) && !shown(R.id.record))
        guide.findViewById<View>(R.id.history).performClick()
        assertFalse(shown(R.id.history))
        // The history step switches the main tab bar to the review tab and shows its fragment.
        assertEquals(R.id.tabReview, main.findViewById<RadioGroup>(R.id.mainTabBar).checkedRadioButtonId)
        assertTrue(main.supportFragmentManager.findFragmentByTag("review")!!.isVisible)

        guide.findViewById<View>(R.id.finishGuide).performClick()
        assertFalse(guide.isShown)
        // Finishing the guide stores every guide flag, so a new MainActivity starts with the guide
        // gone.
        assertTrue(guideFlags.all { prefs().getBoolean(it, false) == true })
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.GONE, again.findViewById<View>(R.id.homepageGuide).visibility)
    }

    @Test
    fun noticePopupAfterGuideOpensItsPage() {
        logIn()
        // All guide flags are set, so the notice may pop up.
        guideFlags.forEach { prefs().put(it, true) }
        val notice = server.addNotice("新功能上线", "胎心记录可以分享到微信", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The last broadcast sent with the notice action, or null until one is sent.
        fun broadcast() = shadowOf(app).broadcastIntents.lastOrNull { it.action == NoticeDataCenter.COM_NOTICE_BROADCAST }
        waitFor { broadcast() != null }
        val sent = broadcast()!!
        // Android hands a registered receiver the activity that registered it; Robolectric hands it
        // the activity's base context, from which no page can be started without a new task.
        shadowOf(app).getReceiversForIntent(sent).single { it is NoticeBroadcastReceiver }.onReceive(main, sent)
        // The cast fails if the latest dialog is not the notice popup.
        val dialog = ShadowDialog.getLatestDialog() as NoticeDialog

        dialog.findViewById<View>(R.id.mainImg).performClick()
        assertFalse(dialog.isShowing)
        // Tapping the image closes the popup and opens the notice page at baseUrl/web/notice/<id>.
        assertEquals(server.baseUrl + "/web/notice/" + notice.id, startedPage().getStringExtra("URL"))
    }

    @Test
    fun noPopupBeforeGuideIsFinished() {
        logIn()
        server.addNotice("新功能上线", "胎心记录可以分享到微信", true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until the notices have loaded, then idles so that any popup would be posted; with
        // the guide flags cleared in setUp, none appears.
        waitFor { app.noticeInstance!!.noticeList.isNotEmpty() }
        idle()
        assertFalse(ShadowDialog.getShownDialogs().any { it is NoticeDialog })
    }

    @Test
    fun noticeListOpensPageAndMarksRead() {
        val user = logIn()
        val notice = server.addNotice("孕期讲座", "本周六线上讲座", false)
        // The screen asks for the notices as it resumes and shows them when they come.
        val list = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
            .findViewById<ListView>(R.id.mainList)
        // Null until the list has laid out its first row.
        fun titleColor() = (list.getChildAt(0)?.findViewById<TextView>(R.id.title))?.currentTextColor

        waitFor { titleColor() != null }
        val row = list.getChildAt(0)
        assertEquals(notice.title, row.findViewById<TextView>(R.id.title).text.toString())
        // An unread notice is drawn in the unread colour before it is opened.
        assertEquals(ContextCompat.getColor(app, R.color.notice_unread_color), titleColor())
        row.performClick()
        assertEquals(server.baseUrl + "/web/notice/" + notice.id, startedPage().getStringExtra("URL"))
        // Marking read fetches the list again; the open screen redraws the row as read.
        waitFor { notice.isReadBy(user.id) && titleColor() == ContextCompat.getColor(app, R.color.notice_read_color) }
    }

    /** Delivers a text message as the push service broadcasts it; answers the dialog it shows. */
    private fun push(content: String, customContent: String): Dialog {
        // Sends the push service's message action with the title, content and custom content
        // extras.
        app.sendBroadcast(Intent("com.tencent.android.xg.vip.action.PUSH_MESSAGE")
            .putExtra("title", "Hi Baby").putExtra("content", content).putExtra("custom_content", customContent))
        idle()
        // The message is shown in a BaseDialog whose content is the pushed text; its positive
        // button is pressed.
        val dialog = ShadowDialog.getLatestDialog() as BaseDialog
        assertEquals(content, dialog.findViewById<TextView>(R.id.content).text.toString())
        dialog.findViewById<View>(R.id.positiveBtn).performClick()
        return dialog
    }

    @Test
    @Config(shadows = [PostingWebView::class])
    fun pushTextMessageOpensItsPage() {
        val url = server.baseUrl + "/web/notice/1"
        // The custom content is JSON whose url field names the page to open.
        push("您的胎心报告已生成", "{\"url\":\"$url\"}")
        val page = Robolectric.buildActivity(WebActivity::class.java, startedPage()).setup().get()
        assertEquals("Hi Baby", page.findViewById<TextView>(R.id.nav_title).text.toString())
        // With PostingWebView as the shadow, the page records the URL it posted, which must be the
        // pushed one.
        assertEquals(url, Shadow.extract<PostingWebView>(page.findViewById(R.id.webView)).postedUrl)
    }

    @Test
    fun pushWithoutUrlOpensNothing() {
        val dialog = push("欢迎使用", "{\"type\":1}")
        assertFalse(dialog.isShowing)
        // Without a url field, answering the dialog closes it and starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun privacyAgreeIsStored() {
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        // setUp cleared the stored agreement, so the login screen shows the privacy dialog.
        val dialog = ShadowDialog.getShownDialogs().single { it is PrivacyDialog }
        // Back leaves it open: only agreeing or leaving the app closes it.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.agreeBtn).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(true, prefs().getBoolean("signAgreement", false))

        Robolectric.buildActivity(LoginActivity::class.java).setup()
        // A second login screen shows no new privacy dialog, because the agreement is now stored.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is PrivacyDialog })
    }

    @Test
    fun wechatRequestReopensApp() {
        // WeChat opens <package>.wxapi.WXEntryActivity, the manifest's alias of the app's screen.
        val intent = Intent().setClassName(app, app.packageName + ".wxapi.WXEntryActivity")
        // Resolving the alias gives WXEntryActivity as its target activity.
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertEquals(WXEntryActivity::class.java.name, info.targetActivity)
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        // The entry screen starts the login screen and finishes itself.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
