/*
 * Holds the whole settings screen as one immutable value, so each change is made by copying it
 * with new field values.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position

import com.ixdevex.icam.core.widget.dialog.RadioOptions

data class SittingPositionSettingUiState(
    val abnormalSittingOpened: Boolean = false,
    val abnormalSittingVoicePromptOpened: Boolean = false,
    val frequencyOfCheckPosition: Int = 0,
    val frequencyOptions: List<RadioOptions> = listOf(),
    val frequencyPickerShowing: Boolean = false,
    val sensitivityOfCheckPosition: Int = 0,
    val sensitivityOptions: List<RadioOptions> = listOf(),
    val sensitivityPickerShowing: Boolean = false,
    val isLoading: Boolean = false,
    val deviceOnline: Boolean = true,
)
