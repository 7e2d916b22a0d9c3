/*
 * Tests the My tab of MainActivity and the screens it opens. Each test opens the tab or screen,
 * taps a grid cell or list row, and checks the intent it started (target class, extras, URL),
 * sometimes building the target screen from that intent to check it as well. Steps that need the
 * server's reply, such as the mall token or the version check, are awaited on preferences, toasts
 * or started activities. The shared sign-in, tap and lookup helpers come from MyTestSupport.
 */
package com.zalberex.hibaby.my

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.widget.Button
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.zalberex.hibaby.MainActivity
import com.zalberex.hibaby.R
import com.zalberex.hibaby.TestServer
import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import com.zalberex.hibaby.function.my.BindMobileActivity
import com.zalberex.hibaby.function.my.CompareActivity
import com.zalberex.hibaby.function.my.HelpActivity
import com.zalberex.hibaby.function.my.MinProgramActivity
import com.zalberex.hibaby.function.my.SettingsActivity
import com.zalberex.hibaby.function.my.WebActivity
import com.zalberex.hibaby.utils.FileUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.HiBabyServer
import java.io.File
import com.gitonway.lee.niftymodaldialogeffects.lib.R as NiftyR

/**
 * The My tab (MyFragment in MainActivity): its grid, the mall, help, mini programs and settings.
 */
@RunWith(RobolectricTestRunner::class)
class MyTabTest {

    private fun openMyTab(): MainActivity {
        // With the first-run guide still to do, no notice pops up over the tab's own dialogs.
        listOf("connectGuide", "recordGuide", "historyGuide").forEach { prefs().put(it, false) }
        // After setup, clicking tabMy switches to the My fragment; click idles the main looper, so
        // the tab is shown before it is returned.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.tabMy)
        return main
    }

    private fun MainActivity.grid(position: Int) {
        // The position doubles as the item id; idle lets the work posted by the click run before
        // the caller checks the started intent.
        findViewById<GridView>(R.id.gridView).performItemClick(null, position, position.toLong())
        idle()
    }

    @Test
    fun gridOpensEachTarget() {
        val user = signIn()
        val main = openMyTab()
        assertEquals(user.accountId, main.findViewById<TextView>(R.id.accountId).text.toString())
        // Entry i is opened by grid cell i + 1, since cell 0 is the mall, tested on its own; a
        // null type means the intent carries no "type" extra.
        val targets = listOf(CompareActivity::class.java to null, MinProgramActivity::class.java to "yunma",
            MinProgramActivity::class.java to "taidong", MinProgramActivity::class.java to "muying",
            HelpActivity::class.java to null, SettingsActivity::class.java to null)
        targets.forEachIndexed { i, (screen, type) ->
            main.grid(i + 1)
            val intent = main.nextStarted()
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(type, intent.getStringExtra("type"))
            // Building the target from the started intent checks that the screen accepts those
            // extras without finishing.
            val opened = Robolectric.buildActivity(screen, intent).setup().get()
            assertFalse(opened.isFinishing)
            // Mini program screens show the intent's title and a save button.
            if (type != null) {
                assertEquals(intent.getStringExtra("title"), opened.findViewById<TextView>(R.id.nav_title).text)
                assertEquals("保存二维码图片", opened.findViewById<Button>(R.id.btn).text)
            }
        }
    }

    @Test
    fun mallAsksToBindWithoutPhoneAndOpensWithOne() {
        // signIn clears the mall binding; these two lines then store one the server does not
        // accept.
        signIn()
        // A closed account's binding is still stored; the server's refusal for this one clears it.
        prefs().put("renren_phone", uniquePhone())
        prefs().put("renren_token", "rr-closed-account")
        var main = openMyTab()
        // The tab clears both the stored token and the phone once the server refuses them.
        waitFor { prefs().getString("renren_token", "") == "" && prefs().getString("renren_phone", "") == "" }
        main.grid(0)
        val dialog = latestDialog()
        assertEquals("请先绑定手机号码", dialog.findViewById<TextView>(R.id.content).text)
        dialog.findViewById<Button>(R.id.positiveBtn).performClick()
        // Confirming the dialog opens my.BindMobileActivity.
        assertEquals(BindMobileActivity::class.java.name, main.nextStarted().component!!.className)

        val phone = uniquePhone()
        val user = signIn(phone)
        // A new MainActivity is built so that the tab reads the new account's binding as it opens.
        main = openMyTab()
        // The tab asks the server for the mall token (UserDataUtils.getRRToken) as it opens.
        waitFor { prefs().getString("renren_token", "") == user.mallToken }
        main.grid(0)
        val intent = main.nextStarted()
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        val url = intent.getStringExtra("URL")!!
        assertTrue(url, url.startsWith(HiBabyConst.RenRenAuthUrl() + "&backurl="))
        // The URL is the auth URL, then the back URL, then the token and the phone, in that order.
        assertTrue(url, url.endsWith("&token=${user.mallToken}&mobile=$phone"))
        // The Base64 back URL reaches the server whole: its '+', '/' and '=' are escaped.
        val backUrl = url.substringAfter("&backurl=").substringBefore("&token=")
        assertTrue(backUrl, backUrl.none { it in "+/=" })
        // Undoing the escaping and then the Base64 encoding gives back the shopping mall URL.
        assertEquals(HiBabyConst.shoppingMallUrl(), String(Base64.decode(Uri.decode(backUrl), Base64.DEFAULT)))
    }

    @Test
    fun helpRowsOpenTheirPagesAndServiceCardSavesAndCalls() {
        TestServer.start()
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val list = help.findViewById<ListView>(R.id.listView)
        // Maps each help row to the page it opens; row 1 is the service card, which is checked
        // after the loop.
        val pages = mapOf(0 to HiBabyConst.researchUrl(), 2 to HiBabyConst.getFAQUrl(),
            3 to HiBabyConst.getPrivacyUrl(), 4 to HiBabyConst.userProtocol)
        for ((row, url) in pages) {
            list.clickRow(row)
            val intent = help.nextStarted()
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            assertEquals(url, intent.getStringExtra("URL"))
        }
        list.clickRow(1)
        // The service card screen is built from the intent that row 1 started.
        val service = Robolectric.buildActivity(MinProgramActivity::class.java, help.nextStarted()).setup().get()

        // Without WeChat the button saves the card as a PNG named after the title.
        service.click(R.id.btn)
        assertTrue(File(Environment.getExternalStorageDirectory(), "联系客服.png").length() > 0)

        // The service line is called once the phone permission is granted.
        service.click(R.id.contact)
        // The call needs CALL_PHONE, so the click first requests it.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(service).lastRequestedPermission.requestedPermissions[0])
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        // The permission is granted, then the result callback is invoked by hand so the screen
        // goes on to place the call.
        service.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val call = service.nextStarted()
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:000-00000000", call.dataString)
    }

    @Test
    fun versionCheckTellsUpToDateOrOpensDownload() {
        val server = TestServer.start()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        try {
            // With the server reporting 1.0 the screen shows its up-to-date toast; with 2.0 it
            // opens the download URL.
            server.setAndroidVersion(1.0)
            settings.click(R.id.updateVersion)
            waitFor { latestToast() == settings.getString(R.string.newversion_tip) }

            server.setAndroidVersion(2.0)
            settings.click(R.id.updateVersion)
            waitFor { shadowOf(settings).peekNextStartedActivity() != null }
            val download = settings.nextStarted()
            assertEquals(Intent.ACTION_VIEW, download.action)
            assertEquals(HiBabyConst.downloadUrl(), download.dataString)
        } finally {
            // The default version is restored even if an assertion fails, so later tests see the
            // server as before.
            server.setAndroidVersion(HiBabyServer.DEFAULT_ANDROID_VERSION)
        }
    }

    @Test
    fun clearCacheDeletesEveryRecordAfterConfirming() {
        signIn()
        LocalDbFunctionHelper.init(RuntimeEnvironment.getApplication())
        val db = LocalDbFunctionHelper()
        // One recording name is used for the index row, the table, the heart rate row and both
        // audio files, so clearing has something to remove in every store.
        val name = "_f_2024_01_02_n_10_p_20_p_30"
        db.addFullIndex(name, 140, 1704190830L, 60L)
        db.createTable(name)
        db.addUserHrAndFm(name, 140, 0, 140)
        val files = listOf(File(FileUtils.getPCMDir() + name + ".pcm"), File(FileUtils.getWavDir() + name + ".wav"))
        // The parent folders are created first, so the 8-byte files can be written.
        files.forEach { it.parentFile!!.mkdirs(); it.writeBytes(ByteArray(8)) }

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.click(R.id.clearCache)
        // button1 of the confirmation dialog confirms the clearing; idle lets the work it posts
        // run.
        latestDialog().findViewById<Button>(NiftyR.id.button1).performClick()
        idle()

        // Both audio files, the recording's table and every index row are gone, and a tip dialog
        // reports it.
        files.forEach { assertFalse(it.path, it.exists()) }
        assertFalse(db.tableIsExist(name))
        assertEquals(0, db.checkAllCount())
        assertEquals("缓存已经清理完毕", latestDialog().findViewById<TextView>(R.id.tip).text)
    }
}
