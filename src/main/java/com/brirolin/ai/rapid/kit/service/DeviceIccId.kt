package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ICCID of the SIM card in one device.
 */
@Serializable
data class DeviceIccId(
    @SerialName("iccid")
    val iccId: String? = null,
)
