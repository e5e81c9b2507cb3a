/*
 * Holds today_feed and the last leftover, both nullable with non-null defaults.
 */
package com.ixdevex.icam.data.device_feed.model

data class TodayFeed(
    val last_leftover: LastLeftover? = LastLeftover(),
    val today_feed: Int? = 0
)
