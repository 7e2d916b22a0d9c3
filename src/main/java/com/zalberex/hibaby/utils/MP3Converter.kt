package com.zalberex.hibaby.utils

import de.sciss.jump3r.Main
import java.io.IOException

/**
 * MP3 encoding of a recording for sharing, handed on to jump3r (a Java port of the LAME
 * encoder).
 */
object MP3Converter {

    /**
     * Encodes the WAV file at wavPath (despite the name, the input is the WAV that Pcm2Wav writes)
     * into an MP3 at mp3Path, replacing that file. The encoder keeps the WAV's format (8 kHz mono).
     * Throws when it fails: IOException when the encoder reports an error, and the encoder's own
     * exception when the input cannot be read, so SharePresenter falls back to uploading the WAV.
     */
    @Throws(IOException::class)
    fun encodePcmToMp3(wavPath: String, mp3Path: String) {
        val result = Main().run(arrayOf("--quiet", wavPath, mp3Path))
        if (result != 0) {
            throw IOException("MP3 encoding of $wavPath failed ($result)")
        }
    }
}
