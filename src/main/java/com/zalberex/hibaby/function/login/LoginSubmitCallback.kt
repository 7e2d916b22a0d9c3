/*
 * Handles the reply to the login request, and both paths first dismiss the loading dialog. On
 * success the body is parsed as a BaseResponseModel: err 0 saves the credentials, stores token, id
 * and, only once, the first-login time, then moves to the main page, while any other code shows
 * the server's msg. Any exception while parsing or storing shows one fixed server-error toast.
 */
package com.zalberex.hibaby.function.login

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.zalberex.hibaby.common.BaseHttpStringCallback
import com.zalberex.hibaby.utils.BaseResponseModel
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import com.lzy.okgo.model.Response

import java.util.Date

open class LoginSubmitCallback(
    private val presenter: LoginPresenter,
    private val userName: String,
    private val password: String,
    private val duedate: String,
    context: Context
) : BaseHttpStringCallback(context) {

    override fun onSuccess(response: Response<String>) {
        presenter.loginView.dismissViewLoadingDialog();
        val body = response.body()
        try {
            val baseModel = JSONObject.parseObject(
                body,
                BaseResponseModel::class.java
            )
            val code= baseModel.err
            if (code == 0) {
                presenter.loginView.showViewToast(presenter.loginMessage.loginSuccess())
                presenter.saveUserNameAndPasswordAndDuedate(userName, password,duedate)
                val loginResultVo = JSONObject.parseObject(
                    baseModel.data,
                    LoginResultVo::class.java
                );
                SharedPreferencesUtils.getSharedPreferencesUtils()
                    ?.put("user_token", "${loginResultVo.token}")
                SharedPreferencesUtils.getSharedPreferencesUtils()
                    ?.put("user_id", "${loginResultVo.id}")
                val firstDate =
                    SharedPreferencesUtils.getSharedPreferencesUtils()?.getLong("user_first_date", 0)
                // The elvis binds tighter than <=, so this is true when no time is saved yet
                // (default 0) or the preferences object is null; an existing positive time is
                // kept.
                if(firstDate?.compareTo(0) ?:0 <= 0){
                    SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_first_date",
                        Date().time
                    )
                }
                presenter.gotoNext()
            }else  if (code != 0) {
                val errorMessage: String? = baseModel.msg
                presenter.loginView.showViewToast(errorMessage)
            }
        }catch (e: Exception){
            presenter.loginView.showViewToast("服务器异常")
        }
    }

    /**
     * Shows the error text handed over by BaseHttpStringCallback unchanged.
     */
    override fun onMessageError(errorMessage: String?, response: Response<String>?) {
        presenter.loginView.dismissViewLoadingDialog();
        presenter.loginView.showViewToast(errorMessage)
    }
}
