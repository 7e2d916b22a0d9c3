package com.zalberex.hibaby.common.function.audio

import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Wraps a recording into a WAV file. Record captures 8000 Hz, mono, 16-bit audio and writes each
 * sample with DataOutputStream.writeShort, so the .pcm file holds big-endian samples; WAV wants
 * them little-endian, so each sample's two bytes are swapped behind a 44-byte RIFF header.
 */
class Pcm2Wav {

    companion object {
        private const val SAMPLE_RATE = 8000
        private const val CHANNELS = 1
        private const val BITS_PER_SAMPLE = 16
        private const val BUFFER_SIZE = 4096
    }

    /**
     * Writes wavFilePath (replacing any file there) from the samples in pcmFilePath. An odd last
     * byte is half a sample and is left out. Throws IOException when either file cannot be
     * opened, read or written.
     */
    @Throws(IOException::class)
    fun convertAudioFiles(pcmFilePath: String, wavFilePath: String) {
        val pcmFile = File(pcmFilePath)
        val dataLength = pcmFile.length() and 1L.inv()

        DataInputStream(FileInputStream(pcmFile)).use { input ->
            BufferedOutputStream(FileOutputStream(wavFilePath)).use { output ->
                output.write(wavHeader(dataLength.toInt()))

                val buffer = ByteArray(BUFFER_SIZE)
                var remaining = dataLength
                while (remaining > 0) {
                    // Both the buffer size and the data length are even, so every chunk holds
                    // whole samples.
                    val size = if (remaining < BUFFER_SIZE) remaining.toInt() else BUFFER_SIZE
                    input.readFully(buffer, 0, size)
                    var i = 0
                    while (i < size) {
                        val high = buffer[i]
                        buffer[i] = buffer[i + 1]
                        buffer[i + 1] = high
                        i += 2
                    }
                    output.write(buffer, 0, size)
                    remaining -= size
                }
            }
        }
    }

    /**
     * The canonical 44-byte header of an uncompressed PCM WAV file, all numbers little-endian:
     * the RIFF chunk, the 16-byte "fmt " chunk and the head of the "data" chunk.
     */
    private fun wavHeader(dataLength: Int): ByteArray {
        val blockAlign = CHANNELS * BITS_PER_SAMPLE / 8
        val byteRate = SAMPLE_RATE * blockAlign
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray(Charsets.US_ASCII))
        header.putInt(36 + dataLength)
        header.put("WAVE".toByteArray(Charsets.US_ASCII))
        header.put("fmt ".toByteArray(Charsets.US_ASCII))
        header.putInt(16)
        header.putShort(1.toShort())
        header.putShort(CHANNELS.toShort())
        header.putInt(SAMPLE_RATE)
        header.putInt(byteRate)
        header.putShort(blockAlign.toShort())
        header.putShort(BITS_PER_SAMPLE.toShort())
        header.put("data".toByteArray(Charsets.US_ASCII))
        header.putInt(dataLength)
        return header.array()
    }
}
