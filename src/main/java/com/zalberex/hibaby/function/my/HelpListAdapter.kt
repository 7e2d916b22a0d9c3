package com.zalberex.hibaby.function.my

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zalberex.hibaby.R

/**
 * Displays one string per row using the layout given by resource, which must contain a TextView
 * with id title, and beside it the detail of the same index (TextView detail), if any.
 */
class HelpListAdapter(private val context: Context, private val resource: Int, private val itemList: ArrayList<String>, var detailList: ArrayList<String> = ArrayList()) : BaseAdapter() {

    override fun getCount(): Int {
        return itemList.size
    }

    override fun getItem(position: Int): Any {
        return itemList[position]
    }

    override fun getItemId(position: Int): Long {
        // The row id is simply its position in itemList.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val viewHolder: ViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resource, null)
            viewHolder = ViewHolder()
            viewHolder.title = convertView!!.findViewById(R.id.title)
            viewHolder.detail = convertView.findViewById(R.id.detail)
            // Keeping the holder in the tag lets recycled rows skip findViewById. The cast below
            // relies on every recycled view having been inflated here.
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }
        viewHolder.title.text = itemList[position]
        viewHolder.detail.text = detailList.getOrNull(position)
        return convertView
    }

    inner class ViewHolder {
        lateinit var title: TextView
        lateinit var detail: TextView
    }
}
