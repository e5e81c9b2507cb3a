/*
 * Turns the local WebSocket status snapshot into a PushConfigResult for automated push tests.
 * success mirrors isConnected. details is a five-line summary of link name, state, address, reason
 * and update time, and each field has a placeholder when it is empty.
 */
package com.brirolin.core.auto.test

import com.brirolin.module.socket.LocalWebSocketConnectionStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Derives auto-test-friendly results from the local WebSocket snapshot.
 */
internal object LocalWebSocketDiagnosis {

    fun evaluatePushWebSocket(): PushConfigResult {
        val snapshot = LocalWebSocketConnectionStatus.remoteSnapshot()
        return describeSnapshot(snapshot)
    }

    fun describeSnapshot(snapshot: LocalWebSocketConnectionStatus.Snapshot): PushConfigResult {
        val success = snapshot.isConnected
        val connection = snapshot.connectionName.ifEmpty { "WebSocket" }
        // Any state string other than the three known ones maps to the unknown label.
        val state = when (snapshot.state) {
            "CONNECTED" -> "已连接"
            "CONNECTING" -> "连接中"
            "DISCONNECTED" -> "未连接"
            else -> "未知"
        }
        val address = snapshot.url.ifEmpty { "未设置" }
        val reason = snapshot.reason.ifEmpty { "无" }
        // An update time of 0 or less counts as unset. Otherwise it is shown as local hour, minute
        // and second only, with the date dropped.
        val updatedAt = if (snapshot.updateTimeMs > 0L) {
            SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(snapshot.updateTimeMs))
        } else {
            "无"
        }
        val details = buildString {
            append("链路: ").append(connection).append('\n')
            append("状态: ").append(state).append('\n')
            append("地址: ").append(address).append('\n')
            append("原因: ").append(reason).append('\n')
            append("更新时间: ").append(updatedAt)
        }

        // errorMessage is empty on success. Otherwise it names the link, for example "WebSocket
        // 未连接" when connectionName is empty.
        return PushConfigResult(
            success = success,
            errorMessage = if (success) "" else "$connection 未连接",
            details = details
        )
    }
}
