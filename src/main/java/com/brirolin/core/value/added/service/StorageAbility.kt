/*
 * @SerializedName maps the snake_case recording and retention keys onto these fields, each of them
 * nullable.
 */
package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

/**
 * Kotlin names differ from some keys: recordingImageCount reads "recording_image_max", and
 * recordingImageSpan reads "recording_image_span".
 */
data class StorageAbility(
    @SerializedName("recording_mode")
    var recordingMode: String?,
    @SerializedName("recording_content")
    var recordingContent: List<String>?,
    @SerializedName("recording_ahead")
    var recordingAhead: Int?,
    @SerializedName("recording_duration")
    var recordingDuration: Int?,
    @SerializedName("recording_image_max")
    var recordingImageCount: Int?,
    @SerializedName("recording_image_span")
    var recordingImageSpan: Int?,
    @SerializedName("keep_days")
    var keepDays: Int?,
)
