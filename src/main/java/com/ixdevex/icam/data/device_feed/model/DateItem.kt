/*
 * A name and a repeat flag, made Parcelable through Parcelize.
 */
package com.ixdevex.icam.data.device_feed.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DateItem(
    val name: String,
    val isRepeat: Boolean
): Parcelable
