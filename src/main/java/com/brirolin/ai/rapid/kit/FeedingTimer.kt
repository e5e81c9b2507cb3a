/*
 * Holds one serializable feeding schedule entry: a time of day, repeat days, a serving count and
 * an integer enabled flag, with snake_case keys for two fields.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeedingTimer(
    val hour : Int,
    val minute: Int,
    val second: Int,
    @SerialName("repeat_days")
    val repeatDays: List<Int>,
    @SerialName("serving_count")
    val servingCount : Int,
    val enabled: Int,
)
