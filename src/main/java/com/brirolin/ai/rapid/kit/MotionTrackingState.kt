/*
 * Immutable kotlinx-serializable value carrying tracking mode and support as raw integers.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class MotionTrackingState(
    /**
     * 智能跟踪模式
     */
    val mode: Int,
    /**
     * 是否支持智能跟踪功能
     */
    val support: Int
)
