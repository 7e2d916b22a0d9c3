/*
 * Holds the login screen's logic. init prefills the fields from shared preferences; submitLogin
 * checks the inputs in a fixed order, stopping at the first failure with a toast, then hashes the
 * password, serializes the request, passes it through XXTEA.encryptToBase64String and sends it
 * with OkGo. LoginSubmitCallback handles the reply and calls back into
 * saveUserNameAndPasswordAndDuedate and gotoNext, which is why those two are internal.
 */
package com.zalberex.hibaby.function.login

import android.content.Context

import com.alibaba.fastjson.JSON
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import com.zalberex.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class LoginPresenter(
    internal val loginView: LoginContract.IView,
    internal val loginMessage: LoginContract.ITipMessage
) : LoginContract.IPresenter {
    /**
     * 初始化
     * 填充缓存的用户名和密码
     */
    override fun init() {
        // These keys are the ones saveUserNameAndPasswordAndDuedate writes, so a successful login
        // prefills the next launch.
        val userName = SharedPreferencesUtils.getSharedPreferencesUtils()
            ?.getString("user_name", "")
        val password = SharedPreferencesUtils.getSharedPreferencesUtils()
            ?.getString(
                "user_password",
                ""
            )
        loginView.initView(userName, password)
    }

    /**
     * 登陆提交
     * 验证用户名，密码，预产期等
     */
    override fun submitLogin(
        context: Context,
        userName: String?,
        password: String?,
        duedate: String?
    ) {
        if (userName.isNullOrEmpty()) {
            loginView.showViewToast(loginMessage.loginErrorUsernameLength())
            return
        }
        // Only the length is checked: five characters fail, six pass.
        if (password == null || password.length < 6) {
            loginView.showViewToast(loginMessage.loginErrorPwLength())
            return
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            loginView.showViewToast(loginMessage.showNetWorkError());
            return
        }
        // A full yyyy-MM-dd value is exactly ten characters, so a month or day written without
        // zero padding is rejected before parsing.
        if (duedate == null || duedate.length < 10) {
            loginView.showViewToast(loginMessage.infoDueDateError())
            return
        }
        val dueDateCheck = checkDueDate(duedate)
        if (dueDateCheck) {
            loginView.showViewLoadingDialog()
            // The server gets the MD5 of the password, while the callback keeps the typed password
            // for saving locally.
            val newPwd: String = CommonUtils.toMd5(password)
            val vo = LoginVo()

            vo.accountid = userName
            vo.password = newPwd;
            vo.duedate = duedate;
            val voStr: String = JSON.toJSONString(vo)
            val data = XXTEA.encryptToBase64String(voStr, "XXTEA_KEY_PLACEHOLDER")
            // The request JSON travels in query parameter i; the raw inputs go to the callback so
            // they are stored only on success.
            OkGo.get<String>(HiBabyConst.loginUrl)
                .params("i",data)
                .execute(object : LoginSubmitCallback(this, userName,password,duedate,loginView.getContext()) {});
            return
        }
    }

    /**
     * 检查预产期
     */
    fun checkDueDate(duedate: String): Boolean {
        // Today is accepted: the parsed date is midnight, which is not after the current time, but
        // both format to the same string. Yesterday fails that check. Unparsable text returns
        // false after printing the stack trace, with no toast.
        val date = Date(System.currentTimeMillis())
        val simple = SimpleDateFormat("yyyy-MM-dd")
        var duedateFinal = Date()
        try {
            duedateFinal = simple.parse(duedate)
        } catch (e: ParseException) {
            e.printStackTrace()
            return false
        }

        if (!duedateFinal.after(date) && simple.format(duedateFinal) != simple.format(date)) {
            loginView.showViewToast(loginMessage.infoDueDateErrorBefore())
            return false
        }

        val gapCount = CommonUtils.getGapCount(date, duedateFinal)
        // A gap of 280 or more from CommonUtils.getGapCount is rejected; 279 passes.
        if (gapCount >= 280) {
            loginView.showViewToast(loginMessage.infoDueDateErrorAfter())
            return false
        }
        return true
    }

    /**
     * 保存用戶名、密碼和预产期
     */
    internal fun saveUserNameAndPasswordAndDuedate(
        userName: String,
        password: String,
        duedate: String
    ) {
        SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_name",
            userName
        )
        SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_password",
            password
        )

        CommonUtils.putUserDate(duedate)
    }


    /**
     * 登陆
     * 跳转主页
     */
    internal fun gotoNext() {
        loginView.gotoMainPage();
    }

    override fun forgetPassword() {
    }

    /**
     * 检查登陆状态
     */
    override fun checkLoginState() {

    }
}
