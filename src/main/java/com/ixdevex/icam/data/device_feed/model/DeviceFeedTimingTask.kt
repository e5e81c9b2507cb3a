package com.ixdevex.icam.data.device_feed.model

/**
 * state and repeat fit in 0..255, and serving fits in 0..65535.
 */
data class DeviceFeedTimingTask(
    val clockTime: DeviceClockTime,
    val state: UByte,
    val repeat: UByte,
    val serving: UShort
)
