package com.zalberex.hibaby.common

import android.app.Dialog
import android.support.v4.app.Fragment
import android.view.View

import com.zalberex.hibaby.utils.ToastUtils

abstract class BaseFragment : Fragment() {
    private var loadingDialog: Dialog? = null

    /**
     * 显示加载提示
     */
    protected fun showLoadingDialog(title: String, message: String) {
        // A detached fragment has no activity, so the call is dropped quietly.
        if (null == activity)
            return;
        activity!!.runOnUiThread(Runnable {
            this.dismissLoadingDialog()
            loadingDialog = ToastUtils.showDefaultProgressDialog(activity, title, message)
        })
    }

    /**
     * 隐藏加载
     */
    protected fun dismissLoadingDialog() {
        // Returns quietly when detached. The check runs on the UI thread, after any show queued
        // before this call, so that show's dialog is the one dismissed.
        if (null == activity)
            return;
        activity!!.runOnUiThread(Runnable {
            if (null != loadingDialog && loadingDialog!!.isShowing) loadingDialog!!.dismiss()
        })
    }

    /**
     * The fragment's view; only valid between onCreateView and onDestroyView.
     */
    fun requireView(): View = view!!

    protected fun showToast(message: String?) {
        if (null == activity)
            return;
        activity!!.runOnUiThread(Runnable {
            ToastUtils.showToast(activity, message)
        })
    }
}
