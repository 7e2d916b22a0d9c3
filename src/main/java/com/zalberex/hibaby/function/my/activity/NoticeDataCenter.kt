/*
 * Keeps the signed-in user's notice list, loaded from the server, and tells the rest of the app
 * when it changes. Each request puts a token and its arguments into JSON, encrypts it with XXTEA
 * to base64, URL-encodes it and sends it as the i query parameter. A fetch that parses refills
 * noticeList in place, broadcasts the first unread notice and then runs listChanged. setReadStatus
 * sends one id to the server and, on success, fetches again, so read flags only change through a
 * new fetch.
 */
package com.zalberex.hibaby.function.my.activity

import android.content.Context
import android.content.Intent

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zalberex.hibaby.common.BaseHttpStringCallback
import com.zalberex.hibaby.function.review.ReviewPage.ServerRecordList
import com.zalberex.hibaby.utils.BaseResponseModel
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class NoticeDataCenter(private val context: Context) {
    companion object {
        /**
         * The action that NoticeBroadcastReceiver must be registered for. broadcast() sends it
         * only within this app's package.
         */
        val COM_NOTICE_BROADCAST = "com.zalberex.hibaby.notice.broadcast"
    }

    /**
     * Refilled in place on each successful fetch, so a screen's adapter can keep this list object;
     * listChanged then tells that screen to redraw.
     */
    var noticeList: ArrayList<NoticeInfo> = ArrayList()
    /**
     * Set by NoticeListActivity while it is alive and cleared in its onDestroy. When it is null,
     * fetches update the list without redrawing anything.
     */
    var listChanged: (() -> Unit)? = null
    /**
     * Asks only for page 1, so noticeList holds the first page and nothing more.
     */
    fun getNotices() {
        val map = HashMap<String,String>()
        // With no token, an empty string is sent and the server's error code decides the outcome.
        map["token"] = CommonUtils.getUserToken() ?: ""
        map["page"] = "1"
        var paramsStr = XXTEA.encryptToBase64String(JSON.toJSONString(map), "XXTEA_KEY_PLACEHOLDER")
        val url = HiBabyConst.getNoticeList() + "?i="

        OkGo.post<String>(url + CommonUtils.toURLEncoded(paramsStr)).tag(this)
            .execute(object : BaseHttpStringCallback(context) {
                override fun onSuccess(response: Response<String>) {
                    val body = response.body()
                    try {
                        val jsonObject = JSONObject.parseObject(body, BaseResponseModel::class.java)
                        // err 0 is success. 10001 and 10002 empty the list. Any other code leaves
                        // the list as it was, but listChanged still runs.
                        if (jsonObject.err == 0) {
                            val listResponse = JSONObject.parseObject(jsonObject.data, ServerRecordList::class.java);
                            val jsonArray = listResponse.list
                            val notices = JSON.parseArray(jsonArray, NoticeInfo::class.java)
                            this@NoticeDataCenter.noticeList.clear()
                            this@NoticeDataCenter.noticeList.addAll(notices)

                            // Each fetch that finds an unread notice broadcasts it. For example,
                            // marking notice A read triggers a fetch, and if notice B is still
                            // unread, B's pop-up follows.
                            val info = this@NoticeDataCenter.unreadNotice()
                            if (info != null) {
                                this@NoticeDataCenter.broadcast(info)
                            }
                        } else if (jsonObject.err == 10002) {
                            this@NoticeDataCenter.noticeList.clear()
                        } else if (jsonObject.err == 10001) {
                            this@NoticeDataCenter.noticeList.clear()
                        }
                        // An exception while parsing goes to the empty catch, so listChanged does
                        // not run and the list may be left half-filled.
                        listChanged?.invoke()
                    } catch (e: Exception) {}
                }

                override fun onMessageError(errorMessage: String?, response: Response<String>?) {

                }
            })
    }

    /**
     * Nothing is changed locally. The read state shows only after the fetch started on err 0 has
     * come back.
     */
    fun setReadStatus(id:String) {
        val map = HashMap<String,String>()
        map["token"] = CommonUtils.getUserToken() ?: ""
        map["id"] = id
        var paramsStr = XXTEA.encryptToBase64String(JSON.toJSONString(map), "XXTEA_KEY_PLACEHOLDER")
        val url = HiBabyConst.setNoticeStatus() + "?i="

        OkGo.post<String>(url + CommonUtils.toURLEncoded(paramsStr)).tag(this)
            .execute(object : BaseHttpStringCallback(context) {
                override fun onSuccess(response: Response<String>) {
                    val body = response.body()
                    try {
                        val jsonObject = JSONObject.parseObject(body, BaseResponseModel::class.java)
                        if (jsonObject.err == 0) {
                            this@NoticeDataCenter.getNotices()
                        } else if (jsonObject.err == 10001) {

                        } else if (jsonObject.err == 10002) {

                        }

                    } catch (e: Exception) {}
                }

                override fun onMessageError(errorMessage: String?, response: Response<String>?) {

                }
            })
    }

    /**
     * Counts every stored notice, read or unread.
     */
    fun getNoticeNum(): Int {
        return this.noticeList.size
    }

    /**
     * Returns the first notice whose is_read is exactly 0, in server order, or null if there is
     * none.
     */
    fun unreadNotice(): NoticeInfo? {
        for (item in this.noticeList) {
            if (item.is_read == 0) {
                return item
            }
        }
        return null
    }

    /**
     * The receiver reads the extra back with getSerializableExtra("info"). setPackage keeps the
     * broadcast inside this app.
     */
    fun broadcast(info: NoticeInfo) {
        val newIntent = Intent()
        newIntent.setAction(NoticeDataCenter.COM_NOTICE_BROADCAST)
        newIntent.setPackage(context.packageName)
        newIntent.putExtra("info", info)
        context.sendBroadcast(newIntent)
    }

}
