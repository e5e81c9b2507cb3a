package com.ixdevex.icam.data.deviceconfig.courtyardlight.model

import android.os.Parcelable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.parcelize.Parcelize

/**
 * The courtyard light's timed lighting: [status] 1 turns the schedules on; 8-byte header (status,
 * count) followed by 12 bytes per schedule, little-endian.
 */
@Parcelize
data class LightingTimeControl(
    val status: Int,
    val timeRanges: List<CourtyardLightSchedule>
) : Parcelable {
    fun toByteArray(): ByteArray {
        val nItems = timeRanges.size.coerceAtMost(MAX_TIME_RANGES)
        val buffer = ByteBuffer.allocate(8 + 12 * nItems).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(status)
        buffer.putInt(nItems)
        for (i in 0 until nItems) {
            buffer.put(timeRanges[i].toByteArray())
        }
        return buffer.array()
    }

    companion object {
        private const val MAX_TIME_RANGES = 20

        fun fromByteArray(byteArray: ByteArray): LightingTimeControl {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
            val status = buffer.getInt()
            val nItems = buffer.getInt().coerceIn(0, MAX_TIME_RANGES)
            val timeRanges = mutableListOf<CourtyardLightSchedule>()
            for (i in 0 until nItems) {
                if (buffer.remaining() < 12) break
                val bytes = ByteArray(12)
                buffer.get(bytes)
                timeRanges.add(CourtyardLightSchedule.fromByteArray(bytes))
            }
            return LightingTimeControl(status, timeRanges)
        }
    }
}
