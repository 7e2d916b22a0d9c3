package com.zalberex.hibaby.policydialog

import android.content.Context

import com.zalberex.hibaby.utils.SharedPreferencesUtils

object PrivacyUtil {

    fun isSigned(): Boolean {
        return SharedPreferencesUtils.getSharedPreferencesUtils()?.getBoolean("signAgreement", false) ?: false
    }

    fun signAgreement(context: Context) {
        if (!isSigned()) {
            var privacyDialog = PrivacyDialog(context)
            // Neither Back nor a touch outside closes it: the user agrees or leaves the app.
            privacyDialog.setCancelable(false)
            privacyDialog.show()
        }
    }
}
