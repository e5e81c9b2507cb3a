/*
 * Presents a list of TGNativeAdvert executors as one TGNativeAdvert, sending each call to a single
 * current executor chosen in round-robin order. Callers fill `executors` before loading. Choosing
 * an executor also replaces its callBack with an internal callback that passes most events on to
 * this dispatcher's own callBack. loadAdvert checks the global and per-adId switches, restarts at
 * the first executor when a container is given, and loads it; closeAdvert closes every executor
 * and resets the rotation. The time an ad is shown is stored per adId through MMKVDelegates.
 */
package com.tg.icam.core.feat.advert

import android.app.Activity
import android.view.ViewGroup
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGNativeAdBean
import com.ixdevex.icam.feat.advert.TGNativeAdvert
import com.tg.ad.core.common.mmkv.MMKVDelegates
import com.tg.icam.appcommon.android.TGLog

class AdvertNativeDispatcher(
    activity: Activity? = null,
    adId: String,
    callBack: TGAdvertEventCallback
) : TGNativeAdvert(activity, null, adId, callBack) {
    /**
     * Executor that receives the delegated calls; it is null until getNextTGNativeAdvert or
     * loadAdvert picks one, and again after closeAdvert.
     */
    private var currentNativeAdvert: TGNativeAdvert? = null
    /**
     * Position of the next executor to pick; it is reduced modulo the list size before each use,
     * so growing past the size is harmless.
     */
    private var index: Int = 0

    private val executorList: ArrayList<TGNativeAdvert> = arrayListOf()
    /**
     * Returns the backing list itself, so adding or removing items here changes the rotation
     * directly.
     */
    val executors: MutableList<TGNativeAdvert>
        get() = executorList

    private var width: Int = 0
    private var height: Int = 0

    /**
     * Returns null while no executor is current.
     */
    override fun getNativeAd(): TGNativeAdBean? = currentNativeAdvert?.getNativeAd()

    override fun isNoFillAdErrorCode(code: String) = false

    /**
     * One shared instance is installed on whichever executor becomes current. canShowAd always
     * answers true without asking the outer callback.
     */
    private val nativeAdvertEventCallback: TGAdvertEventCallback by lazy {
        object : TGAdvertEventCallback {

            override fun canShowAd(): Boolean {
                return true
            }

            override fun isLoadAdTimeOut(): Boolean {
                return callBack.isLoadAdTimeOut()
            }

            override fun adAdShowing() {
                callBack.adAdShowing()
            }

            override fun onAdLoadFail(code: String, msg: String) {
                // The failing executor is closed before the failure is reported, but it stays
                // current, so later calls still go to it.
                currentNativeAdvert?.closeAdvert()
                TGLog.i(TAG, "onAdLoadFail currentNativeAdvert = $currentNativeAdvert code = $code msg = $msg")
                callBack.onAdLoadFail(code, msg)
            }

            override fun onAdShown(info: AdInfo?) {
                // Saved under a key that includes adId, so each ad slot keeps its own shown time.
                nextNativeAdvertShownTime = System.currentTimeMillis()
                callBack.onAdShown(info)
            }

            override fun onAdLoaded(preLoad: Boolean?) {
                callBack.onAdLoaded(preLoad)
            }

            override fun onAdClicked() {
                callBack.onAdClicked()
            }

            override fun onAdClosed(msg: String?) {
                callBack.onAdClosed(msg)
            }
        }
    }

    /**
     * Reports "-3" and returns false when ads are off globally or for this adId. If no executor is
     * current it picks one first, which moves the rotation on even when the result is false.
     */
    private fun checkAdvertEnable(): Boolean {
        if (!AdvertManager.advertEnable) {
            callBack?.onAdLoadFail("-3", "Advert unenabled")
            return false
        }
        val ad = currentNativeAdvert ?: getNextTGNativeAdvert()
        val enabled = AdGlobalConfig.getInstance().isAdSwitch(adId)
        TGLog.i(TAG, "enabled= $enabled currentAd= $ad")
        if (!enabled) {
            callBack?.onAdLoadFail("-3", "Advert config unenabled")
            return false
        }
        return true
    }

    var nextNativeAdvertShownTime: Long by MMKVDelegates(
        "next_native_advert_loaded_time_$adId",
        0L,
        "advert_native_dispatcher"
    )

    // Picks the next executor in round-robin order and routes its events through this dispatcher.
    private fun getNextTGNativeAdvert(): TGNativeAdvert? {
        return if (executorList.isEmpty()) {
            null
        } else {
            // Example: with 3 executors and index 3 this gives 0, so the fourth pick returns to
            // the first executor.
            index %= executorList.size
            currentNativeAdvert = executorList[index]
            index++
            currentNativeAdvert?.callBack = nativeAdvertEventCallback
            currentNativeAdvert
        }
    }

    /**
     * Can pick an executor as a side effect; returns false when the list is empty.
     */
    override fun isAdReady(): Boolean {
        val ad = currentNativeAdvert ?: getNextTGNativeAdvert()
        return ad?.isAdReady() ?: false
    }

    override fun loadAdvert(
        width: Int,
        height: Int,
        activity: Activity?,
        container: ViewGroup?,
        screenOrientation: Int?,
        recreate: Boolean?
    ) {
        TGLog.i(TAG, "loadAdvert NativeAdvert start $currentNativeAdvert size = ${executorList.size}")
        if (!checkAdvertEnable()) return

        this.width = width
        this.height = height
        // A non-null container restarts at the first executor; without one, the current executor
        // or the next in rotation is used.
        if (container != null && executorList.isNotEmpty()) {
            index = 0
            currentNativeAdvert = executorList[index]
            currentNativeAdvert?.callBack = nativeAdvertEventCallback
        }
        this.container = container
        this.activity = activity
        val ad = currentNativeAdvert ?: getNextTGNativeAdvert()
        TGLog.i(TAG, "loadAdvert NativeAdvert = $ad")
        // With no executor at all, reports "-5" instead of loading.
        ad?.loadAdvert(width, height, activity, container, screenOrientation, recreate)
            ?: callBack?.onAdLoadFail("-5", "Advert no platform")
    }

    override fun entryAdScenario(scenarioId: String) {
        (currentNativeAdvert ?: getNextTGNativeAdvert())?.entryAdScenario(scenarioId)
    }

    /**
     * Closes every executor, not just the current one; the next pick starts again from the first.
     */
    override fun closeAdvert() {
        executorList.forEach {
            it.closeAdvert()
        }
        currentNativeAdvert = null
        index = 0
    }

    companion object {
        const val TAG = "TGAdvertLog_AdvertNativeDispatcher"
    }
}
