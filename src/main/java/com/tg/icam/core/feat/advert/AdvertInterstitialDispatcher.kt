/*
 * Spreads interstitial ad requests over an ordered list of executor adverts and moves on to the
 * next executor when one fails to load. loadAdvert stores the request parameters, shows an already
 * ready ad when a container is given, and otherwise starts the rotation again at the first
 * executor. A single wrapper callback is set on each executor it selects; it forwards events to
 * callBack and reloads the next executor with the stored parameters. index and
 * currentTGInterstitialAdvert are shared by loadAdvert, the wrapper and
 * getNextTGInterstitialAdvert, and the last shown time is persisted per adId for the interval
 * check.
 */
package com.tg.icam.core.feat.advert

import android.app.Activity
import android.view.ViewGroup
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGInterstitialAdvert
import com.tg.ad.core.common.mmkv.MMKVDelegates
import com.tg.icam.appcommon.android.PreferenceUtil
import com.tg.icam.appcommon.android.TGLog

class AdvertInterstitialDispatcher(
    activity: Activity,
    container: ViewGroup? = null,
    adId: String,
    advertEventCallback: TGAdvertEventCallback? = null,
    cacheDay: Int? = 0
) : TGInterstitialAdvert(activity, container, adId, advertEventCallback, cacheDay) {
    companion object {
        const val TAG = "TGAdvertLog_AdvertInterstitialDispatcher"
    }

    /**
     * Executors are tried in list order; an empty list makes loadAdvert report "-5".
     */
    val executors = mutableListOf<TGInterstitialAdvert>()
    /**
     * Points one past the current executor, so after selecting executors[0] it holds 1.
     */
    private var index: Int = 0
    private var isLoadingInterstitial: Boolean = false
    private var currentTGInterstitialAdvert: TGInterstitialAdvert? = null
    private var lastCacheDay: Int? = 0
    private var lastReLoadAd: Boolean? = null

    /**
     * Persisted per adId and set in onAdShown; the default 0 means no interval is enforced before
     * the first show.
     */
    var nextInterstitialAdvertShownTime: Long by MMKVDelegates(
        "next_interstitial_advert_loaded_time_" + adId, 0L, "advert_interstitial_dispatcher"
    )

    private var width: Int = 0
    private var height: Int = 0

    /**
     * Lazy, so one instance is shared by every executor it is assigned to, and it reads this
     * dispatcher's fields when events arrive.
     */
    private val advertEventCallback by lazy {
        object : TGAdvertEventCallback {

            override fun onAdLoaded(preLoad: Boolean?) {
                isLoadingInterstitial = false
                TGLog.i(
                    TAG,
                    "AdvertEventCallback preLoad = $preLoad"
                )
                callBack?.onAdLoaded(preLoad)
            }
            override fun onAdLoadFail(code: String, msg: String) {
                isLoadingInterstitial = false
                TGLog.i(
                    TAG,
                    "onAdLoadFail currentTGSplashAdvert = $currentTGInterstitialAdvert code = $code msg = $msg"
                )
                currentTGInterstitialAdvert?.closeAdvert()
                // Advances the rotation to the next executor and loads it until the rotation wraps.
                val interstitialAdvert = getNextTGInterstitialAdvert()
                val adIndex = index
                TGLog.i(
                    TAG,
                    "onAdLoadFail interstitialAdvert = $interstitialAdvert index = $adIndex"
                )
                // With three executors: a load starts at 0 with index 1, then failures load
                // executors 1 and 2; the third failure wraps to 0 with adIndex 1 and is forwarded.
                // With one executor, the first failure is forwarded at once.
                if (interstitialAdvert != null && adIndex > 1) {
                    isLoadingInterstitial = true
                    interstitialAdvert.setCheckShowPage(getCheckShowPage())
                    interstitialAdvert.loadAdvert(width, height, activity, container, lastCacheDay, lastReLoadAd)
                    return
                }
                callBack?.onAdLoadFail(code, msg)
            }

            override fun onAdShown(ad: AdInfo?) {
                TGLog.i(
                    TAG, "AdvertEventCallback = onAdShown"
                )
                // isRestrictedPeriod measures the interval from this timestamp.
                nextInterstitialAdvertShownTime = System.currentTimeMillis()
                callBack?.onAdShown(ad)
                isLoadingInterstitial = false
            }

            override fun onAdClosed(ad: String?) {
                isLoadingInterstitial = false
                callBack?.onAdClosed(ad)

            }

            override fun adAdShowing() {
                callBack?.adAdShowing()
            }

            override fun isLoadAdTimeOut(): Boolean {
                isLoadingInterstitial = false
                // Returns false when no callBack is set.
                return callBack?.isLoadAdTimeOut() == true
            }

            override fun canShowAd(): Boolean {
                return callBack?.canShowAd() == true
            }

            override fun onAdClicked() {
                callBack?.onAdClicked()
            }
        }
    }

    override fun loadAdvert(
        width: Int, height: Int, activity: Activity?, container: ViewGroup?, cacheDay: Int?, reLoadAd: Boolean?
    ) {
        // A preload must not disturb an interstitial that is currently being shown
        if (container == null && isShowInProgress()) {
            TGLog.i(TAG, "skip preload: interstitial show in progress, adId=$adId")
            return
        }
        val isReLoadAd = reLoadAd == true // 不使用缓存
        TGLog.i(
            TAG, "reLoadAd = $reLoadAd loadAdvert currentTGInterstitialAdvert start $currentTGInterstitialAdvert"
                    + " size = ${executors.size} AdvertEventCallback：${callBack}"
        )
        this.activity = activity
        this.container = container
        this.width = width
        this.height = height
        this.lastCacheDay = cacheDay
        this.lastReLoadAd = reLoadAd
        // When activity is null or there are no executors, the previous current executor is kept
        // or a rotation step is taken below.
        if (activity != null && executors.isNotEmpty()) {
            // The ready ad is shown without reloading, and onAdLoaded is sent before showAdvert.
            if (container != null && !isReLoadAd && isAdReady()) {
                TGLog.i(
                    "TGAdvertLog",
                    "广告开始展示 currentTGInterstitialAdvert = $currentTGInterstitialAdvert activity = $activity"
                )
                callBack?.onAdLoaded()
                showAdvert(activity, container)
                return
            }

            // Restarts the rotation so a failure chain covers every executor once.
            index = 0
            currentTGInterstitialAdvert = executors[index++]
            currentTGInterstitialAdvert?.callBack = advertEventCallback
        }
        val interstitialAdvert = currentTGInterstitialAdvert ?: getNextTGInterstitialAdvert()
        TGLog.i(
            TAG, "loadAdvert interstitialAdvert = $interstitialAdvert container = $container"
        )
        isLoadingInterstitial = true
        interstitialAdvert?.setCheckShowPage(getCheckShowPage())
        // The run block is reached only when no executor could be selected.
        interstitialAdvert?.loadAdvert(width, height, activity, container, cacheDay, reLoadAd) ?: run {
            callBack?.onAdLoadFail(
                "-5", "Advert no platform"
            )
        }
    }

    private fun checkRestrictedPeriod(): Boolean {
        if (isRestrictedPeriod()) {
            // Reports "-4" to callBack and returns true while the interval since the last show has
            // not passed.
            callBack?.onAdLoadFail("-4", "Advertising is restricted")
            return true
        }
        return false
    }

    private fun isRestrictedPeriod(): Boolean {
        // 如果是预览模式，不受间隔时间控制
        if (PreferenceUtil.getBoolean(activity, "com.tg.app.SP_PRE_AD_ENABLE")) {
            return false
        }
        // 判断间隔时间
        val showInterval = AdGlobalConfig.getInstance().getShowInterval(adId)
        // showInterval is compared with a millisecond difference; with an interval of 60000 and a
        // show 30000 ms ago, 30000 < 60000, so the period is restricted.
        val pastTime = System.currentTimeMillis() - nextInterstitialAdvertShownTime
        val restrictedTime = showInterval.toLong()
        TGLog.i(
            TAG,
            "interstitialAdvert pastTime = $pastTime restrictedTime = $showInterval isRestrictedPeriod = ${pastTime < restrictedTime}"
        )
        return pastTime < restrictedTime
    }

    override fun isShowInProgress(): Boolean {
        return currentTGInterstitialAdvert?.isShowInProgress() == true
    }

    private fun checkAdvertEnable(): Boolean {
        // 全局开关与分级开关
        val alwaysAdvert = AdvertManager.advertEnable
        if (!alwaysAdvert) {
            callBack?.onAdLoadFail("-3", "Advert unenabled")
            return false
        }

        // When no executor is current, this advances the rotation as a side effect, the same as in
        // showAdvert, isAdReady and entryAdScenario.
        val advert = currentTGInterstitialAdvert ?: getNextTGInterstitialAdvert()
        val enabled = AdGlobalConfig.getInstance().isAdSwitch(adId)
        TGLog.i(TAG, "enabled= $enabled currentAd= $advert")
        if (!enabled) {
            callBack?.onAdLoadFail("-3", "Advert config unenabled")
            return false
        }
        return true
    }

    override fun showAdvert(activity: Activity, container: ViewGroup?) {
        val currentAd = currentTGInterstitialAdvert ?: getNextTGInterstitialAdvert()
        currentAd?.setCheckShowPage(getCheckShowPage())
        currentAd?.showAdvert(activity, container)
    }

    override fun isAdReady(): Boolean {
        val currentAd = currentTGInterstitialAdvert ?: getNextTGInterstitialAdvert()
        TGLog.i(TAG, "isAdReady currentAd = $currentAd")
        // The executor must allow showing its loaded ad and also report itself ready.
        return currentAd != null && currentAd.canShowCurrentLoadedAd() && currentAd.isAdReady()
    }

    override fun entryAdScenario(scenarioId: String) {
        val currentAd = currentTGInterstitialAdvert ?: getNextTGInterstitialAdvert()
        currentAd?.entryAdScenario(scenarioId)
    }

    /**
     * Closes every executor and resets the rotation so the next selection starts at executors[0].
     */
    override fun closeAdvert() {
        for (tgInterstitialAdvert in executors) {
            tgInterstitialAdvert.closeAdvert()
        }
        currentTGInterstitialAdvert = null
        isLoadingInterstitial = false
        index = 0
    }

    override fun adShowing(showing: Boolean) {
        TGLog.i(TAG, "showing = $showing")

        currentTGInterstitialAdvert?.adShowing(showing)
    }

    /**
     * No error code is treated as a no-fill code.
     */
    override fun isNoFillAdErrorCode(code: String): Boolean = false

    /**
     * Wraps index with modulo before reading, sets the chosen executor as current with the shared
     * callback, and returns null only for an empty list.
     */
    private fun getNextTGInterstitialAdvert(): TGInterstitialAdvert? {
        if (executors.isEmpty()) return null
        index %= executors.size
        currentTGInterstitialAdvert = executors[index]
        index++
        currentTGInterstitialAdvert?.callBack = advertEventCallback
        return currentTGInterstitialAdvert
    }

}
