/*
 * String helpers for colon-separated time text: cutting it to the first five characters, splitting
 * it into parts, and formatting it as 24-hour or 12-hour AM/PM display text.
 */
package com.ixdevex.icam.feat.device_feed.timingtask.details

fun String.shortTime(): String {
    return this.take(5)
}
fun String.timeArray(): List<String> {
    return this.split(":")
}
fun String.toOverseaDisplayTime(use24Hour: Boolean): String {
    val time = timeArray()
    // A missing or non-numeric hour becomes 0, while the minute is kept as it stands.
    val hour = time.getOrNull(0)?.toIntOrNull() ?: 0
    val minute = time.getOrNull(1) ?: "00"
    if (use24Hour) {
        return "${hour.toString().padStart(2, '0')}:$minute"
    }

    // For example, "13:05:00" gives hour 13 % 12 = 1, shown as "01:05 PM", and hour 0 shows as
    // "12:.. AM".
    val period = if (hour < 12) "AM" else "PM"
    val hour12 = hour % 12
    val displayHour = if (hour12 == 0) 12 else hour12
    return "${displayHour.toString().padStart(2, '0')}:$minute $period"
}
