/*
 * Holds recipients from the JSON key items and a total that defaults to 0.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SharingOverview(
    @SerialName("items")
    val list: List<Recipient>? = null,
    val total: Int = 0
)
