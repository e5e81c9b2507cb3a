/*
 * Keeps an in-memory map per device from each task's key (time, repeat bits, amount, switch state)
 * to its last 24-hour flag; save records a list's flags and apply copies them back onto a rebuilt
 * list.
 */
package com.ixdevex.icam.feat.device_feed.timingtask

/**
 * 按设备缓存每个计划最近一次的时间展示形态（是否 24 小时制），
 * 在列表重新生成时据此还原各计划的展示形态。
 */
internal object FeedTimingTaskDisplayFormatCache {

    private val cache = mutableMapOf<String, MutableMap<String, Boolean>>()

    fun apply(deviceUuid: String, tasks: List<FeedTimingTaskItem>): List<FeedTimingTaskItem> {
        val cached = cache[deviceUuid] ?: emptyMap()
        return tasks.map { task ->
            val formatByKey = cached[task.displayFormatCacheKey()] ?: task.use24Hour
            // Tasks with no cached entry, or whose cached flag matches, are returned unchanged and
            // not copied.
            if (formatByKey == task.use24Hour) task else task.copy(use24Hour = formatByKey)
        }
    }

    fun save(deviceUuid: String, tasks: List<FeedTimingTaskItem>) {
        val displayFormatByKey = cache.getOrPut(deviceUuid) { mutableMapOf() }
        tasks.forEach { task ->
            displayFormatByKey[task.displayFormatCacheKey()] = task.use24Hour
        }
    }
}
