/*
 * Serializable pair of required integers, mask and flags; decoding fails when either is absent.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class AiState(
    val mask: Int,
    val flags: Int
)
