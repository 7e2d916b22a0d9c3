package com.zalberex.hibaby.function.my.UserSettings

import android.content.Context

import com.zalberex.hibaby.common.BaseContract

/**
 * Contract of the set-password screen: the code goes to the bound phone, then the new password
 * is sent with it.
 */
interface SetPasswordContract {
    interface ITipMessage : BaseContract.ITipMessage {
        fun errorSmscodeLength(): String
        fun errorPwConfirmLength(): String
    }

    interface IView : BaseContract.IView {
        fun sendCodeSuccess()
        fun setPasswordSuccess()
    }

    interface IPresenter {
        fun submit(context: Context?, smscode: String?, password: String?, confirmPw: String)

        fun sendCode(context: Context?, phone: String?, type: String?, accountid: String?)
    }
}
