/*
 * A process-wide singleton that decides whether the live-preview screen shows a banner ad, and
 * passes the actual ad work to one BannerAdHelper. The ad config is read once, when the instance
 * is built, and the helper is created with the fixed placement id. Callers attach an activity and
 * then call loadBannerAd, which loads only when two gates pass. closeBannerAdvert closes the ad
 * first and then detaches the activity.
 */
package com.tg.app.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.TGAdBean
import com.tg.icam.core.feat.advert.TGAdvertConfig
import com.tg.message.helper.BannerAdHelper

@SuppressLint("CustomSplashScreen")
class PreviewAdHelper private constructor() {

    /**
     * Only initAdConfig assigns this, and only the constructor calls it, so later config changes
     * are not picked up by the existing instance.
     */
    private var tgAdBean: TGAdBean? = null

    private val bannerAdHelper: BannerAdHelper

    init {
        initAdConfig()
        bannerAdHelper = BannerAdHelper(PREVIEW_BANNER_AD_ID)
    }

    /**
     * A Kotlin object is initialized on first access, so the instance, and the config read, are
     * created when getInstance is first called.
     */
    object SingletonHolder {
        val sInstance = PreviewAdHelper()
    }

    companion object {
        private const val TAG = "TGAdvertLog_PreviewAdHelper"
        private const val APP_AD_KEY = "iCam365_app_ad_config"
        private const val APP_BANNER_AD_FLAG = "preview_banner"  //预览广告
        private const val PREVIEW_BANNER_AD_ID = "YOUR_BANNER_PLACEMENT_ID"

        @JvmStatic
        fun getInstance() = SingletonHolder.sInstance
    }

    private fun initAdConfig() {
        tgAdBean = TGAdvertConfig.getAdObject(
            TGApplicationBase.getApplicationContext(),
            APP_AD_KEY,
            TGAdBean::class.java
        )
        TGLog.i(TAG, "initAdConfig tgAdBean = ${tgAdBean.toString()}")
    }

    private fun showAppBannerAd(): Boolean {
        // A null bean or a null list gives false, so a missing config hides the banner.
        return tgAdBean?.list?.contains(APP_BANNER_AD_FLAG) == true
    }

    fun attachActivity(activity: Activity) {
        this.bannerAdHelper.attachActivity(activity)
    }

    fun closeBannerAdvert() {
        this.bannerAdHelper.closeAdvert()
        this.bannerAdHelper.detachActivity()
    }

    /**
     * Two gates must pass: the config list must contain the preview flag, and the global switch
     * must be on for this placement. If either fails, nothing happens, and the listener is not
     * even stored.
     */
    fun loadBannerAd(activity: Activity, container: ViewGroup?,containerParent: ViewGroup?, listener: BannerAdHelper.TGBannerAdListener? = null){
        val showAd = showAppBannerAd()
        TGLog.i(TAG, "loadAdvert BannerAdHelper showAppBannerAd = $showAd container = $container containerParent = $containerParent")
        if (showAd) {
            if (AdGlobalConfig.getInstance().isAdSwitch(PREVIEW_BANNER_AD_ID)) {
                bannerAdHelper.setBannerAdListener(listener)
                bannerAdHelper.setOffset(20f)
                bannerAdHelper.loadAdvert(activity, container, containerParent)
            }
        }
    }

}
