/*
 * Groups an ad platform's app credentials with its placements, which Gson reads from the JSON key
 * "placements" into list.
 */
package com.tg.icam.core.feat.advert

import com.google.gson.annotations.SerializedName

data class AdPlatform(
    @SerializedName("name") var name: String? = "",
    @SerializedName("appId") var appId: String? = "",
    @SerializedName("appKey") var appKey: String? = "",
    @SerializedName("placements") var list: MutableList<AdPlacement>? = mutableListOf()
) : TGProguardKeep
