package com.zalberex.hibaby.utils;

/**
 * One second of a recording's beat data, as the .txt beat file (FileUtils.createBRDFile, through
 * Gson) and the downloaded beat data (DownloadCenter, through fastjson) carry it as JSON, and as
 * LocalDbFunctionHelper.addBeatValues stores it: rtHR in "value", moveFlag in "fmList", avgHR in
 * "curvalue". A Java bean, since callers use both its setters and its Kotlin property form.
 */
public class BeatRecordValue {
    /** Heart rate of this second, beats a minute (-1 when none was found). */
    private int rtHR;
    /** 1 when a fetal movement was marked in this second, else 0. */
    private int moveFlag;
    /** The recording's average heart rate, repeated in every entry. */
    private int avgHR;

    public int getRtHR() {
        return rtHR;
    }

    public void setRtHR(int rtHR) {
        this.rtHR = rtHR;
    }

    public int getMoveFlag() {
        return moveFlag;
    }

    public void setMoveFlag(int moveFlag) {
        this.moveFlag = moveFlag;
    }

    public int getAvgHR() {
        return avgHR;
    }

    public void setAvgHR(int avgHR) {
        this.avgHR = avgHR;
    }
}
