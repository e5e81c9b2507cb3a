package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

/**
 * A category of cloud event messages (person, vehicle, ...).
 */
data class MessageCategory(
    @SerializedName("tag") var categoryLabel: String? = null,
    @SerializedName("name") var categoryName: String? = null,
    @SerializedName("type") var categoryType: String? = null
)
