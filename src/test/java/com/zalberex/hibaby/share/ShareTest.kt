package com.zalberex.hibaby.share

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.zalberex.hibaby.HBApplication
import com.zalberex.hibaby.R
import com.zalberex.hibaby.TestServer
import com.zalberex.hibaby.common.function.audio.Pcm2Wav
import com.zalberex.hibaby.common.function.preview.ImagePreviewActivity
import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import com.zalberex.hibaby.function.review.ReViewPlayerDialog
import com.zalberex.hibaby.function.share.ShareActivity
import com.zalberex.hibaby.function.share.SharePresenter
import com.zalberex.hibaby.function.share.ShareTipMessage
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.FileUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.SharedPreferencesUtils
import com.zalberex.hibaby.waitFor
import com.zalberex.hibaby.withOtherServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.HiBabyServer
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Sharing a saved record: the player dialog's share panel opens ShareActivity, which uploads the
 * wave image, beat data and audio to the cloud store of the server stand-in, registers the share
 * on "send" and hands the link to WeChat or the chosen app.
 *
 * Native graphics: the legacy bitmap shadows write a PNG as raw pixels, so the 150 px WeChat
 * thumbnail (about 2 KB on a device) comes to 90 KB, over the SDK's 64 KB limit, and sendReq
 * refuses. Native decodeFile needs java.io opened to Robolectric (--add-opens in surefire's argLine).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {
    private val app = RuntimeEnvironment.getApplication() as HBApplication
    private lateinit var server: HiBabyServer
    private lateinit var account: String

    @Before
    fun logIn() {
        server = TestServer.start()
        account = "share" + System.nanoTime()
        val user = server.addUser(account, CommonUtils.toMd5("secret1"), null, "2030-01-01")
        // What LoginSubmitCallback stores, then the database set-up MainActivity makes for the user.
        SharedPreferencesUtils.getSharedPreferencesUtils()!!.put("user_token", user.token)
        SharedPreferencesUtils.getSharedPreferencesUtils()!!.put("user_id", "${user.id}")
        LocalDbFunctionHelper.init(app)
    }

    @Test
    fun shareRecordToWechat() {
        installWechat()
        val name = saveRecord(2, 8000)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The player dialog as ReviewFragment opens it, then its share panel.
        val dialog = ReViewPlayerDialog(host)
        dialog.initDialog(LocalDbFunctionHelper().returnData(name), 140, 2, name,
                CommonUtils.getDateStringByFileName(name), object : ReViewPlayerDialog.ReViewPlayerDialogFunctionListener {
            override fun dismiss() {}
            override fun stopPlay() {}
            override fun changePlayFile(fileName: String) {}
            override fun seekTo(offset: Int) {}
            override fun playLogic() {}
        })
        dialog.showDialog()
        dialog.findViewById<View>(R.id.reviewShare).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.shareWechat).performClick()
        val share = Robolectric.buildActivity(ShareActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        // The image, beat data and MP3 reach the cloud store as they are on the device.
        waitFor(60) { objects(name).size == 3 }
        assertArrayEquals(File(FileUtils.getImgDir() + name + ".jpeg").readBytes(), stored("imgs", "$name.jpeg"))
        assertArrayEquals(File(FileUtils.getBRDDir() + name + ".txt").readBytes(), stored("brd", "$name.txt"))
        val mp3 = File(FileUtils.getMp3Dir() + name + ".mp3").readBytes()
        assertTrue(mp3.size > 100)
        assertArrayEquals(mp3, stored("mp3", "$name.mp3"))

        // The wave image opens full screen and closes on a tap.
        share.findViewById<View>(R.id.shareWaveImage).performClick()
        val previewIntent = shadowOf(share).nextStartedActivity
        assertEquals("file://" + FileUtils.getImgDir() + name + ".jpeg", previewIntent.getStringExtra("url"))
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, previewIntent).setup().get()
        preview.findViewById<View>(R.id.previewImage).performClick()
        assertTrue(preview.isFinishing)

        send(share, "Listen to our baby")
        val registered = server.getShares(account).single()
        assertEquals("hibaby/mp3/hibaby$name.mp3", registered.audio)
        assertEquals("Listen to our baby", registered.text)
        assertEquals(1, registered.duration)
        assertEquals(registered.id, LocalDbFunctionHelper().getShareInfo(name)!!.id)
        val wechat = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", wechat.component!!.packageName)
        assertEquals(HiBabyConst.shareUrl + registered.id, wechat.getStringExtra("_wxwebpageobject_webpageUrl"))
        assertEquals(SendMessageToWX.Req.WXSceneSession, wechat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
    }

    /** A record shared before goes straight to its stored link, whichever target is chosen. */
    @Test
    fun sharedRecordSkipsUploadsAndReachesEachTarget() {
        installWechat()
        val name = saveRecord(2, 0)
        val id = server.addShare(account, CommonUtils.getRecordTimestamp(name), 140, 2,
                "hibaby/mp3/hibaby$name.mp3", "hibaby/brd/hibaby$name.txt", "hibaby/imgs/hibaby$name.jpeg", "").id
        LocalDbFunctionHelper().addShareInfo(name, id, "hibaby/imgs/hibaby$name.jpeg",
                "hibaby/mp3/hibaby$name.mp3", "hibaby/brd/hibaby$name.txt")
        val link = HiBabyConst.shareUrl + id
        val scenes = mapOf(1 to SendMessageToWX.Req.WXSceneSession, 2 to SendMessageToWX.Req.WXSceneTimeline)
        val apps = mapOf(3 to "com.sina.weibo", 4 to "com.tencent.mobileqq", 5 to "com.qzone")
        for (type in 1..5) {
            send(openShare(name, type), "")
            val sent = shadowOf(app).nextStartedActivity
            if (type in scenes) {
                assertEquals("com.tencent.mm", sent.component!!.packageName)
                assertEquals(link, sent.getStringExtra("_wxwebpageobject_webpageUrl"))
                assertEquals(scenes[type], sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
            } else {
                assertEquals(Intent.ACTION_SEND, sent.action)
                assertEquals(apps[type], sent.`package`)
                assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link))
                assertEquals(Uri.fromFile(File(FileUtils.getImgDir() + name + ".jpeg")),
                        sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
            }
        }
        Thread.sleep(500)
        assertEquals(emptyList<String>(), objects(name))
        assertEquals(1, server.getShares(account).size)
    }

    /** A record whose audio cannot be encoded (no samples) shares its WAV instead of an MP3. */
    @Test
    fun mp3FailureUploadsTheWav() {
        val name = saveRecord(2, 0)
        openShare(name, 3)
        waitFor(60) { objects(name).size == 3 }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.share_error_mp3), ShadowToast.getTextOfLatestToast())
        assertArrayEquals(File(FileUtils.getWavDir() + name + ".wav").readBytes(), stored("mp3", "$name.wav"))
        assertNull(stored("mp3", "$name.mp3"))

        // Opened again before a send, the share tries the encoding again instead of uploading an
        // empty MP3.
        ShadowToast.reset()
        val again = openShare(name, 3)
        waitFor(60) { ShadowToast.shownToastCount() > 0 }
        assertEquals(app.getString(R.string.share_error_mp3), ShadowToast.getTextOfLatestToast())
        assertNull(stored("mp3", "$name.mp3"))

        send(again, "")
        assertEquals("hibaby/mp3/hibaby$name.wav", server.getShares(account).single().audio)
    }

    /**
     * A send made before an upload ends waits under the loading dialog: a failed upload closes it
     * with a message, a finished one completes the share. Each presenter here is the screen's
     * kind, given the send before it starts its upload.
     */
    @Test
    fun sendWaitsForTheUploadItNeeds() {
        val name = saveRecord(2, 0)
        val image = "hibaby/imgs/hibaby$name.jpeg"
        val audio = "hibaby/mp3/hibaby$name.mp3"
        LocalDbFunctionHelper().addShareInfo(name, 0, "", audio, "")
        val share = openShare(name, 3)
        // The screen's own uploads of the image and the beat data.
        waitFor(60) { objects(name).size == 2 }
        val data = LocalDbFunctionHelper().returnData(name)
        fun presenter() = SharePresenter(share, ShareTipMessage(share)).apply {
            initPresenter(share, name, data.value, data.move, 3, CommonUtils.getDateStringByFileName(name), 140)
        }

        // The image upload fails on the network: the cloud store's address has nobody listening.
        val failing = presenter()
        failing.uploadInfoToServer("")
        shadowOf(Looper.getMainLooper()).idle()
        val imageWait = ShadowDialog.getLatestDialog()
        assertTrue(imageWait.isShowing)
        withOtherServer(null) { failing.initOSSClient(share) }
        failing.uploadImage()
        waitFor(30) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.app_error_network) }
        assertFalse(imageWait.isShowing)

        // Only the beat data is missing, and its upload ends after the send.
        LocalDbFunctionHelper().addShareInfo(name, 0, image, audio, "")
        val waiting = presenter()
        waiting.uploadInfoToServer("Listen")
        shadowOf(Looper.getMainLooper()).idle()
        val dataWait = ShadowDialog.getLatestDialog()
        assertTrue(dataWait.isShowing)
        waiting.initOSSClient(share)
        waiting.uploadBRD()
        waitFor(30) { share.isFinishing }
        assertFalse(dataWait.isShowing)
        val registered = server.getShares(account).single()
        assertEquals("hibaby/brd/hibaby$name.txt", registered.brd)
        assertEquals("Listen", registered.text)
    }

    /**
     * Saves a record as Record and AudioConverters do: the beat table and index row, the PCM
     * (big-endian samples, 8 kHz) and its WAV. The name is the one ListenerPresenter gives.
     */
    private fun saveRecord(seconds: Int, samples: Int): String {
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(BASE_TIME + 1000L * count++))
        val name = "_f_" + time.replace("-", "_").replace(" ", "_n_").replace(":", "_p_")
        val sql = LocalDbFunctionHelper()
        sql.createTable(name)
        repeat(seconds) { sql.addUserHrAndFm(name, 140, it % 2, 140) }
        sql.addFullIndex(name, 140, CommonUtils.getRecordTimestamp(name) / 1000, seconds.toLong())
        val pcm = FileUtils.getPCMDir() + name + ".pcm"
        DataOutputStream(FileOutputStream(pcm)).use { out ->
            for (i in 0 until samples) out.writeShort((Math.sin(i * 0.3) * 2000).toInt() * 4)
        }
        Pcm2Wav().convertAudioFiles(pcm, FileUtils.getWavDir() + name + ".wav")
        return name
    }

    private fun openShare(name: String, type: Int): ShareActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val data = LocalDbFunctionHelper().returnData(name)
        ShareActivity.openShare(host, name, data.value, data.move, type, CommonUtils.getDateStringByFileName(name), 140)
        return Robolectric.buildActivity(ShareActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun send(share: ShareActivity, text: String) {
        share.findViewById<EditText>(R.id.shareText).setText(text)
        share.findViewById<View>(R.id.shareSend).performClick()
        waitFor { share.isFinishing }
    }

    /** A stand-in WeChat with WeChat's certificate, so that the SDK's sendReq hands the request on. */
    private fun installWechat() {
        val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
                .apply { isAccessible = true }.get(null) as String
        val info = PackageInfo()
        info.packageName = "com.tencent.mm"
        info.signatures = arrayOf(Signature(certificate))
        shadowOf(app.packageManager).installPackage(info)
    }

    private fun objects(name: String) = server.objectNames.filter { it.contains(name) }

    private fun stored(folder: String, file: String): ByteArray? =
            server.getObject(HiBabyConst.bucketName, "hibaby/$folder/hibaby$file")

    companion object {
        /** Records of this class start at 2021-06-01, one second apart. */
        private val BASE_TIME = SimpleDateFormat("yyyy-MM-dd").parse("2021-06-01")!!.time
        private var count = 0
    }
}
