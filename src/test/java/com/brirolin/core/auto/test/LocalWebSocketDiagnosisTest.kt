package com.brirolin.core.auto.test

import com.brirolin.module.socket.LocalWebSocketConnectionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The push diagnosis screen's WebSocket step reads what the push socket last reported. */
class LocalWebSocketDiagnosisTest {

    @Test
    fun pushStepFollowsThePushSocketsState() {
        LocalWebSocketConnectionStatus.markRemoteDisconnected("ws://localhost/push", "closed by server")
        val down = LocalWebSocketDiagnosis.evaluatePushWebSocket()
        assertFalse(down.success)
        assertEquals("推送 WebSocket 未连接", down.errorMessage)
        assertTrue(down.details, down.details.contains("状态: 未连接"))
        assertTrue(down.details, down.details.contains("原因: closed by server"))

        LocalWebSocketConnectionStatus.markRemoteConnected("ws://localhost/push")
        val up = LocalWebSocketDiagnosis.evaluatePushWebSocket()
        assertTrue(up.success)
        assertEquals("", up.errorMessage)
        assertTrue(up.details, up.details.contains("状态: 已连接"))
        assertTrue(up.details, up.details.contains("地址: ws://localhost/push"))
    }
}
