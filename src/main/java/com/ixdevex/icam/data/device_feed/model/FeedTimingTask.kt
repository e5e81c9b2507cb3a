/*
 * Describes one timed feeding with its amount, repeat list and on/off state.
 */
package com.ixdevex.icam.data.device_feed.model

data class FeedTimingTask(
    val time: String,
    val amount: Int,
    val repeatList: List<DateItem> = emptyList(),
    val isSwitched: Boolean
)
