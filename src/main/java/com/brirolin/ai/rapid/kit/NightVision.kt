/*
 * Serializable data holding two integer fields, mode and support.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class NightVision(
    val mode: Int,
    val support: Int
)
