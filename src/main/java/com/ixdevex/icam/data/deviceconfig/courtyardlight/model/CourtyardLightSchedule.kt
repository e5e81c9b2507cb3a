/*
 * Encodes one schedule entry as 12 little-endian bytes: the start Time, the end Time, then state
 * and repeat as 16-bit values. fromByteArray reads that order back and takes 4 bytes per Time, so
 * the layout relies on Time.toByteArray producing exactly 4 bytes.
 */
package com.ixdevex.icam.data.deviceconfig.courtyardlight.model

import android.os.Parcelable
import com.ixdevex.icam.data.common.model.device.Time
import com.tg.appcommon.android.TGLog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.parcelize.Parcelize

@Parcelize
data class CourtyardLightSchedule(
    val from: Time,
    val to: Time,
    val state: Int,
    val repeat: Int
): Parcelable {
    fun toByteArray(): ByteArray {
        val buffer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(from.toByteArray())
        buffer.put(to.toByteArray())
        // Only the low 16 bits are kept: state 40000 is written as short -25536, and values above
        // 65535 lose their high bits.
        buffer.putShort(state.toShort())
        buffer.putShort(repeat.toShort())
        val byteArray = buffer.array()
        TGLog.d("CourtyardLight配置", "toByteArray CourtyardLightSchedule from=$from, to=$to, state=$state, repeat=$repeat")
        return byteArray
    }

    companion object {
        fun fromByteArray(byteArray: ByteArray): CourtyardLightSchedule {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
            val fromBytes = ByteArray(4)
            buffer.get(fromBytes)
            val from = Time.fromByteArray(fromBytes)
            val toBytes = ByteArray(4)
            buffer.get(toBytes)
            val to = Time.fromByteArray(toBytes)
            // Masking with 0xFFFF reads the field as unsigned, 0 to 65535, so a stored -25536
            // comes back as 40000.
            val state = buffer.getShort().toInt() and 0xFFFF
            val repeat = buffer.getShort().toInt() and 0xFFFF
            val schedule = CourtyardLightSchedule(from, to, state, repeat)
            TGLog.d("CourtyardLight配置", "fromByteArray CourtyardLightSchedule from=$from, to=$to, state=$state, repeat=$repeat")
            return schedule
        }
    }
}
