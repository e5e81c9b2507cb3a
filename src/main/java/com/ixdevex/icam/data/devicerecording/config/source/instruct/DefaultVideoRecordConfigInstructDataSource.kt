/*
 * Reads and writes two device recording settings, the mode-and-resolution record and the single
 * recording's maximum duration, by sending command codes through the device client and turning
 * each response into a Result. Each setting has its own mutex, shared by its getter and its
 * setter, so calls on one setting run one at a time while the two settings never block each other.
 * The lock belongs to the instance, not to a device id, so calls for different devices on the same
 * setting also wait on each other.
 */
package com.ixdevex.icam.data.devicerecording.config.source.instruct

import com.ixdevex.icam.core.common.instruct.TciCmd
import com.ixdevex.icam.core.remote.Response
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.common.result.toResult
import com.ixdevex.icam.data.devicerecording.config.model.InstructVideoRecordModeAndResolution
import com.ixdevex.icam.data.devicerecording.config.model.toByteArray
import com.ixdevex.icam.data.devicerecording.config.model.toInstructVideoRecordModeAndResolution

import java.nio.ByteBuffer
import java.nio.ByteOrder

import javax.inject.Inject

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultVideoRecordConfigInstructDataSource @Inject constructor(
    private val deviceClient: DeviceClient,
) : VideoRecordConfigInstructDataSource {

    private val mModeAndResolutionMutex = Mutex()
    private val mSingleMaxDurationMutex = Mutex()

    override suspend fun getVideoRecordModeAndResolution(deviceId: String): Result<InstructVideoRecordModeAndResolution?> {
        mModeAndResolutionMutex.withLock {
            return deviceClient.get(deviceId, TciCmd.TCI_CMD_GETRECORD_REQ).run {
                if (isSuccessful) {
                    Result.Success(this.data.toInstructVideoRecordModeAndResolution())
                } else {
                    // A failed response keeps the device's code and message as a Failed result
                    // instead of throwing.
                    Result.Failed(code, msg)
                }
            }
        }
    }

    override suspend fun getVideoRecordSingleMaxDuration(deviceId: String): Result<Int?> {
        mSingleMaxDurationMutex.withLock {
            return deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_MAX_AWAKE_TIME).run {
                if (isSuccessful) {
                    val byteBuffer =
                        ByteBuffer.wrap(this.data).order(ByteOrder.LITTLE_ENDIAN)
                    // Only the first four bytes are read, as a little-endian int; e.g. bytes 2C 01
                    // 00 00 give 300 seconds, and a payload shorter than four bytes makes the read
                    // throw.
                    Result.Success(byteBuffer.int)
                } else {
                    Result.Failed(code, msg)
                }
            }
        }
    }

    override suspend fun updateVideoRecordModeAndResolution(
        deviceId: String,
        resolution: InstructVideoRecordModeAndResolution,
    ): Result<*> {
        mModeAndResolutionMutex.withLock {
            return deviceClient.post(
                deviceId,
                TciCmd.TCI_CMD_SETRECORD_REQ,
                resolution.toByteArray(),
            ).run {
                if (isSuccessful) {
                    // Unlike the getters, success here carries no value back.
                    Result.SUCCESS
                } else {
                    Result.Failed(code, msg)
                }
            }
        }
    }

    override suspend fun updateVideoRecordSingleMaxDuration(
        deviceId: String,
        seconds: Int,
    ): Result<*> {
        mSingleMaxDurationMutex.withLock {
            // Duration goes out as a little-endian int in an 8-byte payload
            val byteBuffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            // putInt fills bytes 0 to 3 only, so 300 seconds is sent as 2C 01 00 00 followed by
            // four zero bytes.
            byteBuffer.putInt(seconds)
            return deviceClient.post(
                deviceId,
                TciCmd.TCI_CMD_SET_MAX_AWAKE_TIME,
                byteBuffer.array(),
            ).toResult()
        }
    }
}
