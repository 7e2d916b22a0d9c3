/*
 * Lists five fixed help entries and opens a screen for the tapped one. Positions follow the list
 * order, so adding or reordering entries means changing both the list and the when branches. Web
 * pages open in WebActivity with URL and TITLE extras; the contact entry opens MinProgramActivity
 * with lowercase title and type extras instead.
 */
package com.zalberex.hibaby.function.my

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import com.zalberex.hibaby.R
import com.zalberex.hibaby.utils.HiBabyConst
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        // Labels are survey, contact us, FAQ, privacy policy and user agreement; their indices are
        // the positions handled below.
        val myHelpList = ArrayList<String>()
        myHelpList.add("问卷调查")
        myHelpList.add("联系我们")
        myHelpList.add("FAQ")
        myHelpList.add("隐私政策")
        myHelpList.add("用户协议")

        // Each label goes to HelpListAdapter together with the cell_help layout.
        listView.adapter = HelpListAdapter(this,R.layout.cell_help,myHelpList)

        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

               when(position){
                   0->{//问卷调查
                      // The page address comes from HiBabyConst and the title shown is a customer
                      // satisfaction survey heading.
                      val webIntent= Intent(this@HelpActivity, WebActivity::class.java)
                       webIntent.putExtra("URL", HiBabyConst.researchUrl())
                       webIntent.putExtra("TITLE","顾客满意度调查表")
                       startActivity(webIntent)
                   }
                    1->{//联系我们
                        // These extra keys are lowercase, unlike those in the WebActivity
                        // branches; each key must match what its target activity reads.
                        val webIntent= Intent(this@HelpActivity, MinProgramActivity::class.java)
                        webIntent.putExtra("title", "联系客服")
                        webIntent.putExtra("type", "service")
                        startActivity(webIntent)
                    }

                    2->{
                        //FAQ
                        val webIntent= Intent(this@HelpActivity, WebActivity::class.java)
                        webIntent.putExtra("URL", HiBabyConst.getFAQUrl())
                        webIntent.putExtra("TITLE", "FAQ")
                        startActivity(webIntent)
                    }

                    3->{
                        //隐私政策
                        val webIntent= Intent(this@HelpActivity, WebActivity::class.java)
                        webIntent.putExtra("URL", HiBabyConst.getPrivacyUrl())
                        webIntent.putExtra("TITLE", "隐私政策")
                        startActivity(webIntent)
                    }

                    4->{//用户协议
                        val webIntent=Intent(this@HelpActivity, WebActivity::class.java)
                        // userProtocol is read as a property, while the other addresses come from
                        // HiBabyConst functions.
                        webIntent.putExtra("URL",HiBabyConst.userProtocol)
                        webIntent.putExtra("TITLE","Hi Baby用户协议")
                        startActivity(webIntent)
                    }
                }
            }
        })

        //后退
        nav_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@HelpActivity.finish()
            }
        })

    }

}
