/*
 * Reads and writes a camera device's detection, PIR and screen-attribute settings through an
 * instruct data source, keyed by the device UID. Getters pass a Failed result from the source
 * through unchanged and turn a Success payload into the app-side model with toExternal. Setters
 * convert the app-side model with toNetwork first and return the source's Result as it is. Screen
 * attributes use the network model on both sides, so they skip conversion.
 */
package com.ixdevex.icam.data.deviceconfig.detection

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.detection.model.DetectConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.NetworkScreenAttrConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.PirConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.toExternal
import com.ixdevex.icam.data.deviceconfig.detection.model.toNetwork
import com.ixdevex.icam.data.deviceconfig.detection.source.DeviceDetectionConfigInstructDataSource

import javax.inject.Inject

internal class DefaultDeviceDetectionConfigRepository @Inject constructor(
    private val detectionConfigInstructDataSource: DeviceDetectionConfigInstructDataSource,
) : DeviceDetectionConfigRepository {

    override suspend fun getDetectionConfig(deviceUid: String): Result<DetectConfig> {
        // Only a Success payload goes through toExternal; for example, a network config with
        // aiMask 1 and aiFlags 1 comes back with humanoid detection both supported and opened.
        return when (val networkRes = detectionConfigInstructDataSource.getDetectionConfig(deviceUid)) {
            is Result.Failed -> networkRes

            is Result.Success -> Result.Success(
                networkRes.data.toExternal(),
            )
        }
    }

    override suspend fun getPirConfig(deviceUid: String): Result<PirConfig> {
        return when (val networkRes = detectionConfigInstructDataSource.getPirConfig(deviceUid)) {
            is Result.Failed -> networkRes

            is Result.Success -> Result.Success(
                networkRes.data.toExternal(),
            )
        }
    }

    override suspend fun getScreenAttrConfig(deviceUid: String): Result<NetworkScreenAttrConfig> {
        return when (val networkRes = detectionConfigInstructDataSource.getScreenAttrConfig(deviceUid)) {
            is Result.Failed -> networkRes

            is Result.Success -> Result.Success(
                networkRes.data,
            )
        }
    }

    /**
     * Only the opened flags in config decide aiFlags; toNetwork sets aiMask itself rather than
     * reading the Support fields.
     */
    override suspend fun setDetectionConfig(
        deviceUid: String,
        config: DetectConfig,
    ): Result<*> {
        val networkConfig = config.toNetwork()
        return detectionConfigInstructDataSource.setDetectionConfig(deviceUid, networkConfig)
    }

    override suspend fun setPirConfig(deviceUid: String, config: PirConfig): Result<*> {
        val networkConfig = config.toNetwork()
        return detectionConfigInstructDataSource.setPirConfig(deviceUid, networkConfig)
    }

    override suspend fun setScreenAttrConfig(
        deviceUid: String,
        config: NetworkScreenAttrConfig
    ): Result<*> {
        return detectionConfigInstructDataSource.setScreenAttrConfig(deviceUid, config)
    }
}
