/*
 * Splits one device's incoming frames by subType into separate buffer controllers, created on
 * first sight, and funnels their output back into single callbacks. A generation counter, raised
 * every time the buffers are cleared, tags each controller's callbacks so that frames and
 * buffering reports from discarded controllers are dropped. Frames are accepted only between
 * launch and destroy; resetForSeek discards the controllers but keeps accepting. One lock guards
 * all state, and listener callbacks run while it is held.
 */
package com.brirolin.core.buffering

import androidx.core.util.Consumer
import com.tg.data.http.entity.AVFrames

class VideoBuffering(private val deviceId: String) {

    data class StreamBufferingState(
            val subType: Int,
            val buffering: Boolean
    )

    private val lock = Any()
    /**
     * Both maps are keyed by subType.
     */
    private val buffers = LinkedHashMap<Int, StreamBufferController>()
    private val bufferingStates = LinkedHashMap<Int, Boolean>()
    private var running = false
    private var generation = 0L
    private var launchChannel = -1
    private var launchTag: String? = null
    private var playbackSpeed = 1

    var onFrameReady: Consumer<AVFrames>? = null

    var onFrameBuffering: Consumer<Boolean>? = null

    var onStreamBuffering: Consumer<StreamBufferingState>? = null

    /**
     * Read only when a controller is created, so a change affects only controllers made after it.
     */
    var enable = VideoBufferingConfigure.mode != BufferMode.OFF

    fun destroy() {
        synchronized(lock) {
            running = false
            clearBuffers()
        }
    }

    fun enqueue(frame: AVFrames) {
        synchronized(lock) {
            if (!running) {
                return
            }
            val subType = frame.subType
            val controller = buffers[subType] ?: run {
                // The generation at creation time, captured by both callbacks so they go quiet
                // once the buffers are cleared.
                val currentGeneration = generation
                // Marked as buffering before the controller exists, so the combined state cannot
                // read false while this stream has not reported yet.
                bufferingStates[subType] = true
                StreamBufferController(subType, deviceId).apply {
                    this.enabled = this@VideoBuffering.enable
                    frameConsumer = Consumer { frame ->
                        dispatchFrame(currentGeneration, frame)
                    }
                    secondaryConsumer = Consumer<Boolean> { buffering ->
                        onSubStreamBuffering(currentGeneration, subType, buffering)
                    }
                    setPlaybackSpeed(this@VideoBuffering.playbackSpeed)
                    // Uses the channel and tag of the most recent launch.
                    startChannel(launchChannel, launchTag)
                }.also { buffers[subType] = it }
            }
            controller.enqueueFrame(frame)
        }
    }

    @JvmOverloads
    fun launch(channel: Int, tag: String? = null) {
        synchronized(lock) {
            // Discards the controllers of any earlier launch, so a relaunch starts every subType
            // fresh.
            clearBuffers()
            launchChannel = channel
            launchTag = tag
            running = true
        }
    }

    fun resetForSeek() {
        synchronized(lock) {
            clearBuffers()
        }
    }

    fun setPlaybackSpeed(value: Int) {
        synchronized(lock) {
            // Values below 1 are clamped; for example, 0 becomes 1.
            playbackSpeed = value.coerceAtLeast(1)
            buffers.values.forEach { it.setPlaybackSpeed(playbackSpeed) }
        }
    }

    private fun dispatchFrame(frameGeneration: Long, avFrames: AVFrames) {
        synchronized(lock) {
            if (running && generation == frameGeneration) {
                onFrameReady?.accept(avFrames)
            }
        }
    }

    private fun onSubStreamBuffering(
            frameGeneration: Long,
            channel: Int,
            buffering: Boolean
    ) {
        synchronized(lock) {
            if (!running || generation != frameGeneration) {
                return
            }
            bufferingStates[channel] = buffering
            onStreamBuffering?.accept(StreamBufferingState(channel, buffering))
            // Combined buffering is true only while every known subType is buffering. For example,
            // stream 0 false and stream 1 true gives false.
            val mediaBuffering = bufferingStates.values.all { it }
            // lastBufferingState is null after a clear, so the first report after a clear is
            // always passed on.
            if (lastBufferingState != mediaBuffering) {
                lastBufferingState = mediaBuffering
                onFrameBuffering?.accept(mediaBuffering)
            }
        }
    }

    private var lastBufferingState: Boolean? = null

    private fun clearBuffers() {
        // Raising the generation first means callbacks from the controllers being destroyed are
        // ignored from now on.
        generation += 1
        buffers.values.forEach { it.destroy() }
        buffers.clear()
        bufferingStates.clear()
        lastBufferingState = null
    }
}

/**
 * 由「已发帧时长+帧数」估算平均帧间隔（毫秒）。
 *
 * @param totalFrameTimeMs 已发帧时长总和（毫秒），正整数
 * @param frameCount 帧数（正整数）
 * @param minMs 间隔下限（毫秒），默认 16（约 60fps）
 * @param maxMs 间隔上限（毫秒），默认 200（约 5fps）
 * @return 估算的帧间隔（毫秒），输入非法或超出合理范围时返回 null
 */
fun estimatedFrameInterval(
    totalFrameTimeMs: Long,
    frameCount: Int,
    minMs: Long = 16,
    maxMs: Long = 200
): Long? {
    if (totalFrameTimeMs <= 0 || frameCount <= 0) return null
    // Rounds half up; for example, 100 ms over 3 frames gives (100+1)/3 = 33, and 250 ms over 3
    // gives 83.
    val interval = (totalFrameTimeMs + frameCount / 2L) / frameCount
    return interval.takeIf { it in minMs..maxMs }
}

/**
 * 由首尾两帧的时间与帧序号估算平均帧间隔（毫秒）。
 * [enabled] 为 false 或帧序号非正时返回 null。
 */
fun estimatedFrameIntervalFromFrames(
    enabled: Boolean,
    startTimeMs: Long,
    startFrameIndex: Int,
    endTimeMs: Long,
    endFrameIndex: Int,
    minMs: Long = 16,
    maxMs: Long = 200
): Long? {
    if (!enabled || startFrameIndex <= 0 || endFrameIndex <= 0) return null
    // The indices count gaps; for example, 0..400 ms with indices 1 to 11 gives 400/10 = 40 ms.
    return estimatedFrameInterval(endTimeMs - startTimeMs, endFrameIndex - startFrameIndex, minMs, maxMs)
}

/**
 * 计算本地播放派发节流间隔（毫秒）：baseInterval / divisor。
 * baseInterval<=0 时返回 0 表示不节流。divisor 钳制≥1，结果下限钳制≥1ms。
 */
fun playbackDispatchInterval(baseInterval: Long, divisor: Int): Long {
    if (baseInterval <= 0L) return 0L
    // For example, 40 ms at divisor 3 gives 13, and 1 ms at divisor 2 gives 0, lifted to 1.
    return (baseInterval / divisor.coerceAtLeast(1)).coerceAtLeast(1L)
}

/**
 * 由缓冲阈值时长估算填满缓冲所需帧数（向上取整）。
 * 阈值或帧间隔未知（<=0）时退化为 1 帧。
 */
fun requiredBufferingFrames(thresholdMs: Long, frameIntervalMs: Long): Long {
    if (thresholdMs <= 0 || frameIntervalMs <= 0) return 1L
    // Ceiling division; for example, 500 ms at 40 ms per frame gives 539/40 = 13 frames.
    return ((thresholdMs + frameIntervalMs - 1) / frameIntervalMs).coerceAtLeast(1L)
}

/**
 * 把「接收缺口+保护量」相加（至少 1ms），并向上对齐到 granularity（毫秒）的整数倍。
 *
 * @param receiveGap 接收缺口（毫秒）
 * @param safetyMargin 保护量（毫秒）
 * @param granularity 阶梯粒度（毫秒）；<=1 视为不量化
 */
fun thresholdForReceiveGap(receiveGap: Long, safetyMargin: Long, granularity: Long): Long {
    // For example, a gap of 230 plus a margin of 50 gives 280, which granularity 100 turns into
    // 300.
    val raw = (receiveGap + safetyMargin).coerceAtLeast(1L)
    if (granularity <= 1L) return raw
    // round up to the next multiple of granularity
    return (raw + granularity - 1) / granularity * granularity
}
