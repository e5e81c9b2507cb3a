/*
 * Holds feeding limits, decoded by kotlinx.serialization from snake_case keys max_serving_count
 * and max_timer_count.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeedingSpec(
    @SerialName("max_serving_count")
    val maxServingCount: Int,
    @SerialName("max_timer_count")
    val maxTimerCount: Int
)
