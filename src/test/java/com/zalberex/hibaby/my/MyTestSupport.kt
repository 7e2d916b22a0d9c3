package com.zalberex.hibaby.my

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.zalberex.hibaby.R
import com.zalberex.hibaby.TestServer
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.User
import java.util.concurrent.atomic.AtomicInteger

private val seq = AtomicInteger()

/** An 11-digit phone no other test uses. */
fun uniquePhone(): String = "139" + ((System.currentTimeMillis() / 10 + seq.incrementAndGet()) % 100_000_000).toString().padStart(8, '0')

fun prefs(): SharedPreferencesUtils = SharedPreferencesUtils.getSharedPreferencesUtils(RuntimeEnvironment.getApplication())!!

/**
 * A new account on the server stand-in (bound to [boundPhone] if given), stored on the device as
 * a login stores it (LoginPresenter, LoginSubmitCallback), with no mall binding read yet.
 */
fun signIn(boundPhone: String? = null): User {
    val server = TestServer.start()
    val name = "my" + seq.incrementAndGet() + "_" + System.nanoTime()
    val user = server.addUser(name, CommonUtils.toMd5("123456"), uniquePhone(), "2025-06-01")
    if (boundPhone != null) server.bindPhone(name, boundPhone)
    val sp = prefs()
    sp.put("user_name", name)
    sp.put("user_token", user.token)
    sp.put("user_id", user.id.toString())
    sp.put("renren_phone", "")
    sp.put("renren_token", "")
    CommonUtils.putUserDate("2025-06-01")
    return user
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun ListView.clickRow(position: Int) {
    performItemClick(null, position, position.toLong())
    idle()
}

/** The next screen this one started, taken off the queue. */
fun Activity.nextStarted(): Intent = shadowOf(this).nextStartedActivity

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/** Text of the `cell_help` detail of one row of a list, as the adapter draws it. */
fun ListView.detail(position: Int): String =
    adapter.getView(position, null, this).findViewById<TextView>(R.id.detail).text.toString()
