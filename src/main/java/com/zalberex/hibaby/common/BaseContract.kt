/*
 * Contracts for a view that exposes its Context, shows or hides loading dialogs and toasts, and
 * for supplying a network-error message.
 */
package com.zalberex.hibaby.common

import android.content.Context

interface BaseContract {
    interface IView {
        fun getContext(): Context
        fun showViewLoadingDialog()
        fun dismissViewLoadingDialog()
        fun showViewLoadingDialog(title:String, message: String)
        fun showViewToast(message: String?)
    }

    interface ITipMessage{
        fun showNetWorkError(): String
    }
}
