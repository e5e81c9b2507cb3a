package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import java.util.TimeZone

/**
 * A device's time zone from /v2/device/tz, e.g. tz "Asia/Shanghai" or "GMT+08:00".
 */
data class DeviceTimezone(
    @SerializedName("tz")
    val timezone: String? = null,
    @SerializedName("time")
    val deviceTime: String? = null
) {
    /** The device's TimeZone, or null when there is none. */
    fun format(): TimeZone? {
        val tz = timezone?.trim()
        if (tz.isNullOrEmpty()) return null
        return TimeZone.getTimeZone(tz)
    }
}
