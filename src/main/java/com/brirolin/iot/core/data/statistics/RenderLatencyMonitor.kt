/*
 * Collects timing and transfer figures for one playback session of a single device and sends them
 * as one "client_media_player" statistics event. A session opens with recordConnectStartTimeMs.
 * Association, auth and first-packet milestones are ignored until then and must come later than
 * that start, and each milestone keeps only its first value. Byte, receive-window, bitrate and
 * stutter recorders fill counters independently. reportAndClear derives play duration from
 * elapsedRealtime marks, builds the payload through toMap, enqueues it, and then resets every
 * field so the same instance can track the next session.
 */
package com.brirolin.iot.core.data.statistics

import android.os.SystemClock
import com.brirolin.base.toolkit.DateUtil
import com.tg.appcommon.android.TGLog
import kotlin.math.max

class RenderLatencyMonitor(
    private val deviceId: String,
) {
    /**
     * Zero means no session is open; the milestone recorders and reportAndClear check it before
     * doing anything.
     */
    private var connectStartTimeMs: Long = 0L
    /**
     * Milestone times use 0 for "not yet recorded" and are compared against connectStartTimeMs, so
     * callers must pass them on the same clock as the start time.
     */
    private var networkAssociationTimeMs: Long = 0L
    private var authPasswordTimeMs: Long = 0L
    private var firstPacketTimeMs: Long = 0L
    private var frameRenderingTimeMs: Long = 0L
    private var reportRequested: Boolean = false

    /**
     * 接收时长, 单位秒
     * 可能为0
     */
    private var receiveDurationSeconds: Long = 0

    /**
     * 出图播放时长，单位秒
     * 可能为0
     */
    private var durationSeconds: Long = 0

    /**
     * 出图播放时长，单位毫秒
     */
    private var playDurationMs: Long = 0

    private var dataBytes: Long = 0
    private var p2pMode: String? = null
    private var playType: String? = null
    private var bitrate: Int = 0
    private var peerIp: String? = null
    private var stutterCount: Int = 0
    private var stutterDurationMs: Long = 0L
    /**
     * The -1 sentinels mark elapsed-clock values not yet seen; the checks below test for > 0, so
     * both -1 and 0 read as unset.
     */
    private var frameRenderingElapsedMs: Long = -1L
    private var videoReceiveStartMs: Long = -1L
    private var videoReceiveEndMs: Long = -1L
    private var videoPlayTickMs: Long = -1L
    private var reportElapsedMs: Long = -1L

    /**
     * Status codes are kept in arrival order, including duplicates, until reportAndClear clears
     * them.
     */
    private var p2pStatusCodes = arrayListOf<Int>()

    fun recordConnectStartTimeMs(timeMs: Long) {
        TGLog.d("RenderLatencyMonitor", "recordConnectStartTimeMs deviceId=%s timeMs=%d(%s)", deviceId, timeMs, DateUtil.getStrToTimeWithMs(timeMs))
        // The debug log above runs on every call, but only the first start per session is kept;
        // later calls are ignored until reportAndClear resets the field to 0.
        if (connectStartTimeMs != 0L) return
        connectStartTimeMs = timeMs
        logTimeline("connectStart")
    }

    fun recordNetworkAssociationTimeMs(timeMs: Long) {
        TGLog.d("RenderLatencyMonitor", "recordNetworkAssociationTimeMs deviceId=%s timeMs=%d(%s)", deviceId, timeMs, DateUtil.getStrToTimeWithMs(timeMs))
        // A milestone arriving before any connect start is dropped silently, with no error log.
        if (connectStartTimeMs == 0L) return
        // A time equal to or before the start is rejected and logged, so a zero delta is never
        // stored.
        if (timeMs <= connectStartTimeMs) {
            TGLog.e(
                "RenderLatencyMonitor",
                "recordNetworkAssociationTimeMs invalid deviceId=%s connectStartTimeMs=%d(%s) timeMs=%d(%s)",
                deviceId,
                connectStartTimeMs,
                DateUtil.getStrToTimeWithMs(connectStartTimeMs),
                timeMs,
                DateUtil.getStrToTimeWithMs(timeMs)
            )
            return
        }
        if (networkAssociationTimeMs != 0L) return
        networkAssociationTimeMs = timeMs
        logTimeline("networkAssociation")
    }

    fun recordAuthPasswordTimeMs(timeMs: Long) {
        TGLog.d("RenderLatencyMonitor", "recordAuthPasswordTimeMs deviceId=%s timeMs=%d(%s)", deviceId, timeMs, DateUtil.getStrToTimeWithMs(timeMs))
        if (connectStartTimeMs == 0L) return
        if (timeMs <= connectStartTimeMs) {
            TGLog.e(
                "RenderLatencyMonitor",
                "recordAuthPasswordTimeMs invalid deviceId=%s connectStartTimeMs=%d(%s) timeMs=%d(%s)",
                deviceId,
                connectStartTimeMs,
                DateUtil.getStrToTimeWithMs(connectStartTimeMs),
                timeMs,
                DateUtil.getStrToTimeWithMs(timeMs)
            )
            return
        }
        if (authPasswordTimeMs != 0L) return
        authPasswordTimeMs = timeMs
        logTimeline("authPassword")
    }

    /**
     * With start 1000 and calls at 1200 and then 1300, only 1200 is kept, and the timeline shows
     * first=1200(+200).
     */
    fun recordFirstPacketTimeMs(timeMs: Long) {
        TGLog.d("RenderLatencyMonitor", "recordFirstPacketTimeMs deviceId=%s timeMs=%d(%s)", deviceId, timeMs, DateUtil.getStrToTimeWithMs(timeMs))
        if (connectStartTimeMs == 0L) return
        if (timeMs <= connectStartTimeMs) {
            TGLog.e(
                "RenderLatencyMonitor",
                "recordFirstPacketTimeMs invalid deviceId=%s connectStartTimeMs=%d(%s) timeMs=%d(%s)",
                deviceId,
                connectStartTimeMs,
                DateUtil.getStrToTimeWithMs(connectStartTimeMs),
                timeMs,
                DateUtil.getStrToTimeWithMs(timeMs)
            )
            return
        }
        if (firstPacketTimeMs != 0L) return
        firstPacketTimeMs = timeMs
        logTimeline("firstPacket")
    }

    fun recordFrameRenderingTimeMs(timeMs: Long) {
        TGLog.d("RenderLatencyMonitor", "recordFrameRenderingTimeMs deviceId=%s timeMs=%d(%s)", deviceId, timeMs, DateUtil.getStrToTimeWithMs(timeMs))
        // Unlike the other milestones, rendering is accepted even when no connect start exists; it
        // is only rejected when a start exists and this time is not later than it.
        if (connectStartTimeMs > 0L && timeMs <= connectStartTimeMs) {
            TGLog.e(
                "RenderLatencyMonitor",
                "recordFrameRenderingTimeMs invalid deviceId=%s connectStartTimeMs=%d(%s) timeMs=%d(%s)",
                deviceId,
                connectStartTimeMs,
                DateUtil.getStrToTimeWithMs(connectStartTimeMs),
                timeMs,
                DateUtil.getStrToTimeWithMs(timeMs)
            )
            return
        }
        if (frameRenderingTimeMs != 0L) return
        frameRenderingTimeMs = timeMs
        // The elapsedRealtime mark taken here is the preferred base for play duration in
        // reportAndClear; it is independent of the clock used by timeMs.
        frameRenderingElapsedMs = SystemClock.elapsedRealtime()
        logTimeline("frameRendering")
    }

    fun requestReport() {
        reportRequested = true
    }

    fun isReportRequested(): Boolean = reportRequested

    /**
     * True when no frame has rendered yet, or once the receive window covers at least one full
     * second; after rendering, callers should wait for transfer stats before reporting.
     */
    fun shouldReportNow(): Boolean {
        return frameRenderingTimeMs <= 0L || hasTransferStats()
    }

    /**
     * Subtracts the stored start from the argument, so both must be on the same clock; e.g. start
     * 1000 and 1250 give 250. A zero or negative value on either side gives null, which the
     * timeline prints as "-".
     */
    fun elapsedSinceConnectStartMs(elapsedRealtimeMs: Long): Long? {
        if (connectStartTimeMs <= 0L || elapsedRealtimeMs <= 0L) return null
        return elapsedRealtimeMs - connectStartTimeMs
    }

    /**
     * Adds to a running sum; zero or negative amounts are ignored.
     */
    fun addVideoDataBytes(bytes: Long) {
        if (bytes <= 0L) return
        dataBytes += bytes
    }

    /**
     * Takes the larger of the current count and a reported total, so a lower total can never
     * shrink it: with 500 stored, a total of 300 leaves 500.
     */
    fun recordTotalVideoDataBytes(bytes: Long) {
        if (bytes <= 0L) return
        dataBytes = maxOf(dataBytes, bytes)
    }

    /**
     * Keeps the first positive start of the receive window for the session.
     */
    fun recordVideoReceiveStart(timeMs: Long) {
        if (timeMs <= 0L) return
        if (videoReceiveStartMs > 0L) return
        videoReceiveStartMs = timeMs
    }

    fun recordVideoReceiveEnd(timeMs: Long) {
        if (timeMs <= 0L) return
        // The end only moves forward, so the window and receiveDurationSeconds never shrink. E.g.
        // start 1000 and end 3500 give 2500 ms, which truncates to 2 s; an end of 1800 gives 0 and
        // leaves the value unchanged.
        videoReceiveEndMs = maxOf(videoReceiveEndMs, timeMs)
        if (videoReceiveStartMs > 0L && videoReceiveEndMs > videoReceiveStartMs) {
            val durationMs = videoReceiveEndMs - videoReceiveStartMs
            receiveDurationSeconds = maxOf(receiveDurationSeconds, durationMs / 1000)
        }
    }

    fun recordVideoPlayTick(tickMs: Long) {
        // Keeps the first tick; since the test is <= 0, a zero or negative tick is stored but then
        // replaced by the next call.
        if (videoPlayTickMs <= 0L) {
            videoPlayTickMs = tickMs
        }
    }

    fun hasTransferStats(): Boolean {
        // Becomes true only after the receive window reaches at least 1000 ms.
        return receiveDurationSeconds > 0
    }

    fun recordConnectInfo(p2pMode: String?, peerIp: String?) {
        this.peerIp = peerIp
        this.p2pMode = p2pMode
    }

    fun recordPlayType(type: String) {
        // The first non-empty play type wins for the session; later types are ignored.
        if (playType.isNullOrEmpty()) {
            playType = type
        }
    }

    /**
     * Bitrate is ignored until a play type is set, and then the peak positive value is kept: 800
     * followed by 600 leaves 800.
     */
    fun recordBitrate(value: Int) {
        if (playType.isNullOrEmpty()) {
            return
        }
        if (value <= 0) {
            return
        }
        bitrate = max(bitrate, value)
    }

    fun recordStutterStats(count: Int, durationMs: Long) {
        // Both values are overwritten rather than added, so callers pass running totals for the
        // session.
        stutterCount = count
        stutterDurationMs = durationMs
    }

    fun recordRenderStatus(status: Boolean) {
    }

    fun reportAndClear() {
        // Without a connect start nothing is sent and nothing is reset, so counters from the other
        // recorders carry over until a session with a start is reported.
        if (connectStartTimeMs == 0L) return
        reportElapsedMs = SystemClock.elapsedRealtime()
        // Play duration prefers the render mark, and otherwise falls back to the first play tick,
        // which must then be on the elapsedRealtime clock. E.g. render at 10000 and report at
        // 25400 give 15400 ms, which becomes 15 s.
        val playDurationFromRendering = if (frameRenderingElapsedMs > 0L) {
            reportElapsedMs - frameRenderingElapsedMs
        } else if (videoPlayTickMs > 0L) {
            reportElapsedMs - videoPlayTickMs
        } else {
            0L
        }
        if (playDurationFromRendering > 0L) {
            playDurationMs = playDurationFromRendering
            durationSeconds = playDurationMs / 1000
        }
        // When no receive window was measured, the play duration stands in for it, which also
        // makes "status" true in the payload.
        if (receiveDurationSeconds <= 0 && durationSeconds > 0) {
            receiveDurationSeconds = durationSeconds
        }
        TGLog.d("RenderLatencyMonitor", "reportAndClear deviceId=%s", deviceId)
        val payload = toMap()
        if (payload != null) {
            // Keys are sorted for the log only, so the log line has a stable order; the event
            // itself is built from the payload in its insertion order.
            val payloadString = payload.entries.sortedBy { it.key }.joinToString(", ") { "${it.key}=${it.value}" }
            TGLog.i("RenderLatencyMonitor", "report payload deviceId=%s %s", deviceId, payloadString)
            val statistics = Statistics.create("client_media_player", "APP出图统计")
            payload.forEach { (key, value) ->
                if (key == "uuid") {
                    statistics.deviceId("$value")
                } else {
                    statistics.param(key, value ?: "")
                }
            }
            statistics.enqueue()
        }
        // The reset restores the same sentinels the guards test: 0 for times taken from callers
        // and -1 for elapsed marks, so the next session starts unset.
        connectStartTimeMs = 0L
        networkAssociationTimeMs = 0L
        authPasswordTimeMs = 0L
        firstPacketTimeMs = 0L
        frameRenderingTimeMs = 0L
        frameRenderingElapsedMs = -1L
        reportRequested = false
        receiveDurationSeconds = 0L
        videoReceiveStartMs = -1L
        videoReceiveEndMs = -1L
        durationSeconds = 0L
        playDurationMs = 0L
        videoPlayTickMs = -1L
        reportElapsedMs = -1L
        dataBytes = 0L
        p2pMode = null
        playType = null
        bitrate = 0
        peerIp = null
        stutterCount = 0
        stutterDurationMs = 0L
        p2pStatusCodes.clear()
    }

    fun recordP2pStatusCode(code: Int) {
        p2pStatusCodes.add(code)
    }

    /**
     * toMap changes state as it builds the payload. Once it has run, a missing render time has
     * been filled in, so a later recordFrameRenderingTimeMs call is ignored until reset.
     */
    fun toMap(): Map<String, Any?>? {
        // linkedMapOf keeps the insertion order below.
        val payload = linkedMapOf<String, Any?>()
        payload["uuid"] = deviceId
        payload["start_time"] = connectStartTimeMs
        payload["duration"] = durationSeconds
        payload["receive_duration"] = receiveDurationSeconds
        payload["play_duration_ms"] = playDurationMs
        payload["data_bytes"] = dataBytes
        payload["p2p_mode"] = p2pMode ?: ""
        payload["type"] = playType ?: ""
        payload["bitrate"] = bitrate
        payload["network_association_time"] = networkAssociationTimeMs
        payload["auth_password_time"] = authPasswordTimeMs
        payload["first_packet_time"] = firstPacketTimeMs
        // When no frame was rendered but a first packet arrived, the first-packet time is reported
        // as the render time and also stored in the field.
        if (frameRenderingTimeMs == 0L && firstPacketTimeMs > 0L) {
            frameRenderingTimeMs = firstPacketTimeMs
        }
        payload["frame_rendering_time"] = frameRenderingTimeMs
        payload["status"] = receiveDurationSeconds > 0L
        // Codes are comma-joined in arrival order, e.g. [800004, 800007] gives "800004,800007"; an
        // empty list gives "".
        payload["play_code"] = if (p2pStatusCodes.isNotEmpty()) {
            p2pStatusCodes.joinToString(",")
        } else {
            ""
        }
        payload["stutter_count"] = stutterCount
        // With no stutters, any duration recorded is forced to 0 so the two fields agree.
        if (stutterCount == 0) {
            stutterDurationMs = 0L
        }
        payload["stutter_duration"] = stutterDurationMs
        payload["peer_ip"] = peerIp ?: ""
        return payload
    }

    private fun logTimeline(stage: String) {
        // Builds one log line with every milestone and its offset from the connect start; unset
        // milestones print as "0" with an offset of "-".
        val deviceId = deviceId
        val connectStart = formatTimeMs(connectStartTimeMs)
        val networkAssociation = formatTimeMs(networkAssociationTimeMs)
        val networkAssociationDelta = elapsedSinceConnectStartMs(networkAssociationTimeMs)?.toString() ?: "-"
        val authPassword = formatTimeMs(authPasswordTimeMs)
        val authPasswordDelta = elapsedSinceConnectStartMs(authPasswordTimeMs)?.toString() ?: "-"
        val firstPacket = formatTimeMs(firstPacketTimeMs)
        val firstPacketDelta = elapsedSinceConnectStartMs(firstPacketTimeMs)?.toString() ?: "-"
        val frameRendering = formatTimeMs(frameRenderingTimeMs)
        val frameRenderingDelta = elapsedSinceConnectStartMs(frameRenderingTimeMs)?.toString() ?: "-"
        TGLog.d(
            "RenderLatencyMonitor",
            "timeline(%s) deviceId=%s connectStart=%s assoc=%s(+%s) auth=%s(+%s) first=%s(+%s) render=%s(+%s)",
            stage,
            deviceId,
            connectStart,
            networkAssociation,
            networkAssociationDelta,
            authPassword,
            authPasswordDelta,
            firstPacket,
            firstPacketDelta,
            frameRendering,
            frameRenderingDelta
        )
    }

    companion object {
        /**
         * Zero or negative times print as "0"; any other value prints as the raw number followed
         * by its formatted date in parentheses.
         */
        fun formatTimeMs(timeMs: Long): String {
            if (timeMs <= 0L) return "0"
            return "$timeMs(${DateUtil.getStrToTimeWithMs(timeMs)})"
        }
    }
}
