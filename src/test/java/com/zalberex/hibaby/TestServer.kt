package com.zalberex.hibaby

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import server.HiBabyServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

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

/**
 * While block runs, points the app at a server on this machine that answers every request with
 * body, or, for null, at a port where nothing listens.
 */
fun withOtherServer(body: String?, block: () -> Unit) {
    val other = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    other.createContext("/") { exchange ->
        val bytes = body!!.toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    other.start()
    val port = if (body != null) other.address.port else ServerSocket(0, 1, other.address.address).use { it.localPort }
    System.setProperty("hibaby.server", "http://" + other.address.address.hostAddress + ":" + port)
    try { block() } finally { other.stop(0); TestServer.start() }
}
