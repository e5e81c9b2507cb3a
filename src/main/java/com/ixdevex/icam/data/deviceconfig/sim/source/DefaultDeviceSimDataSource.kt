/*
 * Reads and writes a device's SIM setting by sending a get or post command, keyed by the device
 * uid, through the injected DeviceClient. A successful response becomes Result.Success: on read
 * its payload is decoded into DeviceSimConfig, and on write it is passed through undecoded. Any
 * unsuccessful response is converted with toResultFailed.
 */
package com.ixdevex.icam.data.deviceconfig.sim.source

import com.ixdevex.icam.core.common.instruct.TciCmd
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.common.result.toResultFailed
import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceSimConfig

import javax.inject.Inject

/**
 * Default implementation of [DeviceSimDataSource] that routes requests to a device through
 * [com.ixdevex.icam.core.remote.instruct.DeviceClient].
 */
class DefaultDeviceSimDataSource @Inject constructor(
    private val deviceClient: DeviceClient
) : DeviceSimDataSource {

    override suspend fun getSimConfig(deviceUid: String): Result<DeviceSimConfig> {
        val response = deviceClient.get(deviceUid, TciCmd.TCI_CMD_GET_APP_SIM_SWITCH_ID_STATUS)
        return if (response.isSuccessful) {
            Result.Success(DeviceSimConfig.fromByteArray(response.data))
        } else {
            response.toResultFailed()
        }
    }

    override suspend fun setSimConfig(deviceUid: String, config: DeviceSimConfig): Result<*> {
        val response = deviceClient.post(
            deviceUid,
            TciCmd.TCI_CMD_SET_APP_SIM_SWITCH_ID_STATUS,
            config.toByteArray()
        )

        return if (response.isSuccessful) {
            // The set path returns the raw response data rather than a decoded config, hence the
            // Result<*> type.
            Result.Success(response.data)
        } else {
            response.toResultFailed()
        }
    }
}
