/*
 * Pairs a start Time with an end Time and formats both with one pattern, joined by " - ". It also
 * packs them into eight bytes, start first, using Time's four-byte layout in both directions.
 */
package com.ixdevex.icam.data.common.model.device

import android.os.Parcelable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.parcelize.Parcelize

/**
 * Represents a time range with a start time and an end time.
 */
@Parcelize
data class TimeRange(
    val from: Time,
    val to: Time
) : Parcelable {

    fun format(format: String): String {
        return from.format(format) + " - " + to.format(format)
    }

    fun toByteArray(): ByteArray {
        return ByteBuffer.allocate(8)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(from.toByteArray())
            .put(to.toByteArray())
            .array()
    }

    override fun toString(): String {
        // For example, a range from 08:00 to 17:30 prints as "08:00:00:0 - 17:30:00:0".
        return format("%02d:%02d:%02d:%d")
    }

    fun toHHmm(): String {
        return format("%02d:%02d")
    }

    fun toHHmmss(): String {
        return format("%02d:%02d:%02d")
    }

    companion object {
        val ZERO: TimeRange = TimeRange(
            from = Time.ZERO,
            to = Time.ZERO
        )

        /**
         * Needs at least eight bytes. The buffer's position advances after the first four, so the
         * second get reads the end time.
         */
        fun fromByteArray(byteArray: ByteArray): TimeRange {
            val timeByteArray = ByteBuffer.wrap(byteArray)
                .order(ByteOrder.LITTLE_ENDIAN)

            return TimeRange(
                from = ByteArray(4).also {
                    timeByteArray.get(it)
                }.let { Time.fromByteArray(it) },
                to = ByteArray(4).also {
                    timeByteArray.get(it)
                }.let { Time.fromByteArray(it) }
            )
        }
    }
}
