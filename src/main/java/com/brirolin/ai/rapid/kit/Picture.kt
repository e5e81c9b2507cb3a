/*
 * Serializable data holding a single integer mode.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class Picture(
    val mode: Int
)
