/*
 * Converts a SIM configuration to and from a fixed little-endian record of a 4-byte status, a
 * 32-byte zero-padded UTF-8 ICCID and trailing reserved bytes. toByteArray writes that layout and
 * fromByteArray reads it back, and both log the raw bytes together with the resulting object.
 */
package com.ixdevex.icam.data.deviceconfig.sim.model

import android.os.Parcelable
import com.tg.appcommon.android.TGLog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceSimConfig(
    val status: Int,
    val iccId: String,
    val reserved: ByteArray,
) : Parcelable {

    fun toByteArray(): ByteArray {
        // 创建一个足够大的 ByteBuffer 来容纳所有字段
        val buffer = ByteBuffer.allocate(4 + 32 + 4).order(ByteOrder.LITTLE_ENDIAN)

        buffer.putInt(status)

        // 将 iccId 转换为字节数组，并确保它正好是 32 个字节
        val iccIdBytes = iccId.toByteArray(Charsets.UTF_8).copyOf(32)
        buffer.put(iccIdBytes)

        // A reserved array shorter than 4 bytes leaves the remaining positions as zeros.
        buffer.put(reserved)

        val byteArray = buffer.array()
        TGLog.d("SIM配置", "toByteArray byteArray ${byteArray.joinToString("，") {it.toString()}} ，config $this")
        return byteArray
    }

    companion object {
        fun fromByteArray(byteArray: ByteArray): DeviceSimConfig {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)

            val status = buffer.getInt()

            // The input must hold at least 36 bytes, or the reads throw BufferUnderflowException.
            val iccIdBytes = ByteArray(32)
            buffer.get(iccIdBytes)
            // Trimming removes the zero padding that toByteArray adds.
            val iccId = String(iccIdBytes, Charsets.UTF_8).trim('\u0000')

            val reserved = ByteArray(4)
            // A 36-byte input has no reserved section, so reserved stays as four zeros.
            if (buffer.remaining() >= 4) {
                buffer.get(reserved)
            }

            val simConfig = DeviceSimConfig(status, iccId, reserved)
            TGLog.d("SIM配置", "fromByteArray byteArray ${byteArray.joinToString("，") {it.toString()}} ，config $simConfig")
            return simConfig
        }
    }
}
