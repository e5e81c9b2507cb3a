package com.brirolin.feature.device.query

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * Permission DTO.
 */
@NotProguard
data class DeviceSharePermissionData(
    @SerializedName("targetType")
    val targetType: Int = 1,

    @SerializedName("targetId")
    val targetId: Long = 0,

    @SerializedName("uuid")
    val uuid: String? = "",

    @SerializedName("permissions")
    val permissions: DeviceSharePermissions = DeviceSharePermissions.FULL_ACCESS,

    @SerializedName("isLegacy")
    val isLegacy: Boolean = true
) {
    companion object {
        /**
         * Lets Java callers use DeviceSharePermissionData.fullAccess(...) directly instead of
         * going through Companion.
         */
        @JvmStatic
        fun fullAccess(
            targetType: Int,
            targetId: Long,
            uuid: String?
        ): DeviceSharePermissionData = DeviceSharePermissionData(
            targetType = targetType,
            targetId = targetId,
            uuid = uuid,
            permissions = DeviceSharePermissions.FULL_ACCESS,
            isLegacy = true
        )
    }
}
