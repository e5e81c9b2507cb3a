/*
 * Represents one scheduled task in wire form, packed as a 16-byte little-endian record: 8 bytes of
 * time range, then repeat and enabled as 4-byte ints.
 */
package com.ixdevex.icam.data.deviceconfig.work.model

import com.ixdevex.icam.data.common.model.device.TimeRange
import java.nio.ByteBuffer
import java.nio.ByteOrder

data class NetworkWorkTask(
    val timeRange: TimeRange,
    val repeat: Int,
    val enabled: Int
) {
    fun toByteArray(): ByteArray {
        // The time range must encode to exactly 8 bytes for the two ints to fill the record.
        return ByteBuffer.allocate(16)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(timeRange.toByteArray())
            .putInt(repeat)
            .putInt(enabled)
            .array()
    }

    companion object {
        fun fromByteArray(byteArray: ByteArray): NetworkWorkTask {
            val startEndTimeByteArray = ByteArray(8)
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
                .get(startEndTimeByteArray)
            return NetworkWorkTask(
                timeRange = TimeRange.fromByteArray(startEndTimeByteArray),
                repeat = buffer.int,
                enabled = buffer.int
            )
        }
    }
}
