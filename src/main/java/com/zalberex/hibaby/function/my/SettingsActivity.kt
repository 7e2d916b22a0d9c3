/*
 * Drives the settings screen, which offers a version check, a cache clear and a back button. The
 * version check fetches the current release from the server with OkGo and parses the JSON envelope
 * and its data field with fastjson. It then either reports that the app is up to date or opens the
 * download URL in a viewer. Clearing the cache asks for confirmation, deletes each indexed
 * record's data through LocalDbFunctionHelper, then removes the index itself and shows a dialog
 * when done.
 */
package com.zalberex.hibaby.function.my

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.common.BaseHttpStringCallback
import com.zalberex.hibaby.common.VersionCodeResultVo
import com.zalberex.hibaby.utils.BaseResponseModel
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.ToastUtils
import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<NewUserCell>(R.id.updateVersion).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //httprequest
                OkGo.get<String>(HiBabyConst.currentVersion)
                    .execute(object : BaseHttpStringCallback(this@SettingsActivity) {
                        // Runs after the asynchronous GET completes; err == 0 marks success, and
                        // any other value ends with no feedback to the user.
                        override fun onSuccess(response: Response<String>) {
                            try {
                                val responseModel = JSONObject.parseObject(response.body(), BaseResponseModel::class.java)
                                if (responseModel.err == 0) {

                                    val versionCode = CommonUtils.getVersionCode(this@SettingsActivity)
                                    // data is itself a JSON string, so it is parsed a second time
                                    // to read android_version.
                                    val android_version = JSONObject.parseObject(responseModel.data, VersionCodeResultVo::class.java).android_version
                                    // The local code is widened to Double for the comparison; for
                                    // example, local 12 against 13.0 fails the check and opens the
                                    // download page, while 13 against 13.0 shows the up-to-date
                                    // toast.
                                    if (versionCode.toDouble() >= android_version) {
                                        showToast(getString(R.string.newversion_tip))
                                    } else {
                                        val uri = Uri.parse(HiBabyConst.downloadUrl())
                                        val versionIntent = Intent(Intent.ACTION_VIEW, uri)
                                        startActivity(versionIntent)
                                    }
                                }
                            } catch (e: Exception) {
                                // Any parse failure or missing field thrown inside the try lands
                                // here.
                                showToast("服务器异常")
                            }
                        }

                        override fun onMessageError(message: String?, response: Response<String>?) {
                            // Shows whatever message the callback reports for a failed request.
                            showToast(message)
                        }
                    })
            }
        })
        // For example, version code 12 shows "当前版本号 V1.0.12".
        findViewById<TextView>(R.id.versionText).text = "当前版本号 V1.0." + CommonUtils.getVersionCode(this)
        findViewById<Button>(R.id.clearCache).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ToastUtils.showConfirmDialog(this@SettingsActivity, getString(R.string.app_name), getString(R.string.clear_cache_tip), getString(R.string.app_ok), object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        var localDbFunctionHelper: LocalDbFunctionHelper = LocalDbFunctionHelper()
                        // Page 0 and the total count are passed in to fetch the index entries;
                        // with no entries the loop below does nothing.
                        val listBean = localDbFunctionHelper.returnIndexDataByPage(0, localDbFunctionHelper.checkAllCount())
                        for (itemBean in listBean) {
                            // Each record's data is deleted by its name before the index is
                            // removed, because the names come from the index rows read above.
                            CommonUtils.deleteRecordData(itemBean.name, localDbFunctionHelper)
                        }
                        //删除index
                        localDbFunctionHelper.deleteIndex()
                        // Shown only after the deletion has finished, within the same click.
                        val clearCacheOKDialog = ClearCacheOKDialog(this@SettingsActivity, R.mipmap.trash_ok, "缓存已经清理完毕")
                        clearCacheOKDialog.autoShow()
                    }

                })
            }

        })
        findViewById<Button>(R.id.nav_back)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }


}
