/*
 * Gathers UI helpers for toasts and dialogs, some of which also drive navigation or storage. The
 * toast helpers show short or long toasts, optionally centred or with an icon added to the system
 * toast view. The confirmation dialogs are built with NiftyDialogBuilder in one fixed colour
 * scheme and cannot be closed by Back or an outside touch, so their buttons decide what happens.
 * showLogoutDialog builds on showConfirmDialog, removing the stored password through
 * SharedPreferencesUtils before restarting at LoginActivity, and the permission dialog finishes
 * the calling Activity from either button.
 */
package com.zalberex.hibaby.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder
import com.zalberex.hibaby.R
import com.zalberex.hibaby.function.login.LoginActivity
import com.linsh.utilseverywhere.IntentUtils

object ToastUtils {

    /**
     * 显示Toast Message 居中
     *
     * @param context 上下文环境
     * @param content Toast显示的内容
     */
    fun showToastOnCenter(context: Context, content: String) {
        // Gravity.CENTER with zero offsets places the toast in the middle of the screen instead of
        // its default position.
        val toast = Toast.makeText(context, content, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * 显示Toast Message
     *
     * @param context 上下文环境
     * @param content Toast显示的内容
     */
    fun showToast(context: Context?, content: String?) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show()
    }

    /**
     * 显示Toast Message
     *
     * @param context 上下文环境
     * @param strResId Toast显示的内容资源id
     */
    fun showToast(context: Context, strResId: Int) {
        Toast.makeText(context, strResId, Toast.LENGTH_SHORT).show()
    }

    /**
     * 带图标的 toast
     *
     * @param context 上下文环境
     * @param imageRes 图标资源ID
     * @param message Toast显示的内容
     */
    fun toastIcon(context: Context, imageRes: Int, message: String) {
        // Builds a long toast from the application context and reuses its default view, cast here
        // to LinearLayout, as the container for the icon and a multi-line TextView.
        val toast = Toast.makeText(context.applicationContext, "", Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        val toastView = toast.view as LinearLayout
        toastView.orientation = LinearLayout.HORIZONTAL
        val params = ViewGroup.LayoutParams(35, 35)
        toastView.layoutParams = params
        val iconView = ImageView(context.applicationContext)
        iconView.setImageResource(imageRes)
        val tv = TextView(context.applicationContext)
        tv.gravity = Gravity.CENTER
        tv.isSingleLine = false
        tv.text = message
        // Index 0 puts the icon before the text, so with horizontal orientation it appears to the
        // left of the message.
        toastView.addView(iconView, 0)
        toastView.addView(tv)
        toast.show()
    }

    /**
     * 系统的ProgressDialog
     *
     * @param context 上下文环境
     * @param title 对话框标题
     * @param message 对话框显示消息
     * @return ProgressDialog
     */
    fun showDefaultProgressDialog(context: Context?, title: String, message: String): ProgressDialog? {
        // The flags true and false make the dialog indeterminate and not cancelable, so the caller
        // must keep the returned dialog and dismiss it.
        return ProgressDialog.show(context, title, message, true, false)
    }

    /**
     * 显示确认对话框 （确认+取消）
     *
     * @param activity 上下文环境
     * @param title 对话框标题
     * @param message 对话框显示消息
     * @param confirmText 确认按钮显示文字
     * @param confirmListener 确认按钮的点击事件
     */
    fun showConfirmDialog(
        activity: Activity,
        title: String,
        message: String,
        confirmText: String,
        confirmListener: View.OnClickListener?) {

        val dialogBuilder = NiftyDialogBuilder(activity, R.style.dialog_untran)
        // Outside touches and Back are both disabled, so the dialog closes only through its two
        // buttons, and the builder captured by both lambdas is what they dismiss.
        dialogBuilder.withTitle(title)
            .withDialogColor("#FEA0C9")
            .withTitleColor("#FFFFFF")
            .withDividerColor("#FFFFFF")
            .withMessage(message)
            .withMessageColor("#FFFFFF")
            .withIcon(activity.resources.getDrawable(R.mipmap.ic_launcher))
            .withButtonDrawable(R.drawable.btn_press_drawable)
            .isCancelableOnTouchOutside(false)
            .isCancelable(false)
            .withDuration(300)
            .withEffect(Effectstype.Fall)
            .withButton1Text(confirmText)
            .withButton2Text(activity.resources.getString(R.string.app_cancel))
            .setButton1Click(View.OnClickListener { v ->
                dialogBuilder.dismiss()
                // Runs after dismiss; a null listener makes the confirm button behave like cancel.
                confirmListener?.onClick(v)
            })
            .setButton2Click(View.OnClickListener {
                dialogBuilder.dismiss()
            })
            .show()
    }

    fun showLogoutDialog(activity: Activity) {

        showConfirmDialog(activity,
            activity.resources.getString(R.string.app_name),
            activity.resources.getString(R.string.app_logout_message),
            activity.resources.getString(R.string.app_logout),
            View.OnClickListener {

                // The ?. call skips removal when the singleton was never initialized; only the
                // password key is removed and other stored entries remain.
                SharedPreferencesUtils.getSharedPreferencesUtils()?.remove("user_password")

                val intent = Intent()
                intent.setClass(activity, LoginActivity::class.java)
                // NEW_TASK with CLEAR_TASK clears the existing task before LoginActivity starts,
                // so Back cannot return to earlier screens.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
            }
        )
    }

    fun showPermissionFailDialog(activity: Activity) {
        // Both buttons finish the Activity, but the builder keeps the default cancelable setting,
        // so Back or an outside touch only closes the dialog and leaves the Activity running.
        AlertDialog.Builder(activity)
            .setMessage(activity.resources.getString(R.string.permission_fail_message))
            .setPositiveButton(R.string.app_ok){ di: DialogInterface?, i: Int ->
                IntentUtils.gotoPermissionSetting()
                // Opens the permission settings, then finishes this Activity regardless of what
                // the user changes there.
                activity.finish()
            }
            .setNegativeButton(R.string.app_cancel) { di: DialogInterface, i: Int ->
                di.dismiss()
                activity.finish()
            }
            .show()
    }

    /**
     * Formats name into the review_delete_file string; both buttons make item visible again, and
     * the builder is returned so the caller can dismiss it from outside.
     */
    fun showDeleteConfirmDialog(
        context: Context,
        name: String,
        deleteClick: View.OnClickListener?,
        cancelClick: View.OnClickListener?,
        item: View
    ) : NiftyDialogBuilder {

        val dialogBuilder = NiftyDialogBuilder(context, R.style.dialog_untran)
        dialogBuilder
            .withTitle("Hibaby")
            .withDividerColor("#FFFFFF")
            .withMessage(String.format(context.resources.getString(R.string.review_delete_file), name))
            .withMessageColor("#FFFFFF")
            .withIcon(context.resources.getDrawable(R.mipmap.ic_launcher))
            .isCancelableOnTouchOutside(false)
            .isCancelable(false)
            .withDuration(700)
            .withEffect(Effectstype.Fadein)
            .withButtonDrawable(R.drawable.btn_press_drawable)
            .withDialogColor("#FEA0C9")
            .withTitleColor("#FFFFFF")
            .withButton1Text(context.resources.getString(R.string.app_ok))
            .withButton2Text(context.resources.getString(R.string.app_cancel))
            .setButton1Click(View.OnClickListener { v ->
                item.visibility = View.VISIBLE
                // The delete listener runs before dismiss, while the cancel branch dismisses first
                // and then calls its listener.
                deleteClick?.onClick(v)
                dialogBuilder.dismiss()
            })
            .setButton2Click(View.OnClickListener {
                item.visibility = View.VISIBLE
                dialogBuilder.dismiss()
                cancelClick?.onClick(it)
            })
            .show()

        return dialogBuilder
    }
}
