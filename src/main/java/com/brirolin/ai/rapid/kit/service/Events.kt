/*
 * Holds an event count and the event list, read from the JSON key "items".
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Events(val total: Int = 0, @SerialName("items") val list: List<Event> = emptyList())
