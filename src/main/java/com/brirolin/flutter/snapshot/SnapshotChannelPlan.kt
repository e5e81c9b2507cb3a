/*
 * Builds a routing plan that maps camera indexes to optional transport channels, and checks that
 * the channel count fits the chosen mode. fromDeviceMetadata picks a mode and a count from the
 * device strings and passes them to from(), which checks them and builds the routes. The plan also
 * splits a remaining timeout budget across the attempts that are left. The instance method only
 * forwards to the companion helper of the same name.
 */
package com.brirolin.flutter.snapshot

internal data class SnapshotChannelPlan(
    val mode: SnapshotChannelMode,
    val channelCount: Int,
    val routes: List<SnapshotChannelRoute>,
) {
    fun allocateAttemptTimeoutMs(remainingTimeoutMs: Long, attemptsRemaining: Int): Long {
        return Companion.allocateAttemptTimeoutMs(remainingTimeoutMs, attemptsRemaining)
    }

    companion object {
        private const val PRIMARY_VIDEO_TRANSPORT_CHANNEL = 2
        private const val SECONDARY_VIDEO_TRANSPORT_CHANNEL = 6

        /**
         * Integer division rounds down, so 1000 ms over 3 attempts gives 333 ms. With 2 ms over 5
         * attempts the quotient is 0, which is raised to 1 ms. The upper bound of
         * remainingTimeoutMs can never be exceeded here, because the remaining timeout is at least
         * 1. Any input that is not positive throws IllegalArgumentException before the split.
         */
        fun allocateAttemptTimeoutMs(
            remainingTimeoutMs: Long,
            attemptsRemaining: Int,
        ): Long {
            require(remainingTimeoutMs > 0) { "Remaining timeout must be positive" }
            require(attemptsRemaining > 0) { "Attempts remaining must be positive" }
            return (remainingTimeoutMs / attemptsRemaining)
                .coerceAtLeast(1L)
                .coerceAtMost(remainingTimeoutMs)
        }

        /**
         * Throws IllegalArgumentException when the count does not fit the mode. Routes are listed
         * in camera order, starting at index 0.
         */
        fun from(mode: SnapshotChannelMode, channelCount: Int): SnapshotChannelPlan {
            val routes = when (mode) {
                SnapshotChannelMode.SINGLE -> {
                    require(channelCount == 1) { "Single-camera mode requires exactly one channel" }
                    listOf(SnapshotChannelRoute(cameraIndex = 0))
                }

                SnapshotChannelMode.DEDICATED -> {
                    require(channelCount == 2) { "Dedicated-channel mode supports exactly two channels" }
                    // Each camera gets its own transport channel.
                    listOf(
                        SnapshotChannelRoute(
                            cameraIndex = 0,
                            transportChannel = PRIMARY_VIDEO_TRANSPORT_CHANNEL
                        ),
                        SnapshotChannelRoute(
                            cameraIndex = 1,
                            transportChannel = SECONDARY_VIDEO_TRANSPORT_CHANNEL
                        ),
                    )
                }

                SnapshotChannelMode.SHARED -> {
                    // Shared routes leave transportChannel null, so a count of 3 yields camera
                    // indexes 0, 1 and 2 with no channels.
                    require(channelCount in 1..4) { "Shared-channel mode supports one to four channels" }
                    (0 until channelCount).map { SnapshotChannelRoute(cameraIndex = it) }
                }
            }
            return SnapshotChannelPlan(mode = mode, channelCount = channelCount, routes = routes)
        }

        /**
         * Branches are tested in order, so a composition containing both "3-composed" and
         * "4-composed" yields the three-channel shared plan. A null composition skips every
         * composition check. When no branch matches, the result is single mode with one channel.
         */
        fun fromDeviceMetadata(metadata: String?, composition: String?): SnapshotChannelPlan {
            return when {
                composition?.contains("3-composed") == true -> from(SnapshotChannelMode.SHARED, 3)
                composition?.contains("4-composed") == true -> from(SnapshotChannelMode.SHARED, 4)
                metadata?.contains("") == true ||
                        composition?.contains("2-composed") == true ->
                    from(SnapshotChannelMode.DEDICATED, 2)

                else -> from(SnapshotChannelMode.SINGLE, 1)
            }
        }
    }
}
