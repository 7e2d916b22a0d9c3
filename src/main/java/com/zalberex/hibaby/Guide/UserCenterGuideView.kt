/*
 * An overlay that inflates the user center guide layout with two ways to close it. The help button
 * hides the overlay and calls the delegate's toHelpCenter. The finish button hides it and stores
 * true under MyFragment.HELPGUIDE.
 */
package com.zalberex.hibaby.Guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import com.zalberex.hibaby.R
import com.zalberex.hibaby.function.my.MyFragment
import com.zalberex.hibaby.utils.SharedPreferencesUtils

class UserCenterGuideView(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {
    interface UserCenterGuideViewDelegate {
        fun toHelpCenter()
    }

    var delegate: UserCenterGuideViewDelegate? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_user_center_guide, this, true)

        findViewById<ImageButton>(R.id.help).setOnClickListener {
            // The overlay hides even when no delegate is set, and this path writes no preference.
            this.visibility = View.INVISIBLE
            if (delegate != null)
                delegate?.toHelpCenter()
        }

        findViewById<Button>(R.id.finishGuide).setOnClickListener {
            this.visibility = View.INVISIBLE
            // The !! throws if getSharedPreferencesUtils() returns null, after the overlay is
            // already hidden.
            SharedPreferencesUtils.getSharedPreferencesUtils()!!.put(
                MyFragment.HELPGUIDE,
                true
            )
        }
    }
}
