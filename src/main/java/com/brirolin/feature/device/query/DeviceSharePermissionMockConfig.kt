package com.brirolin.feature.device.query

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * Mock config for share permissions.
 */
@NotProguard
data class DeviceSharePermissionMockConfig(
    @SerializedName("permissions")
    val permissions: DeviceSharePermissions = DeviceSharePermissions.FULL_ACCESS,

    @SerializedName("isLegacy")
    val isLegacy: Boolean = false
)
