/*
 * One-off effects the details screen emits: a toast message, or finishing with the resulting
 * timing task items.
 */
package com.ixdevex.icam.feat.device_feed.timingtask.details

import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTaskItem

sealed class FeedTimingTaskDetailsUiEffect {
    data class Toast(val msg: String) : FeedTimingTaskDetailsUiEffect()
    data class Finish(val result: List<FeedTimingTaskItem>) : FeedTimingTaskDetailsUiEffect()
}
