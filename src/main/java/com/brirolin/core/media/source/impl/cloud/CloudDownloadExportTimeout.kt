/*
 * Puts a deadline and a slow-progress warning on a batch of per-channel results. Callers feed
 * values through complete, and start arms two timer callbacks. The batch ends either when every
 * channel has a value or when checkTimeout, isPending or complete sees the deadline, in which case
 * failedResult fills the gaps. The list, the timed-out channels and the elapsed time reach
 * onFinished once, outside the lock, after pending timer callbacks are cancelled; cancel ends the
 * batch silently.
 */
package com.brirolin.core.media.source.impl.cloud

import android.os.SystemClock

class CloudDownloadExportTimeout<T>(
    channels: Set<Int>,
    private val timeoutMs: Long,
    private val slowMs: Long,
    private val failedResult: (Int) -> T,
    private val onFinished: (List<T>, Set<Int>, Long) -> Unit,
    private val onSlow: (Set<Int>, Long) -> Unit,
    private val timer: CloudDownloadExportTimer =
        CloudDownloadExportWatchdog,
    private val nowMs: () -> Long =
        SystemClock::elapsedRealtime,
) {
    private data class FinishedResult<T>(
        val results: List<T>,
        val timedOut: Set<Int>,
        val elapsedMs: Long,
    )

    private val lock = Any()
    private val batch = CloudDownloadExportBatch<T>(channels)
    /**
     * Elapsed time counts from construction, not from start, so any delay before start shortens
     * both timers.
     */
    private val startMs = nowMs()
    private val cancelActions = mutableListOf<() -> Unit>()
    private var finished = false
    private var started = false

    fun elapsedMs(): Long =
        (nowMs() - startMs).coerceAtLeast(0L)

    fun cancel() {
        synchronized(lock) {
            finished = true
            batch.cancel()
        }
        runCancelActions()
    }

    // 超时已到时以失败结果补齐未完成的通道并交付。
    fun checkTimeout() {
        val result = synchronized(lock) {
            tryExpire()
        }
        result?.let(::deliver)
    }

    fun isPending(channel: Int): Boolean {
        checkTimeout()
        synchronized(lock) {
            return !finished &&
                channel in batch.pendingChannels()
        }
    }

    fun complete(
        channel: Int,
        value: T,
    ): Boolean {
        var finishedResult: FinishedResult<T>?
        val completed: Boolean
        synchronized(lock) {
            // Expiring first means a value arriving after the deadline is rejected and the
            // timed-out result is delivered instead.
            finishedResult = tryExpire()
            completed = !finished &&
                channel in batch.pendingChannels()
            if (completed) {
                // 累积和完成判定在锁内整段串行。
                finishedResult = batch.accept(channel, value)
                    ?.let {
                        finished = true
                        FinishedResult(
                            it,
                            emptySet(),
                            elapsedMs(),
                        )
                    }
            }
        }
        finishedResult?.let(::deliver)
        // True when the value was taken, not when the batch finished; duplicate and late values
        // give false.
        return completed
    }

    // 超时由 nowMs 判定，调度器只决定唤醒时机；早醒时由后续调用补判。
    fun start() {
        synchronized(lock) {
            if (finished || started) return
            started = true
        }
        fun schedule(delayMs: Long, action: () -> Unit) {
            val cancel = timer.schedule(delayMs, action)
            // If the batch finished while this was being scheduled, runCancelActions may already
            // have run, so the new timer is cancelled here at once.
            val cancelNow = synchronized(lock) {
                if (finished) {
                    true
                } else {
                    cancelActions += cancel
                    false
                }
            }
            if (cancelNow) {
                cancel()
            }
        }
        // Example: slowMs 5000 at elapsed 1200 waits 3800 ms; once that point has passed, the
        // delay is 0.
        schedule((slowMs - elapsedMs()).coerceAtLeast(0L)) {
            val pending = synchronized(lock) {
                if (finished) {
                    emptySet()
                } else {
                    batch.pendingChannels()
                }
            }
            if (pending.isNotEmpty()) {
                onSlow(pending, elapsedMs())
            }
        }
        schedule((timeoutMs - elapsedMs()).coerceAtLeast(0L)) {
            checkTimeout()
        }
    }

    private fun tryExpire(): FinishedResult<T>? {
        if (finished || elapsedMs() < timeoutMs) {
            return null
        }
        // Read before expire, which fills the gaps and finishes the batch, after which
        // pendingChannels is empty.
        val pending = batch.pendingChannels()
        return batch.expire(failedResult)
            ?.let {
                finished = true
                FinishedResult(
                    it,
                    pending,
                    elapsedMs(),
                )
            }
    }

    private fun deliver(result: FinishedResult<T>) {
        runCancelActions()
        onFinished(
            result.results,
            result.timedOut,
            result.elapsedMs,
        )
    }

    private fun runCancelActions() {
        synchronized(lock) {
            // The list is copied and cleared under the lock and run outside it, so each registered
            // cancel runs once.
            cancelActions.toList().also { cancelActions.clear() }
        }.forEach { it() }
    }
}
