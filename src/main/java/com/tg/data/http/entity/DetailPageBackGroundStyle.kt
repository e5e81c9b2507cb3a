package com.tg.data.http.entity

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * The background of a service's detail page: a linear gradient.
 */
@Parcelize
data class DetailPageBackGroundStyle(
    @SerializedName("linear_gradients")
    val linearGradients: LinearGradients?
) : Parcelable
