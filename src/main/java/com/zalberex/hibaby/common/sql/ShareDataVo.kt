package com.zalberex.hibaby.common.sql

/**
 * One recording as the review, upload and share screens show it: a row of the local index table
 * (LocalDbFunctionHelper.getLocalInfo, getShareInfo) or a record from the server. The snake_case
 * names are the server's field names.
 */
class ShareDataVo {
    /**
     * The server's share id; 0 while the recording is only local.
     */
    var id: Int = 0

    /**
     * Average heart rate, beats a minute.
     */
    var avg_rate: Int = 0

    /**
     * Start of the recording in epoch seconds, as digits; other text is shown as it is.
     */
    var record_time: String = ""

    /**
     * Length in seconds; 0 when unknown.
     */
    var duration: Int = 0

    /**
     * Cloud object names of the audio (MP3 or WAV), the beat data and the wave image; empty until
     * uploaded.
     */
    var share_audio: String = ""
    var share_brdata: String = ""
    var share_brimg: String = ""

    /**
     * The recording's local name: its PCM/WAV/MP3 file names and its beat table. Empty for a
     * server record not yet on this device.
     */
    var brdFileName: String = ""
}
