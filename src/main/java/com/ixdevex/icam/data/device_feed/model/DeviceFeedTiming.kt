/*
 * A list of device timing tasks, stored together with a separate size count.
 */
package com.ixdevex.icam.data.device_feed.model

data class DeviceFeedTiming(
    val size: Int,
    val data: List<DeviceFeedTimingTask>
)
