/*
 * Runs timeout actions on one shared daemon thread, so pending timeouts never keep the JVM alive.
 */
package com.brirolin.core.media.source.impl.cloud

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object CloudDownloadExportWatchdog : CloudDownloadExportTimer {
    private val executor = ScheduledThreadPoolExecutor(1) { runnable ->
        Thread(runnable, "cloud-export-watchdog").apply { isDaemon = true }
    }.apply { removeOnCancelPolicy = true }

    override fun schedule(timeoutMs: Long, action: () -> Unit): () -> Unit {
        val future = executor.schedule(action, timeoutMs, TimeUnit.MILLISECONDS)
        // Cancelling stops an action that has not started but does not interrupt one already
        // running; removeOnCancelPolicy also drops the cancelled task from the queue.
        return { future.cancel(false) }
    }
}
