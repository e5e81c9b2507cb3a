package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.ixdevex.icam.data.common.result.Result

interface DeviceCmdRequest<T> {

    val name: String

    val requestCmd: Int

    val expectRespCmd: Int

    fun payload(): ByteArray?

    fun matches(cmd: Int, resultData: ByteArray): Boolean

    fun parse(cmd: Int, resultData: ByteArray): Result<T>

    val timeoutMs: Long

    /**
     * Both command codes are formatted with formatDeviceCmd. The connection state and pending
     * count come from the caller, not from the request.
     */
    fun timeoutMessage(deviceConnected: Boolean, pendingSendActions: Int): String {
        return ("request timeout"
                + " requestCmd=" + requestCmd.formatDeviceCmd()
                + " expectResp=" + expectRespCmd.formatDeviceCmd()
                + " connected=" + deviceConnected
                + " pending=" + pendingSendActions)
    }
}
