/*
 * Serializable volume reading whose rangeKnown field is read and written under the key
 * range_known.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VolumeState(
    val volume: Int,
    @SerialName("range_known")
    val rangeKnown: Int
)
