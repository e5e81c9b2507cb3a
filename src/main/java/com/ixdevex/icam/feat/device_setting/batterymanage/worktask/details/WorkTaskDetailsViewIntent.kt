/*
 * Lists the actions the task details screen reports, such as the title button, opening or
 * dismissing the time picker, confirming a time and clicking a weekday option.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details

sealed class WorkTaskDetailsViewIntent {
    object TitleRightButtonClick : WorkTaskDetailsViewIntent()

    object FromTimeClick : WorkTaskDetailsViewIntent()

    object ToTimeClick : WorkTaskDetailsViewIntent()

    object TimePickerDisappear: WorkTaskDetailsViewIntent()

    /**
     * The hour and minute arrive as strings, so any conversion to numbers happens where this
     * intent is handled.
     */
    data class TimePickerConfirm(val hour: String, val minute: String) : WorkTaskDetailsViewIntent()

    data class DayOfWeekClick(val position: Int) : WorkTaskDetailsViewIntent()
}
