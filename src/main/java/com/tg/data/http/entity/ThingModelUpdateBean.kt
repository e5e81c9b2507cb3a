package com.tg.data.http.entity

import com.squareup.moshi.JsonClass

/**
 * A change of a device's thing model pushed by the server: the device's uuid and the changed
 * metadata.
 */
@JsonClass(generateAdapter = true)
data class ThingModelUpdateBean(
    val deviceId: String,
    val metadata: MetaData?
)
