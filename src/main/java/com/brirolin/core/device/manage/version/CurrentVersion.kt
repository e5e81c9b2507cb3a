package com.brirolin.core.device.manage.version

import com.google.gson.annotations.SerializedName

/**
 * Current device version
 *
 * @property id model id
 * @property version current version
 * @property sdkVersion SDK version
 */
data class CurrentVersion(
    @SerializedName("model_id")
    var id: String? = "",

    @SerializedName("version")
    var version: String? = "",

    @SerializedName("sdkver")
    var sdkVersion: Int? = 0
)
