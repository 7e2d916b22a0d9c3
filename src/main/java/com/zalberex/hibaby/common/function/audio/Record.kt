/*
 * Records mono 16-bit PCM at 8000 Hz from one AudioRecord shared by every Record and runs each
 * sample through JNIFBRLib to get a beat rate. While a session is open, it also writes amplified
 * samples to a PCM file and reports elapsed time. setEventHandler starts the capture thread,
 * createRecordFile opens a session and its database table, saveSQL stores readings during it, and
 * stopRecord closes it, saves a summary and starts WAV conversion. innerHandler passes the
 * conversion result to eventHandler and, on success, uploads any share information stored for the
 * recording. The lock on the Record keeps stream writes and the close apart.
 */
package com.zalberex.hibaby.common.function.audio

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import com.dodobeat.FBRLib.JNIFBRLib
import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import com.zalberex.hibaby.common.sql.ShareDataVo
import com.zalberex.hibaby.function.review.UploadCenter.DownloadCallBack
import com.zalberex.hibaby.function.review.UploadCenter.UploadCenter
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.FileUtils
import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

/**
 * Function：录音
 */
class Record(val context: Context) {
    private val record: RecordThread
    private var dos: DataOutputStream? = null
    /**
     * This is true only between a successful createRecordFile and stopRecord, and it gates both
     * file writes and saveSQL.
     */
    private var isSave: Boolean = false
    var isRecording = true
    internal val sql = LocalDbFunctionHelper()
    var calLib: JNIFBRLib = JNIFBRLib()
    var hrValue: Int = 0
    var hrCurValue: Int = 0
    val audioManager: AudioManager
    internal var eventHandler: Handler? = null
    internal var saveName: String? = null
    private var file: File? = null
    var isBluetoothState = false
    var recordTime:Long =0
    /**
     * These hold the running sum and count of the positive beat rates passed to saveSQL;
     * stopRecord averages and clears them.
     */
    private var avHr:Int = 0
    private var avCount:Int = 0

    private val innerHandler = object : Handler() {
        override fun handleMessage(msg: Message) {

            if (msg.what == 0) {
                // what 0 means the WAV was written, so the UI is sent 12. The upload then runs on
                // its own thread, off the main thread.
                eventHandler?.sendEmptyMessage(12)
                Log.d("====recordFinish===",msg.toString())
                val shareVo: ShareDataVo ?= sql.getShareInfo(saveName!!)
                if( shareVo != null) {
                    val UploadThread = Thread(Runnable {
                        var uploadCenter = UploadCenter(context,object: DownloadCallBack{
                            override fun downloadFailure(msg: String) {
                            }

                            override fun downloadSuccess() {
                            }

                        })
                        uploadCenter.uploadInfo(shareVo)
                    })
                    UploadThread.start()

                }
            } else if (msg.what == 1) {
                // A failed conversion is passed on as event 1, the same code stopRecord sends on
                // an IOException.
                eventHandler?.sendEmptyMessage(1)
            }
        }
    }

    companion object {

        // 指定采样率


        private const val frequency = 8000


        // 指定捕获音频的声道数目。在AudioFormat类中指定用于此的常量（使用的是单声道）

        private const val channelConfiguration = AudioFormat.CHANNEL_IN_MONO
        //指定音频量化位数 ,在AudioFormaat类中指定了以下各种可能的常量。通常我们选择ENCODING_PCM_16BIT和ENCODING_PCM_8BIT PCM代表的是脉冲编码调制，它实际上是原始音频样本。
        //因此可以设置每个样本的分辨率为16位或者8位，16位将占用更多的空间和处理能力,表示的音频也更加接近真实。
        private const val audioEncoding = AudioFormat.ENCODING_PCM_16BIT

        //指定缓冲区大小。调用AudioRecord类的getMinBufferSize方法可以获得。

        private var recBufSize =
            AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding)


        /**
         * Created once when the class loads and shared by all Record objects, so every
         * RecordThread reads the same device. Its buffer is the minimum size plus 100 bytes.
         */
        private var mInstance: AudioRecord

        @Synchronized
        fun getInstance(): AudioRecord {

            return mInstance
        }

        init {
            //实例化AudioRecord
            mInstance = AudioRecord(

                //指定音频来源，这里为麦克风。

                MediaRecorder.AudioSource.MIC,

                //采样率

                frequency,

                //录制通道

                channelConfiguration,

                //录制编码格式

                audioEncoding,

                //录制缓冲区大小
                recBufSize + 100
            )
        }
    }

    init {
        // The beat-rate library is initialised before the capture thread can feed it samples.
        calLib.Init(0)

        // Without record permission the shared recorder stays uninitialised; the toast is shown,
        // but construction carries on.
        if (getInstance().state == AudioRecord.STATE_UNINITIALIZED) {
            val toast = Toast.makeText(context, context.resources.getString(R.string.permission_fail_message), Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }


        audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        record = RecordThread(getInstance(), recBufSize + 100)
    }

    fun setEventHandler(handle: Handler) {
        eventHandler = handle
        // This starts capture, so it can be called only once per Record, because a Thread can be
        // started only once.
        record.start()
    }

    fun createRecordFile(name: String): Boolean {
        saveName = name

        // The start time is derived from the name and kept in milliseconds until stopRecord.
        recordTime = CommonUtils.getRecordTimestamp(saveName!!)
        val pcmFilePath = FileUtils.getPCMDir() + saveName + ".pcm"
        file = File(pcmFilePath)

        return try {
            file!!.createNewFile()
            val fos = FileOutputStream(file!!)
            val bos = BufferedOutputStream(fos)
            dos = DataOutputStream(bos)
            sql.createTable(saveName!!)
            // Set last, so the capture thread writes only once both the stream and the table
            // exist.
            isSave = true
            true
        } catch (e: IOException) {
            e.printStackTrace()
            isSave = false
            false
        }

    }

    fun stopRecord() {
        try {
            // Cleared first so that saveSQL and the capture thread stop adding data before the
            // summary is taken.
            isSave = false
            // This is an integer mean of the positive rates, e.g. a sum of 1400 over 10 readings
            // gives 140; it is 0 when none were positive.
            val avg = if(avHr != 0 && avCount!= 0) {
                avHr/avCount
            }else{
                0
            }
            avHr = 0
            avCount = 0

            // Duration is whole seconds from the start to now, e.g. 1500000 ms elapsed gives 1500.
            // The start time is then stored in seconds as well.
            val duration = (Date().time - recordTime) / 1000
            recordTime = (recordTime / 1000)
            sql.addFullIndex(saveName!!, avg, recordTime,duration)

            // Closing flushes the buffered tail to the PCM file before the converter thread reads
            // it; the record thread writes only while holding the same lock.
            synchronized(this) {
                dos?.close()
            }
            eventHandler?.sendEmptyMessage(13)
            val convert = AudioConverters()
            convert.setResultHandler(innerHandler)
            convert.startConverter(saveName!!)

            // what 0 with arg1 and arg2 at zero resets the minutes and seconds that the same
            // message shows during recording.
            val message = Message()
            message.what = 0
            message.arg1 = (0)
            message.arg2 = (0)
            eventHandler?.sendMessage(message)
        } catch (e: IOException) {
            eventHandler?.sendEmptyMessage(1)
        }

    }

    fun saveSQL(hrV: Int, fm: Int, curHr: Int) {
        if (isSave) {
            // Only positive rates count toward the average, but every reading is stored.
            if(hrV>0){
                avHr+=hrV
                avCount++
            }

           sql.addUserHrAndFm(saveName!!, hrV, fm, curHr)

        }
    }


    /**
     * Captures continuously while isRecording holds, whether or not a session is open. recBufSize
     * is in bytes, so half of it is the number of 16-bit samples.
     */
    inner class RecordThread(private val audioRecord: AudioRecord, private val recBufSize: Int) : Thread() {

        private val viewEnable: Boolean = true
        private var readLength:Int =0
        private var sleepTime:Int =0
        init {
            // When the buffer holds 512 samples, 512 are read per block with a 512 / 8 - 8 = 56 ms
            // sleep. A buffer of 200 samples reads 200 with a 1000 / 40 - 8 = 17 ms sleep. Below
            // 145 samples only the 10 ms sleep is set, and readLength stays 0.
            if(recBufSize/2>=512){
                readLength = 512
                sleepTime  = (readLength/(frequency/1000)) - 8
            }else if(recBufSize/2>=145) {
                readLength = recBufSize/2
                sleepTime = 1000 / (frequency / readLength) - 8
            }else{
                sleepTime  = 10
            }
        }
        override fun run() {
            try {
                //自定义的区块大小，区块大小必定小于recBufSize
                val tmpBuf: ShortArray = ShortArray(readLength)
                //开始录音
                audioRecord.startRecording()

                if (CommonUtils.isBlueConnect()) {
                    CommonUtils.startBlueRecord(audioManager)
                }

                var readSize = 0
                while (isRecording) {
                    //读取音频数据，返回读取的short个数

                    readSize = audioRecord.read(tmpBuf, 0, readLength)

                    if (readSize <= 0) {
                        // Restarting the recorder after an empty or failed read lets the next pass
                        // try again.
                        audioRecord.startRecording()
                        // A negative result is an error code, not a count: nothing was read.
                        readSize = 0
                    }
                    //copy出来，避免tmpBuf重复利用
                    val buffer = ShortArray(readSize)
                    System.arraycopy(tmpBuf, 0, buffer, 0, readSize)


                    if (viewEnable) {


                        for(i in buffer){
                            calLib.Running(i)
                        }
                            // The rate is read once per block, after every sample in it has been
                            // fed to the library. A non-positive rate is reported as -1 in both
                            // fields.
                            hrValue = calLib.GetBeatRate()


                            if (hrValue > 0) {
                                hrCurValue = 1
                            } else {
                                hrCurValue = -1
                                hrValue = -1
                            }

                        // Held with stopRecord's close, so the stream is never closed under a
                        // write.
                        synchronized(this@Record) {
                            if (isSave) {
                                for (i in 0 until readSize) {
                                    // The gain of 4 stops at the 16-bit limits, so 10000 becomes
                                    // 40000 and is written big-endian as 32767.
                                    dos?.writeShort((buffer[i] * 4).coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()))
                                }
                                // 8000 samples of 2 bytes make 16000 bytes a second, so a
                                // 1000000-byte file gives 62 seconds, sent as arg1 1 and arg2 2.
                                val seconds = file!!.length() / 16000

                                val message = Message()
                                message.what = 0
                                message.arg1 = ((seconds / 60).toInt())
                                message.arg2 = ((seconds % 60).toInt())
                                eventHandler?.sendMessage(message)
                            }
                        }
                    }
                    try {

                        sleep(sleepTime.toLong())

                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
                audioRecord.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
