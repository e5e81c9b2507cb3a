/*
 * Extension helpers for a task's display-format cache key and for checked-state queries over task
 * lists.
 */
@file:JvmName("FeedTimingTaskItemKt")

package com.ixdevex.icam.feat.device_feed.timingtask

/**
 * Leaves out use24Hour, so changing the format keeps the same key.
 */
internal fun FeedTimingTaskItem.displayFormatCacheKey(): String =
    "$time|$repeatFlag|$amount|$isSwitched"

fun List<FeedTimingTaskItem>.checkedSize() = filter { it.isChecked }.size

fun List<FeedTimingTaskItem>.haveChecked() = any { it.isChecked }

fun List<FeedTimingTaskItem>.isCheckedAll() = checkedSize() == size
