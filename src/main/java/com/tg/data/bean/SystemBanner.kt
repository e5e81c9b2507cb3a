/*
 * Describes a banner to display, with its text, image, sizes kept as strings and ad fields; every
 * property is nullable and has a default.
 */
package com.tg.data.bean

import com.google.gson.annotations.SerializedName

data class SystemBanner(
    val show: Boolean? = false,
    val title: String? = "",
    val buttonText: String? = "",
    val buttonLink: String? = "",
    val bannerImage: String? = "",
    val bannerPosition: String? = "",

    val bannerHeight:String? = "",

    val bannerWide:String? = "",

    val canClose: Boolean? = false,

    @SerializedName("task_id")
    val taskId:String? = "",
    @SerializedName("ad_banner")
    val adBanner:Int? = 0,

    @SerializedName("ad_app_id")
    val adAppId:String? = "",

    @SerializedName("ad_slot_id")
    val adSlotId:String? = "",
)
