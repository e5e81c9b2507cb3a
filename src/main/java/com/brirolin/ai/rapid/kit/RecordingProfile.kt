/*
 * Serializable pair of integer recording settings, stored under the serial names record_type and
 * record_quality.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecordingProfile(
    @SerialName("record_type") val recordType: Int,
    @SerialName("record_quality") val recordQuality: Int
)
