/*
 * Passes SIM config get and set calls straight to DeviceSimDataSource. A failed result is returned
 * as is, and a success's data is rewrapped in a new Result.Success.
 */
package com.ixdevex.icam.data.deviceconfig.sim

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceSimConfig
import com.ixdevex.icam.data.deviceconfig.sim.source.DeviceSimDataSource
import javax.inject.Inject

class DefaultDeviceSimRepository @Inject constructor(
    private val deviceSimDataSource: DeviceSimDataSource
) : DeviceSimRepository {

    override suspend fun getSimConfig(deviceId: String): Result<DeviceSimConfig> {
        // The when has no else branch, so Failed and Success are the only Result cases it must
        // cover.
        return when (val result = deviceSimDataSource.getSimConfig(deviceId)) {
            is Result.Failed -> result
            is Result.Success -> Result.Success(result.data)
        }
    }

    /**
     * Result<*> lets the set reply carry whatever data the data source returned.
     */
    override suspend fun setSimConfig(deviceId: String, config: DeviceSimConfig): Result<*> {
        return when (val result = deviceSimDataSource.setSimConfig(deviceId, config)) {
            is Result.Failed -> result
            is Result.Success -> Result.Success(result.data)
        }
    }
}
