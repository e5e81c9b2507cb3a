/*
 * Wraps one TopOn interstitial ad behind the app's TGInterstitialAdvert contract: it loads an SDK
 * ad instance, tracks locally whether that loaded ad may still be shown, and shows it once a show
 * has been requested and every guard passes. loadAdvert registers an ATInterstitialListener whose
 * callbacks update the shared flags (canShowCurrentLoadedAd, loadedAtElapsedRealtimeMs,
 * pendingShow, showRequestPending) and forward events to callBack. Both the load-success callback
 * and showAdvert end in showFinalAd, which runs activity, timeout, business and optional
 * asynchronous page checks before showAd calls the SDK. A main-thread timer covers the gap between
 * show() and the SDK's callbacks, and a generation counter discards page-check answers made stale
 * by a later load, show or close.
 */
package com.ixdevex.icam.feat.advert_topon

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.ViewGroup
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialListener
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGInterstitialAdvert
import com.tg.icam.appcommon.android.AppUtil
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGApplication
import com.tg.icam.appcommon.android.TGLog

/**
 * Constructor defaults leave adId empty; loadAdvert replaces an empty adId with the configured
 * interstitial id before creating the SDK instance.
 */
class TopOnInterstitialAdvert(
    activity: Activity? = null,
    container: ViewGroup? = null,
    adId: String = "",
    adLoadTimeoutMs: Int? = 0,
) : TGInterstitialAdvert(
    activity,
    container,
    adId,
    null,
    adLoadTimeoutMs,
) {
    companion object {
        private const val TAG = "TGAdvertLog_INTERSTITIAL_AD"
        /**
         * Time allowed between calling show on the SDK and receiving a show, close, video-error or
         * load-fail callback before the attempt is abandoned.
         */
        private const val SHOW_START_CALLBACK_TIMEOUT_MS = 10_000L
    }

    /**
     * Created lazily by loadAdvert and set to null on close, show failure or show timeout, so the
     * next loadAdvert builds a fresh instance.
     */
    private var atTGInterstitialAdvert: TopOnInterstitialAd? = null
    private var loadTimeout: Boolean = false
    private val config: TopOnConfig = TopOnConfig()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * True only from onInterstitialAdLoaded until any invalidation (show requested, show callback,
     * close, failure, expiry or SDK not ready), so one loaded ad is offered for showing at most
     * once.
     */
    @Volatile
    private var canShowCurrentLoadedAd = false

    /**
     * Elapsed-realtime stamp of the last load success; 0 means no stamp, which
     * invalidateLocalCacheIfExpired treats as already expired.
     */
    @Volatile
    private var loadedAtElapsedRealtimeMs: Long = 0L

    /**
     * Set when showAd hands the ad to the SDK and cleared by the SDK callbacks or the timeout;
     * handleShowStartTimeout acts only while it is still true.
     */
    @Volatile
    private var showRequestPending = false

    /**
     * A show has been requested (by showAdvert, or by loadAdvert with a container) but has neither
     * started nor been abandoned.
     */
    @Volatile
    private var pendingShow = false

    /**
     * Stops a second asynchronous page check from starting while one is still outstanding.
     */
    private var checkingShowPage = false

    /**
     * Bumped by loadAdvert, showAdvert and closeAdvert; a page-check answer carrying an older
     * value is ignored.
     */
    private var showPageCheckGeneration = 0L

    /**
     * Kept in a field so removeCallbacks can cancel exactly this posted instance.
     */
    private val showStartTimeoutRunnable = Runnable {
        handleShowStartTimeout()
    }

    private fun clearShowStartTimeout() {
        showRequestPending = false
        mainHandler.removeCallbacks(showStartTimeoutRunnable)
    }

    /**
     * Runs on the main looper after the show timeout and returns at once if a callback already
     * cleared showRequestPending. Otherwise it drops the cache, closes and discards the SDK
     * instance and reports the failure through onAdLoadFail with code -999, so the next load
     * starts from scratch.
     */
    @Synchronized
    private fun handleShowStartTimeout() {
        if (!showRequestPending) {
            return
        }
        TGLog.i(
            TAG,
            "TopOn interstitial show timeout: placementId=$adId, timeoutMs=$SHOW_START_CALLBACK_TIMEOUT_MS"
        )
        showRequestPending = false
        invalidateLocalCache("show callback timeout")
        pendingShow = false
        atTGInterstitialAdvert?.isAdShowing = false
        atTGInterstitialAdvert?.closeAdvert()
        atTGInterstitialAdvert = null
        callBack?.onAdLoadFail("-999", "TopOn interstitial show callback timeout")
    }

    @Synchronized
    private fun invalidateLocalCache(reason: String) {
        // Only used to avoid logging when there was nothing to invalidate; both fields are reset
        // either way.
        val hadCache = canShowCurrentLoadedAd || loadedAtElapsedRealtimeMs > 0L
        canShowCurrentLoadedAd = false
        loadedAtElapsedRealtimeMs = 0L
        if (hadCache) {
            TGLog.i(TAG, "invalidate local interstitial cache: placementId=$adId, reason=$reason")
        }
    }

    @Synchronized
    private fun invalidateLocalCacheIfExpired(): Boolean {
        if (!canShowCurrentLoadedAd) {
            return false
        }
        val loadedAt = loadedAtElapsedRealtimeMs
        // Falls back to 30 minutes when no positive guard timeout is configured
        val timeoutMs = adCacheGuardTimeoutMs?.takeIf { it > 0L } ?: 1_800_000L
        val now = SystemClock.elapsedRealtime()
        // A ready flag without a stamp counts as exactly timeoutMs old and so expires at once;
        // negative ages are clamped to 0. Example: timeout 1_800_000, loaded at 100_000: at now
        // 1_000_000 the age is 900_000 and the ad stays valid, and at now 1_900_000 the age is
        // 1_800_000, which is not below the timeout, so it expires.
        val cacheAgeMs = if (loadedAt > 0L) {
            (now - loadedAt).coerceAtLeast(0L)
        } else {
            timeoutMs
        }
        if (cacheAgeMs < timeoutMs) {
            return false
        }
        TGLog.i(
            TAG,
            "local interstitial cache expired: placementId=$adId, cacheAgeMs=$cacheAgeMs, cacheGuardTimeoutMs=$timeoutMs"
        )
        canShowCurrentLoadedAd = false
        loadedAtElapsedRealtimeMs = 0L
        return true
    }

    @Synchronized
    private fun markLocalCacheReady() {
        loadedAtElapsedRealtimeMs = SystemClock.elapsedRealtime()
        canShowCurrentLoadedAd = true
    }

    /**
     * Performs the actual SDK show; callers reach it only through showCheckedAd after
     * showFinalAd's checks.
     */
    private fun showAd(activity: Activity) {
        TGLog.i(TAG, "callBack = $callBack")
        val ad = atTGInterstitialAdvert
        if (ad == null) {
            invalidateLocalCache("show instance is null")
            pendingShow = false
            callBack?.onAdLoadFail("-999", "TopOn interstitial instance is null")
            return
        }
        // The cache is cleared before showing so the same loaded ad cannot be offered again, even
        // if show fails.
        invalidateLocalCache("show requested")
        pendingShow = false
        ad.isAdShowing = true
        showRequestPending = true
        // Removing before posting keeps at most one timeout pending for repeated show attempts.
        mainHandler.removeCallbacks(showStartTimeoutRunnable)
        mainHandler.postDelayed(showStartTimeoutRunnable, SHOW_START_CALLBACK_TIMEOUT_MS)
        try {
            ad.show(activity)
        } catch (throwable: Throwable) {
            clearShowStartTimeout()
            TGLog.i(TAG, "TopOn interstitial show failed: ${throwable.message}")
            ad.isAdShowing = false
            ad.closeAdvert()
            atTGInterstitialAdvert = null
            callBack?.onAdLoadFail("-999", "TopOn interstitial show failed: ${throwable.message}")
            return
        }
        // Fires as soon as show() returns without throwing, before the SDK's own
        // onInterstitialAdShow callback.
        callBack?.adAdShowing()
    }

    private fun showCheckedAd(activity: Activity) {
        Log.i(TAG, "entryAdScenario placementId = $adId")
        // The scenario is entered with an empty scenario id before every checked show.
        TopOnSdkCompat.entryInterstitialAdScenario(atTGInterstitialAdvert, adId, "")
        showAd(activity)
    }

    /**
     * Shows the ad only when both a show request and a ready loaded ad exist; whichever of load
     * success and showAdvert arrives second triggers it.
     */
    @Synchronized
    private fun showFinalAd() {
        Log.i(
            TAG,
            "showFinalAd placementId = $adId,atTGInterstitialAdvert=$atTGInterstitialAdvert" +
                    ", atTGInterstitialAdvert?.isAdShowing = ${atTGInterstitialAdvert?.isAdShowing}" +
                    ",canShowCurrentLoadedAd = $canShowCurrentLoadedAd" +
                    ", pendingShow = $pendingShow"
        )
        if (!pendingShow || !canShowCurrentLoadedAd) {
            return
        }
        val currentAdvert = atTGInterstitialAdvert
        // Returns while keeping pendingShow, so a later load success or showAdvert can retry.
        if (currentAdvert?.isAdShowing == true || !isAdReady()) {
            return
        }
        val activity = activity
        if (activity == null || AppUtil.isActivityFinishingOrDestroyed(activity)) {
            pendingShow = false
            TGLog.i(TAG, "skip show before entryAdScenario: invalid activity = $activity")
            return
        }
        // Captured so the async answer can detect that the callback was replaced while the check
        // ran.
        val callBack = callBack
        if (callBack?.isLoadAdTimeOut() == true) {
            pendingShow = false
            TGLog.i(TAG, "skip show before entryAdScenario: load timed out")
            return
        }
        if (callBack?.canShowAd() == false) {
            pendingShow = false
            TGLog.i(TAG, "skip show before entryAdScenario: business scene rejected")
            return
        }
        // A null checker means no page check is required and the ad is shown immediately.
        val checker = getCheckShowPage()
        if (checker == null) {
            showCheckedAd(activity)
            return
        }
        if (checkingShowPage) {
            return
        }
        checkingShowPage = true
        val generation = showPageCheckGeneration
        // The page check answers asynchronously; stale answers are ignored via the generation counter
        checker { allowed ->
            synchronized(this@TopOnInterstitialAdvert) {
                if (generation != showPageCheckGeneration) {
                    return@checker
                }
                checkingShowPage = false
                // The show is silently dropped if the request was cancelled or the activity or
                // callback was replaced during the check.
                if (!pendingShow || this@TopOnInterstitialAdvert.activity !== activity || this@TopOnInterstitialAdvert.callBack !== callBack) {
                    return@checker
                }
                // The guards are re-run because the activity or business state may have changed
                // while the check was outstanding; a rejection is reported as code -3.
                if (!allowed || AppUtil.isActivityFinishingOrDestroyed(activity) ||
                    callBack?.isLoadAdTimeOut() == true || callBack?.canShowAd() == false
                ) {
                    pendingShow = false
                    TGLog.i(TAG, "skip show: current page rejected after async check")
                    this@TopOnInterstitialAdvert.callBack?.onAdLoadFail(
                        "-3",
                        "Current page does not allow interstitial"
                    )
                    return@checker
                }
                // Readiness is checked again, since the cache may have expired or been invalidated
                // during the wait.
                if (isAdReady() && canShowCurrentLoadedAd) {
                    showCheckedAd(activity)
                }
            }
        }
    }

    /**
     * An external notification of show state: showing consumes the cache and the pending request,
     * while not showing only cancels the show timeout.
     */
    override fun adShowing(isAdShowing: Boolean) {
        atTGInterstitialAdvert?.isAdShowing = isAdShowing
        if (isAdShowing) {
            invalidateLocalCache("ad showing")
            pendingShow = false
        } else {
            clearShowStartTimeout()
        }
        TGLog.i(TAG, "showing = $isAdShowing canShowCurrentLoadedAd = $canShowCurrentLoadedAd")
    }

    /**
     * Expiry is applied first, so an aged cache reads as false.
     */
    override fun canShowCurrentLoadedAd(): Boolean {
        invalidateLocalCacheIfExpired()
        TGLog.i(TAG, "canShowCurrentLoadedAd = $canShowCurrentLoadedAd")
        return canShowCurrentLoadedAd
    }

    override fun closeAdvert() {
        // Bumping the generation makes any outstanding page-check answer a no-op after close.
        showPageCheckGeneration += 1
        checkingShowPage = false
        TGLog.i(TAG, "TopOn插屏广告关闭 atTGInterstitialAdvert = $atTGInterstitialAdvert")
        clearShowStartTimeout()
        invalidateLocalCache("close advert")
        pendingShow = false
        atTGInterstitialAdvert?.closeAdvert()
        atTGInterstitialAdvert = null
    }

    override fun entryAdScenario(scenarioId: String) {
        TopOnSdkCompat.entryInterstitialAdScenario(atTGInterstitialAdvert, adId, scenarioId)
    }

    /**
     * Ready requires a local ready flag that has not expired, an instance that is not showing, and
     * a true answer from the SDK; a false or throwing SDK answer also clears the local cache so
     * later calls skip the SDK query.
     */
    override fun isAdReady(): Boolean {
        if (invalidateLocalCacheIfExpired()) {
            return false
        }
        val currentAdvert = atTGInterstitialAdvert
        if (canShowCurrentLoadedAd && currentAdvert != null && !currentAdvert.isAdShowing) {
            val isReady = try {
                currentAdvert.isAdReady()
            } catch (throwable: Throwable) {
                TGLog.i(TAG, "TopOn interstitial isAdReady failed: ${throwable.message}")
                false
            }
            if (!isReady) {
                invalidateLocalCache("SDK isAdReady returned false")
            }
            TGLog.i(TAG, "isAdReady result = $isReady")
            if (!isReady) {
                TGLog.trace(TAG)
            }
            return isReady
        }
        TGLog.i(
            TAG,
            "isAdReady skipped: localReady=$canShowCurrentLoadedAd, advert=$currentAdvert, isAdShowing=${currentAdvert?.isAdShowing}"
        )
        return false
    }

    /**
     * Exact string comparison against the four listed codes only.
     */
    override fun isNoFillAdErrorCode(code: String): Boolean {
        return StringUtils.equals(code, "1004") ||
                StringUtils.equals(code, "20001") ||
                StringUtils.equals(code, "200000") ||
                StringUtils.equals(code, "4001")
    }

    /**
     * True from the moment a show is requested until the ad is no longer marked as showing.
     */
    override fun isShowInProgress(): Boolean {
        return pendingShow ||
                showRequestPending ||
                atTGInterstitialAdvert?.isAdShowing == true
    }

    override fun loadAdvert(
        width: Int,
        height: Int,
        activity: Activity?,
        container: ViewGroup?,
        adLoadTimeoutMs: Int?,
        reLoadAd: Boolean?
    ) {
        // A null reLoadAd counts as no forced reload.
        val forceReload = reLoadAd == true
        this.activity = activity
        this.container = container
        showPageCheckGeneration += 1
        checkingShowPage = false
        // A container means show right after loading; without one the call only preloads, and
        // onAdLoaded receives true.
        pendingShow = container != null

        loadTimeout = false
        TGLog.i(
            TAG,
            "activity = $activity, container = ${this.container} callBack = $callBack" +
                    ", InterstitialAdvert = $atTGInterstitialAdvert" +
                    " reLoadAd = ${reLoadAd}" +
                    " canShowCurrentLoadedAd = ${canShowCurrentLoadedAd}" +
                    " pendingShow = ${pendingShow}"
        )

        if (StringUtils.isEmpty(adId)) {
            adId = config.interstitialId
        }
        // With the SDK uninitialised it fails with -7 before any instance is created.
        if (!TopOnInitParameters.initSdk) {
            callBack?.onAdLoadFail("-7", "Advert un-init")
            return
        }
        // Falls back to the application context when no activity is given.
        val sdkContext = (activity ?: TGApplication.getApplicationContext())
        if (atTGInterstitialAdvert == null) {
            atTGInterstitialAdvert = TopOnInterstitialAd(sdkContext, adId)
        }
        // The listener is replaced on every call, so a load already in flight reports to the
        // newest listener.
        atTGInterstitialAdvert?.setAdListener(object : ATInterstitialListener {
            override fun onInterstitialAdClicked(adInfo: ATAdInfo?) {
                TGLog.i(TAG, "onInterstitialAdClicked adInfo = $adInfo")
                callBack?.onAdClicked()
            }

            override fun onInterstitialAdClose(adInfo: ATAdInfo?) {
                clearShowStartTimeout()
                Log.i(TAG, "onInterstitialAdClose adInfo = $adInfo")
                var statusLine = ""
                adInfo?.run {
                    statusLine =
                        "onInterstitialAdClose networkFirmId = $networkFirmId, showId = $showId, channel = $channel  subChannel = $subChannel" +
                                " networkFirmName = $networkName" +
                                " networkFirmName2 = ${TopOnConfig.getNetworkFirmName(networkFirmId)}"
                    Log.i(TAG, statusLine)
                }
                // Closing clears the showing flag and the cache so the next load starts over.
                atTGInterstitialAdvert?.isAdShowing = false
                invalidateLocalCache("ad closed")
                callBack?.onAdClosed()
            }

            override fun onInterstitialAdLoadFail(error: AdError?) {
                clearShowStartTimeout()
                invalidateLocalCache("load failed")
                pendingShow = false
                TGLog.i(TAG, "onInterstitialAdLoadFail error = $error  placementId = ${adId}")
                // Failures are forwarded only while an instance exists and is not showing; a null
                // error is reported as code "0".
                if (atTGInterstitialAdvert != null && atTGInterstitialAdvert?.isAdShowing != true) {
                    if (null != error) {
                        TGLog.i(
                            TAG,
                            "onInterstitialAdLoadFail code = ${error.code}, msg = ${error.desc}"
                        )
                        callBack?.onAdLoadFail(error.code.toString(), error.desc)
                    } else {
                        callBack?.onAdLoadFail("0", "Unknown Error")
                    }
                }
            }

            // The cache is marked before notifying, so showFinalAd sees the ad as ready and shows
            // it only if a show is pending.
            override fun onInterstitialAdLoaded() {
                markLocalCacheReady()
                TGLog.i(
                    TAG,
                    "TopOn插屏广告加载成功 placementId = $adId" +
                            " container = ${this@TopOnInterstitialAdvert.container} pendingShow = $pendingShow"
                )
                callBack?.onAdLoaded(this@TopOnInterstitialAdvert.container == null)
                showFinalAd()
            }

            override fun onInterstitialAdShow(adInfo: ATAdInfo?) {
                clearShowStartTimeout()
                TGLog.i(TAG, "onInterstitialAdShow adInfo = $adInfo  placementId = $adId")
                adInfo?.run {
                    TGLog.i(
                        TAG,
                        "onInterstitialAdShow networkFirmId = $networkFirmId, showId = $showId, channel = $channel  subChannel = $subChannel" +
                                " networkFirmName = $networkName" +
                                " networkFirmName2 = ${TopOnConfig.getNetworkFirmName(networkFirmId)}"
                    )
                }
                atTGInterstitialAdvert?.isAdShowing = true
                invalidateLocalCache("show callback")
                callBack?.onAdShown(
                    adInfo?.let {
                        AdInfo(
                            it.adsourceId,
                            it.networkFirmId,
                            it.showId,
                            it.placementId,
                            it.segmentId,
                            it.networkName,
                            TopOnConfig.getNetworkFirmName(it.networkFirmId)
                        )
                    }
                )
            }

            override fun onInterstitialAdVideoEnd(adInfo: ATAdInfo?) {
                TGLog.i(TAG, "onInterstitialAdVideoEnd adInfo = $adInfo")
            }

            // Ends the show attempt locally without notifying callBack.
            override fun onInterstitialAdVideoError(error: AdError?) {
                clearShowStartTimeout()
                invalidateLocalCache("video error")
                pendingShow = false
                atTGInterstitialAdvert?.isAdShowing = false
                TGLog.i(TAG, "onInterstitialAdVideoError error = $error")
            }

            override fun onInterstitialAdVideoStart(adInfo: ATAdInfo?) {
                TGLog.i(TAG, "onInterstitialAdVideoStart adInfo = $adInfo")
            }
        })
        TGLog.i(
            TAG,
            "placementId = $adId" +
                    " activity = $activity, " +
                    " callBack = $callBack" +
                    ", canShowCurrentLoadedAd = $canShowCurrentLoadedAd" +
                    " atTGInterstitialAdvert = $atTGInterstitialAdvert" +
                    " width = $width, height = $height"
        )
        // A still-valid cached ad is reused instead of reloading, unless a reload is forced.
        if (!forceReload && canShowCurrentLoadedAd && isAdReady()) {
            TGLog.i(TAG, "TopOn插屏广告开始展示")
            callBack?.onAdLoaded(container == null)
            showFinalAd()
            return
        }
        var timeOut: Int? = adLoadTimeoutMs
        if (timeOut == null || timeOut <= 0) {
            timeOut = this@TopOnInterstitialAdvert.adLoadTimeoutMs
        }
        if (timeOut == null || timeOut <= 0) {
            timeOut = 5000
        }

        TGLog.i(
            TAG,
            "TopOn插屏广告 loadAd placementId = $adId, atTGInterstitialAdvert = ${atTGInterstitialAdvert}, init = ${TopOnInitParameters.initSdk} isLoading = ${atTGInterstitialAdvert?.checkAdStatus()?.isLoading} timeoutMs = ${timeOut}"
        )
        // An SDK load already in progress is not restarted; its result arrives through the
        // listener set above.
        if (atTGInterstitialAdvert?.checkAdStatus()?.isLoading() == true) {
            TGLog.i(TAG, "TopOn插屏广告正在加载中")
            return
        }
        // The old cache is cleared before a new load so it cannot be shown while the replacement
        // loads.
        invalidateLocalCache("start loading")
        atTGInterstitialAdvert?.load()
    }

    /**
     * Records the target activity and container, cancels any older page check, and requests a show
     * that starts now if an ad is ready or later on load success.
     */
    override fun showAdvert(activity: Activity, container: ViewGroup?) {
        TGLog.i(TAG, "TopOn插屏广告展示 activity = $activity")
        this.activity = activity
        this.container = container
        showPageCheckGeneration += 1
        checkingShowPage = false
        pendingShow = true
        showFinalAd()
    }
}
