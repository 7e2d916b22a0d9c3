/*
 * Paged RecyclerView adapter that shows each ReviewDataBean as a row with a formatted title, a
 * value label and a tappable button. DIFF_CALLBACK lets PagedListAdapter match rows by id and
 * redraw only those whose data-class fields changed. Each bind also receives the count from
 * countListener, and button taps are forwarded through itemClickListener with the row position and
 * the button's view id.
 */
package com.zalberex.hibaby.function.review.paging

import android.arch.paging.PagedListAdapter
import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalberex.hibaby.R
import com.zalberex.hibaby.utils.CommonUtils

class ReViewPageAdapter(private val countListener: AllDataRepositoryCountListener)
    : PagedListAdapter<ReviewDataBean, ReViewPageAdapter.ReViewViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ReviewDataBean>() {
            override fun areItemsTheSame(oldConcert: ReviewDataBean, newConcert: ReviewDataBean)
                    = oldConcert.id == newConcert.id

            override fun areContentsTheSame(oldConcert: ReviewDataBean, newConcert: ReviewDataBean)
                    = oldConcert == newConcert
        }
    }

    interface AllDataRepositoryCountListener {
        fun getCount(): Int
    }

    /**
     * Holders capture this listener when onCreateViewHolder runs, so it must be set before rows
     * are created; holders that already exist keep the old value.
     */
    var itemClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReViewViewHolder {
        return ReViewViewHolder(parent, itemClickListener)
    }

    override fun onBindViewHolder(holder: ReViewViewHolder, position: Int) {
        holder.bindTo(getItem(position), countListener.getCount())
    }

    class ReViewViewHolder(parent: ViewGroup, private val itemClickListener: ItemClickListener?)
        : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_review_list_item, parent, false)) {

        private var item: ReviewDataBean? = null
        private val title: TextView? = itemView.findViewById(R.id.title)
        private val hrLabel: TextView? = itemView.findViewById(R.id.HR_label)
        private val button: TextView? = itemView.findViewById(R.id.image_next)
        private val context: Context = parent.context

        fun bindTo(item: ReviewDataBean?, size : Int) {
            this.item = item
            // The replacement order matters: the single underscore goes last, or it would break
            // the _p_, _f_ and _n_ tokens. For example, x_y_n_1_p_2_f_ becomes x-y 1:2.
            title?.text = item?.name!!
                .replace("_p_",":")
                .replace("_f_", "")
                .replace("_n_", " ")
                .replace("_", "-")
            val hrValue: Int = item.dataValue
            val sb1 = String.format(CommonUtils.dateTipStringTemplate,context.getString(R.string.app_av_hr), hrValue, context.getString(R.string.app_count_min))
            val sb: StringBuffer = StringBuffer(sb1)
            // Values of zero or below show --- instead of the HTML-formatted label.
            if (hrValue > 0) {
                hrLabel?.text = Html.fromHtml(sb.toString())
            } else
                hrLabel?.text = "---"
            val btnId: Int? = button?.id
            button?.setOnClickListener { v ->
                itemClickListener?. let {
                    // position is read from the holder when the click happens, not when the row
                    // was bound.
                    it.onItemClick(itemView, position, btnId!!.toLong())
                }

            }
        }
    }

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int, id: Long)
    }
}
