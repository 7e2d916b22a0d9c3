/*
 * An overlay that inflates the review guide layout and offers two ways to close it. Replay hides
 * the overlay and calls the delegate's replay. Finish hides it and stores true under
 * ReviewFragment.REPLAYGUIDE.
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
import com.zalberex.hibaby.function.review.ReviewFragment
import com.zalberex.hibaby.utils.SharedPreferencesUtils

class ReviewGuideView(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {
    interface ReviewGuideViewDelegate {
        fun replay()
    }

    var delegate: ReviewGuideViewDelegate? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_review_guide, this, true)

        findViewById<ImageButton>(R.id.replay).setOnClickListener {
            // Replay does not write REPLAYGUIDE, so only the finish button saves that flag.
            this.visibility = View.INVISIBLE
            if (delegate != null)
                delegate?.replay()
        }

        findViewById<Button>(R.id.finishGuide).setOnClickListener {
            this.visibility = View.INVISIBLE
            // The !! throws if getSharedPreferencesUtils() returns null, after the overlay is
            // already hidden.
            SharedPreferencesUtils.getSharedPreferencesUtils()!!.put(
                ReviewFragment.REPLAYGUIDE,
                true
            )
        }
    }
}
