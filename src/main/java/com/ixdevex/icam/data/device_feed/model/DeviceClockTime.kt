/*
 * Hour, minute and second as unsigned bytes, with reserved defaulting to zero.
 */
package com.ixdevex.icam.data.device_feed.model

data class DeviceClockTime(
    val hour: UByte,
    val minute: UByte,
    val second: UByte,
    val reserved: UByte = 0u
)
