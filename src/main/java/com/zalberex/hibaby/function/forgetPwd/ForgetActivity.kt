/*
 * Screen for resetting a password. It collects a user name, phone number, SMS code and the new
 * password twice, then hands them to a ForgetPresenter, which checks them, calls the server and
 * reports back through the IView methods this class implements. Tapping the send-code view asks
 * the presenter for an SMS code. On success the presenter calls sendCodeSuccess, which starts a
 * once-per-second countdown driven by MyHandler and the shared runnable field. The countdown keeps
 * the send-code view unclickable until it runs out, and onDetachedFromWindow removes any pending
 * tick.
 */
package com.zalberex.hibaby.function.forgetPwd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.function.forgetName.ForgetNameActivity
import com.zalberex.hibaby.function.login.register.LoginTextField
import com.zalberex.hibaby.function.register.StateActivity
import com.zalberex.hibaby.utils.CommonUtils

import java.lang.ref.WeakReference

class ForgetActivity : BaseActivity(), ForgetContract.IView {

    /**
     * Created in onCreate; the click listeners call it with safe calls, so taps do nothing while
     * it is null.
     */
    private var forgetPresenter: ForgetContract.IPresenter? = null

    private var userNameTF: EditText? = null

    /**
     * 倒置计时
     */
    private var handler: MyHandler = MyHandler(this)

    /**
     * Set only by sendCodeSuccess; MyHandler reposts this same runnable on every tick and removes
     * it when the countdown ends.
     */
    private var runnable: Runnable? = null

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive; once it has been collected, messages are ignored.
     */
    private class MyHandler(activity: ForgetActivity) : Handler() {

        private var mActivity: WeakReference<ForgetActivity>

        /**
         * Seconds left on the label. The first tick shows 120 and the last shows 0, so a full
         * countdown is 121 ticks about one second apart before the value resets to 120 for the
         * next send.
         */
        private var count = 120

        init {
            this.mActivity = WeakReference<ForgetActivity>(activity)
        }

        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()
            if (activity != null) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    // The next tick is scheduled before the count is checked, which is why the
                    // zero branch has to remove the callback that was just posted.
                    activity.handler.postDelayed(activity.runnable, 1000)
                    activity.findViewById<TextView>(R.id.sendCode).setText("发送成功(${this.count})")
                    activity.findViewById<TextView>(R.id.sendCode).isClickable = false
                    // Example: at count 0 the label is set to show 0, then at once replaced by the
                    // original send-code text, and the view becomes clickable again.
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
        setContentView(R.layout.activity_forget)

        userNameTF = findViewById<EditText>(R.id.userName)
        CommonUtils.setEditTextInputSpace(findViewById<EditText>(R.id.phone))

        forgetPresenter = ForgetPresenter(this, ForgetMessage(this@ForgetActivity))

        findViewById<Button>(R.id.registerSubmit).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Relies on onCreate having set userNameTF; the password, repeat and SMS fields
                // are LoginTextField wrappers whose inner EditText has the id tf. No checks are
                // made here; all validation is in the presenter.
                val userName = userNameTF!!.text.toString()
                val pwd = findViewById<LoginTextField>(R.id.pwd).findViewById<EditText>(R.id.tf).text.toString()
                val repeatPwd = findViewById<LoginTextField>(R.id.repeatPwd).findViewById<EditText>(R.id.tf).text.toString()
                val phone = findViewById<EditText>(R.id.phone).text.toString()
                val smsCode = findViewById<LoginTextField>(R.id.smscode).findViewById<EditText>(R.id.tf).text.toString()

                forgetPresenter?.submit(this@ForgetActivity, userName, phone, smsCode, pwd, repeatPwd)
            }
        })

        this.findViewById<TextView>(R.id.sendCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reads the phone and user name at tap time and always sends the type "rep"; the
                // presenter uses the user name as the account id.
                forgetPresenter?.sendCode(this@ForgetActivity, findViewById<EditText>(R.id.phone).text.toString(),
                        "rep", userNameTF!!.text.toString())
            }
        })

        this.findViewById<TextView>(R.id.forgetName).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@ForgetActivity, ForgetNameActivity::class.java))
            }
        })

        findViewById<Button>(R.id.nav_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun sendCodeSuccess() {

        // The runnable only sends message 1; the tick logic lives in MyHandler.handleMessage.
        this.runnable = Runnable {
            val msg = handler.obtainMessage(1)
            handler.sendMessage(msg)
        }

        this.handler.post(this.runnable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the next scheduled tick so the countdown stops once the window is gone.
        if (this.handler != null && this.runnable != null && this.handler != null) {
            this.handler.removeCallbacks(this.runnable)
        }
    }

    /**
     * The presenter passes this to its HTTP callbacks as their context.
     */
    override fun getContext(): Context {
        return this
    }

    override fun registerSuccess() {
        startActivity(Intent(this, StateActivity::class.java))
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
