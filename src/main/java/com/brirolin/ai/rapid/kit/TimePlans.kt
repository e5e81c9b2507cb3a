/*
 * Serializable count of time plans, with an optional list that defaults to null when absent.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class TimePlans(
    val total: Int,
    val list: List<TimePlan>? = null
)
