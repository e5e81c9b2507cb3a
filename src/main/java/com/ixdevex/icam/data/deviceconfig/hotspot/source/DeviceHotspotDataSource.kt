package com.ixdevex.icam.data.deviceconfig.hotspot.source

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.hotspot.model.DeviceHotspotConfig

interface DeviceHotspotDataSource {
    suspend fun getHotspotConfig(deviceId: String): Result<DeviceHotspotConfig>

    suspend fun setHotspotConfig(deviceId: String, config: DeviceHotspotConfig): Result<*>
}
