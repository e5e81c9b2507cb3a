/*
 * Holds one track's end summary: sample count and microsecond times, with a video flag.
 */
package com.brirolin.core.media.source.impl.cloud

internal data class CloudDownloadTrackEnd(
    val video: Boolean,
    val sampleCount: Int,
    val firstUs: Long,
    val lastUs: Long,
    val endUs: Long
)
