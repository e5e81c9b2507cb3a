package com.ixdevex.icam.feat.deviceyardlamp.timing

import com.ixdevex.icam.core.widget.picker.WeekPickerItem
import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask

sealed interface TimingDetailsViewIntent {
    data class OnInitialize(val uuid: String, val tasks: List<LampTimingTask>, val targetIndex: Int) : TimingDetailsViewIntent
    data class OnTimingType(val isUp: Boolean) : TimingDetailsViewIntent
    object OnTimingTimeClick : TimingDetailsViewIntent
    object OnTimerPickerDismiss : TimingDetailsViewIntent
    data class OnTimeSelected(val hour: String, val minute: String) : TimingDetailsViewIntent
    object OnSelectWeekClick : TimingDetailsViewIntent
    object OnWeekPickerDismiss : TimingDetailsViewIntent

    /** The week picker's items, each with its tick. */
    data class OnWeekSelected(val items: List<WeekPickerItem>) : TimingDetailsViewIntent
    object OnRightClick : TimingDetailsViewIntent
}
