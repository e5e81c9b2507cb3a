package com.brirolin.core.media.source.impl.cloud

/**
 * Collects one value per expected channel and hands back the full list, in ascending channel
 * order, exactly once: from the accept that fills the last channel, or from expire. cancel ends
 * the batch with no list, and all methods lock on the instance.
 */
class CloudDownloadExportBatch<T>(channels: Set<Int>) {
    private val channels = channels.toSortedSet()
    private val results = linkedMapOf<Int, T>()
    private var finished = false

    @Synchronized
    fun accept(channel: Int, value: T): List<T>? {
        // Null for a finished batch, an unknown channel or a repeated value; the first value for a
        // channel wins.
        if (finished || channel !in channels || channel in results) return null
        results[channel] = value
        if (results.size != channels.size) return null
        finished = true
        return channels.map { channelIndex -> results.getValue(channelIndex) }
    }

    @Synchronized
    fun pendingChannels(): Set<Int> = if (finished) emptySet() else channels - results.keys

    @Synchronized
    fun cancel() {
        finished = true
    }

    @Synchronized
    fun expire(failedResult: (Int) -> T): List<T>? {
        if (finished) return null
        (channels - results.keys).forEach { channel -> results[channel] = failedResult(channel) }
        finished = true
        return channels.map { channel -> results.getValue(channel) }
    }
}
