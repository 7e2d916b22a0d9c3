/*
 * Hosts the login screen as the view side of a presenter/view pair. onCreate builds a
 * LoginPresenter from this activity and a LoginMessage, asks it to prefill saved credentials, then
 * wires the buttons so submit passes the raw field texts to submitLogin and the other buttons open
 * registration or password reset. The presenter calls back through the IView methods to show
 * toasts and loading dialogs and, after a successful server reply, gotoMainPage. Each creation
 * also runs the notification, version, push and privacy-agreement utilities.
 */
package com.zalberex.hibaby.function.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import cn.jiguang.analytics.android.api.JAnalyticsInterface
import cn.jiguang.analytics.android.api.LoginEvent

import com.zalberex.hibaby.MainActivity
import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.common.fragment.DatePickerFragment
import com.zalberex.hibaby.function.forgetPwd.ForgetActivity
import com.zalberex.hibaby.function.register.RegisterActivity
import com.zalberex.hibaby.function.VersionUtils
import com.zalberex.hibaby.notification.NotificationUtil
import com.zalberex.hibaby.policydialog.PrivacyUtil
import com.zalberex.hibaby.utils.CommonUtils

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), LoginContract.IView {
    private var loginPresenter: LoginContract.IPresenter? = null
    private var datePickerFragment: DatePickerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        //初始化presenter
        loginPresenter = LoginPresenter(this, LoginMessage(this))
        // init must run after setContentView, because it immediately calls initView, which writes
        // into the inflated fields.
        loginPresenter?.init()

        CommonUtils.setEditTextInputSpace(pwd)
        loginSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.v("presenter", loginPresenter.toString())
                // Username and due date sit inside composite widgets, so their text is read from
                // the inner EditText with id tf; all values go to the presenter unchecked, and it
                // does the validation.
                loginPresenter?.submitLogin(
                    this@LoginActivity,
                    userNameTF.findViewById<EditText>(R.id.tf).text.toString(),
                    pwd.text.toString(),
                    dueDateTF.findViewById<EditText>(R.id.tf).text.toString()
                )
            }
        })
        loginRegister.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
            }
        })
        //点击出现时间选择器
        dueDateTF.findViewById<EditText>(R.id.tf).setOnTouchListener(object : View.OnTouchListener {
            // Each ACTION_DOWN creates a fresh picker and hands it the due-date EditText through
            // date, so the chosen value lands directly in the field. Returning false leaves the
            // event unconsumed, so the EditText keeps its normal touch handling.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    datePickerFragment = DatePickerFragment()
                    datePickerFragment?.date = dueDateTF.findViewById<EditText>(R.id.tf)
                    datePickerFragment?.show(supportFragmentManager, "datePicker")
                }
                return false
            }
        })
        //忘记密码
        forgetPwd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@LoginActivity, ForgetActivity::class.java))
            }
        })

        loginPresenter?.checkLoginState()
        NotificationUtil.checkNotification(this@LoginActivity)
        VersionUtils.updateVersion(this@LoginActivity)

        //推送初始化
        NotificationUtil.initPush(this@LoginActivity)
        //隐私协议
        PrivacyUtil.signAgreement(this@LoginActivity)
    }

    // A null leaves the field as it is; when nothing is saved the presenter passes an empty
    // string, which sets an empty field.
    override fun initView(userName: String?, password: String?) {
        if (userName != null) {
            userNameTF.findViewById<EditText>(R.id.tf).setText(userName)
        }
        if (password != null) {
            pwd.setText(password)
        }
    }

    //去首页
    override fun gotoMainPage() {
        // Records a successful login analytics event before leaving the screen.
        val event = LoginEvent("Hi Baby", true)
        event.setLoginMethod("newLogin")
        JAnalyticsInterface.onEvent(this, event)
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK discards the current task, so Back from the main page cannot
        // return to this screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    override fun getContext(): Context {
        return this
    }

    /**
     * 显示确认中
     */
    override fun showViewLoadingDialog() {
        // Uses the app's generic network loading title and message.
        showLoadingDialog(getResources().getString(R.string.app_network_loading_title),
            getResources().getString(R.string.app_network_loading_message))
    }
    /**
     * 显示确认中
     */
    override fun showViewLoadingDialog(title: String, message: String) {
        showLoadingDialog(title, message)
    }

    /**
     * 取消显示确认中
     */
    override fun dismissViewLoadingDialog() {
        dismissLoadingDialog()
    }
    override fun showViewToast(message: String?) {
        showToast(message)
    }

}
