/*
 * Maps the JSON "items" array and "total" count onto two nullable fields.
 */
package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

data class Services(
    @SerializedName("items")
    var services: List<Service>? = null,

    @SerializedName("total")
    var total: Int? = null
)
