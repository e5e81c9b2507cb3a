/*
 * Holds a device's current and available firmware versions read from JSON; either may be absent.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FirmwareVersion(@SerialName("current_version") val current: CurrentVersion? = null,

                           @SerialName("target_version") var available: AvailableVersion? = null)
