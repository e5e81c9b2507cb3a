package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

/**
 *  Description : Cloud notify switcher undisturbed timer
 */
data class PushUndisturbed(
    @SerializedName("start") var start: String? = "",
    @SerializedName("end") var end: String? = "",
    @SerializedName("status") var enable: Boolean? = false
)
