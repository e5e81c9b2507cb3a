package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Eye-protection light of the reading companion: [eyelightSwitch] 1 on, 0 off.
 */
data class NetworkEyeShieldConfig(
    val eyelightSwitch: Int
) {
    companion object {
        fun fromByteArray(byteArray: ByteArray): NetworkEyeShieldConfig =
            ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).run { NetworkEyeShieldConfig(int) }
    }

    fun toByteArray(): ByteArray =
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(eyelightSwitch).array()
}
