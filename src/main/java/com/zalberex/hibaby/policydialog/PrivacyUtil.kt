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
            privacyDialog.setCanceledOnTouchOutside(false)
            privacyDialog.show()
        }
    }
}
