package com.brirolin.ai.rapid.kit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @Description    : 录像索引
 */
@Serializable
data class RecordIndex(
    @SerialName("start_time")
    val startTimestampSecond: Int,
    @SerialName("end_time")
    val endTimestampSecond: Int,
    @SerialName("duration")
    val durationSecond: Int,
    @SerialName("event_type")
    val eventType: Int,
    @SerialName("event_time")
    val eventTimestampSecond: Int,
)
