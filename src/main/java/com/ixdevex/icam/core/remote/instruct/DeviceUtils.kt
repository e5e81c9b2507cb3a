package com.ixdevex.icam.core.remote.instruct

import com.brirolin.module.core.wifi.scan.ApScanConfiguration

/**
 * A device reached over its own hotspot (AP direct) goes by the hotspot's name, the AP prefix and
 * "_" before the device's uuid.
 */
object DeviceUtils {

    private fun apPrefixes() = listOf(
        ApScanConfiguration.apNamePrefixEndsWithUnderLine(),
        ApScanConfiguration.apCarNamePrefixEndsWithUnderLine()
    )

    @JvmStatic
    fun isApConnectUuid(uuid: String?): Boolean =
        uuid != null && apPrefixes().any { uuid.startsWith(it) && uuid.length > it.length }

    @JvmStatic
    fun rawUuid(uuid: String): String =
        apPrefixes().firstOrNull { uuid.startsWith(it) }?.let { uuid.removePrefix(it) } ?: uuid
}
