package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

/**
 * PTZ位置信息
 */
@Serializable
data class PtzPosition(
    val x: Double,
    val y: Double,
    val z: Double
)
