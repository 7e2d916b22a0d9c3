/*
 * Feeds a list of heart-rate records into a RecyclerView, one ReviewPageCell per record, each
 * inflated from the review list item layout. The owner supplies data through setShareDataList and
 * an optional ReviewItemClickListener. Each bind wires the cell's button to report that row's
 * record back through the listener.
 */
package com.zalberex.hibaby.function.review.ReviewPage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalberex.hibaby.R;
import com.zalberex.hibaby.common.sql.ShareDataVo;

import java.util.ArrayList;

public class ReviewPageAdapter extends RecyclerView.Adapter<ReviewPageCell> {

    private ArrayList<ShareDataVo> shareDataList;
    private ReviewItemClickListener itemClickListener;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows before data is set.
        if (shareDataList == null || shareDataList.isEmpty())
            return 0;

        return shareDataList.size();
    }

    @Override
    public void onBindViewHolder(ReviewPageCell viewHolder, int i) {
        if (shareDataList == null || shareDataList.isEmpty())
            return;

        ShareDataVo shareDataVo = shareDataList.get(i);
        viewHolder.setInfo(shareDataVo);
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks.
        viewHolder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null) {
                    itemClickListener.OnItemClickListener(shareDataVo);
                }
            }
        });
    }

    @Override
    public ReviewPageCell onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_review_list_item, viewGroup, false);
        return new ReviewPageCell(v);
    }

    public void setShareDataList(ArrayList<ShareDataVo> shareDataList) {
        this.shareDataList = shareDataList;
        // Redraws every row, since the whole list reference is swapped.
        notifyDataSetChanged();
    }

    public void setItemClickListener(ReviewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
