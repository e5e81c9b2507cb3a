/*
 * Serializable pair of required integers; decoding fails if either field is missing.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class ActiveNetworkState(
    val type: Int,
    val signal: Int
)
