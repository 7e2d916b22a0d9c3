/*
 * Second RecyclerView adapter over the same heart-rate records, drawing each one as an
 * UploadListCell from the upload list cell layout. It reuses ReviewItemClickListener, so a tap on
 * a row's arrow area returns that row's record to the owner.
 */
package com.zalberex.hibaby.function.review.UploadPage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalberex.hibaby.R;
import com.zalberex.hibaby.common.sql.ShareDataVo;
import com.zalberex.hibaby.function.review.ReviewPage.ReviewItemClickListener;

import java.util.ArrayList;

public class UploadListAdapter extends RecyclerView.Adapter<UploadListCell> {

        /**
         * Package-visible and replaced whole by setVoArrayList; null means no rows.
         */
        ArrayList<ShareDataVo> voArrayList;
        private ReviewItemClickListener itemClickListener;

@Override
public UploadListCell onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_uploadlist, parent, false);
        return new UploadListCell(v);
        }

@Override
public void onBindViewHolder(UploadListCell holder, int position) {
        if (voArrayList == null || voArrayList.isEmpty())
                return;
        ShareDataVo vo = voArrayList.get(position);
        holder.setInfo(vo);
        // A new click handler is made on every bind, so a recycled cell always reports the record
        // it currently shows. When no listener is set, the tap does nothing.
        holder.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        if(itemClickListener != null) {
                                itemClickListener.OnItemClickListener(vo);
                        }
                }
        });
        }

@Override
public int getItemCount() {
        if (voArrayList == null || voArrayList.isEmpty())
                return 0;
        return voArrayList.size();
        }

public void setVoArrayList(ArrayList<ShareDataVo> voArrayList){
        this.voArrayList = voArrayList;
        // Refreshes all rows after the list is swapped.
        notifyDataSetChanged();
        }

        public void setItemClickListener(ReviewItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
        }
}
