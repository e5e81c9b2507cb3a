/*
 * User actions for the settings screen: two switch toggles, plus opening, dismissing or confirming
 * the time picker.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit

sealed class EnterSitSettingViewIntent {
    data class EnterSittingMsgPushSwitchChanged(val isChecked: Boolean = false) : EnterSitSettingViewIntent()
    data class LongSitSwitchChanged(val isChecked: Boolean = false) : EnterSitSettingViewIntent()

    object TimeClick : EnterSitSettingViewIntent()
    object TimePickerDisappear : EnterSitSettingViewIntent()
    /**
     * Picked values arrive as strings, unlike the state's Int hour and minute.
     */
    data class TimePickerConfirm(
        val hour: String,
        val minute: String
    ) : EnterSitSettingViewIntent()
}
