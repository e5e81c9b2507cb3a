/*
 * Sits between a frame source and a consumer, either passing each frame straight to frameConsumer
 * or putting it in frameQueue and waking waiters on waitLock, where a StreamBufferDispatchThread
 * started by startChannel is given this controller. It derives a frame interval from sortNo and
 * timestamp deltas (median of recent samples) and turns the millisecond threshold into
 * requiredFrames. In AUTO mode, long receive gaps raise the threshold, which is clamped, cached in
 * a process-wide map by device, channel, connection and subType, and saved with its update time.
 * startChannel reuses a saved value only within the configured TTL. startChannel resets all
 * per-channel state, stops any previous dispatch thread and must run before frames are buffered,
 * since active starts false.
 */
package com.brirolin.core.buffering

import android.os.SystemClock
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.address
import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.max

/**
 * subType and deviceId both go into the threshold key, so each substream of one device keeps its
 * own adaptive threshold.
 */
class StreamBufferController(private val subType: Int, internal val deviceId: String) {
    internal var startedAt: Long = 0L
    /**
     * Bookkeeping for the direct-dispatch start phase: the last timestamp seen and the timestamp
     * span forwarded without buffering.
     */
    private var offOnLastTimestamp: Long = 0L
    private var offOnDispatchedDuration = 0L
    /**
     * Receives every frame that bypasses the queue; while it is null, such frames are dropped.
     */
    var frameConsumer: Consumer<AVFrames>? = null
    var secondaryConsumer: Consumer<Boolean>? = null

    // 所需的帧缓冲数
    @Volatile
    internal var requiredFrames: Long = 0L

    // 是否活动(并不表示是否有数据流出)
    @Volatile
    private var active = false
    private var dispatchThread: StreamBufferDispatchThread? = null
    /**
     * Anchor for interval sampling: the last frame with sortNo > 0 seen while active, cleared by
     * resetFrameState.
     */
    private var anchorTimestamp = 0L
    private var anchorSortNo = 0
    private var anchorValid = false

    /**
     * Set to SystemClock.elapsedRealtime() by startChannel, by adjustThreshold when resetAnchor is
     * true, and when a receive gap finds the threshold already high enough.
     */
    @Volatile internal var lastAdjustedAt = 0L

    /**
     * Snapshot of the previous arrival, used only for gap detection; updated for every frame, even
     * when buffering is disabled or inactive.
     */
    private var lastReceiveTime = 0L
    private var lastFrameTimestamp = 0L
    private var lastSortNo = 0
    private var hasReceivedFrame = false

    @Volatile
    private var gapCheckEnabled = false
    /**
     * Unbounded, so put never blocks the caller; destroy empties it.
     */
    val frameQueue = LinkedBlockingQueue<AVFrames>()

    // 对象锁队列用于阻塞
    internal val waitLock = Object()

    // 更新阈值的锁
    private val thresholdLock = Object()

    // 延迟阈值，单位毫秒：活动过程中可能被自适应调整
    @Volatile
    private var threshold = if (VideoBufferingConfigure.mode == BufferMode.FIXED) {
        VideoBufferingConfigure.threshold
    } else {
        VideoBufferingConfigure.coldStartThreshold
    }

    // 全局Buffer开关, 只在内部维护状态
    var enabled = VideoBufferingConfigure.mode != BufferMode.OFF
    internal val mode = VideoBufferingConfigure.mode
    internal var channel: Int = -1
    private var connectionType: String = "DIRECT"

    @Volatile
    private var bufferState = 1

    /**
     * -1 means unknown; requiredFrames is not recomputed while it is not positive.
     */
    @Volatile internal var frameInterval = -1L
    /**
     * Window of at most 5 interval samples, accessed here only while holding its own monitor.
     */
    private val intervalSamples = ArrayDeque<Long>(5)
    internal var logPrefix = ""
    internal val historyList = ArrayList<Long>()

    @Volatile
    internal var playbackSpeed = 1

    internal var isActive: Boolean
        get() = active
        set(value) {
            active = value
        }

    internal var isGapBufferingDetectionEnable: Boolean
        get() = gapCheckEnabled
        set(value) {
            gapCheckEnabled = value
        }

    internal val currentThreshold: Long
        get() = threshold

    /**
     * For example deviceId "cam1", channel 0, connection "RLY", subType 1 give "cam1:0:RLY:1".
     */
    private val thresholdKey: String
        get() = "$deviceId:$channel:$connectionType:$subType"

    /**
     * notifyAll must run while holding waitLock's monitor, otherwise it throws
     * IllegalMonitorStateException.
     */
    private fun signalFrames() {
        synchronized(waitLock) {
            waitLock.notifyAll()
        }
    }

    /**
     * Only AUTO mode after startChannel has set a channel persists. The in-memory map is written
     * first, so stableThreshold sees the value even if the preference write fails, and runCatching
     * swallows any such failure.
     */
    private fun persistThreshold() {
        if (mode != BufferMode.AUTO || channel < 0) {
            return
        }
        val key = thresholdKey
        thresholdByKey[key] = threshold
        val value = threshold
        runCatching {
            GlobalApplicationContext.application()?.let { application ->
                PreferenceUtil.setLong(application, KEY_TG_VIDEO_BUFFERING_THRESHOLD_VALUE + key, value)
                PreferenceUtil.setLong(application, KEY_TG_VIDEO_BUFFERING_THRESHOLD_UPDATE_AT + key, System.currentTimeMillis())
            }
        }
    }

    // 优先使用内存中的阈值，否则读取未过期的持久化阈值
    private fun stableThreshold(): Long? {
        val key = thresholdKey
        return thresholdByKey[key] ?: loadStableThreshold(key)
    }

    /**
     * The return null inside runCatching leaves the function. A missing or expired update time
     * removes both keys, and a stored value that is not positive also yields null.
     */
    private fun loadStableThreshold(key: String): Long? {
        return runCatching {
            val application = GlobalApplicationContext.application() ?: return null
            val updatedAt = PreferenceUtil.getLong(application, KEY_TG_VIDEO_BUFFERING_THRESHOLD_UPDATE_AT + key)
            val now = System.currentTimeMillis()
            if (updatedAt <= 0L || now - updatedAt > VideoBufferingConfigure.stableThresholdTtlMs) {
                PreferenceUtil.remove(application, KEY_TG_VIDEO_BUFFERING_THRESHOLD_VALUE + key)
                PreferenceUtil.remove(application, KEY_TG_VIDEO_BUFFERING_THRESHOLD_UPDATE_AT + key)
                return null
            }
            PreferenceUtil.getLong(application, KEY_TG_VIDEO_BUFFERING_THRESHOLD_VALUE + key).takeIf { it > 0L }
        }.getOrNull()
    }

    private fun resetFrameState() {
        frameInterval = -1L
        anchorTimestamp = 0L
        anchorSortNo = 0
        anchorValid = false
        synchronized(intervalSamples) {
            intervalSamples.clear()
        }
    }

    /**
     * Cleared in startChannel and fed every frame when dynamic frame interval is enabled.
     */
    private val frameIntervalTracker = FrameRateCalculator(this)

    init {
        logPrefix = "${address()}/subType=$subType"
        TGLog.i(TAG, "[$logPrefix][$logPrefix][init] ${VideoBufferingConfigure.mode} $threshold")
        // A non-positive configured threshold makes construction throw IllegalArgumentException.
        require(threshold > 0L) { "threshold configure error with \"threshold\" = $threshold" }
    }

    /**
     * 新的数据通道开始
     * 在进入时重新初始化
     */
    fun startChannel(channel: Int, connectionType: String?) {
        this.channel = channel
        // Null or blank gives "DIRECT"; "rly" becomes "RLY", which selects the relay cold-start
        // value.
        this.connectionType = connectionType?.uppercase(Locale.ROOT)?.ifBlank { "DIRECT" } ?: "DIRECT"
        val minThreshold = VideoBufferingConfigure.minAdaptiveThreshold
        // Raising max to at least min keeps coerceIn from throwing when the configured bounds are
        // inverted.
        val maxThreshold = max(minThreshold, VideoBufferingConfigure.maxAdaptiveThreshold)
        val coldStartThreshold = (if (this.connectionType == "RLY") {
            VideoBufferingConfigure.relayColdStartThreshold
        } else {
            VideoBufferingConfigure.coldStartThreshold
        }).coerceIn(minThreshold, maxThreshold)
        val baseThreshold = when (mode) {
            BufferMode.FIXED -> VideoBufferingConfigure.threshold
            // A saved value is never below the cold-start value: with min 200, max 3000 and cold
            // start 800, a saved 500 gives 800 and a saved 5000 gives 3000.
            BufferMode.AUTO -> stableThreshold()?.let { max(it, coldStartThreshold).coerceIn(minThreshold, maxThreshold) } ?: coldStartThreshold
            BufferMode.OFF -> minThreshold
        }
        threshold = baseThreshold
        requiredFrames = 0
        frameIntervalTracker.clear()
        resetFrameState()
        lastReceiveTime = 0L
        lastFrameTimestamp = 0L
        lastSortNo = 0
        hasReceivedFrame = false
        gapCheckEnabled = false
        lastAdjustedAt = SystemClock.elapsedRealtime()
        startedAt = 0L

        historyList.clear()

        // Runs after the resets: it stops the previous thread and clears the queue, and buffering
        // is switched back on below only if enabled.
        destroy()
        TGLog.i(
            TAG,
            "[$logPrefix][launch] enable=$enabled, channel=$channel, connection=${this.connectionType}, threshold=$threshold"
        )
        ConsoleEvents.enqueue(
            ConsoleEvents.Level.DEBUG,
            deviceId,
            "video-buffering-init",
            "mode=$mode, channel=$channel, connection=${this.connectionType}, threshold=${threshold}ms"
        )
        // With no thread running, enqueueFrame forwards every frame directly.
        if (!enabled) {
            return
        }
        // 重置起播直出阶段的统计
        offOnDispatchedDuration = 0L
        offOnLastTimestamp = 0L
        // 启动线程
        active = true
        // active is set before start so the new thread sees the controller active from the first
        // check.
        dispatchThread = StreamBufferDispatchThread(this).apply { start() }
    }

    /**
     * 计算缓冲帧数：只有帧间隔frameInterval大于0时才计算
     */
    private fun calculateBufferingSize() {
        if (frameInterval > 0) {
            requiredFrames = requiredBufferingFrames(threshold.toLong(), frameInterval)
            TGLog.i(TAG, "[$logPrefix][calculateBufferingSize]     |__ requiredBufferingSize = $requiredFrames threshold = $threshold frameInterval=$frameInterval")
        }
    }

    internal fun updateFrameInterval(candidate: Long, reason: String?) {
        // For an even count this takes the upper middle: samples 40, 33, 50, 40 sort to 33, 40,
        // 40, 50, and index 2 gives 40.
        val median = synchronized(intervalSamples) {
            if (intervalSamples.size >= 5) {
                intervalSamples.removeFirst()
            }
            intervalSamples.addLast(candidate)
            intervalSamples.sorted()[intervalSamples.size / 2]
        }
        // An unchanged median skips logging and the requiredFrames recomputation.
        if (median == frameInterval) {
            return
        }
        frameInterval = median
        TGLog.i(TAG, "[$logPrefix][frame-interval] interval=$frameInterval candidate=$candidate reason=$reason")
        calculateBufferingSize()
    }

    /**
     * 入队一帧：检测接收间隔异常，使用sortNo和timestamp计算帧间隔（取最近若干次的中位数），
     * 再投递到缓冲队列
     */
    fun enqueueFrame(frame: AVFrames) {
        val receiveTime = SystemClock.elapsedRealtime()
        // The previous values are read before being overwritten, so the deltas below compare this
        // frame with the one before it.
        val previousReceiveTime = lastReceiveTime
        val previousFrameTimestamp = lastFrameTimestamp
        val previousSortNo = lastSortNo
        val receivedAnyFrame = hasReceivedFrame
        lastReceiveTime = receiveTime
        lastFrameTimestamp = frame.timestamp
        lastSortNo = frame.sortNo
        hasReceivedFrame = true
        if (active && gapCheckEnabled && mode == BufferMode.AUTO && receivedAnyFrame && previousReceiveTime > 0L) {
            val arrivalDelta = receiveTime - previousReceiveTime
            val timestampDelta = frame.timestamp - previousFrameTimestamp
            val sortDelta = frame.sortNo - previousSortNo
            // A gap counts when arrival spacing beats media spacing by 300 ms or more, or sortNo
            // skipped: arrival 900 ms apart with timestamps 40 ms apart gives 860 ≥ 300.
            val arrivalExceedsMediaInterval = arrivalDelta - timestampDelta >= 300L
            val sortGap = sortDelta > 1
            if (arrivalDelta >= 300L && (arrivalExceedsMediaInterval || sortGap)) {
                val candidate = thresholdForReceiveGap(
                    arrivalDelta,
                    VideoBufferingConfigure.receiveGapSafetyMargin,
                    granularity = 50L
                )
                // Receive gaps only ever raise the threshold; a candidate at or below it just
                // refreshes lastAdjustedAt.
                if (candidate > threshold) {
                    adjustThreshold(candidate, "receive-gap=$arrivalDelta media-gap=$timestampDelta", resetAnchor = true)
                } else {
                    // 已达到目标阈值时只刷新调整时间点
                    lastAdjustedAt = SystemClock.elapsedRealtime()
                }
            }
        }
        if (VideoBufferingConfigure.enableDynamicFrameInterval) {
            // 计算当前帧与上一帧的时间间隔
            frameIntervalTracker.addFrame(frame.timestamp, frame.sortNo)
            // 写入上一帧间隔
            frame.setPreviousFrameInterval(synchronized(frameIntervalTracker) {
                frameIntervalTracker.frameIntervalMs
            })
        }
        // 关闭了缓冲机制, 直接转发
        if (!enabled) {
            // Disabled mode still ran gap bookkeeping and interval tracking above.
            frameConsumer?.accept(frame)
            return
        }

        // 追赶模式
        if (VideoBufferingConfigure.offOnStartThreshold > 0
            && offOnDispatchedDuration <= VideoBufferingConfigure.offOnStartThreshold) {
            TGLog.i(
                TAG,
                "[$logPrefix][enqueue][off_on_start] offOnStartThreshold = ${VideoBufferingConfigure.offOnStartThreshold}"
            )
            TGLog.i(
                TAG,
                "[$logPrefix][enqueue][off_on_start] flags:${frame.flags}  sortNo: ${frame.sortNo}  timestamp:${frame.timestamp}"
            )
            if (offOnLastTimestamp != 0L) {
                offOnDispatchedDuration += frame.timestamp - offOnLastTimestamp
                TGLog.i(
                    TAG,
                    "[$logPrefix][enqueue][off_on_start]     |__ dispatched duration = $offOnDispatchedDuration"
                )
                offOnLastTimestamp = frame.timestamp
                // 在允许范围内
                if (offOnDispatchedDuration <= VideoBufferingConfigure.offOnStartThreshold) {
                    frameConsumer?.accept(frame)
                    return
                }
            } else {
                offOnLastTimestamp = frame.timestamp
                TGLog.i(
                    TAG,
                    "[$logPrefix][enqueue][off_on_start]     |__ initial frame, directly dispatch."
                )
                frameConsumer?.accept(frame)
                return
            }
        }

        // 数据流传递中...
        if (active) {
            // 有sortNo优先使用sortNo做帧间隔
            if (frame.sortNo > 0) {
                val prevTimestamp = anchorTimestamp
                val prevSortNo = anchorSortNo
                val prevValid = anchorValid
                anchorTimestamp = frame.timestamp
                anchorSortNo = frame.sortNo
                anchorValid = true
                if (prevValid && prevSortNo > 0) {
                    val timestampDelta = frame.timestamp - prevTimestamp
                    val sortDelta = frame.sortNo - prevSortNo
                    // Bounds of 16 and 200 ms are passed; a null result is only logged and leaves
                    // the interval unchanged.
                    val sampledInterval = estimatedFrameIntervalFromFrames(
                        enabled = prevValid,
                        startTimeMs = prevTimestamp,
                        startFrameIndex = prevSortNo,
                        endTimeMs = frame.timestamp,
                        endFrameIndex = frame.sortNo,
                        minMs = 16L,
                        maxMs = 200L
                    )
                    if (sampledInterval == null) {
                        TGLog.i(TAG, "[$logPrefix][enqueue] ignore interval timestampDelta=$timestampDelta sortDelta=$sortDelta")
                    } else {
                        updateFrameInterval(sampledInterval, "frames timestampDelta=$timestampDelta sortDelta=$sortDelta")
                    }
                } else {
                    TGLog.i(TAG, "[$logPrefix][enqueue] interval anchor timestamp=${frame.timestamp} sortNo=${frame.sortNo}")
                }
            }

            frameQueue.put(frame)
            // Waiters are woken only after the frame is in the queue.
            signalFrames()
        }
    }

    /**
     * Runs under thresholdLock so concurrent raises apply one at a time. The candidate is clamped
     * to the adaptive range, and false means the clamped value equals the current threshold, so
     * nothing is recomputed or persisted.
     */
    internal fun adjustThreshold(candidate: Long, reason: String, resetAnchor: Boolean): Boolean {
        synchronized(thresholdLock) {
            val minThreshold = VideoBufferingConfigure.minAdaptiveThreshold
            val maxThreshold = max(minThreshold, VideoBufferingConfigure.maxAdaptiveThreshold)
            val next = candidate.coerceIn(minThreshold, maxThreshold)
            if (next == threshold) {
                return false
            }
            val previous = threshold
            threshold = next
            if (resetAnchor) {
                lastAdjustedAt = SystemClock.elapsedRealtime()
            }
            calculateBufferingSize()
            persistThreshold()
            TGLog.i(TAG, "[$logPrefix][auto-adaptive] $previous -> $threshold, frames=$requiredFrames, reason=$reason")
            return true
        }
    }
    fun setPlaybackSpeed(speed: Int) {
        // Values below 1 become 1.
        playbackSpeed = speed.coerceAtLeast(1)
    }

    /** The dispatch thread holds the controller: it stays active until destroy(). */
    internal fun retain() {
        active = true
    }

    /** Stops dispatching and drops the buffered frames. */
    fun destroy() {
        // active is cleared before waking waiters, so woken threads see the controller as stopped;
        // enabled and threshold are left unchanged.
        active = false
        signalFrames()
        dispatchThread?.interrupt()
        dispatchThread = null
        frameQueue.clear()
    }

    companion object {
        private const val TAG = "VideoBuffering_"
        private const val KEY_TG_VIDEO_BUFFERING_THRESHOLD_VALUE = "tg_video_buffering_threshold_value:"
        private const val KEY_TG_VIDEO_BUFFERING_THRESHOLD_UPDATE_AT = "tg_video_buffering_threshold_updated_at:"
        /**
         * Shared by all controllers in the process; entries here never expire, unlike the
         * persisted copy.
         */
        private val thresholdByKey = ConcurrentHashMap<String, Long>()
    }
}
