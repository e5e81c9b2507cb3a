package com.ixdevex.icam.data.deviceconfig.hotspot.source

import com.ixdevex.icam.core.common.instruct.TciCmd
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.common.result.toResult
import com.ixdevex.icam.data.common.result.toResultFailed
import com.ixdevex.icam.data.deviceconfig.hotspot.model.DeviceHotspotConfig
import javax.inject.Inject

/**
 * The hotspot password, read and written as device instructions.
 */
class DefaultDeviceHotspotDataSource @Inject constructor(
    private val deviceClient: DeviceClient,
) : DeviceHotspotDataSource {

    override suspend fun getHotspotConfig(deviceId: String): Result<DeviceHotspotConfig> {
        val response = deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_WIFI_HOTSPOT_PASSWORD)
        return if (response.isSuccessful()) {
            Result.Success(DeviceHotspotConfig.fromByteArray(response.data))
        } else {
            response.toResultFailed()
        }
    }

    override suspend fun setHotspotConfig(deviceId: String, config: DeviceHotspotConfig): Result<*> =
        deviceClient.post(deviceId, TciCmd.TCI_CMD_SET_WIFI_HOTSPOT_PASSWORD, config.toByteArray()).toResult()
}
