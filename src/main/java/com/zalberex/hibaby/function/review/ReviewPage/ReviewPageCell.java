/*
 * Shows one heart-rate record as a list row: the record time as a date or as raw text, the average
 * rate as styled HTML, and a status tag chosen from that rate. The adapter calls setInfo on each
 * bind and then setItemClickListener, which attaches the click to the listen button only.
 */
package com.zalberex.hibaby.function.review.ReviewPage;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalberex.hibaby.R;
import com.zalberex.hibaby.common.sql.ShareDataVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class ReviewPageCell extends RecyclerView.ViewHolder {

    private TextView title;
    private TextView hrLabel;
    private Button listenBtn;
    private TextView status;
    public View.OnClickListener itemClickListener;

    public ReviewPageCell(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        hrLabel = itemView.findViewById(R.id.HR_label);
        listenBtn = itemView.findViewById(R.id.listen);
        status = itemView.findViewById(R.id.status);
    }

    public void setInfo(ShareDataVo vo){
        String timestampString= "";

        // Only a string made wholly of digits is taken as seconds since the epoch and multiplied
        // by 1000 for Date. For example, "1500000000" becomes 1500000000000 ms and is printed in
        // the device's default time zone. An empty string or any other text is shown unchanged.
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

        // Both bounds are exclusive: 119 gives the slow tag, 161 gives the fast one, and 120, 140
        // and 160 all count as normal.
        if (vo.getAvg_rate() < 120) {
            status.setBackgroundResource(R.drawable.lower_label);
            status.setText("缓慢");
        } else if (vo.getAvg_rate() > 160) {
            status.setBackgroundResource(R.drawable.higher_label);
            status.setText("过快");
        } else {
            status.setBackgroundResource(R.drawable.normal_label);
            status.setText("正常");
        }
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        listenBtn.setOnClickListener(itemClickListener);
    }
}
