/*
 * Holds one kept event's device id, time, display text and report id.
 */
package com.brirolin.iot.core.data.statistics

data class StatisticsRecord(
    val deviceId: String,
    val time: Long,
    val content: String,
    val originId: String
)
