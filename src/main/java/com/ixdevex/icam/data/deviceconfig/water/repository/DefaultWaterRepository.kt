/*
 * Reads and writes a device's water settings by sending one command per call through DeviceClient
 * and decoding the returned bytes into WaterData or WaterMessage. Each call wraps the device
 * response in Result, either the decoded value or the response code and message on failure. Switch
 * reads and writes, the threshold write and the full-information read run under one
 * companion-level Mutex, so only one of them is in flight at a time across all instances. Status,
 * temperature and threshold reads skip the lock and can run alongside them.
 */
package com.ixdevex.icam.data.deviceconfig.water.repository

import com.ixdevex.icam.core.common.instruct.TciCmd
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.water.model.WaterData
import com.ixdevex.icam.data.deviceconfig.water.model.WaterMessage
import com.ixdevex.icam.data.deviceconfig.water.source.WaterRepository
import javax.inject.Inject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Every successful read casts response.data to ByteArray, so a non-array or null payload fails
 * with an exception instead of returning Result.Failed.
 */
class DefaultWaterRepository @Inject constructor(
    private val deviceClient: DeviceClient
): WaterRepository {
    /**
     * Monitoring counts as on only when the decoded status is exactly 1, so status 0 or 2 both
     * yield false.
     */
    override suspend fun getWaterLevelMonitoring(deviceId: String): Result<Boolean> =
        waterLevelSwitchMutex.withLock {
            val response = deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_APP_WATER_ALARM)
            if (response.isSuccessful)
                Result.Success(WaterData.fromByteArray(response.data as ByteArray).status == 1)
            else
                Result.Failed(response.code, response.msg)
        }

    override suspend fun setWaterLevelMonitoring(
        deviceId: String,
        state: Boolean
    ): Result<*> =
        waterLevelSwitchMutex.withLock {
            // The Boolean is sent as WaterData(1) for true and WaterData(0) for false, the same
            // encoding the getter decodes.
            val response = deviceClient.post(deviceId, TciCmd.TCI_CMD_SET_APP_WATER_ALARM, WaterData(if (state) 1 else 0).toByteArray())
            if (response.isSuccessful)
                // The empty string carries no data, and the Success type alone signals that the
                // device accepted the write.
                Result.Success("")
            else
                Result.Failed(response.code, response.msg)
        }

    /**
     * This read takes no lock, so it may run while a locked switch or threshold command is in
     * progress.
     */
    override suspend fun getWaterLevelStatus(
        deviceId: String
    ): Result<WaterData> {
        val response = deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_APP_WATER_STATUS)
        return if (response.isSuccessful)
            Result.Success(WaterData.fromByteArray(response.data as ByteArray))
        else
            Result.Failed(response.code, response.msg)
    }

    /**
     * Applies the same exactly-1 rule as the water level switch, but uses the quality alarm
     * command.
     */
    override suspend fun getWaterQualityMonitoring(deviceId: String): Result<Boolean> =
        waterLevelSwitchMutex.withLock {
            val response = deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_APP_WATER_QUALITY_ALARM)
            if (response.isSuccessful)
                Result.Success(WaterData.fromByteArray(response.data as ByteArray).status == 1)
            else
                Result.Failed(response.code, response.msg)
        }

    override suspend fun setWaterQualityMonitoring(
        deviceId: String,
        state: Boolean
    ): Result<*> =
        waterLevelSwitchMutex.withLock {
            val response = deviceClient.post(deviceId, TciCmd.TCI_CMD_SET_APP_WATER_QUALITY_ALARM, WaterData(if (state) 1 else 0).toByteArray())
            if (response.isSuccessful)
                Result.Success("")
            else
                Result.Failed(response.code, response.msg)
        }

    override suspend fun getWaterQualityStatus(
        deviceId: String
    ): Result<WaterData> {
        val response = deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_APP_WATER_QUALITY_STATUS)
        return if (response.isSuccessful)
            Result.Success(WaterData.fromByteArray(response.data as ByteArray))
        else
            Result.Failed(response.code, response.msg)
    }

    /**
     * Unlike setWaterQualityThreshold, this read takes no lock, so it can interleave with a
     * threshold write.
     */
    override suspend fun getWaterQualityThreshold(
        deviceId: String
    ): Result<WaterData> {
        val response = deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_APP_WATER_QUALITY_THRESHOLD)
        return if (response.isSuccessful)
            Result.Success(WaterData.fromByteArray(response.data as ByteArray))
        else
            Result.Failed(response.code, response.msg)
    }

    override suspend fun setWaterQualityThreshold(
        deviceId: String,
        threshold: Int
    ): Result<*> =
        waterLevelSwitchMutex.withLock {
            // The threshold is wrapped as WaterData unchanged, with no range check made here.
            val response = deviceClient.post(deviceId, TciCmd.TCI_CMD_SET_APP_WATER_QUALITY_THRESHOLD, WaterData(threshold).toByteArray())
            if (response.isSuccessful)
                Result.Success("")
            else
                Result.Failed(response.code, response.msg)
        }

    /**
     * Returns the combined payload decoded as WaterMessage rather than a single WaterData.
     */
    override suspend fun getWaterMessage(deviceId: String): Result<WaterMessage> =
        waterLevelSwitchMutex.withLock {
            val response = deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_APP_WATER_ALL_INFORMATION)
            if (response.isSuccessful)
                Result.Success(WaterMessage.fromByteArray(response.data as ByteArray))
            else
                Result.Failed(response.code, response.msg)
        }

    /**
     * The temperature comes back as the decoded WaterData with no further conversion here.
     */
    override suspend fun getWaterTemperature(
        deviceId: String
    ): Result<WaterData> {
        val response = deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_APP_WATER_TEMPERATURE_STATUS)
        return if (response.isSuccessful)
            Result.Success(WaterData.fromByteArray(response.data as ByteArray))
        else
            Result.Failed(response.code, response.msg)
    }

    /**
     * Mutex.withLock is not reentrant, so a locked method must never call another locked method,
     * or it would suspend forever.
     */
    companion object {
        // Shared by all instances so switch, threshold and message commands never overlap
        private val waterLevelSwitchMutex = Mutex()
    }
}
