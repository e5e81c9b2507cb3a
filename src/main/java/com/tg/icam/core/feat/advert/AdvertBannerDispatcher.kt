/*
 * Rotates one ad slot through a list of banner adverts held in executors, acting itself as a
 * single TGBannerAdvert. Each call to loadAdvert checks the global and per-id switches, then picks
 * the current child, or the next one round-robin, and hands the load to it. Every selected child
 * reports back through one shared callback. That callback passes events on to the outer callBack
 * and stores the time of each show. executors must be filled before loading; with none, loading
 * fails with "-5" and the other calls do nothing.
 */
package com.tg.icam.core.feat.advert

import android.app.Activity
import android.view.ViewGroup
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGBannerAdvert
import com.tg.ad.core.common.mmkv.MMKVDelegates
import com.tg.icam.appcommon.android.TGLog

/**
 * It's used to implement multiple banner advert configuration
 */
class AdvertBannerDispatcher(
    activity: Activity,
    group: ViewGroup? = null,
    adId: String,
    callBack: TGAdvertEventCallback,
    integer: Int? = 0
) : TGBannerAdvert(activity, group, adId, callBack, integer) {
    private var currentBannerAdvert: TGBannerAdvert? = null
    val executors = mutableListOf<TGBannerAdvert>()
    private var index = 0
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Persisted per adId in the "advert_banner_dispatcher" store, so the last show time survives
     * restarts; it is written on every onAdShown.
     */
    var nextBannerAdvertShownTime by MMKVDelegates(
        "next_banner_advert_loaded_time_$adId",
        0L,
        "advert_banner_dispatcher"
    )
    /**
     * No error from a child is ever classed as no-fill here.
     */
    override fun isNoFillAdErrorCode(code: String): Boolean {
        return false
    }

    override fun isAdReady(): Boolean {
        // With no child selected yet, this picks one and advances the rotation as a side effect.
        val currentAd = currentBannerAdvert ?: getNextTGBannerAdvert()
        return currentAd?.isAdReady() == true
    }

    /**
     * Closes every child, not just the current one, and resets the rotation so the next pick
     * starts again at executors[0].
     */
    override fun closeAdvert() {
        for (advert in executors) {
            advert.closeAdvert()
        }
        currentBannerAdvert = null
        index = 0

    }

    override fun entryAdScenario(scenarioId: String) {
        val currentAd = currentBannerAdvert ?: getNextTGBannerAdvert()
        currentAd?.entryAdScenario(scenarioId)
    }

    override fun loadAdvert(
        width: Int,
        height: Int,
        activity: Activity?,
        group: ViewGroup?,
        integer: Int?,
        b: Boolean?
    ) {
        val currentAd = currentBannerAdvert
        val size = executors.size
        TGLog.i(TAG, "loadAdvert bannerAdvert start $currentAd size = $size")
        if (!checkAdvertEnable()) {
            return
        }
        this.width = width
        this.height = height
        // A load into a real container always restarts at the first child, rather than continuing
        // the rotation.
        if (group != null && executors.size > 0) {
            index = 0
            currentBannerAdvert = executors[index]
            // Re-attached each time so the child's events pass through the dispatcher's wrapper.
            currentBannerAdvert?.callBack = bannerAdvertEventCallback
        }
        activity?.let { this.activity = it }
        container = group
        val curAd = currentBannerAdvert ?: getNextTGBannerAdvert()
        TGLog.i(TAG, "loadAdvert bannerAdvert = $curAd")
        if (curAd != null) {
            curAd.loadAdvert(width, height, activity, group, integer, b)
        } else {
            // Reached only when executors is empty.
            callBack?.onAdLoadFail("-5", "Advert no platform")
        }

    }

    private fun checkAdvertEnable(): Boolean {
        if (!AdvertManager.advertEnable) {
            callBack?.onAdLoadFail("-3", "Advert unenabled")
            return false
        } else {
            // Called for its side effect: it selects a child, advancing index, when none is
            // current; the value itself is only logged.
            val currentAd = currentBannerAdvert ?: getNextTGBannerAdvert()
            val enabled = AdGlobalConfig.getInstance().isAdSwitch(adId)
            TGLog.i(TAG, "enabled= $enabled currentAd= $currentAd")
            if (!enabled) {
                callBack?.onAdLoadFail(
                    "-3",
                    "Advert config unenabled"
                )
                return false
            }

        }
        return true
    }

    /**
     * Round-robin pick. With 3 children and index 3, index wraps to 0, executors[0] becomes
     * current, and index becomes 1 for the next call.
     */
    private fun getNextTGBannerAdvert(): TGBannerAdvert? {
        if (executors.isEmpty()) return null
        index %= executors.size
        currentBannerAdvert = executors[index]
        index += 1
        currentBannerAdvert?.callBack = bannerAdvertEventCallback
        return currentBannerAdvert
    }

    private val bannerAdvertEventCallback by lazy {
        object : TGAdvertEventCallback {
            override fun adAdShowing() {
                callBack?.adAdShowing()
            }

            override fun onAdClicked() {
                callBack?.onAdClicked()
            }

            override fun onAdClosed(adID: String?) {
                callBack?.onAdClosed(adID)
            }

            override fun onAdLoadFail(errorCode: String, errorMsg: String) {
                // Closes the failing child before reporting. It does not move on to another child;
                // the next pick happens on a later call.
                currentBannerAdvert?.closeAdvert()
                TGLog.i(
                    TAG,
                    "onAdLoadFail currentBannerAdvert = ${currentBannerAdvert} code = $errorCode msg = $errorMsg"
                )
                callBack?.onAdLoadFail(errorCode, errorMsg)
            }

            override fun onAdLoaded(loadFailedToShow: Boolean?) {
                callBack?.onAdLoaded(loadFailedToShow)
            }

            override fun onAdShown(adInfo: AdInfo?) {
                nextBannerAdvertShownTime = System.currentTimeMillis()
                callBack?.onAdShown(adInfo)
            }
            /**
             * Children are always allowed to show; any gating is left to the outer callBack.
             */
            override fun canShowAd(): Boolean {
                return true
            }
            override fun isLoadAdTimeOut(): Boolean {
               return callBack?.isLoadAdTimeOut()?:false
            }
        }
    }

    companion object{
        const val TAG = "TGAdvertLog_AdvertBannerDispatcher"
    }

}
