/*
 * Converts a courtyard light setting to and from a little-endian byte block: three ints (status,
 * light, schedule count), then one 12-byte CourtyardLightSchedule encoding per schedule. Both
 * directions cap the schedule count at MAX_TIME_RANGES.
 */
package com.ixdevex.icam.data.deviceconfig.courtyardlight.model

import android.os.Parcelable
import com.tg.appcommon.android.TGLog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.parcelize.Parcelize

@Parcelize
data class CourtyardLightControl(
    val status: Int,
    val light: Int,
    val timeRanges: List<CourtyardLightSchedule>
) : Parcelable {
    fun toByteArray() : ByteArray{
        // Schedules past 20 are dropped and the count field stores the capped number, so 25
        // schedules give nItems 20 and a 252-byte array.
        val nItems = timeRanges.size.coerceAtMost(MAX_TIME_RANGES)
        // 12-byte header (status, light, count) followed by 12 bytes per schedule
        val buffer = ByteBuffer.allocate(12 + 12 * nItems).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(status)
        buffer.putInt(light)
        buffer.putInt(nItems)
        for (i in 0 until nItems) {
            buffer.put(timeRanges[i].toByteArray())
        }
        val byteArray = buffer.array()
        TGLog.d("CourtyardLight配置", "toByteArray status=$status, light=$light, nItems=$nItems, timeRanges.size=${timeRanges.size}")
        return byteArray
    }

    companion object {
        private const val MAX_TIME_RANGES = 20
        fun fromByteArray(byteArray: ByteArray): CourtyardLightControl {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
            val status = buffer.getInt()
            val light = buffer.getInt()
            // Clamping stops a bad count from driving the loop: a stored count of -3 reads as 0
            // and 50 reads as 20.
            val nItems = buffer.getInt().coerceIn(0, MAX_TIME_RANGES)
            val timeRanges = mutableListOf<CourtyardLightSchedule>()
            for (i in 0 until nItems) {
                val bytes = ByteArray(12)
                // A slice is read only while 12 bytes remain, so a short buffer yields fewer
                // schedules than nItems; the three header reads have no such guard.
                if (buffer.remaining() >= 12) {
                    buffer.get(bytes)
                    timeRanges.add(CourtyardLightSchedule.Companion.fromByteArray(bytes))
                }
            }
            val control = CourtyardLightControl(status, light, timeRanges)
            TGLog.d("CourtyardLight配置", "fromByteArray status=$status, light=$light, nItems=$nItems, timeRanges.size=${timeRanges.size}")

            return control
        }
    }
}
