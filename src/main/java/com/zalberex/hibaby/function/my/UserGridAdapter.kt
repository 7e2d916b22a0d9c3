/*
 * Feeds a grid from a list of maps, one map per cell, binding the "user_title" String and the
 * "user_icon" drawable resource id into rows inflated from the given layout. Rows are reused
 * through a ViewHolder kept in the view tag, so findViewById runs only for newly inflated rows.
 */
package com.zalberex.hibaby.function.my

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.zalberex.hibaby.R

/**
 * 我的的Grid的Adapter
 */
class UserGridAdapter(
    private val context: Context,
    private val resource: Int,
    private val itemList: ArrayList<HashMap<String, Any>>?
) : BaseAdapter()
{
    override fun getCount(): Int
    {
        // A null list yields an empty grid instead of failing.
        return itemList?.size ?: 0
    }

    override fun getItem(position: Int): Any
    {
        return itemList!![position]
    }

    override fun getItemId(position: Int): Long
    {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View
    {
        var view = convertView
        lateinit var viewHolder: ViewHolder
        if (view == null)
        {
            // Inflated without a parent, so the root's layout params are not applied.
            view = LayoutInflater.from(context).inflate(resource, null)
            viewHolder = ViewHolder()
            viewHolder.title = view!!.findViewById<TextView>(R.id.user_title)
            viewHolder.icon = view.findViewById<ImageView>(R.id.user_icon)
            view.tag = viewHolder
        } else
        {
            viewHolder = view.tag as ViewHolder
        }
        // Each map needs both keys with exactly these types, or the casts throw.
        viewHolder.title.text = this.itemList!![position]["user_title"] as String
        viewHolder.icon.setImageResource(
            (this.itemList[position]["user_icon"]) as Int
        )
        return view
    }

    inner class ViewHolder
    {
        lateinit var title: TextView
        lateinit var icon: ImageView
    }
}
