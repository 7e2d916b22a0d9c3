package com.zalberex.hibaby

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import com.zalberex.hibaby.function.login.LoginActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command: the launcher opens on the server stand-in, and its first screen is saved as a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun launcherShowsLoginScreen() {
        TestServer.start()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<Button>(R.id.loginSubmit))
        val root = activity.window.decorView
        // The bitmap takes the decor view's size after setup() laid it out; a zero width or height
        // would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start.png")
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(png.length() > 0)
    }
}
