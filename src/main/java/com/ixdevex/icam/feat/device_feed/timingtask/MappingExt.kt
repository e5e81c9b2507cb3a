/*
 * Converts between stored feed timing tasks and editable list items in both directions, one
 * element for each element, in order; converting items back to tasks drops each item's valid flag.
 */
package com.ixdevex.icam.feat.device_feed.timingtask

import com.ixdevex.icam.data.device_feed.model.FeedTimingTask

/**
 * Every item produced here is marked valid.
 */
fun List<FeedTimingTask>.toTaskItemList(): List<FeedTimingTaskItem> {
    return map { task ->
        FeedTimingTaskItem(
            time = task.time,
            valid = true,
            repeatList = task.repeatList,
            amount = task.amount,
            isSwitched = task.isSwitched
        )
    }
}

fun List<FeedTimingTaskItem>.toTaskList(): List<FeedTimingTask> {
    return map { item ->
        FeedTimingTask(
            time = item.time,
            amount = item.amount,
            repeatList = item.repeatList,
            isSwitched = item.isSwitched
        )
    }
}
