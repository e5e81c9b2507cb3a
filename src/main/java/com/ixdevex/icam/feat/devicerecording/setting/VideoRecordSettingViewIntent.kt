/*
 * User actions from the video recording settings screen as a sealed set; item clicks carry the row
 * position, a time-range touch carries its value, and the rest carry nothing.
 */
package com.ixdevex.icam.feat.devicerecording.setting

sealed class VideoRecordSettingViewIntent {
    object OnTypeMenuClick : VideoRecordSettingViewIntent()
    object OnTypeMenuDisappear : VideoRecordSettingViewIntent()
    data class OnTypeItemClick(val position: Int) : VideoRecordSettingViewIntent()
    data class OnTimeItemClick(val position: Int) : VideoRecordSettingViewIntent()
    data class OnDefinitionItemClick(val position: Int) : VideoRecordSettingViewIntent()
    object OnTimeRangeStop : VideoRecordSettingViewIntent()
    data class OnTimeRangeTouch(val value: Int) : VideoRecordSettingViewIntent()
}
