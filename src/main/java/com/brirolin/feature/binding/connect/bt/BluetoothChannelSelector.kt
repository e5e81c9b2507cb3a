/*
 * Picks which GATT characteristic to write binding data to and which one to listen on for replies,
 * from a flat list of discovered characteristics with their property flags. selectWrite runs
 * first, and the service and characteristic UUIDs of the channel it picks are then passed to
 * selectNotify. Both filter or rank Channel values by their flags, and selectBestChannel settles
 * ties by list order. The object keeps no state beyond a fixed set of excluded services, so it can
 * be called again on a fresh scan.
 */
package com.brirolin.feature.binding.connect.bt

import java.util.UUID

object BluetoothChannelSelector {
    /**
     * Channels in these services are never picked by the auto-discovery step, but a preferred UUID
     * match or the compatibility fallback can still pick them.
     */
    private val excludedServiceUUIDs = setOf(
        UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"),
        UUID.fromString("00001801-0000-1000-8000-00805f9b34fb")
    )

    enum class WriteSource {
        MATCHED_UUID,
        AUTO_DISCOVERED,
        COMPATIBILITY
    }

    data class Channel(
        val serviceUUID: UUID,
        val characterUUID: UUID,
        val write: Boolean,
        val writeNoResponse: Boolean,
        val read: Boolean,
        val notify: Boolean,
        val indicate: Boolean
    ) {
        val canWrite: Boolean
            get() = write || writeNoResponse

        /**
         * Acknowledged write wins when both flags are set, so this is true only for channels that
         * support write-without-response alone.
         */
        val useWriteNoResponse: Boolean
            get() = !write && writeNoResponse

        /**
         * Short flag summary, e.g. write plus notify gives "W+N" and a channel with no flags gives
         * "-".
         */
        val properties: String
            get() = buildList {
                if (write) add("W")
                if (writeNoResponse) add("WNR")
                if (notify) add("N")
                if (indicate) add("I")
                if (read) add("R")
            }.joinToString("+").ifEmpty { "-" }

        /**
         * Read is not scored. Write plus notify scores 150 and write-without-response plus
         * indicate scores 130, so acknowledged write with notify ranks highest.
         */
        val score: Int
            get() = (if (write) 100 else 0) +
                (if (writeNoResponse) 90 else 0) +
                (if (notify) 50 else 0) +
                (if (indicate) 40 else 0)
    }

    /**
     * Every result sets either channel and source, or failureReason; candidates are filled only
     * when scores tie.
     */
    data class WriteSelection(
        val channel: Channel? = null,
        val source: WriteSource? = null,
        val ambiguousCandidates: List<Channel> = emptyList(),
        val failureReason: String? = null
    )

    data class NotifySelection(
        val channel: Channel? = null,
        val ambiguousCandidates: List<Channel> = emptyList()
    )

    /**
     * Tries three tiers in order: preferred characteristic UUIDs, then a single top-scoring
     * writable channel, then the fixed compatibility characteristic. The first tier that decides
     * returns.
     */
    internal fun selectWrite(
        channels: List<Channel>,
        preferredCharacterUUIDs: List<UUID>?,
        compatibilityServiceUUID: UUID,
        compatibilityCharacterUUID: UUID
    ): WriteSelection {
        /**
         * Preferred UUIDs are tried in list order, and the first one with any writable match wins,
         * even if a later UUID would score higher.
         */
        preferredCharacterUUIDs.orEmpty().forEach { characterUUID ->
            selectBestChannel(
                channels.filter { channel ->
                    channel.characterUUID == characterUUID && channel.canWrite
                }
            )?.let { return WriteSelection(channel = it, source = WriteSource.MATCHED_UUID) }
        }

        /**
         * A compatibility channel that supports only write-without-response is left out here, so
         * it can win only as the last resort. One that also supports acknowledged write stays a
         * candidate.
         */
        val autoCandidates = channels.filter { channel ->
            val isCompatibilityChannel = channel.serviceUUID == compatibilityServiceUUID &&
                channel.characterUUID == compatibilityCharacterUUID &&
                !channel.write &&
                channel.writeNoResponse

            channel.canWrite &&
                channel.serviceUUID !in excludedServiceUUIDs &&
                !isCompatibilityChannel
        }

        if (autoCandidates.isNotEmpty()) {
            val maxScore = autoCandidates.maxOf { it.score }
            val topCandidates = autoCandidates.filter { it.score == maxScore }
            // A tie, e.g. two W+N channels that both score 150, returns a failure at once and does
            // not fall through to the compatibility channel.
            return if (topCandidates.size == 1) {
                WriteSelection(channel = topCandidates.first(), source = WriteSource.AUTO_DISCOVERED)
            } else {
                WriteSelection(
                    ambiguousCandidates = topCandidates,
                    failureReason = "ambiguous_write_characteristics"
                )
            }
        }

        channels.firstOrNull { channel ->
            channel.serviceUUID == compatibilityServiceUUID &&
                channel.characterUUID == compatibilityCharacterUUID &&
                channel.writeNoResponse
        }?.let {
            return WriteSelection(channel = it, source = WriteSource.COMPATIBILITY)
        }

        return WriteSelection(failureReason = "no_trusted_write_characteristic")
    }

    /**
     * Only notify-capable channels in the write channel's service qualify. A characteristic with
     * the write UUID is taken even among several; otherwise exactly one candidate is needed.
     */
    internal fun selectNotify(
        channels: List<Channel>,
        writeServiceUUID: UUID,
        writeCharacterUUID: UUID
    ): NotifySelection {
        val notifyCandidates = channels.filter { channel ->
            channel.serviceUUID == writeServiceUUID && channel.notify
        }
        val exactMatch = notifyCandidates.firstOrNull { it.characterUUID == writeCharacterUUID }
        if (exactMatch != null) {
            return NotifySelection(channel = exactMatch)
        }
        return when (notifyCandidates.size) {
            0 -> NotifySelection()
            1 -> NotifySelection(channel = notifyCandidates.first())
            else -> NotifySelection(ambiguousCandidates = notifyCandidates)
        }
    }

    /**
     * Strict greater-than keeps the earliest of equal scores, and an empty list gives null.
     */
    fun selectBestChannel(channels: List<Channel>): Channel? {
        var best: Channel? = null
        for (channel in channels) {
            if (best == null || channel.score > best.score) {
                best = channel
            }
        }
        return best
    }
}
