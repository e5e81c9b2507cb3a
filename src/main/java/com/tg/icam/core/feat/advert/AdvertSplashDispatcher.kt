/*
 * Combines a list of splash ad providers into one TGSplashAdvert: it uses one provider at a time
 * in round-robin order and passes that provider's events on to the caller's callback. loadAdvert
 * first checks the global and per-adId switches and, for cold-mode providers, a minimum interval
 * since the last shown ad, which is stored in MMKV. It then either shows an ad that is already
 * ready or starts a load from the first provider. When there are exactly two providers, a no-fill
 * or empty result moves on to the backup one, using the size and container that loadAdvert saved.
 */
package com.tg.icam.core.feat.advert

import android.app.Activity
import android.view.ViewGroup
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGSplashAdvert
import com.ixdevex.icam.feat.advert.TGSplashAdvertEventCallback
import com.tg.ad.core.common.mmkv.MMKVDelegates
import com.tg.icam.appcommon.android.TGLog

class AdvertSplashDispatcher constructor(
    activity: Activity,
    group: ViewGroup? = null,
    splashAdvertShowWarmUp: Boolean = false,
    adId: String,
    callback: TGSplashAdvertEventCallback? = null,
    eventType: Int? = 0
) : TGSplashAdvert(activity, group, splashAdvertShowWarmUp, adId, callback, eventType, false) {
    companion object {
        const val TAG = "TGAdvertLog_AdvertSplashDispatcher"
    }

    /**
     * Rotation pool; a fresh or cold load always starts from index 0, so the primary provider
     * should come first.
     */
    val executors = mutableListOf<TGSplashAdvert>()
    private var currentTGSplashAdvert: TGSplashAdvert? = null
    /**
     * Slot that getNextTGSplashAdvert returns next, reduced modulo the list size before use.
     */
    private var index = 0
    /**
     * Saved by loadAdvert so that fallback loads in the callback use the same size.
     */
    private var width = 0
    private var height = 0
    /**
     * Stored per adId in the "advert_splash_dispatcher" store; the default 0 makes the first check
     * see a very large elapsed time, so the ad is not restricted.
     */
    var nextSplashAdvertShownTime: Long by MMKVDelegates(
        "next_splash_advert_loaded_time_$adId", 0L, "advert_splash_dispatcher"
    )

    /**
     * Only cold-mode providers are throttled, e.g. interval 30000 ms and last show 10000 ms ago
     * gives 10000 < 30000, so restricted; with no current provider this advances the rotation.
     */
    private fun isRestrictedPeriod(): Boolean {
        val current = currentTGSplashAdvert ?: getNextTGSplashAdvert()
        if (current?.coldMode == true) {
            AdGlobalConfig.getInstance().getShowInterval(adId).let {
                return if (System.currentTimeMillis() - nextSplashAdvertShownTime < it) true
                else false
            }
        } else return false
    }

    /**
     * Both refusals report code -3, with different messages.
     */
    private fun checkAdvertEnable(): Boolean {
        if (AdvertManager.advertEnable.not()) {
            callBack?.onAdLoadFail("-3", "Advert unenabled")
            return false
        }

        val current = currentTGSplashAdvert ?: getNextTGSplashAdvert()
        val enabled = AdGlobalConfig.getInstance().isAdSwitch(adId)
        TGLog.i(TAG, "enabled= $enabled currentAd= $current")
        return if (enabled) true
        else {
            callBack?.onAdLoadFail("-3", "Advert config unenabled")
            false
        }
    }

    /**
     * Returns true, meaning blocked, after reporting -4 to the caller.
     */
    private fun checkRestrictedPeriod(): Boolean {
        return if (isRestrictedPeriod()) {
            callBack?.onAdLoadFail("-4", "Advertising is restricted")
            true
        } else false
    }

    /**
     * Example with two providers and index 2: index becomes 0, executors[0] is returned and index
     * becomes 1; it also attaches the shared callback so events pass through here.
     */
    fun getNextTGSplashAdvert(): TGSplashAdvert? {
        if (executors.isEmpty()) return null
        else {
            index %= executors.size
            currentTGSplashAdvert = executors[index]
            index += 1
            currentTGSplashAdvert?.callBack = splashAdvertEventCallback
            return currentTGSplashAdvert
        }
    }

    /**
     * One lazy instance is shared by every provider in the pool.
     */
    private val splashAdvertEventCallback by lazy {
        object : TGSplashAdvertEventCallback {
            override fun adAdShowing() {
                callBack?.adAdShowing()
            }

            override fun isLoadAdTimeOut(): Boolean {
                return callBack?.isLoadAdTimeOut() == true
            }

            override fun onSkipClicked() {
                callBack?.onSkipClicked()
            }

            override fun onCountDownFinish() {
                callBack?.onCountDownFinish()
            }

            /**
             * Records the show time only in cold mode, which feeds the interval check.
             */
            override fun onAdShown(info: AdInfo?) {
                TGLog.i(TAG, "AdvertEventCallback = onAdShown $callBack")
                if (currentTGSplashAdvert?.coldMode == true) {
                    nextSplashAdvertShownTime = System.currentTimeMillis()
                    TGLog.i(TAG, "AdvertEventCallback true")
                }
                callBack?.onAdShown(info)
            }

            override fun onAdClosed(adInfo: String?) {
                callBack?.onAdClosed(adInfo)
            }

            override fun onAdClicked() {
                callBack?.onAdClicked()
            }

            override fun onAdLoaded(preLoad: Boolean?) {
                TGLog.i(TAG, "AdvertEventCallback preLoad = $preLoad")
                callBack?.onAdLoaded(preLoad)
            }

            /**
             * Fallback runs only with exactly two providers; other failures, or failures from the
             * backup, go straight to the caller.
             */
            override fun onAdLoadFail(code: String, msg: String) {
                if (executors.size != 2) {
                    callBack?.onAdLoadFail(code, msg)
                } else {
                    TGLog.i(TAG, "onAdLoadFail currentTGSplashAdvert = $currentTGSplashAdvert code = $code msg = $msg")
                    currentTGSplashAdvert?.closeAdvert()
                    if (currentTGSplashAdvert?.isBackupAd() == true || currentTGSplashAdvert?.isNoFillAdErrorCode(code) == false) {
                        callBack?.onAdLoadFail(code, msg)
                    } else {
                        // After loadAdvert resets to the primary, index is still 0, so the first
                        // call returns the primary again (index 1) and the second returns
                        // executors[1] (index 2).
                        val firstAd = getNextTGSplashAdvert()
                        val nextAd = if (currentTGSplashAdvert?.isBackupAd() == false) getNextTGSplashAdvert() else firstAd
                        TGLog.i(TAG, "onAdLoadFail currentTGSplashAdvert = $nextAd index = $index")
                        if (nextAd?.isBackupAd() == true) nextAd.loadAdvert(width, height, null, container)
                        else callBack?.onAdLoadFail(code, msg)
                    }
                }
            }

            override fun canShowAd(): Boolean {
                return true
            }

            /**
             * Like the no-fill path above, but it does not depend on provider count or error code.
             */
            override fun onAdEmpty() {
                currentTGSplashAdvert?.closeAdvert()
                val firstAd = getNextTGSplashAdvert()
                val nextAd = if (firstAd?.isBackupAd() == false) getNextTGSplashAdvert() else firstAd
                if (nextAd?.isBackupAd() == true) nextAd.loadAdvert(width, height, null, container)
                else callBack?.onAdEmpty()
            }
        }
    }

    /**
     * Order matters: the enable check comes first, and the restriction check applies only when a
     * container is given (a show request, not a preload).
     */
    override fun loadAdvert(width: Int, height: Int, activity: Activity?, group: ViewGroup?, eventType: Int?, isColdRequest: Boolean?) {
        val type = isColdRequest == true
        var splashAdvert = currentTGSplashAdvert
        TGLog.i(TAG, "reLoadAd = $isColdRequest loadAdvert splashAdvert start $splashAdvert size = ${executors.size} AdvertEventCallback：${callBack}")

        if (!checkAdvertEnable() || (group != null && checkRestrictedPeriod())) return
        this.width = width
        this.height = height
        if (group != null && executors.isNotEmpty()) {
            // A cold request, or nothing ready, resets to the primary provider; otherwise the
            // cached ad is shown at once and no load happens.
            when (type || !isAdReady()) {
                true -> {
                    index = 0
                    currentTGSplashAdvert = executors[index]
                    currentTGSplashAdvert?.callBack = splashAdvertEventCallback
                }

                false -> {
                    TGLog.i("TGAdvertLog", "广告开始展示 currentTGSplashAdvert = $currentTGSplashAdvert container = $group")
                    callBack?.onAdLoaded()
                    showAdvert(group)
                    return
                }
            }
        }
        container = group
        // With an empty pool this is null and -5 is reported.
        splashAdvert = currentTGSplashAdvert ?: getNextTGSplashAdvert()
        TGLog.i(TAG, "loadAdvert splashAdvert = $splashAdvert container = $group")
        if (splashAdvert != null) splashAdvert.loadAdvert(width, height, activity, group, eventType, isColdRequest)
        else callBack?.onAdLoadFail("-5", "Advert no platform")
    }

    /**
     * Resets the rotation so the next pick starts at executors[0].
     */
    override fun closeAdvert() {
        executors.forEach { it.closeAdvert() }
        currentTGSplashAdvert = null
        index = 0
    }

    /**
     * Always false, so the dispatcher itself never counts as a no-fill source.
     */
    override fun isNoFillAdErrorCode(code: String): Boolean {
        return false
    }

    /**
     * Ready needs both the provider's permission to show its loaded ad and its own ready flag.
     */
    override fun isAdReady(): Boolean {
        val current = currentTGSplashAdvert ?: getNextTGSplashAdvert()
        return current != null && current.canShowCurrentLoadedAd() && current.isAdReady()
    }

    override fun showAdvert(viewGroup: ViewGroup) {
        val splashAdvert = currentTGSplashAdvert ?: getNextTGSplashAdvert()
        splashAdvert?.showAdvert(viewGroup)
    }

    override fun entryAdScenario(scenarioId: String) {
        val splashAdvert = currentTGSplashAdvert ?: getNextTGSplashAdvert()
        splashAdvert?.entryAdScenario(scenarioId)
    }

    /**
     * Passed only to the current provider; the rotation does not move.
     */
    override fun adShowing(win: Boolean) {
        TGLog.i(TAG, "showing = $win")
        currentTGSplashAdvert?.adShowing(win)
    }
}
