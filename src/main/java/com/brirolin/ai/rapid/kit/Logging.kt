package com.brirolin.ai.rapid.kit

import android.util.Log

/**
 * Log entry of the rapid kit, writing to logcat.
 */
object Logging {
    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }
}
