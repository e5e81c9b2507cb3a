/*
 * Preloads the hot-start advert for the attached activity. Whether it is built as a splash or an
 * interstitial depends on the AdType configured for its placement. preLoadAdvert stores the
 * activity, reads the lazily created advert, sizes it to the screen and loads it when it is not
 * ready or a load is forced.
 */
package com.tg.app.helper

import android.annotation.SuppressLint
import android.app.Activity
import com.blankj.utilcode.util.ScreenUtils
import com.ixdevex.icam.feat.advert.TGAdvert
import com.brirolin.base.toolkit.DimenUtil
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.util.GoogleUtils
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.AdType
import com.tg.icam.core.feat.advert.TGAdvertManager

@SuppressLint("CustomSplashScreen")
class PreLoadHotAdHelper {
    /**
     * The lazy delegate runs createPreHotAdvert once, on first access, and keeps its result, so a
     * later change of activity does not rebuild the advert.
     */
    private val preHotAdvert: TGAdvert? by lazy {
        createPreHotAdvert()
    }
    var activity: Activity? = null

    private fun createPreHotAdvert(): TGAdvert? {
        val currentActivity = activity ?: return null
        // Any AdType other than SPLASH or INTERSTITIAL gives no advert, and the safe calls below
        // then do nothing.
        return when (AdGlobalConfig.getInstance().getAdType("b65d4c4d63f145")) {
            AdType.SPLASH -> TGAdvertManager.createSplashAdvert(currentActivity, null, false,"b65d4c4d63f145",null)
            AdType.INTERSTITIAL -> TGAdvertManager.createInterstitialAdvert(currentActivity, null, "b65d4c4d63f145",null)
            else -> null
        }
    }

    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    /**
     * Reading preHotAdvert here creates the advert if it has not been created yet.
     */
    fun hotAdShowing(isShowing: Boolean) {
        preHotAdvert?.adShowing(isShowing)
    }

    fun preLoadAdvert(activity: Activity, forceLoadAd: Boolean) {
        this.activity = activity
        var adLoadTimeout = AdGlobalConfig.getInstance().getAdLoadTimeoutMs("b65d4c4d63f145")
        // The timeout has a floor of 7000 ms, so a configured 3000 becomes 7000.
        if (adLoadTimeout < 7000) {
            adLoadTimeout = 7000
        }
        val isAdReady = preHotAdvert?.isAdReady() ?: false
        TGLog.i(
            TAG,
            "AdGlobalConfig.getInstance().hotStartAdLoadTimeout = $adLoadTimeout, " +
                    "splashAdvert = $preHotAdvert isAdReady = $isAdReady"
        )
        var height = ScreenUtils.getScreenHeight()
        // A splash outside the Google channel loses 120 dp of height. For example, a 2400 px
        // screen at density 3 gives 2400 - 360 = 2040 px.
        if (AdGlobalConfig.getInstance().getAdType("b65d4c4d63f145") == AdType.SPLASH && !GoogleUtils.isGoogleChannel()) {
            val px = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), 120.0f)
            height = height - px
        }
        // forceLoadAd loads even a ready advert and is also passed through to loadAdvert.
        if (forceLoadAd || !isAdReady) {
            preHotAdvert?.loadAdvert(
                ScreenUtils.getScreenWidth(), height, this.activity, null,
                adLoadTimeout, forceLoadAd
            )
        }
        TGLog.i(TAG, "loadAdvert end")
    }
    companion object {
        private const val TAG = "TGAdvertLog_HOT_OPEN_SCREEN_AD_PreLoad"
    }
}
