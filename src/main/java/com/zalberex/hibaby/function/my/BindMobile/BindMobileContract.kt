/*
 * Groups the bind-phone screen's contracts. The presenter is driven through IPresenter, reports
 * back through IView, and takes its user-facing texts from ITipMessage.
 */
package com.zalberex.hibaby.function.my.BindMobile

import android.content.Context
import com.zalberex.hibaby.common.BaseContract

class BindMobileContract  {

    interface ITipMessage : BaseContract.ITipMessage {
        fun registerErrorUsernameLength() : String
        fun registerErrorPwLength() : String
        fun registerErrorPwConfirmLength() : String
        fun registerErrorPhoneLength() : String

        fun registerErrorSmscodeLength() : String
        fun registerNetworkErrorSystem() : String
        fun registerNetworkErrorUserExists() : String
        fun registerNetworkErrorUserPw() : String
        fun registerMessageSysSuccess() : String
    }

    interface IView : BaseContract.IView {
        /**
         * sendCodeSuccess starts the resend countdown; registerSuccess runs after a bind is
         * accepted.
         */
        fun sendCodeSuccess()
        fun registerSuccess()
    }

    interface IPresenter {
        fun submitBind(context: Context, userName: String ?, phone : String?, smscode : String ?)
        fun sendCode(context: Context, phone : String?, type : String? ,accountid : String ?)
    }
}
