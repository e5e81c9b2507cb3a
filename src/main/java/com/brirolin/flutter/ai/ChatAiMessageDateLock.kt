/*
 * Decides whether a message falls in a locked window of whole calendar days, counted back from
 * today in a given time zone. The message's timestamp comes from its id, read as seconds.
 * fromFilters picks the window lengths from the device's filter presets, or uses 30 and 30 when no
 * preset applies.
 */
package com.brirolin.flutter.ai

import com.tg.data.http.entity.AlertMessageFilterBean

import java.util.Calendar
import java.util.TimeZone

data class ChatAiMessageDateLock(
    val saveDay: Int = 30,
    val lockDay: Int = 30,
) {
    /**
     * Truncates to midnight in the given zone, so every comparison in isLocked is by day and
     * ignores the time of day.
     */
    private fun startOfDay(zone: TimeZone, timeMillis: Long): Calendar =
        Calendar.getInstance(zone).apply {
            this.timeInMillis = timeMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

    // A message is locked when its day is at least saveDay days old but still within saveDay + lockDay days.
    fun isLocked(messageId: Long, nowMillis: Long, zone: TimeZone): Boolean {
        val today = startOfDay(zone, nowMillis)
        // messageId is multiplied by 1000, so it is treated as epoch seconds.
        val messageDay = startOfDay(zone, messageId * 1000L).timeInMillis
        val filterStart = (today.clone() as Calendar).apply {
            // With 30 and 30, filterStart is today minus 59 days and saveStart is today minus 30
            // days, so days 30 through 59 back are locked. maxOf(1, ...) stops the offset from
            // going positive when the sum is zero or negative.
            add(Calendar.DAY_OF_YEAR, -(maxOf(1, saveDay + lockDay) - 1))
        }.timeInMillis
        val saveStart = (today.clone() as Calendar).apply {
            add(Calendar.DAY_OF_YEAR, -saveDay)
        }.timeInMillis
        return messageDay in filterStart..saveStart && messageDay <= today.timeInMillis
    }

    companion object {
        fun fromFilters(filters: List<AlertMessageFilterBean>): ChatAiMessageDateLock {
            // Takes presets tagged ai_summary, matched case-insensitively, that have a positive
            // save_days. When several match, the one with the largest save_days wins.
            val preset = filters.asSequence()
                .filter { it.tag.equals("ai_summary", true) && it.save_days > 0 }
                .maxByOrNull { it.save_days }
            return if (preset == null) {
                ChatAiMessageDateLock()
            } else {
                ChatAiMessageDateLock(preset.save_days, preset.lock_days)
            }
        }
    }
}
