/*
 * Timing limits and the audio expectation that a partial download is validated against.
 */
package com.brirolin.core.media.source.impl.cloud

internal data class CloudDownloadPartialPlan(
    val videoSpanUs: Long,
    val missingHeadMs: Long,
    val remainingWindowUs: Long,
    val expectsAudio: Boolean,
)
