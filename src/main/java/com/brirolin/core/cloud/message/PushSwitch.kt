package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

/**
 *  Cloud notify switcher information
 */
data class PushSwitch(
    @SerializedName("tag") var categoryLabel: String? = "",
    @SerializedName("name") var categoryName: String? = "",
    @SerializedName("status") var enable: Boolean? = false
)
