/*
 * Runs one worker thread per stream buffer controller that switches between a buffering phase and
 * a paced dispatch phase. In the buffering phase it waits on the controller's wait lock until the
 * frame queue holds the required frame count, may let a few leading live frames through first, and
 * reports the start and end of buffering through the secondary consumer. In the dispatch phase it
 * takes one frame at a time, hands it to the frame consumer, and sleeps for an interval worked out
 * from frame timestamps and sort numbers. In AUTO mode, queue depth also drives the threshold: an
 * empty or nearly empty queue raises it, and a lasting surplus lowers it.
 */
package com.brirolin.core.buffering

import android.os.SystemClock
import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames

private const val TAG = "VideoBuffering_"

/**
 * The controller is retained at construction. The loop runs while the controller's isActive is
 * true, and when the thread ends it clears isActive itself.
 */
internal class StreamBufferDispatchThread(
        private val controller: StreamBufferController
) : Thread("video_buffer_dispatch") {

    /**
     * True while in the buffering phase. It starts true so frames pile up before any paced
     * dispatch, and it is set again whenever a take leaves the queue empty.
     */
    private var active = true
    /**
     * Timestamp and sortNo of the previously dispatched frame; 0 means none yet, so the first
     * frame gives a zero delta and no pacing.
     */
    private var lastTimestamp = 0L
    private var lastSortNo = 0
    /**
     * readyCount and lastReadyTime only feed the buffer-ready log line.
     */
    private var readyCount: Int = 0
    private var lastReadyTime: Long = 0
    /**
     * Times of the last threshold raise and lower. Raises are spaced at least 100 ms apart, and
     * lowers at least the stable duration apart.
     */
    private var lastIncreaseTime: Long = 0
    private var lastDecreaseTime: Long = 0
    /**
     * The last accepted interval, used as the baseline for spotting a jump to more than double.
     */
    private var lastFrameInterval: Long = 0
    /**
     * Frames released before the first fill. It is never reset, so warmup can happen only once per
     * thread.
     */
    private var warmupFrames = 0

    init {
        controller.retain()
    }

    override fun run() {
        TGLog.i(TAG, "[${controller.logPrefix}][dispatch-thread] started ...")
        lastIncreaseTime = SystemClock.elapsedRealtime()
        lastDecreaseTime = lastIncreaseTime
        try {
            while (controller.isActive) {
                isThresholdPaused()
                val bufferingStart = SystemClock.elapsedRealtime()
                // Fixed before the inner loop, so a finished console event is sent only for a pass
                // that also sent the start event.
                val isConsole = controller.isGapBufferingDetectionEnable && active
                if (active) {
                    // Reports that this sub-stream is buffering; VideoBuffering combines these
                    // per-stream flags.
                    controller.secondaryConsumer?.accept(true)
                    if (isConsole) {
                        controller.lastAdjustedAt = bufferingStart
                        ConsoleEvents.broadcast(
                                ConsoleEvents.Level.NOTICE,
                                controller.deviceId,
                                "video-buffering-start",
                                "channel=${controller.channel}, threshold=${controller.currentThreshold}ms, buffered=${controller.frameQueue.size}"
                        )
                    }
                }
                while (controller.isActive && active) {
                    var loop = false
                    var firstLiveFrame: AVFrames? = null
                    // The size check and wait() share one lock, so a notify on waitLock issued
                    // after the check cannot be lost before the wait begins.
                    synchronized(controller.waitLock) {
                        val firstRealFrame = controller.frameQueue.peek()
                        // A head frame is polled out at once only in AUTO mode, before gap
                        // detection is on, for live (non-playback) frames, and up to the
                        // configured warmup count clamped to 1..8. The first released frame must
                        // be a key frame, so a stream that opens on a non-key frame buffers
                        // normally. For example, with a warmup of 3 and a key frame at the head,
                        // that frame and the next two heads are released, one per pass.
                        firstLiveFrame =
                                if (VideoBufferingConfigure.renderFirstLiveFrameImmediately &&
                                                controller.mode == BufferMode.AUTO &&
                                                !controller.isGapBufferingDetectionEnable &&
                                                warmupFrames <
                                                        VideoBufferingConfigure
                                                                .firstLiveFrameWarmupFrames
                                                                .coerceIn(1, 8) &&
                                                firstRealFrame != null &&
                                                !firstRealFrame.isPlayback() &&
                                                (warmupFrames > 0 || firstRealFrame.isKeyFrame())
                                ) {
                                    warmupFrames += 1
                                    controller.frameQueue.poll()
                                } else {
                                    // Buffering ends once the queue holds requiredFrames. A
                                    // requiredFrames of 0 or less never meets this check, so the
                                    // thread keeps waiting.
                                    if (controller.requiredFrames > 0 &&
                                                    controller.frameQueue.size >=
                                                            controller.requiredFrames
                                    ) {
                                        loop = true
                                        active = false
                                    } else {
                                        // May update the controller's frame interval, so the check
                                        // is repeated because it reads requiredFrames again.
                                        adjustThreshold()
                                        if (controller.requiredFrames > 0 &&
                                                        controller.frameQueue.size >=
                                                                controller.requiredFrames
                                        ) {
                                            loop = true
                                            active = false
                                        } else if (controller.isActive && active) {
                                            (controller.waitLock as java.lang.Object).wait()
                                        }
                                    }
                                    null
                                }
                    }
                    // The warmup frame is dispatched outside the lock. computeFrameInterval seeds
                    // lastTimestamp and lastSortNo, but its result is ignored, so no pacing sleep
                    // follows.
                    firstLiveFrame?.let { warmupFrame ->
                        isThresholdPaused()
                        if (controller.isActive) {
                            computeFrameInterval(warmupFrame)
                            val eventName =
                                    if (warmupFrames == 1) "initial-live-frame"
                                    else "live-startup-frame"
                            TGLog.i(
                                    TAG,
                                    "[${controller.logPrefix}][$eventName] channel=${controller.channel}, sortNo=${warmupFrame.sortNo}, warmup=$warmupFrames, " +
                                            "threshold=${controller.currentThreshold}ms"
                            )
                        }
                    }
                    // Not full yet (a warmup frame was released or the wait returned), so go back
                    // and check again.
                    if (!loop) {
                        continue
                    }
                    // -- buffer is full
                    val bufferingEnd = SystemClock.elapsedRealtime()
                    // Measured from bufferingStart, so it includes any time spent releasing warmup
                    // frames.
                    val hintSpent = bufferingEnd - bufferingStart
                    controller.historyList.add(hintSpent)
                    var occurrenceInterval: Long = 0
                    if (lastReadyTime > 0) {
                        occurrenceInterval = SystemClock.elapsedRealtime() - lastReadyTime
                    }
                    readyCount++
                    TGLog.i(
                            TAG,
                            "[${controller.logPrefix}][dispatch-thread][buffer-ready] size: ${controller.frameQueue.size}, spent: $hintSpent ms， occurrence: $readyCount times, interval-from-last: $occurrenceInterval ms"
                    )
                    lastReadyTime = SystemClock.elapsedRealtime()

                    // The first fill only opens the statistics window. Later fills upload once the
                    // window is over 5 s. For example, 3 fills in 12 s averaging 800 ms give one
                    // report, after which the history is cleared and the window restarts.
                    if (controller.startedAt == 0L) {
                        controller.startedAt = System.currentTimeMillis()
                    } else {
                        val endedAt = System.currentTimeMillis()
                        val duration = endedAt - controller.startedAt
                        if (controller.historyList.size > 0 && duration > 5 * 1000) {
                            // -- upload statistics data
                            val average = controller.historyList.average()
                            val elapsedSeconds = duration / 1000
                            Statistics.create("client_media_monitor", "发生视频缓冲")
                                    .deviceId(controller.deviceId)
                                    .ext(
                                            "最近 $elapsedSeconds 秒，发生 ${controller.historyList.size} 次缓冲，平均耗时 ${average.toInt()} 毫秒"
                                    )
                                    .enqueue()
                            controller.historyList.clear()
                            // -- reset start
                            controller.startedAt = System.currentTimeMillis()
                        }
                    }
                    // Reports that this sub-stream has finished buffering.
                    controller.secondaryConsumer?.accept(false)
                    if (isConsole) {
                        ConsoleEvents.broadcast(
                                ConsoleEvents.Level.INFO,
                                controller.deviceId,
                                "video-buffering-finished",
                                "channel=${controller.channel}, spent=${hintSpent}ms, threshold=${controller.currentThreshold}ms, buffered=${controller.frameQueue.size}"
                        )
                    }

                    // -- enable checking buffer state after buffer full
                    controller.isGapBufferingDetectionEnable = true

                    // Leaves the buffering phase. With gap detection now on, later rebuffering
                    // passes send console events and skip warmup.
                    break
                }
                if (!controller.isActive) {
                    break
                }
                val avFrames = controller.frameQueue.take()
                if (avFrames != null) {
                    isThresholdPaused()
                    // The frame is handed to the frame consumer here, before any pacing sleep.
                    val frameInterval = computeFrameInterval(avFrames)
                    var dispatchInterval = frameInterval
                    // The queue ran dry, so the thread returns to the buffering phase. The
                    // interval is zeroed so the wait starts without a sleep.
                    if (controller.frameQueue.isEmpty()) {
                        // -- dispatch-thread is waiting in above section
                        active = true
                        if (controller.mode == BufferMode.AUTO) {
                            val now = SystemClock.elapsedRealtime()
                            controller.lastAdjustedAt = now
                            // Raises are at most one per 100 ms. lastIncreaseTime moves only when
                            // the controller reports a change, while lastAdjustedAt is refreshed
                            // regardless, which delays any decrease.
                            if (now - lastIncreaseTime >= 100) {
                                val updated =
                                        controller.adjustThreshold(
                                                controller.currentThreshold +
                                                        VideoBufferingConfigure.adaptiveIncreaseStep,
                                                "queue-empty",
                                                resetAnchor = true
                                        )
                                if (updated) {
                                    lastIncreaseTime = now
                                }
                            }
                        }
                        dispatchInterval = 0
                    } else if (controller.mode == BufferMode.AUTO &&
                                    controller.requiredFrames > 0
                    ) {
                        // For example, requiredFrames 10 gives a watermark of 2, and
                        // requiredFrames 3 gives 1 through the floor. A queue at or below it
                        // raises the threshold early, before it runs dry.
                        val lowWatermark = (controller.requiredFrames / 4).coerceAtLeast(1)
                        if (controller.frameQueue.size <= lowWatermark) {
                            val now = SystemClock.elapsedRealtime()
                            controller.lastAdjustedAt = now
                            if (now - lastIncreaseTime >= 100) {
                                val reason =
                                        "low-watermark size=${controller.frameQueue.size}/${controller.requiredFrames}"
                                val updated =
                                        controller.adjustThreshold(
                                                controller.currentThreshold +
                                                        VideoBufferingConfigure.adaptiveIncreaseStep,
                                                reason,
                                                resetAnchor = true
                                        )
                                if (updated) {
                                    lastIncreaseTime = now
                                }
                            }
                        }
                    }
                    // A surplus over requiredFrames is where frames actually pile up.
                    if (controller.frameQueue.size > controller.requiredFrames) {
                        // -- accumulating really occurs in this section
                        if (controller.frameQueue.size - controller.requiredFrames >= 2 &&
                                        dispatchInterval > 0
                        ) {
                            // Dispatch speeds up by 20% when the surplus is at least 2: 40 ms
                            // becomes 32 ms, and 18 ms becomes 14 ms, lifted to 16.
                            dispatchInterval = (dispatchInterval * 4 / 5).coerceAtLeast(16)
                        }
                        if (controller.mode == BufferMode.AUTO) {
                            val now = SystemClock.elapsedRealtime()
                            val stableDuration =
                                    VideoBufferingConfigure.adaptiveDecreaseStableDuration
                            // A decrease needs the stable duration to have passed both since any
                            // adjustment (lastAdjustedAt, also set at each buffering start and
                            // each empty or low-watermark event) and since the last decrease.
                            val stableForAdjustment =
                                    now - controller.lastAdjustedAt >= stableDuration &&
                                            now - lastDecreaseTime >= stableDuration
                            if (stableForAdjustment &&
                                            controller.currentThreshold >
                                                    VideoBufferingConfigure.minAdaptiveThreshold
                            ) {
                                val reason =
                                        "stable-overflow size=${controller.frameQueue.size}/${controller.requiredFrames}"
                                val updated =
                                        controller.adjustThreshold(
                                                controller.currentThreshold -
                                                        VideoBufferingConfigure
                                                                .adaptiveDecreaseStep,
                                                reason,
                                                resetAnchor = false
                                        )
                                if (updated) {
                                    lastDecreaseTime = now
                                }
                            }
                        }
                    }
                    // The interval is divided by the playback speed; for example, 40 ms at speed 2
                    // becomes 20 ms, and 0 means no sleep.
                    val playbackInterval =
                            playbackDispatchInterval(dispatchInterval, controller.playbackSpeed)
                    if (playbackInterval > 0) {
                        try {
                            // An interrupted sleep is ignored, and the loop carries on checking
                            // isActive.
                            Thread.sleep(playbackInterval)
                        } catch (error: Throwable) {}
                    }
                }
            }
        } catch (error: Throwable) {
            TGLog.i(TAG, "[${controller.logPrefix}][dispatch-thread] caught error: $error")
        }
        // Runs after a normal exit or a caught error alike, so the controller is marked inactive
        // whenever this thread ends.
        controller.isActive = false
        TGLog.i(TAG, "[${controller.logPrefix}][dispatch-thread][run] STOP.")
    }

    // Dispatch is never paused here; always reports false.
    private fun isThresholdPaused(): Boolean {
        return false
    }

    /**
     * Changes only the frame interval, not the threshold. If the queue holds more than two frames
     * spanning at least the current threshold, the span divided by the number of gaps gives the
     * interval. For example, 5 frames stamped 0..160 give (160+2)/4 = 40 ms. Shorter spans, or
     * estimates outside 16..200 ms, leave the controller unchanged.
     */
    private fun adjustThreshold() {
        val size: Int = controller.frameQueue.size
        if (size <= 2) {
            return
        }
        val head: AVFrames = controller.frameQueue.first()
        val tail: AVFrames = controller.frameQueue.last()
        var duration: Long = tail.timestamp - head.timestamp
        if (duration < controller.currentThreshold) {
            return
        }
        val estimatedInterval =
                estimatedFrameInterval(
                        totalFrameTimeMs = duration,
                        frameCount = size - 1,
                        minMs = 16,
                        maxMs = 200
                )
        if (estimatedInterval != null) {
            controller.updateFrameInterval(estimatedInterval, "buffer size=$size duration=$duration")
        }
    }

    /**
     * Dispatches the frame, then derives the pacing interval from the timestamp and sortNo deltas
     * to the previous frame. It returns 0 when there is no reliable interval.
     */
    private fun computeFrameInterval(avFrames: AVFrames): Long {
        controller.frameConsumer?.accept(avFrames)
        val timestampDelta = if (lastTimestamp == 0L) 0L else (avFrames.timestamp - lastTimestamp)
        val sortNoDelta = if (lastSortNo == 0) 0 else (avFrames.sortNo - lastSortNo)
        lastTimestamp = avFrames.timestamp
        lastSortNo = avFrames.sortNo

        // With sort numbers, the interval is the delta divided by the sortNo step; for example,
        // 120 ms over a step of 3 gives 40 ms. Without a usable sortNo step, a raw delta of
        // 16..200 ms is used as it is, for example 80 ms. Anything else gives 0.
        val interval =
                estimatedFrameInterval(
                        totalFrameTimeMs = timestampDelta,
                        frameCount = sortNoDelta,
                        minMs = 16,
                        maxMs = 200
                ) ?: if (sortNoDelta > 0 || 16 > timestampDelta || timestampDelta >= 201) {
                    0L
                } else {
                    timestampDelta
                }
        // On a sync-time frame, an interval more than double the baseline returns 0 without
        // replacing the baseline.
        if (lastFrameInterval > 0 &&
                        avFrames.syncTimeDetected &&
                        interval > lastFrameInterval * 2
        ) {
            TGLog.i(
                    TAG,
                    "[${controller.logPrefix}][createDispatchThread][reset-sleep] frameRenderInterval:$interval reset to 0 , timestamp :${avFrames.timestamp} "
            )
            TGLog.e(
                    TAG,
                    "[1001003]视频帧间隔较长，${lastFrameInterval}s，请检查视频流时间戳，参考值：80-120ms"
            )
            return 0
        } else if (interval > 2000) {
            TGLog.i(
                    TAG,
                    "[${controller.logPrefix}][createDispatchThread][reset-sleep] frameRenderInterval:$interval reset to 0L , timestamp :${avFrames.timestamp} "
            )
            return 0
        }
        // Only accepted intervals become the baseline, so a rejected jump is compared against the
        // older value next time.
        lastFrameInterval = interval
        return interval
    }
}
