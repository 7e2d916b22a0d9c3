/*
 * Supplies the review screen's tip texts. Two are read from string resources through the stored
 * context, while the delete-success text is returned as a literal.
 */
package com.zalberex.hibaby.function.review

import android.content.Context

import com.zalberex.hibaby.R

class ReViewMessage(private val context: Context) : ReViewContract.ITipMessage {

    private fun getString(resId: Int): String {
        return context.resources.getString(resId)
    }

    override fun showNetWorkError(): String {
        return getString(R.string.app_error_network)
    }

    override fun showReviewOpenDbError(): String {
        return getString(R.string.review_open_db_error)
    }

    override fun showDeleteRecordSuccess(): String {
        return "删除成功"
    }
}
