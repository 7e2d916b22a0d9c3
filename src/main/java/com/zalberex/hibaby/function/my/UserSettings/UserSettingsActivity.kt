/*
 * Shows the user settings screen as a four-row list for binding the phone, changing the due date,
 * resetting the password and closing the account, each row opening another screen, a date picker
 * or a confirmation dialog. Each server call serializes a map holding the user token with
 * fastjson, encrypts it with XXTEA to Base64 and sends it as the "i" parameter through OkGo,
 * parsing the reply into BaseResponseModel, where err 0 means success. The list's detail column is
 * built by getDetailList from stored values, so after getRRToken or setDuedate store new data they
 * rebuild that list and notify the adapter. getRRToken runs on every onResume, so the bound phone
 * is refreshed whenever the screen returns to the foreground.
 */
package com.zalberex.hibaby.function.my.UserSettings

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zalberex.hibaby.R
import com.zalberex.hibaby.autoLogin.DatePicker
import com.zalberex.hibaby.autoLogin.DatePickerSetted
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.common.BaseHttpStringCallback
import com.zalberex.hibaby.function.login.LoginActivity
import com.zalberex.hibaby.function.my.BindMobile.BindMobileActivity
import com.zalberex.hibaby.common.fragment.BaseDialog
import com.zalberex.hibaby.function.my.HelpListAdapter
import com.zalberex.hibaby.utils.BaseResponseModel
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import com.zalberex.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class UserSettingsActivity : BaseActivity() {
    /**
     * Assigned in onCreate and used again by the network callbacks to refresh the details, which
     * therefore rely on onCreate having run first.
     */
    lateinit var adapter : HelpListAdapter
    /**
     * Created anew each time closeAccount runs; the close-account callbacks dismiss it, which
     * relies on that dialog having been shown first.
     */
    lateinit var closeAccountDialog: BaseDialog
    val TAG: String = "UserSettingsActivity"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_settings)

        // The order of these titles must match the positions handled in the click listener below
        // and the order of entries returned by getDetailList.
        var titles: ArrayList<String> = arrayListOf()
        titles.add("绑定/修改手机号")
        titles.add("修改预产期")
        titles.add("重置/设置密码")
        titles.add("注销账号")



        // Titles and details are parallel lists, so index i of each describes the same row.
        adapter = HelpListAdapter(this, R.layout.cell_help, titles, getDetailList())

        var loginListView = findViewById<ListView>(R.id.listView)
        loginListView.setAdapter(adapter);

        var listView = findViewById<ListView>(R.id.listView)
        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Positions follow the title order: 0 opens phone binding, 1 the due-date picker,
                // 2 the password screen and 3 the close-account confirmation.
                when (position) {
                    0 -> {
                        val sharedPreferencesUtils = SharedPreferencesUtils.getSharedPreferencesUtils()
                        var phone: String? = sharedPreferencesUtils?.getString("renren_phone", "")
                        if (phone.isNullOrEmpty()){
                            startActivity(Intent(this@UserSettingsActivity, BindMobileActivity::class.java))
                        }
                        else{
                            val intent =
                                Intent(this@UserSettingsActivity, BindMobileActivity::class.java)
                            this@UserSettingsActivity.startActivity(intent)
                        }

                    }
                    1 -> {
                        showdateDialog()
                    }
                    2 -> {
                        val intent =
                            Intent(this@UserSettingsActivity, SetPasswordActivity::class.java)
                        this@UserSettingsActivity.startActivity(intent)
                    }
                    3 -> {
                        closeAccount()
                    }
                }
            }
        })


        // The navigation back button simply finishes this activity.
        var nav_back = findViewById<Button>(R.id.nav_back)
        nav_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

    }

    /**
     * Nothing is sent to the server until the user confirms with the dialog's positive button.
     */
    fun closeAccount() {
        closeAccountDialog = BaseDialog(this, "确定注销账号吗？", "注销")
        closeAccountDialog.setPostiveBtnListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                closeServerAccount()
            }
        })

        closeAccountDialog.show()
    }

    fun closeServerAccount() {
        var body: HashMap<String, String?> = HashMap<String, String?>()
        val sharedPreferencesUtils = SharedPreferencesUtils.getSharedPreferencesUtils()
        // The token is read with an empty default; if no preferences helper is available, null is
        // stored under "token" instead.
        var token: String? = sharedPreferencesUtils?.getString("user_token", "")
        body.put("token", token)
        val jsonString: String = JSON.toJSONString(body)

        val encryptData: String = XXTEA.encryptToBase64String(jsonString, "XXTEA_KEY_PLACEHOLDER")
        //------上传服务器------

        OkGo.get<String>(HiBabyConst.closeAccount())
            .params("i", encryptData)
            .execute(object : BaseHttpStringCallback(this) {
                // On err 0 the server message is shown and the app moves to LoginActivity;
                // CLEAR_TASK with NEW_TASK clears the existing task, so Back cannot return to this
                // settings screen.
                override fun onSuccess(response: Response<String>) {
                    var body : String? = response.body();
                    try{
                        var responseModel : BaseResponseModel = JSONObject.parseObject(body, BaseResponseModel::class.java)
                        Log.i(TAG, "onSuccess: ")
                        if(responseModel.err == 0){
                            Log.i(TAG, "onSuccess: " + responseModel.msg)
                            showToast(responseModel.msg)
                            // Posting through the list view queues the dismissal and navigation on
                            // the UI thread after the current callback returns.
                            findViewById<ListView>(R.id.listView).post(Runnable {
                                closeAccountDialog.dismiss()
                                val intent =
                                    Intent(this@UserSettingsActivity, LoginActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                this@UserSettingsActivity.startActivity(intent)
                            })

                        }
                    }catch (e:Exception){
                        // A reply that cannot be parsed shows a failure toast and closes the
                        // dialog while staying on this screen.
                        Log.i(TAG, "catch e: ")
                        showToast("注销失败")
                        findViewById<ListView>(R.id.listView).post(Runnable {
                            closeAccountDialog.dismiss()
                        })
                    }
                }

                // Network or HTTP errors show the callback's message and close the dialog, leaving
                // the account screen open.
                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                    Log.i(TAG, "onMessageError: "+errorMessage)
                    showToast(errorMessage)
                    findViewById<ListView>(R.id.listView).post(Runnable {
                        closeAccountDialog.dismiss()
                    })
                }
            })
    }

    /**
     * Refreshing on every resume lets the list show a phone bound in BindMobileActivity once the
     * user comes back.
     */
    override fun onResume() {
        super.onResume()
        getRRToken()
    }

    /**
     * On err 0 the data field is parsed as a JSON object into a string map, and "phone" and
     * "rr_token" are stored, with a missing key stored as "". Any error or parse failure is
     * swallowed, leaving the stored values and the list unchanged.
     */
    fun getRRToken() {
        val body: HashMap<String, String?> = hashMapOf("token" to CommonUtils.getUserToken());
        val jsonString: String = JSON.toJSONString(body)
        val encryptData: String = XXTEA.encryptToBase64String(jsonString, "XXTEA_KEY_PLACEHOLDER")
        //------上传服务器------

        OkGo.get<String>(HiBabyConst.getRenRenToken())
            .params("i", encryptData)
            .execute(object : BaseHttpStringCallback(this) {
                override fun onSuccess(response: Response<String>) {
                    val body: String? = response.body()
                    try {
                        val responseModel: BaseResponseModel = JSONObject.parseObject(
                            body, BaseResponseModel::class.java
                        )
                        if (responseModel.err === 0) {
                            val data: HashMap<String?, String?> =
                                JSONObject.parseObject(responseModel.data, HashMap<String?, String?>().javaClass)

                            SharedPreferencesUtils.getSharedPreferencesUtils()
                                ?.put("renren_phone", data.get("phone") ?: "")
                            SharedPreferencesUtils.getSharedPreferencesUtils()
                                ?.put("renren_token", data.get("rr_token") ?: "")
                            // The detail list is rebuilt from the values just stored, and the
                            // adapter is told to redraw.
                            adapter.detailList = getDetailList()
                            adapter.notifyDataSetChanged()
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                }
            })
    }

    /**
     * Reads current stored values on each call: the bound phone (default "未绑定"), the due date or
     * "", and an empty entry for the password row.
     */
    fun getDetailList(): ArrayList<String> {
        var detailList: ArrayList<String> = ArrayList()
        detailList.add(
            SharedPreferencesUtils.getSharedPreferencesUtils()
                ?.getString("renren_phone", "未绑定") ?: ""
        )
        detailList.add(CommonUtils.getUserDate() ?: "")
        detailList.add("")
        return detailList
    }
    /**
     * Replaced with a new picker each time showdateDialog runs.
     */
    private var datePickerFragment: DatePicker ? = null

    fun showdateDialog() {
        datePickerFragment = DatePicker()
        // Only a non-empty date string reaches setDuedate, so a null or empty value sends nothing.
        datePickerFragment?.datePicked = DatePickerSetted {
            Log.i("DatePicker--", "dateSetted: " + it)
            if (!it.isNullOrEmpty()) {
                setDuedate(it)
            }
        }
        datePickerFragment?.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * The token travels encrypted and URL-encoded in the query string, while the date goes as a
     * plain form parameter of the POST body.
     */
    fun setDuedate(date: String) {
        var body: HashMap<String, String?> = hashMapOf("token" to CommonUtils.getUserToken())
        val jsonString: String = JSON.toJSONString(body)
        val encryptData: String = XXTEA.encryptToBase64String(jsonString, "XXTEA_KEY_PLACEHOLDER")
        val post =
            OkGo.post<String>(HiBabyConst.setUserInfo() + "?i=" + CommonUtils.toURLEncoded(encryptData))
                .params("duedate", date)

        //------上传服务器------
        post.execute(object : BaseHttpStringCallback(baseContext) {
            override fun onSuccess(response: Response<String>) {
                val body: String = response.body()
                try {
                    val responseModel: BaseResponseModel =
                        JSONObject.parseObject(body, BaseResponseModel::class.java)
                    if (responseModel.err === 0) {
                        // The date is stored locally only after the server accepts it with err 0,
                        // so the list never shows an unconfirmed date.
                        CommonUtils.putUserDate(date)
                        adapter.detailList = getDetailList()
                        adapter.notifyDataSetChanged()
                        showToast(responseModel.msg)
                    } else {
                        showToast(responseModel.msg)
                    }
                } catch (e: Exception) {
                    // A body that cannot be parsed is reported as a failed setting, and local data
                    // is left untouched.
                    showToast("设置失败")
                }
            }

            override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                showToast(errorMessage)
            }
        })
    }

}
