/*
 * Holds one event decoded with kotlinx.serialization; SerialName maps JSON keys such as ossid,
 * time and tag to these properties, and null defaults let absent keys decode.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only deviceId is var, so it can be set after decoding.
 */
@Serializable
data class Event(
    val id: String? = null,

    @SerialName("device_id")
    var deviceId: String? = null,

    @SerialName("ossid")
    val storageId: String? = null,

    @SerialName("time")
    val startTime: Int? = null,

    @SerialName("end_time")
    val endTime: Int? = null,

    val image: String? = null,

    val thumbnail: String? = null,

    @SerialName("can_play")
    val containsVideo: Boolean? = null,

    @SerialName("tag")
    val detail: EventDetail? = null
)
