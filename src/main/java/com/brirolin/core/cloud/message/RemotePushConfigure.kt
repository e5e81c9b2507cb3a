package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

/**
 *  Description : Cloud message switch config
 */
data class RemotePushConfigure(
    @SerializedName("global_status") var enable: Boolean? = false,
    @SerializedName("interval") var interval: Int? = 0,
    @SerializedName("undisturbed") var undisturbed: PushUndisturbed? = null,
    @SerializedName("item") var switcher: List<PushSwitch>? = null
)
