/*
 * Computes an export timeout as the larger of a fixed minimum and three times the longest measured
 * duration among profiles matching the channel count and byte size; the constructor rejects
 * inconsistent settings.
 */
package com.brirolin.core.media.source.impl.cloud

internal data class CloudDownloadExportTimeoutPolicy(
    val minimumMs: Long = 120_000L,
    val slowWarningMs: Long = 30_000L,
    val measuredProfiles: List<CloudDownloadExportP99> = emptyList(),
) {
    init {
        require(minimumMs > 0L)
        require(slowWarningMs in 1L until minimumMs)
        measuredProfiles.forEach { profile ->
            // The upper bound keeps durationMs * 3 from overflowing in timeoutMs.
            require(profile.channels > 0 && profile.minBytes >= 0L && profile.maxBytes >= profile.minBytes &&
                    profile.durationMs in 1L..Long.MAX_VALUE / 3L)
        }
    }

    fun timeoutMs(bytes: Long, channels: Int): Long {
        // Example: 2 channels and 5_000_000 bytes falling in one profile with durationMs 50_000
        // gives 150_000, above the 120_000 default; with no matching profile the result is the
        // minimum.
        val matchingScaledTimeout = measuredProfiles
            .asSequence()
            .filter { it.channels == channels && bytes in it.minBytes..it.maxBytes }
            .maxOfOrNull { it.durationMs * 3L }
            ?: 0L
        return maxOf(minimumMs, matchingScaledTimeout)
    }
}
