/*
 * Holds one message summary that Gson fills from snake_case JSON keys; absent strings stay empty
 * and absent tags stay null.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * Gson matches fields by their SerializedName keys, so Kotlin property names can change without
 * breaking parsing.
 */
@NotProguard
data class Summary(
    @SerializedName("detail_description") var detailDescription: String? = "",
    @SerializedName("event_tag") var eventTag: String? = "",
    @SerializedName("risk_level") var riskLevel: String? = "",
    @SerializedName("simple_description") var simpleDescription: String? = "",
    @SerializedName("tags") var tags: List<String>? = null,
    @SerializedName("title") var title: String? = ""
)
