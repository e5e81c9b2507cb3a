/*
 * Maps the JSON keys model_id, version and sdkver onto nullable fields; any absent key becomes
 * null.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CurrentVersion(
    @SerialName("model_id")
    val id: String? = null,
    val version: String? = null,
    @SerialName("sdkver")
    val sdkVersion: Int? = null,
)
