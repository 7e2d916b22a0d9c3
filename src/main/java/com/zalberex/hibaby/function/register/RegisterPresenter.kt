/*
 * Validates the registration form and the code request. Each is then sent as a GET with a single
 * parameter i, which holds the object serialized to JSON by fastjson, encrypted with XXTEA and
 * encoded as Base64. Responses are parsed into BaseResponseModel: err 0 calls the view back, any
 * other value shows the server's msg, and a parse failure shows a fixed error toast. Every failure
 * path ends in showViewToast, which also closes the loading dialog.
 */
package com.zalberex.hibaby.function.register

import android.content.Context

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zalberex.hibaby.common.BaseHttpStringCallback
import com.zalberex.hibaby.function.register.View.SMSCodeVo
import com.zalberex.hibaby.utils.BaseResponseModel
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class RegisterPresenter(private val registerView: RegisterContract.IView, private val registerMessage: RegisterContract.ITipMessage) : RegisterContract.IPresenter {
    override fun submitRegister(context: Context?, userName: String?, phone: String?, smscode: String?, password: String?, confirmPw: String) {

        // Checks run in a fixed order and stop at the first failure, so only one toast appears.
        // For example, a 3-character name is reported even if the phone is empty.
        if (userName == null || userName.length < 4) {
            registerView.showViewToast(registerMessage.registerErrorUsernameLength())
            return
        }

        // Only a minimum of 11 characters is required here; sendCode demands exactly 11.
        if (phone == null || phone.length < 11) {
            registerView.showViewToast(registerMessage.registerErrorPhoneLength())
            return
        }

        if (smscode == null || smscode.length < 4) {
            registerView.showViewToast(registerMessage.registerErrorSmscodeLength())
            return
        }

        if (password == null || password.length < 6) {
            registerView.showViewToast(registerMessage.registerErrorPwLength())
            return
        }

        // A mismatch shows the text from registerErrorPwConfirmLength.
        if (password != confirmPw) {
            registerView.showViewToast(registerMessage.registerErrorPwConfirmLength())
            return
        }

        if (!CommonUtils.isNetworkConnected(context)) {
            registerView.showViewToast(registerMessage.showNetWorkError())
            return
        }

        val vo = RegisterVo()
        // Only the MD5 of the password goes into the request.
        val md5Pwd = CommonUtils.toMd5(password)
        vo.phone = phone
        vo.accountid = userName
        vo.password = md5Pwd
        vo.code = smscode

        // The JSON of vo is encrypted and Base64-encoded, so the bytes become text for the i
        // parameter.
        val object_str = XXTEA.encryptToBase64String(JSON.toJSONString(vo), "XXTEA_KEY_PLACEHOLDER")

        // Shown only after every check has passed; onSuccess and onMessageError both dismiss it.
        registerView.showViewLoadingDialog()

        OkGo.get<String>(HiBabyConst.registerUrl).params("i", object_str).execute(object : BaseHttpStringCallback(registerView.getContext()) {
            public override fun onSuccess(response: Response<String>) {
                registerView.dismissViewLoadingDialog()
                val body = response.body()

                try {
                    val responseModel = JSONObject.parseObject(body, BaseResponseModel::class.java)
                    // The else branch covers every nonzero err and shows the server's msg.
                    if (responseModel.err == 0) {

                        registerView.showViewToast(registerMessage.registerMessageSysSuccess())
                        registerView.registerSuccess()
                    } else if (responseModel.err !=0 ) {
                        registerView.showViewToast(responseModel.msg)
                    }
                } catch (e: Exception) {
                    // Any exception while parsing or reading err, such as a body that is not JSON,
                    // ends here.
                    registerView.showViewToast("服务器异常")
                }
            }

            public override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                registerView.dismissViewLoadingDialog()
                registerView.showViewToast(errorMessage)
            }
        })
    }

    override fun sendCode(context: Context?, phone: String?, type: String?, accountid: String?) {
        // Unlike submitRegister, this method shows fixed strings instead of RegisterMessage texts.
        if (accountid ==null|| accountid.length<4){
            registerView.showViewToast("请设置正确的用户名")
            return
        }

        if (phone == null || phone.length != 11) {
            registerView.showViewToast("请输入正确的手机号码")
            return
        }

        // A null type ends the call silently, with no toast.
        if (type == null) {
            return
        }

        val vo = SMSCodeVo()
        vo.accountid = accountid ?: ""
        vo.phone = phone
        vo.type = type

        val object_str = XXTEA.encryptToBase64String(JSON.toJSONString(vo), "XXTEA_KEY_PLACEHOLDER")

        // No loading dialog is opened for this request. On success, the only effect is the view's
        // countdown through sendCodeSuccess.
        OkGo.get<String>(HiBabyConst.SMSCodeUrl).params("i", object_str).execute(object : BaseHttpStringCallback(registerView.getContext()) {
            public override fun onSuccess(response: Response<String>) {
                registerView.dismissViewLoadingDialog()

                val body = response.body()
                try {
                    val responseModel = JSONObject.parseObject(body, BaseResponseModel::class.java)
                    if (responseModel.err == 0) {
                        registerView.sendCodeSuccess()
                    } else if (responseModel.err != 0) {
                        registerView.showViewToast(responseModel.msg)
                    }
                } catch (e: Exception) {
                    registerView.showViewToast("服务器异常")
                }
            }

            public override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                registerView.dismissViewLoadingDialog()
                registerView.showViewToast(errorMessage)
            }
        })
    }
}
