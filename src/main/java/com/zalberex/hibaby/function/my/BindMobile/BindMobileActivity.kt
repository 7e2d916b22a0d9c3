/*
 * Screen for binding a phone number to the logged-in account. It shows the stored user name,
 * passes the phone and SMS code fields to a BindMobilePresenter, and reacts to its callbacks. A
 * successful code send starts a once-a-second countdown: a Runnable posts message 1 to MyHandler,
 * and the handler posts that Runnable again after one second until the count runs out. Loading
 * dialogs and toasts are handed to BaseActivity.
 */
package com.zalberex.hibaby.function.my.BindMobile

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.function.UserDataUtils
import com.zalberex.hibaby.function.my.ClearCacheOKDialog
import com.zalberex.hibaby.function.register.RegisterMessage
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import java.lang.ref.WeakReference

class BindMobileActivity: BaseActivity() , BindMobileContract.IView  {
    private var bindMobilePresenter : BindMobileContract.IPresenter? = null
    private var handler:MyHandler = MyHandler(this)
    /**
     * Set by sendCodeSuccess. The same instance is posted, posted again by MyHandler and removed
     * on detach, so removeCallbacks only cancels it while this reference is unchanged.
     */
    private var runnable: Runnable ? = null


    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_mobile)
        val user_name = findViewById<TextView>(R.id.user_name)
        val sharedPreferencesUtils = SharedPreferencesUtils.getSharedPreferencesUtils()
        // The stored name is also passed as the user name to submitBind and as the account id to
        // sendCode; with no stored value it stays empty.
        user_name!!.text = sharedPreferencesUtils?.getString("user_name","")
        bindMobilePresenter = BindMobilePresenter(this,RegisterMessage(this))
        val bindSubmit = this.findViewById<Button>(R.id.bindSubmit)
        bindSubmit.setOnClickListener {
            // Field values are read at click time, so each tap sends whatever is typed at that
            // moment.
            bindMobilePresenter?.submitBind(this, user_name.text.toString() ,
                this.findViewById<EditText>(R.id.phone_input).text.toString(),
                this.findViewById<EditText>(R.id.smsInput).text.toString()
            )
        }
        val sendCode = this.findViewById<TextView>(R.id.sendCode)
        sendCode.setOnClickListener {
            bindMobilePresenter?.sendCode(this,this.findViewById<EditText>(R.id.phone_input).text.toString(),"bind",user_name.text.toString())
        }


        val button = findViewById<Button>(R.id.nav_back)
        button.setOnClickListener{
            finish()
        }

    }
    override fun sendCodeSuccess(){

        runnable = Runnable {
            val message = handler.obtainMessage(1)
            handler.sendMessage(message)
        }
        handler.post(runnable)
    }
    // Counts the resend button down once per second, then re-enables it
    private class MyHandler(activity: BindMobileActivity) : Handler() {
        private val mActivity: WeakReference<BindMobileActivity> = WeakReference(activity)
        /**
         * Countdown from 120: each tick shows the current value and then decrements, so the label
         * reads 120 down to 0 over 121 ticks, about two minutes, before it resets.
         */
        private var count = 120
        override fun handleMessage(msg: Message) {
            val bindMobileActivity = mActivity.get()
            if (bindMobileActivity != null) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    // The next tick is scheduled before the end check; on the last tick the
                    // removeCallbacks below cancels that pending post.
                    bindMobileActivity.handler.postDelayed(bindMobileActivity.runnable,1 * 1000)
                    val sendcode = bindMobileActivity.findViewById<TextView>(R.id.sendCode)
                    sendcode.text = "发送成功($count)"
                    // Disabling clicks during the countdown keeps a second send from starting
                    // another chain of ticks.
                    bindMobileActivity.findViewById<TextView>(R.id.sendCode).isClickable = false
                    if (count <= 0) {
                        bindMobileActivity.handler.removeCallbacks(bindMobileActivity.runnable)
                        bindMobileActivity.findViewById<TextView>(R.id.sendCode).isClickable = true
                        bindMobileActivity.findViewById<TextView>(R.id.sendCode).text = bindMobileActivity.resources.getString(R.string.register_sendCode)
                        count = 120
                    } else {
                        count--
                    }
                }
            }
        }
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (handler != null) {
            if (runnable != null) {
                if (handler != null) {
                    // Stops the pending tick so the handler no longer updates this screen's views
                    // after it leaves the window.
                    handler.removeCallbacks(runnable)
                }
            }
        }
    }

    override fun getContext():Context{
        return this
    }

    override fun registerSuccess(){
        ClearCacheOKDialog(this,R.mipmap.bind_success,"已成功绑定手机号").autoShow()
        UserDataUtils.getRRToken(this)
    }

    override fun showViewLoadingDialog(){
        val title = resources.getString(R.string.app_network_loading_title)
        val message = resources.getString(R.string.app_network_loading_message)
        showViewLoadingDialog(title, message)
    }

    override fun showViewLoadingDialog(title: String, message: String){
        showLoadingDialog(title, message)
    }

    override fun dismissViewLoadingDialog(){
        dismissLoadingDialog()
    }

    override fun showViewToast(message: String?){
        dismissLoadingDialog()
        showToast(message)
    }
}
