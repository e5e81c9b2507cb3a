/*
 * Converts water alarm and water quality readings to and from a little-endian layout of six ints
 * followed by one float, four bytes each, read back in the order they are written.
 */
package com.ixdevex.icam.data.deviceconfig.water.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

data class WaterMessage(
    val waterAlarmStatus: Int,
    val waterAlarmSwitch: Int,
    val waterQualityValue: Int,
    val waterQualityStatus: Int,
    val waterQualitySwitch: Int,
    val waterQualityThreshold: Int,
    val waterTemperature: Float
){
    fun toByteArray():ByteArray{
        // The seven fields fill 28 of the 32 allocated bytes, so the last four stay zero.
        val buffer = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(waterAlarmStatus)
        buffer.putInt(waterAlarmSwitch)
        buffer.putInt(waterQualityValue)
        buffer.putInt(waterQualityStatus)
        buffer.putInt(waterQualitySwitch)
        buffer.putInt(waterQualityThreshold)
        buffer.putFloat(waterTemperature)
        return buffer.array()
    }

    companion object{
        fun fromByteArray(byteArray: ByteArray): WaterMessage {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
            // Named arguments are evaluated top to bottom, so each read takes the next field in
            // write order; input shorter than 28 bytes throws BufferUnderflowException.
            return WaterMessage(
                waterAlarmStatus = buffer.int,
                waterAlarmSwitch = buffer.int,
                waterQualityValue = buffer.int,
                waterQualityStatus = buffer.int,
                waterQualitySwitch = buffer.int,
                waterQualityThreshold = buffer.int,
                waterTemperature = buffer.float
            )
        }
    }
}
