package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

/**
 * Push settings of a device as the app sends them: on/off, minimum interval, quiet hours and the
 * category labels that are pushed.
 */
class LocalPushConfigure {
    @SerializedName("global_status")
    var enable: Boolean? = null

    @SerializedName("interval")
    var interval: Int? = null

    @SerializedName("undisturbed")
    var undisturbed: PushUndisturbed? = null

    @SerializedName("tag")
    var tagWhichNeedToPush: List<String>? = null
}
