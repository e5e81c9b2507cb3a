package com.brirolin.ai.iot.core.media.capture.logging

import android.util.Log

/**
 * Log entry of the media capture kit, writing to logcat.
 */
object MediaCaptureLogging : Logging {
    override fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    override fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    override fun w(tag: String, message: String) {
        Log.w(tag, message)
    }
}
