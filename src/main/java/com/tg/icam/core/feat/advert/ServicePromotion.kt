/*
 * Gson maps snake_case JSON keys onto these nullable fields, each defaulting to an empty string.
 */
package com.tg.icam.core.feat.advert

import com.google.gson.annotations.SerializedName

data class ServicePromotion(
    var uuid: String? = "",
    @SerializedName("service_type") var serviceType: String? = "",
    @SerializedName("service_page") var servicePage: String? = "",
    @SerializedName("device_id") var deviceId: String? = "",
)
