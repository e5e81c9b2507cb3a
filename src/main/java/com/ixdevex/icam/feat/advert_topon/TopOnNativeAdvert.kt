/*
 * Wraps one TopOn native ad placement behind the TGNativeAdvert API. loadAdvert builds a single
 * ATNative loader for the placement on first use, attaches size extras and a logging source
 * listener, and then either reports an ad that is already cached or starts a request; the network
 * listener passes load success or failure to callBack. getNativeAd hands out the cached ad wrapped
 * in TopOnNative, hooks the event listener so impressions and clicks reach callBack, and then
 * starts another request so the next ad is fetched ahead of time. isLoading is shared by these
 * paths: it is set before requests and cleared by the load callbacks, the ready-ad shortcut and
 * closeAdvert.
 */
package com.ixdevex.icam.feat.advert_topon

import android.app.Activity
import android.view.ViewGroup

import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATAdSourceStatusListener
import com.anythink.core.api.ATAdStatusInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeEventListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGNativeAdBean
import com.ixdevex.icam.feat.advert.TGNativeAdvert
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGApplication
import com.tg.icam.appcommon.android.TGLog

/**
 * TopOn 原生广告
 */
class TopOnNativeAdvert(
    activity: Activity? = null,
    adId: String = "", networkFirmId: Int? = 0) :
    TGNativeAdvert(activity, null, adId, null, networkFirmId) {

    companion object {
        private const val TAG = "TGAdvertLog_TopOnNativeAdvert"
    }

    /**
     * Created on the first loadAdvert after SDK init and reused while non-null; closeAdvert drops
     * it so the next load builds a new loader.
     */
    private var atNativeAd: ATNative? = null
    /**
     * Only getNativeAd reads this as a guard; loadAdvert requests whether it is set or not.
     */
    private var isLoading = false
    private var loadTimeout = false
    /**
     * Supplies the fallback placement id when adId is empty.
     */
    private val config = TopOnConfig()

    /**
     * Clears the pending flag and releases the loader, so a later loadAdvert creates a fresh
     * ATNative for the current adId.
     */
    public override fun closeAdvert() {
        TGLog.i(TAG, "TopOn原生广告关闭 splashAd = $atNativeAd")
        isLoading = false
        atNativeAd?.let {
            atNativeAd = null
        }
    }

    /**
     * Scenario entry is keyed only by placement id, so it works even while atNativeAd is still
     * null.
     */
    public override fun entryAdScenario(scenarioId: String) {
        TopOnSdkCompat.entryNativeAdScenario(atNativeAd, adId, scenarioId)
    }

    /**
     * Returns null when there is no loader or no cached ad, but still starts a prefetch if a
     * loader exists and nothing is pending.
     */
    override fun getNativeAd(): TGNativeAdBean? {
        TGLog.i(TAG, "atNativeAd = $atNativeAd")
        var nativeBean: TopOnNative? = null
        atNativeAd?.let {
            val native = it.nativeAd
            TGLog.i(TAG, "native = $native")
            native?.let {
                val title = it.adMaterial?.title
                val desc = it.adMaterial?.descriptionText
                TGLog.i(TAG, "placementId = $adId isNativeExpress = ${it.isNativeExpress} TopOn原生广告开始加载:getNativeAd后 title = $title, desc = $desc")
                // The event listener is attached to each handed-out ad, not at load time, so only
                // ads taken through here report onAdShown and onAdClicked.
                it.setNativeEventListener(atNativeNetworkListener)
                nativeBean = TopOnNative()
                nativeBean?.setNativeAd(it)
            }
        }

        TGLog.i(TAG, "TopOn原生广告开始加载:getNativeAd后")
        // Prefetch after taking the ad: for example, two quick calls make one request, because
        // isLoading stays true until a load callback clears it.
        if (atNativeAd != null && !isLoading) {
            isLoading = true
            TGLog.i(TAG, "TopOn原生广告开始加载1")
            atNativeAd?.let {
                it.makeAdRequest()
            }
        }
        return nativeBean
    }

    /**
     * False when the loader hasn't been created yet, or when the SDK status is null or not ready.
     */
    override fun isAdReady(): Boolean {
        atNativeAd?.let {
            if (it.checkAdStatus() != null) {
                val atAdInfo: ATAdStatusInfo? = it.checkAdStatus()
                if (atAdInfo?.isReady == true) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Exactly these four codes count as no-fill; every other code returns false.
     */
    override fun isNoFillAdErrorCode(code: String): Boolean {
        if ((StringUtils.equals(code, "1004"))
            || (StringUtils.equals(code, "20001"))
            || (StringUtils.equals(code, "200000"))
            || (StringUtils.equals(code, "4001"))) {
            return true;
        }
        return false
    }

    override fun loadAdvert(
        width: Int,
        height: Int,
        activity: Activity?,
        container: ViewGroup?,
        networkFirmId: Int?,
        isOpenBottomBar: Boolean?) {
        // Stores the container on the base field first; the local copies below are only used for
        // logging.
        this.container = container
        loadTimeout = false
        val container = this.container
        val callBack = callBack
        val nativeAd = atNativeAd
        TGLog.i(TAG, "activity = $activity, container = $container, callBack = $callBack, nativeAd = $nativeAd")//打印当前原生的状态
        // The fallback replaces adId for good, so later calls such as entryAdScenario also use the
        // configured id.
        if (StringUtils.isEmpty(adId)) {
            adId = config.nativeId
        }
        // Fails with "-7" and returns before any loader is built, so atNativeAd stays null until a
        // load runs after init.
        if (!TopOnInitParameters.initSdk) {
            callBack?.onAdLoadFail(
                errorCode = "-7",
                errorMessage = "Advert un-init"
            )
            return
        }
        // Uses the application context when no activity is given.
        val context = activity ?: TGApplication.getApplicationContext()
        // The loader is built only once; a later change to adId doesn't rebuild it while it is
        // non-null.
        if (atNativeAd == null) {
            atNativeAd = ATNative(context, adId, object : ATNativeNetworkListener {
                override fun onNativeAdLoaded() {
                    TGLog.i(TAG, "TopOn原生广告加载成功 placementId = $adId")
                    isLoading = false
                    val callBack = this@TopOnNativeAdvert.callBack
                    callBack?.onAdLoaded(loadSucc = false)
                }

                override fun onNativeAdLoadFail(adError: AdError?) {
                    isLoading = false
                    TGLog.i(TAG, "TopOn原生广告加载失败 placementId = $adId")
                    // A null AdError still ends in a failure callback, using "-999" and a fixed
                    // message.
                    adError?.let {
                        TGLog.i(TAG, "onNoAdError code = ${it.code}, msg = ${it.desc}")
                        val callBack = this@TopOnNativeAdvert.callBack
                        if (callBack != null) {
                            callBack.onAdLoadFail(
                                errorCode = it.code.toString(),
                                errorMessage = it.desc
                            )
                        }
                    } ?: run {
                        val callBack = this@TopOnNativeAdvert.callBack
                        if (callBack != null) {
                            callBack.onAdLoadFail(
                                errorCode = "-999",
                                errorMessage = "TopOn原生广告加载失败"
                            )
                        }
                    }
                }
            })
        }

        // Size extras are set on every load, so a new width and height apply to the request made
        // below.
        val map = TopOnThirdSDKInit.map(width, height)
        atNativeAd?.setLocalExtra(map)

        // Replaced on every load; its callbacks only log per-source attempts and results.
        atNativeAd?.setAdSourceStatusListener(object : ATAdSourceStatusListener {
            override fun onAdSourceAttempt(adInfo: ATAdInfo?) {
                TGLog.i(TAG, "onAdSourceAttempt adInfo = $adInfo")
            }

            override fun onAdSourceBiddingAttempt(adInfo: ATAdInfo?) {
                TGLog.i(TAG, "onAdSourceBiddingAttempt adInfo = $adInfo")
            }

            override fun onAdSourceBiddingFail(adInfo: ATAdInfo?, error: AdError?) {
                TGLog.i(TAG, "onAdSourceBiddingFail adInfo = $adInfo error = $error")
            }

            override fun onAdSourceBiddingFilled(adInfo: ATAdInfo?) {
                TGLog.i(TAG, "onAdSourceBiddingFilled adInfo = $adInfo")
            }

            override fun onAdSourceLoadFail(adInfo: ATAdInfo?, error: AdError?) {
                TGLog.i(TAG, "onAdSourceLoadFail adInfo = $adInfo error = $error")
            }

            override fun onAdSourceLoadFilled(adInfo: ATAdInfo?) {
                TGLog.i(TAG, "onAdSourceLoadFilled adInfo = $adInfo")
            }
        })

        TGLog.i(TAG, "TopOn原生广告 loadAd placementId = $adId, nativeAd = $atNativeAd, init = ${TopOnInitParameters.initSdk} isLoading = $isLoading width = $width height = $height")
        // If an ad is already cached, load success is reported at once without a new request, and
        // the pending flag is cleared.
        val readyNativeAd = atNativeAd
        if (readyNativeAd != null) {
            val atAdInfo: ATAdStatusInfo? = readyNativeAd.checkAdStatus()
            if (atAdInfo?.isReady == true) {
                TGLog.i(TAG, "TopOn原生广告已经准备好了")
                isLoading = false
                callBack?.onAdLoaded(loadSucc = false)
                return
            }
        }
        // The request below is made even if one is already pending; only the flag is guarded.
        if (!isLoading) {
            isLoading = true
        }
        TGLog.i(TAG, "TopOn原生广告开始加载2")
        atNativeAd?.let {
            it.makeAdRequest()
        }
    }

    /**
     * Shared by every ad handed out in getNativeAd; forwards impressions and clicks to callBack.
     */
    private val atNativeNetworkListener = object : ATNativeEventListener {
        override fun onAdImpressed(view: ATNativeAdView?, info: ATAdInfo?) {
            TGLog.i(TAG, "placementId = $adId, onAdImpressed showId = " + info?.showId + " networkFirmId = " + info?.networkFirmId + ", networkFirmName = " + info?.networkName + " networkFirmName2 = " + info?.networkFirmId?.let { TopOnConfig.getNetworkFirmName(it) } + ", p0 = " + view + ", p1 = " + info)
            var extraInfo = info?.networkFirmId?.let { TopOnConfig.getNetworkFirmName(it) }
            // With a null info, onAdShown gets null; otherwise extraInfo adds the network name
            // that TopOnConfig looks up from networkFirmId.
            var bean = if (null != info) AdInfo(
                info.adsourceId,
                info.networkFirmId,
                info.showId,
                info.placementId,
                info.segmentId,
                info.networkName,
                extraInfo,
            ) else null
            callBack?.onAdShown(bean)
        }

        override fun onAdClicked(view: ATNativeAdView?, info: ATAdInfo?) {
            TGLog.i(TAG, "onAdClicked showId = " + info?.showId + " networkFirmId = " + info?.networkFirmId + ", networkFirmName = " + info?.networkName + " networkFirmName2 = " + info?.networkFirmId?.let { TopOnConfig.getNetworkFirmName(it) } + ", p0 = " + view + ", p1 = " + info)
            callBack?.onAdClicked()
        }

        // The video callbacks only log and never reach callBack.
        override fun onAdVideoStart(view: ATNativeAdView?) {
            TGLog.i(TAG, "TopOn原生广告加载成功")
        }

        override fun onAdVideoEnd(view: ATNativeAdView?) {
            TGLog.i(TAG, "onAdVideoEnd")
        }

        override fun onAdVideoProgress(view: ATNativeAdView?, progress: Int) {
            TGLog.i(TAG, "onAdVideoProgress")
        }
    }
}
