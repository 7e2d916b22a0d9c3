/*
 * Shows a card with a QR image and a button whose action depends on the "type" extra and on
 * whether WeChat is installed. onCreate calls getExtraInfo first, then uses title and type to pick
 * the QR drawable and the mini program id. The button does one of three things: it launches a
 * WeChat mini program through openMinProgram, saves the card as a PNG and passes it to
 * ShareHelper, or only saves the card. The contact link is shown only for types not handled above,
 * and it dials a fixed number after asking for CALL_PHONE with request code 0.
 * onRequestPermissionsResult calls the number again once that permission is granted.
 */
package com.zalberex.hibaby.function.my

import android.Manifest
import android.graphics.Bitmap
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.view.View
import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.utils.ShareHelper
import com.zalberex.hibaby.utils.ToastUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_min_program.*
import java.io.File
import java.io.FileOutputStream

class MinProgramActivity : BaseActivity() {

    private var wxApi: IWXAPI? = null
    private var type = ""
    private var title = ""
    private var minUserName = ""
    /**
     * minUserName takes one of these two ids only for the types "yunma" (food id) and "taidong";
     * for any other type it stays empty.
     */
    private val MINPROGRAM_TAIDONG_ID = "YOUR_TAIDONG_MINIPROGRAM_ID"
    private val MINPROGRAM_FOOD_ID = "YOUR_FOOD_MINIPROGRAM_ID"
    private val CUSTOMER_SERVICE = "000-00000000"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_min_program)

        // This must run before the branching below, which reads title and type; with no extras
        // both stay empty and fall into the final else branch.
        getExtraInfo()

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")

        nav_title.text = title
        card_title.text = title
        contact.visibility = View.GONE

        // For example, type "muying" gets its own QR image but no mini program id, so with WeChat
        // installed its button shares the image instead of opening a mini program.
        if (type == "yunma") {
            minUserName = MINPROGRAM_FOOD_ID
            qr.background = resources.getDrawable(R.mipmap.user_foodqr)
        }else if (type == "taidong"){
            minUserName = MINPROGRAM_TAIDONG_ID
            qr.background = resources.getDrawable(R.mipmap.user_taidongqr)
        }else if (type == "muying"){
            qr.background = resources.getDrawable(R.mipmap.user_muyingqr)
        }else {
            qr.background = resources.getDrawable(R.mipmap.customer_serviceqr)
            contact.visibility = View.VISIBLE
        }

        nav_back.setOnClickListener {
            finish()
        }

        // Without WeChat, every type gets the save-QR-image action.
        if (wxApi!!.isWXAppInstalled) {
            if (type == "taidong" || type == "yunma"){
                btn.text = "打开小程序"
                btn.setOnClickListener {
                    openMinProgram()
                }
            }else {
                //关注该图片信
                btn.text = "到微信关注"
                btn.setOnClickListener {
                    shareImage()
                }
            }

        }else{
            //保存二维码图片
            btn.text = "保存二维码图片"
            btn.setOnClickListener {
                screenShotImage()
            }
        }

        contact.setOnClickListener {
            //联系客服
            call(CUSTOMER_SERVICE)
        }
    }

    /**
     * When the permission is missing, only the request is made here; the call is placed from
     * onRequestPermissionsResult once the user grants it.
     */
    fun call(phone: String) {
        if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.CALL_PHONE), 0)

        } else {
            //直接拨打电话
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
            startActivity(intent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Code 0 matches the request code passed in call.
            0 -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    //已经获得了权限
                    call(CUSTOMER_SERVICE)
                } else {
                    //权限被拒绝
                    ToastUtils.showToast(this, "获取拨打电话权限失败")
                }
                return
            }

            else -> {
            }
        }
    }


    fun shareImage(){
        // An empty path means the card was not saved, so nothing is shared.
        val shareImagePath = screenShotImage()
        if (shareImagePath.isNotEmpty()) {
            ShareHelper.getShareHelper().shareImageToWechat(this, shareImagePath)
        }
    }

    fun getExtraInfo() {
        val bundle = intent.extras
        if (bundle != null) {
            //获取上一个界面的type
            title = bundle.getString("title")
            type = bundle.getString("type")
        }
    }


    fun screenShotImage(): String {
        val view = cardView
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        // The card is captured as currently drawn; when this yields null, no file is written and
        // the method returns an empty string.
        val bitmap = view.getDrawingCache(true)
        if (bitmap != null) {
            try {
                // The file is named after the title in the external storage root, so a repeated
                // title reuses the same file, and FileOutputStream truncates it before writing.
                val rootPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + title + ".png"
                // 图片存储路径
                val imgFile = File(rootPath)
                imgFile.deleteOnExit()
                imgFile.createNewFile()
                FileOutputStream(imgFile).use { fOut ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                    fOut.flush()
                }
                val uri = Uri.fromFile(imgFile)

                // 通知图库扫描新添加的照片
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                showToast("保存成功")

                // This path is what shareImage passes to ShareHelper.
                return uri.path
            } catch (e: Exception) {
                showToast("保存失败")
            }
        }

        //统计
        val countEvent = CountEvent(type)
        JAnalyticsInterface.onEvent(this, countEvent)

        return ""
    }


    fun openMinProgram() {
        //统计
        val countEvent = CountEvent(type)
        JAnalyticsInterface.onEvent(this, countEvent)

        val req = WXLaunchMiniProgram.Req()
        req.userName = minUserName // 填小程序原始id
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE//正式版:0，测试版:1，体验版:2
        // wxApi is assigned in onCreate, which runs before any button click can reach here.
        wxApi?.sendReq(req)
    }

}
