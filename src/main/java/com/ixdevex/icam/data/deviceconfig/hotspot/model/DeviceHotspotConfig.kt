package com.ixdevex.icam.data.deviceconfig.hotspot.model

import java.nio.charset.StandardCharsets

/**
 * The password of the device's Wi-Fi hotspot, sent as a zero-padded UTF-8 string of
 * [PASSWORD_SIZE] bytes.
 */
data class DeviceHotspotConfig(
    val password: String
) {
    fun toByteArray(): ByteArray =
        password.toByteArray(StandardCharsets.UTF_8).copyOf(PASSWORD_SIZE)

    companion object {
        const val PASSWORD_SIZE = 64

        fun fromByteArray(byteArray: ByteArray): DeviceHotspotConfig {
            val end = byteArray.indexOf(0.toByte()).let { if (it < 0) byteArray.size else it }
            return DeviceHotspotConfig(String(byteArray, 0, end, StandardCharsets.UTF_8))
        }
    }
}
