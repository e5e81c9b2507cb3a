/*
 * Holds the ad setup for entering an Activity, read by Gson from the ad_channel, space,
 * service_promotion and space_config fields. Each accessor looks up one ad slot's AdBean in the
 * space_config map and, when any step of that lookup yields null, falls back to a fixed default.
 */
package com.tg.icam.core.feat.advert

import com.google.gson.annotations.SerializedName

/**
* @title 进入Activity时广告配置
 */
data class TGAdBean(
    @SerializedName("ad_channel")
    var channel: String = "",

    @SerializedName("space")
    var list: List<String>? = ArrayList(),//ad_id 集合,即可以处理的广告位置

    @SerializedName("service_promotion")
    var servicePromotion: ServicePromotion? = null, //服务推广

    @SerializedName("space_config")
    var hashMap: HashMap<String, AdBean>? = HashMap()//每个广告的单独配置

): TGProguardKeep {

    /**
     * 是否包含该广告位
     */
    fun isContainAd(adId: String): Boolean {
        // A null space list counts as not containing the slot.
        return list?.contains(adId)?:false
    }

    fun  coldLoadShow(adId: String):Boolean{
        // Unlike most flags here, this one defaults to false when the slot has no setting.
        return hashMap?.get(adId)?.coldLoadShow?:false
    }
    fun  hotInterstitialShow(adId: String):Boolean{
        return hashMap?.get(adId)?.hotInterstitialShow?:true
    }
    fun  liveLoadShow(adId: String):Boolean{
        return hashMap?.get(adId)?.liveLoadShow?:true
    }
    fun  bgLoadTime(adId: String):Int{
        // The elvis operator binds looser than the multiplication, so the fallback is the whole
        // product, 1,800,000.
        return hashMap?.get(adId)?.bgLoadTime?:30 * 60 * 1000
    }
    fun  adRefreshRate(adId: String):Int{
        // Zero is the fallback for both refresh values when the slot is unset.
        return hashMap?.get(adId)?.refreshRate?:0
    }
    fun  adRefreshTime(adId: String):Int{
        return hashMap?.get(adId)?.refreshTime?:0
    }
    fun  anyShow(adId: String):Boolean{
        return hashMap?.get(adId)?.anyShow?:true
    }
    fun  showOnce(adId: String):Boolean{
        return hashMap?.get(adId)?.showOnce?:true
    }

    fun  feedbackBtnShow(adId: String):Boolean{
        return hashMap?.get(adId)?.showFeedbackBtn?:true
    }
    fun  showFeedbackBtnDelayTime(adId: String):Int{
        // Falls back to 5000 when unset.
        return hashMap?.get(adId)?.showFeedbackBtnSDelayTime?:5000
    }

}
