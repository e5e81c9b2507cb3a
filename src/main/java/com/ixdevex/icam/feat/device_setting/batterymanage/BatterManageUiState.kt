/*
 * Immutable state for the battery management screen, updated through copy(). Each Visible flag
 * starts false, which hides its section until data sets it. Values start at fixed defaults:
 * recordDuration 10 and pirSensitivity UNKNOWN.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage

import com.ixdevex.icam.data.deviceconfig.detection.model.PirSensitivity

data class BatterManageUiState(
    val isLoading: Boolean = false,
    val workModeList: List<WorkModeUiState> = emptyList(),

    val recordAndHumanoidVisible: Boolean = false,
    val recordDuration: Int = 10,
    val recordDurationPickerShowing: Boolean = false,
    val humanoidDetectVisible: Boolean = false,
    val humanoidDetectOpened: Boolean = false,
    val pirVisible: Boolean = false,
    val pirSensitivity: PirSensitivity = PirSensitivity.UNKNOWN,
    val workModePlanVisible: Boolean = false,
    val screenAlarmVisible: Boolean = false,
    val screenAlarmOpened: Boolean = false,
    val batteryLeftVisible: Boolean = false,
)
