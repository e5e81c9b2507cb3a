/*
 * User actions on the water-detection screen: two description taps with no data, two alarm
 * switches carrying the new checked state, and a chosen threshold.
 */
package com.ixdevex.icam.feat.device_setting.water

sealed class WaterDetectViewIntent {

    object TdsDescClick : WaterDetectViewIntent()
    object WaterQualityDescClick : WaterDetectViewIntent()
    data class WaterLevelAlarmChange(val isChecked: Boolean) : WaterDetectViewIntent()
    data class WaterQualityAlarmChange(val isChecked: Boolean) : WaterDetectViewIntent()
    data class WaterQualityThresholdChange(val threshold: Int) : WaterDetectViewIntent()

}
