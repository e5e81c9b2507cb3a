package com.brirolin.ai.rapid.kit

import android.content.Context
import android.util.Log

/**
 * Installs an [Thread.UncaughtExceptionHandler] that writes Java crashes
 * to [Logging] and then forwards them to the previous default handler.
 */
object CrashHandler {

    private const val TAG = "RapidKitCrash"
    private const val MAX_CAUSE_DEPTH = 3 // prevent StackOverflow on circular causes

    @Volatile
    private var installed = false

    /**
     * Only the first call installs. The previous default handler is captured at that moment and
     * always invoked after logging.
     */
    fun install(context: Context) {
        if (installed) return
        installed = true

        @Suppress("UNUSED_VARIABLE")
        val appContext = context.applicationContext
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                Logging.e(TAG, "[java_crash] uncaught exception")
                Logging.e(TAG, "[java_crash] thread=${thread.name}")
                log_throwable(throwable, 0)
            } catch (e: Throwable) {
                // Our logging failed — at least try android Log
                try {
                    Log.e(TAG, "[java_crash] failed to write to RAPID logging", e)
                    Log.e(TAG, "[java_crash] original uncaught exception", throwable)
                } catch (_: Throwable) {
                    // Nothing more we can do from here
                }
            }

            // Hand the crash on to the previous default handler.
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }

    /**
     * Depths 0 to 3 are printed: the top throwable plus up to three causes. A deeper cause logs
     * only "cause depth exceeded".
     */
    private fun log_throwable(t: Throwable, depth: Int) {
        if (depth > MAX_CAUSE_DEPTH) {
            Logging.e(TAG, "[java_crash] cause depth exceeded")
            return
        }

        Logging.e(TAG, "[java_crash] ${t.javaClass.name}: ${t.message}")
        for (frame in t.getStackTrace()) {
            Logging.e(TAG, "[java_crash]   at $frame")
        }

        val cause = t.cause
        // Skips a cause that points to itself; longer cycles end at the depth limit.
        if (cause != null && cause !== t) {
            Logging.e(TAG, "[java_crash] caused by:")
            log_throwable(cause, depth + 1)
        }
    }
}
