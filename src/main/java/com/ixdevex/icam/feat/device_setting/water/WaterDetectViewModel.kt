/*
 * View model for a device's water-detection settings screen, which reads the device's water
 * temperature, TDS value and threshold, and alarm switches, and lets the user change the switches
 * and threshold. The device comes from saved-state arguments, and its online flag is stored in
 * state at start-up; a single fetch fills all readings only when the device is online. Every
 * change is first applied to the immutable UI state through setState copies, then sent through the
 * repository, ending with a success or failure toast. On failure the changed field goes back to
 * its earlier value. Each request sets isLoading before it launches and clears it on either
 * result.
 */
package com.ixdevex.icam.feat.device_setting.water

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.water.model.WaterData
import com.ixdevex.icam.data.deviceconfig.water.model.WaterMessage
import com.ixdevex.icam.data.deviceconfig.water.source.WaterRepository
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class WaterDetectViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val mWaterRepository: WaterRepository,
) : MviViewModel<
        WaterDetectViewIntent,
        WaterDetectUiState,
        WaterDetectUiEffect>({ WaterDetectUiState() }) {
    private val TAG: String = WaterDetectViewModel::class.java.simpleName
    // The "arg_device_item" argument is required: if it is missing, the `!!` throws a
    // NullPointerException while the view model is being built.
    private val mDevice: DeviceItem =
        savedStateHandle.get<DeviceItem>("arg_device_item")!!

    // deviceOnline is stored before anything else because every setter checks it. An offline
    // device gets only a toast, and all readings stay at their UiState defaults.
    init {
        val isOnline: Boolean = mDevice.isOnline()
        setState(state.copy(deviceOnline = isOnline))
        if (isOnline) {
            fetchWaterMessage()
        } else {
            sendUiEffect(WaterDetectUiEffect.Toast(getResStr(R.string.tips_device_offline)))
        }
    }

    // Refreshes only the level alarm switch; on failure the flag keeps its current value and only
    // the loading flag is cleared.
    private fun fetchWaterLevelMonitoring() {
        setState(state.copy(isLoading = true))
        viewModelScope.launch {
            when (val r = mWaterRepository.getWaterLevelMonitoring(mDevice.uuid)) {
                is Result.Success -> {
                    val messageBean: Boolean = r.data
                    setState(state.copy(isLoading = false, waterLevelAlarmOpened = messageBean))
                }

                is Result.Failed -> {
                    TGLog.w(
                        TAG,
                        "fetchWaterLevelMonitoring Fail"
                    )
                    setState(state.copy(isLoading = false))
                }
            }
        }
    }

    // One request fills every reading and both alarm switches, so this is the only load the init
    // block needs.
    private fun fetchWaterMessage() {
        setState(state.copy(isLoading = true))
        viewModelScope.launch {
            when (val r = mWaterRepository.getWaterMessage(mDevice.uuid)) {
                is Result.Success -> {
                    val messageBean: WaterMessage = r.data
                    // Round the temperature to one decimal place
                    val temperatureStr: String =
                        DecimalFormat("#.0", DecimalFormatSymbols(Locale.ROOT)).format(messageBean.waterTemperature)
                    val tdsValue = messageBean.waterQualityValue
                    val tdsThreshold = messageBean.waterQualityThreshold
                    // Formatting with Locale.ROOT always uses '.' as the decimal separator, so
                    // toFloat can parse it. For example, 23.46 becomes "23.5" and then 23.5f, and
                    // 0.04 becomes ".0", which parses to 0.0f. The alarm switches arrive as
                    // integers, and only the value 1 counts as on.
                    setState(
                        state.copy(
                            waterQualityThreshold = tdsThreshold,
                            waterTemperature = temperatureStr.toFloat(),
                            waterQualityValue = tdsValue,
                            isLoading = false,
                            waterLevelAlarmOpened = (messageBean.waterAlarmSwitch == 1),
                            waterQualityAlarmOpened = messageBean.waterQualitySwitch == 1
                        )
                    )
                }

                is Result.Failed -> {
                    TGLog.w(
                        TAG,
                        "fetchWaterMessage Fail"
                    )
                    setState(state.copy(isLoading = false))
                }
            }
        }
    }

    // Refreshes only the quality alarm switch; a failure leaves the flag as it is.
    private fun fetchWaterQualityMonitoring() {
        setState(state.copy(isLoading = true))
        viewModelScope.launch {
            when (val r = mWaterRepository.getWaterQualityMonitoring(mDevice.uuid)) {
                is Result.Success -> {
                    val messageBean: Boolean = r.data
                    setState(state.copy(isLoading = false, waterQualityAlarmOpened = messageBean))
                }

                is Result.Failed -> {
                    TGLog.w(
                        TAG,
                        "fetchWaterQualityMonitoring Fail"
                    )
                    setState(state.copy(isLoading = false))
                }
            }
        }
    }

    // The status field of the returned WaterData is taken as the current TDS value.
    private fun fetchWaterQualityStatus() {
        setState(state.copy(isLoading = true))
        viewModelScope.launch {
            when (val r = mWaterRepository.getWaterQualityStatus(mDevice.uuid)) {
                is Result.Success -> {
                    val messageBean: WaterData = r.data
                    setState(state.copy(waterQualityValue = messageBean.status, isLoading = false))
                }

                is Result.Failed -> {
                    TGLog.w(
                        TAG,
                        "fetchWaterQualityStatus Fail"
                    )
                    setState(state.copy(isLoading = false))
                }
            }
        }
    }

    // The status field of the returned WaterData is taken as the threshold, not as the TDS value.
    private fun fetchWaterQualityThreshold() {
        setState(state.copy(isLoading = true))
        viewModelScope.launch {
            when (val r = mWaterRepository.getWaterQualityThreshold(mDevice.uuid)) {
                is Result.Success -> {
                    val messageBean: WaterData = r.data
                    setState(state.copy(waterQualityThreshold = messageBean.status, isLoading = false))
                }

                is Result.Failed -> {
                    TGLog.w(
                        TAG,
                        "fetchWaterQualityThreshold Fail"
                    )
                    setState(state.copy(isLoading = false))
                }
            }
        }
    }

    // Dialog intents only flip visibility flags. The three change intents update state at once and
    // then call the matching setter, but only when the value really differs.
    override fun onViewIntent(viewIntent: WaterDetectViewIntent) {
        when (viewIntent) {
            WaterDetectViewIntent.TdsDescClick -> {
                // Each click flips the flag, so a second click hides a dialog the first one
                // showed.
                setState(state.copy(isTdsDialogShowing = !state.isTdsDialogShowing))
            }

            WaterDetectViewIntent.WaterQualityDescClick -> {
                setState(state.copy(isWaterQualityDialogShowing = !state.isWaterQualityDialogShowing))
            }

            is WaterDetectViewIntent.WaterLevelAlarmChange -> {
                TGLog.i(
                    TAG,
                    "data-flow-onViewIntent->state =" + state.waterLevelAlarmOpened +
                            ",isChecked =" + viewIntent.isChecked
                )
                // Skipping when the value already matches avoids sending the same setting again
                // when the switch re-reports its current state. The state is updated before the
                // request so the switch moves immediately. The re-report can arrive while the new
                // state is published but not yet assigned to `state`, so it is compared with uiState.
                if (viewIntent.isChecked != uiState.value.waterLevelAlarmOpened) {
                    setState(state.copy(waterLevelAlarmOpened = viewIntent.isChecked))
                    setWaterLevelMonitoring(viewIntent.isChecked)
                }
            }

            is WaterDetectViewIntent.WaterQualityAlarmChange -> {
                TGLog.i(
                    TAG,
                    "data-flow-onViewIntent->state =" + state.waterQualityAlarmOpened +
                            ",isChecked =" + viewIntent.isChecked
                )
                // Uses the same uiState comparison as the level alarm branch, so a repeated report
                // of the current switch position sends nothing.
                if (viewIntent.isChecked != uiState.value.waterQualityAlarmOpened) {
                    setState(state.copy(waterQualityAlarmOpened = viewIntent.isChecked))
                    setWaterQualityMonitoring(viewIntent.isChecked)
                }
            }

            is WaterDetectViewIntent.WaterQualityThresholdChange -> {
                // The threshold is compared with state, not uiState. oldThreshold is captured
                // before setState overwrites it, so a failure can restore it. For example, a
                // change from 300 to 500 shows 500 at once, and a failed request puts 300 back.
                if (viewIntent.threshold != state.waterQualityThreshold) {
                    TGLog.i(
                        TAG,
                        "data-flow-onViewIntent->state =" + state.waterQualityThreshold +
                                ",threshold =" + viewIntent.threshold
                    )
                    val oldThreshold = state.waterQualityThreshold
                    setState(state.copy(waterQualityThreshold = viewIntent.threshold))
                    setWaterQualityThreshold(viewIntent.threshold, oldThreshold)
                }
            }

            else -> {

            }
        }
    }

    // Called only after onViewIntent has already set waterLevelAlarmOpened to isChecked, so the
    // state already shows the requested value when the request starts.
    private fun setWaterLevelMonitoring(isChecked: Boolean) {
        if (!state.deviceOnline) {
            sendUiEffect(WaterDetectUiEffect.Toast(getResStr(R.string.tips_device_offline)))
            return
        }

        setState(state.copy(isLoading = true))
        viewModelScope.launch {
            when (val r = mWaterRepository.setWaterLevelMonitoring(mDevice.uuid, isChecked)) {
                is Result.Success -> {
                    sendUiEffect(WaterDetectUiEffect.Toast(getResStr(R.string.setting_success)))
                    setState(state.copy(isLoading = false))
                }

                is Result.Failed -> {
                    sendUiEffect(WaterDetectUiEffect.Toast(getResStr(R.string.setting_fail)))
                    TGLog.w(TAG, "data-flow-FetchDataFail->")
                    // Because this is reached only when the value changed, !isChecked is exactly
                    // the value the switch had before the user's change.
                    setState(state.copy(isLoading = false, waterLevelAlarmOpened = !isChecked))
                }
            }
        }
    }

    // Mirrors setWaterLevelMonitoring for the water-quality alarm switch, with the same offline
    // check, toasts and rollback.
    private fun setWaterQualityMonitoring(isChecked: Boolean) {
        if (!state.deviceOnline) {
            sendUiEffect(WaterDetectUiEffect.Toast(getResStr(R.string.tips_device_offline)))
            return
        }

        setState(state.copy(isLoading = true))
        viewModelScope.launch {
            when (val r = mWaterRepository.setWaterQualityMonitoring(mDevice.uuid, isChecked)) {
                is Result.Success -> {
                    sendUiEffect(WaterDetectUiEffect.Toast(getResStr(R.string.setting_success)))
                    setState(state.copy(isLoading = false))
                }

                is Result.Failed -> {
                    sendUiEffect(WaterDetectUiEffect.Toast(getResStr(R.string.setting_fail)))
                    TGLog.w(TAG, "data-flow-FetchDataFail->")
                    // Puts the quality switch back to the position it had before the intent.
                    setState(state.copy(isLoading = false, waterQualityAlarmOpened = !isChecked))
                }
            }
        }
    }

    // oldThreshold is passed in because state already holds the new threshold by the time this
    // runs, so only the caller knows the previous value.
    private fun setWaterQualityThreshold(threshold: Int, oldThreshold: Int) {
        if (!state.deviceOnline) {
            sendUiEffect(WaterDetectUiEffect.Toast(getResStr(R.string.tips_device_offline)))
            return
        }

        setState(state.copy(isLoading = true))
        viewModelScope.launch {
            when (val r =
                mWaterRepository.setWaterQualityThreshold(mDevice.uuid, threshold)) {
                is Result.Success -> {
                    sendUiEffect(WaterDetectUiEffect.Toast(getResStr(R.string.setting_success)))
                    setState(state.copy(isLoading = false))
                }

                is Result.Failed -> {
                    sendUiEffect(WaterDetectUiEffect.Toast(getResStr(R.string.setting_fail)))
                    TGLog.w(TAG, "data-flow-setWaterQualityThreshold->")
                    // Restores the threshold that was shown before the user's change, which undoes
                    // the early state update made in onViewIntent.
                    setState(state.copy(isLoading = false, waterQualityThreshold = oldThreshold))
                }
            }
        }
    }
}
