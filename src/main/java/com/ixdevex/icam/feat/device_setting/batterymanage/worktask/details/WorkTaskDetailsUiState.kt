/*
 * Holds the immutable state of the task details screen: loading flag, time range, time-picker
 * target and visibility, and weekday options.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details

import com.ixdevex.icam.data.common.model.device.Time
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.DayOfWeekUiState

/**
 * By default the state is idle, both times are Time.ZERO, the picker is hidden and no weekday
 * options are listed.
 */
data class WorkTaskDetailsUiState(
    val isLoading: Boolean = false,
    val fromTime: Time = Time.ZERO,
    val toTime: Time = Time.ZERO,
    val timePickerTarget: TimePickerTarget = TimePickerTarget.FROM_TIME,
    val timePickerShowing: Boolean = false,
    val dayOfWeekOptionList: List<DayOfWeekUiState> = emptyList()
)
