package com.zalberex.hibaby.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.File

/**
 * 分享工具: WeChat through its SDK, Weibo, QQ and QZone by handing text, image and link to the
 * app with a share intent. Each call returns false when the target could not take the share
 * (WeChat's sendReq refuses, e.g. when WeChat is absent, or the target app is not installed).
 */
class ShareHelper private constructor() {

    companion object {
        private const val THUMB_SIZE = 150

        private val helper: ShareHelper by lazy { ShareHelper() }

        fun getShareHelper(): ShareHelper {
            return helper
        }
    }

    /**
     * 分享链接给微信好友
     */
    fun shareWeixin(context: Context, content: String, image: String, url: String): Boolean {
        return sendWebpage(context, content, image, url, SendMessageToWX.Req.WXSceneSession)
    }

    /**
     * 分享链接到微信朋友圈
     */
    fun shareWeixinMoments(context: Context, content: String, image: String, url: String): Boolean {
        return sendWebpage(context, content, image, url, SendMessageToWX.Req.WXSceneTimeline)
    }

    /**
     * 分享本地图片给微信好友
     */
    fun shareImageToWechat(context: Context, imagePath: String): Boolean {
        val imageObject = WXImageObject()
        imageObject.setImagePath(imagePath)
        val msg = WXMediaMessage(imageObject)
        setThumb(msg, imagePath)
        return sendToWechat(context, msg, "img", SendMessageToWX.Req.WXSceneSession)
    }

    fun shareSina(context: Context, content: String, image: String, url: String): Boolean {
        return shareByIntent(context, "com.sina.weibo", content, image, url)
    }

    fun shareTencent(context: Context, content: String, image: String, url: String): Boolean {
        return shareByIntent(context, "com.tencent.mobileqq", content, image, url)
    }

    fun shareQZone(context: Context, content: String, image: String, url: String): Boolean {
        return shareByIntent(context, "com.qzone", content, image, url)
    }

    private fun sendWebpage(context: Context, content: String, image: String, url: String, scene: Int): Boolean {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = content
        msg.description = content
        setThumb(msg, image)
        return sendToWechat(context, msg, "webpage", scene)
    }

    private fun sendToWechat(context: Context, msg: WXMediaMessage, type: String, scene: Int): Boolean {
        val wxApi = WXAPIFactory.createWXAPI(context, Constants.WX_ID)
        val req = SendMessageToWX.Req()
        req.transaction = type + System.currentTimeMillis()
        req.message = msg
        req.scene = scene
        return wxApi.sendReq(req)
    }

    /**
     * 缩略图: the image scaled to THUMB_SIZE square; an unreadable image leaves the message
     * without one.
     */
    private fun setThumb(msg: WXMediaMessage, imagePath: String) {
        val bmp = BitmapFactory.decodeFile(imagePath)
        if (bmp != null) {
            val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
            bmp.recycle()
            msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true)
        }
    }

    /**
     * Text and link go as EXTRA_TEXT and the image as EXTRA_STREAM to the named app.
     */
    private fun shareByIntent(context: Context, packageName: String, content: String, image: String, url: String): Boolean {
        val intent = Intent(Intent.ACTION_SEND)
        intent.setPackage(packageName)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_TEXT, "$content $url")
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(image)))
        // The callers pass the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            return false
        }
        return true
    }
}
