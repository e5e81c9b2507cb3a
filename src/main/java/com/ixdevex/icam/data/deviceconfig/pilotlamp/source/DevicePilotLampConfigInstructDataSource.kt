package com.ixdevex.icam.data.deviceconfig.pilotlamp.source

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.pilotlamp.model.InstructPilotLampConfig

interface DevicePilotLampConfigInstructDataSource {
    suspend fun getPilotLampConfig(deviceUid: String): Result<InstructPilotLampConfig>

    suspend fun setPilotLampConfig(deviceUid: String, config: InstructPilotLampConfig): Result<*>
}
