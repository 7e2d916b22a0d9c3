package com.zalberex.hibaby

import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.RadioGroup

import com.zalberex.hibaby.Guide.HomepageGuideView
import com.zalberex.hibaby.common.BaseActivity
import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import com.zalberex.hibaby.function.listener.ListenerFragment
import com.zalberex.hibaby.function.listener.ListenerMessage
import com.zalberex.hibaby.function.listener.ListenerPresenter
import com.zalberex.hibaby.function.my.MyFragment
import com.zalberex.hibaby.function.my.activity.NoticeBroadcastReceiver
import com.zalberex.hibaby.function.my.activity.NoticeDataCenter
import com.zalberex.hibaby.function.review.ReViewMessage
import com.zalberex.hibaby.function.review.ReViewPresenter
import com.zalberex.hibaby.function.review.ReviewFragment
import com.zalberex.hibaby.utils.SharedPreferencesUtils

/**
 * Home screen: the listen, review and my tabs in one container (shown and hidden, so the
 * fragments' onHiddenChanged runs), the first-run guide over them, and the notice popup.
 */
class MainActivity : BaseActivity(), HomepageGuideView.HomepageGuideViewDelegate {

    companion object {
        private const val TAG_LISTEN = "listen"
        private const val TAG_REVIEW = "review"
        private const val TAG_MY = "my"
    }

    private lateinit var listenerFragment: ListenerFragment
    private lateinit var reviewFragment: ReviewFragment
    private lateinit var myFragment: MyFragment
    private lateinit var guideView: HomepageGuideView
    private val noticeReceiver = NoticeBroadcastReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The index table is named after the logged-in user, so it is set up here, after login.
        LocalDbFunctionHelper.init(this)

        // Fragments kept by the fragment manager after a restart are reused; either way the
        // presenters are set before the fragments create their views.
        listenerFragment = supportFragmentManager.findFragmentByTag(TAG_LISTEN) as? ListenerFragment ?: ListenerFragment()
        listenerFragment.listenerPresenter = ListenerPresenter(listenerFragment, ListenerMessage(this))
        reviewFragment = supportFragmentManager.findFragmentByTag(TAG_REVIEW) as? ReviewFragment ?: ReviewFragment()
        reviewFragment.present = ReViewPresenter(reviewFragment, ReViewMessage(this))
        myFragment = supportFragmentManager.findFragmentByTag(TAG_MY) as? MyFragment ?: MyFragment()

        val tabBar = findViewById<RadioGroup>(R.id.mainTabBar)
        tabBar.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.tabListen -> showTab(listenerFragment)
                R.id.tabReview -> showTab(reviewFragment)
                R.id.tabMy -> showTab(myFragment)
            }
        }
        tabBar.check(R.id.tabListen)

        guideView = findViewById(R.id.homepageGuide)
        guideView.delegate = this
        if (isGuideFinished()) {
            guideView.visibility = View.GONE
        } else {
            guideView.visibility = View.VISIBLE
            guideView.showConnect()
        }

        // The receiver shows the notice dialog on this activity once the guide is finished.
        registerReceiver(noticeReceiver, IntentFilter(NoticeDataCenter.COM_NOTICE_BROADCAST))
        (application as HBApplication).noticeInstance!!.getNotices()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(noticeReceiver)
    }

    override fun onBackPressed() {
        // A recording in progress is saved first instead of leaving the screen.
        if (listenerFragment.isAdded && listenerFragment.resetState()) {
            return
        }
        super.onBackPressed()
    }

    private fun showTab(target: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        for ((fragment, tag) in listOf(listenerFragment to TAG_LISTEN, reviewFragment to TAG_REVIEW, myFragment to TAG_MY)) {
            if (fragment === target) {
                if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.mainContainer, fragment, tag)
            } else if (fragment.isAdded) {
                transaction.hide(fragment)
            }
        }
        transaction.commitNow()
    }

    /**
     * The guide counts as done only when all three flags are stored, as NoticeBroadcastReceiver
     * reads them.
     */
    private fun isGuideFinished(): Boolean {
        val sp = SharedPreferencesUtils.getSharedPreferencesUtils() ?: return false
        return sp.getBoolean("connectGuide", false) == true &&
                sp.getBoolean("recordGuide", false) == true &&
                sp.getBoolean("historyGuide", false) == true
    }

    // HomepageGuideViewDelegate: connect, then record, then history on the review tab.
    override fun connect() {
        guideView.showRecord()
    }

    override fun record() {
        guideView.showHistory()
    }

    override fun history() {
        guideView.findViewById<View>(R.id.history).visibility = View.INVISIBLE
        guideView.findViewById<View>(R.id.history_text).visibility = View.INVISIBLE
        findViewById<RadioGroup>(R.id.mainTabBar).check(R.id.tabReview)
    }
}
