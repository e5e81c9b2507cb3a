package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Bad-posture detection of the reading companion, five little-endian ints: the detection switch,
 * the voice prompt switch (1 on), the sensor count, then the detection interval and sensitivity.
 */
data class NetworkBadPostureConfig(
    val postureSwitch: Int,
    val audioSwitch: Int,
    val sensorNum: Int,
    val pDetInfo: NetworkPostureDetectConfig
) {
    companion object {
        private const val SIZE = 5 * 4

        fun fromByteArray(byteArray: ByteArray): NetworkBadPostureConfig =
            ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).run {
                NetworkBadPostureConfig(int, int, int, NetworkPostureDetectConfig(int, int))
            }
    }

    fun toByteArray(): ByteArray =
        ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(postureSwitch)
            .putInt(audioSwitch)
            .putInt(sensorNum)
            .putInt(pDetInfo.detectionFrequency)
            .putInt(pDetInfo.sensitivity)
            .array()
}
