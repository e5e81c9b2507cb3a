package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.ixdevex.icam.data.deviceconfig.detection.model.PirSensitivity
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode

/**
 * The AOV battery page. The view model writes the first names; the screen reads the getters
 * below, which give the same values under the screen's names. inited is set while a command is
 * in flight, which the screen shows as loading.
 */
data class AovBatterManageUiState(
    val workModeList: List<AovWorkModeUiState> = emptyList(),
    val workMode: WorkMode? = null,
    val inited: Boolean = false,
    val maxRecordDuration: Int = 0,
    val showMaxRecordDurationWheel: Boolean = false,
    val captureIntervalDuration: Int = 0,
    val showAovCaptureIntervalWheel: Boolean = false,
    val eventFiringIntervalDuration: Int = 0,
    val showEventFiringIntervalWheel: Boolean = false,
    val autoToLowPower: Boolean = false,
    val autoToLowPowerRatio: Int = 0,
    val showAutoToLowPowerRatioWheel: Boolean = false,
    val humanoidDetectOpened: Boolean = false,
    val vehicleDetectEnable: Boolean = false,
    val vehicleDetectChecked: Boolean = false,
    val pirSens: PirSensitivity = PirSensitivity.UNKNOWN,
) {
    val isLoading: Boolean get() = inited
    val currentWorkMode: WorkMode? get() = workMode
    val captureInterval: Int get() = captureIntervalDuration
    val captureIntervalPickerShowing: Boolean get() = showAovCaptureIntervalWheel
    val maximumRecordingDuration: Int get() = maxRecordDuration
    val maximumRecordingDurationPickerShowing: Boolean get() = showMaxRecordDurationWheel
    val eventFiringInterval: Int get() = eventFiringIntervalDuration
    val eventFiringIntervalPickerShowing: Boolean get() = showEventFiringIntervalWheel
    val autoToLowPowerRatioPickerShowing: Boolean get() = showAutoToLowPowerRatioWheel
    val vehicleDetectVisible: Boolean get() = vehicleDetectEnable
    val vehicleDetectOpened: Boolean get() = vehicleDetectChecked
    val pirSensitivity: PirSensitivity get() = pirSens
}
