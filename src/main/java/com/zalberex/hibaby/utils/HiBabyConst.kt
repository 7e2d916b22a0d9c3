package com.zalberex.hibaby.utils

import android.content.Context
import com.zalberex.hibaby.R

/**
 * Addresses of the app's server and the texts for its HTTP errors.
 *
 * One setting holds the server's base address: the system property "hibaby.server", read on
 * every use so that it can be changed after this object is loaded; without it the server is
 * looked for on this machine. Every address below, web pages and cloud storage included, hangs
 * off it.
 */
object HiBabyConst {

    private const val SERVER_PROPERTY = "hibaby.server"
    private const val DEFAULT_SERVER = "http://127.0.0.1:8080"

    private val server: String
        get() = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER).trimEnd('/')

    // ---- account ----
    val loginUrl: String
        get() = "$server/api/login"

    val registerUrl: String
        get() = "$server/api/register"

    val SMSCodeUrl: String
        get() = "$server/api/sms/code"

    val forgetPwdUrl: String
        get() = "$server/api/password/forget"

    fun resetPwd(): String = "$server/api/password/reset"

    fun bindMobile(): String = "$server/api/mobile/bind"

    fun closeAccount(): String = "$server/api/account/close"

    fun setUserInfo(): String = "$server/api/user/info"

    /** The mall token of the phone bound to the account. */
    fun getRenRenToken(): String = "$server/api/mall/token"

    val currentVersion: String
        get() = "$server/api/version"

    // ---- records, shares, notices ----
    val shareIdUrl: String
        get() = "$server/api/share"

    /** The account's shared records, ten a page. */
    fun getRecordList(): String = "$server/api/share/list"

    fun getNoticeList(): String = "$server/api/notice/list"

    fun setNoticeStatus(): String = "$server/api/notice/read"

    // ---- food ----
    fun likeFoodUrl(): String = "$server/api/food/like"

    val likeStatus: String
        get() = "$server/api/food/like/status"

    // ---- cloud storage ----
    val OSSEndpoint: String
        get() = server

    val OSSToken: String
        get() = "$server/oss/token"

    val bucketName: String = "hibaby-records"

    // ---- web pages ----
    /** Link of a shared record: the share id is appended. */
    val shareUrl: String
        get() = "$server/web/share/"

    val userProtocol: String
        get() = "$server/web/protocol"

    fun getPrivacyUrl(): String = "$server/web/privacy"

    fun getFAQUrl(): String = "$server/web/faq"

    fun researchUrl(): String = "$server/web/research"

    fun downloadUrl(): String = "$server/web/download"

    fun shoppingMallUrl(): String = "$server/web/mall"

    /** Carries a query already, so callers append "&backurl=...". */
    fun RenRenAuthUrl(): String = "$server/web/mall/auth?client=android"

    /** Carries a query already, so callers append "&month=...". */
    val BScanUrl: String
        get() = "$server/web/bscan?client=android"

    /**
     * Readable text for a failed request: a null or negative code means no HTTP answer came at
     * all (no connection, timeout); other codes are HTTP statuses.
     */
    fun httpErrorResultString(context: Context, code: Int?): String {
        if (code == null || code < 0) {
            return context.getString(R.string.app_error_network)
        }
        return when (code) {
            400 -> "请求参数错误($code)"
            401, 403 -> "没有访问权限($code)"
            404 -> "请求的地址不存在($code)"
            408, 504 -> "服务器响应超时($code)"
            in 500..599 -> "服务器异常($code)"
            else -> "请求失败($code)"
        }
    }
}
