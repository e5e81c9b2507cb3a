/*
 * Serializable schedule entry holding start and end times split into hour, minute and second, a
 * list of repeat days and an integer enabled flag, written under snake_case JSON keys.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TimePlan(
    @SerialName("start_hour") val startHour: Int,
    @SerialName("start_minute") val startMinute: Int,
    @SerialName("start_second") val startSecond: Int,
    @SerialName("end_hour") val endHour: Int,
    @SerialName("end_minute") val endMinute: Int,
    @SerialName("end_second") val endSecond: Int,
    @SerialName("repeat_days") val repeatDays: List<Int>,
    val enabled: Int
)
