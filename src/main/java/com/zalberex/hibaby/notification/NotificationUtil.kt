/*
 * Registers the app with the XG push service and checks whether the OS lets the app post
 * notifications. If it does not, a dialog is shown that sends the user to the system notification
 * settings. initPush turns on the vendor push channel and sets the MiPush id and key before it
 * registers, and xgCallBack receives the registration result. checkNotification chains
 * isNotificationEnabled, the dialog from notificationDialog and toNotificationSetting, so it must
 * be given a context that can show a dialog and start an activity.
 */
package com.zalberex.hibaby.notification

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationManagerCompat
import android.util.Log
import android.view.View
import com.zalberex.hibaby.common.fragment.notificationDialog
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager

object NotificationUtil {
    /**
     * These strings are looked up by reflection on AppOpsManager, so they must match the hidden
     * method and field names exactly.
     */
    private var CHECK_OP_NO_THROW = "checkOpNoThrow"
    private var OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION"

    fun initPush(context: Context) {
        XGPushConfig.enableOtherPush(context.applicationContext,true)
        XGPushConfig.setMiPushAppId(context.applicationContext, "MIPUSH_APP_ID")
        XGPushConfig.setMiPushAppKey(context.applicationContext, "MIPUSH_APP_KEY")
        // Registration uses the passed context, while the config calls above use the application
        // context; the outcome only reaches xgCallBack.
        XGPushManager.registerPush(context,xgCallBack())
    }

    /**
     * Does nothing when notifications are already allowed; otherwise the dialog's positive button
     * opens the settings screen.
     */
    fun checkNotification(context: Context) {
        if (!isNotificationEnabled(context)) {
            val notificationDialog = notificationDialog(context)
            notificationDialog.setPostiveBtnListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    toNotificationSetting(context)
                }
            })
            notificationDialog.show()
        }
    }

    /**
     * 判断是否打开了通知
     */
    fun isNotificationEnabled(context: Context): Boolean {
        // API 24+ asks the compat manager, API 19–23 queries the app-op through reflection, and
        // anything older is reported as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// Android 7.0及以上
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val mAppOps = context
                        .getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                val appInfo = context.getApplicationInfo()
                val pkg = context.getApplicationContext().getPackageName()
                val uid = appInfo.uid
                try {
                    // AppOpsManager.checkOpNoThrow 是隐藏接口，只能通过反射调用
                    val appOpsClass = Class.forName(AppOpsManager::class.java.getName())
                    val checkOpNoThrowMethod = appOpsClass!!.getMethod(
                            CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String::class.java)
                    // OP_POST_NOTIFICATION is a static field, so the argument passed to get is
                    // ignored and the int op code is read.
                    val opPostNotificationValue = appOpsClass.getDeclaredField(
                            OP_POST_NOTIFICATION).get(Int::class.java) as Int

                    val value = checkOpNoThrowMethod.invoke(mAppOps,
                            opPostNotificationValue, uid, pkg) as Int
                    // Only MODE_ALLOWED counts as enabled; every other mode, such as ignored or
                    // default, reads as disabled.
                    return value == AppOpsManager.MODE_ALLOWED

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Reached only when reflection throws, so a missing hidden API is treated as
                // notifications being off and the dialog will show.
                return false
            } else {
                return true
            }
        }
    }

    /**
     * android 跳到通知权限设置界面
     */
    fun toNotificationSetting(context: Context) {
        val applicationContext = context.applicationContext
        val localIntent = Intent()
        // API 26+ uses the public package extra, API 21–25 pass the package and uid extras, and
        // API 19 falls back to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", applicationContext.packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // android 5.0-7.1
            localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            localIntent.putExtra("app_package", applicationContext.packageName)
            localIntent.putExtra("app_uid", applicationContext.applicationInfo.uid)
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // 4.4
            localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            localIntent.addCategory("android.intent.category.DEFAULT")
            localIntent.data = Uri.parse("package:" + applicationContext.packageName)
        }
        context.startActivity(localIntent)
    }

    /**
     * On success the returned data, the device token, is logged at verbose level; failures are
     * silently ignored.
     */
    class xgCallBack : XGIOperateCallback{
        override fun onSuccess(data: Any?, flag: Int) {
            Log.v("=====deviceToken","$data")
        }
        override fun onFail(data: Any?, errCode: Int, msg: String?) {
        }
    }


}
