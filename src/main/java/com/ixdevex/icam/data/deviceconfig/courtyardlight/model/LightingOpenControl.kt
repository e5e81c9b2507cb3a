/*
 * Encodes a lighting on/off status as a single 4-byte little-endian int and decodes it back, so
 * status = 1 becomes bytes 01 00 00 00.
 */
package com.ixdevex.icam.data.deviceconfig.courtyardlight.model

import android.os.Parcelable
import com.tg.appcommon.android.TGLog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.parcelize.Parcelize

@Parcelize
data class LightingOpenControl(
    val status: Int,
) : Parcelable {
    fun toByteArray(): ByteArray {
        val byteArray = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(
            status
        ).array()
        TGLog.d("LightingOpenControl配置", "toByteArray status=$status")
        return byteArray
    }
    companion object {
        fun fromByteArray(byteArray: ByteArray): LightingOpenControl {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
            // Only the first 4 bytes are read: extra bytes are ignored, and an array shorter than
            // 4 throws BufferUnderflowException.
            val status = buffer.getInt()
            val control = LightingOpenControl(status)
            TGLog.d("LightingOpenControl配置", "fromByteArray status=$status")
            return control
        }
    }

}
