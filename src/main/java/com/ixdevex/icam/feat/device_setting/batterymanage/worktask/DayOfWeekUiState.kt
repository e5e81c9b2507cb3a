/*
 * One weekday row's display name, java.time day and checked flag.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask

import java.time.DayOfWeek

data class DayOfWeekUiState(
    val name: String,
    val dayOfWeek: DayOfWeek,
    val isChecked: Boolean,
)
