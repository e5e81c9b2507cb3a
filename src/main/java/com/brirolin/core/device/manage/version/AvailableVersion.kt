package com.brirolin.core.device.manage.version

import com.google.gson.annotations.SerializedName

/**
 * Version available for device to upgrade
 *
 * @property version version
 * @property description upgrade description
 */
data class AvailableVersion(
    @SerializedName("version")
    var version: String? = "",

    @SerializedName("content")
    var description: String? = ""
)
