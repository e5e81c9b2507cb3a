/*
 * Reads and writes the courtyard light settings of a device (light, open and time controls) by
 * forwarding each call, keyed by deviceId, to the injected CourtyardLightDataSource. Every method
 * follows one pattern: a Failed result is handed back unchanged, and a Success is rebuilt around
 * the same data. No state is kept between calls, so the calls can come in any order.
 */
package com.ixdevex.icam.data.deviceconfig.courtyardlight

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingLightControl
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingOpenControl
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingTimeControl
import com.ixdevex.icam.data.deviceconfig.courtyardlight.source.CourtyardLightDataSource

import javax.inject.Inject

/**
 * The only dependency is the data source, which is supplied through the constructor by injection.
 */
class DefaultCourtyardLightRepository @Inject constructor(
    private val courtyardLightDataSource: CourtyardLightDataSource,
) : CourtyardLightRepository {

    override suspend fun getLightingLightControl(deviceId: String): Result<LightingLightControl> {
        // The when is the return value, so it must cover both Result cases; a new Success is built
        // around the same data object rather than returning result itself.
        return when (val result = courtyardLightDataSource.getLightingLightControl(deviceId)) {
            is Result.Failed  -> result
            is Result.Success -> Result.Success(result.data)
        }
    }

    override suspend fun getLightingOpenControl(deviceId: String): Result<LightingOpenControl> {
        return when (val result = courtyardLightDataSource.getLightingOpenControl(deviceId)) {
            is Result.Failed  -> result
            is Result.Success -> Result.Success(result.data)
        }
    }

    override suspend fun getLightingTimeControl(deviceId: String): Result<LightingTimeControl> {
        return when (val result = courtyardLightDataSource.getLightingTimeControl(deviceId)) {
            is Result.Failed  -> result
            is Result.Success -> Result.Success(result.data)
        }
    }

    override suspend fun setLightingLightControl(
        deviceId: String,
        control: LightingLightControl,
    ): Result<*> {
        // Declared as Result<*>, so callers get no type for the success payload; whatever the data
        // source returns is passed on as it is.
        return when (val result = courtyardLightDataSource.setLightingLightControl(deviceId, control)) {
            is Result.Failed  -> result
            is Result.Success -> Result.Success(result.data)
        }
    }

    override suspend fun setLightingOpenControl(
        deviceId: String,
        control: LightingOpenControl,
    ): Result<*> {
        return when (val result = courtyardLightDataSource.setLightingOpenControl(deviceId, control)) {
            is Result.Failed  -> result
            is Result.Success -> Result.Success(result.data)
        }
    }

    override suspend fun setLightingTimeControl(
        deviceId: String,
        control: LightingTimeControl,
    ): Result<*> {
        // Same pass-through as the other setters: control is not checked before it reaches the
        // data source.
        return when (val result = courtyardLightDataSource.setLightingTimeControl(deviceId, control)) {
            is Result.Failed  -> result
            is Result.Success -> Result.Success(result.data)
        }
    }
}
