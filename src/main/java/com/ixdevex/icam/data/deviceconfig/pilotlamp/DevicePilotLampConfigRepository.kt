package com.ixdevex.icam.data.deviceconfig.pilotlamp

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.pilotlamp.model.PilotLampConfig

interface DevicePilotLampConfigRepository {
    suspend fun getPilotLampConfig(deviceUid: String): Result<PilotLampConfig>

    suspend fun setPilotLampConfig(deviceUid: String, config: PilotLampConfig): Result<*>
}
