/*
 * Gives activities one tracked loading dialog and toast display, each run through runOnUiThread so
 * callers on any thread can use them.
 */
package com.zalberex.hibaby.common

import android.app.ProgressDialog
import android.support.v7.app.AppCompatActivity

import com.zalberex.hibaby.utils.ToastUtils

/**
 * utility for dismiss, show loading dialog and toasts
 */
abstract class BaseActivity: AppCompatActivity() {
    private var loadingDialog: ProgressDialog? = null

    fun showLoadingDialog(title: String, message:String) {
        this.runOnUiThread {
            // This already runs on the UI thread, so the nested runOnUiThread executes at once and
            // hides the old dialog before its reference is replaced.
            this.dismissLoadingDialog()
            loadingDialog = ToastUtils.showDefaultProgressDialog(this, title, message)
        }
    }

    fun dismissLoadingDialog() {
        this.runOnUiThread {
            if (null == loadingDialog) return@runOnUiThread
            if (loadingDialog!!.isShowing) loadingDialog!!.dismiss()
        }
    }

    fun showToast(message: String?) {
        this.runOnUiThread {
            ToastUtils.showToast(this, message)
        }
    }
}
