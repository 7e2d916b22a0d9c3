/*
 * Checks for a newer app version and offers an update. An OkGo GET to HiBabyConst.currentVersion
 * returns a JSON envelope that fastjson parses. When err is 0, the data field is parsed into
 * VersionCodeResultVo and its android_version is compared with the installed version code. A
 * higher value opens an UpdateVersionDialog whose positive button opens a download page in a
 * viewer. Server error messages and parse failures produce no dialog.
 */
package com.zalberex.hibaby.function

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.zalberex.hibaby.common.BaseHttpStringCallback
import com.zalberex.hibaby.common.VersionCodeResultVo
import com.zalberex.hibaby.common.fragment.UpdateVersionDialog
import com.zalberex.hibaby.utils.BaseResponseModel
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

object VersionUtils {

    fun updateVersion(context: Context) {
        OkGo.get<String>(HiBabyConst.currentVersion).execute(object : BaseHttpStringCallback(context) {

            // Left empty, so a server-side error shows nothing to the user here.
            override fun onMessageError(errorMessage: String?, response: Response<String>?) {

            }

            override fun onSuccess(response: Response<String>) {
                val r = response.body()
                try {
                    val baseM = JSONObject.parseObject(r, BaseResponseModel::class.java)
                    // Any other err value skips the version check entirely.
                    if (baseM.err == 0) {
                        val ver = CommonUtils.getVersionCode(context)

                        val vo = JSONObject.parseObject(baseM.data, VersionCodeResultVo::class.java)
                        // The comparison is done as doubles, so a server value of 12 against
                        // installed code 11 shows the dialog, while 11 against 11 does not.
                        if (vo.android_version > ver.toDouble()) {
                            alertUpdateView(context,vo.content)
                        }
                    }
                } catch (e: Exception) {
                    // Any exception, such as malformed JSON or missing data, is only logged
                    // without its details, and no dialog appears.
                    Log.i("version", "onSuccess: ")
                }
            }
        })

    }

    fun alertUpdateView(context: Context,content:String) {
        val dialog = UpdateVersionDialog(context,content)
        // The click hands an ACTION_VIEW intent to the given context, so that context must be able
        // to start activities.
        dialog.setPostiveBtnListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val uri = Uri.parse("https://updates.example/download.html")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
            }
        })
        dialog.show()
    }
}
