/*
 * Holds one device's upgrade status as parsed from JSON, with the serialized names mapped to
 * fields; status and upgradeTime default to -1.
 */
package com.brirolin.core.device.manage.version

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceUpgradeStatus(
    @SerializedName("status")
    var status: Int? = -1,
    @SerializedName("description")
    var description: String? = "",

    @SerializedName("version")
    var currentVersion: String? = "",

    @SerializedName("upgrade_time")
    var upgradeTime: Int? = -1,
) {
    /**
     * Lists all four properties by name.
     */
    override fun toString(): String {
        return "DeviceUpgradeStatus(status=$status, description=$description, currentVersion=$currentVersion, upgradeTime=$upgradeTime)"
    }
}
