package com.brirolin.core.trouble.shooting.logging

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.trouble.shooting.entry.MediaCaptureExporter
import com.tg.appcommon.android.TGLog

object RuntimeLogging {
    private const val TAG = "RuntimeLogging_"

    private val mainHandler = Handler(Looper.getMainLooper())

    var debugMode: Boolean = false

    /**
     * TGLog level 1 is used in debug mode and 3 otherwise.
     */
    @JvmStatic
    fun enableDebugMode(enable: Boolean) {
        TGLog.i(TAG, "[enableDebugMode] enable = $enable")
        debugMode = enable
        TGLog.setDebug(enable)
        if (enable) {
            TGLog.setLogLevel(GlobalApplicationContext.application(), 1)
        } else {
            TGLog.setLogLevel(GlobalApplicationContext.application(), 3)
        }
    }

    /**
     * When UploadFrequentlyControl.ENABLE is set, a call within 2 minutes of the stored
     * last_upload_time is rejected with code -1. The consumer still receives that on the main
     * thread. Accepted calls export on TGThreadPool, not the caller's thread.
     */
    @JvmStatic
    fun upload(consumer: Consumer<Resp<String>>) {
        TGLog.i(TAG, "[upload] ...")
        val context = GlobalApplicationContext.application()
        if (UploadFrequentlyControl.ENABLE) {
            val preferences = context.getSharedPreferences("com_brirolin_core_trouble_shooting_logging", Context.MODE_PRIVATE)
            val lastUpload = preferences.getLong("last_upload_time", 0)
            val now = System.currentTimeMillis()
            // 1000 * 60 * 2 = 120000 ms.
            val intervalLimit = 1000L * 60 * 2 // 2 min

            // A missing stored time reads as 0, so now - 0 is far above 120000 and the first call
            // passes.
            if (now - lastUpload < intervalLimit) {
                TGLog.i(TAG, "[upload] too frequently")
                notifyOnMainThread(consumer, Resp.error(-1, "Too frequently, try again in 2 minutes."))
                return
            }
        } else {
            TGLog.i(TAG, "[upload] frequently control disabled.")
        }
        TGThreadPool.execute {
            exportLogs(consumer)
        }
    }

    /**
     * The consumer hears only from onFinish. Success carries the message as data, and failure
     * carries code -1 with the message. Progress updates are dropped.
     */
    private fun exportLogs(consumer: Consumer<Resp<String>>) {
        val app = GlobalApplicationContext.application()
        val exporter = MediaCaptureExporter(app)
        exporter.setProgressListener(object : MediaCaptureExporter.ProgressListener {
            override fun onStart() {
                TGLog.i(TAG, "[upload][MediaCaptureExporter][onStart]")
            }

            override fun onUpdate(progress: Int, message: String) {
                // ignore
            }

            override fun onFinish(success: Boolean, message: String) {
                TGLog.i(TAG, "[upload][MediaCaptureExporter][onFinish] success = $success, message = $message")
                if (success) {
                    notifyOnMainThread(consumer, Resp.success(message))
                } else {
                    notifyOnMainThread(consumer, Resp.error(-1, message))
                }
            }
        })
        exporter.startOrFinish()
        mainHandler.post { startOrFinishCapture(exporter) }
    }

    private fun startOrFinishCapture(exporter: MediaCaptureExporter) {
        exporter.startOrFinish()
    }

    /**
     * Keeps every consumer callback on the main thread, whichever thread reports the result.
     */
    private fun notifyOnMainThread(consumer: Consumer<Resp<String>>, resp: Resp<String>) {
        mainHandler.post { consumer.accept(resp) }
    }
}
