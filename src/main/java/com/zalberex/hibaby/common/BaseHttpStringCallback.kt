/*
 * OkGo string callback that turns any HTTP failure into a readable message built from the status
 * code, then hands the message and response to onMessageError.
 */
package com.zalberex.hibaby.common

import android.content.Context

import com.zalberex.hibaby.utils.HiBabyConst
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

abstract class BaseHttpStringCallback(private val context: Context):StringCallback() {
    override fun onError(response: Response<String>?) {
        super.onError(response)
        // A null response passes a null code.
        this.onMessageError(HiBabyConst.httpErrorResultString(this.context, response?.code()), response)
    }
    abstract fun onMessageError(errorMessage: String?, response:Response<String>?)
}
