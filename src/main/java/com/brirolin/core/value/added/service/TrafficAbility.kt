/*
 * Holds two nullable strings read from the "traffic_limit" and "limit_mode" JSON keys.
 */
package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

data class TrafficAbility(
    @SerializedName("traffic_limit")
    var trafficLimit: String?,
    @SerializedName("limit_mode")
    var limitMode: String?
)
