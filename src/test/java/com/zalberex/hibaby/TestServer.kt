package com.zalberex.hibaby

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import server.HiBabyServer

/**
 * One server stand-in for the whole test run; each test points the app at it.
 */
object TestServer {
    private val server: HiBabyServer by lazy { HiBabyServer().also { it.start(0) } }

    fun start(): HiBabyServer {
        System.setProperty("hibaby.server", server.baseUrl)
        return server
    }
}

/**
 * Runs the main looper until the condition holds; network answers arrive from other threads.
 */
fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in ${seconds}s")
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
