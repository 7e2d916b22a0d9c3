/*
 * A RelativeLayout overlay that inflates the how-to-connect layout and walks the user through
 * three steps: connect, record and history. The host picks the visible step with showConnect,
 * showRecord or showHistory. Tapping connect or record hides that button and its caption and then
 * notifies the delegate. Tapping history notifies the delegate without hiding anything. The finish
 * button hides the whole overlay and stores true under three preference keys.
 */
package com.zalberex.hibaby.Guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import com.zalberex.hibaby.R
import com.zalberex.hibaby.utils.SharedPreferencesUtils

class HomepageGuideView(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {
    /**
     * The host implements this to react to each guide button; each method gets one tap on the
     * matching button.
     */
    interface HomepageGuideViewDelegate {
        fun connect()
        fun record()
        fun history()
    }
    /**
     * While this is null, taps on connect and record still hide their views, but nothing is
     * notified.
     */
    var delegate: HomepageGuideViewDelegate? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_howtoconnect, this, true)

        findViewById<ImageButton>(R.id.connect).setOnClickListener {
            // The pair is hidden before the delegate runs, so the step disappears even if the host
            // does nothing.
            findViewById<ImageButton>(R.id.connect).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.connect_text).visibility = View.INVISIBLE
            if (delegate != null)
                delegate?.connect()
        }

        findViewById<ImageButton>(R.id.record).setOnClickListener {
            findViewById<ImageButton>(R.id.record).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.record_text).visibility = View.INVISIBLE
            if (delegate != null)
                delegate?.record()
        }
        // Unlike connect and record, this button and history_text stay as they are after a tap.
        findViewById<ImageButton>(R.id.history).setOnClickListener {
            if (delegate != null)
                delegate?.history()
        }

        findViewById<Button>(R.id.finishGuide).setOnClickListener {
            // This hides only the overlay; the three keys below are written no matter which step
            // was showing.
            this.visibility = View.INVISIBLE
            // The !! throws a NullPointerException if getSharedPreferencesUtils() returns null.
            SharedPreferencesUtils.getSharedPreferencesUtils()!!.put(
                "connectGuide",
                true
            )
            SharedPreferencesUtils.getSharedPreferencesUtils()!!.put(
                "historyGuide",
                true
            )
            SharedPreferencesUtils.getSharedPreferencesUtils()!!.put(
                "recordGuide",
                true
            )
        }
    }

    /**
     * Each show method sets all six views, so calls in any order leave only the chosen button and
     * caption visible.
     */
    fun showConnect() {
        findViewById<ImageButton>(R.id.record).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.record_text).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.history).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.history_text).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.connect).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.connect_text).visibility = View.VISIBLE
    }

    fun showRecord() {
        findViewById<ImageButton>(R.id.record).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.record_text).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.history).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.history_text).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.connect).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.connect_text).visibility = View.INVISIBLE
    }

    fun showHistory() {
        findViewById<ImageButton>(R.id.record).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.record_text).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.history).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.history_text).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.connect).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.connect_text).visibility = View.INVISIBLE
    }
}
