/*
 * Defines the password-reset screen's roles. ITipMessage supplies user-facing text, IView is what
 * the presenter calls back into, and IPresenter takes the raw form input. ForgetMessage,
 * ForgetActivity and ForgetPresenter implement them.
 */
package com.zalberex.hibaby.function.forgetPwd

import android.content.Context

import com.zalberex.hibaby.common.BaseContract

interface ForgetContract {
    interface ITipMessage : BaseContract.ITipMessage {
        fun registerErrorUsernameLength(): String
        fun registerErrorPhoneLength(): String
        fun registerErrorSmscodeLength(): String
        fun registerErrorPwLength(): String
        fun registerErrorPwConfirmLength(): String

        fun registerMessageSysSuccess(): String

        fun registerNetworkErrorUserPw(): String
        fun registerNetworkErrorUserExists(): String
        fun registerNetworkErrorSystem(): String

    }

    interface IView : BaseContract.IView {

        fun sendCodeSuccess()
        fun registerSuccess()
    }

    interface IPresenter {
        /**
         * Every argument but confirmPw is nullable; length and match checks are left to the
         * implementation.
         */
        fun submit(context: Context?, userName: String?, phone: String?, smscode: String?, password: String?, confirmPw: String)

        fun sendCode(context: Context?, phone: String?, type: String?, accountid: String?)
    }
}
