/*
 * Builds the driving-record home page state for the device passed in through the saved state. On
 * creation it copies the device's name, services, expiry and region into the state, then starts
 * two independent loads. One load polls the current position every 15 seconds and turns its speed
 * into a status line with a coloured dot. The other fetches the first three drive records and
 * takes the displayed address from the newest one. A shared loading counter in the state tracks
 * outstanding requests, and the polling job is cancelled when the view model is cleared.
 */
package com.ixdevex.icam.feat.device.homepage.driving.record

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.base.DrivePosition
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.brirolin.base.toolkit.NetworkUtil
import com.brirolin.core.backend.service.http.ClientObserver
import com.tg.appcommon.android.TGApplicationBase
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.AllDriveRecord
import com.tg.data.http.entity.DriveRecord
import com.tg.network.socket.http.TGHttp
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

@HiltViewModel
class DrivingRecordHomePageViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle
) : MviViewModel<
        DrivingRecordHomepageViewIntent,
        DrivingRecordHomepageUiState,
        DrivingRecordHomepageEffect>(
    { DrivingRecordHomepageUiState() }
) {
    
    companion object {
        const val TAG = "DrivingRecordHomePageViewModel"
    }
    
    // Intents are not handled here, so every state change comes from the init block and the
    // network callbacks.
    override fun onViewIntent(viewIntent: DrivingRecordHomepageViewIntent) {

    }

    // Holds the single polling coroutine so that restarting or clearing can cancel it.
    private var positionQueryJob: Job? = null
    // When nothing is stored under "arg_device_item" this is null, and the init block then sets no
    // device fields and starts no requests.
    private val deviceItem: DeviceItem? = savedStateHandle["arg_device_item"]

    init {
        deviceItem?.let { item ->
            val isForeign = item.isOversea
            // Only overseas devices are checked for the professional level; for domestic devices
            // isForeignPro is always false.
            val isProfessionalVersion = if (isForeign) isProfessionalVersion(item) else false
            Log.d(TAG, "isForeign: $isForeign  isForeignPro: $isProfessionalVersion")
            setState(
                state.copy(
                    deviceName = item.name ?: "",
                    deviceServices = item.services.orEmpty(),
                    isExpired = DeviceItemHelper.isCarVipServiceExpired(item),
                    isForeign = isForeign,
                    isForeignPro = isProfessionalVersion
                )
            )
            // Both loads run concurrently and neither waits for the other; the address may come
            // from the records while speed comes from polling.
            getAddressAndSpeed(item)
            getDriveRecords(item)
        }
    }

    private fun getAddressAndSpeed(deviceItem: DeviceItem) {
        // Cancelling any previous job first keeps at most one polling loop alive per view model.
        positionQueryJob?.cancel()
        // Without a uuid there is nothing to query, so no polling starts.
        val uuid = deviceItem.uuid ?: return
        positionQueryJob = viewModelScope.launch {
            // 立即执行一次获取位置和速度
            getCurrentPosition(uuid, deviceItem)
            // 然后每间隔15秒执行一次
            while (isActive) {
                delay(15.seconds)
                // 在delay之后检查协程是否仍然活跃，如果被取消则停止执行
                if (isActive) {
                    getCurrentPosition(uuid, deviceItem)
                }
            }
        }
    }

    // Only the first record is used, as the newest. A blank or null endAddress leaves the previous
    // address in the state unchanged.
    fun getAddressFromDriveRecord(driveRecords: List<DriveRecord>) {
        driveRecords.firstOrNull()?.let { driveRecord ->
            var address = ""
            if (!driveRecord.endAddress.isNullOrBlank()) {
                address = "${getResStr(com.welveto.custom.R.string.message_play_address)}: ${driveRecord.endAddress}"
                setState(
                    state.copy(
                        address = address,
                    )
                )
            }
        }
    }

    // Bridges the callback-based HTTP call into a suspend call, so the polling loop waits for each
    // answer before its next 15-second delay.
    private suspend fun getCurrentPosition(uuid: String, deviceItem: DeviceItem) {
        try {
            val map: MutableMap<String, String> = HashMap<String, String>()
            map["uuid"] = uuid
            val position = withContext(Dispatchers.IO) {
                // The continuation resumes with the position on success and with null on either
                // error, so errors simply skip this update. The isActive checks prevent resuming a
                // continuation that was already cancelled.
                suspendCancellableCoroutine<DrivePosition?> { continuation ->
                    TGHttp.getInstance().getCurPosition(map)
                        .doOnSubscribe { disposable ->
                            continuation.invokeOnCancellation {
                                disposable.dispose() // HTTP 请求取消时释放资源
                            }
                        }
                        .subscribe(object : ClientObserver<DrivePosition>() {
                            override fun onSuccess(content: DrivePosition) {
                                if (continuation.isActive) continuation.resume(content)
                                Log.d(TAG, "getCurrentPosition-onSuccess: $content")
                            }

                            override fun onResponseError(code: Int, errorInfo: String) {
                                if (continuation.isActive) continuation.resume(null)
                                Log.d(TAG, "getCurrentPosition-onResponseError: $errorInfo")
                            }

                            override fun onOtherError(error: String) {
                                if (continuation.isActive) continuation.resume(null)
                                Log.d(TAG, "getCurrentPosition-onOtherError: $error")
                            }

                            override fun onFinish() {}
                        })
                }
            }
            // A null position (an error) leaves the previous speed text in place.
            position?.let { getSpeedTextFromPosition(it, deviceItem) }
        } catch (e: CancellationException) {
            throw e // 协程取消时重新抛出以正确取消父协程
        } catch (e: Exception) {

        }
    }

    private fun getDriveRecords(item: DeviceItem) {
        // setLoading(true) runs only when the device has a uuid, so a missing uuid leaves the
        // counter untouched.
        viewModelScope.launch {
            item.uuid?.let { uuid ->
                setLoading(true)
                // Requests page 1 with a limit of 3, so at most the three newest records are
                // shown.
                val params = HashMap<String, String>().apply {
                    put("uuid", uuid)
                    put("page", "1")
                    put("limit", "3")
                }
                
                TGHttp.getInstance().getDriveRecordList(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ClientObserver<AllDriveRecord>() {
                        override fun onSuccess(content: AllDriveRecord) {
                            Log.d(TAG, "getDriveRecords-onSuccess: ${content.total}")
                            // A null items list is stored as an empty list, and
                            // getAddressFromDriveRecord then changes nothing.
                            val records = content.items ?: emptyList()
                            setState(state.copy(driveRecords = records))
                            getAddressFromDriveRecord(records)
                            setLoading(false)
                        }
                        
                        override fun onResponseError(code: Int, errorInfo: String) {
                            super.onResponseError(code, errorInfo)
                            Log.e(TAG, "获取行车记录失败: $errorInfo")
                            setLoading(false)
                        }
                        
                        override fun onOtherError(error: String) {
                            super.onOtherError(error)
                            Log.e(TAG, "获取行车记录失败: $error")
                            setLoading(false)
                        }
                        
                        override fun onFinish() {
                            super.onFinish()
                            setLoading(false)
                        }
                    })
            }
        }
    }

    // Chooses one of three labels. An offline device gives a gray dot with the offline text
    // whatever the speed. An online device with speed greater than 0 gives a green dot with the
    // speed. Otherwise it shows a blue dot with the parking text.
    private fun getSpeedTextFromPosition(position: DrivePosition, deviceItem: DeviceItem) {
        var text = ""
        var resId = com.module.commonui.R.drawable.ic_blue_point
        if (!deviceItem.isOnline) {
            text = "${getResStr(com.welveto.custom.R.string.offline)}  -km/h"
            resId = com.module.commonui.R.drawable.ic_gray_point
            setState(
                state.copy(
                    speedData = SpeedData(text, resId)
                )
            )
        } else {
            if (position.speed > 0) {
                // The speed is truncated, not rounded, so 42.9 is shown as "42km/h".
                text = "${getResStr(com.welveto.custom.R.string.drive_state_on_the_road)}  ${position.speed.toInt()}km/h"
                resId = com.module.commonui.R.drawable.ic_green_point

                setState(
                    state.copy(
                        speedData = SpeedData(text, resId)
                    )
                )
            } else {
                text = "${getResStr(com.welveto.custom.R.string.text_parking)}  -km/h"
                resId = com.module.commonui.R.drawable.ic_blue_point
                setState(
                    state.copy(
                        speedData = SpeedData(text, resId)
                    )
                )
            }
        }

    }

    // Compares the connected Wi-Fi SSID against the device uuid. For uuid "abc", an SSID such as
    // "cam_ABC" matches because of the case-insensitive "_abc" suffix. A blank uuid, a missing
    // SSID or any exception gives false.
    private fun isConnectedToDeviceWifi(): Boolean {
        return deviceItem?.uuid?.takeIf { it.isNotBlank() }?.let { uuid -> try {
                val wifiSSID = NetworkUtil.getConnectWifiSSID(TGApplicationBase.getApplication())
                val ssid = wifiSSID.ssid ?: ""
                ssid.endsWith("_$uuid", ignoreCase = true)
        } catch (e: Exception) { false } } ?: false
    }

    private fun isProfessionalVersion(deviceItem: DeviceItem): Boolean {
        val carData = deviceItem.car_server_data
        // True only when car_server_data exists and its level is exactly "standard".
        return carData?.level == "standard"
    }

    fun setLoading(loading: Boolean) {
        // While the phone is on the device's own Wi-Fi, increments are skipped but decrements
        // still run. The zero floor below keeps the count from going negative in that case.
        if (loading && isConnectedToDeviceWifi()) {
            return
        }
        val currentCount = state.loadingCount
        // The count rises and falls with each call. For example, true then true gives 2, false
        // gives 1 (still loading), and two more falls give 0, then stay at 0. isLoading is true
        // whenever the count is above zero.
        val newCount = if (loading) currentCount + 1 else maxOf(0, currentCount - 1)
        setState(state.copy(loadingCount = newCount, isLoading = newCount > 0))
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling here stops the polling loop and, through invokeOnCancellation, disposes an
        // HTTP request that is still in flight.
        positionQueryJob?.cancel()
    }
}
