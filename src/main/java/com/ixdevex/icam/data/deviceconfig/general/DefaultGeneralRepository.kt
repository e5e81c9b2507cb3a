/*
 * Reads and writes a device's laser setting and sets its tease-pet type by sending commands
 * through DeviceClient, turning each response into Result.Success or Result.Failed with the
 * response code and message. The laser Mutex lives in the companion object, so every repository
 * instance shares it, and laser reads and writes run one at a time across all device ids.
 * Tease-pet requests take no lock. The model classes build and parse the little-endian payloads.
 */
package com.ixdevex.icam.data.deviceconfig.general

import com.ixdevex.icam.core.common.instruct.TciCmd
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.general.model.NetworkLaserConfig
import com.ixdevex.icam.data.deviceconfig.general.model.NetworkTeasePetConfig
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import javax.inject.Inject

class DefaultGeneralRepository @Inject constructor(
    private val deviceClient: DeviceClient
) : GeneralRepository {
    companion object {
        private val laserMutex: Mutex = Mutex()
    }

    override suspend fun getLaserConfig(id: String): Result<NetworkLaserConfig> {
        laserMutex.withLock {
            // 36902: device command that reads the laser config
            val response = deviceClient.get(id, TciCmd.TCI_CMD_GET_LASERLIGHT_STATUS)
            return if (response.isSuccessful()) {
                // The response data must be a ByteArray or the cast throws; only its first four
                // bytes become the status.
                Result.Success(NetworkLaserConfig.fromByteArray(response.data as ByteArray))
            } else {
                Result.Failed(response.code, response.msg)
            }
        }
    }

    override suspend fun getLastCallEvent(id: String): Result<*> {
        return Result.FAILED
    }

    override suspend fun setLaserConfig(id: String, laserOn: Boolean): Result<*> {
        laserMutex.withLock {
            // true becomes status 1 and false becomes 0, sent as eight bytes, for example 01 00 00
            // 00 00 00 00 00 for on.
            val value = NetworkLaserConfig(status = if (laserOn) 1 else 0).toByteArray()
            // 36900: device command that writes the laser config
            val response = deviceClient.post(id, TciCmd.TCI_CMD_SET_LASERLIGHT_STATUS, value)
            return if (response.isSuccessful()) {
                Result.Success("")
            } else {
                Result.Failed(response.code, response.msg)
            }
        }
    }

    override suspend fun setTeasePetConfig(id: String, index: Int): Result<*> {
        val value = NetworkTeasePetConfig(index).toByteArray()
        // 36904: device command that sets the tease-pet type
        val response = deviceClient.post(id, TciCmd.TCI_CMD_SET_TEASIEPET_STATUS, value, 40000L)
        return if (response.isSuccessful()) {
            // Success carries an empty string; the response payload is not read.
            Result.Success("")
        } else {
            Result.Failed(response.code, response.msg)
        }
    }
}
