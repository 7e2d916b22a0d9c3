/*
 * Validates a password-reset form and requests SMS verification codes, sending each request to the
 * server as a fastjson-serialized value object that is XXTEA-encrypted to Base64 and passed as the
 * single "i" query parameter. The presenter reaches the screen only through the injected view, for
 * toasts, the loading dialog and success callbacks, and takes its validation texts from the
 * tip-message interface. submit checks the code, password, confirmation and network before sending
 * anything, while sendCode checks the phone and type. Both parse the reply into BaseResponseModel,
 * where err 0 means success and any other value shows the server's msg.
 */
package com.zalberex.hibaby.function.my.UserSettings

import android.content.Context

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zalberex.hibaby.common.BaseHttpStringCallback
import com.zalberex.hibaby.function.register.RegisterVo
import com.zalberex.hibaby.function.register.View.SMSCodeVo
import com.zalberex.hibaby.utils.BaseResponseModel
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class SetPasswordPresenter(
    private val forgetView: SetPasswordContract.IView,
    private val forgetMessage: SetPasswordContract.ITipMessage

) : SetPasswordContract.IPresenter {

    /**
     * The checks run in a fixed order and return at the first failure, so the user sees exactly
     * one toast and no request is made until every check passes.
     */
    override fun submit(context: Context?, smscode: String?, password: String?, confirmPw:String) {
        if(smscode.isNullOrEmpty()){
            forgetView.showViewToast(forgetMessage.errorSmscodeLength())
            return
        }
        // Length counts characters, so "12345" (5) is rejected here and "123456" (6) goes on to
        // the confirmation comparison.
        if(password.isNullOrEmpty() || password.length < 6){
            forgetView.showViewToast(forgetMessage.errorPwConfirmLength())
            return
        }
        else if(password.equals(confirmPw)==false){
            forgetView.showViewToast(forgetMessage.errorPwConfirmLength())
            return;
        }
        // Connectivity is checked only after the input checks, so an offline user still sees input
        // errors first.
        val connected = CommonUtils.isNetworkConnected(context)
        if(connected==false){
            forgetView.showViewToast(forgetMessage.showNetWorkError())
            return
        }
        val registerVo = RegisterVo()
        // Only the MD5 digest of the password is sent, and the phone comes from the stored user,
        // falling back to an empty string when none is stored.
        registerVo.pwd = CommonUtils.toMd5(password)
        registerVo.code = smscode
        registerVo.phone = CommonUtils.getUserPhone()?:""

        val jsonString: String = JSON.toJSONString(registerVo)
        // The JSON is encrypted and Base64-encoded so it can travel as one query parameter.
        val encryptData: String = XXTEA.encryptToBase64String(jsonString, "XXTEA_KEY_PLACEHOLDER")
        //------上传服务器------
        forgetView.showViewLoadingDialog();
        OkGo.get<String>(HiBabyConst.resetPwd())
            .params("i", encryptData)
            .execute(object : BaseHttpStringCallback(forgetView.getContext()) {
                override fun onSuccess(response: Response<String>) {
                    forgetView.dismissViewLoadingDialog();
                    val body: String? = response.body()
                    try {
                        // A null or malformed body throws inside this block and ends in the
                        // generic server-error toast instead of crashing the callback.
                        val responseModel: BaseResponseModel = JSONObject.parseObject(
                            body, BaseResponseModel::class.java
                        )
                        if (responseModel.err === 0) {
                            forgetView.setPasswordSuccess()
                        } else if (responseModel.err !== 0) {
                            forgetView.showViewToast(responseModel.msg)
                        }
                    } catch (e: Exception) {
                        forgetView.showViewToast("服务器异常")
                    }
                }

                // Transport or HTTP failures arrive here with a message prepared by
                // BaseHttpStringCallback, which is shown as-is.
                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                    forgetView.dismissViewLoadingDialog();
                    forgetView.showViewToast(errorMessage)
                }
            })
    }

    /**
     * The phone is checked by length only, so "1380013800" (10 characters) is rejected while any
     * 11-character string passes.
     */
    override fun sendCode(context: Context?, phone: String?, type :String? , accountid :String? ) {
        if(phone==null || phone.length != 11){
            forgetView.showViewToast("请输入正确的手机号码")
            return
        }
        // Without a code type nothing is requested
        if (type == null) {
            return
        }
        var smsCodeVo = SMSCodeVo()
        smsCodeVo.accountid = accountid?:"" ;
        smsCodeVo.phone = phone
        smsCodeVo.type = type
        val jsonString: String = JSON.toJSONString(smsCodeVo)

        // The request is built first and the encrypted payload is attached as "i" before execute
        // starts it.
        val request = OkGo.get<String>(HiBabyConst.SMSCodeUrl);
        val encryptData: String = XXTEA.encryptToBase64String(jsonString, "XXTEA_KEY_PLACEHOLDER")
        request.params("i", encryptData);


        request.execute(object : BaseHttpStringCallback(forgetView.getContext()) {
                override fun onSuccess(response: Response<String>) {
                    forgetView.dismissViewLoadingDialog();
                    val body: String? = response.body()
                    try {
                        val responseModel: BaseResponseModel = JSONObject.parseObject(
                            body, BaseResponseModel::class.java
                        )
                        // On err 0 the view is told the code was sent, otherwise the server's own
                        // message is shown.
                        if (responseModel.err === 0) {
                            forgetView.sendCodeSuccess()
                        } else if (responseModel.err !== 0) {
                            forgetView.showViewToast(responseModel.msg)
                        }
                    } catch (e: Exception) {
                        forgetView.showViewToast("服务器异常")
                    }
                }

                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                    forgetView.showViewToast(errorMessage)
                }
            })
    }
}
