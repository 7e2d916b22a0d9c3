/*
 * Draws each notice in a list row, with its title and content. A row's colours and status icon
 * depend on whether the notice has been read. The adapter reads straight from the list it was
 * given, so callers change that list in place and then call notifyDataSetChanged. A tap on a row
 * is passed back through ListCellDelegate as the row's position.
 */
package com.zalberex.hibaby.function.my.activity

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.zalberex.hibaby.R

class NoticeAdapter(private val context: Context,
                    private val itemList: ArrayList<NoticeInfo>,
                    val listener:ListCellDelegate): BaseAdapter() {


    val TAG = NoticeAdapter::class.java.simpleName

    override fun getCount(): Int = itemList.size

    override fun getItem(position: Int): Any = itemList[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new cell is inflated on every call, and convertView is not used, so each row drawn is
        // a fresh view.
        val cellView:View = LayoutInflater.from(context).inflate(R.layout.cell_notice, null)

        val bean =  itemList[position];
        cellView.findViewById<TextView>(R.id.title).text = bean.title

        cellView.findViewById<TextView>(R.id.content).text = bean.content


        Log.i(TAG, "getView: " + bean.is_read)
        // Only is_read == 1 gets the read style. Any other value, such as 0, falls to the unread
        // colours and icon.
        if (bean.is_read == 1){
            cellView.findViewById<TextView>(R.id.title).setTextColor(context.resources.getColor(R.color.notice_read_color));
            cellView.findViewById<TextView>(R.id.content).setTextColor(context.resources.getColor(R.color.read_content_color));
            cellView.findViewById<ImageView>(R.id.statusIcon).setImageResource(R.mipmap.notice_read);
        }else{
            cellView.findViewById<TextView>(R.id.title).setTextColor(context.resources.getColor(R.color.notice_unread_color));
            cellView.findViewById<TextView>(R.id.content).setTextColor(context.resources.getColor(R.color.unread_content_color));
            cellView.findViewById<ImageView>(R.id.statusIcon).setImageResource(R.mipmap.notice_unread);
        }
        // Only the position is passed on, so the delegate must look the notice up again in the
        // list it holds.
        cellView.setOnClickListener(object: View.OnClickListener{
            override  fun onClick(v: View?) {
                listener.cellClicked(position)
            }
        })


        return cellView

    }
}
