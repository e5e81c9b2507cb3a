/*
 * Holds a gradient's start and end color strings, parsed by Gson and passed through a Parcel.
 */
package com.tg.data.http.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class LinearGradients(
  @SerializedName("end_color")
  val endColor: String,
  @SerializedName("start_color")
  val startColor: String
) : Parcelable
