/*
 * Formats object identities and millisecond timestamps as strings through DateUtil. Non-positive
 * timestamps, and any formatting failure, give an empty string.
 */
package com.brirolin.base.toolkit

import java.util.TimeZone

/**
 * Uses the identity hash in hexadecimal, so an overridden hashCode has no effect on the result.
 */
fun Any.address() = "0x" + System.identityHashCode(this).toString(16)

fun Long.asTime(): String {
    return if (this > 0) {
        runCatching { DateUtil.getStrToTime(this) }.getOrDefault("")
    } else {
        ""
    }
}

/**
 * Keeps the text after the first space, or the whole string when there is no space.
 */
fun Long.asTimeWithoutDate() = asTime().substringAfter(' ', asTime())

fun Long.asTimeMsWithoutDate() = asTimeWithMs().substringAfter(' ', asTimeWithMs())

fun Long.asTime(timeZone: TimeZone): String {
    return if (this > 0) {
        runCatching { DateUtil.getStrToTime(this, timeZone) }.getOrDefault("")
    } else {
        ""
    }
}

fun Long.asTimeWithoutDate(timeZone: TimeZone) = asTime(timeZone).substringAfter(' ', asTime(timeZone))

fun Long.asTimeWithMs(): String {
    return if (this > 0) {
        runCatching { DateUtil.getStrToTimeWithMs(this) }.getOrDefault("")
    } else {
        ""
    }
}
