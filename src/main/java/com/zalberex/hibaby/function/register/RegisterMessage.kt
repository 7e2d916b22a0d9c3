/*
 * Maps each registration tip to a string resource, looking it up through the given Context on
 * every call. One class serves the register contract and two bind-mobile tip interfaces, so the
 * same instance can be passed wherever any of them is expected.
 */
package com.zalberex.hibaby.function.register

import android.content.Context

import com.zalberex.hibaby.R
import com.zalberex.hibaby.function.my.BindMobileContract

class RegisterMessage(private val context: Context) : RegisterContract.ITipMessage, BindMobileContract.ITipMessage,
    com.zalberex.hibaby.function.my.BindMobile.BindMobileContract.ITipMessage {
    override fun registerErrorUsernameLength(): String {
        return this.getString(R.string.register_error_username_length)
    }

    override fun registerErrorPhoneLength(): String {
        return this.getString(R.string.register_error_phone_length)
    }

    override fun registerErrorSmscodeLength(): String {
        return this.getString(R.string.register_error_smscode_length)
    }

    override fun registerErrorPwLength(): String {
        return this.getString(R.string.register_error_pw_length)
    }

    /**
     * The presenter shows this text when the two passwords differ, not for a length check.
     */
    override fun registerErrorPwConfirmLength(): String {
        return this.getString(R.string.register_error_pw_confirm_length)
    }

    override fun registerMessageSysSuccess(): String {
        return this.getString(R.string.register_message_sys_success)
    }

    override fun registerNetworkErrorUserPw(): String {
        return this.getString(R.string.register_network_error_user_pw)
    }

    override fun registerNetworkErrorUserExists(): String {
        return this.getString(R.string.register_network_error_user_exists)
    }

    override fun registerNetworkErrorSystem(): String {
        return this.getString(R.string.register_network_error_system)
    }

    /**
     * Declared in the base tip interface; the presenter shows it when no network connection is
     * found.
     */
    override fun showNetWorkError(): String {
        return getString(R.string.app_error_network)
    }

    /**
     * Nothing is cached; each call reads context.resources again.
     */
    private fun getString(id: Int): String {
        return context.resources.getString(id)
    }
}
