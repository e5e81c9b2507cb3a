/*
 * Parcelable holder of one highlight's display fields, so it can travel in a Bundle; only
 * deviceName may be null.
 */
package com.ixdevex.icam.data.device_highlight.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class HighLightBean(
    val dateTime: String,
    val time: String,
    val date: String,
    val cover: String,
    val title: String,
    val videoUrl: String,
    val deviceName: String?,
) : Parcelable
