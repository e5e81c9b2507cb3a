/*
 * Builds one interstitial advert for the attached activity on first need, preloads it, and reports
 * its lifecycle to AdHelper and one listener. preLoadAdvert and isAdReady both go through
 * preAdvert, which creates and caches the advert only while an activity is attached. The callbacks
 * write the show time to preferences on show, clear AdHelper's loading flag and forward each event
 * to the registered AdShowListener. Unlike OtherAppPreLoadInterstitialAdHelper, it never rewrites
 * the stored time on close and uses its own preference key.
 */
package com.tg.app.helper

import android.annotation.SuppressLint
import android.app.Activity
import com.blankj.utilcode.util.ScreenUtils
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.AdShowListener
import com.ixdevex.icam.feat.advert.TGAdvert
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.brirolin.base.toolkit.AppUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.tg.ad.core.common.AdStartupGate
import com.tg.app.activity.device.DeviceListActivity
import com.tg.app.bean.InterstitialAdShowEvent
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.TGAdvertManager
import org.greenrobot.eventbus.EventBus

@SuppressLint("CustomSplashScreen")
class PreLoadInterstitialAdHelper {
    /**
     * The callbacks and checkShowPage read this field when they run, so reassigning it retargets
     * an advert that was already created.
     */
    var activity: Activity? = null
    private var adShowListener: AdShowListener? = null
    private var cachedPreAdvert: TGAdvert? = null

    private val preAdvert: TGAdvert?
        get() {
            // Nothing is cached while creation yields null or no activity is attached, so a later
            // access tries again.
            if (cachedPreAdvert == null && activity != null) {
                val advert = TGAdvertManager.createInterstitialAdvert(activity!!, null,
                    "b67a5d58579532",
                    object : TGAdvertEventCallback {

                        override fun isLoadAdTimeOut(): Boolean = false

                        override fun onAdShown(info: AdInfo?) {
                            // This is the only place the show time is written; closing the ad
                            // leaves it unchanged.
                            PreferenceUtil.setLong(
                                TGApplicationBase.getApplicationContext(),
                                "interstitial_ad_show_time",
                                System.currentTimeMillis()
                            )
                            AdHelper.getInstance().resetInterstitialAdLoading("preload interstitial onAdShown")
                            EventBus.getDefault().post(InterstitialAdShowEvent(info))
                            adShowListener?.adShow(info)
                        }

                        override fun onAdLoaded(loadSucc: Boolean?) {}

                        // The loading flag is cleared on every terminal or showing event, so a new
                        // load can start after any outcome.
                        override fun onAdClosed(adCode: String?) {
                            AdHelper.getInstance().resetInterstitialAdLoading("preload interstitial onAdClosed")
                            adShowListener?.adClose()
                        }

                        override fun onAdLoadFail(code: String, msg: String) {
                            AdHelper.getInstance().resetInterstitialAdLoading("preload interstitial onAdLoadFail")
                            adShowListener?.onAdLoadFail()
                        }

                        override fun adAdShowing() {
                            AdHelper.getInstance().resetInterstitialAdLoading("preload interstitial adAdShowing")
                            adShowListener?.onAdShowing()
                        }

                        override fun onAdClicked() {}

                        // The ad is refused with no attached activity. Otherwise it needs the
                        // startup gate enabled, a live activity that is the application's current
                        // one, and, on DeviceListActivity, that page's permission for a home
                        // interstitial.
                        override fun canShowAd(): Boolean {
                            val currentActivity = activity ?: return false
                            return AdStartupGate.isEnabled() &&
                                AppUtil.isActivityFinishingOrDestroyed(currentActivity) == false &&
                                TGApplicationBase.getInstance().currentActivity === currentActivity &&
                                !(currentActivity is DeviceListActivity && !currentActivity.canShowHomeInterstitial())
                        }
                    }
                )
                // The page check answers through a callback, so DeviceListActivity can delay its
                // answer.
                advert?.setCheckShowPage {
                    checkShowPage(it)
                }
                cachedPreAdvert = advert
            }
            return cachedPreAdvert
        }

    /**
     * DeviceListActivity answers through its own asynchronous check; every other page answers true
     * at once.
     */
    private fun checkShowPage(onFinish: (Boolean) -> Unit) {
        if (activity is DeviceListActivity) {
            (activity as DeviceListActivity).checkHomeInterstitialPage {
                onFinish.invoke(it)
            }
        } else
        // 非首页的其他页面都不进行等待
        onFinish.invoke(true)
    }

    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    /**
     * Identity check: a detach from an activity that is no longer attached keeps the current
     * activity and listener.
     */
    fun detachActivity(owner: Activity) {
        if (this.activity !== owner) return
        this.activity = null
        adShowListener = null
    }

    /**
     * Only false clears AdHelper's loading flag. The cached field is used directly, so no advert
     * is created here.
     */
    fun interstitialAdShowing(showing: Boolean) {
        if (!showing) {
            AdHelper.getInstance().resetInterstitialAdLoading("preload interstitial adShowing false")
        }
        cachedPreAdvert?.adShowing(showing)
    }

    fun addShowListener(listener: AdShowListener?) {
        adShowListener = listener
    }

    /**
     * Going through preAdvert means this call can create the advert when an activity is attached;
     * with no advert it reports false.
     */
    fun isAdReady(): Boolean {
        val advert = preAdvert
        val isAdReady = advert?.isAdReady() ?: false
        TGLog.i(TAG, "isAdReady=$isAdReady, advert=$advert, activity=$activity")
        return isAdReady
    }

    fun preLoadAdvert(activity: Activity, from: String) {
        this.activity = activity
        var adLoadTimeout = AdGlobalConfig.getInstance().getAdLoadTimeoutMs("b67a5d58579532")
        // The load timeout has a floor of 7000 ms: a configured 4000 becomes 7000.
        if (adLoadTimeout < 7000) {
            adLoadTimeout = 7000
        }
        val isAdReady = preAdvert?.isAdReady() ?: false
        TGLog.i(
            TAG,
            "adLoadTimeout = $adLoadTimeout, from = $from splashAdvert = $preAdvert isAdReady = $isAdReady"
        )
        // An advert that is already ready is not reloaded, and the force argument is always false
        // here.
        if (!isAdReady) {
            preAdvert?.loadAdvert(
                ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(),
                this.activity, null, adLoadTimeout, false
            )
        }
        TGLog.i(TAG, "loadAdvert end")
    }

    companion object {
        private const val TAG = "TGAdvertLog_PreLoadInterstitialAdHelper"
    }
}
