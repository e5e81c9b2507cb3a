/*
 * Adapts the network data source's work-mode configuration to the external model. Reads map a
 * successful payload through toExternal and pass failures through. Writes convert the config with
 * toNetwork and return the source's result directly.
 */
package com.ixdevex.icam.data.deviceconfig.work

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.ixdevex.icam.data.deviceconfig.work.model.toExternal
import com.ixdevex.icam.data.deviceconfig.work.model.toNetwork
import com.ixdevex.icam.data.deviceconfig.work.source.DeviceWorkNetworkDataSource
import javax.inject.Inject

class DefaultDeviceWorkRepository @Inject constructor(
    private val deviceBatteryWorkInstructDataSource: DeviceWorkNetworkDataSource,
) : DeviceWorkRepository {

    override suspend fun getWorkModeConfig(uuid: String): Result<WorkModeConfig> {
        val result = deviceBatteryWorkInstructDataSource.getWorkModeConfig(uuid)
        // The when covers both Result cases, so a Failed result is returned as it is, with no
        // mapping.
        return when (result) {
            is Result.Failed -> result
            is Result.Success -> Result.Success(result.data.toExternal())
        }
    }

    override suspend fun setWorkModeConfig(
        uuid: String,
        config: WorkModeConfig,
    ): Result<*> {
        // The data source's response is not mapped here.
        return deviceBatteryWorkInstructDataSource.setWorkModeConfig(uuid, config.toNetwork())
    }
}
