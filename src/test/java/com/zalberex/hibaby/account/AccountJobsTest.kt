package com.zalberex.hibaby.account

import android.app.Activity
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.zalberex.hibaby.MainActivity
import com.zalberex.hibaby.R
import com.zalberex.hibaby.TestServer
import com.zalberex.hibaby.common.fragment.BaseDialog
import com.zalberex.hibaby.common.fragment.ResearchDialog
import com.zalberex.hibaby.common.fragment.UpdateVersionDialog
import com.zalberex.hibaby.common.fragment.notificationDialog
import com.zalberex.hibaby.function.forgetName.ForgetNameActivity
import com.zalberex.hibaby.function.forgetPwd.ForgetActivity
import com.zalberex.hibaby.function.login.LoginActivity
import com.zalberex.hibaby.function.register.RegisterActivity
import com.zalberex.hibaby.function.register.StateActivity
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.Constants
import com.zalberex.hibaby.waitFor
import com.zalberex.hibaby.withOtherServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import server.HiBabyServer

/**
 * The account jobs through their screens, presenters and the OkGo stand-in to the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private lateinit var server: HiBabyServer
    /**
     * A getter, so the application is read from RuntimeEnvironment on each use rather than held
     * across tests.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestServer.start()
        prefs().deleteAll()
    }

    @Test
    fun startShowsNotificationAndUpdateDialogsAndRegistersPush() {
        // With notifications off, the login screen opens a notificationDialog at start.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // A version above the default makes the start check show the update dialog, with the
        // content set on the next line.
        server.setAndroidVersion(HiBabyServer.DEFAULT_ANDROID_VERSION + 1)
        server.setVersionContent("新版本：更稳定")
        try {
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

            showing(notificationDialog::class.java)!!.findViewById<Button>(R.id.positiveBtn).performClick()
            val settings = shadowOf(activity).nextStartedActivity
            // The dialog's positive button opens the notification settings for this app's package.
            assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
            assertEquals(app.packageName, settings.getStringExtra("android.provider.extra.APP_PACKAGE"))

            // The update dialog appears after the version answer comes back on another thread.
            waitFor { showing(UpdateVersionDialog::class.java) != null }
            val update = showing(UpdateVersionDialog::class.java)!!
            assertEquals("新版本：更稳定", update.findViewById<TextView>(R.id.update_content).text.toString())
            update.findViewById<Button>(R.id.positiveBtn).performClick()
            assertEquals("https://updates.example/download.html", shadowOf(activity).nextStartedActivity.dataString)

            val token = app.getSharedPreferences("tpush", Context.MODE_PRIVATE).getString("token", null)
            assertNotNull(token)
            // single() fails unless the token was logged exactly once under that tag.
            assertEquals(token, ShadowLog.getLogsForTag("=====deviceToken").single().msg)
        } finally {
            server.setAndroidVersion(HiBabyServer.DEFAULT_ANDROID_VERSION)
            server.setVersionContent("修复已知问题，提升稳定性")
        }
    }

    /** Each dialog's negative button closes it, then runs the listener its caller set. */
    @Test
    fun dialogsRunTheCallersNegativeListener() {
        // A plain Activity is enough to host the dialogs.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val cancelled = ArrayList<String>()
        val dialogs = listOf(
            BaseDialog(host).apply { setNegativeBtnListener(View.OnClickListener { cancelled.add("base") }) },
            ResearchDialog(host).apply { setNegativeBtnListener(View.OnClickListener { cancelled.add("research") }) },
            UpdateVersionDialog(host).apply { setNegativeBtnListener(View.OnClickListener { cancelled.add("update") }) },
            notificationDialog(host).apply { setNegativeBtnListener(View.OnClickListener { cancelled.add("notification") }) })
        for (dialog in dialogs) {
            dialog.show()
            dialog.findViewById<View>(R.id.negativeBtn).performClick()
            assertFalse(dialog.isShowing)
        }
        // The list order shows that each listener ran once, in the order the dialogs were shown.
        assertEquals(listOf("base", "research", "update", "notification"), cancelled)
    }

    @Test
    fun loginStoresTheAccountAndOpensHome() {
        val name = "login" + System.nanoTime()
        val user = server.addUser(name, CommonUtils.toMd5("secret1"), uniquePhone(), "")
        val due = dueDate(100)

        val activity = submitLogin(name, "secret1", due)
        // waitStarted passes over other intents the login screen started and returns the one for
        // MainActivity.
        val home = waitStarted(activity, MainActivity::class.java)

        // Both flags clear the task, so going back from home does not return to the login screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        assertEquals(name, prefs().getString("user_name", ""))
        assertEquals("secret1", prefs().getString("user_password", ""))
        // The due date is stored under a key that ends in the user name, so each account keeps its
        // own.
        assertEquals(due, prefs().getString("user_date$name", ""))
        assertEquals(user.token, prefs().getString("user_token", ""))
        assertEquals(user.id.toString(), prefs().getString("user_id", ""))
        assertTrue(prefs().getLong("user_first_date", 0) > 0)
        assertEquals(due, server.getUser(name).dueDate)

        // The next start fills in the saved name and password.
        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(name, tf(next, R.id.userNameTF).text.toString())
        assertEquals("secret1", next.findViewById<EditText>(R.id.pwd).text.toString())
    }

    @Test
    fun registerWithSmsCodeThenLogIn() {
        val name = "reg" + System.nanoTime()
        val phone = uniquePhone()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The register link's intent is captured by waitStarted and used to build the
        // RegisterActivity that follows.
        login.findViewById<View>(R.id.loginRegister).performClick()
        val register = Robolectric.buildActivity(RegisterActivity::class.java,
            waitStarted(login, RegisterActivity::class.java)).setup().get()

        tf(register, R.id.userName).setText(name)
        register.findViewById<EditText>(R.id.phone).setText(phone)
        val sendCode = register.findViewById<TextView>(R.id.sendCode)
        sendCode.performClick()
        waitFor { !sendCode.isClickable }
        // The countdown label starts at 120.
        assertEquals("发送成功(120)", sendCode.text.toString())

        tf(register, R.id.smscode).setText(server.lastSmsCode(phone, "reg"))
        tf(register, R.id.pwd).setText("secret2")
        tf(register, R.id.repeatPwd).setText("secret2")
        register.findViewById<View>(R.id.registerSubmit).performClick()
        val state = Robolectric.buildActivity(StateActivity::class.java,
            waitStarted(register, StateActivity::class.java)).setup().get()
        assertEquals(register.getString(R.string.register_message_sys_success), toast())
        assertEquals(phone, server.getUser(name).phone)

        state.findViewById<View>(R.id.login).performClick()
        val back = shadowOf(state).nextStartedActivity
        // StateActivity's login button returns to LoginActivity with the task cleared.
        assertEquals(LoginActivity::class.java.name, back.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, back.flags)

        // The new account's password works straight away.
        waitStarted(submitLogin(name, "secret2"), MainActivity::class.java)
    }

    @Test
    fun forgotPasswordReplacesItAndForgotNameShowsServiceLine() {
        val name = "forget" + System.nanoTime()
        val phone = uniquePhone()
        server.addUser(name, CommonUtils.toMd5("oldpass"), phone, "")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.forgetPwd).performClick()
        val forget = Robolectric.buildActivity(ForgetActivity::class.java,
            waitStarted(login, ForgetActivity::class.java)).setup().get()

        forget.findViewById<EditText>(R.id.userName).setText(name)
        forget.findViewById<EditText>(R.id.phone).setText(phone)
        forget.findViewById<View>(R.id.sendCode).performClick()
        waitFor { !forget.findViewById<View>(R.id.sendCode).isClickable }
        // Password reset codes are looked up under rep rather than reg.
        tf(forget, R.id.smscode).setText(server.lastSmsCode(phone, "rep"))
        tf(forget, R.id.pwd).setText("newpass")
        tf(forget, R.id.repeatPwd).setText("newpass")
        // A submit that reaches no server closes its loading dialog.
        withOtherServer(null) {
            forget.findViewById<View>(R.id.registerSubmit).performClick()
            waitFor { toast() == forget.getString(R.string.app_error_network) }
        }
        assertNull(showing(ProgressDialog::class.java))
        forget.findViewById<View>(R.id.registerSubmit).performClick()
        waitStarted(forget, StateActivity::class.java)

        // After the reset the old password is refused and no screen opens, while the new one
        // reaches home.
        val refused = submitLogin(name, "oldpass")
        waitFor { toast() == "用户名或密码错误" }
        assertNull(shadowOf(refused).nextStartedActivity)
        waitStarted(submitLogin(name, "newpass"), MainActivity::class.java)

        // The forgot-name link is reached from the forgot-password screen.
        forget.findViewById<View>(R.id.forgetName).performClick()
        val forgetName = Robolectric.buildActivity(ForgetNameActivity::class.java,
            waitStarted(forget, ForgetNameActivity::class.java)).setup().get()
        assertEquals(Constants.SERVICE_TEL, forgetName.findViewById<TextView>(R.id.forgetNameTel).text.toString())
        forgetName.findViewById<View>(R.id.nav_back).performClick()
        // The back button in the nav bar finishes the screen.
        assertTrue(forgetName.isFinishing)
    }

    @Test
    fun logoutClearsTheAccountOnlyWhenConfirmed() {
        val name = "logout" + System.nanoTime()
        val user = server.addUser(name, CommonUtils.toMd5("secret3"), uniquePhone(), dueDate(100))
        // Preferences are seeded with a logged-in account before MainActivity is built, since the
        // test checks whether they survive or get cleared.
        prefs().put("user_name", name)
        prefs().put("user_password", "secret3")
        prefs().put("user_token", user.token)
        prefs().put("user_id", user.id.toString())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The My tab is opened before its logout button is looked up.
        main.findViewById<RadioButton>(R.id.tabMy).performClick()
        val logout = main.findViewById<View>(R.id.logoutBtn)

        logout.performClick()
        val question = showing(BaseDialog::class.java)!!
        assertEquals("确定要退出当前账号吗？", question.findViewById<TextView>(R.id.content).text.toString())
        // Cancelling the question leaves the name and token stored.
        question.findViewById<View>(R.id.negativeBtn).performClick()
        assertEquals(name, prefs().getString("user_name", ""))
        assertEquals(user.token, prefs().getString("user_token", ""))
        // Drains every intent the main screen started and checks that none opens LoginActivity.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }
            .none { it.component?.className == LoginActivity::class.java.name })

        logout.performClick()
        showing(BaseDialog::class.java)!!.findViewById<View>(R.id.positiveBtn).performClick()
        // Confirming opens LoginActivity with the task cleared and empties all four account keys.
        val login = waitStarted(main, LoginActivity::class.java)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        for (key in listOf("user_name", "user_password", "user_token", "user_id")) {
            assertEquals("", prefs().getString(key, ""))
        }
    }
}
