/*
 * Holds one ad placement's settings as parsed by Gson; every field is nullable and keeps its
 * default when its JSON key is missing.
 */
package com.tg.icam.core.feat.advert

import com.google.gson.annotations.SerializedName

data class AdPlacement(
    @SerializedName("adId") var adId: String? = "",
    @SerializedName("adType") var adType: String? = "",
    @SerializedName("3rdId") var thirdId: String? = "",
    @SerializedName("switch") var switch: Int? = 1,
    @SerializedName("showIntervalMs") var showIntervalMs: Int? = 15 * 60 * 1000,
    @SerializedName("loadTimeoutMs") var loadTimeoutMs: Int? = 6000,
    @SerializedName("cacheGuardTimeoutMs") var cacheGuardTimeoutMs: Long? = null,
    @SerializedName("switchTimeoutMs") var switchTimeoutMs: Int? = 5000
) : TGProguardKeep
