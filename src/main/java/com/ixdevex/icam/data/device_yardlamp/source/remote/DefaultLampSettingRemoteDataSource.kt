/*
 * Reads and writes yard lamp detector and timing-task settings on a device through DeviceClient,
 * converting between byte payloads and the LampDetectSetting and LampTimingTask models and
 * wrapping each outcome in a Response. Reads decode result.data as a ByteArray. Writes encode a
 * model, post it, then check a status int in the reply. A failed transport result passes its code
 * and msg through unchanged.
 */
package com.ixdevex.icam.data.device_yardlamp.source.remote

import com.ixdevex.icam.core.common.instruct.TciCmd
import com.ixdevex.icam.core.remote.Response
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.device_yardlamp.model.LampDetectSetting
import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask
import com.ixdevex.icam.data.device_yardlamp.model.distinct
import com.ixdevex.icam.data.device_yardlamp.model.fromByteArray
import com.ixdevex.icam.data.device_yardlamp.model.toByteArray
import com.tg.appcommon.android.Packet
import javax.inject.Inject

class DefaultLampSettingRemoteDataSource @Inject constructor(
    private val deviceClient: DeviceClient,
) : LampSettingRemoteDataSource {


    override suspend fun getLampDetectorSetting(deviceId: String,): Response<LampDetectSetting> {
        // 36868: read the detector setting
        val result = deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_DETECT_STATUS)
        return if (result.isSuccessful) {
            // The unchecked cast throws ClassCastException if the payload is not a ByteArray.
            Response.success(result.msg, LampDetectSetting().fromByteArray(result.data as ByteArray))
        } else {
            Response.error(result.code, result.msg, null)
        }
    }

    override suspend fun updateLampDetectorStatus(deviceId: String, type: Int, ): Response<*> {
        // Only status is set here; the other LampDetectSetting fields keep their constructor
        // defaults when encoded.
        val params = LampDetectSetting(status = type).toByteArray()
        // 36866: write the detector setting
        val result = deviceClient.post(deviceId, TciCmd.TCI_CMD_SET_DETECT_STATUS, params)
        return if (result.isSuccessful) {
            // Decodes an int starting at byte offset 4 of the reply; only 0 counts as success, and
            // any other value becomes a generic error without the device's code.
            val status = Packet.byteArrayToInt_Little(result.data as ByteArray, 4)
            if(status==0){
                Response.success(result.msg, status)
            }else{
                Response.error(msg="Update failed", data = null)
            }
        } else {
            Response.error(result.code, result.msg, null)
        }
    }

    override suspend fun updateTimingTasks(deviceId: String, timerTasks: List<LampTimingTask>, ): Response<*> {
        // Every task's end time is sent with second set to 1, so 18:30:00 goes out as 18:30:01;
        // getTimingTasks sets it back to 0 on read.
        val list = timerTasks.map { it.copy(toTime = it.toTime.copy(second = 1)) }
        val params = list.toByteArray()
        // 1160: write the timing task list
        val result = deviceClient.post(deviceId, TciCmd.TCI_CMD_SET_TIMER_TASK, params)
        return if (result.isSuccessful) {
            val status = Packet.byteArrayToInt_Little(result.data as ByteArray, 4)
            if(status==0){
                Response.success(result.msg, status)
            }else{
                Response.error(msg="Update failed", data = null)
            }
        } else {
            Response.error(result.code, result.msg, null)
        }
    }

    override suspend fun getTimingTasks(deviceId: String, offset: Int, count: Int): Response<List<LampTimingTask>> {
        // Builds a four-byte request of offset then count, each narrowed to a short, so values
        // above 32767 wrap.
        val params = Packet.shortToByteArray_Little(offset.toShort()) + Packet.shortToByteArray_Little(count.toShort())
        // 1162: read the timing task list
        val result = deviceClient.post(deviceId, TciCmd.TCI_CMD_GET_TIMER_TASK, params)
        return if (result.isSuccessful) {
            val models = mutableListOf<LampTimingTask>().fromByteArray(result.data as ByteArray)
            // Seconds are reset to 0 before the imported distinct extension runs, so its result is
            // computed on the reset times.
            Response.success(result.msg, models.map { it.copy(toTime = it.toTime.copy(second = 0)) }.distinct())
        } else {
            Response.error(result.code, result.msg, null)
        }
    }
}
