/*
 * Snapshot of the water-detection screen: dialog visibility, readings, alarm switches, and loading
 * and online flags; defaults give the initial screen.
 */
package com.ixdevex.icam.feat.device_setting.water

data class WaterDetectUiState(
    val isTdsDialogShowing: Boolean = false,
    val isWaterQualityDialogShowing: Boolean = false,
    val waterQualityThreshold: Int = 0,  // 水质阈值
    val waterTemperature: Float = 0f,  // 水温
    val waterQualityValue: Int = 0,  // 水质
    val isLoading: Boolean = false,
    val deviceOnline: Boolean = true,
    val waterLevelAlarmOpened: Boolean = false,
    val waterQualityAlarmOpened: Boolean = false,
)
