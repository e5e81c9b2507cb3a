package com.ixdevex.icam.feat.advert

import android.app.Activity
import android.view.ViewGroup

import com.ixdevex.icam.feat.advert_beizi.BeiziBannerAdvert
import com.ixdevex.icam.feat.advert_beizi.BeiziSplashAdvert
import com.ixdevex.icam.feat.advert_topon.TopOnBannerAdvert
import com.ixdevex.icam.feat.advert_topon.TopOnInterstitialAdvert
import com.ixdevex.icam.feat.advert_topon.TopOnNativeAdvert
import com.ixdevex.icam.feat.advert_topon.TopOnRewardVideoAdvert
import com.ixdevex.icam.feat.advert_topon.TopOnSplashAdvert
import com.tg.icam.appcommon.android.TGLog

@Suppress("SpellCheckingInspection")
object AdvertFactory {

    /**
     * 是否是 gms 版本
     */
    const val IS_GOOGLE_VERSION = false

    /**
     * 创建横幅广告
     * @param platform 选择需要的广告平台
     * @param activity 当前 Activity
     * @param container 用于展示广告的布局
     * @param adId 广告 ID
     * @param adLoadTimeoutMs 广告加载超时时长
     */
    fun createBannerAdvert(
        platform: String,
        activity: Activity,
        container: ViewGroup? = null,
        adId: String = "",
        adLoadTimeoutMs: Int? = 0,
    ): TGBannerAdvert? {

        // The platform match is exact and case-sensitive. Any other string, including an empty
        // one, falls through to null, so callers must handle a missing advert.
        when (platform) {
            // 贝资广告
            "beizi" -> {
                // The timeout is forwarded unchanged, whether it is null or the default 0.
                return BeiziBannerAdvert(
                    activity = activity,
                    container = container,
                    adId = adId,
                    showDelay = adLoadTimeoutMs,
                )
            }

            // TopOn 广告
            "topon" -> {
                // TopOn receives the container under a different parameter name than Beizi. In
                // both cases it may be null.
                return TopOnBannerAdvert(
                    activity = activity,
                    container = container,
                    adId = adId,
                    integer = adLoadTimeoutMs,
                )
            }
        }

        return null
    }

    /**
     * 创建插屏广告
     * @param platform 选择需要的广告平台
     * @param activity 当前 Activity
     * @param container 用于展示广告的布局
     * @param adId 广告 ID
     * @param adLoadTimeoutMs 广告加载超时时长
     */
    fun createInterstitialAdvert(
        platform: String,
        activity: Activity,
        container: ViewGroup? = null,
        adId: String = "",
        adLoadTimeoutMs: Int? = 0,
    ): TGInterstitialAdvert? {
        TGLog.i("TGAdvertLog", "full-version not Supported createInterstitialAdvert platform = $platform adId = $adId adLoadTimeoutMs = $adLoadTimeoutMs activity = $activity container = $container")
        // Only "topon" builds an interstitial here, so "beizi" returns null.
        when (platform) {
            // TopOn 广告
            "topon" -> {
                return TopOnInterstitialAdvert(
                    activity = activity,
                    container = container,
                    adId = adId,
                    adLoadTimeoutMs = adLoadTimeoutMs,
                )
            }
        }

        return null
    }

    /**
     * 创建原生广告
     * @param platform 选择需要的广告平台
     * @param activity 当前 Activity
     * @param adId 广告 ID
     */
    fun createNativeAdvert(
        platform: String,
        activity: Activity? = null,
        adId: String = "",
    ): TGNativeAdvert? {

        // Only "topon" is handled. A null activity is passed through to the advert as is.
        when (platform) {
            // Topon 广告
            "topon" -> {
                return TopOnNativeAdvert(
                    activity = activity,
                    adId = adId
                )
            }
        }

        return null
    }

    /**
     * 创建激励视频广告
     * @param platform 选择需要的广告平台
     * @param activity 当前 Activity
     * @param adId 广告 ID
     * @param adLoadTimeoutMs 广告加载超时时长
     */
    fun createRewardVideoAdvert(
        platform: String,
        activity: Activity,
        adId: String = "",
        adLoadTimeoutMs: Int? = 0,
    ): TGRewardVideoAdvert? {

        // TopOn 广告
        when (platform) {
            "topon" -> return TopOnRewardVideoAdvert(
                activity = activity,
                adId = adId,
                number = adLoadTimeoutMs,
            )
        }

        // Every platform other than "topon", including "beizi", gets no reward video.
        return null
    }

    /**
     * 创建开屏广告
     * @param platform 选择需要的广告平台
     * @param activity 当前 Activity
     * @param container 用于展示广告的布局
     * @param skipAds 是否允许跳过广告
     * @param splashId 广告 ID
     * @param adLoadTimeoutMs 广告加载超时时长
     */
    fun createSplashAdvert(
        platform: String,
        activity: Activity,
        container: ViewGroup? = null,
        skipAds: Boolean = false,
        splashId: String = "",
        adLoadTimeoutMs: Int? = 0,
    ): TGSplashAdvert? {

        // splashId becomes the advert's adId, and skipAds is forwarded to both platforms.
        when (platform) {
            // 贝资广告
            "beizi" -> {
                return BeiziSplashAdvert(
                    activity = activity,
                    container = container,
                    adId = splashId,
                    showDelay = adLoadTimeoutMs,
                    coldMode = skipAds,
                )
            }

            // TopOn 广告
            "topon" -> {
                return TopOnSplashAdvert(
                    activity = activity,
                    container = container,
                    adId = splashId,
                    adLoadStrategyCode = adLoadTimeoutMs,
                    coldMode = skipAds,
                )
            }
        }

        return null
    }
}
