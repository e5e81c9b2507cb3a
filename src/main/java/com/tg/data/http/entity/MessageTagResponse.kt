/*
 * Carries a message tag record read by Gson from snake_case JSON keys, and can be passed between
 * components as a Parcelable.
 */
package com.tg.data.http.entity

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Only tag and tagName have defaults, both empty strings.
 */
@Parcelize
data class MessageTagResponse(
    @SerializedName("tag")
    val tag: String = "",
    @SerializedName("tag_name")
    val tagName: String = "",
    @SerializedName("status")
    val status: Int,
    @SerializedName("save_days")
    val saveDays: Int,
    @SerializedName("lock_days")
    val lockDays: Int,
) : Parcelable
