/*
 * Turns each ITipMessage call into a string resource that is looked up through the given context
 * when the method is called. ForgetPresenter uses these strings for the toasts it shows through
 * the view.
 */
package com.zalberex.hibaby.function.forgetPwd

import android.content.Context

import com.zalberex.hibaby.R

class ForgetMessage(private val context: Context) : ForgetContract.ITipMessage {
    override fun registerErrorUsernameLength(): String {
        return getString(R.string.register_error_username_length)
    }

    override fun registerErrorPhoneLength(): String {
        return getString(R.string.register_error_phone_length)
    }

    override fun registerErrorSmscodeLength(): String {
        return getString(R.string.register_error_smscode_length)
    }

    override fun registerErrorPwLength(): String {
        return getString(R.string.register_error_pw_length)
    }

    /**
     * The presenter returns this when the password and its confirmation differ, not only for
     * length problems.
     */
    override fun registerErrorPwConfirmLength(): String {
        return getString(R.string.register_error_pw_confirm_length)
    }

    override fun registerMessageSysSuccess(): String {
        return getString(R.string.register_message_sys_success)
    }

    override fun registerNetworkErrorUserPw(): String {
        return getString(R.string.register_network_error_user_pw)
    }

    override fun registerNetworkErrorUserExists(): String {
        return getString(R.string.register_network_error_user_exists)
    }

    override fun registerNetworkErrorSystem(): String {
        return getString(R.string.register_network_error_system)
    }

    /**
     * Required by BaseContract.ITipMessage; the presenter shows it when no network connection is
     * found.
     */
    override fun showNetWorkError(): String {
        return getString(R.string.app_error_network)
    }

    /**
     * Nothing is cached: each call goes through context.resources, so the context must stay usable
     * for as long as this object is.
     */
    private fun getString(resId: Int): String {
        return context.resources.getString(resId)
    }
}
