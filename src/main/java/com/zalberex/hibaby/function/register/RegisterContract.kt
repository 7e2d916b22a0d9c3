/*
 * Declares the three roles of the registration flow: the view the presenter reports to, the
 * presenter the view calls with raw form strings, and the source of tip texts. RegisterActivity,
 * RegisterPresenter and RegisterMessage implement them.
 */
package com.zalberex.hibaby.function.register

import android.content.Context

import com.zalberex.hibaby.common.BaseContract

interface RegisterContract {

    interface ITipMessage : BaseContract.ITipMessage {
        fun registerErrorUsernameLength(): String
        fun registerErrorPhoneLength(): String
        fun registerErrorSmscodeLength(): String
        fun registerErrorPwLength(): String
        fun registerErrorPwConfirmLength(): String
        fun registerMessageSysSuccess(): String
        fun registerNetworkErrorSystem(): String
        fun registerNetworkErrorUserPw(): String
        fun registerNetworkErrorUserExists(): String
    }

    interface IView : BaseContract.IView {
        fun registerSuccess()
        fun sendCodeSuccess()
    }

    interface IPresenter {
        /**
         * confirmPw is non-null, unlike the other arguments, and is only compared to password for
         * equality.
         */
        fun submitRegister(context: Context?, userName: String?, phone: String?, smscode: String?, password: String?, confirmPw: String)
        fun sendCode(context: Context?, phone: String?, type: String?, accountid: String?)
    }

}
