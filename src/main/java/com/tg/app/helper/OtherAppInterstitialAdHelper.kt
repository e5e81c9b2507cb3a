/*
 * Runs one interstitial advert for the attached activity. loadAdvert shows the views and then
 * either shows an advert that is already ready or starts a load guarded by a timer. The cached
 * TGInterstitialAdvert, the timer and the advert's event callback all share this helper's flags
 * (timeOut, isAdClose, showAd, adLoaded), and the callback reads them to decide whether a show is
 * still allowed. Every ending path goes through closeAdvert, which hides the views, sets isAdClose
 * and updates the stored interval time. detachActivity must be called with the same activity to
 * release the cached advert and any pending main-thread messages.
 */
package com.tg.app.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ScreenUtils
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.AdShowListener
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGInterstitialAdvert
import com.brirolin.base.toolkit.AppUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.gone
import com.tg.ad.core.common.AdStartupGate
import com.tg.app.activity.base.WebBaseActivity
import com.tg.app.activity.device.DeviceListActivity
import com.tg.app.bean.InterstitialAdShowEvent
import com.tg.appcommon.android.HandlerTimer
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.TGAdvertManager

import org.greenrobot.eventbus.EventBus

class OtherAppInterstitialAdHelper {

    companion object {
        private const val TAG = "TGAdvertLog_OtherAppInterstitial"
    }

    private var container: ViewGroup? = null
    private var activity: Activity? = null
    private var overlay: ViewGroup? = null
    /**
     * Set when the advert reports it was shown. It stops the 10-second fallback from closing, and
     * recordAdClosedTime writes only while it is set.
     */
    private var showAd = false
    /**
     * Load result from the callback: 0 means none yet, 1 success, 2 failure. The timer tries a
     * late show only while it is still 0.
     */
    private var adLoaded = 0
    private var adShowListener: AdShowListener? = null
    /**
     * Set by the timer when the load window ends, and reported to the advert through canShowAd and
     * isLoadAdTimeOut.
     */
    private var timeOut = false
    private var cachedInterstitialAdvert: TGInterstitialAdvert? = null

    /**
     * Set by closeAdvert and cleared by each loadAdvert that gets past the web-page check.
     * canShowAd refuses any show while it is set.
     */
    var isAdClose:Boolean = false; private set
    fun addShowListener(adShowListener: AdShowListener?) {
        this.adShowListener = adShowListener
    }

    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    fun detachActivity(owner: Activity) {
        // Calls from any activity other than the attached one are ignored, so an older activity
        // cannot clear state that a newer one set.
        if (activity !== owner) return
        activity = null
        container = null
        overlay = null
        adShowListener = null
        timer.stop()
        // The cached advert holds this activity and its container, so it is released here and
        // built again for the next activity.
        cachedInterstitialAdvert?.closeAdvert()
        cachedInterstitialAdvert = null
        handler.removeCallbacksAndMessages(null)
    }

    fun loadAdvert(activity: Activity, containerParent: ViewGroup?, container: ViewGroup?, logoView: ViewGroup?) {
        this.activity = activity
        this.overlay = containerParent
        // The overlay and container are shown and the logo hidden first. Every abort path below
        // goes through closeAdvert, which hides the overlay and container again.
        containerParent?.visibility = View.VISIBLE
        container?.visibility = View.VISIBLE
        logoView?.visibility = View.GONE

        this.container = container
        container?.removeAllViews()
        // Cancels a pending 10-second fallback and the timer from an earlier call, so their events
        // cannot close this new attempt.
        handler.removeMessages(1)
        timer.stop()
        // Nothing is loaded while the given activity is a WebBaseActivity or a live one is
        // current.
        if (isWebBaseActivityShowing(activity)) {
            closeAdvert()
            return
        }
        this.timeOut = false
        this.adLoaded = 0
        isAdClose = false

        val key = "YOUR_INTERSTITIAL_PLACEMENT_ID"
        var timeOutLimit = AdGlobalConfig.getInstance().getAdLoadTimeoutMs(key)
        // Without a container, the load window is raised to at least 7000 ms. A configured 5000
        // becomes 7000, while 9000 stays 9000.
        if (this.container == null && timeOutLimit < 7000) timeOutLimit = 7000
        TGLog.i(TAG, "loadAdvert timeout=$timeOutLimit, containerParent=$containerParent, adLogo=$logoView")

        val interstitialAdvert = getInterstitialAdvert()
        // A preloaded advert is shown at once. Message 1 then closes everything after 10 seconds
        // unless onAdShown has set showAd by then.
        if (interstitialAdvert?.isAdReady() == true) {
            interstitialAdvert.let {
                it.showAdvert(activity, this.container)
                handler.sendEmptyMessageDelayed(1, 10000)
                return
            }
        }
        // The timer fires 200 ms after the limit given to the advert, so a 7000 ms limit gives
        // 7200 ms.
        timer.start(timeOutLimit + 200L,false)
        getInterstitialAdvert()?.loadAdvert(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), activity, container, timeOutLimit, false)
    }

    
    private fun getInterstitialAdvert(): TGInterstitialAdvert? {
        // The advert is built once and reused until the activity is detached. It stays null until an activity is set, and it
        // keeps the container present at creation.
        if (cachedInterstitialAdvert == null) {
            val currentActivity = activity ?: return null
            val advert = TGAdvertManager.createInterstitialAdvert(
                currentActivity, container, "YOUR_INTERSTITIAL_PLACEMENT_ID", object : TGAdvertEventCallback {
                    // Checked before a show: the startup gate must be open, there must be no
                    // timeout, close or web page, and the attached activity must be alive, must be
                    // the app's current activity and, on the device list, must allow the home
                    // interstitial.
                    override fun canShowAd(): Boolean {
                        if (!AdStartupGate.isEnabled()) return false
                        if (timeOut || isAdClose || isWebBaseActivityShowing(null)) return false
                        val act = activity ?: return false
                        if (AppUtil.isActivityFinishingOrDestroyed(act)) return false
                        if (TGApplicationBase.getInstance().currentActivity !== act) return false
                        if (act is DeviceListActivity && !act.canShowHomeInterstitial()) return false
                        return true
                    }

                    override fun adAdShowing() {
                        OtherAppAdHelper.getInstance().resetInterstitialAdLoading("interstitial adAdShowing")
                        adShowListener?.onAdShowing()
                    }

                    override fun onAdShown(adInfo: AdInfo?) {
                        // The show time is stored as the interval start, and recordAdClosedTime
                        // later moves it to the close time.
                        PreferenceUtil.setLong(
                            TGApplicationBase.getApplicationContext(),
                            "other_app_interstitial_ad_show_time",
                            System.currentTimeMillis()
                        )
                        showAd = true
                        OtherAppAdHelper.getInstance().markInterstitialAdShown(activity, "interstitial onAdShown")
                        // Cancels the 10-second fallback because the advert is now on screen.
                        handler.removeMessages(1)
                        OtherAppAdHelper.getInstance().resetInterstitialAdLoading("interstitial onAdShown")
                        EventBus.getDefault().post(InterstitialAdShowEvent(adInfo))
                        adShowListener?.adShow(adInfo)
                    }

                    override fun onAdClosed(adId: String?) {
                        recordAdClosedTime("interstitial onAdClosed")
                        OtherAppAdHelper.getInstance().resetInterstitialAdLoading("interstitial onAdClosed")
                        adShowListener?.adClose()

                        // Preloading for the next show uses the app's current activity when this
                        // helper has already been detached.
                        var preloadActivity = activity
                        if (preloadActivity == null) {
                            preloadActivity = TGApplicationBase.getInstance().currentActivity
                        }
                        if (preloadActivity != null && !AppUtil.isActivityFinishingOrDestroyed(preloadActivity)) {
                            OtherAppAdHelper.getInstance().preLoadInterstitialAd(preloadActivity, "onAdClosed")
                        }
                    }

                    override fun onAdLoadFail(errCode: String, errMsg: String) {
                        OtherAppAdHelper.getInstance().showDebugAdError("普通加载", errCode, errMsg)
                        OtherAppAdHelper.getInstance().resetInterstitialAdLoading("interstitial onAdLoadFail")
                        EventBus.getDefault().post(InterstitialAdShowEvent(null))
                        adShowListener?.onAdLoadFail()
                        TGLog.i(TAG, "广告加载失败 code=$errCode, msg=$errMsg")
                        // A failed load ends the attempt through closeAdvert with an empty reason,
                        // which also closes the cached advert.
                        closeAdvert()
                    }

                    override fun onAdClicked() = Unit

                    override fun isLoadAdTimeOut(): Boolean = timeOut

                    override fun onAdLoaded(isSuccess: Boolean?) {
                        // A null result counts as failure, so adLoaded becomes 2.
                        adLoaded = if (isSuccess == true) 1 else 2
                    }
                }
            )
            // Before showing, the advert asks whether the page allows it. A DeviceListActivity
            // answers asynchronously through checkHomeInterstitialPage, and any other activity
            // approves at once.
            advert?.setCheckShowPage { callback ->
                val act = activity
                if (act is DeviceListActivity) {
                    act.checkHomeInterstitialPage { callback(it) }
                } else {
                    callback(true)
                }
            }
            cachedInterstitialAdvert = advert
        }
        return cachedInterstitialAdvert
    }

    private fun isWebBaseActivityShowing(activity: Activity?): Boolean {
        // Returns true when the argument is a WebBaseActivity or when the current activity is a
        // WebBaseActivity that is not finishing. Passing null checks only the current activity.
        val brirolinCurrentActivity = TGApplicationBase.getInstance().currentActivity
        val isWebBaseActivityRunning = brirolinCurrentActivity is WebBaseActivity &&
                !AppUtil.isActivityFinishingOrDestroyed(brirolinCurrentActivity)
        return activity is WebBaseActivity || isWebBaseActivityRunning
    }

    /**
     * Message 1 is the 10-second fallback and closes only if no show was reported. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    private val handler: Handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 1 && !showAd) {
            closeAdvert()
        }
        false
    }

    private val timer: HandlerTimer = object : HandlerTimer(handler) {
        // Runs when the load window ends. timeOut is set first, and then the attempt is closed
        // unless every condition holds: the activity is still current and allowed, no load result
        // has arrived, an advert is ready and a container exists. In that case the advert is shown
        // late with the same 10-second fallback.
        override fun onTimer() {
            this@OtherAppInterstitialAdHelper.timeOut = true
            val currentActivity = activity
            if (!AdStartupGate.isEnabled() || currentActivity == null || AppUtil.isActivityFinishingOrDestroyed(currentActivity) || TGApplicationBase.getInstance().currentActivity !== currentActivity){
                closeAdvert("timer_event")
                return
            }
            if (currentActivity is DeviceListActivity && !currentActivity.canShowHomeInterstitial()) {
                closeAdvert("timer_event")
                return
            }
            if (adLoaded == 0) {
                val interstitialAdvert = getInterstitialAdvert()
                if (interstitialAdvert?.isAdReady() == true && this@OtherAppInterstitialAdHelper.container != null) {
                    getInterstitialAdvert()?.showAdvert(currentActivity, this@OtherAppInterstitialAdHelper.container)
                    OtherAppAdHelper.getInstance().resetInterstitialAdLoading("interstitial showing from timeout")
                    handler.sendEmptyMessageDelayed(1, 10000)
                    return
                }
            }
            closeAdvert("timer_event")
        }
    }

    fun closeAdvert() {
        closeAdvert("")
    }

    /**
     * The reason is appended to the reset and close logs. A value of "timer_event" also decides
     * whether the cached advert is closed.
     */
    private fun closeAdvert(reason: String) {
        OtherAppAdHelper.getInstance().resetInterstitialAdLoading("interstitial closeAdvert $reason")
        recordAdClosedTime("interstitial closeAdvert $reason")
        showAd = false
        TGApplicationBase.getInstance().removeGlobalObject("hot_splash_ad")
        timer.stop()

        // The views are hidden and emptied before isAdClose is set and the listener is told, so
        // the listener sees the advert already gone.
        overlay?.gone()
        container?.gone()
        container?.removeAllViews()
        
        isAdClose = true
        adShowListener?.adClose()

        // On the timer path the cached advert is left open. Any other reason closes it as well.
        if (reason != "timer_event") cachedInterstitialAdvert?.closeAdvert()
    }

    private fun recordAdClosedTime(reason: String) {
        // Acts only after a show. It replaces the stored show time with the close time and clears
        // showAd, so a second call for the same advert writes nothing.
        if (!showAd) return
        val closedTime = System.currentTimeMillis()
        PreferenceUtil.setLong(
            TGApplicationBase.getApplicationContext(),
            "other_app_interstitial_ad_show_time",
            closedTime
        )
        TGLog.i(TAG, "插屏间隔起点更新为关闭时间 reason=$reason, closedTime=$closedTime")
        showAd = false
    }
}
