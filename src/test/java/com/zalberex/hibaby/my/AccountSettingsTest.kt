/*
 * Drives the account screens through Robolectric against TestServer. Each test signs in a fresh
 * account, builds a screen with open, fills fields and presses buttons through the type and click
 * helpers, then reads the outcome from toasts, dialogs, stored preferences and the server's user
 * record. The phone-binding tests loop over both bind activity classes, so every check runs once
 * per screen. Server replies arrive asynchronously, so results that depend on them are awaited
 * with waitFor before asserting, while input checks are asserted straight after the click.
 */
package com.zalberex.hibaby.my

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.zalberex.hibaby.R
import com.zalberex.hibaby.TestServer
import com.zalberex.hibaby.autoLogin.DatePicker
import com.zalberex.hibaby.function.login.LoginActivity
import com.zalberex.hibaby.function.my.UserSettings.SetPasswordActivity
import com.zalberex.hibaby.function.my.UserSettings.UserSettingsActivity
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.waitFor
import com.zalberex.hibaby.withOtherServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.zalberex.hibaby.function.my.BindMobile.BindMobileActivity as ChangeMobileActivity
import com.zalberex.hibaby.function.my.BindMobileActivity as MyBindMobileActivity

/**
 * Phone binding (both BindMobileActivity copies) and the user settings screen with its
 * set-password screen, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {

    /**
     * Both bind activity classes, typed as Class<out Activity> so that open can build either one;
     * the bind tests loop over this list in order.
     */
    private val bindScreens = listOf<Class<out Activity>>(MyBindMobileActivity::class.java, ChangeMobileActivity::class.java)

    /**
     * The unchecked cast lets buildActivity take a Class<T> whose T is inferred from the caller,
     * so open(UserSettingsActivity::class.java) returns a UserSettingsActivity that has been
     * through setup.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(screen: Class<out T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen as Class<T>, intent).setup().get()

    /**
     * Returns whatever toast is latest after the click; if submitting shows none, this may be an
     * earlier toast, so callers that wait on a server reply use waitFor instead of this return
     * value.
     */
    private fun Activity.submit(phone: String?, code: String): String? {
        type(R.id.phone_input, phone)
        type(R.id.smsInput, code)
        click(R.id.bindSubmit)
        return latestToast()
    }

    /**
     * Same pattern as submit for the set-password form: code, password and repeat are typed in
     * that order before pressing submit.
     */
    private fun Activity.setPassword(code: String, password: String, repeat: String): String? {
        type(R.id.code, code)
        type(R.id.password, password)
        type(R.id.repeat, repeat)
        click(R.id.setPasswordSubmit)
        return latestToast()
    }

    /**
     * Saves the active network, sets none so the app's connectivity check fails, and restores it
     * in finally so later steps see the network again even if block throws.
     */
    private fun offline(block: () -> Unit) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        try { block() } finally { shadowOf(cm).setActiveNetworkInfo(network) }
    }

    @Test
    fun bindPhoneInBothScreens() {
        val server = TestServer.start()
        for (screen in bindScreens) {
            // A new account and phone for each screen, so a binding made on the first screen
            // cannot affect the second.
            val user = signIn()
            val phone = uniquePhone()
            val bind = open(screen)
            // The bind screen shows the signed-in account id in its user_name view.
            assertEquals(user.accountId, bind.findViewById<TextView>(R.id.user_name).text.toString())
            bind.type(R.id.phone_input, phone)
            bind.click(R.id.sendCode)
            // The button text changes only after the send request succeeds; waiting for it ensures
            // the server has issued the code before lastSmsCode reads it.
            waitFor { bind.findViewById<TextView>(R.id.sendCode).text == "发送成功(120)" }
            bind.submit(phone, server.lastSmsCode(phone, "bind"))
            // Success shows the bound dialog and refreshes the mall token of the new number.
            waitFor { prefs().getString("renren_phone", "") == phone }
            assertEquals(phone, server.getUser(user.accountId).boundPhone)
            assertEquals(server.getUser(user.accountId).mallToken, prefs().getString("renren_token", ""))
            assertEquals("已成功绑定手机号", latestDialog().findViewById<TextView>(R.id.tip).text)
        }
    }

    @Test
    fun bindChecksShowTheirMessagesAndWrongCodeIsRefused() {
        val server = TestServer.start()
        for (screen in bindScreens) {
            val user = signIn()
            val phone = uniquePhone()
            val bind = open(screen)
            // Each check shows its toast synchronously. "1390000" has 7 digits and fails the phone
            // length check; "123" has 3 digits and fails the code length check.
            assertEquals(bind.getString(R.string.register_error_phone_length), bind.submit("1390000", "1234"))
            assertEquals(bind.getString(R.string.register_error_smscode_length), bind.submit(phone, "123"))
            // With valid input but no network, the network error toast comes back instead of a
            // request.
            offline { assertEquals(bind.getString(R.string.app_error_network), bind.submit(phone, "1234")) }
            bind.type(R.id.phone_input, "1390000")
            bind.click(R.id.sendCode)
            assertEquals("请输入正确的手机号码", latestToast())

            bind.type(R.id.phone_input, phone)
            bind.click(R.id.sendCode)
            // Waits until the server has recorded a code, so the comparison on the next line sees
            // the real one.
            waitFor { server.lastSmsCode(phone, "bind") != null }
            // Picks a code that differs from the real one: if the server sent "000000", "111111"
            // is used, otherwise "000000".
            val wrong = if (server.lastSmsCode(phone, "bind") == "000000") "111111" else "000000"
            bind.submit(phone, wrong)
            waitFor { latestToast() == "验证码错误" }
            // After the code is refused, the server still has no bound phone for the account.
            assertNull(server.getUser(user.accountId).boundPhone)
        }
    }

    @Test
    fun userSettingsShowsBindingAndChangesDueDate() {
        val server = TestServer.start()
        val phone = uniquePhone()
        val user = signIn(phone)
        val settings = open(UserSettingsActivity::class.java)
        val list = settings.findViewById<ListView>(R.id.listView)
        // The bound phone arrives from the server as the screen resumes.
        waitFor { list.detail(0) == phone }
        // signIn stores the due date 2025-06-01, and row 1 shows it unchanged.
        assertEquals("2025-06-01", list.detail(1))

        list.clickRow(0)
        // Row 0 opens the BindMobile.BindMobileActivity, imported here as ChangeMobileActivity.
        assertEquals(ChangeMobileActivity::class.java.name, settings.nextStarted().component!!.className)

        list.clickRow(1)
        // Row 1 shows the DatePicker fragment under the tag "datePicker".
        val picker = settings.supportFragmentManager.findFragmentByTag("datePicker") as DatePicker
        val dialog = picker.dialog as DatePickerDialog
        // The DatePickerDialog month is zero-based, so (2025, 8, 9) is 9 September, shown as
        // "2025-09-09".
        dialog.updateDate(2025, 8, 9)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { list.detail(1) == "2025-09-09" }
        assertEquals("2025-09-09", server.getUser(user.accountId).dueDate)
        // The new date is stored both on the server and locally through CommonUtils.
        assertEquals("2025-09-09", CommonUtils.getUserDate())
    }

    @Test
    fun setPasswordSendsCodeToBoundPhoneAndSetsIt() {
        val server = TestServer.start()
        val phone = uniquePhone()
        val user = signIn(phone)
        val settings = open(UserSettingsActivity::class.java)
        // The code is sent to the phone the app has stored, so the test waits until the settings
        // screen has saved the bound phone.
        waitFor { CommonUtils.getUserPhone() == phone }
        settings.findViewById<ListView>(R.id.listView).clickRow(2)
        // SetPasswordActivity is built from the intent that row 2 started.
        val setPassword = open(SetPasswordActivity::class.java, settings.nextStarted())

        setPassword.click(R.id.sendCode)
        waitFor { setPassword.findViewById<TextView>(R.id.sendCode).text == "发送成功(120)" }
        setPassword.setPassword(server.lastSmsCode(phone, "rep"), "654321", "654321")
        waitFor { setPassword.isFinishing }
        assertEquals(setPassword.getString(R.string.set_password_success), latestToast())
        // The server keeps the MD5 of the new password.
        assertEquals(CommonUtils.toMd5("654321"), server.getUser(user.accountId).password)
    }

    @Test
    fun setPasswordChecksShowTheirMessagesAndWrongCodeIsRefused() {
        val server = TestServer.start()
        val user = signIn()
        // signIn clears renren_phone, so this account has no bound phone on the device.
        val setPassword = open(SetPasswordActivity::class.java)
        // Without a bound phone no code can be sent.
        setPassword.click(R.id.sendCode)
        assertEquals("请输入正确的手机号码", latestToast())

        val phone = uniquePhone()
        // The phone is bound both on the server and in local preferences, as the screen reads it
        // from there.
        server.bindPhone(user.accountId, phone)
        prefs().put("renren_phone", phone)
        // Both a 5-character password ("65432") and a repeat that differs ("654320") produce this
        // same message.
        val mismatch = setPassword.getString(R.string.register_error_pw_confirm_length)
        assertEquals(setPassword.getString(R.string.register_error_smscode_length), setPassword.setPassword("", "654321", "654321"))
        assertEquals(mismatch, setPassword.setPassword("1234", "65432", "65432"))
        assertEquals(mismatch, setPassword.setPassword("1234", "654321", "654320"))
        offline { assertEquals(setPassword.getString(R.string.app_error_network), setPassword.setPassword("1234", "654321", "654321")) }
        // A request that reaches no server closes its loading dialog; an unreadable answer to the
        // code request is reported.
        withOtherServer(null) {
            // The toast count tells whether a new toast has appeared, since the latest toast text
            // may already be the network error from the offline step.
            val toasts = ShadowToast.shownToastCount()
            setPassword.setPassword("1234", "654321", "654321")
            waitFor { ShadowToast.shownToastCount() > toasts }
        }
        assertEquals(setPassword.getString(R.string.app_error_network), latestToast())
        // The last progress dialog shown for the failed request has been closed.
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().last().isShowing)
        // A reply that is HTML rather than the expected data makes the code request show a server
        // error toast.
        withOtherServer("<html></html>") {
            setPassword.click(R.id.sendCode)
            waitFor { latestToast() == "服务器异常" }
        }

        setPassword.click(R.id.sendCode)
        waitFor { server.lastSmsCode(phone, "rep") != null }
        val wrong = if (server.lastSmsCode(phone, "rep") == "000000") "111111" else "000000"
        setPassword.setPassword(wrong, "654321", "654321")
        waitFor { latestToast() == "验证码错误" }
        // The password is still the MD5 of "123456" that signIn gave the account.
        assertEquals(CommonUtils.toMd5("123456"), server.getUser(user.accountId).password)
    }

    @Test
    fun closeAccountAfterConfirmingOpensLoginInEmptyTask() {
        val server = TestServer.start()
        val user = signIn()
        val settings = open(UserSettingsActivity::class.java)
        // Row 3 asks for confirmation before closing the account.
        settings.findViewById<ListView>(R.id.listView).clickRow(3)
        val dialog = latestDialog()
        assertEquals("确定注销账号吗？", dialog.findViewById<TextView>(R.id.content).text)
        dialog.findViewById<Button>(R.id.positiveBtn).performClick()
        // The login screen starts only after the server's reply, so the test peeks without taking
        // it off the queue until it appears.
        waitFor { shadowOf(settings).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        val login = settings.nextStarted()
        // The login intent clears the task and starts a new one, so no earlier screen is left
        // behind it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, login.flags)
        // The server no longer has the account.
        assertNull(server.getUser(user.accountId))
    }
}
