/*
 * Builds one interstitial advert for the attached activity on first need, preloads it, and turns
 * its callbacks into shared state updates. preLoadAdvert stores the activity first and then reads
 * preAdvert, which creates and caches the advert only while an activity is attached. Later calls
 * reuse the cached advert. The callbacks write a timestamp to preferences, clear
 * OtherAppAdHelper's loading flag, post an InterstitialAdShowEvent and forward to the single
 * registered AdShowListener. detachActivity clears the activity and listener only for the activity
 * that set them, so a late detach from an earlier page leaves a newer attachment in place.
 */
package com.tg.app.helper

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

class OtherAppPreLoadInterstitialAdHelper {
    private var adShowListener: AdShowListener? = null
    private var activity: Activity? = null
    /**
     * Set in onAdShown and cleared in onAdClosed, so the close time overwrites the stored show
     * time only for an ad that was actually shown.
     */
    private var showAd = false

    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    fun detachActivity(owner: Activity) {
        // Identity check: if A attaches, then B attaches, a later detach from A returns here and
        // keeps B and its listener.
        if (this.activity !== owner) return
        this.activity = null
        adShowListener = null
    }

    /**
     * detachActivity does not clear this, and the callbacks read the activity field when an event
     * fires, not the activity that created the advert.
     */
    private var cachedPreAdvert: TGAdvert? = null

    private val preAdvert: TGAdvert?
        get() {
            // While creation yields null or no activity is attached, nothing is cached, so the
            // next access tries again.
            if (cachedPreAdvert == null && activity != null) {
                val advert = TGAdvertManager.createInterstitialAdvert(activity!!, null,
                    "b67a5d58579532",
                    object : TGAdvertEventCallback {

                        override fun isLoadAdTimeOut(): Boolean =false

                        override fun onAdShown(info: AdInfo?) {
                            // This key holds the start point of the interstitial interval;
                            // onAdClosed moves it to the close time.
                            PreferenceUtil.setLong(
                                TGApplicationBase.getApplicationContext(),
                                "other_app_interstitial_ad_show_time", System.currentTimeMillis()
                            )
                            showAd = true
                            // 记录当前页面显示了插屏广告
                            OtherAppAdHelper.getInstance().markInterstitialAdShown(activity, "preload interstitial onAdShown")
                            OtherAppAdHelper.getInstance().resetInterstitialAdLoading("preload interstitial onAdShown")
                            EventBus.getDefault().post(InterstitialAdShowEvent(info))
                            adShowListener?.adShow(info)
                        }

                        override fun onAdLoaded(loadSucc: Boolean?) {}

                        override fun onAdClosed(adCode: String?) {
                            // Without the showAd guard, a close that follows a failed or unshown
                            // ad would also move the interval start.
                            if (showAd) {
                                val closedTime = System.currentTimeMillis()
                                PreferenceUtil.setLong(
                                    TGApplicationBase.getApplicationContext(),
                                    "other_app_interstitial_ad_show_time",
                                    closedTime
                                )
                                TGLog.i(TAG, "插屏间隔起点更新为关闭时间 reason=preload onAdClosed, closedTime=$closedTime")
                                showAd = false // 重置标志
                            }
                            OtherAppAdHelper.getInstance().resetInterstitialAdLoading("preload interstitial onAdClosed")
                            adShowListener?.adClose()
                        }

                        override fun onAdLoadFail(code: String, msg: String) {
                            OtherAppAdHelper.getInstance().showDebugAdError("预加载", code, msg)
                            OtherAppAdHelper.getInstance().resetInterstitialAdLoading("preload interstitial onAdLoadFail")
                            adShowListener?.onAdLoadFail()
                        }

                        override fun adAdShowing() {
                            OtherAppAdHelper.getInstance().resetInterstitialAdLoading("preload interstitial adAdShowing")
                            adShowListener?.onAdShowing()
                        }

                        override fun onAdClicked() {}

                        // All four checks must pass: the startup gate is enabled, the activity is
                        // not finishing or destroyed, it is the application's current activity,
                        // and a DeviceListActivity must also allow a home interstitial. With no
                        // attached activity the ad is refused.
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
                // answer until its own check finishes.
                advert?.setCheckShowPage {
                    checkShowPage(it)
                }
                cachedPreAdvert = advert
            }
            return cachedPreAdvert
        }

    /**
     * Any page other than DeviceListActivity answers true at once, without waiting.
     */
    private fun checkShowPage(onFinish: (Boolean) -> Unit) {
        if (activity is DeviceListActivity) {
            (activity as DeviceListActivity).checkHomeInterstitialPage {
                onFinish.invoke(it)
            }
        } else {
            // 非首页的其他页面都不进行等待
            onFinish.invoke(true)
        }
    }

    /**
     * Only false clears the shared loading flag. The cached field is read directly, so this never
     * creates an advert.
     */
    fun interstitialAdShowing(showing: Boolean) {
        if (!showing) {
            OtherAppAdHelper.getInstance().resetInterstitialAdLoading("preload interstitial adShowing false")
        }
        cachedPreAdvert?.adShowing(showing)
    }

    fun addShowListener(listener: AdShowListener?) {
        adShowListener = listener
    }

    fun preLoadAdvert(activity: Activity, from: String) {
        this.activity = activity
        var adLoadTimeout = AdGlobalConfig.getInstance().getAdLoadTimeoutMs("b67a5d58579532")
        // The load timeout has a floor of 7000 ms: a configured 5000 becomes 7000, while 9000 is
        // kept.
        if (adLoadTimeout < 7000) adLoadTimeout = 7000

        // Reading preAdvert here can create the advert, using the activity stored just above.
        val isAdReady = preAdvert?.isAdReady() ?: false

        TGLog.i(
            TAG,
            "preLoadAdvert from=$from, timeout=$adLoadTimeout, isAdReady=$isAdReady"
        )

        // A ready advert is not reloaded. The last argument is false here, while
        // PreLoadHotAdHelper passes its forceLoadAd in that position.
        if (!isAdReady) {
            preAdvert?.loadAdvert(
                ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(),
                activity, null, adLoadTimeout, false
            )
        }
    }

    companion object {
        private const val TAG = "TGAdvertLog_OtherAppPreloadInterstitial"
    }
}
