/*
 * Runs the registration screen. It reads the form fields, hands them to a RegisterPresenter built
 * in onCreate, and reacts to the presenter through the RegisterContract.IView callbacks. A
 * successful code request arms a Runnable that messages MyHandler. MyHandler relabels and disables
 * the send-code view, then reposts the Runnable each second for a 120-step countdown.
 * onDetachedFromWindow drops the pending Runnable, and a successful registration opens
 * StateActivity.
 */
package com.zalberex.hibaby.function.register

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
import com.zalberex.hibaby.function.login.register.LoginTextField
import com.zalberex.hibaby.function.my.WebActivity
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.HiBabyConst

import java.lang.ref.WeakReference

class RegisterActivity : BaseActivity(), RegisterContract.IView {
    private var registerPresenter: RegisterContract.IPresenter? = null

    override fun getContext(): Context = this

    // Counts the "send code" button down once per second until it can be pressed again
    private class MyHandler(activity: RegisterActivity) : Handler() {
        /**
         * Seconds left. It is shown and then decremented on each tick, so the label runs from 120
         * down to 0 before count is reset to 120 for the next request.
         */
        private var count = 120
        /**
         * Held weakly so a queued message does not keep a finished activity alive; handleMessage
         * does nothing once the activity has been collected.
         */
        private val mActivity: WeakReference<RegisterActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()
            if (activity != null) {
                super.handleMessage(msg)
                when (msg.what) {
                    1 -> {
                        // The next tick is reposted before count is checked. On the last tick,
                        // removeCallbacks below cancels this very post, so the two steps must stay
                        // in this order.
                        activity.handler.postDelayed(activity.runnable, 1000)
                        activity.findViewById<TextView>(R.id.sendCode).text = "发送成功(" + count + ")"
                        activity.findViewById<TextView>(R.id.sendCode).isClickable = false
                        // Reached after the label has shown 0. Starting at 120 there are 121
                        // ticks; then the view is clickable again and gets its original text back.
                        if (count <= 0) {
                            activity.handler.removeCallbacks(activity.runnable)
                            activity.findViewById<TextView>(R.id.sendCode).isClickable = true
                            activity.findViewById<TextView>(R.id.sendCode).text = activity.resources.getString(R.string.register_sendCode)
                            count = 120
                        } else {
                            count--
                        }
                    }
                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there.
     * runnable stays null until sendCodeSuccess.
     */
    private var handler = MyHandler(this)
    private var runnable: Runnable? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)
        CommonUtils.setEditTextInputSpace(findViewById<EditText>(R.id.phone))

        // The presenter gets this activity as its view and a RegisterMessage for its texts. The
        // click handlers use a safe call because the field is nullable.
        registerPresenter = RegisterPresenter(this, RegisterMessage(this))

        findViewById<Button>(R.id.registerSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Each LoginTextField wraps an EditText with id tf that holds the typed text; the
                // phone field is a plain EditText.
                val userName = findViewById<LoginTextField>(R.id.userName).findViewById<EditText>(R.id.tf).text.toString()

                val pwd = findViewById<LoginTextField>(R.id.pwd).findViewById<EditText>(R.id.tf).text.toString()

                val repeatPwd = findViewById<LoginTextField>(R.id.repeatPwd).findViewById<EditText>(R.id.tf).text.toString()
                val phone = findViewById<EditText>(R.id.phone).text.toString()
                val smscode = findViewById<LoginTextField>(R.id.smscode).findViewById<EditText>(R.id.tf).text.toString()

                // Checks, encryption and the request all happen in the presenter; this handler
                // only collects the raw strings.
                registerPresenter?.submitRegister(this@RegisterActivity, userName, phone, smscode, pwd, repeatPwd)

            }
        })

        findViewById<TextView>(R.id.sendCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The code type is the literal reg, and the user name is sent as accountid. The
                // presenter rejects names under 4 characters and phones that are not exactly 11
                // long.
                registerPresenter?.sendCode(
                    this@RegisterActivity,
                    findViewById<EditText>(R.id.phone).text.toString(),
                    "reg",
                    findViewById<LoginTextField>(R.id.userName).findViewById<EditText>(R.id.tf).text.toString()
                )
            }
        })

        findViewById<Button>(R.id.nav_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@RegisterActivity.finish()
            }
        })

        findViewById<TextView>(R.id.protocol).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val myIntent = Intent(this@RegisterActivity, WebActivity::class.java)
                myIntent.putExtra("URL", HiBabyConst.userProtocol)
                myIntent.putExtra("TITLE", "Hi Baby胎心仪用户协议")
                startActivity(myIntent)
            }
        })
    }

    override fun sendCodeSuccess() {
        // Replaces any earlier Runnable. handler.post runs the first tick at once, and the handler
        // then reposts it every 1000 ms.
        runnable = object : Runnable {
            override fun run() {
                val msg = handler.obtainMessage(1)
                handler.sendMessage(msg)
            }
        }
        handler.post(runnable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the pending tick so the countdown stops touching views after the window is gone.
        runnable?.let {
            handler?.let { mhandler ->
                mhandler.removeCallbacks(it)
            }
        }
    }

    override fun registerSuccess() {
        // StateActivity is started on top of this screen; this activity is not finished here.
        startActivity(Intent(this@RegisterActivity, StateActivity::class.java))
    }

    override fun showViewLoadingDialog() {
        val title = resources.getString(R.string.app_network_loading_title)
        val message = resources.getString(R.string.app_network_loading_message)
        this.showLoadingDialog(title, message)
    }

    override fun showViewLoadingDialog(title: String, message: String) {
        this.showLoadingDialog(title, message)
    }

    override fun dismissViewLoadingDialog() {
        this.dismissLoadingDialog()
    }

    /**
     * Closes any open loading dialog first, because the presenter reports every failure through
     * this toast.
     */
    override fun showViewToast(message: String?) {
        this.dismissLoadingDialog()
        this.showToast(message)
    }
}
