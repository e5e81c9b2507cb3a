package com.ixdevex.icam.data.devicerecording.video.source.instruct

import com.ixdevex.icam.core.common.instruct.TciCmd
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.model.device.InstructYearDay
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.devicerecording.video.model.toInstructSDVideoRecorded

import javax.inject.Inject

class DefaultSDVideoInstructDataSource @Inject constructor(
    private val deviceClient: DeviceClient,
) : SDVideoInstructDataSource {

    /**
     * The compatible flag (the repository passes isApLocal) selects the local AP connection. The parsed days list is returned as it is,
     * with no sorting or filtering.
     */
    override suspend fun getSDVideoRecorded(
        deviceId: String,
        compatible: Boolean
    ): Result<List<InstructYearDay>> {
        // 获取 SD 卡录像日期列表的指令
        val response = deviceClient.get(deviceId, TciCmd.TCI_CMD_LIST_RECORDDAYS, isApLocal = compatible)

        // Only a successful response is parsed. On failure, the device's code and message are
        // passed on unchanged.
        return if (response.isSuccessful) {
            try {
                Result.Success(
                    response.data.toInstructSDVideoRecorded().days
                )
            } catch (e: Exception) {
                Result.Failed(response.code, e.message ?: response.msg)
            }
        } else {
            Result.Failed(response.code, response.msg)
        }
    }
}
