/*
 * Holds advert settings that Gson fills from JSON, with each JSON key mapped to a property through
 * @SerializedName. Every parameter has a default, so Kotlin also emits a no-argument constructor,
 * and keys missing from the JSON keep these values when Gson uses it.
 */
package com.tg.icam.core.feat.advert

import com.google.gson.annotations.SerializedName

data class AdBean(
    @SerializedName("interval")var interval: Int = 10,
    @SerializedName("start")var start: Int = 3,
    @SerializedName("refresh_time")var refreshTime: Int = 30 * 1000,//广告刷新时间间隔
    @SerializedName("bg_load_time")var bgLoadTime: Int = 30 * 60 * 1000,
    @SerializedName("refresh_rate")var refreshRate: Int = 100,// 刷新概率
    @SerializedName("cold_load_show")var coldLoadShow: Boolean = false,
    @SerializedName("live_load_show")var liveLoadShow: Boolean = true,
    @SerializedName("any_show")var anyShow: Boolean = false,
    @SerializedName("show_once")var showOnce: Boolean = false,
    @SerializedName("hot_list_foreground_interstitial_show")var hotInterstitialShow: Boolean = false,// 是否播放热启动全屏广告
    @SerializedName("show_feedback_btn")var showFeedbackBtn: Boolean = false,// /是否显示反馈入口
    @SerializedName("show_feedback_btn_delay_time")var showFeedbackBtnSDelayTime: Int = 5 * 1000,
    @SerializedName("reward_times")var rewardTimes: Int = 60 * 1000,// 奖励广告播放时间
) : TGProguardKeep{
}
