/*
 * Groups the interfaces of the phone-binding screen: the view the presenter calls back, the
 * presenter the activity calls on clicks, and the source of tip strings the presenter shows.
 */
package com.zalberex.hibaby.function.my

import android.content.Context
import com.zalberex.hibaby.common.BaseContract

class BindMobileContract {

    interface IView : BaseContract.IView {

        fun sendCodeSuccess()

        fun registerSuccess()

    }

    interface IPresenter{
        fun sendCode(context: Context?,phone: String?,type:String?,accountid:String?)

        fun submitBind(context: Context?,userName: String?,phone: String?,smscode: String?)
    }

    /**
     * showNetWorkError, which the presenter calls on this type, is not declared here and comes
     * from BaseContract.ITipMessage.
     */
    interface ITipMessage:BaseContract.ITipMessage{
        fun registerErrorUsernameLength(): String
        fun registerErrorPhoneLength(): String
        fun registerErrorPwLength(): String
        fun registerErrorSmscodeLength(): String
        fun registerErrorPwConfirmLength(): String
        fun registerNetworkErrorUserPw(): String
        fun registerNetworkErrorUserExists(): String
        fun registerNetworkErrorSystem(): String
        fun registerMessageSysSuccess(): String
    }

}
