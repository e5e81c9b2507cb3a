/*
 * Serializable holder of optional tag, name and type strings; each stays null when its JSON key is
 * absent.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Category(
    @SerialName("tag") val categoryLabel: String? = null,
    @SerialName("name") val categoryName: String? = null,
    @SerialName("type") val categoryType: String? = null,
)
