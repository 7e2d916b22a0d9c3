/*
 * Converts recorded audio files and reports the outcome to one optional Handler, with message what
 * 0 for success and 1 for failure. startConverter turns saveName.pcm in the PCM directory into
 * saveName.wav in the WAV directory on a new thread. wav2amr encodes a WAV file to AMR on the
 * caller's thread. The handler must be set before a conversion finishes, or its result goes
 * unreported.
 */
package com.zalberex.hibaby.common.function.audio

import android.media.AmrInputStream
import android.os.Handler
import android.os.Message
import com.zalberex.hibaby.utils.FileUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class AudioConverters {
    private var handle: Handler? = null


    fun startConverter(saveName: String) {
        PcmToWavThread(saveName).start()
    }

    fun setResultHandler(handler: Handler) {
        handle = handler
    }

    /**
     * Both paths are built from saveName when the thread object is constructed, which happens
     * inside startConverter.
     */
    inner class PcmToWavThread(private val saveName: String) : Thread() {
        val pcmFilePath: String = FileUtils.getPCMDir() + saveName + ".pcm"
        val wavFilePath: String = FileUtils.getWavDir() + saveName  + ".wav"

        override fun run() {
            try {

                pcm2wav(pcmFilePath, wavFilePath)
            } catch (e: Throwable) {
                // This catches what pcm2wav lets through, such as Errors, so the handler still
                // hears of a failure.
                handle?.sendEmptyMessage(1)
            }

        }
    }

    fun pcm2wav(pcmFilePath: String, wavFilePath: String){

        val pcm2Wav= Pcm2Wav()
        try {
            pcm2Wav.convertAudioFiles(pcmFilePath, wavFilePath)
            val message = Message()
            message.what = 0
            handle?.sendMessage(message)
        } catch (e: Exception) {
            handle?.sendEmptyMessage(1)
        }
    }

    @Throws(IOException::class)
    fun wav2amr(wavFileName: String) {
        val fis = FileInputStream(wavFileName)
        val ais = AmrInputStream(fis)

        // The AMR file sits beside the WAV, with every "wav" in the path replaced by "amr".
        val amrFile = File(wavFileName.replace("wav", "amr"))
        amrFile.createNewFile()

        val fos = FileOutputStream(amrFile)

        // These six bytes form the "#!AMR\n" header that begins an AMR file, and the encoded
        // frames from AmrInputStream follow it.
        val amrHeader = byteArrayOf('#'.toByte(), '!'.toByte(), 'A'.toByte(), 'M'.toByte(), 'R'.toByte(), '\n'.toByte())
        fos.write(amrHeader[0].toInt())
        fos.write(amrHeader[1].toInt())
        fos.write(amrHeader[2].toInt())
        fos.write(amrHeader[3].toInt())
        fos.write(amrHeader[4].toInt())
        fos.write(amrHeader[5].toInt())

        var reading = true
        val buffer = ByteArray(1024)
        while (reading) {
            val read = ais.read(buffer)
            if (read > 0) {
                fos.write(buffer, 0, read)
            } else {
                reading = false
            }
        }

        fos.close()
        ais.close()


        val message = Message()
        message.what = 0
        handle?.sendMessage(message)

    }


}
