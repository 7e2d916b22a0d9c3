package com.zalberex.hibaby.account

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalberex.hibaby.R
import com.zalberex.hibaby.TestServer
import com.zalberex.hibaby.function.login.LoginActivity
import com.zalberex.hibaby.function.login.LoginMessage
import com.zalberex.hibaby.function.login.LoginPresenter
import com.zalberex.hibaby.function.register.RegisterActivity
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.waitFor
import com.lzy.okgo.OkGo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.HiBabyServer
import java.time.Duration

/**
 * The rules the account jobs rest on: the login checks and their order, server refusals, the SMS
 * code countdown and the due-date range.
 */
@RunWith(RobolectricTestRunner::class)
class AccountBranchesTest {
    private lateinit var server: HiBabyServer

    @Before
    fun setUp() {
        server = TestServer.start()
        // Clearing every key lets the wrong-password test expect empty strings for the stored
        // token and name.
        prefs().deleteAll()
    }

    private fun loginScreen(): Pair<LoginActivity, LoginPresenter> {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The presenter gets its own LoginMessage around the same activity, so its checks can be
        // called directly rather than through the login button.
        return activity to LoginPresenter(activity, LoginMessage(activity))
    }

    @Test
    fun loginChecksRunInOrderEachWithItsMessage() {
        val (activity, presenter) = loginScreen()
        val message = LoginMessage(activity)
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        // Kept before the network is cleared, so the same info can be put back for the due-date
        // cases.
        val online = activity.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val toastsBefore = ShadowToast.shownToastCount()
        // Returns the latest toast, which could be one from an earlier call if this call showed
        // none; the toast count checked further down catches that.
        fun submit(name: String?, password: String, due: String): String? {
            presenter.submitLogin(activity, name, password, due)
            return toast()
        }

        // Each case also breaks every later check, so only the first one may answer.
        connectivity.setActiveNetworkInfo(null)
        assertEquals(message.loginErrorUsernameLength(), submit("", "12345", "2030-1-1"))
        // Five characters fail the password check here, while six pass it on the next line.
        assertEquals(message.loginErrorPwLength(), submit("someone", "12345", "2030-1-1"))
        assertEquals(message.showNetWorkError(), submit("someone", "123456", "2030-1-1"))
        connectivity.setActiveNetworkInfo(online)
        // 2030-1-1 is also far past the range, yet it gets the general due-date error, so that
        // check runs before the before and after checks.
        assertEquals(message.infoDueDateError(), submit("someone", "123456", "2030-1-1"))
        assertEquals(message.infoDueDateErrorBefore(), submit("someone", "123456", dueDate(-1)))
        assertEquals(message.infoDueDateErrorAfter(), submit("someone", "123456", dueDate(300)))
        // One message a case, and no request was sent.
        assertEquals(toastsBefore + 6, ShadowToast.shownToastCount())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun dueDateMustBeLessThan280DaysAway() {
        val (activity, presenter) = loginScreen()
        assertTrue(presenter.checkDueDate(dueDate(1)))
        assertTrue(presenter.checkDueDate(dueDate(279)))
        // 279 days passes and 280 fails, so the allowed range ends just below 280 days.
        assertFalse(presenter.checkDueDate(dueDate(280)))
        assertEquals(LoginMessage(activity).infoDueDateErrorAfter(), toast())
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStoresNothing() {
        val name = "wrongpw" + System.nanoTime()
        server.addUser(name, CommonUtils.toMd5("rightpw"), uniquePhone(), "")
        val activity = submitLogin(name, "wrongpw")
        // The answer arrives on another thread, so waitFor runs the main looper until the toast
        // appears.
        waitFor { toast() == "用户名或密码错误" }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("", prefs().getString("user_token", ""))
        assertEquals("", prefs().getString("user_name", ""))
    }

    @Test
    fun wrongSmsCodeIsRefusedAndCountdownEndReenablesSendCode() {
        val name = "code" + System.nanoTime()
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val phone = uniquePhone()
        register.findViewById<EditText>(R.id.phone).setText(phone)
        val sendCode = register.findViewById<TextView>(R.id.sendCode)
        // A user name under 4 characters is refused before any request.
        register.findViewById<View>(R.id.registerSubmit).performClick()
        assertEquals(register.getString(R.string.register_error_username_length), toast())
        tf(register, R.id.userName).setText("abc")
        sendCode.performClick()
        assertEquals("请设置正确的用户名", toast())
        val calls = OkGo.getInstance().okHttpClient.dispatcher()
        // Waits until no call to the SMS code URL is running or queued, so the null code below
        // means no request went out rather than one still in flight.
        waitFor { (calls.runningCalls() + calls.queuedCalls()).none { it.request().url().toString().startsWith(HiBabyConst.SMSCodeUrl) } }
        assertNull(server.lastSmsCode(phone, "reg"))

        tf(register, R.id.userName).setText(name)
        sendCode.performClick()
        // The button stops being clickable once the countdown has started.
        waitFor { !sendCode.isClickable }

        tf(register, R.id.smscode).setText("000000")
        tf(register, R.id.pwd).setText("secret4")
        tf(register, R.id.repeatPwd).setText("secret4")
        register.findViewById<View>(R.id.registerSubmit).performClick()
        waitFor { toast() == "验证码错误" }
        assertNull(server.getUser(name))
        assertNull(shadowOf(register).nextStartedActivity)

        val looper = shadowOf(Looper.getMainLooper())
        // Advancing the looper's clock 119 seconds leaves the label at 1 and the button off. Two
        // more seconds end the countdown and restore both the send-code label and clickability.
        looper.idleFor(Duration.ofSeconds(119))
        assertFalse(sendCode.isClickable)
        assertEquals("发送成功(1)", sendCode.text.toString())
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(sendCode.isClickable)
        assertEquals(register.getString(R.string.register_sendCode), sendCode.text.toString())
    }
}
