/*
 * Lists the user actions the settings screen can send: two switch toggles, and for frequency and
 * sensitivity a click, then a picker cancel or result.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position

sealed class SittingPositionSettingViewIntent {
    /**
     * isChecked defaults to false, so building this without an argument reports the switch as off.
     */
    data class AbnormalSittingSwitchChanged(val isChecked: Boolean = false) : SittingPositionSettingViewIntent()

    data class AbnormalSittingVoicePromptSwitchChanged(val isChecked: Boolean = false) :
        SittingPositionSettingViewIntent()

    object FrequencyOfCheckClick : SittingPositionSettingViewIntent()

    object SensitivityOfCheckClick : SittingPositionSettingViewIntent()

    object SensitivityPickerCancel : SittingPositionSettingViewIntent()

    /**
     * Carries the chosen picker position; actions with no data are singleton objects.
     */
    data class SensitivityPickerResult(val position: Int) : SittingPositionSettingViewIntent()

    object FrequencyPickerCancel : SittingPositionSettingViewIntent()

    data class FrequencyPickerResult(val position: Int) : SittingPositionSettingViewIntent()
}
