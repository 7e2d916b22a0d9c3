/*
 * Validates the phone-binding input, wraps it in a value object, serializes it with fastjson,
 * XXTEA-encrypts it to Base64 and sends it as the single query parameter i of an OkGo GET. Both
 * requests parse the reply as a BaseResponseModel: err 0 triggers the view's success callback, any
 * other value toasts the server's msg, and a parse failure toasts a fixed server-error text. The
 * view owns the loading dialog; the presenter only asks it to show or dismiss.
 */
package com.zalberex.hibaby.function.my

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

class BindMobilePresenter(
    private  val bindView: BindMobileContract.IView,
    private  val bindMessage:BindMobileContract.ITipMessage
) : BindMobileContract.IPresenter {

    override fun submitBind(context: Context?, userName: String?, phone: String?, smscode: String?) {

        // Only a null user name is rejected; its length is not checked here.
        if (userName == null) {
            bindView.showViewToast(bindMessage.registerErrorUsernameLength())
            return
        }
        // The phone needs at least 11 characters here, while sendCode needs exactly 11, so a
        // 12-character string passes this check but not that one.
        if (phone == null || phone.length < 11) {
            bindView.showViewToast(bindMessage.registerErrorPhoneLength())
            return
        }
        if (smscode == null || smscode.length < 4) {
            bindView.showViewToast(bindMessage.registerErrorSmscodeLength())
            return
        }
        //检查网络
        if (!CommonUtils.isNetworkConnected(context)) {
            bindView.showViewToast(bindMessage.showNetWorkError())
            return
        }

        val bindMobileVo=BindMobileVo()
        bindMobileVo.phone=phone
        // The token saved under user_token, or an empty string when none is stored.
        bindMobileVo.token=SharedPreferencesUtils.getSharedPreferencesUtils()?.getString(
            "user_token","").orEmpty()
        bindMobileVo.code=smscode

        val strj = XXTEA.encryptToBase64String(JSON.toJSONString(bindMobileVo), "XXTEA_KEY_PLACEHOLDER")
        // Shown only after every check has passed, so the early returns above never leave it open.
        bindView.showViewLoadingDialog()

        OkGo.get<String>(HiBabyConst.bindMobile())
            .params("i",strj)
            .execute(object:BaseHttpStringCallback(bindView.getContext()) {
                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                    bindView.dismissViewLoadingDialog()
                    bindView.showViewToast(errorMessage)
                }

                override fun onSuccess(response: Response<String>) {
                    bindView.dismissViewLoadingDialog()
                    val result=response.body()

                    try {
                        // A body that fastjson cannot map throws here and ends in the catch below.
                        val baseResponse = JSONObject.parseObject(result, BaseResponseModel::class.java)

                        if (baseResponse.err == 0) {
                            //服务器响应成功
                            bindView.showViewToast(bindMessage.registerMessageSysSuccess())
                            bindView.registerSuccess()

                        } else if (baseResponse.err != 0) { //有错误，显示错误信息
                            bindView.showViewToast(baseResponse.msg)
                        }


                    } catch (e: Exception) {
                        bindView.showViewToast("服务器异常")
                    }
                }
            })

    }

    override fun sendCode(context: Context?, phone: String?, type: String?, accountid: String?) {

        if (phone == null || phone.length != 11) {
            bindView.showViewToast("请输入正确的手机号码")
            return
        }


        // A null type ends the request silently, with no toast.
        if (null == type) {
            return
        }

        val sendCodeVo = SMSCodeVo()
        // A null account id is sent as an empty string.
        sendCodeVo.accountid = accountid ?: ""
        sendCodeVo.phone = phone
        sendCodeVo.type = type

        val strj = XXTEA.encryptToBase64String(JSON.toJSONString(sendCodeVo), "XXTEA_KEY_PLACEHOLDER")

        OkGo.get<String>(HiBabyConst.SMSCodeUrl)
            .params("i", strj)
            .execute(object : BaseHttpStringCallback(bindView.getContext()) {
                override fun onSuccess(response: Response<String>) {
                    bindView.dismissViewLoadingDialog()
                    val result = response.body()

                    try {
                        val baseResponse = JSONObject.parseObject(result, BaseResponseModel::class.java)
                        if (baseResponse.err == 0) {
                            // Starts the send-button countdown in the activity.
                            bindView.sendCodeSuccess()
                        } else if (baseResponse.err != 0) {
                            bindView.showViewToast(baseResponse.msg)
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
