package com.tg.data.media

/**
 * Stutters seen while video played: how many gaps between shown frames were too long, and their
 * total length past the allowed gap.
 */
data class StutterStats(
    val count: Int = 0,
    val durationMs: Long = 0L
) {
    companion object {
        @JvmField
        val EMPTY = StutterStats()
    }
}
