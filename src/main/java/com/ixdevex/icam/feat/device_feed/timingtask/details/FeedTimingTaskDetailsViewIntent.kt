/*
 * User actions on the timing task details screen: opening, confirming or dismissing the time and
 * amount pickers, clicking a repeat day at a list position, and pressing the title's right button.
 */
package com.ixdevex.icam.feat.device_feed.timingtask.details

sealed class FeedTimingTaskDetailsViewIntent {
    /**
     * Hour and minute arrive as strings, and use24Hour defaults to true here, while the UI state
     * defaults it to false.
     */
    data class TimePickerConfirm(
        val hour: String,
        val minute: String,
        val use24Hour: Boolean = true
    ) : FeedTimingTaskDetailsViewIntent()
    object TimePickerDisappear : FeedTimingTaskDetailsViewIntent()
    data class FeedAmountPickerAffirm(val amount: Int) : FeedTimingTaskDetailsViewIntent()
    object FeedAmountPickerDisappear : FeedTimingTaskDetailsViewIntent()

    data class DateItemClick(val position: Int) : FeedTimingTaskDetailsViewIntent()

    // event
    object TimeClick : FeedTimingTaskDetailsViewIntent()
    object FeedAmountClick : FeedTimingTaskDetailsViewIntent()
    object TitleRightButtonClick : FeedTimingTaskDetailsViewIntent()
}
