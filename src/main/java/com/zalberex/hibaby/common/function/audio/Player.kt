/*
 * Wraps one MediaPlayer for the app's recordings. playFile plays a file from the AMR directory at
 * once, while setFile only prepares a WAV or MP3 recording so that a later play call starts it.
 * Missing files are ignored, and playback errors are only printed.
 */
package com.zalberex.hibaby.common.function.audio

import android.media.MediaPlayer
import com.zalberex.hibaby.utils.FileUtils
import java.io.File

/**
 * Function：播放
 */
class Player {
    val player: MediaPlayer? = MediaPlayer()


    /**
     * name is the full file name, extension included. reset comes first so a player used for an
     * earlier file can take a new source.
     */
    fun playFile(name: String) {
        val music = File(FileUtils.getAmrDir() + name)
        if (music.exists()) {
            try {
                player?.reset()
                player?.setDataSource(music.absolutePath)
                player?.prepare()
                player?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun play() {
        player?.start()
    }


    fun setFile(name: String) {
        val wavFile = File(FileUtils.getWavDir() + name + ".wav")
        val mp3File = File(FileUtils.getMp3Dir() + name + ".mp3")

        // The WAV copy wins when both exist. If neither exists, the player keeps its previous
        // source.
        if (wavFile.exists()) {
            try {
                player?.reset()
                player?.setDataSource(wavFile.absolutePath)
                player?.prepare()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (mp3File.exists()) {
            try {
                player?.reset()
                player?.setDataSource(mp3File.absolutePath)
                player?.prepare()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    fun stopPlay() {
        if (player != null && player.isPlaying) {
            player.stop()
        }
    }


}
