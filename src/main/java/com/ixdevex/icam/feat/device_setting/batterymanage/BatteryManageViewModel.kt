/*
 * Drives the battery-management settings screen for one camera, taken from the saved-state
 * argument "arg_device_item". On creation it fetches the work-mode, detection, PIR and
 * screen-alarm configs at the same time and copies each result into the UI state. Each user change
 * is applied to the local copy and the UI first, then sent to the repository, and rolled back with
 * a toast if the call returns Failed. All intents are refused until the work-mode fetch has
 * succeeded. A successful work-mode change also pushes a thing-model property update.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSONObject
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.detection.DeviceDetectionConfigRepository
import com.ixdevex.icam.data.deviceconfig.detection.model.DetectConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.NetworkScreenAttrConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.PirConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.PirSensitivity
import com.ixdevex.icam.data.deviceconfig.work.DeviceWorkRepository
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.helper.ThinkModelHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@HiltViewModel
class BatteryManageViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    workModeFactory: WorkModeFactory,
    private val workModeDialogConfig: WorkModeDialogConfig,
    private val batteryWorkRepository: DeviceWorkRepository,
    private val detectionConfigRepository: DeviceDetectionConfigRepository,
) : MviViewModel<BatteryManageViewIntent, BatterManageUiState, BatteryManageUiEffect>({
    BatterManageUiState()
}) {
    // The `!!` makes construction throw if the screen was opened without this argument.
    private val deviceItem = savedStateHandle.get<DeviceItem>("arg_device_item")!!
    // Read only after the fetch status is SUCCEED, which is set in the same success branch that
    // assigns it, so intents that reach it never meet an uninitialised value.
    private lateinit var mWorkModeConfig: WorkModeConfig
    // Holds a default until the fetch succeeds. Set calls are refused until the matching fetch
    // has succeeded.
    private var detectConfig: DetectConfig
    private var pirConfig: PirConfig
    private var detectConfigFetched = false
    private var pirConfigFetched = false
    // Gates every view intent in onViewIntent; moves once from Load to either SUCCEED or Error.
    private var mWorkModeConfigFetchStatus: WorkModeConfigFetchStatus
    // Holds a default until the fetch succeeds, and it stays the default for devices without PIR
    // wake, because their fetch is skipped.
    private var mScreenAttrConfig: NetworkScreenAttrConfig

    init {

        // The work-mode list and the record/humanoid row visibility depend only on the device, so
        // they are set at once instead of waiting for any fetch.
        setState {
            copy(
                workModeList = workModeFactory.getWorkModeList(deviceItem),
                recordAndHumanoidVisible = !DeviceItemHelper.isBirdFeeder(deviceItem),
            )
        }

        fetchAllConfig()

        // Starting at Load makes onViewIntent answer every intent with the "data acquisition"
        // toast until getWorkModeConfig records a result.
        mWorkModeConfigFetchStatus = WorkModeConfigFetchStatus.Load
        detectConfig = DetectConfig()
        mScreenAttrConfig = NetworkScreenAttrConfig()
        pirConfig = PirConfig()
    }


    private fun fetchAllConfig() {
        // The four fetches below run as concurrent children of one coroutine, and isLoading stays
        // true until all four have returned.
        viewModelScope.launch {
            setState {
                copy(isLoading = true)
            }

            val fetchWorkMode = async {
                getWorkModeConfig()
            }
            val fetchDetection = async {
                getDetectionConfig()
            }
            val fetchPir = async {
                getPirConfig()
            }
            val fetchScreen = async {
                getScreenAttrConfig()
            }
            // Each fetch reports failure as Result.Failed rather than throwing, so every await
            // completes and the spinner is always cleared, even when some fetches failed.
            fetchWorkMode.await()
            fetchDetection.await()
            fetchPir.await()
            fetchScreen.await()


            setState {
                copy(isLoading = false)
            }
        }
    }

    private suspend fun getDetectionConfig() {
        val deviceId = deviceItem.uuid
        // On failure nothing is reported, detectConfigFetched stays false and the humanoid switch
        // keeps its initial state; later toggles are then refused by setDetectionConfig.
        when (val result = detectionConfigRepository.getDetectionConfig(deviceId)) {
            is Result.Success -> {
                detectConfig = result.data
                detectConfigFetched = true
                setState {
                    copy(humanoidDetectOpened = detectConfig.humanoidDetectOpened)
                }
            }

            is Result.Failed -> {

            }
        }
    }

    private suspend fun getPirConfig() {
        val deviceId = deviceItem.uuid
        // Same pattern as the detection fetch: a failure leaves pirConfigFetched false, so
        // setPirConfig later refuses changes.
        when (val result = detectionConfigRepository.getPirConfig(deviceId)) {
            is Result.Success -> {
                pirConfig = result.data
                pirConfigFetched = true
                setState {
                    copy(pirSensitivity = pirConfig.sens)
                }
            }

            is Result.Failed -> {

            }
        }
    }

    private suspend fun getScreenAttrConfig() {
        // Devices without PIR wake never load the screen-alarm config, so screenAlarmOpened keeps
        // its initial value.
        if (!DeviceItemHelper.isSupportPirWake(deviceItem)) return
        val deviceId = deviceItem.uuid
        when (val result = detectionConfigRepository.getScreenAttrConfig(deviceId)) {
            is Result.Success -> {
                mScreenAttrConfig = result.data
                setState {
                    copy(screenAlarmOpened = mScreenAttrConfig.isOpened())
                }
            }

            is Result.Failed -> {

            }
        }
    }

    private suspend fun getWorkModeConfig() {
        val deviceId = deviceItem.uuid
        // A failure here sets the status to Error. Nothing in this class fetches again, so every
        // later intent gets the get_failed toast.
        when (val result = batteryWorkRepository.getWorkModeConfig(deviceId)) {
            is Result.Failed -> {
                mWorkModeConfigFetchStatus = WorkModeConfigFetchStatus.Error
                sendUiEffect(
                    BatteryManageUiEffect.Toast(
                        getResStr(com.welveto.custom.R.string.get_failed)
                    )
                )
            }

            is Result.Success -> {
                // The status is set before the config in the same non-suspending branch, so no
                // intent can see SUCCEED while mWorkModeConfig is still unset.
                mWorkModeConfigFetchStatus = WorkModeConfigFetchStatus.SUCCEED
                mWorkModeConfig = result.data
                // Marks the current mode in the list and applies that mode's visibility flags
                // before the record duration is shown.
                updateWorkModeUiState(mWorkModeConfig.mode)
                setState {
                    copy(recordDuration = mWorkModeConfig.recordDuration)
                }
            }
        }
    }

    private fun setDetectionConfig(isChecked: Boolean) {
        if (!detectConfigFetched) {
            sendUiEffect(BatteryManageUiEffect.Toast(getResStr(com.welveto.custom.R.string.get_failed)))
            return
        }
        // The old value is kept so the local copy and the switch can be restored if the device
        // rejects the change. For example, turning the switch on sets humanoidDetectOpened to true
        // right away. A Failed result sets it back to the old false and shows a toast.
        val oldDetectConfig = detectConfig
        detectConfig = detectConfig.copy(humanoidDetectOpened = isChecked)
        setState {
            copy(humanoidDetectOpened = isChecked, isLoading = true)
        }
        viewModelScope.launch {
            when (val result = detectionConfigRepository.setDetectionConfig(
                deviceItem.uuid,
                detectConfig
            )) {
                is Result.Failed -> {
                    detectConfig = oldDetectConfig
                    setState {
                        copy(humanoidDetectOpened = oldDetectConfig.humanoidDetectOpened)
                    }
                    sendUiEffect(
                        BatteryManageUiEffect.Toast(
                            getResStr(com.welveto.custom.R.string.device_name_changed_failure)
                        )
                    )
                }

                is Result.Success -> {

                }
            }
            // Runs after both branches, so the spinner is cleared whether the write succeeded or
            // not.
            setState {
                copy(isLoading = false)
            }
        }
    }


    private fun setPirConfig(sensitivity: PirSensitivity) {
        if (!pirConfigFetched) {
            sendUiEffect(BatteryManageUiEffect.Toast(getResStr(com.welveto.custom.R.string.get_failed)))
            return
        }
        // Same optimistic update and rollback as setDetectionConfig, applied to the PIR
        // sensitivity.
        val oldPirConfig = pirConfig
        pirConfig = pirConfig.copy(sens = sensitivity)
        setState {
            copy(pirSensitivity = sensitivity, isLoading = true)
        }
        viewModelScope.launch {
            when (val result = detectionConfigRepository.setPirConfig(
                deviceItem.uuid,
                pirConfig
            )) {
                is Result.Failed -> {
                    pirConfig = oldPirConfig
                    setState {
                        copy(pirSensitivity = oldPirConfig.sens)
                    }
                    sendUiEffect(
                        BatteryManageUiEffect.Toast(
                            getResStr(com.welveto.custom.R.string.device_name_changed_failure)
                        )
                    )
                }

                is Result.Success -> {

                }
            }
            setState {
                copy(isLoading = false)
            }
        }
    }

    private fun setScreenAttrConfig(isChecked: Boolean) {
        // Unlike the detection and PIR setters, there is no fetched check. When the fetch was
        // skipped or failed, this sends the default config with only its first constructor
        // property changed.
        val oldScreenAttrConfig = mScreenAttrConfig
        // Fills the first constructor property positionally: 1 when checked, 0 when not. The
        // rollback reads the same value back through isOpened().
        mScreenAttrConfig = mScreenAttrConfig.copy(if (isChecked) 1 else 0)
        setState {
            copy(screenAlarmOpened = isChecked, isLoading = true)
        }

        viewModelScope.launch {
            when (val result = detectionConfigRepository.setScreenAttrConfig(
                deviceItem.uuid,
                mScreenAttrConfig
            )) {
                is Result.Failed -> {
                    mScreenAttrConfig = oldScreenAttrConfig
                    setState {
                        copy(screenAlarmOpened = oldScreenAttrConfig.isOpened())
                    }
                    sendUiEffect(
                        BatteryManageUiEffect.Toast(
                            getResStr(com.welveto.custom.R.string.device_name_changed_failure)
                        )
                    )
                }

                is Result.Success -> {

                }
            }
            setState {
                copy(isLoading = false)
            }
        }
    }

    private fun setWorkModeConfigMode(mode: WorkMode) {
        // isLoading is raised before the local change, and both exit paths below clear it: the
        // early return on failure and the final setState on success.
        setState {
            copy(isLoading = true)
        }

        val oldWorkModeConfig = mWorkModeConfig
        mWorkModeConfig = mWorkModeConfig.copy(mode = mode)
        // Checks the new mode in the list and switches the visible rows before the device answers;
        // the Failed branch reverts both.
        updateWorkModeUiState(mode)



        viewModelScope.launch {
            when (val result = batteryWorkRepository.setWorkModeConfig(
                deviceItem.uuid,
                mWorkModeConfig
            )) {
                is Result.Failed -> {
                    mWorkModeConfig = oldWorkModeConfig
                    updateWorkModeUiState(oldWorkModeConfig.mode)
                    sendUiEffect(
                        BatteryManageUiEffect.Toast(
                            getResStr(com.welveto.custom.R.string.device_name_changed_failure)
                        )
                    )
                    setState {
                        copy(isLoading = false)
                    }
                    // Returning here skips the thing-model update, so only a mode the device
                    // accepted is reported there.
                    return@launch
                }

                is Result.Success -> {
                    // Re-reads the detection config after an accepted mode change, so
                    // humanoidDetectOpened shows what the device now reports rather than the
                    // previous local value.
                    getDetectionConfig()
                }
            }

            // Thing-model errors are only logged. They never roll back a mode the repository has
            // already accepted.
            try {
                val thingModelMap = hashMapOf<String, Any>()
                thingModelMap["uuid"] = deviceItem?.uuid.toString()
                val jsonObject = JSONObject()
                try {
                    // startProtect is 0 only for SUPER_POWER_SAVING and 1 for every other mode,
                    // compared by each mode's value; lastProtectStrategy carries the mode's value
                    // itself.
                    jsonObject.put(
                        "startProtect",
                        if (mWorkModeConfig.mode.value != WorkMode.SUPER_POWER_SAVING.value) 1 else 0
                    )
                    jsonObject.put("lastProtectStrategy", mWorkModeConfig.mode.value)
                } catch (ee: Exception) {
                    ee.printStackTrace()
                }
                thingModelMap["properties"] = jsonObject
                ThinkModelHelper.getInstance().setThingModelBean(thingModelMap)
            } catch (e: Exception) {
                TGLog.e("BatteryManage", "setThingModel error: $e")
            }

            // Reached only on the success path, because the failure path returned earlier.
            setState {
                copy(isLoading = false)
            }
        }
    }

    private fun setWorkModeConfigRecordDuration(duration: Int) {
        // The mode and plan settings are kept from the current config; only recordDuration
        // changes, and it is rolled back on Failed.
        val oldWorkModeConfig = mWorkModeConfig
        mWorkModeConfig = mWorkModeConfig.copy(recordDuration = duration)
        setState {
            copy(isLoading = true, recordDuration = duration)
        }

        viewModelScope.launch {
            when (val result = batteryWorkRepository.setWorkModeConfig(
                deviceItem.uuid,
                mWorkModeConfig
            )) {
                is Result.Failed -> {
                    mWorkModeConfig = oldWorkModeConfig
                    setState {
                        copy(recordDuration = oldWorkModeConfig.recordDuration)
                    }
                    sendUiEffect(
                        BatteryManageUiEffect.Toast(
                            getResStr(com.welveto.custom.R.string.device_name_changed_failure)
                        )
                    )
                }

                is Result.Success -> {

                }
            }
            setState {
                copy(isLoading = false)
            }
        }

    }

    // Applies a fixed visibility table for each mode. SUPER_POWER_SAVING hides the humanoid and
    // screen-alarm rows, POWER_SUPPLY hides only screen alarm, and only USER_DEFINED shows the
    // plan row. Any other mode keeps the current flags.
    private fun updateUiVisibleByWorkMode(mode: WorkMode) {
        setState {
            // Battery-left is shown for every listed mode, while the PIR row depends on the
            // device's PIR-wake support, whatever the mode.
            when (mode) {
                WorkMode.PERFORMANCE_FIRST -> {
                    copy(
                        workModePlanVisible = false,
                        humanoidDetectVisible = true,
                        screenAlarmVisible = true,
                        batteryLeftVisible = true,
                    )
                }

                WorkMode.SUPER_POWER_SAVING -> {
                    copy(
                        workModePlanVisible = false,
                        humanoidDetectVisible = false,
                        screenAlarmVisible = false,
                        batteryLeftVisible = true,
                    )
                }

                WorkMode.USER_DEFINED -> {
                    copy(
                        workModePlanVisible = true,
                        humanoidDetectVisible = true,
                        screenAlarmVisible = true,
                        batteryLeftVisible = true,
                    )
                }

                WorkMode.POWER_SAVING -> {
                    copy(
                        workModePlanVisible = false,
                        humanoidDetectVisible = true,
                        screenAlarmVisible = true,
                        batteryLeftVisible = true,
                    )
                }

                WorkMode.MICRO_POWER -> {
                    copy(
                        workModePlanVisible = false,
                        humanoidDetectVisible = true,
                        screenAlarmVisible = true,
                        batteryLeftVisible = true,
                    )
                }

                WorkMode.POWER_SUPPLY -> {
                    copy(
                        workModePlanVisible = false,
                        humanoidDetectVisible = true,
                        screenAlarmVisible = false,
                        batteryLeftVisible = true,
                    )
                }

                else -> this
            }.copy(
                pirVisible = DeviceItemHelper.isSupportPirWake(deviceItem),
            )
        }

    }


    // Checks exactly the items whose workMode equals the given mode. For example, with the list
    // [PERFORMANCE_FIRST, POWER_SAVING, SUPER_POWER_SAVING] and POWER_SAVING, only the second item
    // ends up checked.
    private fun updateWorkModeUiState(mode: WorkMode) {
        setState {
            copy(
                workModeList = workModeList.map {
                    it.copy(
                        isChecked = it.workMode == mode
                    )
                }
            )
        }

        updateUiVisibleByWorkMode(mode)
    }

    override fun onViewIntent(viewIntent: BatteryManageViewIntent) {
        // Gate for every intent, including picker and navigation intents: while Load or Error, the
        // user gets a toast and nothing else happens.
        when (mWorkModeConfigFetchStatus) {
            WorkModeConfigFetchStatus.Load -> {
                sendUiEffect(
                    BatteryManageUiEffect.Toast(
                        getResStr(com.welveto.custom.R.string.data_acquisition)
                    )
                )
                return
            }

            WorkModeConfigFetchStatus.Error -> {
                sendUiEffect(
                    BatteryManageUiEffect.Toast(
                        getResStr(com.welveto.custom.R.string.get_failed)
                    )
                )
                return
            }

            else -> {}
        }
        when (viewIntent) {
            is BatteryManageViewIntent.WorkModeChecked -> {
                // The position indexes the current workModeList, so it must come from the list
                // currently shown.
                setWorkModeConfigMode(state.workModeList[viewIntent.position].workMode)
            }

            is BatteryManageViewIntent.WorkModeAlertUserAllow -> {
                // Applies the mode first. If the user ticked not-prompt, the choice is persisted
                // for that mode and the list item is rebuilt.
                val workMode = state.workModeList[viewIntent.position].workMode
                setWorkModeConfigMode(workMode)
                if (viewIntent.notPrompt) {
                    workModeDialogConfig.setWorkModeNeedAlertUser(workMode, false)
                    setState {
                        copy(
                            workModeList = workModeList.toMutableList().apply {
                                // Replaces the item at the same index with needAlertUser set to
                                // false. The isChecked flag set by the mode change just above is
                                // carried over by copy.
                                val item =
                                    removeAt(viewIntent.position).copy(needAlertUser = false)
                                add(viewIntent.position, item)
                            }
                        )
                    }
                }
            }

            BatteryManageViewIntent.RecordDurationClick -> {
                setState {
                    copy(recordDurationPickerShowing = true)
                }
            }

            is BatteryManageViewIntent.RecordDurationPickerResult -> {
                // Hides the picker before saving, so the picker closes whether or not the save
                // later fails.
                setState {
                    copy(recordDurationPickerShowing = false)
                }
                setWorkModeConfigRecordDuration(viewIntent.duration)
            }

            BatteryManageViewIntent.RecordDurationPickerDisappear -> {
                setState {
                    copy(recordDurationPickerShowing = false)
                }
            }

            is BatteryManageViewIntent.HumanoidDetectSwitchChanged -> {
                setDetectionConfig(viewIntent.isChecked)
            }

            is BatteryManageViewIntent.PirSensitivityChanged -> {
                setPirConfig(viewIntent.sens)
            }

            BatteryManageViewIntent.WorkModePlanClick -> {
                // Passes the current config so the plan screen starts from it; its result comes
                // back as WorkTasksResult.
                sendUiEffect(
                    BatteryManageUiEffect.NavWorkModePlan(
                        deviceItem,
                        mWorkModeConfig
                    )
                )
            }

            is BatteryManageViewIntent.WorkTasksResult -> {
                // Replaces the local config only; nothing is sent to the repository and no UI
                // state changes. Later duration or mode saves send this config.
                mWorkModeConfig = viewIntent.config
            }

            is BatteryManageViewIntent.ScreenAlarmSwitchChanged -> {
                setScreenAttrConfig(viewIntent.isChecked)
            }

            BatteryManageViewIntent.BatteryLeftClick -> {
                sendUiEffect(BatteryManageUiEffect.NavBatteryLeft(deviceItem))
            }
        }
    }

    // Load until the work-mode fetch returns, then SUCCEED or Error for the rest of the
    // ViewModel's life.
    private enum class WorkModeConfigFetchStatus {
        Load,
        Error,
        SUCCEED
    }
}
