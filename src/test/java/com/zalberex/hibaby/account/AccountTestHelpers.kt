package com.zalberex.hibaby.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.zalberex.hibaby.R
import com.zalberex.hibaby.waitFor
import com.zalberex.hibaby.function.login.LoginActivity
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

/** The text field inside one of the app's LoginTextField views. */
internal fun tf(activity: Activity, id: Int): EditText = activity.findViewById<View>(id).findViewById(R.id.tf)

internal fun prefs(): SharedPreferencesUtils = SharedPreferencesUtils.getSharedPreferencesUtils()!!

internal fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** The last shown dialog of this type that is still on screen. */
internal fun <T : Dialog> showing(type: Class<T>): T? =
    ShadowDialog.getShownDialogs().filterIsInstance(type).lastOrNull { it.isShowing }

/** Waits until the activity starts one of the given class (others it started are passed over). */
internal fun waitStarted(activity: Activity, target: Class<*>): Intent {
    var found: Intent? = null
    waitFor {
        found = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == target.name }
        found != null
    }
    return found!!
}

/** A due date the given number of calendar days from today, as the date picker writes it. */
internal fun dueDate(days: Int): String {
    val cal = Calendar.getInstance()
    cal.add(Calendar.DAY_OF_YEAR, days)
    return SimpleDateFormat("yyyy-MM-dd").format(cal.time)
}

/** A phone number no other test uses. */
internal fun uniquePhone(): String = "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0')

/** Opens the login screen, fills it in and presses login. */
internal fun submitLogin(name: String, password: String, due: String = dueDate(100)): LoginActivity {
    val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    tf(activity, R.id.userNameTF).setText(name)
    activity.findViewById<EditText>(R.id.pwd).setText(password)
    tf(activity, R.id.dueDateTF).setText(due)
    activity.findViewById<View>(R.id.loginSubmit).performClick()
    return activity
}
