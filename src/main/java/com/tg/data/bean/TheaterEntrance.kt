/*
 * Immutable holder of an enabled flag, video counts, nullable latest video and button URL.
 */
package com.tg.data.bean

data class TheaterEntrance(
    val enabled: Boolean,
    val totalVideos: Int,
    val todayVideos: Int,
    val latestVideo: LatestVideo?,
    val needBuyService: Boolean,
    val buttonUrl: String
)
