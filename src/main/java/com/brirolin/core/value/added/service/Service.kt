package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

/**
 * One value-added service bought for a device: its status, what it enables and when it ends.
 * Absent numbers read as 0 so they can be compared directly.
 */
data class Service(
    @SerializedName("status")
    var status: Int? = null,

    @SerializedName("abilities")
    var abilities: Abilities? = null,

    @SerializedName("iccid")
    var iccId: String? = null,

    /** End of the service, UTC seconds. */
    @SerializedName("end")
    var end: Long = 0L,

    /** 1 when the service was free. */
    @SerializedName("is_free")
    var free: Int = 0,
)
