/*
 * Runs one interstitial ad slot for an attached activity. loadAdvert records the activity and
 * views, resets the state flags, and then either shows an ad that is already ready or starts a
 * load with a fallback timer. The ad object is created lazily and cached, and its callback writes
 * the shared flags adLoaded, showAd, timeOut and isAdClose. canShowAd and the timer read those
 * flags to decide whether a show is still allowed. All timing runs through one main-looper
 * Handler: the timer fires after the load timeout plus 200 ms, and a 10-second message closes the
 * ad if onAdShown never arrives.
 */
package com.tg.app.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import com.blankj.utilcode.util.ScreenUtils
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.AdShowListener
import com.ixdevex.icam.feat.advert.TGAdvert
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGInterstitialAdvert
import com.brirolin.base.toolkit.AppUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.StringUtils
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

/**
 * 插屏广告加载的代理类
 */
@SuppressLint("CustomSplashScreen")

class InterstitialAdHelper {

    /**
     * Ad container stored by loadAdvert. When it is null, loadAdvert treats the call as a preload,
     * raising the load timeout to at least 7000 ms and keeping a ready ad unshown.
     */
    private var container: ViewGroup? = null

    /**
     * 加载广告遮罩层容器
     */
    private var overlay: ViewGroup? = null

    /**
     * Target activity read by canShowAd, the timer and onAdClosed. detachActivity clears it only
     * when given this same instance.
     */
    private var activity: Activity? = null

    /**
     * Set true only in onAdShown and reset by closeAdvert. While true, delayCloseAdvert and the
     * timer leave the displayed ad alone.
     */
    private var showAd = false

    /**
     * 超时标记
     */
    private var timeOut = false

    /**
     * Set true by closeAdvert and reset by loadAdvert. While true, canShowAd refuses and the timer
     * returns at once.
     */
    var isAdClose = false

    /**
     * 尚未有加载结果为0，广告加载成功为1，加载失败为2
     */
    private var adLoaded = 0

    /**
     * Runs on the main looper, so the view changes in closeAdvert happen on the UI thread.
     * Returning false only passes the message on to the Handler's own empty handleMessage.
     */
    private val mHandler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            EVENT_HOT_SPLASH_AD_DELAY -> {
                TGLog.i(TAG, "preLoadAdvert :$activity")
                // Reloads with all views null, which is the preload path, but only while the
                // stored activity is still alive.
                if (activity != null && !AppUtil.isActivityFinishingOrDestroyed(
                        activity
                    )
                ) {
                    loadAdvert(activity!!, null, null, null)
                }
            }

            EVENT_CLOSE_AD_DELAY -> delayCloseAdvert()
        }
        false
    }

    /**
     * Runs 10 s after scheduleShowCallbackTimeout. If onAdShown has not set showAd by then, it
     * closes with an empty source, which also closes the ad object itself.
     */
    fun delayCloseAdvert() {
        if (!showAd) {
            TGLog.i(TAG, "调用showAdvert广告加载超时，10000ms后仍未收到adShow回调，执行跳转")
            closeAdvert()
        }
    }

    private var cachedInterstitialAdvert: TGInterstitialAdvert? = null
    private var adShowListener: AdShowListener? = null

    /**
     * Started by loadAdvert at loadTimeout + 200 ms as a last check on the load. It shows the ad
     * only if it reports ready while no load result has arrived; otherwise it marks the timeout
     * and closes.
     */
    private val mHandlerTimer: HandlerTimer = object : HandlerTimer(mHandler) {
        override fun onTimer() {
            if (showAd || isAdClose)
                return
            val splashActivity = activity
            val currentActivity = TGApplicationBase.getInstance().currentActivity
            val activityAvailable = splashActivity != null &&
                    !AppUtil.isActivityFinishingOrDestroyed(splashActivity) &&
                    currentActivity === splashActivity
            val adReady = getInterstitialAdvert()?.isAdReady() ?: false
            TGLog.i(TAG,
                "launch InterstitialAdHelper onTimer isAdLoaded = $adLoaded, adReady = $adReady, activityAvailable = $activityAvailable, splashAdvert = ${getInterstitialAdvert()}, " +
                        "container = $container")
            // Example: if onAdLoaded(true) already set adLoaded to 1, this test fails and the
            // helper closes with TIMER_EVENT. Only adLoaded == 0 together with a ready ad and a
            // still-current activity leads to a show.
            if (AdStartupGate.isEnabled() &&
                (splashActivity !is DeviceListActivity || splashActivity.canShowHomeInterstitial()) &&
                adLoaded == 0 && adReady && activityAvailable) {
                if (container != null) {
                    getInterstitialAdvert()?.showAdvert(splashActivity, container)
                    AdHelper.getInstance()
                        .resetInterstitialAdLoading("interstitial adAdShowing from timeOut")
                    scheduleShowCallbackTimeout()
                }else{
                    timeOut = true
                    // Passing TIMER_EVENT makes closeAdvert skip the ad object's own closeAdvert.
                    closeAdvert(TIMER_EVENT)
                }
            } else {
                timeOut = true
                closeAdvert(TIMER_EVENT)
            }
        }
    }

    /**
     * Builds the ad at most once and caches it. With no activity attached it returns null and
     * builds nothing. The ad keeps the container that was stored when it was first built.
     */
    private fun getInterstitialAdvert(): TGInterstitialAdvert? {
        if (cachedInterstitialAdvert == null) {
            activity?.let {
                cachedInterstitialAdvert = TGAdvertManager.createInterstitialAdvert(
                    it,
                    container,
                    AD_ID_INTERSTITIAL,
                    object : TGAdvertEventCallback {
                        override fun onAdLoaded(loadSucc: Boolean?) {
                            TGLog.i(TAG, "InterstitialAdHelper onAdLoaded $loadSucc")
                            // null or false both count as failure, so adLoaded becomes 2; only
                            // true gives 1.
                            adLoaded = if (loadSucc == true) 1 else 2
                        }

                        // Stops the fallback timer and restarts the 10 s window, so
                        // delayCloseAdvert closes the ad if onAdShown never follows.
                        override fun adAdShowing() {
                            mHandlerTimer.stop()
                            scheduleShowCallbackTimeout()
                            AdHelper.getInstance()
                                .resetInterstitialAdLoading("interstitial adAdShowing")
                            Log.d(
                                "isInterstitialAdLoadingTrack",
                                "InterstitialAdHelper.TGAdvertEventCallback.adAdShowing, listener=$adShowListener, helper=${this@InterstitialAdHelper.hashCode()}"
                            )
                            adShowListener?.onAdShowing()
                        }

                        override fun onAdShown(adInfo: AdInfo?) {
                            Log.d(
                                "isInterstitialAdLoadingTrack",
                                "InterstitialAdHelper.TGAdvertEventCallback.onAdShown, listener=$adShowListener, adInfo=$adInfo, helper=${this@InterstitialAdHelper.hashCode()}"
                            )
                            // Records the display time in preferences under
                            // "interstitial_ad_show_time".
                            PreferenceUtil.setLong(
                                TGApplicationBase.getApplicationContext(), "interstitial_ad_show_time", System.currentTimeMillis()
                            )
                            // showAd is set before the pending close message is removed, so
                            // delayCloseAdvert would do nothing even if that message still ran.
                            showAd = true
                            mHandlerTimer.stop()
                            mHandler.removeMessages(EVENT_CLOSE_AD_DELAY)
                            AdHelper.getInstance()
                                .resetInterstitialAdLoading("interstitial onAdShown")
                            TGLog.i(
                                TAG,
                                "InterstitialAdHelper onAdShown $adShowListener"
                            )
                            // Listeners of InterstitialAdShowEvent get the AdInfo here, while the
                            // failure path posts the same event with null.
                            EventBus.getDefault().post(InterstitialAdShowEvent(adInfo))
                            adShowListener?.adShow(adInfo)
                        }

                        override fun onAdLoadFail(code: String, msg: String) {
                            AdHelper.getInstance()
                                .resetInterstitialAdLoading("interstitial onAdLoadFail")
                            Log.d(
                                "isInterstitialAdLoadingTrack",
                                "InterstitialAdHelper.TGAdvertEventCallback.onAdLoadFail, listener=$adShowListener, " +
                                        "code=$code, msg=$msg, helper=${this@InterstitialAdHelper.hashCode()}"
                            )
                            EventBus.getDefault().post(InterstitialAdShowEvent(null))
                            adShowListener?.onAdLoadFail()
                            TGLog.i(
                                TAG,
                                "launch InterstitialAdHelper 广告加载失败:code = $code,msg = $msg"
                            )
                            // The empty source also closes the ad object and calls adClose. The
                            // listener therefore hears onAdLoadFail first and then adClose.
                            closeAdvert()
                        }

                        override fun onAdClosed(adHashCode: String?) {
                            Log.d(
                                "isInterstitialAdLoadingTrack",
                                "InterstitialAdHelper.TGAdvertEventCallback.onAdClosed, listener=$adShowListener, " +
                                        "adHashCode=$adHashCode, helper=${this@InterstitialAdHelper.hashCode()}"
                            )
                            TGLog.i(TAG, "launch InterstitialAdHelper 广告关闭")
                            AdHelper.getInstance()
                                .resetInterstitialAdLoading("interstitial onAdClosed")
                            // After the listener is told, the next ad is preloaded through
                            // AdHelper, using the stored activity or else the current one.
                            adShowListener?.adClose()
                            val targetActivity = activity ?: TGApplicationBase.getInstance().currentActivity
                            AdHelper.getInstance().preLoadInterstitialAd(targetActivity!!, "")
                        }

                        override fun onAdClicked() {
                            TGLog.i(TAG, "launch InterstitialAdHelper 进入广告")
                        }

                        // The ad asks this before displaying. Example: once the timer has set
                        // timeOut, or a WebBaseActivity is on top, the result is false even if the
                        // ad is ready.
                        override fun canShowAd(): Boolean {
                            val showWeb = isWebBaseActivityShowing(null)
                            val splashActivity = activity
                            val currentActivity = TGApplicationBase.getInstance().currentActivity
                            val activityAvailable =
                                splashActivity != null && !AppUtil.isActivityFinishingOrDestroyed(
                                    splashActivity
                                )
                            val isTargetActivityCurrent = currentActivity === splashActivity
                            val result = AdStartupGate.isEnabled() &&
                                    (splashActivity !is DeviceListActivity || splashActivity.canShowHomeInterstitial()) &&
                                    !timeOut && !isAdClose && !showWeb && activityAvailable &&
                                    isTargetActivityCurrent
                            TGLog.i(
                                TAG,
                                "canShowAd result = $result, timeOut = $timeOut, isAdClose = $isAdClose, " +
                                        "showWeb = $showWeb, activityAvailable = $activityAvailable, isTargetActivityCurrent = $isTargetActivityCurrent, " +
                                        "targetActivity = $splashActivity, currentActivity = $currentActivity"
                            )
                            return result
                        }

                        // Lets the ad see that the fallback timer has already given up on this
                        // load.
                        override fun isLoadAdTimeOut(): Boolean {
                            return timeOut
                        }
                    })

                // Page check before showing. A DeviceListActivity answers asynchronously through
                // checkHomeInterstitialPage, while any other activity passes at once.
                cachedInterstitialAdvert?.setCheckShowPage { onResult ->
                    val splashActivity = activity
                    if (splashActivity is DeviceListActivity) {
                        splashActivity.checkHomeInterstitialPage {
                            onResult(it)
                        }
                    } else {
                        onResult(true)
                    }

                }
            }
        }
        return cachedInterstitialAdvert
    }

    /**
     * showAdvert 后 10 秒内未收到 adShow 回调则关闭广告
     */
    private fun scheduleShowCallbackTimeout() {
        // Removing the old message first keeps at most one pending timeout, so each call restarts
        // the full 10 s window.
        mHandler.removeMessages(EVENT_CLOSE_AD_DELAY)
        mHandler.sendEmptyMessageDelayed(
            EVENT_CLOSE_AD_DELAY,
            10000L
        )
    }

    /**
     * Replaces any earlier listener; detachActivity clears it.
     */
    fun addShowListener(adShowListener: AdShowListener?) {
        this.adShowListener = adShowListener
        Log.d(
            "isInterstitialAdLoadingTrack",
            "InterstitialAdHelper.addShowListener, listener=$adShowListener, " +
                    "listenerHash=${adShowListener?.hashCode() ?: 0}, helper=${hashCode()}"
        )
    }

    fun attachActivity(activity: Activity) {
        this.activity = activity
        Log.d(
            "isInterstitialAdLoadingTrack",
            "InterstitialAdHelper.attachActivity, activity=$activity, helper=${hashCode()}"
        )
    }

    /**
     * True when the top activity is a live WebBaseActivity, or when the given activity is one.
     * With null, only the top activity is checked.
     */
    private fun isWebBaseActivityShowing(paramActivity: Activity?): Boolean {
        val topActivity = TGApplicationBase.getInstance().currentActivity
        var isWebShowing = topActivity is WebBaseActivity &&
                !AppUtil.isActivityFinishingOrDestroyed(topActivity)
        if (paramActivity != null) {
            isWebShowing =
                isWebShowing || paramActivity is WebBaseActivity
        }
        return isWebShowing
    }

    /**
     *
     * @param activity  对应界面的activity
     * @param overlay 遮罩层布局
     * @param container 广告容器布局
     * @param logoContainer  logo 布局，加载时隐藏
     */
    fun loadAdvert(
        activity: Activity,
        overlay: ViewGroup?,
        container: ViewGroup?,
        logoContainer: ViewGroup?
    ) {
        this.activity = activity
        this.overlay = overlay
        // The views are shown before the web check, and the early closeAdvert below hides them
        // again.
        overlay?.visibility = VISIBLE
        container?.visibility = VISIBLE
        logoContainer?.visibility = GONE
        this.container = container
        container?.removeAllViews()
        val listenerHash = adShowListener?.hashCode() ?: 0
        Log.d(
            "isInterstitialAdLoadingTrack",
            "InterstitialAdHelper.loadAdvert, activity=$activity, containerParent=$overlay, adContainer=$container, " +
                    "adLogo=$logoContainer, listener=$adShowListener, listenerHash=$listenerHash, helper=${hashCode()}"
        )
        // Cancels the messages and timer left from an earlier call, so they cannot close this new
        // attempt.
        mHandler.removeMessages(EVENT_HOT_SPLASH_AD_DELAY)
        mHandler.removeMessages(EVENT_CLOSE_AD_DELAY)
        mHandlerTimer.stop()
        if (isWebBaseActivityShowing(activity)){
            TGLog.i(TAG, "当前是WebBaseActivity页面，不加载插屏广告")
            closeAdvert()
            return
        }

        // Flags are reset only after the web check; an aborted call leaves isAdClose true from
        // closeAdvert.
        timeOut = false
        adLoaded = 0
        isAdClose = false
        val slotId = AD_ID_INTERSTITIAL
        val adLoadTimeout = AdGlobalConfig.getInstance().getAdLoadTimeoutMs(slotId)
        // Example: a configured 3000 ms becomes 7000 ms when container is null, and stays 3000 ms
        // when a container was given.
        val loadTimeout =
            if (this.container == null) {
                adLoadTimeout.coerceAtLeast(7000)
            } else {
                adLoadTimeout
            }
        TGLog.i(
            TAG,
            "AdGlobalConfig.getInstance().hotStartAdLoadTimeout = $loadTimeout, interstitialAdvert = ${getInterstitialAdvert()}, containerParent = $overlay, container = $container" +
                    " adLogo = $logoContainer"
        )
        // A ready ad is shown straight away with no fallback timer. Only the 10 s show timeout
        // guards it.
        if (getInterstitialAdvert()?.isAdReady() == true) {
            TGLog.i(TAG, "interstitialAdvert isAdReady")
            if (this.container != null) {
                getInterstitialAdvert()?.showAdvert(activity, this.container)
                scheduleShowCallbackTimeout()
            } else {
                // Marks the result as loaded for later reads. Because of that, a later timer tick
                // would close instead of show.
                adLoaded = 1
                TGLog.i(TAG, "interstitialAdvert isAdReady but container is null, keep preload state")
            }
        } else {
            // The timer is started before the load so it covers the whole load. It fires 200 ms
            // after the ad's own timeout.
            mHandlerTimer.start(loadTimeout + 200L, false)
            getInterstitialAdvert()?.loadAdvert(
                ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenHeight(), this.activity,
                container, loadTimeout, false
            )
        }
        TGLog.i(TAG, "loadinterstitialAdvert end")
    }

    fun closeAdvert() {
        closeAdvert("")
    }

    /**
     * from only labels the log entry, except that TIMER_EVENT, compared ignoring case, stops the
     * ad object from being closed.
     */
    fun closeAdvert(from: String) {
        AdHelper.getInstance().resetInterstitialAdLoading("interstitial closeAdvert $from")
        showAd = false

        // Drops the application-wide "hot_splash_ad" entry.
        TGApplicationBase.getInstance().removeGlobalObject("hot_splash_ad")
        mHandlerTimer?.stop()
        mHandler.removeMessages(EVENT_CLOSE_AD_DELAY)
        overlay?.gone()
        container?.gone()
        container?.removeAllViews()
        isAdClose = true
        // The listener gets adClose on every close path, including the web-page abort in
        // loadAdvert.
        adShowListener?.adClose()
        if (!StringUtils.equalsIgnoreCase(from, TIMER_EVENT)) {
            cachedInterstitialAdvert?.closeAdvert()
        }
    }

    /**
     * A call from any other activity is ignored, so a newer owner keeps its state. Clearing every
     * message on mHandler stops any pending close or reload.
     */
    fun detachActivity(owner: Activity) {
        if (activity != owner) return
        activity = null
        container = null
        overlay = null
        adShowListener = null
        mHandlerTimer.stop()
        mHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val TAG = "TGAdvertLog"
        const val EVENT_HOT_SPLASH_AD_DELAY = 1
        const val EVENT_CLOSE_AD_DELAY = 2

        /**
         * Source value that closeAdvert checks to leave the ad object open.
         */
        const val TIMER_EVENT = "timer_event"

        private const val AD_ID_INTERSTITIAL = "YOUR_INTERSTITIAL_PLACEMENT_ID"
    }
}
