/*
 * Supplies the login screen's messages by resolving string resources through the Context it was
 * built with, so the texts come from the resources matching the current configuration. Every
 * method is a one-line lookup through the private getString helper; the presenter calls them only
 * when it needs a toast.
 */
package com.zalberex.hibaby.function.login

import android.content.Context

import com.zalberex.hibaby.R

/**
 * The Context is held for this object's whole lifetime; LoginActivity passes itself.
 */
class LoginMessage(private val context: Context) : LoginContract.ITipMessage {
    /**
     * 网络错误
     */
    override fun showNetWorkError(): String {
        return getString(R.string.app_error_network)
    }

    /**
     * 用户名长度错误
     */
    override fun loginErrorUsernameLength(): String {
        return getString(R.string.login_error_username_length)
    }

    /**
     * 密码长度错误
     */
    override fun loginErrorPwLength(): String {
        return getString(R.string.login_error_pw_length)
    }

    /**
     * 验证成功
     */
    override fun loginSuccess(): String {
        return getString(R.string.login_success)
    }


    /**
     * 用户不存在
     */
    override fun loginNetworkErrorUserNotExists(): String {
        return getString(R.string.login_network_error_user_not_exists)
    }

    /**
     * 密码或用户名错误
     */
    override fun loginNetworkErrorUserOrPw(): String {
        return getString(R.string.login_network_error_user_or_pw)
    }

    /**
     * 系统错误
     */
    override fun loginNetworkErrorSystem(): String {
        return getString(R.string.login_network_error_system)
    }

    /**
     * Looks up the text by resource id; an id absent from the resources throws
     * Resources.NotFoundException.
     */
    private fun getString(id: Int): String {
        val resources = context.resources
        return resources.getString(id)
    }

    /**
     * Shown when the due-date text is null or shorter than ten characters.
     */
    override fun infoDueDateError(): String {
        return getString(R.string.info_due_date_error)
    }


    /**
     * 预产期错误 >=280天
     */
    override fun infoDueDateErrorAfter(): String {
        return getString(R.string.info_due_date_error_after)

    }

    /**
     * 预产期错误 < 0天
     */
    override fun infoDueDateErrorBefore(): String {
        return getString(R.string.info_due_date_error_before)

    }

}
