/*
 * Row view for the upload list. It fills in the record time and average heart rate the same way as
 * the review row, but shows no status tag. Clicks go to the image_next layout rather than to the
 * whole row.
 */
package com.zalberex.hibaby.function.review.UploadPage;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalberex.hibaby.R;
import com.zalberex.hibaby.common.sql.ShareDataVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class UploadListCell extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView hrLabel;
        private LinearLayout button;
        public View.OnClickListener itemClickListener;

        /**
         * Package-private, so cells are made only from within this package, as the upload adapter
         * does.
         */
        UploadListCell(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                hrLabel = itemView.findViewById(R.id.HR_label);
                button = itemView.findViewById(R.id.image_next);
        }

        public void setInfo(ShareDataVo vo){

                String timestampString= "";
                // An all-digit time is read as epoch seconds and multiplied by 1000 for
                // milliseconds, so "60" becomes 60000 ms in the device's default zone. Empty or
                // non-numeric text is shown as it is.
                if(Pattern.compile("[0-9]+").matcher(vo.getRecord_time()).matches()) {
                        Long timestamp = Long.parseLong(vo.getRecord_time())*1000;
                        Date date=new Date(timestamp);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        timestampString =  sdf.format(date);
                        title.setText(timestampString);
                } else {
                        title.setText(vo.getRecord_time());
                }
                StringBuffer str = new StringBuffer();
                str.append(String.format("<font>%s</font>", "平均心率"));
                str.append(String.format("<font><big><big><big>%s</font></font>", vo.getAvg_rate()));
                str.append(String.format("<small><small><small> %s</font>", "次/分钟"));
                hrLabel.setText(Html.fromHtml(str.toString()));
        }

        public void setItemClickListener(View.OnClickListener itemClickListener) {
                // The public field keeps the listener as well as the button, so the last one set
                // is visible to callers.
                this.itemClickListener = itemClickListener;
                button.setOnClickListener(itemClickListener);
        }
}
