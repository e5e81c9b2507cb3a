package com.ixdevex.icam.data.deviceconfig.courtyardlight.source

import com.ixdevex.icam.core.common.instruct.TciCmd
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.common.result.toResult
import com.ixdevex.icam.data.common.result.toResultFailed
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingLightControl
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingOpenControl
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingTimeControl
import javax.inject.Inject

/**
 * The courtyard light's settings, read and written as device instructions.
 */
class DefaultCourtyardLightDataSource @Inject constructor(
    private val deviceClient: DeviceClient,
) : CourtyardLightDataSource {

    private suspend fun <T> get(deviceId: String, code: Int, parse: (ByteArray) -> T): Result<T> {
        val response = deviceClient.get(deviceId, code)
        return if (response.isSuccessful()) Result.Success(parse(response.data)) else response.toResultFailed()
    }

    override suspend fun getLightingTimeControl(deviceId: String) =
        get(deviceId, TciCmd.TCI_CMD_GET_GARDEN_TIME_LIGHT_SETTINGS, LightingTimeControl::fromByteArray)

    override suspend fun getLightingOpenControl(deviceId: String) =
        get(deviceId, TciCmd.TCI_CMD_GET_GARDEN_OPEN_LIGHT_SETTINGS, LightingOpenControl::fromByteArray)

    override suspend fun getLightingLightControl(deviceId: String) =
        get(deviceId, TciCmd.TCI_CMD_GET_GARDEN_LIGHT_SETTINGS_NEW, LightingLightControl::fromByteArray)

    override suspend fun setLightingTimeControl(deviceId: String, lightControl: LightingTimeControl): Result<*> =
        deviceClient.post(deviceId, TciCmd.TCI_CMD_SET_GARDEN_TIME_LIGHT_SETTINGS, lightControl.toByteArray()).toResult()

    override suspend fun setLightingOpenControl(deviceId: String, lightControl: LightingOpenControl): Result<*> =
        deviceClient.post(deviceId, TciCmd.TCI_CMD_SET_GARDEN_OPEN_LIGHT_SETTINGS, lightControl.toByteArray()).toResult()

    override suspend fun setLightingLightControl(deviceId: String, lightingLightControl: LightingLightControl): Result<*> =
        deviceClient.post(deviceId, TciCmd.TCI_CMD_SET_GARDEN_LIGHT_SETTINGS_NEW, lightingLightControl.toByteArray()).toResult()
}
