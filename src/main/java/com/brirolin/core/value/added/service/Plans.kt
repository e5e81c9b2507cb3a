package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

/**
 * The plans on sale. Both fields stay null when the JSON omits "items" or "total".
 */
data class Plans(
    @SerializedName("items")
    var plans: List<Plan>? = null,

    @SerializedName("total")
    var total: Int? = null
)
