package com.brirolin.core.media.source.impl.cloud

/**
 * Target timeline for a finished cloud download.
 */
data class CloudDownloadTimelinePlan(
    val durationUs: Long,
    val headHoldUs: Long,
    val verifyAudioTail: Boolean = false
)
