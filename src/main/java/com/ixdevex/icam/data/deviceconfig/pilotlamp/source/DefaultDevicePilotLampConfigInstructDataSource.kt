/*
 * Talks to a device through DeviceClient to read and write its pilot lamp setting. A get with
 * TCI_CMD_GET_LED_STATUS returns bytes that are parsed into the wire model. A post with
 * TCI_CMD_SET_LED_STATUS sends the serialized model.
 */
package com.ixdevex.icam.data.deviceconfig.pilotlamp.source

import com.ixdevex.icam.core.common.instruct.TciCmd
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.common.result.toResult
import com.ixdevex.icam.data.common.result.toResultFailed
import com.ixdevex.icam.data.deviceconfig.pilotlamp.model.InstructPilotLampConfig
import com.ixdevex.icam.data.deviceconfig.pilotlamp.model.toByteArray
import com.ixdevex.icam.data.deviceconfig.pilotlamp.model.toInstructPilotLampConfig
import javax.inject.Inject

class DefaultDevicePilotLampConfigInstructDataSource @Inject constructor(
    private val deviceClient: DeviceClient,
) : DevicePilotLampConfigInstructDataSource {
    override suspend fun getPilotLampConfig(deviceUid: String): Result<InstructPilotLampConfig> {
        val response = deviceClient.get(deviceUid, TciCmd.TCI_CMD_GET_LED_STATUS)
        return if (response.isSuccessful()) {
            Result.Success(
                (response.data as ByteArray)
                    .toInstructPilotLampConfig()
            )
        } else {
            // An unsuccessful response becomes a failed result without its payload being parsed.
            response.toResultFailed()
        }
    }

    override suspend fun setPilotLampConfig(deviceUid: String, config: InstructPilotLampConfig): Result<*> =
        deviceClient.post(deviceUid, TciCmd.TCI_CMD_SET_LED_STATUS, config.toByteArray()).toResult()
}
