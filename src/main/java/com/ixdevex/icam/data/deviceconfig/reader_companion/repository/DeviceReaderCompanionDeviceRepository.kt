/*
 * Reads and writes a device's sitting-posture detection settings through DeviceClient commands,
 * letting only one such call run at a time. The get path sends TCMD_GET_SIT_POSTURE and parses the
 * reply with NetworkBadPostureConfig.fromByteArray. The set path posts config.toByteArray() under
 * TCMD_SET_SIT_POSTURE. An unsuccessful response becomes Result.Failed carrying its code and msg.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.repository

import com.ixdevex.icam.core.remote.Response
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.NetworkBadPostureConfig
import com.ixdevex.icam.data.deviceconfig.reader_companion.source.ReaderCompanionDeviceRepository
import com.tg.appcommon.android.TGLog
import javax.inject.Inject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DeviceReaderCompanionDeviceRepository @Inject constructor(
    private val deviceClient: DeviceClient
) : ReaderCompanionDeviceRepository {
    companion object {
        const val TCMD_GET_SIT_POSTURE = 0x9012
        const val TCMD_SET_SIT_POSTURE = 0x9010
        /**
         * Held in the companion object, so every instance of this repository shares it: a get and
         * a set, for any device, wait for each other rather than overlap.
         */
        private val postureDetectMutex = Mutex()
    }

    override suspend fun getPostureDetectConfig(deviceId: String): Result<NetworkBadPostureConfig> {
        return postureDetectMutex.withLock {
            val response = deviceClient.get(deviceId, TCMD_GET_SIT_POSTURE)
            return@withLock if (response.isSuccessful()) {
                try {
                    Result.Success(NetworkBadPostureConfig.fromByteArray(response.data))
                } catch (e: Exception) {
                    Result.Failed(response.code, e.message ?: "发送数据异常")
                }
            } else {
                Result.Failed(response.code, response.msg)
            }
        }
    }

    override suspend fun setPostureDetectConfig(
        deviceId: String,
        config: NetworkBadPostureConfig
    ): Result<*> {
        return postureDetectMutex.withLock {
            val response =
                deviceClient.post(deviceId, TCMD_SET_SIT_POSTURE, config.toByteArray())
            return@withLock if (response.isSuccessful()) {
                // The reply bytes are handed back unparsed.
                Result.Success(response.data)
            } else {
                TGLog.e(
                    "setPostureDetectConfig",
                    "setPostureDetectConfigError: ${response.code} ${response.msg}"
                )
                Result.Failed(response.code, response.msg)
            }
        }
    }
}
