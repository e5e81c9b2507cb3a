package com.ixdevex.icam.feat.deviceyardlamp.timing

import com.ixdevex.icam.core.widget.picker.WeekPickerItem
import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask

/**
 * The task being added or changed, which picker is open, and whether it is being saved.
 */
data class TimingDetailsUiState(
    val timingTask: LampTimingTask = LampTimingTask(),
    val showTimePicker: Boolean = false,
    val showWeekPicker: Boolean = false,
    val weekList: List<WeekPickerItem> = emptyList(),
    val loading: Boolean = false,
) {
    val weekItems: List<WeekPickerItem> get() = weekList
    val isShowLoading: Boolean get() = loading
}
