/*
 * Decodes an event's detail payload with kotlinx.serialization, mapping JSON keys icon, name and
 * tag onto category-prefixed properties.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Each property defaults to null, so input missing any key still decodes, and extra holds any JSON
 * value as an untyped tree.
 */
@Serializable
data class EventDetail(
    @SerialName("icon")
    val categoryIcon: String? = null,
    val msg: String? = null,
    @SerialName("name")
    val categoryName: String? = null,
    @SerialName("tag")
    val categoryLabel: String? = null,
    val extra: JsonElement? = null,
)
