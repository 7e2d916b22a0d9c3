/*
 * Supplies the set-password presenter's tip texts from the given context's string resources; two
 * of them reuse the register screen's strings.
 */
package com.zalberex.hibaby.function.my.UserSettings

import android.content.Context

import com.zalberex.hibaby.R

class SetPasswordMessage(private val context: Context) : SetPasswordContract.ITipMessage {
    override fun errorSmscodeLength(): String {
        return getString(R.string.register_error_smscode_length)
    }

    override fun errorPwConfirmLength(): String {
        return getString(R.string.register_error_pw_confirm_length)
    }

    override fun showNetWorkError(): String {
        return getString(R.string.app_error_network)
    }

    /**
     * Looked up on each call, so the text follows the context's current configuration.
     */
    private fun getString(resId: Int): String {
        return context.resources.getString(resId)
    }
}
