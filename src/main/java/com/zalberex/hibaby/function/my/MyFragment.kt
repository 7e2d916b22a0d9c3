/*
 * Builds the account screen: it shows the stored user name, fills a seven-cell grid of feature
 * entries and routes each tapped position to its own activity. The mall entry first reads a stored
 * token and phone from shared preferences. With neither, it asks the user to bind a phone;
 * otherwise it opens a web page whose URL carries them. Logout, once confirmed in a dialog, blanks
 * the saved user data and starts the login screen on a cleared task. Page start and end are
 * reported to JAnalytics in onResume and onPause.
 */
package com.zalberex.hibaby.function.my

import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import android.content.Intent

import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseFragment
import com.zalberex.hibaby.common.fragment.BaseDialog
import com.zalberex.hibaby.function.UserDataUtils
import com.zalberex.hibaby.function.login.LoginActivity
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.SharedPreferencesUtils

class MyFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val accountId = requireView().findViewById<TextView>(R.id.accountId)
        accountId.text = CommonUtils.getUserName()
        // Titles and icons are kept in two parallel lists, so index i of one must match index i of
        // the other, and their order must match the positions handled in the click listener below.
        val accountItemList = ArrayList<String>()
        accountItemList.add("母婴商城")
        accountItemList.add("胎心率对照表")
        accountItemList.add("孕妈饮食速查")
        accountItemList.add("胎动小程序")
        accountItemList.add("母婴知识")
        accountItemList.add("帮助及反馈")
        accountItemList.add("设置")
        val accountResourceId = ArrayList<Int>()

        accountResourceId.add(R.mipmap.user_mall)
        accountResourceId.add(R.mipmap.user_standart_tab)
        accountResourceId.add(R.mipmap.user_yunma)
        accountResourceId.add(R.mipmap.user_taidong)
        accountResourceId.add(R.mipmap.user_muying)
        accountResourceId.add(R.mipmap.user_help)
        accountResourceId.add(R.mipmap.user_settings)
        val data: ArrayList<HashMap<String, Any>> = ArrayList()
        // Each cell becomes a map keyed by "user_icon" and "user_title", the keys handed to
        // UserGridAdapter with the data; for example, i = 6 pairs "设置" with user_settings.
        for (i in accountItemList.indices) {
            val item: HashMap<String, Any> = HashMap()
            item.put("user_icon", accountResourceId.get(i))
            item.put("user_title", accountItemList.get(i))
            data.add(item)

        }

        // context!! throws if the fragment is not attached when the view is created.
        requireView().findViewById<GridView>(R.id.gridView).setAdapter(UserGridAdapter(context!!, R.layout.cell_collection_user, data))
        requireView().findViewById<GridView>(R.id.gridView).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions follow the order of accountItemList: 0 is the mall, 1 the comparison
                // table, 2 to 4 open MinProgramActivity with different title and type extras, 5 is
                // help and 6 is settings; any other position does nothing.
                when (position) {
                    0 -> {
                        var renrenToken: String? = null
                        var renrenphone: String? = null
                         // The safe call yields null when no preferences helper is returned, and
                         // the default is an empty string, so a missing value and a blank value
                         // both reach the check below as null or empty.
                         renrenToken = SharedPreferencesUtils.getSharedPreferencesUtils()?.getString("renren_token", "")
                         renrenphone = SharedPreferencesUtils.getSharedPreferencesUtils()?.getString("renren_phone", "")

                        // A phone binding is asked for only when both values are missing; if
                        // either exists, for example a token with an empty phone, the mall opens
                        // with the empty value placed in the URL.
                        if (renrenToken.isNullOrEmpty() && renrenphone.isNullOrEmpty()) {
                            bindPhone()
                        } else {
                            // NO_WRAP keeps the encoded back URL on one line, and Uri.encode
                            // escapes its '+', '/' and '=', so it can sit inside a query parameter.
                            val urlBase64 = Uri.encode(Base64.encodeToString(HiBabyConst.shoppingMallUrl().toByteArray(), Base64.NO_WRAP))
                            val intent = Intent(activity, WebActivity::class.java)
                            // The auth URL gets the encoded back URL, the token and the phone
                            // appended as parameters, and the result is passed under the "URL"
                            // extra together with a "TITLE".
                            intent.putExtra("URL", HiBabyConst.RenRenAuthUrl() + "&backurl=$urlBase64&token=$renrenToken&mobile=$renrenphone")
                            intent.putExtra("TITLE", "商城")
                            startActivity(intent)
                        }
                    }
                    1 -> {
                        val intent = Intent(activity, CompareActivity::class.java)
                        startActivity(intent)
                    }
                    2 -> {
                        val intent = Intent(activity, MinProgramActivity::class.java)
                        intent.putExtra("title", "孕妈饮食速查")
                        intent.putExtra("type", "yunma")
                        startActivity(intent)
                    }
                    3 -> {
                        val intent = Intent(activity, MinProgramActivity::class.java)
                        intent.putExtra("title", "计胎动小程序")
                        intent.putExtra("type", "taidong")
                        startActivity(intent)
                    }
                    4 -> {
                        val intent = Intent(activity, MinProgramActivity::class.java)
                        intent.putExtra("title", "母婴知识")
                        intent.putExtra("type", "muying")
                        startActivity(intent)
                    }
                    5 -> {
                        val intent = Intent(activity, HelpActivity::class.java)
                        startActivity(intent)
                    }
                    6 -> {
                        val intent = Intent(activity, SettingsActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        })
        requireView().findViewById<Button>(R.id.logoutBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Nothing is cleared until the positive button of this confirmation dialog is
                // pressed.
                val dialog = BaseDialog(context!!)
                dialog.setPostiveBtnListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The user data and every saved key are overwritten with empty strings
                        // before reset(), so the login screen starts with no user or mall
                        // credentials left in preferences.
                        CommonUtils.putUserDate("")
                        SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_password", "")
                        SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_name", "")
                        SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_id", "")
                        SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_token", "")
                        SharedPreferencesUtils.getSharedPreferencesUtils()?.put("renren_token", "")
                        SharedPreferencesUtils.getSharedPreferencesUtils()?.put("renren_phone", "")
                        reset()
                    }
                })
                dialog.show()
            }
        })
        UserDataUtils.getRRToken(context!!)
    }


    /**
     * Shown when the mall is tapped with no stored token or phone; the positive button leads to
     * BindMobileActivity.
     */
    fun bindPhone() {
        val baseDialog = BaseDialog(context!!, "请先绑定手机号码", "去绑定")
        baseDialog.findViewById<Button>(R.id.positiveBtn).setText("确定")
        baseDialog.setPostiveBtnListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, BindMobileActivity::class.java))
            }

        })
        baseDialog.show()
    }

    fun reset() {
        val intent = Intent(activity, LoginActivity::class.java)
        // NEW_TASK combined with CLEAR_TASK finishes every activity in the current task, so
        // pressing back on the login screen cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private var userGridAdapter: UserGridAdapter? = null

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd under the same page name in onPause, so the tracked time spans the
        // period the page is in the foreground.
        JAnalyticsInterface.onPageStart(activity, "我的")
    }

    override fun onPause() {
        super.onPause()
        JAnalyticsInterface.onPageEnd(activity, "我的")
    }
}
