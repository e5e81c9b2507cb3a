/*
 * Measures the signal level of one device taken from saved state and drives the screen through
 * loading, result and video states. On creation a coroutine runs `startDetection` and then
 * `queryDeviceInfo` in that order. Detection reads the local settings record, asks the repository
 * for the signal level, stores the level on success and publishes Succeed or Failed after a
 * minimum loading time. The device query then starts video loading with the cached item, and again
 * once a fresh item arrives. A refresh intent repeats detection before resuming video.
 */
package com.ixdevex.icam.feat.device_setting.detection

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.devicemanage.info.DeviceInfoRepository
import com.brirolin.feature.device.query.DeviceQuery
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.bean.DeviceSettingsInfo_
import com.tg.data.helper.ObjectBoxHelper

import dagger.hilt.android.lifecycle.HiltViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

@HiltViewModel
class SignalDetectionViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val deviceInfoRepository: DeviceInfoRepository
) : MviViewModel<SignalDetectionViewIntent, SignalDetectionUiState, SignalDetectionUiEffect>({ SignalDetectionUiState.Loading }) {
    private var mDeviceSettingInfo: DeviceSettingsInfo? = null
    // The `!!` throws at construction if the saved state lacks this argument; the item is replaced
    // once the remote query returns a newer copy.
    private var deviceItem: DeviceItem = savedStateHandle.get<DeviceItem>("arg_device_item")!!

    init {
        // Sequential, so the video states follow only after the detection result, including its
        // minimum delay.
        viewModelScope.launch {
            startDetection()
            queryDeviceInfo()
        }
    }

    private suspend fun queryDeviceInfo() {
        // Without a `p2p_id`, video loading waits for the remote copy.
        if (deviceItem.p2p_id != null) {
            setState(SignalDetectionUiState.StartLoadVideo(deviceItem))
        }
        // Bridges the Rx query into this coroutine: the first item resumes with it, while an error
        // or completing without an item resumes with null.
        suspendCancellableCoroutine<DeviceItem?> { coroutine ->
            val disposable = requestDeviceInfo(deviceItem.uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    coroutine.resume(it)
                }, {
                    coroutine.resume(null)
                }, {
                    // After `onNext` has resumed, the coroutine is no longer active, so this check
                    // keeps completion from resuming it a second time.
                    if (coroutine.isActive) {
                        coroutine.resume(null)
                    }
                })

            // Cancelling the scope disposes the subscription so the request stops.
            coroutine.invokeOnCancellation {
                disposable.dispose()
            }
        }?.let {
            deviceItem = it
            setState(SignalDetectionUiState.StartLoadVideo(deviceItem))
        }
    }

    private fun requestDeviceInfo(uuid: String): Observable<DeviceItem> {
        // Failed or empty responses are filtered out, so the stream completes without an item and
        // the caller gets null.
        return DeviceQuery.querySingleFull(uuid)
            .filter { rxResponse -> rxResponse.isSuccess && rxResponse.content != null }
            .map { rxResponse -> rxResponse.content as DeviceItem }
    }

    private fun requestDeviceSettingInfoFromLocal() {
        ObjectBoxHelper.getDeviceSettingsInfo()?.let { box ->
            mDeviceSettingInfo =
                box.query(DeviceSettingsInfo_.uuid.equal(deviceItem.uuid)).build().use { it.findFirst() }
        }
        // Guarantees a record, new and blank when none is stored, so the success path always has
        // one to fill and save.
        if (mDeviceSettingInfo == null) {
            mDeviceSettingInfo = DeviceSettingsInfo()
        }
    }

    private suspend fun startDetection() {
        setState(SignalDetectionUiState.Loading)
        val startTime = System.currentTimeMillis()
        requestDeviceSettingInfoFromLocal()
        val result = deviceInfoRepository.getDeviceSignalLevel(deviceItem.uuid)
        val state = when (result) {
            is Result.Failed -> {
                SignalDetectionUiState.Failed
            }

            is Result.Success -> {
                // The record receives the uuid and measured level and is written back to the box.
                mDeviceSettingInfo?.apply {
                    uuid = deviceItem.uuid
                    signalLevel = result.data.signalLevel
                }?.run {
                    updateDeviceSetting(this)
                }
                SignalDetectionUiState.Succeed(result.data.getSignalStrength(), deviceItem.image_path ?: "")
            }
        }
        // Keep the loading state visible for at least DETECTION_MIN_DURATION ms
        val useTime = System.currentTimeMillis() - startTime
        // Example: a 500 ms request waits another 1500 ms; a 2500 ms request publishes at once.
        if (useTime < DETECTION_MIN_DURATION) {
            delay(DETECTION_MIN_DURATION - useTime)
        }
        setState(state)
    }

    private fun updateDeviceSetting(info: DeviceSettingsInfo) {
        TGLog.d(TAG, "updateDeviceSetting: $info")
        // Nothing is written when the helper returns no box.
        ObjectBoxHelper.getDeviceSettingsInfo()?.put(info)
    }

    override fun onViewIntent(viewIntent: SignalDetectionViewIntent) {
        when (viewIntent) {
            SignalDetectionViewIntent.CompletedClick -> {
                sendUiEffect(SignalDetectionUiEffect.Completed)
            }

            SignalDetectionViewIntent.RefreshClick -> {
                viewModelScope.launch {
                    startDetection()
                    // Runs only after the new detection result has been published.
                    setState(SignalDetectionUiState.ResumeLoadVideo)
                }

            }

            SignalDetectionViewIntent.PauseLoadVideo -> setState(SignalDetectionUiState.PauseLoadVideo)
        }
    }

    companion object {
        private val TAG: String = SignalDetectionActivity::class.java.simpleName

        /**
         * Milliseconds, so 2000.
         */
        const val DETECTION_MIN_DURATION = 2 * 1000
    }
}
