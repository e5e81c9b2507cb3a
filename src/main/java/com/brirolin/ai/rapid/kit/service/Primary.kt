/*
 * Holds one device record decoded with kotlinx.serialization, mapping snake_case JSON keys such as
 * device_id and connect_way onto differently named Kotlin properties.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the JSON decode to an empty string or false
 * instead of failing; the ability and attribute fields stay raw strings, not parsed structures.
 */
@Serializable
data class Primary(
    @SerialName("device_id")
    val deviceId: String = "",

    @SerialName("device_name")
    val deviceName: String = "",

    @SerialName("connect_way")
    val connectionMode: String = "",

    @SerialName("product_name")
    val productName: String = "",

    @SerialName("product_key")
    val productKey: String = "",

    @SerialName("category_name")
    val categoryName: String = "",

    @SerialName("category_key")
    val categoryKey: String = "",

    @SerialName("category_ok")
    val categoryMatch: Boolean = false,

    @SerialName("category_msg")
    val categoryMsg: String = "",

    @SerialName("is_owner")
    val isOwner: Boolean = false,

    @SerialName("abilities")
    val deviceAbilities: String = "",

    @SerialName("attrs")
    val deviceAttributes: String = "",

    @SerialName("ext_attrs")
    val extraDeviceAttributes: String = "",

    @SerialName("ai_abilities")
    val aiAbilities: String = "",

    @SerialName("extends")
    val extendAbilities: String = ""
)
