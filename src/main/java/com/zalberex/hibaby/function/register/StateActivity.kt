/*
 * Shows the screen reached after a successful registration; its only action opens the login
 * screen.
 */
package com.zalberex.hibaby.function.register

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.function.login.LoginActivity

class StateActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_state)
        findViewById<Button>(R.id.login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val loginIntent = Intent(this@StateActivity, LoginActivity::class.java)
                // NEW_TASK with CLEAR_TASK empties the task first, so Back from login cannot
                // return to this screen or to the registration form.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(loginIntent)
            }
        })
    }
}
