package com.ixdevex.icam.data.deviceconfig.hotspot

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.hotspot.model.DeviceHotspotConfig
import com.ixdevex.icam.data.deviceconfig.hotspot.source.DeviceHotspotDataSource
import javax.inject.Inject

class DefaultDeviceHotspotRepository @Inject constructor(
    private val hotspotDataSource: DeviceHotspotDataSource,
) : DeviceHotspotRepository {

    override suspend fun getHotspotConfig(deviceId: String): Result<DeviceHotspotConfig> =
        hotspotDataSource.getHotspotConfig(deviceId)

    override suspend fun setHotspotConfig(deviceId: String, config: DeviceHotspotConfig): Result<*> =
        hotspotDataSource.setHotspotConfig(deviceId, config)
}
