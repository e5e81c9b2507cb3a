/*
 * Fetches SD card, Wi-Fi signal level and battery status from a device by sending instruct
 * commands through DeviceClient. Each successful byte payload becomes a model, and any other
 * response becomes a failed Result. Only the SD card query moves to the IO dispatcher and polls
 * more than once.
 */
package com.ixdevex.icam.data.devicemanage.info.source

import com.ixdevex.icam.core.common.di.IODispatcher
import com.ixdevex.icam.core.common.instruct.TciCmd
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.common.result.toResultFailed
import com.ixdevex.icam.data.devicemanage.info.model.InstructBatteryStatusInfo
import com.ixdevex.icam.data.devicemanage.info.model.InstructDeviceSDInfo
import com.ixdevex.icam.data.devicemanage.info.model.InstructDeviceSignalLevel
import com.ixdevex.icam.data.devicemanage.info.model.toInstructBatteryStatusInfo
import com.ixdevex.icam.data.devicemanage.info.model.toInstructDeviceSDInfo
import com.ixdevex.icam.data.devicemanage.info.model.toInstructDeviceSignalLevel
import com.tg.appcommon.android.TGLog
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DefaultDeviceInfoInstructDataSource @Inject constructor(
    @IODispatcher private val dispatcher: CoroutineDispatcher,
    private val deviceClient: DeviceClient,
) : DeviceInfoInstructDataSource {
    override suspend fun getDeviceSDInfo(uuid: String): Result<InstructDeviceSDInfo> {
        return withContext(dispatcher){
            // count caps the SD query at five requests in all. The first call drops it to 4, and
            // the loop then runs only while it is above zero, allowing at most four retries.
            var count = 5
            var response = deviceClient.get(uuid, 32816)
            var sdInfo = response.takeIf { it.isSuccessful }?.let {
                (it.data as ByteArray).toInstructDeviceSDInfo()
            }
            count--
            TGLog.d("DefaultDeviceInfoInstructDataSource", sdInfo?.totalSize.toString())
            // The device reports a total size of -4 while the card is not ready yet; poll again a few times
            while (sdInfo != null && sdInfo.totalSize.toInt() == -4 && count > 0){
                // Inside the loop count is always between 1 and 4, so every retry first waits one
                // second, adding up to about four seconds.
                if (count in 1 .. 4){
                    delay(1000)
                }
                response = deviceClient.get(uuid, 32816)
                // If a retry fails, sdInfo becomes null and the loop stops, so that failed
                // response is what gets returned below.
                sdInfo = response.takeIf { it.isSuccessful }?.let {
                    (it.data as ByteArray).toInstructDeviceSDInfo()
                }
                count--
                TGLog.d("DefaultDeviceInfoInstructDataSource", sdInfo?.totalSize.toString())
            }
            // The result comes from the last response. If all five replies still report -4, that
            // value comes back as a Success, and the payload is parsed a second time here.
            if (response.isSuccessful){
                Result.Success((response.data as ByteArray).toInstructDeviceSDInfo())
            }else{
                Result.Failed(response.code, response.msg)
            }
        }
    }

    override suspend fun getDeviceSignalLevel(uuid: String): Result<InstructDeviceSignalLevel> {
        // There is no dispatcher switch here, so this runs in the caller's coroutine context with
        // a single request and no retry.
        val response = deviceClient.get(uuid, TciCmd.TCI_CMD_GET_WIFI_SIGNALLEVEL)
        if (response.isSuccessful){
            return Result.Success((response.data as ByteArray).toInstructDeviceSignalLevel())
        }else{
            return  Result.Failed(response.code, response.msg)
        }
    }

    override suspend fun getBatteryInfo(uuid: String): Result<InstructBatteryStatusInfo> {
        val response = deviceClient.get(uuid, TciCmd.TCI_CMD_GET_BATTERY_STATUS)
        if (response.isSuccessful){
            return Result.Success((response.data as ByteArray).toInstructBatteryStatusInfo())
        } else {
            // Unlike the other two queries, the failure is built by toResultFailed rather than
            // from code and msg directly.
            return response.toResultFailed()
        }
    }

}
