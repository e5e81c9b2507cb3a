/*
 * Backs a battery-management settings screen for one device. It reads six groups of settings
 * through three repositories and mirrors each into AovBatterManageUiState: work mode with record
 * duration, humanoid detection, PIR sensitivity, capture interval, auto switch to low power and
 * event firing interval. onViewIntent toggles picker visibility flags and hands chosen values to
 * one private setter per setting. Each setter keeps the old value, applies the new one to its
 * field and the UI state with inited = true, sends the write in viewModelScope, restores the old
 * value on Result.Failed and then clears inited. The two work-mode setters do this only after the
 * work-mode read has succeeded. Vehicle detection is neither read nor written here, and its state
 * changes only through the public onVehicleDetect* callbacks.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.aov.DeviceAovRepository
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkAovCaptureIntervalConfig
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkAutoToLowPowerConfig
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkEventFiringIntervalConfig
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkVehicleDetectConfig
import com.ixdevex.icam.data.deviceconfig.detection.DeviceDetectionConfigRepository
import com.ixdevex.icam.data.deviceconfig.detection.model.DetectConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.PirConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.PirSensitivity
import com.ixdevex.icam.data.deviceconfig.work.DeviceWorkRepository
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.ixdevex.icam.feat.device_setting.batterymanage.WorkModeDialogConfig
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The initial state built in the constructor lambda holds the four work modes. init then patches
 * their descriptions for feed devices, and each successful read or write overwrites the matching
 * UI fields.
 */
@HiltViewModel
class AovBatteryManageViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val workModeDialogConfig: WorkModeDialogConfig,
    private val batteryWorkRepository: DeviceWorkRepository,
    private val detectionConfigRepository: DeviceDetectionConfigRepository,
    private val aovRepository: DeviceAovRepository
) : MviViewModel<AovBatteryManageViewIntent, AovBatterManageUiState, AovBatteryManageUiEffect>({
    /**
     * Intents pick a mode by its position in this list, so this order is the index the view must
     * use. POWER_SUPPLY reads its alert flag from the stored preference. USER_DEFINED is
     * hard-coded to alert and does not set showNotPromptButton, so a stored false for it is not read
     * back by a new instance.
     */
    AovBatterManageUiState(
        workModeList = listOf(
            AovWorkModeUiState(
                workMode = WorkMode.PERFORMANCE_FIRST,
                title = R.string.work_mode_performance_first.getResStr(),
                tag = R.string.device_low_power.getResStr(),
                tagBgColor = "#2EC84E".getParseColor(),
                description = R.string.work_mode_performance_first_desc.getResStr()
            ),
            AovWorkModeUiState(
                workMode = WorkMode.POWER_SAVING,
                title = R.string.work_mode_power_saving.getResStr(),
                tag = R.string.device_relatively_power.getResStr(),
                tagBgColor = "#FFC422".getParseColor(),
                description = R.string.work_mode_power_saving_desc.getResStr()
            ),
            AovWorkModeUiState(
                workMode = WorkMode.POWER_SUPPLY,
                title = R.string.work_mode_power_supply.getResStr(),
                tag = R.string.device_high_energy.getResStr(),
                tagBgColor = "#F35B5B".getParseColor(),
                description = R.string.work_mode_power_supply_desc.getResStr(),
                needAlertUser = workModeDialogConfig.getWorkModeNeedAlertUser(WorkMode.POWER_SUPPLY),
                dialogTitle = R.string.work_mode_power_supply_dialog_title.getResStr(),
                dialogMessage = R.string.work_mode_power_supply_dialog_message
                    .getResStr(),
                showNotPromptButton = true
            ),
            AovWorkModeUiState(
                workMode = WorkMode.USER_DEFINED,
                title = R.string.work_mode_user_defined.getResStr(),
                tag = R.string.device_high_energy.getResStr(),
                tagBgColor = "#F35B5B".getParseColor(),
                description = R.string.work_mode_user_defined_desc.getResStr(),
                needAlertUser = true,
                dialogTitle = R.string.work_mode_user_defined_dialog_title.getResStr(),
                dialogMessage = R.string.work_mode_user_defined_dialog_message
                    .getResStr()
            )
        )
    )
}) {

    // Load means no work-mode result has arrived yet, Error means the read failed, and SUCCEED
    // means mWorkModeConfig holds device data. Only SUCCEED lets the mode and record-duration
    // setters send anything.
    enum class WorkModeConfigFetchStatus { Load, Error, SUCCEED }

    // The screen must be opened with a DeviceItem under "arg_device_item". Otherwise the !! throws
    // while the ViewModel is being built.
    private val deviceItem: DeviceItem = savedStateHandle.get<DeviceItem>("arg_device_item")!!
    // Seeds vehicleDetectEnable in the UI state. It also gates onVehicleDetectLoadStart, although
    // the other vehicle callbacks do not check it.
    internal val supportVehicleDetect = DeviceItemHelper.isSupportVehicleDetect(deviceItem)

    // Assigned only by a successful fetch or by WorkTasksResult. The mode and duration setters
    // read it only under SUCCEED, and WorkModePlanClick reads it only once it is initialized,
    // otherwise it shows the toast matching the fetch status.
    private lateinit var mWorkModeConfig: WorkModeConfig
    // It has no initializer, so the language requires the init block to assign it. That block sets
    // Load.
    private var mWorkModeConfigFetchStatus: WorkModeConfigFetchStatus

    // For feed devices only the PERFORMANCE_FIRST and POWER_SAVING descriptions are swapped for
    // feed texts. POWER_SUPPLY and USER_DEFINED keep their entries unchanged.
    init {
        TGLog.i(VEHICLE_DETECT_LOG_TAG, "init uuid=${deviceItem.uuid} supportVehicleDetect=$supportVehicleDetect")
        updateUiState {
            it.copy(
                workModeList = if (DeviceItemHelper.isFeedDevice(deviceItem)) {
                    it.workModeList.map { item ->
                        when (item.workMode) {
                            WorkMode.PERFORMANCE_FIRST -> item.copy(
                                description = R.string.work_mode_performance_first_feed_desc.getResStr()
                            )

                            WorkMode.POWER_SAVING -> item.copy(
                                description = R.string.work_mode_power_saving_feed_desc.getResStr()
                            )

                            else -> item
                        }
                    }
                } else {
                    it.workModeList
                },
                vehicleDetectEnable = supportVehicleDetect,
            )
        }

        // This starts all the reads in one coroutine. The current values stay on screen until each
        // read succeeds.
        fetchAllConfig()

        // 工作模式
        mWorkModeConfigFetchStatus = WorkModeConfigFetchStatus.Load
    }

    // Defaults are assigned only after fetchAllConfig() has been launched
    internal var detectConfig = DetectConfig()
    // Only the onVehicleDetect* callbacks replace this value, with status 1 for checked and 0 for
    // unchecked. It is read only for the log messages.
    private var vehicleDetectConfig = NetworkVehicleDetectConfig(0)
    internal var pirConfig = PirConfig()
    // These defaults stand until the matching read succeeds, and the setters build on them.
    // Example: if the low-power read failed and the switch is turned on, the request carries
    // enable = 1 with ratio 10.
    internal var aovCaptureIntervalConfig = NetworkAovCaptureIntervalConfig(interval = 2)
    internal var autoToLowerPowerConfig =
        NetworkAutoToLowPowerConfig(enable = 0, ratio = 10)
    internal var eventFiringIntervalConfig = NetworkEventFiringIntervalConfig(interval = 5)

    // The reads run one after another in a single coroutine, each awaited before the next, with
    // work mode first. Each getter handles its own Result.Failed, so one failed read does not stop
    // the later ones.
    private fun fetchAllConfig() {
        viewModelScope.launch {
            getWorkModeConfig()
            getDetectionConfig()
            getPirConfig()
            getAovCaptureIntervalConfig()
            getAutoToLowPowerConfig()
            getEventFiringIntervalConfig()
        }
    }

    // On success the status is set before mWorkModeConfig is assigned, and both happen in the same
    // step. The config then marks the matching mode item as checked and fills maxRecordDuration.
    // On failure the status becomes Error, so later mode or duration taps show get_failed.
    internal suspend fun getWorkModeConfig() {
        when (val result = batteryWorkRepository.getWorkModeConfig(deviceItem.uuid)) {
            is Result.Success<WorkModeConfig> -> {
                mWorkModeConfigFetchStatus = WorkModeConfigFetchStatus.SUCCEED
                mWorkModeConfig = result.data
                updateWorkModeUiState(workMode = mWorkModeConfig.mode)
                updateUiState {
                    it.copy(maxRecordDuration = mWorkModeConfig.recordDuration)
                }
            }

            is Result.Failed -> {
                mWorkModeConfigFetchStatus = WorkModeConfigFetchStatus.Error
                sendUiEffect(AovBatteryManageUiEffect.Toast(R.string.get_failed.getResStr()))
            }
        }
    }

    // Only humanoidDetectOpened is copied into the UI, but the whole DetectConfig is kept.
    // setDetectionConfig sends it back with just that flag changed. A failure is silent and leaves
    // DetectConfig() in place.
    internal suspend fun getDetectionConfig() {
        when (val result = detectionConfigRepository.getDetectionConfig(deviceItem.uuid)) {
            is Result.Success<DetectConfig> -> {
                detectConfig = result.data
                updateUiState {
                    it.copy(
                        humanoidDetectOpened = detectConfig.humanoidDetectOpened,
                    )
                }
            }

            is Result.Failed -> {

            }
        }
    }

    // A failure is silent and leaves the PirConfig() default in both the field and the UI. A later
    // setPirConfig copies its other fields from that default.
    internal suspend fun getPirConfig() {
        when (val result = detectionConfigRepository.getPirConfig(deviceItem.uuid)) {
            is Result.Success<PirConfig> -> {
                pirConfig = result.data
                updateUiState {
                    it.copy(
                        pirSens = pirConfig.sens
                    )
                }
            }

            is Result.Failed -> {

            }
        }
    }

    // Stores the device interval, which becomes the value a failed setAovCaptureInterval rolls
    // back to.
    internal suspend fun getAovCaptureIntervalConfig() {
        when (val result = aovRepository.getCaptureIntervalConfig(deviceItem.uuid)) {
            is Result.Success<NetworkAovCaptureIntervalConfig> -> {
                aovCaptureIntervalConfig = result.data
                updateUiState {
                    it.copy(
                        captureIntervalDuration = aovCaptureIntervalConfig.interval
                    )
                }
            }

            is Result.Failed -> {

            }
        }
    }

    // The stored config supplies the enable flag for ratio changes and the ratio for switch
    // changes. Both values are pushed to the UI so the switch and the ratio row agree.
    internal suspend fun getAutoToLowPowerConfig() {
        when (val result = aovRepository.getAutoToLowPowerConfig(deviceItem.uuid)) {
            is Result.Success<NetworkAutoToLowPowerConfig> -> {
                autoToLowerPowerConfig = result.data
                updateUiState {
                    it.copy(
                        autoToLowPower = autoToLowerPowerConfig.isEnabled,
                        autoToLowPowerRatio = autoToLowerPowerConfig.ratio
                    )
                }
            }

            is Result.Failed -> {

            }
        }
    }

    // Same pattern as the other reads. A failure keeps interval = 5 as both the field value and
    // the rollback target.
    internal suspend fun getEventFiringIntervalConfig() {
        when (val result = aovRepository.getEventFiringIntervalConfig(deviceItem.uuid)) {
            is Result.Success<NetworkEventFiringIntervalConfig> -> {
                eventFiringIntervalConfig = result.data
                updateUiState {
                    it.copy(
                        eventFiringIntervalDuration = eventFiringIntervalConfig.interval
                    )
                }
            }

            is Result.Failed -> {
            }
        }
    }

    // Each picker has three intents. Click sets its show flag, Disappear clears it, and
    // PickerResult clears it and then writes the chosen value.
    override fun onViewIntent(viewIntent: AovBatteryManageViewIntent) {
        when (viewIntent) {
            AovBatteryManageViewIntent.AovCaptureIntervalClick -> {
                updateUiState { it.copy(showAovCaptureIntervalWheel = true) }
            }

            AovBatteryManageViewIntent.AovCaptureIntervalPickerDisappear -> {
                updateUiState { it.copy(showAovCaptureIntervalWheel = false) }
            }

            is AovBatteryManageViewIntent.AovCaptureInterValPickerResult -> {
                updateUiState { it.copy(showAovCaptureIntervalWheel = false) }
                setAovCaptureInterval(viewIntent.duration)
            }

            is AovBatteryManageViewIntent.WorkModeAlertUserAllow -> {
                // position indexes the current workModeList, whose order is fixed by the initial
                // state. A position outside 0..3 throws.
                val workMode = state.workModeList[viewIntent.position].workMode
                // If the work-mode read has not succeeded, this only shows a toast. The notPrompt
                // branch below still runs in that case.
                setWorkModeConfigMode(workMode = workMode)
                if (viewIntent.notPrompt) {
                    // This persists the choice, and the next instance reads it back for
                    // POWER_SUPPLY through getWorkModeNeedAlertUser.
                    workModeDialogConfig.setWorkModeNeedAlertUser(workMode, false)

                    // Remove then add at the same index replaces the item in place. Example:
                    // position 2 holds POWER_SUPPLY, which stays at index 2 with needAlertUser =
                    // false. The preference is saved and the list updated whether or not the mode
                    // write was sent or succeeded.
                    updateUiState { uiState ->
                        uiState.copy(
                            workModeList = uiState.workModeList.toMutableList().apply {
                                add(
                                    viewIntent.position,
                                    removeAt(viewIntent.position).copy(needAlertUser = false)
                                )
                            }
                        )
                    }
                }
            }

            is AovBatteryManageViewIntent.WorkModeChecked -> {
                // Unlike WorkModeAlertUserAllow, this never changes the alert preference or
                // needAlertUser.
                setWorkModeConfigMode(workMode = state.workModeList[viewIntent.position].workMode)
            }

            AovBatteryManageViewIntent.MaximumRecordingDurationClick -> {
                updateUiState { it.copy(showMaxRecordDurationWheel = true) }
            }

            AovBatteryManageViewIntent.MaximumRecordingDurationPickerDisappear -> {
                updateUiState { it.copy(showMaxRecordDurationWheel = false) }
            }

            is AovBatteryManageViewIntent.MaximumRecordingDurationPickerResult -> {
                updateUiState { it.copy(showMaxRecordDurationWheel = false) }
                // The new value goes through the work-mode config, so it is blocked until the
                // work-mode read has succeeded.
                setWorkModeConfigRecordDuration(duration = viewIntent.duration)
            }

            AovBatteryManageViewIntent.EventFiringIntervalClick -> {
                updateUiState { it.copy(showEventFiringIntervalWheel = true) }
            }

            AovBatteryManageViewIntent.EventFiringIntervalPickerDisappear -> {
                updateUiState { it.copy(showEventFiringIntervalWheel = false) }
            }

            is AovBatteryManageViewIntent.EventFiringIntervalPickerResult -> {
                updateUiState { it.copy(showEventFiringIntervalWheel = false) }
                setEventFiringInterval(viewIntent.duration)
            }

            is AovBatteryManageViewIntent.AutoToLowPowerSwitchChanged -> {
                // A repeated event carrying the state the UI already shows is dropped, so no
                // request is sent. The ratio comes from the stored config, so toggling never
                // changes it.
                if (viewIntent.isChecked != state.autoToLowPower) {
                    setAutoToLowPowerConfig(
                        NetworkAutoToLowPowerConfig(
                            enable = if (viewIntent.isChecked) 1 else 0,
                            ratio = autoToLowerPowerConfig.ratio
                        )
                    )
                }
            }

            AovBatteryManageViewIntent.AutoToLowPowerSettingClick -> {
                updateUiState { it.copy(showAutoToLowPowerRatioWheel = true) }
            }

            is AovBatteryManageViewIntent.AutoToLowPowerRatioPickerResult -> {
                updateUiState { it.copy(showAutoToLowPowerRatioWheel = false) }
                // Only the ratio changes and the enable flag is kept. Example: with enable = 1 and
                // ratio = 10, picking 20 sends enable = 1, ratio = 20. No equality check is made,
                // so picking the current ratio still sends a write.
                setAutoToLowPowerConfig(
                    autoToLowerPowerConfig.copy(ratio = viewIntent.ratio)
                )
            }

            AovBatteryManageViewIntent.AutoToLowPowerRatioPickerDisappear -> {
                updateUiState { it.copy(showAutoToLowPowerRatioWheel = false) }
            }

            is AovBatteryManageViewIntent.HumanoidDetectSwitchChanged -> {
                // The same guard as the low-power switch: the detection config is written only
                // when the value differs from the shown state.
                if (viewIntent.isChecked != state.humanoidDetectOpened) {
                    setDetectionConfig(viewIntent.isChecked)
                }
            }

            is AovBatteryManageViewIntent.VehicleDetectSwitchChanged -> {
                // This intent changes nothing. Vehicle detection state moves only through the
                // onVehicleDetect* methods below.
                TGLog.i(
                    VEHICLE_DETECT_LOG_TAG,
                    "ignore legacy VehicleDetectSwitchChanged uuid=${deviceItem.uuid} checked=${viewIntent.isChecked}"
                )
            }

            is AovBatteryManageViewIntent.PirSensitivityChanged -> {
                // No comparison with the current value is made, so every sensitivity event
                // triggers a write.
                setPirConfig(viewIntent.sens)
            }

            AovBatteryManageViewIntent.WorkModePlanClick -> {
                // This checks whether the config is initialized, not the fetch status. So a config
                // delivered by WorkTasksResult after a failed read still allows navigation, even
                // though the mode setters keep showing get_failed.
                if (!::mWorkModeConfig.isInitialized) {
                    val msg = if (mWorkModeConfigFetchStatus == WorkModeConfigFetchStatus.Error) {
                        R.string.get_failed.getResStr()
                    } else {
                        R.string.data_acquisition.getResStr()
                    }
                    sendUiEffect(AovBatteryManageUiEffect.Toast(msg))
                } else {
                    sendUiEffect(
                        AovBatteryManageUiEffect.NavWorkModePlan(
                            deviceItem = deviceItem,
                            config = mWorkModeConfig
                        )
                    )
                }
            }

            AovBatteryManageViewIntent.BatteryLeftClick -> {
                sendUiEffect(
                    AovBatteryManageUiEffect.NavBatteryLeft(
                        deviceItem = deviceItem
                    )
                )
            }

            is AovBatteryManageViewIntent.WorkTasksResult -> {
                // Replaces the whole config without touching the UI state or
                // mWorkModeConfigFetchStatus. The checked mode item and maxRecordDuration keep
                // showing their earlier values.
                mWorkModeConfig = viewIntent.config
            }
        }
    }

    fun onVehicleDetectLoadStart() {
        // Returns early on unsupported devices, so inited is not set. The success and failure
        // callbacks have no such check.
        if (!supportVehicleDetect) return
        TGLog.i(VEHICLE_DETECT_LOG_TAG, "ui get start uuid=${deviceItem.uuid}")
        updateUiState { it.copy(inited = true) }
    }

    // Stores the loaded config and shows its isEnabled value. It clears the inited flag set by
    // onVehicleDetectLoadStart.
    fun onVehicleDetectLoadSuccess(config: NetworkVehicleDetectConfig) {
        vehicleDetectConfig = config
        val checked = config.isEnabled
        TGLog.i(
            VEHICLE_DETECT_LOG_TAG,
            "ui get success uuid=${deviceItem.uuid} status=${config.status} enabled=$checked"
        )
        updateUiState {
            it.copy(
                inited = false,
                vehicleDetectChecked = checked
            )
        }
    }

    // Leaves vehicleDetectChecked as it was and only clears inited. No toast is sent for a failed
    // load.
    fun onVehicleDetectLoadFailed(httpCode: Int, msg: String) {
        TGLog.e(
            VEHICLE_DETECT_LOG_TAG,
            "ui get fail uuid=${deviceItem.uuid} code=$httpCode msg=$msg"
        )
        updateUiState { it.copy(inited = false) }
    }

    // Optimistic update: the switch shows the target value before the outcome is known, and the
    // local config status becomes 1 or 0 to match.
    fun onVehicleDetectSetStart(targetChecked: Boolean) {
        vehicleDetectConfig = NetworkVehicleDetectConfig(if (targetChecked) 1 else 0)
        TGLog.i(
            VEHICLE_DETECT_LOG_TAG,
            "ui set start uuid=${deviceItem.uuid} targetChecked=$targetChecked status=${vehicleDetectConfig.status}"
        )
        updateUiState {
            it.copy(
                vehicleDetectChecked = targetChecked,
                inited = true
            )
        }
    }

    // Repeats the target value from onVehicleDetectSetStart and ends the in-flight state.
    fun onVehicleDetectSetSuccess(targetChecked: Boolean) {
        vehicleDetectConfig = NetworkVehicleDetectConfig(if (targetChecked) 1 else 0)
        TGLog.i(
            VEHICLE_DETECT_LOG_TAG,
            "ui set success uuid=${deviceItem.uuid} finalChecked=$targetChecked status=${vehicleDetectConfig.status}"
        )
        updateUiState {
            it.copy(
                vehicleDetectChecked = targetChecked,
                inited = false
            )
        }
    }

    // The caller supplies the value to roll back to. Example: turning the switch on and failing
    // passes previousChecked = false, which restores status 0 and an unchecked switch before the
    // toast.
    fun onVehicleDetectSetFailed(previousChecked: Boolean, httpCode: Int, msg: String) {
        vehicleDetectConfig = NetworkVehicleDetectConfig(if (previousChecked) 1 else 0)
        TGLog.e(
            VEHICLE_DETECT_LOG_TAG,
            "ui set fail uuid=${deviceItem.uuid} rollbackChecked=$previousChecked code=$httpCode msg=$msg"
        )
        updateUiState {
            it.copy(
                vehicleDetectChecked = previousChecked,
                inited = false
            )
        }
        sendUiEffect(AovBatteryManageUiEffect.Toast(R.string.device_name_changed_failure.getResStr()))
    }

    // Unlike the duration setter, this turns on inited before the config changes. The SUCCEED
    // branch relies on mWorkModeConfig having been assigned by the successful read.
    private fun setWorkModeConfigMode(workMode: WorkMode) {
        when (mWorkModeConfigFetchStatus) {
            WorkModeConfigFetchStatus.Load -> {
                sendUiEffect(AovBatteryManageUiEffect.Toast(R.string.data_acquisition.getResStr()))
            }

            WorkModeConfigFetchStatus.Error -> {
                sendUiEffect(AovBatteryManageUiEffect.Toast(R.string.get_failed.getResStr()))
            }

            WorkModeConfigFetchStatus.SUCCEED -> {
                updateUiState { it.copy(inited = true) }
                // This snapshot is the rollback target. A failure restores the whole config taken
                // here, including its recordDuration, and not only the mode.
                val config = mWorkModeConfig
                mWorkModeConfig = config.copy(mode = workMode)
                updateWorkModeUiState(workMode = workMode)
                viewModelScope.launch {
                    // The full WorkModeConfig is sent, so recordDuration and every other field go
                    // along with the new mode.
                    if (batteryWorkRepository.setWorkModeConfig(deviceItem.uuid, mWorkModeConfig) is Result.Failed) {
                        // Roll back to the previous mode
                        mWorkModeConfig = config
                        updateWorkModeUiState(workMode = config.mode)
                    }
                    // Runs after both success and failure, so inited is always cleared once the
                    // write returns.
                    updateUiState { it.copy(inited = false) }
                }
            }
        }
    }

    // Shares the Load and Error toasts with setWorkModeConfigMode. On success the UI duration is
    // set directly, because updateWorkModeUiState only handles the mode.
    private fun setWorkModeConfigRecordDuration(duration: Int) {
        when (mWorkModeConfigFetchStatus) {
            WorkModeConfigFetchStatus.Load -> {
                sendUiEffect(AovBatteryManageUiEffect.Toast(R.string.data_acquisition.getResStr()))
            }

            WorkModeConfigFetchStatus.Error -> {
                sendUiEffect(AovBatteryManageUiEffect.Toast(R.string.get_failed.getResStr()))
            }

            WorkModeConfigFetchStatus.SUCCEED -> {
                val config = mWorkModeConfig
                mWorkModeConfig = config.copy(recordDuration = duration)
                // inited and the new duration are set in one state update, before the request is
                // launched.
                updateUiState { it.copy(maxRecordDuration = duration, inited = true) }
                viewModelScope.launch {
                    if (batteryWorkRepository.setWorkModeConfig(deviceItem.uuid, mWorkModeConfig) is Result.Failed) {
                        mWorkModeConfig = config
                        // Only the duration is rolled back in the UI. The mode shown stays
                        // whatever it is at that moment.
                        updateUiState { it.copy(maxRecordDuration = config.recordDuration) }
                    }
                    updateUiState { it.copy(inited = false) }
                }
            }
        }
    }

    // Sends the whole DetectConfig with only humanoidDetectOpened changed. Its other fields are
    // the last values read, or the defaults if the read failed.
    private fun setDetectionConfig(open: Boolean) {
        val config = detectConfig
        detectConfig = detectConfig.copy(humanoidDetectOpened = open)
        updateUiState { it.copy(humanoidDetectOpened = open, inited = true) }
        viewModelScope.launch {
            if (detectionConfigRepository.setDetectionConfig(deviceItem.uuid, detectConfig) is Result.Failed) {
                detectConfig = config
                updateUiState { it.copy(humanoidDetectOpened = config.humanoidDetectOpened) }
            }
            updateUiState { it.copy(inited = false) }
        }
    }

    // Works like setDetectionConfig, but for the PIR config. On failure the previous sens is
    // restored in both the field and the UI.
    private fun setPirConfig(sens: PirSensitivity) {
        val config = pirConfig
        pirConfig = pirConfig.copy(sens = sens)
        updateUiState { it.copy(pirSens = sens, inited = true) }
        viewModelScope.launch {
            if (detectionConfigRepository.setPirConfig(deviceItem.uuid, pirConfig) is Result.Failed) {
                pirConfig = config
                updateUiState { it.copy(pirSens = config.sens) }
            }
            updateUiState { it.copy(inited = false) }
        }
    }

    // Only the raw duration goes to the repository, while the local copy keeps the rest of the
    // config for rollback.
    private fun setAovCaptureInterval(duration: Int) {
        val config = aovCaptureIntervalConfig
        aovCaptureIntervalConfig = aovCaptureIntervalConfig.copy(interval = duration)
        updateUiState { it.copy(captureIntervalDuration = duration, inited = true) }
        viewModelScope.launch {
            if (aovRepository.setCaptureIntervalConfig(deviceItem.uuid, duration) is Result.Failed) {
                aovCaptureIntervalConfig = config
                updateUiState { it.copy(captureIntervalDuration = config.interval) }
            }
            updateUiState { it.copy(inited = false) }
        }
    }

    // Takes a complete config from the caller, so switch changes and ratio changes share this
    // path. On failure both the switch and the ratio go back to oldConfig.
    private fun setAutoToLowPowerConfig(networkConfig: NetworkAutoToLowPowerConfig) {
        val oldConfig = autoToLowerPowerConfig
        autoToLowerPowerConfig = networkConfig
        updateUiState {
            it.copy(
                inited = true, autoToLowPower = networkConfig.isEnabled,
                autoToLowPowerRatio = autoToLowerPowerConfig.ratio
            )
        }
        viewModelScope.launch {
            if (aovRepository.setAutoToLowPowerConfig(deviceItem.uuid, networkConfig) is Result.Failed) {
                autoToLowerPowerConfig = oldConfig
                updateUiState {
                    it.copy(autoToLowPower = oldConfig.isEnabled, autoToLowPowerRatio = oldConfig.ratio)
                }
            }
            updateUiState { it.copy(inited = false) }
        }
    }

    // Like setAovCaptureInterval, it sends only the int and keeps the old config to restore on
    // Result.Failed.
    private fun setEventFiringInterval(inteval: Int) {
        val oldConfig = eventFiringIntervalConfig
        eventFiringIntervalConfig = eventFiringIntervalConfig.copy(interval = inteval)
        updateUiState {
            it.copy(inited = true, eventFiringIntervalDuration = eventFiringIntervalConfig.interval)
        }
        viewModelScope.launch {
            if (aovRepository.setEventFiringIntervalConfig(deviceItem.uuid, inteval) is Result.Failed) {
                eventFiringIntervalConfig = oldConfig
                updateUiState { it.copy(eventFiringIntervalDuration = oldConfig.interval) }
            }
            updateUiState { it.copy(inited = false) }
        }
    }

    // Marks exactly the item whose mode equals workMode. Example: POWER_SAVING checks index 1 and
    // unchecks the other three. A mode found in no list entry leaves every item unchecked.
    private fun updateWorkModeUiState(workMode: WorkMode) {
        updateUiState {
            it.copy(
                workMode = workMode,
                workModeList = it.workModeList.map { item ->
                    item.copy(isChecked = workMode == item.workMode)
                }
            )
        }
    }

    companion object {
        /**
         * Shared by the init log and every vehicle-detection callback, so one filter shows that
         * whole flow.
         */
        private const val VEHICLE_DETECT_LOG_TAG = "AovVehicleDetect"
    }
}
