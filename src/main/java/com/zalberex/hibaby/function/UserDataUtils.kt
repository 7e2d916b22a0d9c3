package com.zalberex.hibaby.function

import android.content.Context
import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zalberex.hibaby.common.BaseHttpStringCallback
import com.zalberex.hibaby.function.login.LoginResultVo
import com.zalberex.hibaby.utils.BaseResponseModel
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import com.zalberex.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

/**
 * Account data kept on the device: the login result and the mall binding (bound phone and mall
 * token) the server holds for the account.
 */
object UserDataUtils {

    private const val TAG = "UserDataUtils"

    /**
     * Asks the server for the phone bound to the account and its mall token, and stores them as
     * "renren_phone" and "renren_token". When the server refuses (no phone bound, unknown token)
     * both are stored empty, as logout leaves them; when it cannot be reached they are kept.
     */
    fun getRRToken(context: Context) {
        val body: HashMap<String, String?> = hashMapOf("token" to CommonUtils.getUserToken())
        val encryptData: String = XXTEA.encryptToBase64String(JSON.toJSONString(body), "XXTEA_KEY_PLACEHOLDER")

        OkGo.get<String>(HiBabyConst.getRenRenToken())
            .params("i", encryptData)
            .execute(object : BaseHttpStringCallback(context) {
                override fun onSuccess(response: Response<String>) {
                    try {
                        val responseModel = JSONObject.parseObject(response.body(), BaseResponseModel::class.java)
                        val sp = SharedPreferencesUtils.getSharedPreferencesUtils(context)
                        if (responseModel.err == 0) {
                            val data = JSONObject.parseObject(responseModel.data)
                            sp?.put("renren_phone", data.getString("phone") ?: "")
                            sp?.put("renren_token", data.getString("rr_token") ?: "")
                        } else {
                            Log.i(TAG, "getRRToken: " + responseModel.msg)
                            sp?.put("renren_phone", "")
                            sp?.put("renren_token", "")
                        }
                    } catch (e: Exception) {
                        Log.i(TAG, "getRRToken: " + e)
                    }
                }

                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                    Log.i(TAG, "getRRToken: " + errorMessage)
                }
            })
    }

    /**
     * Keeps the login result: the token every later request carries and the account's id.
     */
    fun saveUserInfo(loginResultVo: LoginResultVo) {
        SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_token", loginResultVo.token)
        SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_id", loginResultVo.id)
    }
}
