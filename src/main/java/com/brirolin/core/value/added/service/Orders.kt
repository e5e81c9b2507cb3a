package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

/**
 * One page of a device's service orders. Both fields stay null when the JSON omits them.
 */
data class Orders(
    @SerializedName("items")
    var orders: List<Order>? = null,

    @SerializedName("total")
    var total: Int? = null
)
