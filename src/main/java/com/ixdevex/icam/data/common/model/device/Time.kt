/*
 * Holds a time of day as hour, minute, second and a reserved field. It formats the time as text
 * and packs it to or from four little-endian bytes, one per field in that order. TimeRange reuses
 * this byte layout.
 */
package com.ixdevex.icam.data.common.model.device

import android.os.Parcelable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.parcelize.Parcelize

/**
 * Represents a time with hour, minute, second, and reserved fields.
 */
@Parcelize
data class Time(
    val hour: Int,
    val minute: Int,
    val second: Int,
    val reserved: Int
) : Parcelable {

    /**
     * The reserved field is left out, so 01:30:15 gives 3600000 + 1800000 + 15000 = 5415000.
     */
    val millisecond: Int
        get() = hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000

    fun format(format: String): String {
        // All four fields are always passed, so a pattern with fewer specifiers, such as the one
        // in toHHmm, simply ignores the rest.
        return String.format(
            format,
            hour,
            minute,
            second,
            reserved
        )
    }

    fun toByteArray(): ByteArray {
        // Each field keeps only its low 8 bits.
        return ByteBuffer.allocate(4)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(hour.toByte())
            .put(minute.toByte())
            .put(second.toByte())
            .put(reserved.toByte())
            .array()
    }

    override fun toString(): String {
        return format("%02d:%02d:%02d:%d")
    }

    fun toHHmm(): String {
        return format("%02d:%02d")
    }

    fun toHHmmss(): String {
        return format("%02d:%02d:%02d")
    }

    companion object {
        val ZERO: Time = Time(0, 0, 0, 0)

        /**
         * Needs at least four bytes. Each byte is read as signed, so only values from 0 to 127
         * come back as they were written.
         */
        fun fromByteArray(byteArray: ByteArray): Time {
            val byteBuffer = ByteBuffer.wrap(byteArray)
                .order(ByteOrder.LITTLE_ENDIAN)
            return Time(
                hour = byteBuffer.get().toInt(),
                minute = byteBuffer.get().toInt(),
                second = byteBuffer.get().toInt(),
                reserved = byteBuffer.get().toInt()
            )
        }
    }
}
