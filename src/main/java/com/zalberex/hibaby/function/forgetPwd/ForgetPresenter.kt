/*
 * Validates the password-reset form and the SMS-code request, then sends each one to the server.
 * Both paths serialize a value object to JSON with fastjson, encrypt it with XXTEA into a Base64
 * string and pass it as the single query parameter "i" of an OkGo GET. Replies are parsed as
 * BaseResponseModel: err 0 means success, any other value shows the server's msg, and a parse
 * failure shows a fixed error toast. Results reach the user only through IView callbacks.
 */
package com.zalberex.hibaby.function.forgetPwd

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

class ForgetPresenter(private val forgetView: ForgetContract.IView, private val forgetMessage: ForgetContract.ITipMessage) : ForgetContract.IPresenter {

    /**
     * Checks run in order and stop at the first failure: user name at least 4 characters, phone at
     * least 11, SMS code at least 4, password at least 6, password equal to its confirmation, then
     * network. Example: the name "abc" gets the user-name toast even when other fields are also
     * wrong.
     */
    override fun submit(context: Context?, userName: String?, phone: String?, smscode: String?, password: String?, confirmPw: String) {
        if (userName!=null && userName.length >= 4) {
            if (phone == null || phone.length < 11) {
                this.forgetView.showViewToast(this.forgetMessage.registerErrorPhoneLength())
                return
            }
            if (smscode == null || smscode.length < 4) {
                this.forgetView.showViewToast(this.forgetMessage.registerErrorSmscodeLength())
                return
            }
            if (password!=null && password.length >= 6) {
                // A mismatch is reported with the confirm-length message.
                if (password != confirmPw) {
                    this.forgetView.showViewToast(this.forgetMessage.registerErrorPwConfirmLength())
                    return
                }

                // The network is checked only after every field passes, so an offline submit sends
                // no request.
                if (!CommonUtils.isNetworkConnected(context)) {
                    this.forgetView.showViewToast(this.forgetMessage.showNetWorkError())
                    return
                }
                var registerVo = RegisterVo()
                registerVo.phone = phone
                registerVo.accountid = userName
                // The password is sent as the MD5 digest from CommonUtils, not as entered.
                registerVo.pwd = CommonUtils.toMd5(password)
                registerVo.code = smscode

                val jsonStr = JSON.toJSONString(registerVo)

                var forgetJson = XXTEA.encryptToBase64String(jsonStr, "XXTEA_KEY_PLACEHOLDER")

                // Both onSuccess and onMessageError dismiss this dialog.
                forgetView.showViewLoadingDialog()

                OkGo.get<String>(HiBabyConst.forgetPwdUrl).params("i", forgetJson).execute(object : BaseHttpStringCallback(forgetView.getContext()) {
                    override fun onSuccess(response: Response<String>) {
                        this@ForgetPresenter.forgetView.dismissViewLoadingDialog()

                        val body = response.body()
                        try {
                            val model = JSONObject.parseObject(body, BaseResponseModel::class.java)
                            if (model.err == 0) {
                                forgetView.showViewToast(this@ForgetPresenter.forgetMessage.registerMessageSysSuccess())
                                // On the activity this opens StateActivity.
                                forgetView.registerSuccess()
                            } else if (model.err != 0) {
                                forgetView.showViewToast(model.msg)
                            }
                        } catch (e: Exception) {
                            // Catches failures while parsing the body, such as a reply that is not
                            // JSON.
                            forgetView.showViewToast("服务器异常")
                        }
                    }

                    override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                        forgetView.dismissViewLoadingDialog()
                        forgetView.showViewToast(errorMessage)
                    }
                })

            } else {
                this.forgetView.showViewToast(this.forgetMessage.registerErrorPwLength())
                return
            }
        } else {
            this.forgetView.showViewToast(this.forgetMessage.registerErrorUsernameLength())
            return
        }
    }

    override fun sendCode(context: Context?, phone: String?, type:String?, accountid: String?) {
        // Here the phone must be exactly 11 characters, while submit accepts 11 or more.
        if (phone == null || phone.length != 11) {
            this.forgetView.showViewToast("请输入正确的手机号码")
            return
        }

        // A null type returns without a toast.
        if (type == null) {
            return
        }

        var smsCodeVo = SMSCodeVo()
        // A null account id is sent as an empty string.
        smsCodeVo.accountid = accountid?:""
        smsCodeVo.phone = phone
        smsCodeVo.type = type

        val jsonStr = JSON.toJSONString(smsCodeVo)

        var smsCodeJson = XXTEA.encryptToBase64String(jsonStr, "XXTEA_KEY_PLACEHOLDER")

        // 调用接口
        OkGo.get<String>(HiBabyConst.SMSCodeUrl).params("i", smsCodeJson).execute(object : BaseHttpStringCallback(forgetView.getContext()) {
            override fun onSuccess(response: Response<String>) {

                this@ForgetPresenter.forgetView.dismissViewLoadingDialog()

                val body = response.body()
                try {
                    val model = JSONObject.parseObject(body, BaseResponseModel::class.java)
                    if (model.err == 0) {
                        forgetView.sendCodeSuccess()
                    } else if (model.err != 0) {
                        forgetView.showViewToast(model.msg)
                    }
                } catch (e: Exception) {
                    forgetView.showViewToast("服务器异常")
                }
            }

            override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                // On an error only a toast is shown and sendCodeSuccess is not called, so the
                // countdown does not start and the user can tap again.
                forgetView.showViewToast(errorMessage)
            }
        })
    }

}
