/*
 * Sends commands to one device through a DeviceCmdClient to read battery status and to read or
 * write a NetworkVehicleDetectConfig. Each nested request object defines one exchange: the command
 * number to send, the payload, the response command to wait for, a predicate that picks the reply,
 * a parser that turns it into a Result, and a timeout. The manager's methods pass a request and
 * the caller's callback to client.execute. The register, unregister and release calls go straight
 * to the same client.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkVehicleDetectConfig
import com.ixdevex.icam.data.devicemanage.info.model.InstructBatteryStatusInfo
import com.ixdevex.icam.data.devicemanage.info.model.toInstructBatteryStatusInfo
import com.tg.appcommon.android.Packet

/**
 * deviceUuid is used only to build the default client, so an injected client decides the target
 * device on its own.
 */
class AovBatteryManageCmdManager(
    deviceUuid: String,
    private val client: DeviceCmdClient = DeviceCmdClient(deviceUuid, LOG_TAG),
) {
    companion object {
        private const val LOG_TAG = "AovVehicleDetect"
    }

    fun register() = client.register()
    fun unregister() = client.unregister()
    fun release() = client.release()

    fun getBatteryStatus(callback: (Result<InstructBatteryStatusInfo>) -> Unit) {
        client.execute(GetBatteryStatusRequest, callback)
    }

    fun getVehicleDetectConfig(callback: (Result<NetworkVehicleDetectConfig>) -> Unit) {
        client.execute(GetVehicleDetectRequest, callback)
    }

    fun setVehicleDetectConfig(
        config: NetworkVehicleDetectConfig,
        callback: (Result<Unit>) -> Unit,
    ) {
        client.execute(SetVehicleDetectRequest(config), callback)
    }

    object GetBatteryStatusRequest : DeviceCmdRequest<InstructBatteryStatusInfo> {
        override val name = "GET_BATTERY_STATUS"
        override val requestCmd = 1062
        override val expectRespCmd = 1063
        override val timeoutMs = 15000L

        override fun payload(): ByteArray = byteArrayOf(0)

        /**
         * Only the command number is checked; the reply bytes are not inspected before parse.
         */
        override fun matches(cmd: Int, data: ByteArray): Boolean = cmd == expectRespCmd

        /**
         * Always returns Success, so bad reply bytes surface only through whatever
         * toInstructBatteryStatusInfo does with them.
         */
        override fun parse(cmd: Int, data: ByteArray): Result<InstructBatteryStatusInfo> =
            Result.Success(data.toInstructBatteryStatusInfo())
    }

    object GetVehicleDetectRequest : DeviceCmdRequest<NetworkVehicleDetectConfig> {
        override val name = "GET_VEHICLE_DETECT"
        override val requestCmd = 37000
        override val expectRespCmd = 37001
        override val timeoutMs = 15000L

        /**
         * Sends no body, unlike the battery request, which sends a single zero byte.
         */
        override fun payload(): ByteArray? = null

        override fun matches(cmd: Int, data: ByteArray): Boolean = cmd == expectRespCmd

        override fun parse(cmd: Int, data: ByteArray): Result<NetworkVehicleDetectConfig> =
            Result.Success(NetworkVehicleDetectConfig.fromByteArray(data))
    }

    data class SetVehicleDetectRequest(
        private val config: NetworkVehicleDetectConfig,
    ) : DeviceCmdRequest<Unit> {
        override val name = "SET_VEHICLE_DETECT"
        override val requestCmd = 37008
        /**
         * Command 1 alone does not identify this reply, so matches also requires the echoed
         * request command.
         */
        override val expectRespCmd = 1

        override val timeoutMs = 15000L

        override fun payload(): ByteArray = config.toByteArray()

        // The ack echoes the request command at offset 0 and carries the result code at offset 4.
        override fun matches(cmd: Int, data: ByteArray): Boolean {
            if (cmd != expectRespCmd) return false
            // Eight bytes are needed to read both little-endian ints, at offsets 0 and 4; parse
            // reads offset 4 without its own check, so it relies on this guard.
            if (data.size < 8) return false
            return Packet.byteArrayToInt_Little(data, 0) == requestCmd
        }

        override fun parse(cmd: Int, data: ByteArray): Result<Unit> {
            val result = Packet.byteArrayToInt_Little(data, 4)
            // Only code 0 counts as success; a code of 3, for example, becomes Failed(3, "device
            // set command failed").
            return if (result == 0) {
                Result.Success(Unit)
            } else {
                Result.Failed(result, "device set command failed")
            }
        }

        /**
         * Adds the config's status value to the base timeout text so logs show which setting was
         * being written.
         */
        override fun timeoutMessage(timedOut: Boolean, attempt: Int): String {
            return "${super.timeoutMessage(timedOut, attempt)} targetStatus=${config.status}"
        }
    }
}
