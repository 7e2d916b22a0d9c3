package com.zalberex.hibaby.review

import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder
import com.zalberex.hibaby.MainActivity
import com.zalberex.hibaby.R
import com.zalberex.hibaby.TestServer
import com.zalberex.hibaby.common.function.audio.Pcm2Wav
import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import com.zalberex.hibaby.function.review.ReViewPlayerDialog
import com.zalberex.hibaby.function.review.ReviewFragment
import com.zalberex.hibaby.function.review.UploadPage.UploadListActivity
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.FileUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import com.zalberex.hibaby.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import server.HiBabyServer
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/**
 * The review tab (second tab of MainActivity) against the server stand-in: list, play, delete,
 * upload, download.
 */
@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    private lateinit var server: HiBabyServer
    private lateinit var account: String
    private val players = ArrayList<MediaPlayer>()
    private val now = System.currentTimeMillis() / 1000 * 1000

    @Before
    fun logIn() {
        server = TestServer.start()
        account = "review" + System.nanoTime()
        val user = server.addUser(account, CommonUtils.toMd5("123456"), "139" + (10000000 + System.nanoTime() % 89999999), "2030-01-01")
        // What LoginPresenter and LoginSubmitCallback store after a sign-in.
        val sp = SharedPreferencesUtils.getSharedPreferencesUtils(RuntimeEnvironment.getApplication())!!
        sp.put("user_name", account)
        sp.put("user_token", user.token)
        sp.put("user_id", user.id.toString())
        // Every recording here lasts 2 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    @Test
    fun listShowsSavedAndServerRecordsAndLoadsMore() {
        val main = openMain().get()
        saveRecord(Date(now - 60_000), 130)
        for (i in 11 downTo 1) {
            server.addShare(account, now - i * 3_600_000L, 150, 60, "a$i", "b$i", "c$i", "")
        }
        val fragment = showReview(main)
        waitFor { fragment.adapter!!.itemCount == 11 }
        // The first server page (10, newest first), then the saved record.
        val list = list(fragment)
        assertEquals(time(now - 3_600_000L), text(row(list, 0), R.id.title))
        assertEquals(time(now - 60_000), text(row(list, 10), R.id.title))
        assertTrue(text(row(list, 10), R.id.HR_label).contains("130"))
        // A record without a time keeps that (empty) text.
        assertEquals("", CommonUtils.getRecordTimeStr(""))
        // Scrolled from the top to the end, the list loads the next server page.
        row(list, 0)
        list.scrollBy(0, 10_000)
        waitFor { fragment.adapter!!.itemCount == 12 }
        assertEquals(time(now - 11 * 3_600_000L), text(row(list, 10), R.id.title))
    }

    @Test
    fun playOpensDialogAndPlaysWav() {
        val main = openMain().get()
        val name = saveRecord(Date(now - 60_000), 140)
        val fragment = showReview(main)
        waitFor { fragment.adapter!!.itemCount == 1 }
        row(list(fragment), 0).findViewById<View>(R.id.listen)!!.performClick()

        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<ReViewPlayerDialog>().single()
        assertTrue(dialog.isShowing)
        val wav = DataSource.toDataSource(FileUtils.getWavDir() + name + ".wav")
        val player = players.single { shadowOf(it).dataSource == wav }
        val play = dialog.findViewById<View>(R.id.reviewPlay)!!
        play.performClick()
        assertTrue(player.isPlaying)
        assertEquals(View.INVISIBLE, play.visibility)
        // At the end of the 2 s the dialog is reset for another play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(player.isPlaying)
        assertEquals(View.VISIBLE, play.visibility)

        // Closed with the back key while playing, the dialog stops the playback too.
        play.performClick()
        assertTrue(player.isPlaying)
        dialog.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(player.isPlaying)
    }

    @Test
    fun swipeDeleteRemovesRecord() {
        val main = openMain().get()
        val name = saveRecord(Date(now - 60_000), 140)
        val fragment = showReview(main)
        waitFor { fragment.adapter!!.itemCount == 1 }
        swipeLeft(list(fragment), 0)
        confirmDialog().findViewById<View>(R.id.button1)!!.performClick()

        assertEquals(0, fragment.adapter!!.itemCount)
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.reviewFileTip)!!.visibility)
        assertFalse(File(FileUtils.getWavDir() + name + ".wav").exists())
        assertFalse(LocalDbFunctionHelper().tableIsExist(name))
        assertTrue(LocalDbFunctionHelper().getLocalInfo(1, 10).isEmpty())
    }

    @Test
    fun cancelledDeleteRestoresRow() {
        val main = openMain().get()
        val name = saveRecord(Date(now - 60_000), 140)
        server.addShare(account, now - 3_600_000L, 150, 60, "a", "b", "c", "")
        val fragment = showReview(main)
        // Both lists are in, so no later answer redraws the rows.
        waitFor { fragment.adapter!!.itemCount == 2 }
        val list = list(fragment)
        swipeLeft(list, 1)
        assertEquals(-list.width.toFloat(), drawn(list, 1).translationX)
        confirmDialog().findViewById<View>(R.id.button2)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(2, fragment.adapter!!.itemCount)
        val item = drawn(list, 1)
        assertEquals(0f, item.translationX)
        assertEquals(View.VISIBLE, item.visibility)
        assertTrue(File(FileUtils.getWavDir() + name + ".wav").exists())
        assertTrue(LocalDbFunctionHelper().tableIsExist(name))
    }

    @Test
    fun uploadListUploadsRecordWhichComesBackFromServer() {
        val controller = openMain()
        val main = controller.get()
        val name = saveRecord(Date(now - 60_000), 140)
        val fragment = showReview(main)
        waitFor { fragment.adapter!!.itemCount == 1 }
        val tip = fragment.requireView().findViewById<View>(R.id.uploadTipCell)!!
        tip.performClick()

        val upload = Robolectric.buildActivity(UploadListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val uploads = upload.findViewById<RecyclerView>(R.id.content_last_update)!!
        row(uploads, 0).findViewById<View>(R.id.image_next)!!.performClick()
        // Uploaded, the record leaves the unshared list, and the empty list closes the screen.
        waitFor(60) { upload.isFinishing }
        val share = server.getShares(account).single()
        assertEquals(140, share.avgRate)
        assertEquals(CommonUtils.getRecordTimestamp(name), share.recordTime)
        for (key in listOf(share.audio, share.brd, share.img)) {
            assertNotNull(key, server.getObject(HiBabyConst.bucketName, key))
        }

        // Back on the review tab, the record is the server's.
        controller.pause().resume()
        waitFor { fragment.dataModel.singleOrNull()?.id == share.id }
        assertEquals(View.GONE, tip.visibility)
    }

    @Test
    fun uploadAfterLoadingMoreShowsTheListAfresh() {
        val main = openMain().get()
        val names = (1..12).map { saveRecord(Date(now - it * 60_000L), 140) }
        val fragment = showReview(main)
        waitFor { fragment.adapter!!.itemCount == 12 }
        fragment.requireView().findViewById<View>(R.id.uploadTipCell)!!.performClick()
        val upload = Robolectric.buildActivity(UploadListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val uploads = upload.findViewById<RecyclerView>(R.id.content_last_update)!!
        assertEquals(10, upload.list.size)
        // A pull up at the end of the first page loads the second.
        uploads.scrollBy(0, 10_000)
        drag(upload.findViewById<View>(R.id.refresh)!!, 100f, 400f, 100f, 20f)
        assertEquals(12, upload.list.size)

        row(uploads, 0).findViewById<View>(R.id.image_next)!!.performClick()
        // Uploaded, the record leaves the list, which is loaded again from its first page.
        val uploaded = upload.list[0].brdFileName
        waitFor(60) { upload.list.none { it.brdFileName == uploaded } }
        assertEquals(names.filter { it != uploaded }.take(10), upload.list.map { it.brdFileName })
    }

    @Test
    fun uploadTipCountsRecordsHidesForOneFreshRecordAndRecountsAfterDelete() {
        val main = openMain().get()
        saveRecord(Date(now), 140)
        val fragment = showReview(main)
        waitFor { fragment.adapter!!.itemCount == 1 }
        val tip = fragment.requireView().findViewById<View>(R.id.uploadTipCell)!!
        assertEquals(View.GONE, tip.visibility)

        // A second record, then a pull down on the list.
        saveRecord(Date(now - 3_600_000L), 120)
        pullDown(fragment.requireView().findViewById<View>(R.id.refresh)!!)
        waitFor { fragment.adapter!!.itemCount == 2 }
        assertEquals(View.VISIBLE, tip.visibility)
        assertEquals("您有2条数据未上传", text(tip, R.id.uploadTipTF))

        // Deleting the fresh one leaves the hour-old record, which keeps the tip.
        swipeLeft(list(fragment), 0)
        confirmDialog().findViewById<View>(R.id.button1)!!.performClick()
        assertEquals(View.VISIBLE, tip.visibility)
        assertEquals("您有1条数据未上传", text(tip, R.id.uploadTipTF))
    }

    @Test
    fun serverRecordWithoutLocalFilesDownloadsBeforePlaying() {
        val main = openMain().get()
        // The beat data in the file format the upload writes, and some audio.
        val brd = FileUtils.getBRDDir() + "server.txt"
        FileUtils.createBRDFile(listOf(150, 152, 151), listOf(0, 1, 0), 151, brd)
        val audio = ByteArray(3000) { (it * 7).toByte() }
        server.putObject(HiBabyConst.bucketName, "hibaby/brd/s$account.txt", File(brd).readBytes())
        server.addShare(account, now - 60_000, 151, 2, "hibaby/mp3/s$account.mp3", "hibaby/brd/s$account.txt", "i", "")
        val fragment = showReview(main)
        waitFor { fragment.adapter!!.itemCount == 1 }
        // The audio is not stored yet: the first try fails and leaves no mp3 behind.
        row(list(fragment), 0).findViewById<View>(R.id.listen)!!.performClick()
        waitFor(30) { ShadowToast.getTextOfLatestToast() == "网络异常" }
        val name = fragment.dataModel[0].brdFileName
        val mp3 = FileUtils.getMp3Dir() + name + ".mp3"
        assertFalse(File(mp3).exists())

        // Once it is stored, the next try fetches it and plays.
        server.putObject(HiBabyConst.bucketName, "hibaby/mp3/s$account.mp3", audio)
        row(list(fragment), 0).findViewById<View>(R.id.listen)!!.performClick()
        waitFor(30) { ShadowDialog.getShownDialogs().any { it is ReViewPlayerDialog } }
        assertArrayEquals(audio, File(mp3).readBytes())
        assertEquals(listOf(150, 152, 151), LocalDbFunctionHelper().returnData(name).value)
        assertTrue(players.any { shadowOf(it).dataSource == DataSource.toDataSource(mp3) })

        // Told from a worker thread, a dismiss right after a show closes the dialog just shown.
        Thread { fragment.showViewLoadingDialog(); fragment.dismissViewLoadingDialog() }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    private fun openMain(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun showReview(main: MainActivity): ReviewFragment {
        main.findViewById<View>(R.id.tabReview)!!.performClick()
        return main.supportFragmentManager.findFragmentByTag("review") as ReviewFragment
    }

    /**
     * Saves a 2 s recording as Record does: a beat row each 500 ms, the big-endian PCM, the index
     * row (time in seconds), the WAV. Named as ListenerPresenter names it.
     */
    private fun saveRecord(start: Date, rate: Int): String {
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start)
        val name = "_f_" + time.replace("-", "_").replace(" ", "_n_").replace(":", "_p_")
        val sql = LocalDbFunctionHelper()
        sql.createTable(name)
        repeat(4) { sql.addUserHrAndFm(name, rate, 0, 1) }
        val pcm = FileUtils.getPCMDir() + name + ".pcm"
        DataOutputStream(FileOutputStream(pcm)).use { out ->
            for (i in 0 until 16000) out.writeShort((8000 * Math.sin(i * 0.35)).toInt())
        }
        sql.addFullIndex(name, rate, start.time / 1000, 2)
        Pcm2Wav().convertAudioFiles(pcm, FileUtils.getWavDir() + name + ".wav")
        return name
    }

    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))

    private fun list(fragment: ReviewFragment) = fragment.requireView().findViewById<RecyclerView>(R.id.reviewListView)!!

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!.text.toString()

    /** The row at position, scrolled into view and laid out. */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The row after a frame is drawn: the swipe helper places swiped rows while drawing. */
    private fun drawn(list: RecyclerView, position: Int): View {
        val item = row(list, position)
        list.draw(Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)))
        return item
    }

    private fun confirmDialog() = ShadowDialog.getShownDialogs().filterIsInstance<NiftyDialogBuilder>().last()

    private fun swipeLeft(list: RecyclerView, position: Int) {
        val item = row(list, position)
        val y = item.top + item.height / 2f
        drag(list, item.width - 10f, y, 10f, y)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun pullDown(view: View) {
        drag(view, 100f, 20f, 100f, 400f)
    }

    /** A finger from (x0, y0) to (x1, y1) in ten moves, 20 ms apart. */
    private fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0))
        for (i in 1..10) {
            val t = down + i * 20L
            view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x1, y1, 0))
    }
}
