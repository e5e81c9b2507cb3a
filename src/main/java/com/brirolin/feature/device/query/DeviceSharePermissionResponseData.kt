/*
 * Holds the Gson-mapped "permissions" value of a device-share query response as a raw string,
 * which is null when absent.
 */
package com.brirolin.feature.device.query

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceSharePermissionResponseData(
        @SerializedName("permissions")
        val permissions: String? = null
)
