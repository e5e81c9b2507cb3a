/*
 * Holds one upcoming scheduled feeding, made of a local date-time, the timing task that produced
 * it and its type. Getters recompute the display values on each read: the localized weekday name
 * from string resources, the task's amount, and a 24-hour time.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTaskItem
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * 本地时间喂食事件数据类
 */
data class NextFeedTime(
    val dateTime: LocalDateTime,
    val task: FeedTimingTaskItem,
    val type: NextFeedTimeType,
) {
    val dayOfWeek: String
        get() = when (dateTime.dayOfWeek) {
            DayOfWeek.MONDAY -> getResStr(R.string.text_monday)
            DayOfWeek.TUESDAY -> getResStr(R.string.text_tuesday)
            DayOfWeek.WEDNESDAY -> getResStr(R.string.text_wednesday)
            DayOfWeek.THURSDAY -> getResStr(R.string.text_thursday)
            DayOfWeek.FRIDAY -> getResStr(R.string.text_friday)
            DayOfWeek.SATURDAY -> getResStr(R.string.text_saturday)
            DayOfWeek.SUNDAY -> getResStr(R.string.text_sunday)
        }

    val feedAmount: Int
        get() = task.amount

    /**
     * A feeding at 7:05 in the morning shows as "07:05". A new formatter is built on every read.
     */
    val timeString: String
        get() = dateTime.format(DateTimeFormatter.ofPattern("HH:mm"))
}
