package com.ixdevex.icam.data.devicemanage.event.model

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * One event (message) of a device as the backend lists it; a missing key keeps its default.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class Event(
    val id: String = "",
    val uuid: String = "",
    @Json(name = "start_time") val startTime: String = "",
    @Json(name = "end_time") val endTime: String = "",
    val tag: String = "",
    @Json(name = "audio_type") val audioType: String = "",
    @Json(name = "image_path") val imagePath: String = "",
    val thumbnail: String = "",
    @Json(name = "device_id") val deviceId: String = "",
    val nickname: String = "",
    val message: String = "",
    @Json(name = "is_body") val isBody: Int = 0,
    @Json(name = "is_pay") val isPay: Int = 0,
    @Json(name = "start_ts") val startTs: String = "",
    val ossid: String = "",
    @Json(name = "tag_msg") val tagMsg: String = "",
    @Json(name = "tag_name") val tagName: String = "",
    @Json(name = "message_type") val messageType: String = "",
    @Json(name = "btn_style") val btnStyle: String = "",
    @Json(name = "btn_name") val btnName: String = "",
    val url: String = "",
    val addr: String = "",
    val pos: String = "",
    @Json(name = "msg_id") val msgId: String = "",
    @Json(name = "requestid") val requestId: String = "",
    @Json(name = "is_ai_tag") val isAiTag: String = "",
    @Json(name = "sub_tag") val subTag: String = "",
    @Json(name = "tag_icon") val tagIcon: String = "",
    val category: String = "",
    val subclass: String = "",
    @Json(name = "similarity_degree") val similarityDegree: String = "",
    val dataType: Int = 0,
    val desKey: String = "",
): Parcelable
