/*
 * Holds a share target whose nullable Long id Gson reads from the key id.
 */
package com.brirolin.feature.data.structure

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceShareTarget(
    @SerializedName("id")
    val id: Long? = 0L,
)
