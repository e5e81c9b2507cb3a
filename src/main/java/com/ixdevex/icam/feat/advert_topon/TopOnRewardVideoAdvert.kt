/*
 * Drives one reward-video ad from the AnyThink SDK behind the app's shared TGRewardVideoAdvert
 * interface. loadAdvert creates the ad object once, attaches a listener and starts a load, or
 * shows at once if a loaded ad is ready. showAdvert asks for display through pendingShow, and
 * showFinalAd and showAd perform it. Every SDK callback goes through withCurrentAd, which runs it
 * on the main thread and drops it once closeAdvert has replaced or cleared the ad. The showId
 * bookkeeping drops callbacks that belong to an earlier or different show, and the flags
 * canShowCurrentLoadedAd, pendingShow and isAdShowing are shared by all of these paths.
 */
package com.ixdevex.icam.feat.advert_topon

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGRewardVideoAdvert
import com.tg.icam.appcommon.android.AppUtil
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGApplication
import com.tg.icam.appcommon.android.TGLog
import java.util.HashMap

class TopOnRewardVideoAdvert(
    activity: Activity? = null,
    adId: String = "",
    number: Int? = 0
) : TGRewardVideoAdvert(activity, null, adId, null, number) {

    private val config = TopOnConfig()
    private var rewardVideoAd: TopOnRewardVideoAd? = null
    /**
     * Set only by a successful load; any show attempt, play failure, load failure or closeAdvert
     * clears it. It gates showing together with the SDK's own ready check, so an ad can be shown
     * only once per load.
     */
    private var canShowCurrentLoadedAd = false
    /**
     * Set by showAdvert to request display. If it is still true when a load finishes, the ad is
     * shown immediately, and onAdLoaded receives false so the caller does not also show it.
     */
    private var pendingShow = false
    /**
     * Id of the show that is playing now, taken from the play-start callback and cleared on close.
     */
    private var activeShowId: String? = null
    /**
     * Id of the most recently closed show, so late callbacks carrying that id are ignored.
     */
    private var lastClosedShowId: String? = null
    /**
     * These extras are kept so they can be reapplied to a newly created ad object and again right
     * before each show.
     */
    private var rewardUserId: String? = null
    private var rewardCustomData: String? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun setRewardExtra(rewardUserId: String?, rewardCustomData: String?) {
        this.rewardUserId = rewardUserId
        this.rewardCustomData = rewardCustomData
        // Applies the extras now if an ad exists; otherwise loadAdvert applies them once it
        // creates the ad.
        applyRewardExtra()
    }

    private fun setRewardVideoListener(ad: TopOnRewardVideoAd) {
        ad.setAdListener(object : ATRewardVideoListener {
            override fun onRewardedVideoAdLoaded() {
                withCurrentAd(ad) {
                    canShowCurrentLoadedAd = true
                    TGLog.i(TAG, "TopOn激励视频广告加载成功 placementId = $adId pendingShow = $pendingShow")
                    // Passes true when nothing is waiting to show, meaning the caller decides when
                    // to show.
                    callBack?.onAdLoaded(!pendingShow)
                    showFinalAd()
                }
            }

            override fun onRewardedVideoAdFailed(error: AdError?) {
                withCurrentAd(ad) {
                    canShowCurrentLoadedAd = false
                    TGLog.i(TAG, "TopOn激励视频广告加载失败 p0 = $error placementId = $adId")
                    // A failed reload while an ad is still on screen is not reported, so it cannot
                    // disturb the visible show.
                    if (ad.isAdShowing) return@withCurrentAd
                    if (error != null) {
                        callBack?.onAdLoadFail(error.code.toString(), error.desc)
                    } else {
                        callBack?.onAdLoadFail("0", "Unknown Error")
                    }
                }
            }

            override fun onRewardedVideoAdPlayStart(info: ATAdInfo?) {
                withCurrentAd(ad) {
                    // Counts only after showAd has marked the ad as showing. Recording the showId
                    // here makes callbacks with any other id stale until the close.
                    if (!ad.isAdShowing || isStaleShowCallback(info)) return@withCurrentAd
                    activeShowId = info?.showId
                    rewardVideoAd?.isAdShowing = true
                    TGLog.i(TAG, "TopOn激励视频广告展示成功 p0 = $info placementId = $adId")
                    logAdInfo("onRewardedVideoAdPlayStart", info)
                    callBack?.onAdShown(toAdInfo(info))
                }
            }

            override fun onRewardedVideoAdPlayEnd(info: ATAdInfo?) {
                withCurrentAd(ad) {
                    if (isStaleShowCallback(info)) return@withCurrentAd
                    TGLog.i(TAG, "TopOn激励视频广告播放结束 p0 = $info")
                }
            }

            override fun onRewardedVideoAdPlayFailed(error: AdError?, info: ATAdInfo?) {
                withCurrentAd(ad) {
                    if (isStaleShowCallback(info)) return@withCurrentAd
                    rewardVideoAd?.isAdShowing = false
                    canShowCurrentLoadedAd = false
                    TGLog.i(TAG, "TopOn激励视频广告播放失败 p0 = $error p1 = $info")
                    if (error != null) {
                        // A playback failure is reported through the same load-failure path as a
                        // failed load.
                        callBack?.onAdLoadFail(error.code.toString(), error.desc)
                    } else {
                        callBack?.onAdLoadFail("0", "Unknown Error")
                    }
                }
            }

            override fun onRewardedVideoAdPlayClicked(info: ATAdInfo?) {
                withCurrentAd(ad) {
                    if (isStaleShowCallback(info)) return@withCurrentAd
                    TGLog.i(TAG, "TopOn激励视频广告点击 p0 = $info")
                    callBack?.onAdClicked()
                }
            }

            override fun onReward(info: ATAdInfo?) {
                withCurrentAd(ad) {
                    // Requiring the showing state means a reward that arrives after the close has
                    // been processed is dropped.
                    if (!ad.isAdShowing || isStaleShowCallback(info)) return@withCurrentAd
                    TGLog.i(TAG, "TopOn激励视频广告奖励回调 p0 = $info")
                    logAdInfo("onReward", info)
                    callBack?.onReward(toAdInfo(info))
                }
            }

            override fun onRewardedVideoAdClosed(info: ATAdInfo?) {
                withCurrentAd(ad) {
                    if (!ad.isAdShowing || isStaleShowCallback(info)) return@withCurrentAd
                    // Falls back to the active id when the close info has no showId, so that
                    // show's later callbacks can still be filtered out.
                    lastClosedShowId = info?.showId ?: activeShowId
                    activeShowId = null
                    rewardVideoAd?.isAdShowing = false
                    pendingShow = false
                    TGLog.i(TAG, "TopOn激励视频广告关闭 p0 = $info placementId = $adId")
                    logAdInfo("onRewardedVideoAdClosed", info)
                    callBack?.onAdClosed()
                }
            }
        })
    }

    override fun loadAdvert(
        type: Int,
        count: Int,
        activity: Activity?,
        adContainer: ViewGroup?,
        time: Int?,
        reLoadAd: Boolean?
    ) {
        // When reLoadAd is true, the call only refreshes the inventory and never takes the
        // ready-ad shortcut below.
        val preloadOnly = reLoadAd == true
        this.activity = activity ?: this.activity
        this.container = null

        val currentAd = rewardVideoAd
        TGLog.i(
            TAG,
            "activity = $activity, callBack = ${callBack}, rewardVideoAd = $currentAd" +
                " reLoadAd = $reLoadAd canShowCurrentLoadedAd = $canShowCurrentLoadedAd pendingShow = $pendingShow"
        )
        // An empty id falls back to the configured reward-video placement.
        if (StringUtils.isEmpty(adId)) adId = config.rewardVideoId
        if (!TopOnInitParameters.initSdk) {
            // Code -7 tells the caller the SDK has not been initialised, and no ad object is
            // created.
            callBack?.onAdLoadFail("-7", "Advert un-init")
            return
        }

        // Uses the application context when no activity has ever been supplied.
        val activityRef = this.activity ?: TGApplication.getApplicationContext()
        // The ad object is created once and reused across loads until closeAdvert sets it to null.
        if (rewardVideoAd == null) {
            rewardVideoAd = TopOnRewardVideoAd(activityRef, adId)
            setRewardVideoListener(rewardVideoAd!!)
        }
        applyRewardExtra()
        // No load starts while an ad is on screen; the caller has to call loadAdvert again after
        // the close.
        if (rewardVideoAd?.isAdShowing == true) {
            TGLog.i(TAG, "defer reward preload until current ad closes")
            return
        }
        // A ready, unconsumed ad skips loading and is reported as loaded straight away.
        if (!preloadOnly && canShowCurrentLoadedAd && isAdReady()) {
            TGLog.i(TAG, "TopOn激励视频广告已就绪 placementId = $adId")
            callBack?.onAdLoaded(!pendingShow)
            showFinalAd()
            return
        }

        TGLog.i(
            TAG,
            "TopOn激励视频广告 loadAd placementId = $adId, " +
                "rewardVideoAd = ${rewardVideoAd}, init = ${TopOnInitParameters.initSdk} " +
                "isLoading = ${rewardVideoAd?.checkAdStatus()?.isLoading}"
        )
        // Skips the call if the SDK reports a load already in flight, so requests are not
        // duplicated.
        if (rewardVideoAd?.checkAdStatus()?.isLoading == true) {
            TGLog.i(TAG, "TopOn激励视频广告正在加载中")
            return
        }
        // Cleared before loading, so a show cannot pick up the old ad until
        // onRewardedVideoAdLoaded fires.
        canShowCurrentLoadedAd = false
        rewardVideoAd?.load()
    }

    private fun applyRewardExtra() {
        val current = rewardVideoAd ?: return
        val extra = HashMap<String, Any>()
        // Each key is added only when its value is non-empty; when both are empty, setLocalExtra
        // is not called at all.
        if (!StringUtils.isEmpty(rewardUserId)) extra["user_id"] = rewardUserId ?: ""
        if (!StringUtils.isEmpty(rewardCustomData)) extra["user_custom_data"] = rewardCustomData ?: ""
        if (extra.isNotEmpty()) current.setLocalExtra(extra)
    }

    override fun showAdvert(activity: Activity) {
        TGLog.i(TAG, "TopOn激励视频广告展示 activity = $activity")
        this.activity = activity
        pendingShow = true
        // For example, if showAdvert is called before any load has finished, this check fails,
        // pendingShow is reset and the caller gets -8.
        if (canShowCurrentLoadedAd && isAdReady()) {
            showFinalAd()
        } else {
            pendingShow = false
            callBack?.onAdLoadFail("-8", "Reward video ad not ready")
        }
    }

    override fun canShowCurrentLoadedAd(): Boolean {
        TGLog.i(TAG, "canShowCurrentLoadedAd = $canShowCurrentLoadedAd")
        return canShowCurrentLoadedAd
    }

    override fun isAdReady(): Boolean {
        // Needs both an ad object and the SDK's ready flag; a false result also logs a stack
        // trace.
        val result = rewardVideoAd != null && rewardVideoAd?.isAdReady == true
        TGLog.i(TAG, "isAdReady result = $result")
        if (!result) TGLog.trace(TAG)
        return result
    }

    override fun closeAdvert() {
        TGLog.i(TAG, "TopOn激励视频广告关闭 rewardVideoAd = $rewardVideoAd")
        val ad = rewardVideoAd
        // The field is cleared before the SDK close, so the identity check in withCurrentAd drops
        // every callback still queued for the old ad.
        rewardVideoAd = null
        canShowCurrentLoadedAd = false
        pendingShow = false
        activeShowId = null
        lastClosedShowId = null
        ad?.closeAdvert()
    }

    override fun entryAdScenario(scenarioId: String) {
        TopOnSdkCompat.entryRewardVideoAdScenario(rewardVideoAd, adId, scenarioId)
    }

    override fun isNoFillAdErrorCode(code: String): Boolean {
        // Only these four codes count as no-fill; any other string, including an empty one,
        // returns false.
        return StringUtils.equals(code, "1004") ||
            StringUtils.equals(code, "20001") ||
            StringUtils.equals(code, "200000") ||
            StringUtils.equals(code, "4001")
    }

    /**
     * Lets the caller set the showing state. Passing true also uses up the loaded ad and cancels
     * any pending show; passing false changes only the SDK flag.
     */
    override fun adShowing(showing: Boolean) {
        rewardVideoAd?.isAdShowing = showing
        if (showing) {
            canShowCurrentLoadedAd = false
            pendingShow = false
        }
        TGLog.i(TAG, "showing = $showing canShowCurrentLoadedAd = $canShowCurrentLoadedAd")
    }

    private fun showFinalAd() {
        val currentAd = rewardVideoAd
        TGLog.i(
            TAG,
            "entryAdScenario placementId = $adId rewardVideoAd = $currentAd " +
                "canShowCurrentLoadedAd = $canShowCurrentLoadedAd " +
                "pendingShow = $pendingShow isAdShowing = ${currentAd?.isAdShowing}"
        )
        // Shows only when display was requested and the current load has not yet been used.
        if (!pendingShow || !canShowCurrentLoadedAd) return
        if (currentAd?.isAdShowing == true) return
        if (isAdReady()) {
            // Enters the ad scenario with an empty scenario id just before showing.
            TopOnSdkCompat.entryRewardVideoAdScenario(rewardVideoAd, adId, "")
            showAd()
        }
    }

    private fun showAd() {
        val currentActivity = activity
        // A missing, finishing or destroyed activity cancels the request and is reported as code
        // -8.
        if (currentActivity == null || AppUtil.isActivityFinishingOrDestroyed(currentActivity)) {
            TGLog.i(TAG, "TopOn激励视频广告展示失败 activity = $activity")
            pendingShow = false
            callBack?.onAdLoadFail("-8", "Activity invalid")
            return
        }
        val currentCallBack = callBack
        // The callback can veto the show; the request is then dropped without any failure
        // callback.
        if (currentCallBack != null && !currentCallBack.canShowAd()) {
            pendingShow = false
            return
        }
        applyRewardExtra()
        // These flags are set before show so the play-start, reward and close callbacks, which
        // require isAdShowing, are accepted, and a second show cannot start.
        canShowCurrentLoadedAd = false
        rewardVideoAd?.isAdShowing = true
        pendingShow = false
        rewardVideoAd?.show(currentActivity)
        callBack?.adAdShowing()
    }

    private fun toAdInfo(info: ATAdInfo?): AdInfo? {
        // Returns null for null info, so callbacks with no info pass null on to the callback.
        if (info == null) return null
        return AdInfo(
            info.adsourceId,
            info.networkFirmId,
            info.showId,
            info.placementId,
            info.segmentId,
            info.networkName,
            TopOnConfig.getNetworkFirmName(info.networkFirmId)
        )
    }

    private fun isStaleShowCallback(info: ATAdInfo?): Boolean {
        // A missing or empty showId is never stale. For example, if lastClosedShowId is "A", a
        // callback with "A" is stale; if activeShowId is "B", a callback with "C" is stale while
        // "B" is not.
        val showId = info?.showId?.takeIf { it.isNotEmpty() } ?: return false
        return showId == lastClosedShowId || (activeShowId != null && showId != activeShowId)
    }

    // Runs the block on the main thread, and only while the given ad is still the current one.
    private inline fun withCurrentAd(ad: TopOnRewardVideoAd, crossinline block: () -> Unit) {
        // The identity check runs when the runnable executes, not when it is posted, so a
        // closeAdvert that happens in between still drops the queued callback.
        val runnable = Runnable { if (rewardVideoAd === ad) block() }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    private fun logAdInfo(method: String, info: ATAdInfo?) {
        // Null info is skipped, so only callbacks that carry ad info are logged.
        if (info == null) return
        TGLog.i(
            TAG,
            "$method networkFirmId = ${info.networkFirmId}, showId = ${info.showId}, " +
                "channel = ${info.channel} subChannel = ${info.subChannel}, " +
                "networkFirmName = ${info.networkName}, " +
                "networkFirmName2 = ${TopOnConfig.getNetworkFirmName(info.networkFirmId)}"
        )
    }

    companion object {
        private const val TAG = "TGAdvertLog_RewardVideo"
    }
}
