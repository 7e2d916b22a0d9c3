/*
 * Click handler that makes the fragment's adapter rebind the row at one fixed position, and is
 * ignored while the adapter is null.
 */
package com.zalberex.hibaby.function.review

import android.view.View

// 取消删除按钮回调
internal class NotifyItemChangedClickListener(
    val fragment: ReviewFragment,
    val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.adapter != null) {
            fragment.adapter!!.notifyItemChanged(position)
        }
    }
}
