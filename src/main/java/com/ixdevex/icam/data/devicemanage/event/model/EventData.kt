/*
 * Holds one page of events together with its paging numbers, so it can be parsed from JSON with
 * Moshi and passed in a Parcel.
 */
package com.ixdevex.icam.data.devicemanage.event.model

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * With the generated adapter, missing keys take these defaults: 1 for every number and an empty
 * event list.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class EventData(
    val first: Int = 1,
    val before: Int = 1,
    val current: Int = 1,
    val last: Int = 1,
    val next: Int = 1,
    @Json(name = "total_pages") val totalPages: Int = 1,
    @Json(name = "total_items") val totalItems: Int = 1,
    val limit:Int = 1,
    val offset:Int = 1,
    val events: List<Event> = listOf(),
): Parcelable
