package com.zalberex.hibaby.listener

import android.Manifest
import android.app.Application
import android.app.DatePickerDialog
import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioRecord
import android.os.Looper
import android.widget.TextView
import com.telsalin.FBRLib.FBRLOBJ
import com.zalberex.hibaby.MainActivity
import com.zalberex.hibaby.R
import com.zalberex.hibaby.TestServer
import com.zalberex.hibaby.common.function.audio.Record
import com.zalberex.hibaby.common.sql.LocalDbHelper
import com.zalberex.hibaby.function.listener.ListenerDrawerThread
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.FileUtils
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import com.zalberex.hibaby.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.HiBabyServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import javax.sound.sampled.AudioSystem
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The listen tab (first tab of MainActivity): headset and Bluetooth state, live heart rate,
 * recording into the local database, PCM and WAV files, the upload after a save, and the due date.
 */
@RunWith(RobolectricTestRunner::class)
class ListenerTest {
    private lateinit var app: Application
    private lateinit var server: HiBabyServer
    private lateinit var account: String
    private var userId = 0
    private var controller: ActivityController<MainActivity>? = null
    /** Threads left by screens of earlier tests, which this test does not end. */
    private var threadsBefore = emptySet<Thread>()

    /**
     * Mono 16-bit audio at rate samples a second (8 kHz unless given) pulsing bpm times a minute:
     * each beat opens with 60 ms of a 150 Hz tone of the given amplitude, then silence. Each reading thread gets the whole stream, so
     * record threads left by screens of other test classes take no samples from this one.
     */
    private class Beats(bpm: Int, private val amplitude: Int = 8000, private val rate: Int = 8000) : ShadowAudioRecord.AudioRecordSource {
        private val period = rate * 60.0 / bpm
        private val position = ThreadLocal.withInitial { 0L }

        override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
            val start = position.get()
            for (i in 0 until size) {
                val k = ((start + i) % period).toInt()
                data[offset + i] = if (k < rate * 60 / 1000) (amplitude * sin(2 * PI * 150 * k / rate)).roundToInt().toShort() else 0
            }
            position.set(start + size)
            return size
        }
    }

    /** Beats whose first read on each thread fails with an error code, as a recorder's that is not ready yet. */
    private class FirstReadFails(private val beats: Beats) : ShadowAudioRecord.AudioRecordSource {
        private val failed = ThreadLocal.withInitial { false }

        override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
            if (!failed.get()) {
                failed.set(true)
                return AudioRecord.ERROR_INVALID_OPERATION
            }
            return beats.readInShortArray(data, offset, size, isBlocking)
        }
    }

    @Before
    fun setUp() {
        threadsBefore = Thread.getAllStackTraces().keys
        server = TestServer.start()
        ShadowAudioRecord.clearSource()
        app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        account = "listen" + System.nanoTime()
        val user = server.addUser(account, CommonUtils.toMd5("123456"), "", "")
        userId = user.id
        val sp = SharedPreferencesUtils.getSharedPreferencesUtils()!!
        sp.put("user_name", account)
        sp.put("user_id", "$userId")
        sp.put("user_token", user.token)
        for (guide in listOf("connectGuide", "recordGuide", "historyGuide")) sp.put(guide, true)
    }

    /** Ends the screen and waits for its record and drawer threads, so none reads the next test's audio. */
    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        (Thread.getAllStackTraces().keys - threadsBefore)
            .filter { it is Record.RecordThread || it is ListenerDrawerThread }
            .forEach { it.join(2000) }
    }

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun headset(plugged: Boolean, mic: Boolean) {
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", if (plugged) 1 else 0).putExtra("microphone", if (mic) 1 else 0))
        idle()
    }

    private fun bluetooth(connected: Boolean) {
        app.sendBroadcast(Intent(if (connected) BluetoothDevice.ACTION_ACL_CONNECTED else BluetoothDevice.ACTION_ACL_DISCONNECTED))
        idle()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Clicks the record button and returns the toast it shows, or null. */
    private fun MainActivity.clickRecord(): String? {
        ShadowToast.reset()
        findViewById<android.view.View>(R.id.listenerRecord).performClick()
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    private fun <T> query(sql: String, row: (android.database.Cursor) -> T): List<T> =
        LocalDbHelper.getInstance()!!.readableDatabase.rawQuery(sql, null).use { c ->
            generateSequence { if (c.moveToNext()) row(c) else null }.toList()
        }

    @Test
    fun headsetHeartRateRecordAndSave() {
        // A failed first read does not end the record thread. The peaks of 10000 are loud enough
        // for the saved gain of 4 to reach full scale.
        ShadowAudioRecord.setSource(FirstReadFails(Beats(140, amplitude = 10000)))
        val activity = start()
        headset(plugged = true, mic = true)
        waitFor(40) { activity.text(R.id.listenerHRText).contains("140") }

        // Without its folder no PCM file can be made: the start is refused, and the next click
        // starts a recording rather than saving one.
        val pcmDir = File(FileUtils.getPCMDir())
        val aside = File(pcmDir.path + ".aside")
        assertTrue(pcmDir.renameTo(aside))
        assertEquals(app.getString(R.string.listener_error_createFile), activity.clickRecord())
        assertTrue(aside.renameTo(pcmDir))

        assertEquals(null, activity.clickRecord())
        waitFor(20) { activity.text(R.id.listenerFileTime) >= "00:03" }
        activity.clickRecord()
        waitFor(20) { ShadowToast.getTextOfLatestToast() == "保存成功" }

        val index = query("select brdDBName, AvHR, duration from B_index_$userId") { Triple(it.getString(0), it.getInt(1), it.getLong(2)) }
        assertEquals(1, index.size)
        val (name, avgRate, duration) = index[0]
        assertEquals(140, avgRate)
        assertTrue(duration >= 1)
        val beats = query("select value from $name") { it.getInt(0) }
        assertTrue(beats.size >= 4)
        assertEquals(listOf(140), beats.distinct())

        val wav = File(FileUtils.getWavDir() + name + ".wav")
        AudioSystem.getAudioInputStream(wav).use {
            assertEquals(8000f, it.format.sampleRate)
            assertEquals(16, it.format.sampleSizeInBits)
            assertEquals(1, it.format.channels)
            assertEquals(File(FileUtils.getPCMDir() + name + ".pcm").length() / 2, it.frameLength)
            assertTrue(it.frameLength >= 16000)
        }
        // The big-endian PCM holds the loudest samples at full scale, with no jump to the other sign.
        val pcm = File(FileUtils.getPCMDir() + name + ".pcm").readBytes()
        val samples = ShortArray(pcm.size / 2) { ((pcm[2 * it].toInt() shl 8) or (pcm[2 * it + 1].toInt() and 0xff)).toShort() }
        assertEquals(Short.MAX_VALUE, samples.maxOrNull())
        assertTrue((1 until samples.size).all { abs(samples[it] - samples[it - 1]) < 16384 })

        // The save hands the record to UploadCenter, which registers it on the server.
        waitFor(60) { query("select shareId from B_index_$userId where shareId is not null") { it.getInt(0) }.isNotEmpty() }
        assertEquals(140, server.getShares(account).single().avgRate)
    }

    /**
     * The fetal beat rate from the analyser behind the live rate, fed the Beats pulse at its
     * 1000 samples a second, one segment of (bpm, seconds) after another. The rate is read after
     * each analysis.
     */
    private fun fetalRates(vararg segments: Pair<Int, Int>): List<Int> {
        val analyser = FBRLOBJ()
        val rates = ArrayList<Int>()
        for ((bpm, seconds) in segments) {
            val samples = ShortArray(seconds * FBRLOBJ.FBRL_SAMPLE_RATE)
            Beats(bpm, rate = FBRLOBJ.FBRL_SAMPLE_RATE.toInt()).readInShortArray(samples, 0, samples.size, true)
            for (sample in samples) {
                if (analyser.FBRL_Object_Running(sample)) rates.add(analyser.FBRL_Get_BeatRate())
            }
        }
        return rates
    }

    @Test
    fun fetalBeatRateStaysInItsRangeAndFollowsTheSteadyRate() {
        // A rate that climbs past the fetal limit of 240 is dropped, not followed.
        val climbing = fetalRates(235 to 15, 250 to 15)
        assertTrue(climbing.contains(235))
        assertTrue(climbing.all { it <= 240 })
        assertEquals(FBRLOBJ.FBRL_BR_INVALID.toInt(), climbing.last())

        // A short start at 128 is too few peaks to stand for the steady 236 that follows.
        assertEquals(236, fetalRates(128 to 3, 236 to 20).last())
    }

    @Test
    fun recordRefusedWithoutMicrophoneOrWithBluetooth() {
        val activity = start()
        val noConnect = app.getString(R.string.listener_connect_tip)
        assertEquals(noConnect, activity.clickRecord())

        headset(plugged = true, mic = false)
        waitFor { activity.text(R.id.listenerConnectText) == app.getString(R.string.listener_connect_not_mic_tip) }
        assertEquals(noConnect, activity.clickRecord())

        bluetooth(connected = true)
        waitFor { activity.text(R.id.listenerConnectText) == app.getString(R.string.listener_bleIn_tip) }
        assertEquals(noConnect, activity.clickRecord())
    }

    @Test
    fun listenTabOpensWithoutBluetoothHardware() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val activity = start()
        assertEquals(app.getString(R.string.listener_connect_tip), activity.clickRecord())
    }

    @Test
    fun bluetoothStateHoldsAgainstWiredEvents() {
        val activity = start()
        bluetooth(connected = true)
        headset(plugged = true, mic = true)
        headset(plugged = false, mic = false)
        headset(plugged = true, mic = true)
        assertEquals(app.getString(R.string.listener_connect_tip), activity.clickRecord())
        waitFor { activity.text(R.id.listenerConnectText) == app.getString(R.string.listener_bleIn_tip) }

        // Once Bluetooth is gone the wired headset counts again.
        bluetooth(connected = false)
        headset(plugged = true, mic = true)
        waitFor { activity.text(R.id.listenerConnectText) == app.getString(R.string.listener_hr_finding) }
    }

    @Test
    fun dueDateShowsWeeksAndDays() {
        val format = SimpleDateFormat("yyyy-MM-dd")
        fun daysAway(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }
        CommonUtils.putUserDate(format.format(daysAway(100).time))
        val activity = start()
        assertEquals("孕25周5天 距预产期100天", activity.text(R.id.listenerSetDate))

        activity.findViewById<TextView>(R.id.listenerSetDate).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val picked = daysAway(30)
        picker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("孕35周5天 距预产期30天", activity.text(R.id.listenerSetDate))
        assertEquals(format.format(picked.time), CommonUtils.getUserDate())
    }
}
