/*
 * Asks the instruction data source for the days that have SD-card recordings and maps them to
 * YearDay values; a Failed result is returned as is.
 */
package com.ixdevex.icam.data.devicerecording.video

import com.ixdevex.icam.data.common.model.device.YearDay
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.devicerecording.video.model.toExternalList
import com.ixdevex.icam.data.devicerecording.video.source.instruct.SDVideoInstructDataSource
import javax.inject.Inject

class DefaultSdVideoRepository @Inject constructor(
    private val sdVideoInstructDataSource: SDVideoInstructDataSource
) : SDVideoRepository {
    override suspend fun getSDVideoRecorded(
        uuid: String,
        isApLocal: Boolean
    ): Result<List<YearDay>> {
       return when (val result = sdVideoInstructDataSource.getSDVideoRecorded(uuid, isApLocal)) {
            is Result.Success -> {
                // Each day's year, month and day are widened to Int, keeping order and count.
                Result.Success(result.data.toExternalList())
            }

            is Result.Failed -> result
        }
    }
}
