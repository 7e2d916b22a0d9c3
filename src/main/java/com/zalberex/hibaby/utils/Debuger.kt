package com.zalberex.hibaby.utils

import android.util.Log

/**
 * The app's logging wrapper over android.util.Log.
 */
object Debuger {
    private const val TAG = "HiBaby"

    /**
     * Debug-level line under the app's tag, e.g. the SQL the local database runs.
     */
    fun printfLog(msg: String) {
        Log.d(TAG, msg)
    }

    /**
     * Error-level line under the caller's tag.
     */
    fun printfError(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
