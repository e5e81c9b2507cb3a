/*
 * Immutable kotlinx-serializable value carrying detection enabled flag and sensitivity as
 * integers.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class MotionDetectState(
    /**
     * 移动侦测状态
     */
    val enabled: Int,
    /**
     * 移动侦测灵敏度
     */
    val sensitivity: Int
)
