/*
 * Shows a banner or native advert inside a caller-supplied container for one attached activity,
 * and hides and reschedules it after the user closes it. loadAdvert records the activity and
 * containers, then loads through loadAdvertImpl either at once or from the timer. loadAdvertImpl
 * gets the advert lazily from newBannerAdvert. The advert's callbacks toggle container visibility,
 * persist a close timestamp and forward events to TGBannerAdListener. release bumps a generation
 * counter, so callbacks from adverts created before it are ignored, and then swaps in a fresh lazy
 * advert.
 */
package com.tg.message.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.blankj.utilcode.util.ScreenUtils
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGAdvert
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.brirolin.base.toolkit.AppUtil
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.visible
import com.tg.ad.core.common.AdStartupGate
import com.tg.appcommon.android.HandlerTimer
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.AdType
import com.tg.icam.core.feat.advert.TGAdvertManager

@SuppressLint("CustomSplashScreen")
class BannerAdHelper @JvmOverloads constructor(var bannerId: String = "b65f10c7c6a7aa") {

    companion object {
        private const val TAG = "TGAdvertLog_BannerAdHelper"
        const val FROM_AD_CLOSE = "event_from_ad_close"
        const val BANNER_AD_SHOW_TIME = "global_banner_ad_show_time"
    }

    /**
     * Margin in dp subtracted from the screen width; 0 means unset, and loadAdvertImpl then uses
     * 30.
     */
    private var offset: Float = 0F
    private var container: ViewGroup? = null
    private var containerParent: ViewGroup? = null
    private var activity: Activity? = null

    /**
     * Incremented by each release; every advert captures the value current when it is created, and
     * its callbacks return early once the two differ.
     */
    private var bannerAdGeneration: Long = 0L
    private val mHandler = Handler(Looper.getMainLooper())
    private var showBannerAd = true // 控制是否显示广告

    /**
     * Fires loadAdvertImpl from the main-thread handler, either after a delay in loadAdvert or
     * after the show interval once the user closes an advert; the gates in loadAdvertImpl are
     * rechecked at that moment.
     */
    private val mHandlerTimer: HandlerTimer = object : HandlerTimer(mHandler) {
        override fun onTimer() {
            TGLog.i(TAG, "launch SplashHelper onTimer")
            loadAdvertImpl()
        }
    }
    /**
     * Set only by onAdLoaded and cleared by load, close and release, so showBannerAd(true) reveals
     * the containers only once an advert has actually loaded.
     */
    private var isAdLoaded = false
    private var tgBannerAdListener: TGBannerAdListener? = null
    /**
     * A Lazy so the advert is built on first use inside loadAdvertImpl, after the activity and
     * container are set. It caches its result, including null, until release replaces it.
     */
    private var bannerAdvertDelegate: Lazy<TGAdvert?> = newBannerAdvert()

    interface TGBannerAdListener {
        fun onAdShown()
        fun onAdLoadFail()
        fun onAdClosed()
    }

    fun setOffset(offset: Float) {
        this.offset = offset
    }

    fun setBannerAdListener(tgBannerAdListener: TGBannerAdListener? = null) {
        this.tgBannerAdListener = tgBannerAdListener
    }

    /**
     * Hides immediately on false; on true the containers stay hidden until an advert has loaded.
     */
    fun showBannerAd(showBannerAd: Boolean) {
        this.showBannerAd = showBannerAd
        if (showBannerAd && isAdLoaded) {
            container?.visible()
            containerParent?.visible()
        } else {
            container?.gone()
            containerParent?.gone()
        }
    }

    /**
     * Switching to a different activity releases the old one first, which also clears the
     * containers and the listener.
     */
    fun attachActivity(activity: Activity) {
        val before = this.activity
        if (before != null && before !== activity) {
            release(before)
        }
        this.activity = activity
    }

    fun detachActivity() {
        this.activity?.let { release(it) }
        this.activity = null
    }

    /**
     * Only the currently attached activity can release. After detachActivity() this returns early,
     * as detaching has already released.
     */
    fun release(owner: Activity) {
        // Compared by equality, so a release from an activity that is no longer attached does
        // nothing.
        if (this.activity != owner) return

        // Bumping first makes any callback still in flight from the old advert return early. For
        // example, an advert created at 0 sees 1 after one release.
        bannerAdGeneration += 1
        mHandlerTimer.stop()
        // Also drops any timer posts already queued on the shared main-thread handler.
        mHandler.removeCallbacksAndMessages(null)
        isAdLoaded = false
        container?.gone()
        container?.removeAllViews()
        containerParent?.gone()
        // Checked so releasing never builds an advert just to close it.
        if (bannerAdvertDelegate.isInitialized()) {
            getBannerAdvert()?.closeAdvert()
        }
        bannerAdvertDelegate = newBannerAdvert()

        this.activity = null
        this.container = null
        this.containerParent = null
        this.tgBannerAdListener = null
    }

    fun loadAdvert(activity: Activity, container: ViewGroup?, containerParent: ViewGroup?) {
        val bannerId = this.bannerId
        TGLog.i(TAG, "loadAdvert BannerAdHelper start activity = $activity, container = $container, containerParent = $containerParent, bannerId = $bannerId")
        // Must run before the containers are assigned below, because switching activities releases
        // and nulls the previous containers.
        attachActivity(activity)
        this.container = container
        this.containerParent = containerParent
        // Cancels any pending reload so that only one timer-driven load is outstanding; a positive
        // left time defers the load instead of loading now.
        mHandlerTimer.stop()
        val adLeftTime = getAdLeftTime()
        if (adLeftTime > 0) {
            mHandlerTimer.start(adLeftTime, false)
        } else {
            loadAdvertImpl()
        }
    }

    private fun loadAdvertImpl() {
        val activity = this.activity
        if (!AdStartupGate.isEnabled()) return
        // Loads only while display is allowed, the activity is alive and the activity is the
        // application's current foreground one; otherwise the call is dropped and nothing retries
        // it.
        if (!showBannerAd || activity == null || AppUtil.isActivityFinishingOrDestroyed(activity) || TGApplicationBase.getInstance().currentActivity !== activity) return
        val container = this.container
        if (container == null) return

        TGLog.i(TAG, "loadAdvertImpl bannerId=$bannerId, container=$container")
        // Reset so a stale loaded flag cannot reveal the container before the new advert's
        // onAdLoaded.
        isAdLoaded = false
        val offset = if (this.offset == 0f) 30f else this.offset
        val screenWidth = ScreenUtils.getScreenWidth() - DimenUtil.dp2px(this.activity, offset)


        // Height is 5/32 of the width. For example, a width of 960 gives a height of 150.
        val screenHeight = screenWidth * 5 / 32

        val bannerAdvert = getBannerAdvert()
        bannerAdvert?.loadAdvert(screenWidth, screenHeight, this.activity, this.container, AdGlobalConfig.getInstance().getAdLoadTimeoutMs(bannerId))
        TGLog.i(TAG, "loadAdvert BannerAdHelper end")
    }

    @JvmOverloads
    fun closeAdvert(from: String = "") {
        // With no argument, as from onAdLoadFail, the advert only hides and clears the container;
        // nothing is rescheduled.
        isAdLoaded = false
        TGLog.i(TAG, "closeAdvert BannerAdHelper")
        container?.gone()
        containerParent?.gone()
        container?.removeAllViews()
        // Checked first so that closing never creates an advert only to close it.
        if (bannerAdvertDelegate.isInitialized()) {
            getBannerAdvert()?.closeAdvert()
        }
        // Only a user close restarts the timer, reloading after the configured show interval; an
        // interval of 0 or less leaves the banner closed.
        if (StringUtils.equalsIgnoreCase(from, FROM_AD_CLOSE)) {
            mHandlerTimer.stop()
            val showInterval = AdGlobalConfig.getInstance().getShowInterval(bannerId)
            if (showInterval > 0) {
                mHandlerTimer.start(showInterval.toLong(), false)
            }
        }
    }

    private fun getBannerAdvert(): TGAdvert? = bannerAdvertDelegate.value

    private fun newBannerAdvert(): Lazy<TGAdvert?> = lazy {
        // Captured when the lazy is first evaluated, not when this delegate is created.
        val generation = bannerAdGeneration
        // Without an attached activity no advert is built, and the null stays cached in this
        // delegate.
        val activity = activity ?: return@lazy null
        when (AdGlobalConfig.getInstance().getAdType(bannerId)) {
            AdType.NATIVE -> {
                TGAdvertManager.createNativeAdvert(activity, bannerId, object : TGAdvertEventCallback {
                        override fun onAdShown(adInfo: AdInfo?) {
                            if (generation != bannerAdGeneration) return
                            // A shown advert resets the stored close time to 0 under a key made of
                            // the prefix plus bannerId.
                            PreferenceUtil.setLong(this@BannerAdHelper.activity, BANNER_AD_SHOW_TIME + bannerId, 0L)
                            tgBannerAdListener?.onAdShown()
                        }

                        override fun adAdShowing() {}

                        override fun onAdLoaded(preLoad: Boolean?) {
                            if (generation != bannerAdGeneration) return
                            // Visibility follows the current showBannerAd flag, so an advert that
                            // loads while hidden stays gone until showBannerAd(true).
                            TGLog.i(TAG, "onAdLoaded showBannerAd:$showBannerAd preLoad:$preLoad container:$container containerParent:$containerParent" )
                            if (showBannerAd) {
                                container?.visible()
                                containerParent?.visible()
                            } else {
                                container?.gone()
                                containerParent?.gone()
                            }
                            isAdLoaded = true
                        }

                        override fun isLoadAdTimeOut(): Boolean { return false }

                        override fun onAdLoadFail(code: String, msg: String) {
                            if (generation != bannerAdGeneration) return
                            TGLog.i(TAG, "launch BannerAdHelper 广告加载失败:code = $code,msg = $msg")
                            // The listener is notified before the container is hidden and cleared.
                            tgBannerAdListener?.onAdLoadFail()
                            closeAdvert()
                        }

                        override fun onAdClicked() {
                            TGLog.i(TAG, "BannerAdHelper 进入广告")
                        }

                        override fun onAdClosed(from: String?) {
                            if (generation != bannerAdGeneration) return
                            val nowTime = System.currentTimeMillis()
                            TGLog.i(TAG, "BannerAdHelper 广告关闭 $nowTime")
                            // Stores the close time under the same key that onAdShown resets, then
                            // notifies the listener before the close that schedules the reload.
                            PreferenceUtil.setLong(this@BannerAdHelper.activity, BANNER_AD_SHOW_TIME + bannerId, nowTime)
                            tgBannerAdListener?.onAdClosed()
                            closeAdvert(FROM_AD_CLOSE)
                        }
                })
            }

            AdType.BANNER -> {
                // Unlike the native path, the container captured at creation is passed to the
                // factory; it is the one set by the loadAdvert that triggered this load.
                TGAdvertManager.createBannerAdvert(activity, container, bannerId, object : TGAdvertEventCallback {
                        override fun onAdShown(adInfo: AdInfo?) {
                            if (generation != bannerAdGeneration) return
                            PreferenceUtil.setLong(this@BannerAdHelper.activity, BANNER_AD_SHOW_TIME + bannerId, 0L)
                            tgBannerAdListener?.onAdShown()
                        }

                        override fun adAdShowing() {}

                        override fun onAdLoaded(preLoad: Boolean?) {
                            if (generation != bannerAdGeneration) return
                            TGLog.i(TAG, "onAdLoaded showBannerAd:$showBannerAd preLoad:$preLoad container:$container containerParent:$containerParent" )
                            if (showBannerAd) {
                                container?.visible()
                                containerParent?.visible()
                            } else {
                                container?.gone()
                                containerParent?.gone()
                            }
                            isAdLoaded = true
                        }

                        override fun isLoadAdTimeOut(): Boolean { return false }

                        override fun onAdLoadFail(code: String, msg: String) {
                            if (generation != bannerAdGeneration) return
                            TGLog.i(TAG, "launch BannerAdHelper 广告加载失败:code = $code,msg = $msg")
                            tgBannerAdListener?.onAdLoadFail()
                            closeAdvert()
                        }

                        override fun onAdClicked() {
                            TGLog.i(TAG, "BannerAdHelper 进入广告")
                        }

                        override fun onAdClosed(from: String?) {
                            if (generation != bannerAdGeneration) return
                            val nowTime = System.currentTimeMillis()
                            TGLog.i(TAG, "BannerAdHelper 广告关闭 $nowTime")
                            PreferenceUtil.setLong(this@BannerAdHelper.activity, BANNER_AD_SHOW_TIME + bannerId, nowTime)
                            tgBannerAdListener?.onAdClosed()
                            closeAdvert(FROM_AD_CLOSE)
                        }
                })
            }

            else -> null
        }
    }

    private fun getAdLeftTime(): Long {
        val lastTimes = 0L

        TGLog.i(TAG, "lastTimes = $lastTimes")
        return 0L
    }
}
