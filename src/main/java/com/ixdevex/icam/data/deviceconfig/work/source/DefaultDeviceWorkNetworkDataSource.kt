/*
 * Reads and writes a device's work mode config over the device command channel. Each call sends a
 * power-strategy command through DeviceClient and converts the raw byte payload to or from
 * NetworkWorkModeConfig. Transport or device errors come back as a failed Result instead of a
 * parsed value.
 */
package com.ixdevex.icam.data.deviceconfig.work.source

import com.ixdevex.icam.core.common.instruct.TciCmd
import com.ixdevex.icam.core.remote.Response
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.common.result.toResult
import com.ixdevex.icam.data.common.result.toResultFailed
import com.ixdevex.icam.data.deviceconfig.work.model.NetworkWorkModeConfig
import javax.inject.Inject

class DefaultDeviceWorkNetworkDataSource @Inject constructor(
    private val deviceClient: DeviceClient,
) : DeviceWorkNetworkDataSource {
    override suspend fun getWorkModeConfig(deviceId: String): Result<NetworkWorkModeConfig> {
        // 1166: get work mode command
        val result: Response<ByteArray> = deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_POWER_STRATEGY)
        // The payload is parsed only when the response reports success.
        if (result.isSuccessful()) {
            return Result.Success(NetworkWorkModeConfig.fromByteArray(result.data as ByteArray))
        }
        // The failure details from the response are carried into the Result, so callers see why
        // the read failed.
        return result.toResultFailed()
    }

    override suspend fun setWorkModeConfig(deviceId: String, config: NetworkWorkModeConfig): Result<Any?> {
        // The config is encoded to bytes before sending, and the device receives exactly these
        // bytes.
        val reqData = config.toByteArray()
        // 1164: set work mode command
        val result: Response<ByteArray> =
            deviceClient.post(deviceId, TciCmd.TCI_CMD_SET_POWER_STRATEGY, reqData)
        // The response is converted as a whole to a Result, and no payload is decoded for the set
        // command.
        return result.toResult()
    }
}
