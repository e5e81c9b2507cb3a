/*
 * Reads and writes a device's pilot lamp setting by uid. The instruct data source handles the
 * device exchange, and toExternal and toInstruct convert between its wire model and
 * PilotLampConfig in each direction.
 */
package com.ixdevex.icam.data.deviceconfig.pilotlamp

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.pilotlamp.model.PilotLampConfig
import com.ixdevex.icam.data.deviceconfig.pilotlamp.model.toExternal
import com.ixdevex.icam.data.deviceconfig.pilotlamp.model.toInstruct
import com.ixdevex.icam.data.deviceconfig.pilotlamp.source.DevicePilotLampConfigInstructDataSource
import javax.inject.Inject

class DefaultDevicePilotLampConfigRepository @Inject constructor(
    private val devicePilotLampConfigInstructDataSource: DevicePilotLampConfigInstructDataSource,
) : DevicePilotLampConfigRepository {
    /**
     * A failure is returned as it came, so only a successful read is converted.
     */
    override suspend fun getPilotLampConfig(deviceUid: String): Result<PilotLampConfig> =
        when (val result = devicePilotLampConfigInstructDataSource.getPilotLampConfig(deviceUid)) {
            is Result.Failed -> result
            is Result.Success -> Result.Success(
                result.data
                    .toExternal()
            )
        }

    /**
     * The config is converted before sending, and the data source's result is returned unchanged.
     */
    override suspend fun setPilotLampConfig(deviceUid: String, config: PilotLampConfig): Result<*> =
        devicePilotLampConfigInstructDataSource.setPilotLampConfig(deviceUid, config.toInstruct())
}
