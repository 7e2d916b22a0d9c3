// Stand-in for the app's own server (not available): one shared record as that server keeps it.
package server;

import com.alibaba.fastjson.JSONObject;

/**
 * A record an account shared: its time, average heart rate, duration, the cloud-storage names of
 * its audio, beat data and wave image, and the text written with it.
 */
public final class Share {

    private final int id;
    private final int userId;
    private final long recordTime;
    private final int avgRate;
    private final int duration;
    private final String audio;
    private final String brd;
    private final String img;
    private final String text;

    Share(int id, int userId, long recordTime, int avgRate, int duration,
          String audio, String brd, String img, String text) {
        this.id = id;
        this.userId = userId;
        this.recordTime = recordTime;
        this.avgRate = avgRate;
        this.duration = duration;
        this.audio = audio;
        this.brd = brd;
        this.img = img;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    /** The record's time in milliseconds, as the app sent it. */
    public long getRecordTime() {
        return recordTime;
    }

    public int getAvgRate() {
        return avgRate;
    }

    public int getDuration() {
        return duration;
    }

    public String getAudio() {
        return audio;
    }

    public String getBrd() {
        return brd;
    }

    public String getImg() {
        return img;
    }

    public String getText() {
        return text;
    }

    /**
     * One entry of the record list, in the app's field names (ShareDataVo); record_time is given in
     * seconds, as the app reads a digits-only time.
     */
    JSONObject toRecordJson() {
        JSONObject json = new JSONObject(true);
        json.put("id", id);
        json.put("record_time", String.valueOf(recordTime / 1000));
        json.put("avg_rate", avgRate);
        json.put("duration", duration);
        json.put("share_audio", audio);
        json.put("share_brdata", brd);
        json.put("share_brimg", img);
        json.put("text", text);
        return json;
    }
}
