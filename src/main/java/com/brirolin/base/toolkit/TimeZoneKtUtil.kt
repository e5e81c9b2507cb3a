/*
 * Builds a "short name,zone id" string for the device time zone. When the short name is not
 * already in GMT form, it is replaced by a GMT offset. forceUTC runs that conversion, falls back
 * to the plain default string if the conversion throws, and strips all whitespace from whichever
 * string it returns.
 */
package com.brirolin.base.toolkit

import java.util.TimeZone
import kotlin.math.abs

object TimeZoneKtUtil {

    fun defaultTimezone(): String {
        return "${TimeZone.getDefault().getDisplayName(false, 0)},${TimeZone.getDefault().id}"
    }

    fun forceUTC(): String {
        val utc = runCatching {
            withGmtOffset(defaultTimezone())
        }.getOrElse {
            return normalizeTimezone(defaultTimezone())
        }
        return normalizeTimezone(utc)
    }

    fun normalizeTimezone(timezone: String): String {
        val sb: StringBuilder = StringBuilder()
        var i: Int
        val len: Int = timezone.length
        var ch: Char
        i = 0
        while (i < len) {
            ch = timezone[i]
            if (!ch.isWhitespace()) {
                sb.append(ch)
            }
            i++
        }
        return sb.toString()
    }

    @JvmStatic
    fun withGmtOffset(timezone: String): String {
        // Returns the input unchanged unless it has exactly two comma-separated parts, the id is
        // known to TimeZone and the short name does not already start with GMT. For an unknown id,
        // getTimeZone answers GMT, which the id comparison below rejects.
        val parts = timezone.split(",")
        if (parts.size != 2) {
            return timezone
        }
        val shortName = parts[0].trim()
        val fullName = parts[1].trim()
        if (fullName.isEmpty()) {
            return timezone
        }
        if (fullName.equals("GMT", ignoreCase = true)) {
            return timezone
        }
        val timeZone = TimeZone.getTimeZone(fullName)
        if (!timeZone.id.equals(fullName, ignoreCase = true)) {
            return timezone
        }
        if (shortName.startsWith("GMT")) {
            return timezone
        }
        // rawOffset leaves out daylight saving. For example, 19,800,000 ms gives hours 5 and
        // minutes 30, so "IST,Asia/Kolkata" becomes "GMT+05:30,Asia/Kolkata".
        val offsetMillis = timeZone.rawOffset

        val hours = offsetMillis / (1000 * 60 * 60)
        val minutes = abs((offsetMillis / (1000 * 60)) % 60)
        val sign = if (hours >= 0) "+" else "-"

        val hoursStr = String.format("%02d", abs(hours))
        val minutesStr = String.format("%02d", minutes)

        val gmtOffset = "GMT$sign$hoursStr:$minutesStr"
        return "$gmtOffset,$fullName"
    }
}
