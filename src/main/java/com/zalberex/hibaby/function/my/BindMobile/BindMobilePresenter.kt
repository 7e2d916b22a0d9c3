/*
 * Validates the bind-phone inputs and talks to the server both to bind a number and to send an SMS
 * code. Each request object is serialized to JSON with fastjson, encrypted with XXTEA into a
 * Base64 string and sent as the single query parameter "i" of a GET through OkGo. Responses are
 * parsed as BaseResponseModel, where err 0 means success. Any other err shows the server's msg,
 * and a body that cannot be read shows a fixed error toast.
 */
package com.zalberex.hibaby.function.my.BindMobile

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zalberex.hibaby.common.BaseHttpStringCallback
import com.zalberex.hibaby.function.register.View.SMSCodeVo
import com.zalberex.hibaby.utils.BaseResponseModel
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import com.zalberex.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class BindMobilePresenter(rView: BindMobileContract.IView, rMsg: BindMobileContract.ITipMessage) : BindMobileContract.IPresenter {
    private val bindView = rView
    private val bindMessage = rMsg
    /**
     * Checks run in order and stop at the first failure: a null user name, then a phone shorter
     * than 11 characters (so 10 digits fail but 12 pass), then a code shorter than 4, then no
     * network.
     */
    override fun submitBind(context: Context, userName: String ?, phone : String?, smscode : String ?) {

        if(userName == null){
            bindView.showViewToast(bindMessage.registerErrorUsernameLength())
            return
        }
        if(phone == null || phone.length < 11){
            bindView.showViewToast(bindMessage.registerErrorPhoneLength())
            return
        }
        if(smscode == null || smscode.length < 4){
            bindView.showViewToast(bindMessage.registerErrorSmscodeLength())
            return
        }
        if(!CommonUtils.isNetworkConnected(context)){
            bindView.showViewToast(bindMessage.showNetWorkError())
            return
        }
        var bindMobileVo = BindMobileVo()
        bindMobileVo.phone = phone
        val sharedPreferencesUtils = SharedPreferencesUtils.getSharedPreferencesUtils()
        // A missing token, or missing preferences, becomes an empty string so the request still
        // carries the field.
        var token = sharedPreferencesUtils?.getString("user_token","")
        if(token == null){
            token = ""
        }
        bindMobileVo.token = token
        bindMobileVo.code = smscode

        var pin_key = "XXTEA_KEY_PLACEHOLDER"


        var json = JSON.toJSONString(bindMobileVo)
        var postData = XXTEA.encryptToBase64String(json, pin_key)
        // Each outcome below dismisses this dialog, either directly or through showViewToast.
        bindView.showViewLoadingDialog()
        OkGo.get<String>(HiBabyConst.bindMobile())
            .params("i",postData)
            .execute(object : BaseHttpStringCallback(bindView.getContext()) {
                override fun onSuccess(response: Response<String>) {
                    bindView.dismissViewLoadingDialog()
                    var responseString = response.body()
                    try {
                        var base = JSONObject.parseObject(responseString,BaseResponseModel::class.java)
                        // On success the toast is shown before registerSuccess opens the
                        // confirmation dialog.
                        if(base.err == 0){
                            bindView.showViewToast(bindMessage.registerMessageSysSuccess())
                            bindView.registerSuccess()
                            return
                        }
                        if(base.err != 0){

                            bindView.showViewToast(base.msg)
                            return
                        }


                    }catch (ex:Exception){
                        // Also reached when the body is null or not JSON, since reading err after
                        // a failed parse throws.
                        bindView.showViewToast("服务器异常")
                    }

                }

                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                    bindView.dismissViewLoadingDialog()
                    bindView.showViewToast(errorMessage)
                }
            })
    }

    /**
     * Unlike submitBind, this requires a phone of exactly 11 characters. A null type returns
     * without any message, and a null account id is sent as an empty string.
     */
    override fun sendCode(context: Context, phone : String? ,type : String? ,accountid : String ?){
        if(phone == null || phone.length != 11){
            bindView.showViewToast("请输入正确的手机号码")
            return
        }
        if (type == null) return
        val sMSCodeVo = SMSCodeVo()
        if (accountid == null){
            sMSCodeVo.accountid = ""
        }else{
            sMSCodeVo.accountid = accountid
        }
        sMSCodeVo.phone = phone
        sMSCodeVo.type = type
        var pin_key = "XXTEA_KEY_PLACEHOLDER"
        var jsonString = JSON.toJSONString(sMSCodeVo)
        val postData = XXTEA.encryptToBase64String(jsonString, pin_key)

        OkGo.get<String>(HiBabyConst.SMSCodeUrl)
            .params("i",postData)
            .execute(object : BaseHttpStringCallback(bindView.getContext()) {
                override fun onSuccess(response: Response<String>) {

                    bindView.dismissViewLoadingDialog()
                    val responseString = response.body()
                    try {
                        val baseResponseModel = JSONObject.parseObject(responseString,BaseResponseModel::class.java)
                        if(baseResponseModel.err == 0){
                            // Only err 0 starts the countdown, so the resend button stays enabled
                            // after any failure.
                            bindView.sendCodeSuccess()
                            return
                        }
                        if(baseResponseModel.err != 0){

                            bindView.showViewToast(baseResponseModel.msg)
                            return
                        }
                    } catch (e: Exception) {
                        bindView.showViewToast("服务器异常")
                    }
                }
                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                    bindView.dismissViewLoadingDialog()
                    bindView.showViewToast(errorMessage)
                }
            })
    }
}
