/*
 * Applies the same round-robin dispatch to TGRewardVideoAdvert executors, with a wrapped callback
 * installed on whichever executor is picked. This callback passes canShowAd and isLoadAdTimeOut to
 * the outer callback, defaulting to true and false when it is null. It also keeps the current
 * executor open on failure code "-8". loadAdvert always restarts at the first executor and never
 * passes a container. Reward extras are copied to every executor, while showAdvert and adShowing
 * go only to the current one. Call order matters: showAdvert and isAdReady act on whatever
 * loadAdvert or an earlier pick left current.
 */
package com.tg.icam.core.feat.advert

import android.app.Activity
import android.view.ViewGroup
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGRewardVideoAdvert
import com.ixdevex.icam.feat.advert.TGRewardVideoAdvertEventCallback
import com.tg.icam.appcommon.android.TGLog

class AdvertRewardVideoDispatcher(
    activity: Activity,
    adId: String,
    callback: TGRewardVideoAdvertEventCallback? = null,
    screenOrientation: Int? = 0
) : TGRewardVideoAdvert(activity, null, adId, callback, screenOrientation) {

    /**
     * Executor used for load, show and showing-state calls; null until picked and after
     * closeAdvert.
     */
    private var currentRewardVideoAdvert: TGRewardVideoAdvert? = null
    private var index: Int = 0

    private val executorList: ArrayList<TGRewardVideoAdvert> = arrayListOf()
    /**
     * Returns the live backing list, so callers add executors here before loading.
     */
    val executors: MutableList<TGRewardVideoAdvert>
        get() = executorList

    override fun isNoFillAdErrorCode(code: String) = false

    /**
     * Created lazily once and reused for every executor that becomes current.
     */
    private val rewardVideoAdvertEventCallback: TGRewardVideoAdvertEventCallback by lazy {
        object : TGRewardVideoAdvertEventCallback {
            override fun canShowAd(): Boolean {
                return callBack?.canShowAd() ?: true
            }

            override fun isLoadAdTimeOut(): Boolean {
                return callBack?.isLoadAdTimeOut() ?: false
            }

            override fun adAdShowing() {
                callBack?.adAdShowing()
            }

            override fun onAdLoadFail(code: String, msg: String) {
                TGLog.i(TAG, "onAdLoadFail currentRewardVideoAdvert = $currentRewardVideoAdvert code = $code msg = $msg")
                // Every failure code except "-8" closes the current executor before the outer
                // callback hears of it.
                if (code != "-8") {
                    currentRewardVideoAdvert?.closeAdvert()
                }
                callBack?.onAdLoadFail(code, msg)
            }

            override fun onAdShown(info: AdInfo?) {
                callBack?.onAdShown(info)
            }

            override fun onAdLoaded(preLoad: Boolean?) {
                TGLog.i(TAG, "AdvertEventCallback preLoad = $preLoad")
                callBack?.onAdLoaded(preLoad)
            }

            override fun onAdClicked() {
                callBack?.onAdClicked()
            }

            override fun onAdClosed(msg: String?) {
                callBack?.onAdClosed(msg)
            }

            override fun onReward(info: AdInfo?) {
                callBack?.onReward(info)
            }
        }
    }

    /**
     * Reports "-3" and returns false when ads are off globally or for this adId. It may pick an
     * executor first, moving the rotation on.
     */
    private fun checkAdvertEnable(): Boolean {
        if (!AdvertManager.advertEnable) {
            callBack?.onAdLoadFail("-3", "Advert unenabled")
            return false
        }
        val ad = currentRewardVideoAdvert ?: getNextRewardVideoAdvert()
        val enabled = AdGlobalConfig.getInstance().isAdSwitch(adId)
        TGLog.i(TAG, "enabled= $enabled currentAd= $ad")
        if (!enabled) {
            callBack?.onAdLoadFail("-3", "Advert config unenabled")
            return false
        }
        return true
    }

    // Picks the next executor in round-robin order and routes its events through this dispatcher.
    private fun getNextRewardVideoAdvert(): TGRewardVideoAdvert? {
        return if (executorList.isEmpty()) {
            null
        } else {
            // Example: 2 executors and index 5 give 1, so the second executor is chosen and index
            // becomes 2.
            index %= executorList.size
            currentRewardVideoAdvert = executorList[index]
            index++
            currentRewardVideoAdvert?.callBack = rewardVideoAdvertEventCallback
            currentRewardVideoAdvert
        }
    }

    /**
     * Needs an executor that both allows showing its loaded ad and reports ready; an empty list
     * gives false.
     */
    override fun isAdReady(): Boolean {
        val ad = currentRewardVideoAdvert ?: getNextRewardVideoAdvert()
        return ad != null && ad.canShowCurrentLoadedAd() && ad.isAdReady()
    }

    override fun loadAdvert(
        width: Int,
        height: Int,
        activity: Activity?,
        container: ViewGroup?,
        screenOrientation: Int?,
        recreate: Boolean?
    ) {
        TGLog.i(TAG, "loadAdvert rewardVideoAdvert start $currentRewardVideoAdvert size = ${executorList.size}")
        if (!checkAdvertEnable()) return

        // A null activity keeps the one already stored rather than clearing it.
        this.activity = activity ?: this.activity
        this.container = null
        // Unlike the native dispatcher, this reset happens on every load, so a load always begins
        // with the first executor.
        if (executorList.isNotEmpty()) {
            index = 0
            currentRewardVideoAdvert = executorList[index]
            currentRewardVideoAdvert?.callBack = rewardVideoAdvertEventCallback
        }

        val ad = currentRewardVideoAdvert ?: getNextRewardVideoAdvert()
        TGLog.i(TAG, "loadAdvert rewardVideoAdvert = $ad")
        ad?.loadAdvert(width, height, this.activity, null, screenOrientation, recreate)
            ?: callBack?.onAdLoadFail("-5", "Advert no platform")
    }

    override fun entryAdScenario(scenarioId: String) {
        (currentRewardVideoAdvert ?: getNextRewardVideoAdvert())?.entryAdScenario(scenarioId)
    }

    /**
     * Sent to all executors so whichever one is picked later already has the extra.
     */
    override fun setRewardExtra(key: String?, value: String?) {
        executorList.forEach {
            it.setRewardExtra(key, value)
        }
    }

    /**
     * Only the current executor is told; with none current the call does nothing.
     */
    override fun adShowing(showing: Boolean) {
        TGLog.i(TAG, "showing = $showing")
        currentRewardVideoAdvert?.adShowing(showing)
    }

    override fun showAdvert(currentActivity: Activity) {
        activity = currentActivity
        val ad = currentRewardVideoAdvert ?: getNextRewardVideoAdvert()
        // Shows on the current executor, picking one if needed; with an empty list it reports "-5"
        // through the load-failure callback.
        ad?.showAdvert(currentActivity) ?: callBack?.onAdLoadFail("-5", "Advert no platform")
    }

    /**
     * Closes every executor and resets the index, so the next pick starts from the first.
     */
    override fun closeAdvert() {
        executorList.forEach {
            it.closeAdvert()
        }
        currentRewardVideoAdvert = null
        index = 0
    }

    companion object {
        const val TAG = "TGAdvertLog_AdvertRewardVideoDispatcher"
    }
}
