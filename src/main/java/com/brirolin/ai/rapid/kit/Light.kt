/*
 * Immutable kotlinx-serializable value carrying light mode and support as raw integers.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class Light(
    /**
     * 灯光模式
     */
    val mode: Int,
    /**
     * 是否支持灯光功能
     */
    val support: Int
)
