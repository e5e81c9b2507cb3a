package com.brirolin.core.camera.base.tookit

import android.os.SystemClock
import com.brirolin.iot.core.data.statistics.MessageCode

/**
 * Watches the audio packets of one receive loop: stalls, repeated and jumping timestamps.
 */
class AudioReceiveMonitor(deviceId: String) : StreamReceiveWatch(deviceId, MessageCode.ERROR_810001) {
    private var lastTimestamp = -1L

    override fun launch() {
        lastTimestamp = -1L
        super.launch()
    }

    fun update(codecId: Int, timestamp: Int, size: Int, flags: Int) {
        lastPacketAt = SystemClock.elapsedRealtime()
        val ts = timestamp.toLong() and 0xffffffffL
        if (lastTimestamp >= 0) {
            when {
                ts == lastTimestamp -> report(MessageCode.WARNING_910004)
                ts - lastTimestamp > MAX_GAP_MS -> report(MessageCode.WARNING_910005)
                ts < lastTimestamp -> report(MessageCode.WARNING_910006)
            }
        }
        lastTimestamp = ts
    }

    companion object {
        private const val MAX_GAP_MS = 1000L
    }
}
