/*
 * Builds a non-floating consent dialog that shows HTML text linking to the privacy policy and the
 * user agreement. Agreeing dismisses the dialog and stores "signAgreement" = true in shared
 * preferences, which is the flag PrivacyUtil.isSigned reads. Cancelling kills the app's own
 * process. show() then narrows the dialog's width to fit the screen.
 */
package com.zalberex.hibaby.policydialog

import android.app.Dialog
import android.content.Context
import android.os.Process
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.zalberex.hibaby.R
import com.zalberex.hibaby.utils.DisplayUtils
import com.zalberex.hibaby.utils.SharedPreferencesUtils

class PrivacyDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    init {

        val decorView = View.inflate(context, R.layout.privacypolicy_agreement, null)

        if (decorView?.parent != null) {
            val parent = decorView.parent as ViewGroup
            parent.removeView(decorView)

        }
        addContentView(decorView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) )

        val window = this.window
        val params = window?.attributes
        // Centers the dialog window on the screen.
        params?.gravity = Gravity.CENTER
        window?.attributes = params


        val content = findViewById<TextView>(R.id.content)
        content.text = Html.fromHtml("尊敬的用户 您好！<br>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用Hibaby胎心仪APP,此APP由示例企业开发、拥有和运营.为了加强对您个人信息的保护,请您仔细阅读并确认" +
                "<font color='#FE7FA7'><a href = \"https://app.example/app/index.php?i=3&c=entry&sectionid=859&fromtopic=topic&do=sdetail&m=zb_xwzx\">隐私政策</a></font>" +
                "和<font color='#FE7FA7'><a href = \"https://app.example/app/index.php?i=3&c=entry&sectionid=861&fromtopic=topic&do=sdetail&m=zb_xwzx\" >用户协议</a></font>," +
                "我们将严格按照政策内容使用和保护您的个人信息,为您提供更好的服务,感谢您的信任。")
        // Without LinkMovementMethod the anchors would render but not respond to taps.
        content.movementMethod = LinkMovementMethod.getInstance()


        val agreeBtn = findViewById<Button>(R.id.agreeBtn)
        agreeBtn.setOnClickListener {
            dismiss()
            // The agreement flag is only ever set here; until it is, PrivacyUtil keeps showing the
            // dialog.
            SharedPreferencesUtils.getSharedPreferencesUtils()?.put("signAgreement", true)
        }

        val cancelBtn = findViewById<Button>(R.id.cancelBtn)
        cancelBtn.setOnClickListener {
            // Ends the whole app process, so declining leaves no way into the app.
            Process.killProcess(Process.myPid())
        }

    }

    override fun show() {
        super.show()

        // Runs after super.show() and keeps the current height. The width is the screen width
        // minus DisplayUtils.dp2px(context, 60f); for example, if that returns 180 on a
        // 1080-pixel-wide screen, the width is 900.
        val dm = DisplayMetrics()
        window?.windowManager?.defaultDisplay?.getMetrics(dm)
        window?.attributes?.let {
            window?.setLayout(dm.widthPixels - DisplayUtils.dp2px(context, 60f), it.height)
        }

    }
}
