/*
 * Reads and writes four AOV device settings (vehicle detection, capture interval, auto switch to
 * low power, event firing interval) over DeviceClient. Each getter sends a get command and parses
 * the reply bytes into a network config model. Each setter serializes a model into bytes and posts
 * it. A reply that is not successful becomes Result.Failed carrying the device's code and msg.
 * Each get/set pair runs under the same Mutex, so two calls for one setting never overlap, while
 * calls for different settings can run at the same time.
 */
package com.ixdevex.icam.data.deviceconfig.aov

import com.ixdevex.icam.core.common.instruct.TciCmd
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkAovCaptureIntervalConfig
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkAutoToLowPowerConfig
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkEventFiringIntervalConfig
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkVehicleDetectConfig
import com.tg.appcommon.android.TGLog
import javax.inject.Inject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultDeviceAovRepository @Inject constructor(
    private val deviceClient: DeviceClient,
) : DeviceAovRepository {

    companion object {
        /**
         * These locks live in the companion object, so they are shared by every instance of the
         * repository and by every uuid: a read of one device's capture interval waits for a write
         * to another device's capture interval. kotlinx Mutex is not reentrant, so calling another
         * method guarded by the same lock from inside withLock would suspend forever.
         */
        private val captureIntervalMutex = Mutex()
        private val autoToLowPowerMutex = Mutex()
        private val eventFiringIntervalMutex = Mutex()
        private val vehicleDetectMutex = Mutex()
        private const val VEHICLE_DETECT_LOG_TAG = "AovVehicleDetect"
    }

    override suspend fun getVehicleDetectConfig(uuid: String): Result<NetworkVehicleDetectConfig> {
        // The if/else below is the last expression of the lambda, and withLock returns that value.
        // The lock is released even when the lambda throws.
        return vehicleDetectMutex.withLock {
            TGLog.i(VEHICLE_DETECT_LOG_TAG, "get request uuid=$uuid code=0x9077")
            val response = deviceClient.get(uuid, TciCmd.TCI_CMD_GET_VEHICLE_DETECT_SETTINGS_AOV)
            if (response.isSuccessful) {
                val data = response.data
                // Parsing is not wrapped in a try, so a malformed payload throws out of this
                // method instead of producing Result.Failed.
                val config = NetworkVehicleDetectConfig.fromByteArray(data)
                TGLog.i(
                    VEHICLE_DETECT_LOG_TAG,
                    "get success uuid=$uuid status=${config.status} enabled=${config.isEnabled}",
                )
                Result.Success(config)
            } else {
                TGLog.e(
                    VEHICLE_DETECT_LOG_TAG,
                    "get fail uuid=$uuid code=${response.code} msg=${response.msg}",
                )
                Result.Failed(code = response.code, msg = response.msg)
            }
        }
    }

    override suspend fun setVehicleDetectConfig(
        uuid: String,
        config: NetworkVehicleDetectConfig,
    ): Result<*> {
        return vehicleDetectMutex.withLock {
            TGLog.i(
                VEHICLE_DETECT_LOG_TAG,
                "set request uuid=$uuid code=0x9079 status=${config.status} enabled=${config.isEnabled}",
            )
            val memory = config.toByteArray()
            val response = deviceClient.post(uuid, TciCmd.TCI_CMD_SET_VEHICLE_DETECT_SETTINGS_AOV, memory)
            if (response.isSuccessful) {
                TGLog.i(VEHICLE_DETECT_LOG_TAG, "set success uuid=$uuid")
                // The return type is Result<*>, and a successful set has no payload to return, so
                // an empty string fills the Success slot.
                Result.Success("")
            } else {
                TGLog.e(
                    VEHICLE_DETECT_LOG_TAG,
                    "set fail uuid=$uuid code=${response.code} msg=${response.msg}",
                )
                Result.Failed(code = response.code, msg = response.msg)
            }
        }
    }

    override suspend fun getCaptureIntervalConfig(uuid: String): Result<NetworkAovCaptureIntervalConfig> {
        return captureIntervalMutex.withLock {
            // Capture interval, low power and event gap follow the same get pattern as vehicle
            // detection, without logging.
            val response = deviceClient.get(uuid, TciCmd.TCI_CMD_GET_AOV_SNAPTIME)
            if (response.isSuccessful) {
                val data = response.data
                Result.Success(NetworkAovCaptureIntervalConfig.fromByteArray(data))
            } else {
                Result.Failed(code = response.code, msg = response.msg)
            }
        }
    }

    override suspend fun setCaptureIntervalConfig(uuid: String, index: Int): Result<*> {
        return captureIntervalMutex.withLock {
            // The caller passes only an index, which is wrapped in a fresh config and serialized,
            // so no other fields of the current device value are kept or sent.
            val memory = NetworkAovCaptureIntervalConfig(index).toByteArray()
            val response = deviceClient.post(uuid, TciCmd.TCI_CMD_SET_AOV_SNAPTIME, memory)
            if (response.isSuccessful) {
                Result.Success("")
            } else {
                Result.Failed(code = response.code, msg = response.msg)
            }
        }
    }

    override suspend fun getAutoToLowPowerConfig(uuid: String): Result<NetworkAutoToLowPowerConfig> {
        return autoToLowPowerMutex.withLock {
            val response = deviceClient.get(uuid, TciCmd.TCI_CMD_GET_AOV_AUTOTOLOWPOWER)
            if (response.isSuccessful) {
                val data = response.data
                Result.Success(NetworkAutoToLowPowerConfig.fromByteArray(data))
            } else {
                Result.Failed(code = response.code, msg = response.msg)
            }
        }
    }

    override suspend fun setAutoToLowPowerConfig(
        uuid: String,
        config: NetworkAutoToLowPowerConfig,
    ): Result<*> {
        return autoToLowPowerMutex.withLock {
            // The config is serialized exactly as given, so the caller must supply every field,
            // usually by editing a value from getAutoToLowPowerConfig.
            val memory = config.toByteArray()
            val response = deviceClient.post(uuid, TciCmd.TCI_CMD_SET_AOV_AUTOTOLOWPOWER, memory)
            if (response.isSuccessful) {
                Result.Success("")
            } else {
                Result.Failed(code = response.code, msg = response.msg)
            }
        }
    }

    override suspend fun getEventFiringIntervalConfig(uuid: String): Result<NetworkEventFiringIntervalConfig> {
        return eventFiringIntervalMutex.withLock {
            val response = deviceClient.get(uuid, TciCmd.TCI_CMD_GET_AOV_EVENTGAP)
            if (response.isSuccessful) {
                val data = response.data
                Result.Success(NetworkEventFiringIntervalConfig.fromByteArray(data))
            } else {
                Result.Failed(code = response.code, msg = response.msg)
            }
        }
    }

    override suspend fun setEventFiringIntervalConfig(uuid: String, index: Int): Result<*> {
        return eventFiringIntervalMutex.withLock {
            // For example, index 2 is wrapped as NetworkEventFiringIntervalConfig(2), and its byte
            // form is posted as the event gap setting.
            val memory = NetworkEventFiringIntervalConfig(index).toByteArray()
            val response = deviceClient.post(uuid, TciCmd.TCI_CMD_SET_AOV_EVENTGAP, memory)
            if (response.isSuccessful) {
                // Unlike the other setters, this one parses the reply body into a config and
                // returns it. A caller therefore receives whatever the device reports back instead
                // of an empty string.
                Result.Success(NetworkEventFiringIntervalConfig.fromByteArray(response.data))
            } else {
                Result.Failed(code = response.code, msg = response.msg)
            }
        }
    }
}
