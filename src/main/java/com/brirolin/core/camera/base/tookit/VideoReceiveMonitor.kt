package com.brirolin.core.camera.base.tookit

import android.os.SystemClock
import com.brirolin.iot.core.data.statistics.MessageCode
import com.tg.data.http.entity.AVFrames

/**
 * Watches the video frames of one receive loop: stalls, lost frames (sort number gaps), repeated
 * or jumping timestamps, a slow first frame and long key-frame intervals; and measures the
 * average frame rate and bitrate of the run.
 */
class VideoReceiveMonitor(deviceId: String) : StreamReceiveWatch(deviceId, MessageCode.ERROR_810000) {
    private var startedAt = 0L
    private var frames = 0L
    private var bytes = 0L
    private var lastSortNo = -1
    private var lastTimestamp = -1L
    private var lastKeyFrameAt = -1L
    private var firstFrameSeen = false

    override fun launch() {
        startedAt = SystemClock.elapsedRealtime()
        frames = 0
        bytes = 0
        lastSortNo = -1
        lastTimestamp = -1L
        lastKeyFrameAt = -1L
        firstFrameSeen = false
        super.launch()
    }

    /**
     * One frame: its codec, whether it is from device storage (1) or live (0), its sort number,
     * timestamp (ms), sub type, the frame and when the stream was asked for.
     */
    fun update(codecId: Int, readSdcard: Int, sortNo: Int, timestamp: Int, subType: Int, frame: AVFrames?, startedShowAt: Long) {
        val now = SystemClock.elapsedRealtime()
        lastPacketAt = now
        frames++
        bytes += frame?.data?.size ?: 0
        if (!firstFrameSeen) {
            firstFrameSeen = true
            if (startedShowAt > 0 && System.currentTimeMillis() - startedShowAt > FIRST_FRAME_LIMIT_MS) {
                report(MessageCode.WARNING_910008)
            }
        }
        if (lastSortNo >= 0 && sortNo > lastSortNo + 1) {
            report(MessageCode.WARNING_910002)
        }
        lastSortNo = sortNo
        val ts = timestamp.toLong() and 0xffffffffL
        if (lastTimestamp >= 0) {
            when {
                ts == lastTimestamp -> report(MessageCode.WARNING_910000)
                ts - lastTimestamp > MAX_GAP_MS -> report(MessageCode.WARNING_910001)
                ts < lastTimestamp && readSdcard == 0 -> report(MessageCode.WARNING_910007)
            }
        }
        lastTimestamp = ts
        if (frame?.isKeyFrame == true) {
            if (lastKeyFrameAt >= 0 && now - lastKeyFrameAt > KEY_FRAME_INTERVAL_LIMIT_MS) {
                report(MessageCode.WARNING_910009)
            }
            lastKeyFrameAt = now
        }
    }

    private fun elapsedSeconds(): Double = (SystemClock.elapsedRealtime() - startedAt).coerceAtLeast(1L) / 1000.0

    /** frames per second over the run */
    fun avgFps(): Int = if (frames == 0L) 0 else (frames / elapsedSeconds()).toInt()

    /** kbit per second over the run */
    fun avgBitrate(): Int = if (bytes == 0L) 0 else (bytes * 8 / 1000.0 / elapsedSeconds()).toInt()

    companion object {
        private const val MAX_GAP_MS = 3000L
        private const val FIRST_FRAME_LIMIT_MS = 1000L
        private const val KEY_FRAME_INTERVAL_LIMIT_MS = 10_000L
    }
}
