/*
 * Holds what the screen shows for one work-mode option: its labels, tag background colour, checked
 * state and the text of an optional alert dialog.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode

data class AovWorkModeUiState(
    val workMode: WorkMode,
    val title: String = "",
    val tag: String = "",
    val tagBgColor: Int = 0,
    val description: String = "",
    val needAlertUser: Boolean = false,
    val isChecked: Boolean = false,
    val dialogTitle: String = "",
    val dialogMessage: String = "",
    val showNotPromptButton: Boolean = false
)
