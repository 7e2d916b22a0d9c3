/*
 * Declares the three roles of the login screen: IView for what the presenter can make the screen
 * do, IPresenter for the actions the screen triggers, and ITipMessage for the user-facing texts
 * the presenter shows, each returned as a ready string.
 */
package com.zalberex.hibaby.function.login

import android.content.Context

import com.zalberex.hibaby.common.BaseContract

interface LoginContract {
    interface IView : BaseContract.IView {
        /**
         * 跳转主页
         */
        fun gotoMainPage()

        /**
         * 初始化当前页面(填充用户名和密码)
         */
        fun initView(userName: String?, password: String?)


    }

    /**
     * submitLogin takes nullable inputs because the presenter itself rejects null or empty values
     * with a toast.
     */
    interface IPresenter {
        /**
         * 初始化
         */
        fun init()

        /**
         * 忘记密码
         */
        fun forgetPassword()

        /**
         * 验证登陆
         */
        fun submitLogin(context: Context, userName: String?, password: String?,duedate: String?)

        /**
         * 检查登录状态
         */
        fun checkLoginState()

    }

    interface ITipMessage : BaseContract.ITipMessage{
        /**
         * 用户名长度错误
         */
        fun loginErrorUsernameLength(): String

        /**
         * 密码长度错误
         */
        fun loginErrorPwLength(): String

        /**
         * 验证成功
         */
        fun loginSuccess(): String


        /**
         * 用户不存在
         */
        fun loginNetworkErrorUserNotExists(): String

        /**
         * 密码或用户名错误
         */
        fun loginNetworkErrorUserOrPw(): String

        /**
         * 系统错误
         */
        fun loginNetworkErrorSystem(): String


        /**
         * 预产期错误
         */
        fun infoDueDateError(): String

        /**
         * Used when the due date is 280 or more days ahead and when it lies before today,
         * respectively.
         */
        fun infoDueDateErrorAfter(): String
        fun infoDueDateErrorBefore(): String
    }
}
