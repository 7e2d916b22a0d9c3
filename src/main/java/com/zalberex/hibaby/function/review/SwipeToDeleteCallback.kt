package com.zalberex.hibaby.function.review

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.ToastUtils

/**
 * 左滑删除: a swiped row asks for confirmation; confirming deletes the record through the
 * fragment's presenter, cancelling rebinds the row so it slides back.
 */
class SwipeToDeleteCallback(private val fragment: ReviewFragment) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        val model = fragment.dataModel[position]
        // The dialog names the record by the time its row shows.
        ToastUtils.showDeleteConfirmDialog(
            fragment.getContext(),
            CommonUtils.getRecordTimeStr(model.record_time),
            DeleteItemClickListener(fragment, model),
            NotifyItemChangedClickListener(fragment, position),
            viewHolder.itemView
        )
    }
}
