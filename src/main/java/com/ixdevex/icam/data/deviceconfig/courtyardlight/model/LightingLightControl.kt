/*
 * Encodes a lighting light value as a single 4-byte little-endian int and decodes it back, so
 * light = 1 becomes bytes 01 00 00 00.
 */
package com.ixdevex.icam.data.deviceconfig.courtyardlight.model

import android.os.Parcelable
import com.tg.appcommon.android.TGLog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.parcelize.Parcelize

@Parcelize
data class LightingLightControl(
    val light: Int
) : Parcelable {
    fun toByteArray(): ByteArray {
        val byteArray = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(
            light
        ).array()
        TGLog.d("LightingLightControl配置", "toByteArray light=$light")
        return byteArray
    }
    companion object {
        fun fromByteArray(byteArray: ByteArray): LightingLightControl {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
            // Only the first 4 bytes are read: extra bytes are ignored, and an array shorter than
            // 4 throws BufferUnderflowException.
            val light = buffer.getInt()

            val control = LightingLightControl(light)
            TGLog.d("LightingLightControl配置", "fromByteArray light=$light")

            return control
        }
    }

}
