/*
 * Bridges a food web page to native code through the methods marked @JavascriptInterface. Page
 * JavaScript calls onClicked with a JSON string, either to share a WeChat mini-program card or to
 * toggle a like. It calls getLikeStatus to load the current like state. Both server calls identify
 * the user by DES-encrypting the stored phone number, post JSON with OkGo, and on err 0 read
 * "status" from the response data. They store it in likeStatus and report it through the delegate.
 * likeStatus is shared: onClicked flips it before sending, and each successful response overwrites
 * it.
 */
package com.zalberex.hibaby.function.my.food

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import android.webkit.JavascriptInterface

import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.alibaba.fastjson.JSONObject
import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseHttpStringCallback
import com.zalberex.hibaby.utils.BaseResponseModel
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.Constants
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import okhttp3.MediaType
import okhttp3.RequestBody

class FoodJsInterface(private var context: Context, var delegate: FoodJsInterfaceDelegate) {

    private var wxApi: IWXAPI
    /**
     * Starts false, so a like toggle before getLikeStatus succeeds is computed from false.
     */
    private var likeStatus = false

    /**
     * initLikeStatus reports the state fetched for page load. setLikeStatus reports the state
     * confirmed after a toggle.
     */
    interface FoodJsInterfaceDelegate {
        fun initLikeStatus(status: Boolean)
        fun setLikeStatus(status: Boolean)
    }

    init {
        wxApi = WXAPIFactory.createWXAPI(this.context, Constants.instance.WX_ID)
    }

    @JavascriptInterface
    fun pageLoadReady() {
        Log.i("FoodJsInterface", "pageLoadReady: ")
    }

    @JavascriptInterface
    @Throws(Exception::class)
    fun onClicked(jsonStr: String) {
        Log.e("FoodJsInterface", jsonStr)

        val jsonMap = JSONObject.parseObject(jsonStr)
        // Only "share" and "like" are acted on; a missing or other type does nothing.
        if (jsonMap["type"] != null) {
            if (jsonMap["type"]!! == "share") {
                // name, nickname, cover and url must be JSON strings for these casts. id may be
                // any type, since it is only concatenated into the path.
                val shareName = jsonMap.get("name") as String
                val shareNickName = jsonMap.get("nickname") as String
                val shareCover = jsonMap.get("cover") as String
                val shareId = jsonMap.get("id")
                val shareUrl = jsonMap.get("url") as String

                val miniProgramObj = WXMiniProgramObject()
                miniProgramObj.userName = Constants.instance.MINP_FOOD_ID
                miniProgramObj.path = "/pages/detail/detail?id=" + shareId
                miniProgramObj.webpageUrl = shareUrl
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
                val msg = WXMediaMessage(miniProgramObj)
                msg.title = shareName
                msg.description = shareNickName

                val bmp = BitmapFactory.decodeResource(context.resources, R.mipmap.user_food)
                // Tries the bytes fetched from the cover URL first and falls back to the bundled
                // image when that returns null.
                msg.thumbData = CommonUtils.httpURLConnectionGet(shareCover) ?: CommonUtils.bmpToByteArray(bmp, true)

                val req = SendMessageToWX.Req()
                req.transaction = "miniProgram"
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneSession
                wxApi.sendReq(req)

                val countEvent = CountEvent("yunma_share")
                JAnalyticsInterface.onEvent(context, countEvent)
            } else if (jsonMap["type"]!! == "like") {
                // id must be a string holding a decimal integer, for example "42" giving 42.
                // Otherwise parseInt throws and nothing is sent.
                val foodId = jsonMap.get("id") as String
                val foodId_Int = Integer.parseInt(foodId)
                // Flipped before the request: from false it becomes true and sends status 1. From
                // true it becomes false and sends 2.
                likeStatus = !likeStatus
                // 1 为点赞，2 为取消点赞
                likeFood(foodId_Int, if (likeStatus) 1 else 2)
            }
        }
    }

    @Throws(Exception::class)
    fun likeFood(id: Int, status: Int) {
        val spu = SharedPreferencesUtils.getSharedPreferencesUtils()
        val phone = spu?.getString("renren_phone", "")

        // With no stored phone the method returns without a request, and the flip made in
        // onClicked stays in place.
        if (phone.isNullOrEmpty()) return

        val des = DES()
        // The phone number leaves the device only in this encrypted form, as "encode".
        val encode = des.encryptDES(phone, Constants.instance.DES_SALT)

        var params = JSONObject()
        params["sid"] = id
        params["encode"] = encode
        params["status"] = status

        // tag(this) groups the request under this object, so OkGo can cancel it by that tag.
        OkGo.post<String>(HiBabyConst.likeFoodUrl())
            .tag(this)
            .upJson(params.toJSONString())
            .execute(object: BaseHttpStringCallback(context) {
                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                    Log.i("JSBridge", "onFailure: " + errorMessage)
                }

                override fun onSuccess(response: Response<String>) {
                    val data = response.body()
                    try {
                        val resModel = JSONObject.parseObject(data, BaseResponseModel::class.java)

                        if (resModel.err == 0) {
                            Log.i("JSBridge", "onSuccess: " + resModel.data)
                            // Here the response's "status" must be a string, for example
                            // {"status":"1"} giving true. A parse or cast failure is caught and
                            // logged, and likeStatus keeps the local flip.
                            likeStatus = (Integer.parseInt(JSONObject.parseObject(resModel.data).get("status") as String) == 1)
                            delegate.setLikeStatus(likeStatus)
                        } else if (resModel.err != 0) {
                            Log.i("JSBridge", "onSuccess: " + resModel.data)
                        }
                    } catch (e: Exception) {
                        Log.i("JSBridge", "onFailure: " + e)
                    }
                }
            })
    }

    @JavascriptInterface
    @Throws(Exception::class)
    fun getLikeStatus(jsonStr: String) {
        val jsonMap = JSONObject.parseObject(jsonStr)
        // id must be a JSON string here, or the cast throws before any request.
        val foodId = jsonMap.get("id") as String

        print("likeFood")

        val spu = SharedPreferencesUtils.getSharedPreferencesUtils()
        val phone = spu?.getString("renren_phone", "")

        if (phone.isNullOrEmpty()) return

        val des = DES()
        val encode = des.encryptDES(phone, Constants.instance.DES_SALT)

        var params = JSONObject()
        params["sid"] = jsonMap["id"]
        params["encode"] = encode

        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            "{\"sid\":" + foodId + ",\"encode\":" + encode + "}"
        )

        OkGo.post<String>(HiBabyConst.likeStatus)
            .tag(this)
            .upJson(params.toJSONString())
            .execute(object: BaseHttpStringCallback(context) {
                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                    Log.i("JSBridge", "onFailure: " + errorMessage)
                }

                override fun onSuccess(response: Response<String>) {
                    val data = response.body()
                    try {
                        val resModel = JSONObject.parseObject(data, BaseResponseModel::class.java)

                        if (resModel.err == 0) {
                            Log.i("JSBridge", "onSuccess: " + resModel.data)
                            // Unlike likeFood, "status" must be a JSON number here, for example
                            // {"status":1} giving true. A string "1" fails the Int cast and is
                            // caught and logged.
                            likeStatus = (org.json.JSONObject(resModel.data).get("status") as Int == 1)
                            // Reported through initLikeStatus, so the page can tell the initial
                            // state apart from a user toggle.
                            delegate.initLikeStatus(likeStatus)
                        } else if (resModel.err != 0) {
                            Log.i("JSBridge", "onSuccess: " + resModel.data)
                        }
                    } catch (e: Exception) {
                        Log.i("JSBridge", "onFailure: " + e)
                    }
                }
            })
    }
}
