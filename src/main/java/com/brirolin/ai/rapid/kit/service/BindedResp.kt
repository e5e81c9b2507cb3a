/*
 * Serializable holder for a device_id JSON field, null when absent.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BindedResp(
    @SerialName("device_id")
    val deviceId: String? = null
)
