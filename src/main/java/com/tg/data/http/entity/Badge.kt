/*
 * Parcelable badge with display place, text and colors; Gson maps the snake_case JSON keys onto
 * them.
 */
package com.tg.data.http.entity

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class Badge(
    @SerializedName("show_place")
    val showPlace: String,
    val text: String,
    @SerializedName("text_color")
    val textColor: String,
    @SerializedName("bg_color")
    val bgColor: String
): Parcelable
