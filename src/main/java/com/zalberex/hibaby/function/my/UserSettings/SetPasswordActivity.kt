/*
 * Lets the signed-in user set a new password. Button clicks hand the typed fields to
 * SetPasswordPresenter, which answers through the view contract with sendCodeSuccess or
 * setPasswordSuccess. After a code is sent, MyHandler and runnable together run a once-a-second
 * countdown on the send button, which stays unclickable until the countdown ends.
 */
package com.zalberex.hibaby.function.my.UserSettings

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.utils.CommonUtils

import java.lang.ref.WeakReference

/**
 * Sets a new password for the logged-in account: the SMS code goes to the bound phone
 * (CommonUtils.getUserPhone()), then code and new password are sent to the server.
 */
class SetPasswordActivity : BaseActivity(), SetPasswordContract.IView {

    private var setPasswordPresenter: SetPasswordContract.IPresenter? = null

    /**
     * 倒置计时
     */
    private var handler: MyHandler = MyHandler(this)

    /**
     * Set by sendCodeSuccess; each run sends message 1, and handleMessage posts it again a second
     * later, so the two alternate to tick the countdown.
     */
    private var runnable: Runnable? = null

    /**
     * Created with the no-argument Handler constructor while the activity is being built, so it
     * runs on the main thread's looper and may touch the views.
     */
    private class MyHandler(activity: SetPasswordActivity) : Handler() {

        /**
         * Weak, so queued ticks don't keep a finished activity alive; once the activity is
         * collected, they do nothing.
         */
        private var mActivity: WeakReference<SetPasswordActivity>

        /**
         * Seconds left; kept across messages and set back to 120 only when a countdown ends.
         */
        private var count = 120

        init {
            this.mActivity = WeakReference<SetPasswordActivity>(activity)
        }

        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()
            if (activity != null) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    // Schedules the next tick before the count is checked; the final branch
                    // removes it again.
                    activity.handler.postDelayed(activity.runnable, 1000)
                    activity.findViewById<TextView>(R.id.sendCode).setText("发送成功(${this.count})")
                    activity.findViewById<TextView>(R.id.sendCode).isClickable = false
                    // Worked count: the first tick shows 120 and leaves 119, so the 121st tick,
                    // about 120 seconds later, shows 0 and at once restores the send label.
                    if (count <= 0) {
                        activity.handler.removeCallbacks(activity.runnable)
                        activity.findViewById<TextView>(R.id.sendCode).isClickable = true
                        activity.findViewById<TextView>(R.id.sendCode).text = activity.resources.getString(R.string.register_sendCode)
                        this.count = 120
                    } else {
                        count--
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_password)

        setPasswordPresenter = SetPasswordPresenter(this, SetPasswordMessage(this@SetPasswordActivity))

        findViewById<Button>(R.id.setPasswordSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val code = findViewById<EditText>(R.id.code).text.toString()
                val password = findViewById<EditText>(R.id.password).text.toString()
                val repeat = findViewById<EditText>(R.id.repeat).text.toString()

                // repeat becomes the presenter's confirmPw; the raw texts are not checked here.
                setPasswordPresenter?.submit(this@SetPasswordActivity, code, password, repeat)
            }
        })

        // The code is sent to the bound phone with the reset purpose, as for a forgotten password.
        findViewById<TextView>(R.id.sendCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setPasswordPresenter?.sendCode(this@SetPasswordActivity, CommonUtils.getUserPhone(),
                        "rep", CommonUtils.getUserName())
            }
        })

        findViewById<Button>(R.id.nav_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun sendCodeSuccess() {

        this.runnable = Runnable {
            val msg = handler.obtainMessage(1)
            handler.sendMessage(msg)
        }

        // Runs the first tick right away instead of after a second.
        this.handler.post(this.runnable)
    }

    /**
     * Otherwise the runnable keeps rescheduling itself until the count runs out.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (this.runnable != null) {
            this.handler.removeCallbacks(this.runnable)
        }
    }

    override fun setPasswordSuccess() {
        // The toast is shown before finish because a toast stays on screen after its activity
        // closes.
        showToast(resources.getString(R.string.set_password_success))
        finish()
    }

    override fun getContext(): Context {
        return this
    }

    override fun showViewLoadingDialog() {
        showLoadingDialog(resources.getString(R.string.app_network_loading_title), resources.getString(R.string.app_network_loading_message))
    }

    override fun showViewLoadingDialog(title: String, message: String) {
        showLoadingDialog(title, message)
    }

    override fun dismissViewLoadingDialog() {
        dismissLoadingDialog()
    }

    override fun showViewToast(message: String?) {
        showToast(message)
    }
}
