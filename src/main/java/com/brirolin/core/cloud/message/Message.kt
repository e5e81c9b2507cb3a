package com.brirolin.core.cloud.message

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * One cloud event message. startTime and endTime come in seconds and are turned into
 * milliseconds by CloudMessage; deviceId is taken from the id prefix.
 */
data class Message(
    @SerializedName("id") var id: String? = null,
    @SerializedName("device_id") var deviceId: String? = null,
    @SerializedName("ossid") var storageId: String? = null,
    @SerializedName("time") var startTime: Long? = null,
    @SerializedName("end_time") var endTime: Long? = null,
    @SerializedName("image") var image: String? = null,
    @SerializedName("thumbnail") var thumbnail: String? = null,
    @SerializedName("can_play") var containsVideo: Boolean? = null,
    @SerializedName("tag") var detail: Detail? = null
) {
    data class Detail(
        @SerializedName("icon") var categoryIcon: String? = null,
        @SerializedName("msg") var msg: String? = null,
        @SerializedName("name") var categoryName: String? = null,
        @SerializedName("tag") var categoryLabel: String? = null,
        @SerializedName("extra") var extra: JsonElement? = null
    )
}
