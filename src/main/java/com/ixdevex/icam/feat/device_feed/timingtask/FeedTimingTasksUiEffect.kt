/*
 * One-off effects for the timing-task screen: close it, show a message, or open task details with
 * the device, feed config, task list and an optional position.
 */
package com.ixdevex.icam.feat.device_feed.timingtask

import com.ixdevex.icam.data.device_feed.model.FeedConfig
import com.tg.data.bean.DeviceItem

sealed class FeedTimingTasksUiEffect {

    object Finish : FeedTimingTasksUiEffect()

    data class Toast(val msg: String) : FeedTimingTasksUiEffect()

    data class NavTaskDetails(
        val deviceItem: DeviceItem,
        val feedConfig: FeedConfig,
        val tasks: List<FeedTimingTaskItem>,
        val updatePosition: Int? = null
    ) : FeedTimingTasksUiEffect()
}
