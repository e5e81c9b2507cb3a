package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Upgrade state of one device; currentVersion is the version the device runs now.
 */
@Serializable
data class DeviceUpgradeStatus(
    @SerialName("version")
    val currentVersion: String? = null,
)
