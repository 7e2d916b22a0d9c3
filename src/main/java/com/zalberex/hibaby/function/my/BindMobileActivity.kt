/*
 * Screen for binding a phone number to the logged-in account: it shows the stored user name,
 * passes send-code and submit clicks to a BindMobilePresenter, and reacts to its callbacks. After
 * a code is sent, a Handler-driven loop counts down on the send button and keeps it unclickable
 * until the count runs out. The runnable and handler fields are shared by sendCodeSuccess,
 * MyHandler and onDetachedFromWindow, which cancels pending ticks.
 */
package com.zalberex.hibaby.function.my

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.function.UserDataUtils
import com.zalberex.hibaby.function.register.RegisterMessage
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_bind_mobile.*
import java.lang.ref.WeakReference

class BindMobileActivity : BaseActivity(), BindMobileContract.IView {

    private var bindMobilePresenter: BindMobileContract.IPresenter?=null
    /**
     * Created along with the activity, so the Handler is bound to the looper of the thread
     * constructing it.
     */
    private var handler: MyHandler?=MyHandler(this)
    private var runnable:Runnable?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_mobile)

        // Falls back to an empty string when the preference is missing; this text is also what
        // both requests send as the user name and account id.
        user_name.text = SharedPreferencesUtils.getSharedPreferencesUtils()?.getString("user_name","")

        bindMobilePresenter = BindMobilePresenter(this,RegisterMessage(this))

        bindSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bindMobilePresenter?.submitBind(getContext(),
                    user_name.text.toString().orEmpty(),
                    phone_input.text.toString().orEmpty(),
                    smsInput.text.toString().orEmpty()
                )

            }
        })


        sendCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bindMobilePresenter?.sendCode(
                    getContext(),
                    phone_input.text.toString().orEmpty(),
                    "bind",
                    user_name.text.toString().orEmpty())
            }
        })


        nav_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@BindMobileActivity.finish()
            }
        })

    }

    override fun sendCodeSuccess() {
        // The runnable only sends message 1; MyHandler then re-posts this same runnable every 1000
        // ms, so the countdown keeps going until MyHandler removes it.
        runnable= Runnable {
            val msg: Message = handler?.obtainMessage(1) as Message
            handler?.sendMessage(msg)
        }

        handler?.post(runnable)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes pending posts of the countdown runnable so that no further tick is scheduled
        // once the view is detached.
        if (handler != null && runnable != null) {
            handler?.removeCallbacks(runnable)
        }

    }

    /**
     * Holds the activity weakly so a queued tick cannot keep it alive, and ignores messages once
     * it is gone. Starting from 120, each tick shows the current count and then decrements it, so
     * the button reads 120 down to 1 about a second apart; at 0 the repost is cancelled, the
     * button is re-enabled with its original text, and count goes back to 120 for the next send.
     */
    private class MyHandler(activity: BindMobileActivity) : Handler() {
        private var count = 120
        private val mActivity: WeakReference<BindMobileActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()
            if (activity != null) {
                super.handleMessage(msg)
                when (msg.what) {
                    1 -> {
                        // Re-posted before the count check, so the removeCallbacks on the last
                        // tick cancels this very post.
                        activity.handler?.postDelayed(activity.runnable,1000)
                        activity.sendCode.text="发送成功("+count+")"
                        activity.sendCode.isClickable=false
                        if(count<=0){
                            activity.handler?.removeCallbacks(activity.runnable)
                            activity.sendCode.isClickable=true
                            activity.sendCode.text=activity.resources.getString(R.string.register_sendCode)
                            count = 120
                        } else {
                            count--
                        }

                    }
                }
            }
        }
    }


    override fun registerSuccess() {
        // Shows a success dialog that closes itself after two seconds, then calls
        // UserDataUtils.getRRToken.
        ClearCacheOKDialog(getContext(),R.mipmap.bind_success, "已成功绑定手机号").autoShow()
        UserDataUtils.getRRToken(getContext())
    }

    override fun getContext(): Context {
        return this
    }

    override fun showViewLoadingDialog() {
        val title = resources.getString(R.string.app_network_loading_title)
        val message = resources.getString(R.string.app_network_loading_message)
        showViewLoadingDialog(title, message)
    }

    override fun showViewLoadingDialog(title: String, message: String) {
        showLoadingDialog(title, message)
    }

    override fun dismissViewLoadingDialog() {
        dismissLoadingDialog()
    }

    override fun showViewToast(message: String?) {
        // Closes the loading dialog before every toast, so validation failures that return before
        // any request also leave no dialog open.
        dismissLoadingDialog()
        showToast(message)
    }


}
