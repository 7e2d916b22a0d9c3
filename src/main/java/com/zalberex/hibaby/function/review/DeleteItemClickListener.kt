/*
 * Click handler that asks the owning fragment's presenter to delete the record it was built with,
 * and does nothing while no presenter is set.
 */
package com.zalberex.hibaby.function.review

import android.view.View

import com.zalberex.hibaby.common.sql.ShareDataVo

// 点击删除回调
internal class DeleteItemClickListener(val fragment: ReviewFragment, val model: ShareDataVo)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.present != null) {
            fragment.present?.deleteItem(model)
        }
    }
}
