/*
 * Converts between little-endian device bytes and feed models: a FeedFood packs into eight bytes,
 * and two ints unpack into a FeedConfig.
 */
package com.ixdevex.icam.data.device_feed.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Parcelize
data class FeedConfig(
    val maxTimingTask: Int,
    var maxFeedAmount: Int
) : Parcelable

fun FeedFood.toByteArray(): ByteArray {
    val buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
    buffer.putInt(amount)
    buffer.putInt(reserved)
    return buffer.array()
}

fun ByteArray.toFeedConfig(): FeedConfig {
    val buffer = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
    // The first four bytes become maxTimingTask and the next four maxFeedAmount; fewer than eight
    // bytes throws BufferUnderflowException.
    val maxTimingTask = buffer.int
    val maxFeedAmount = buffer.int
    return FeedConfig(maxTimingTask, maxFeedAmount)
}
