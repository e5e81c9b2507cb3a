/*
 * Repository over the recording-config instruct data source. Mode-and-resolution reads are mapped
 * to the external model with toExternal, and updates are mapped back with toInstruct before
 * sending. Single max duration passes through unchanged in both directions. Failed results come
 * back as they are, never mapped or wrapped.
 */
package com.ixdevex.icam.data.devicerecording.config

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.devicerecording.config.model.InstructVideoRecordModeAndResolution
import com.ixdevex.icam.data.devicerecording.config.model.VideoRecordModeAndResolution
import com.ixdevex.icam.data.devicerecording.config.model.toExternal
import com.ixdevex.icam.data.devicerecording.config.model.toInstruct
import com.ixdevex.icam.data.devicerecording.config.source.instruct.VideoRecordConfigInstructDataSource
import javax.inject.Inject

class DefaultVideoRecordConfigRepository @Inject constructor(
    private val videoRecordConfigInstructDataSource: VideoRecordConfigInstructDataSource
) : VideoRecordConfigRepository {
    /**
     * Only the Success case is converted; the Failed object is returned as the same instance.
     */
    override suspend fun getVideoRecordModeAndResolution(deviceId: String): Result<VideoRecordModeAndResolution> =
        when (val result = videoRecordConfigInstructDataSource.getVideoRecordModeAndResolution(deviceId)) {
            is Result.Success<InstructVideoRecordModeAndResolution> -> {
                Result.Success(result.data.toExternal())
            }

            is Result.Failed -> result
        }

    /**
     * The Int is forwarded as is, with no unit conversion or range check here.
     */
    override suspend fun getVideoRecordSingleMaxDuration(deviceId: String): Result<Int> {
        return videoRecordConfigInstructDataSource.getVideoRecordSingleMaxDuration(deviceId)
    }

    /**
     * Despite its name, resolution carries the whole mode-and-resolution model, which is converted
     * before sending.
     */
    override suspend fun updateVideoRecordModeAndResolution(
        deviceId: String,
        resolution: VideoRecordModeAndResolution
    ): Result<*> {
        return videoRecordConfigInstructDataSource.updateVideoRecordModeAndResolution(
            deviceId,
            resolution.toInstruct()
        )
    }

    /**
     * Zero or negative durations are not rejected here and go straight to the data source.
     */
    override suspend fun updateVideoRecordSingleMaxDuration(deviceId: String, duration: Int): Result<*> {
        return videoRecordConfigInstructDataSource.updateVideoRecordSingleMaxDuration(
            deviceId,
            duration
        )
    }

}
