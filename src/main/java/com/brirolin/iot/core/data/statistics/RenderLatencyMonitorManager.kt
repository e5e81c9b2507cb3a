/*
 * Keeps one RenderLatencyMonitor per device id and forwards timing and stream events to it through
 * static methods that Java can call. Only recordConnectStartTimeMs and recordFrameRenderingTimeMs
 * create a monitor. Every other record call is silently dropped while no monitor exists for that
 * id, so one of those two must run before a session's other events can be kept. reportAndClear
 * reports the monitor and then drops it, so the next session for that id starts with a new
 * monitor.
 */
package com.brirolin.iot.core.data.statistics

import java.util.concurrent.ConcurrentHashMap

object RenderLatencyMonitorManager {

    /**
     * Keyed by device id. An entry lives from the first creating call until remove or
     * reportAndClear runs for that id.
     */
    private val monitorMap = ConcurrentHashMap<String, RenderLatencyMonitor>()

    @JvmStatic
    fun addVideoDataBytes(deviceId: String, bytes: Long) {
        monitorMap[deviceId]?.addVideoDataBytes(bytes)
    }

    @JvmStatic
    fun getMonitor(deviceId: String): RenderLatencyMonitor? = monitorMap[deviceId]

    @JvmStatic
    fun recordAuthPasswordTimeMs(deviceId: String, timeMs: Long) {
        monitorMap[deviceId]?.recordAuthPasswordTimeMs(timeMs)
    }

    @JvmStatic
    fun recordBitrate(deviceId: String, bitrate: Int) {
        monitorMap[deviceId]?.recordBitrate(bitrate)
    }

    @JvmStatic
    fun recordConnectInfo(deviceId: String, connectInfo: String?, extraInfo: String?) {
        monitorMap[deviceId]?.recordConnectInfo(connectInfo, extraInfo)
    }

    @JvmStatic
    fun recordConnectStartTimeMs(deviceId: String, timeMs: Long) {
        // getOrPut runs under synchronized(this), so two threads creating a monitor for the same
        // id get one shared instance. The record call itself runs outside the lock.
        return synchronized(this) { monitorMap.getOrPut(deviceId) { RenderLatencyMonitor(deviceId) } }.recordConnectStartTimeMs(timeMs)
    }

    @JvmStatic
    fun recordFirstPacketTimeMs(deviceId: String, timeMs: Long) {
        monitorMap[deviceId]?.recordFirstPacketTimeMs(timeMs)
    }

    @JvmStatic
    fun recordFrameRenderingTimeMs(deviceId: String, timeMs: Long) {
        // Creates the monitor on demand, in the same way as recordConnectStartTimeMs.
        return synchronized(this) { monitorMap.getOrPut(deviceId) { RenderLatencyMonitor(deviceId) } }.recordFrameRenderingTimeMs(timeMs)
    }

    @JvmStatic
    fun recordNetworkAssociationTimeMs(deviceId: String, timeMs: Long) {
        monitorMap[deviceId]?.recordNetworkAssociationTimeMs(timeMs)
    }

    @JvmStatic
    fun recordP2pStatusCode(deviceId: String, statusCode: Int) {
        monitorMap[deviceId]?.recordP2pStatusCode(statusCode)
    }

    @JvmStatic
    fun recordPlayType(deviceId: String, playType: String) {
        monitorMap[deviceId]?.recordPlayType(playType)
    }

    @JvmStatic
    fun recordStutterStats(deviceId: String, count: Int, durationMs: Long) {
        monitorMap[deviceId]?.recordStutterStats(count, durationMs)
    }

    @JvmStatic
    fun recordVideoPlayTickElapsedMs(deviceId: String, elapsedMs: Long) {
        monitorMap[deviceId]?.recordVideoPlayTick(elapsedMs)
    }

    @JvmStatic
    fun recordVideoReceiveEnd(deviceId: String, timeMs: Long) {
        monitorMap[deviceId]?.recordVideoReceiveEnd(timeMs)
    }

    @JvmStatic
    fun recordVideoReceiveStart(deviceId: String, timeMs: Long) {
        monitorMap[deviceId]?.recordVideoReceiveStart(timeMs)
    }

    @JvmStatic
    fun remove(deviceId: String) {
        monitorMap.remove(deviceId)
    }

    @JvmStatic
    fun reportAndClear(deviceId: String) {
        // An unknown id returns at once, so a second call for the same session reports nothing.
        val monitor = monitorMap[deviceId] ?: return
        monitor.reportAndClear()
        remove(deviceId)
    }

}
