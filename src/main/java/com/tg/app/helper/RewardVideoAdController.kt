/*
 * Adapts the generic RewardVideoAdSession to Android activities. It supplies the session's
 * platform pieces: a main-thread scheduler, a factory that wraps the SDK reward-video advert, a
 * host check that rejects finishing or destroyed activities, an enable check, a load timeout,
 * localized error texts and logging. Every public method delegates to the session. The two show
 * paths differ only in what a reward means. show adds free cloud-playback time.
 * showForCloudEventUnlock reports success even when the ad fails. tgAdBean must be set from
 * outside, or the enable check always fails.
 */
package com.tg.app.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.welveto.custom.R
import com.blankj.utilcode.util.ScreenUtils
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGRewardVideoAdvert
import com.ixdevex.icam.feat.advert.TGRewardVideoAdvertEventCallback
import com.tg.ad.core.common.AdStartupGate
import com.tg.appcommon.android.TGLog
import com.tg.icam.appcommon.android.AppUtil
import com.tg.icam.appcommon.android.TGApplication
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.AdvertConfig
import com.tg.icam.core.feat.advert.TGAdBean
import com.tg.icam.core.feat.advert.TGAdvertManager

class RewardVideoAdController {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * While this is null, isRewardVideoEnabled returns false, so the session treats reward video
     * as disabled.
     */
    var tgAdBean: TGAdBean? = null
    /**
     * The timeout comes from the global config and is floored at 7000 ms. A configured 5000
     * becomes 7000, and 12000 stays 12000.
     */
    private val session = RewardVideoAdSession<Activity>(
        scheduler = object : RewardVideoAdSession.Scheduler {
            // The action runs inline when the caller is already on the main thread, and is posted
            // otherwise. Callers cannot rely on it running either synchronously or later.
            override fun execute(action: () -> Unit) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    action()
                } else {
                    handler.post { action() }
                }
            }

            // The returned lambda removes exactly this runnable. Calling it after the action has
            // already run removes nothing.
            override fun schedule(delayMillis: Long, action: () -> Unit): () -> Unit {
                val runnable = Runnable { action() }
                handler.postDelayed(runnable, delayMillis)
                return { handler.removeCallbacks(runnable) }
            }
        },
        createAdvert = { activity, events -> createAdvert(activity, events) },
        isHostValid = { activity -> !AppUtil.isActivityFinishingOrDestroyed(activity) },
        isEnabled = ::isRewardVideoEnabled,
        timeoutMs = {
            AdGlobalConfig.getInstance()
                .getAdLoadTimeoutMs(REWARD_VIDEO_ID).toLong()
                .coerceAtLeast(7_000L)
        },
        errorText = { error ->
            val context = TGApplication.getApplicationContext()
            when (error) {
                // Only TIMEOUT and BUSY get their own message. Every other error gets the generic
                // failure text.
                RewardVideoAdSession.Error.TIMEOUT -> context.getString(R.string.cloud_reward_ad_timeout)
                RewardVideoAdSession.Error.BUSY -> context.getString(R.string.cloud_reward_ad_busy)
                else -> context.getString(R.string.cloud_reward_ad_failed)
            }
        },
        log = { TGLog.i(TAG, it) }
    )

    /**
     * Forwards SDK callbacks into the session's Events. Returns null when the manager cannot
     * create an advert, which the session receives as no advert.
     */
    private fun createAdvert(
        activity: Activity,
        events: RewardVideoAdSession.Events
    ): RewardVideoAdSession.Advert<Activity>? {
        val advert = TGAdvertManager.createRewardVideoAdvert(
            activity,
            REWARD_VIDEO_ID,
            object : TGRewardVideoAdvertEventCallback {
                // The Boolean argument is ignored. Any successful load is reported the same way.
                override fun onAdLoaded(rv: Boolean?) = events.onLoaded()

                override fun onAdLoadFail(code: String, msg: String) {
                    TGLog.i(TAG, "onAdLoadFail code = $code msg = $msg")
                    events.onFailed(msg)
                }

                override fun onAdShown(adInfo: AdInfo?) {
                    TGLog.i(TAG, "onAdShown adInfo = $adInfo")
                    events.onShown()
                }

                // This only logs. The session is told the ad is shown only from onAdShown.
                override fun adAdShowing() {
                    TGLog.i(TAG, "adAdShowing; wait for SDK onAdShown")
                }

                override fun onAdClosed(placement: String?) {
                    TGLog.i(TAG, "onAdClosed hashCode = $placement")
                    events.onClosed()
                }

                override fun onAdClicked() {
                    TGLog.i(TAG, "onAdClicked")
                }

                override fun onReward(adInfo: AdInfo?) {
                    TGLog.i(TAG, "onReward adInfo = $adInfo")
                    events.onReward()
                }

                // The SDK asks the session whether showing is still allowed, so the session's
                // state decides this.
                override fun canShowAd(): Boolean = events.canShow()
            }
        ) ?: return null

        return object : RewardVideoAdSession.Advert<Activity> {
            /**
             * The load uses the full screen size. The session's Long timeout is narrowed to Int.
             */
            override fun load(host: Activity, timeoutMs: Long) {
                advert.loadAdvert(
                    ScreenUtils.getScreenWidth(),
                    ScreenUtils.getScreenHeight(),
                    host,
                    null,
                    timeoutMs.toInt(),
                    false
                )
            }

            override fun isReady(): Boolean = advert.isAdReady()

            override fun show(host: Activity) = advert.showAdvert(host)

            /**
             * callBack is cleared before closeAdvert, so anything the SDK reports through that
             * field while closing is not forwarded to the session.
             */
            override fun close() {
                advert.callBack = null
                advert.closeAdvert()
            }
        }
    }

    /**
     * Both the global switch and the config list entry are required. Each call logs its result.
     */
    private fun isRewardVideoEnabled(): Boolean {
        val enabled = AdGlobalConfig.getInstance().isAdSwitch(REWARD_VIDEO_ID) &&
            tgAdBean?.list?.contains(REWARD_VIDEO) == true
        TGLog.i(TAG, "isRewardVideoEnabled enabled=$enabled rewardVideoId=$REWARD_VIDEO_ID")
        return enabled
    }

    fun isLoading() = session.isLoading

    fun isReady() = session.isReady

    fun isShowing() = session.isShowing

    /**
     * When the startup gate is off, preloading is skipped silently. The other methods do not check
     * this gate.
     */
    fun preLoad(activity: Activity) {
        if (!AdStartupGate.isEnabled()) return
        session.preLoad(activity)
    }

    fun cancel(activity: Activity) = session.cancel(activity)

    fun close() = session.close()

    /**
     * Each reward adds CLOUD_PLAYBACK_REWARD_DURATION_MS to the free playback balance. The
     * session's granted flag and error pass to the callback unchanged.
     */
    fun show(activity: Activity, callback: RewardVideoAdCallback?) {
        session.show(
            host = activity,
            onReward = {
                val rewardedMs = AdvertConfig.addFreeCloudPlaybackDurationMs(CLOUD_PLAYBACK_REWARD_DURATION_MS)
                TGLog.i(TAG, "freeCloudPlaybackDurationMs = $rewardedMs")
            },
            result = { granted, error -> callback?.onResult(granted, error) }
        )
    }

    fun showForCloudEventUnlock(activity: Activity, callback: RewardVideoAdCallback?) {
        showForCloudEventUnlock(activity, preparation = null, callback = callback)
    }

    /**
     * A given preparation is passed to the session as prepareBeforeShow and receives the showAd
     * action. A null preparation leaves that step unset.
     */
    fun showForCloudEventUnlock(
        activity: Activity,
        preparation: RewardVideoAdPreparation?,
        callback: RewardVideoAdCallback?
    ) {
        session.show(
            host = activity,
            onReward = {
                TGLog.i(
                    TAG,
                    "reward grants the selected cloud event instead of playback duration"
                )
            },
            prepareBeforeShow = preparation?.let { prepared ->
                { showAd -> prepared.prepare(showAd) }
            },
            result = { granted, error ->
                // A failed ad still unlocks the selected event
                val appGranted = granted || error != null
                if (!granted && error != null) {
                    // Traced: granted=false with a timeout error gives appGranted=true.
                    // granted=false with a null error, such as a close without a reward, stays
                    // false.
                    TGLog.i(
                        TAG,
                        "[cloud-reward-unlock] ad failure grants selected event access, error=$error"
                    )
                }
                callback?.onResult(appGranted, error)
            }
        )
    }

    companion object {
        /**
         * One minute of free cloud playback per reward.
         */
        private const val CLOUD_PLAYBACK_REWARD_DURATION_MS = 60_000L
        private const val REWARD_VIDEO = "reward_video"
        private const val REWARD_VIDEO_ID = "YOUR_REWARD_VIDEO_PLACEMENT_ID"

        private const val TAG = "TGAdvertLog_RewardVideoAdController"
    }
}
