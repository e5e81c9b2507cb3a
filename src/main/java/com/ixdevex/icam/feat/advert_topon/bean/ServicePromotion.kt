package com.ixdevex.icam.feat.advert_topon.bean

import com.google.gson.annotations.SerializedName

/**
 * 服务推广
 */
data class ServicePromotion(
    var uuid:String? = "",
    @SerializedName("service_type")
    var serviceType:String?="",
    @SerializedName("service_page")
    var servicePage:String?="",
    @SerializedName("device_id")
    var deviceId:String?=""
)
