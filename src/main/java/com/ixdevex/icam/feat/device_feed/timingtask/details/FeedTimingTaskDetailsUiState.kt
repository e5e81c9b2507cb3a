/*
 * Immutable state of the timing task details screen: the chosen time and feed amount, whether each
 * picker is showing, the amount upper bound, repeat days and loading.
 */
package com.ixdevex.icam.feat.device_feed.timingtask.details

import com.ixdevex.icam.data.device_feed.model.DateItem

data class FeedTimingTaskDetailsUiState(
    val time: String = "00:00:00",
    val use24Hour: Boolean = false,
    val isTimePickerShowing: Boolean = false,
    val amount: Int = 1,
    val isFeedAmountPickerShowing: Boolean = false,
    val maxFeedAmount: Int = 1,
    val repeatList: List<DateItem> = emptyList(),
    val isLoading: Boolean = false,
)
