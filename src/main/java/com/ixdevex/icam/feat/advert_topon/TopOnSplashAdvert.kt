/*
 * Loads and shows a TopOn splash ad through the shared TGSplashAdvert contract. loadAdvert records
 * the size and container, reuses an already loaded ad when it may, and otherwise creates one
 * TopOnSplashAd with a listener and starts a load whose timeout comes from the argument, then the
 * configured value, then a cold or hot default. The listener callbacks, loadAdvert and showAdvert
 * all share the flags canShowCurrentLoadedAd, isLoading, isAdShowing and loadTimeout. Those flags
 * decide whether an ad is shown in the container at once, reported as loaded for a later
 * showAdvert, or reported as failed or closed. closeAdvert drops the ad, so the next load starts
 * fresh.
 */
package com.ixdevex.icam.feat.advert_topon

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGSplashAdvert
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGLog

//开屏广告

class TopOnSplashAdvert(
    activity: Activity,
    container: ViewGroup? = null,
    coldMode: Boolean = false,
    adId: String = "",
    adLoadStrategyCode: Int? = 0,
) : TGSplashAdvert(activity, container, coldMode, adId, null, adLoadStrategyCode, false) {
    /**
     * Gives the fallback placement ids used when adId is empty: the splash id in cold mode and the
     * hot-start id otherwise.
     */
    private val config = TopOnConfig()

    /**
     * Created on the first loadAdvert and reused by later loads. closeAdvert sets it to null, so
     * the next loadAdvert builds a new instance with a new listener.
     */
    private var splashAd: TopOnSplashAd? = null

    /**
     * Copied on every loadAdvert. The values reach the SDK as local extras only when both are
     * positive, so zero means no size is passed.
     */
    private var width: Int = 0
    private var height: Int = 0

    /**
     * True only from onAdLoaded until a show, dismiss, error, close or new load clears it. Every
     * show path needs this flag and isAdReady together.
     */
    var canShowCurrentLoadedAd: Boolean = false

    companion object {
        const val TAG = "TGAdvertLog_TopOnSplashAdvert"
    }

    /**
     * Does nothing without a container. Otherwise it makes the container visible, sets its layout
     * height, marks the ad as showing and hands it to the SDK, then notifies the callback.
     */
    private fun showAd() {
        TGLog.i(
            TAG,
            "TopOn广告展示 showAd width = $width, height = $height"
        )
        // Sets the same size extras as the load step, because loadAdvert may have changed width
        // and height since the last load.
        if (width > 0 && height > 0) {
            val localExtra: MutableMap<String, Any> = HashMap()
            localExtra["key_width"] = width
            localExtra["key_height"] = height
            splashAd?.setLocalExtra(localExtra)
        }

        if (container != null) {
            container?.visibility = View.VISIBLE

            val makeHeight = height
            val childCount = container?.childCount
            TGLog.i(TAG, "TopOn广告展示 showAd makeHeight  height = $makeHeight ,childCount = $childCount")
            val params: ViewGroup.LayoutParams? = container?.layoutParams
            params?.height = height
            // Set before show() so the isAdShowing checks in onAdLoaded, onAdLoadTimeout and
            // showAdvert skip a second show of the same ad.
            splashAd?.isAdShowing = true
            splashAd?.show(activity, container)
            callBack?.adAdShowing()
        }
    }

    /**
     * Lets the shared layer report showing state. A value of true uses up the loaded ad, so
     * canShowCurrentLoadedAd cannot start it again.
     */
    override fun adShowing(showing: Boolean) {
        splashAd?.isAdShowing = showing
        if (showing) {
            canShowCurrentLoadedAd = false
        }
        TGLog.i(TAG, "showing = $showing canShowCurrentLoadedAd = $canShowCurrentLoadedAd")
    }

    override fun canShowCurrentLoadedAd(): Boolean {
        TGLog.i(TAG, "canShowCurrentLoadedAd = $canShowCurrentLoadedAd")
        return canShowCurrentLoadedAd
    }

    /**
     * Clears the show flag and releases the ad. Because splashAd becomes null, the next loadAdvert
     * creates a fresh TopOnSplashAd.
     */
    override fun closeAdvert() {
        TGLog.i(TAG, "TopOn广告关闭 splashAd = $splashAd")
        canShowCurrentLoadedAd = false
        splashAd?.closeAdvert()
        splashAd = null
    }

    override fun entryAdScenario(scenarioId: String) {
        TopOnSdkCompat.entrySplashAdScenario(splashAd, adId, scenarioId)
    }

    /**
     * Returns false when there is no ad yet. A not-ready result also logs the call stack so the
     * caller can be traced.
     */
    override fun isAdReady(): Boolean {
        val result = splashAd?.isAdReady() ?: false
        TGLog.i(TAG, "isAdReady result = $result")
        //未就绪时打印调用堆栈
        if (!result) {
            TGLog.trace(TAG)
        }
        return result
    }

    //TopOn 无填充类错误码
    override fun isNoFillAdErrorCode(errorCode: String): Boolean {
        // Compares exact strings against four codes only. Locally generated codes such as "-6" and
        // "-7" are never treated as no-fill.
        return StringUtils.equals(errorCode, "1004")
                || StringUtils.equals(errorCode, "20001")
                || StringUtils.equals(errorCode, "200000")
                || StringUtils.equals(errorCode, "4001")
    }

    //加载广告
    override fun loadAdvert(
        width: Int,
        height: Int,
        activity: Activity?,
        container: ViewGroup?,
        maxLoadTimeout: Int?,
        reLoadAd: Boolean?
    ) {
        // A null reLoadAd counts as false, which allows the reuse fast path below.
        val reLoadAdEnable = reLoadAd == true
        // The container is stored even when null. A null container means load-only mode: success
        // is reported with true and nothing is shown.
        this.container = container
        this.width = width
        this.height = height
        // Without SDK init the call fails with "-7" and returns early. The container and size set
        // above are still kept.
        if (!TopOnInitParameters.initSdk) {
            this.callBack?.onAdLoadFail("-7", "Advert un-init")
            return
        } else {
            // A null activity keeps the one from the constructor or an earlier call.
            if (activity != null) {
                this.activity = activity
            }
            TGLog.i(
                TAG,
                "activity = $activity" + ", container = ${this.container}" + ", coldMode = $coldMode" + ", callBack = $callBack" + ", splashAd = $splashAd" + " width = $width, height = $height"
            )
            TGLog.i(
                TAG,
                "entryAdScenario placementId = $adId" + ", reLoadAd = $reLoadAd"
            )

            // Enters the scenario before the readiness check, just as the other show paths do.
            TopOnSdkCompat.entrySplashAdScenario(splashAd, adId, "")
            // Fast path. For example, with reLoadAd false, an earlier load finished and the SDK
            // ready, the cached ad is reported and shown and no new load starts.
            if (!reLoadAdEnable && canShowCurrentLoadedAd && isAdReady()) {
                TGLog.i(TAG, "TopOn广告开始展示 container = ${this.container}")
                callBack?.onAdLoaded(this.container == null)
                if (this.container != null) {
                    if (this.splashAd != null && !this.splashAd!!.isAdShowing) {
                        showAd()
                    }
                }
                return
            }
            // Only an empty adId is replaced. The chosen id is stored in the field, so later loads
            // keep it even if coldMode-based selection would differ.
            if (StringUtils.isEmpty(adId)) {
                adId = if (coldMode) {
                    config.splashId
                } else {
                    config.hotStartId
                }
            }
            //超时：优先传入值，其次配置值，否则冷启动7秒、热启动5秒
            val tonLoadTimeoutMs = maxLoadTimeout.takeIf { it != null && it > 0 }
                ?: adLoadTimeoutMs.takeIf { it != null && it > 0 }
                ?: (7000.takeIf { coldMode } ?: 5000)

            // The listener and the timeout are fixed when the ad is created. A later loadAdvert
            // with another maxLoadTimeout still uses the ad built by the first call.
            if (splashAd == null) {
                splashAd = TopOnSplashAd(
                    this.activity,
                    adId,
                    object : TGSplashAdListenerCompat() {
                        // Marks the ad as showable first. What follows then decides between
                        // load-only reporting, dropping a late result and showing now.
                        override fun onAdLoaded(isTimeout: Boolean) {
                            splashAd?.isLoading = false
                            canShowCurrentLoadedAd = true

                            // Load duration for logging. It is 0 when splashAd is null.
                            val time = splashAd?.let { System.currentTimeMillis() - it.startLoadTime } ?: 0

                            TGLog.i(
                                TAG, "TopOn广告加载成功: placementId = $adId" + " ${this@TopOnSplashAdvert.container}" + " callback = $callBack" + ", isTimeout = $isTimeout" + " 加载时长:time = $time" + " container = ${this@TopOnSplashAdvert.container}" + " loadTimeout = ${splashAd?.loadTimeout}"
                            )
                            // The argument tells the callback whether this is a load-only call
                            // with no container.
                            callBack?.onAdLoaded(this@TopOnSplashAdvert.container == null)
                            if (this@TopOnSplashAdvert.container != null) {
                                // If the caller's own timeout has already fired, the ad is not
                                // shown here. canShowCurrentLoadedAd stays true, so showAdvert or
                                // a later fast path can still use it.
                                if (callBack?.isLoadAdTimeOut() == true) {
                                    TGLog.i(TAG, "isLoadAdTimeOut")
                                    return
                                }
                                // A load that arrives after the SDK timeout was handled in
                                // onAdLoadTimeout is not shown automatically.
                                if (isTimeout || splashAd?.loadTimeout == true) {
                                    TGLog.i(TAG, "isLoadAdTimeOut")
                                    // 如果已经超时，直接返回
                                    return
                                }
                                TGLog.i(
                                    TAG,
                                    "entryAdScenario placementId = $ $adId"
                                )
                                TopOnSdkCompat.entrySplashAdScenario(splashAd, adId, "")
                                // Shows at once when the SDK confirms readiness. If it does not,
                                // the code falls through and the caller is told the ad closed.
                                if (canShowCurrentLoadedAd && isAdReady()) {
                                    TGLog.i(
                                        TAG,
                                        "TopOn广告开始展示 onAdLoaded-isAdReady sAdShowing == ${splashAd?.isAdShowing}"
                                    )

                                    if (splashAd != null && !splashAd!!.isAdShowing) {
                                        showAd()
                                    }
                                    return
                                }
                                TGLog.i(TAG, "onAdClosed")
                                callBack?.onAdClosed()
                            } else {
                                // With no container in cold mode, onAdClosed is sent right after
                                // onAdLoaded. In hot mode only the loaded report is sent.
                                if (coldMode) {
                                    callBack?.onAdClosed()
                                }
                            }
                        }

                        // Clears the show flag and reports failure only when useful. A timeout or
                        // an ad already showing suppresses the report.
                        override fun onNoAdError(error: AdError?) {
                            splashAd?.isLoading = false
                            canShowCurrentLoadedAd = false
                            val time = splashAd?.let { System.currentTimeMillis() - it.startLoadTime } ?: 0
                            TGLog.i(
                                TAG, "TopOnAd广告加载失败 placementId = $adId" + " loadTimeout = ${splashAd?.loadTimeout}" + " 加载时长:time = $time" + " adShowing = ${splashAd?.isAdShowing}"
                            )
                            // If splashAd is null, both comparisons are false, so no failure is
                            // reported.
                            if (splashAd?.loadTimeout == false && splashAd?.isAdShowing == false) {
                                if (error != null) {
                                    TGLog.i(
                                        TAG, "onNoAdError code = ${error.code}, msg = ${error.desc}"
                                    )
                                    // The SDK error code is passed on as a string, so
                                    // isNoFillAdErrorCode can classify it.
                                    callBack?.onAdLoadFail(error.code.toString(), error.desc)
                                } else {
                                    callBack?.onAdLoadFail("0", "Unknown Error")
                                }
                            }
                        }

                        // Sets loadTimeout, so a later onAdLoaded does not auto-show and a later
                        // onNoAdError stays silent until onAdShow resets it.
                        override fun onAdLoadTimeout() {
                            splashAd?.isLoading = false
                            TGLog.i(
                                TAG,
                                "TopOn广告加载超时 onAdLoadTimeout placementId = ${adId} container = ${this@TopOnSplashAdvert.container}"
                            )
                            splashAd?.loadTimeout = true
                            if (this@TopOnSplashAdvert.container != null) {
                                // When the caller has already timed out, it handles the outcome
                                // itself, so nothing is reported from here.
                                if (this@TopOnSplashAdvert.callBack?.isLoadAdTimeOut() == true) {
                                    TGLog.i(TAG, "isLoadAdTimeOut")
                                    return
                                }
                                TGLog.i(
                                    TAG,
                                    "entryAdScenario placementId = ${adId}"
                                )
                                TopOnSdkCompat.entrySplashAdScenario(splashAd, adId, "")
                                // An ad may have loaded by the time the SDK timeout fires. In that
                                // case it is reported with false and shown in the container
                                // instead of failing.
                                if (canShowCurrentLoadedAd && isAdReady()) {
                                    TGLog.i(
                                        TAG,
                                        "TopOn广告开始展示 TonAdLoadTimeout-isAdReady container = ${this@TopOnSplashAdvert.container} adShowing = ${splashAd?.isAdShowing}"
                                    )

                                    if (splashAd != null && !splashAd!!.isAdShowing) {
                                        callBack?.onAdLoaded(false)
                                        showAd()
                                    }
                                    return
                                }
                                // Reports the "-6" timeout only when no ad is on screen. If
                                // splashAd is null, nothing is reported.
                                if (splashAd != null
                                    && !splashAd!!.isAdShowing
                                ) {
                                    callBack?.onAdLoadFail(
                                        "-6",
                                        "TopOnAd timeout"
                                    )
                                }
                            } else {
                                // Load-only mode: a ready ad counts as loaded, passing true.
                                // Otherwise the same "-6" failure applies.
                                if (canShowCurrentLoadedAd && isAdReady()) {
                                    callBack?.onAdLoaded(true)
                                    return
                                }
                                if (splashAd != null && !splashAd!!.isAdShowing) {
                                    callBack?.onAdLoadFail(
                                        "-6",
                                        "TopOnAd timeout"
                                    )
                                }
                            }
                        }

                        // Resets the load flags on display, so the ad cannot be started again and
                        // later errors are no longer hidden by the timeout flag.
                        override fun onAdShow(adInfo: ATAdInfo?) {
                            splashAd?.isLoading = false
                            splashAd?.isAdShowing = true

                            splashAd?.loadTimeout = false

                            canShowCurrentLoadedAd = false
                            TGLog.i(
                                TAG,
                                "TopOn广告展示成功 + adInfo = $adInfo" + " placementId = ${adId}"
                            )
                            adInfo?.let {
                                TGLog.i(
                                    TAG,
                                    "onAdShow networkFirmId = ${it.getNetworkFirmId()}" + ", showId = ${it.getShowId()}" + ", channel = ${it.getChannel()}" + "  subChannel = ${it.getSubChannel()}" + ", networkFirmName = ${it.getNetworkName()}" + "  networkFirmName2 = ${TopOnConfig.getNetworkFirmName(it.getNetworkFirmId())}"
                                )
                            }
                            // Clears the readiness field of the TGSplashAdvert base class once the
                            // ad is on screen.
                            isReady = false
                            // Passes null to onAdShown when the SDK gave no adInfo. Otherwise it
                            // maps the SDK fields plus the network name found from the firm id.
                            callBack?.onAdShown(adInfo?.let {
                                AdInfo(
                                    it.getAdsourceId(),
                                    it.getNetworkFirmId(),
                                    it.getShowId(),
                                    it.getPlacementId(),
                                    it.getSegmentId(),
                                    it.getNetworkName(),
                                    TopOnConfig.getNetworkFirmName(it.getNetworkFirmId())
                                )
                            })
                        }

                        override fun onAdClick(adInfo: ATAdInfo?) {
                            TGLog.i(
                                TAG,
                                "TopOn广告点击 adInfo = $adInfo"
                            )
                            callBack?.onAdClicked()
                        }

                        // Clears isAdShowing so a later load can show again through the
                        // isAdShowing checks. It then reports the close.
                        override fun onAdDismiss(
                            adInfo: ATAdInfo?, extraInfo: ATSplashAdExtraInfo?
                        ) {
                            splashAd?.isLoading = false
                            splashAd?.isAdShowing = false
                            canShowCurrentLoadedAd = false
                            TGLog.i(
                                TAG,
                                "TopOn广告关闭 adInfo = $adInfo , extraInfo = $extraInfo placementId = $adId"
                            )
                            adInfo?.let {
                                TGLog.i(
                                    TAG,
                                    "onAdDismiss networkFirmId = ${it.getNetworkFirmId()}" + ", showId = ${it.getShowId()}" + ", channel = ${it.getChannel()}" + "  subChannel = ${it.getSubChannel()}" + " networkFirmName = ${it.getNetworkName()}" + " networkFirmName2 = ${TopOnConfig.getNetworkFirmName(it.getNetworkFirmId())}"
                                )
                            }
                            callBack?.onAdClosed()
                        }

                        // The deeplink, download-confirm and reward callbacks below only log, and
                        // only when adInfo is non-null.
                        override fun onDeeplinkCallback(adInfo: ATAdInfo?, isSuccess: Boolean) {
                            adInfo?.let {
                                TGLog.i(
                                    TAG, "onDeeplinkCallback adInfo = $adInfo , isSuccess = $isSuccess"
                                )
                            }
                        }

                        override fun onDownloadConfirm(
                            context: Context?,
                            adInfo: ATAdInfo?,
                            confirmInfo: ATNetworkConfirmInfo?
                        ) {
                            adInfo?.let {
                                TGLog.i(
                                    TAG,
                                    "onDownloadConfirm context = $context , adInfo = $adInfo , confirmInfo = $confirmInfo"
                                )
                            }
                        }

                        override fun onSplashAdRewardCompat(adInfo: ATAdInfo?) {
                            adInfo?.let { TGLog.i(TAG, "onSplashAdReward adInfo = $adInfo") }
                        }
                    },
                    tonLoadTimeoutMs
                )
            }

            // Applies the size to the ad before each load, including when the ad was reused from
            // an earlier call.
            if (width > 0 && height > 0) {
                val localExtra: MutableMap<String, Any> = HashMap()
                localExtra["key_width"] = width
                localExtra["key_height"] = height
                splashAd?.setLocalExtra(localExtra)
            }

            TGLog.i(
                TAG,
                "TopOn广告 loadAd placementId = $adId" + ", splashAd = $splashAd" + ", init = ${TopOnInitParameters.initSdk}" + " isLoading = ${splashAd?.isLoading}" + " timeoutMs = $tonLoadTimeoutMs"
            )
            // Cleared before loading, so an ad from an earlier load is not shown while this one is
            // in progress. onAdLoaded sets it again.
            canShowCurrentLoadedAd = false
            splashAd?.loadAd()
        }
    }

    /**
     * Shows an ad loaded earlier in load-only mode into the given view group. If no ad is pending
     * and ready, it does nothing and reports nothing.
     */
    override fun showAdvert(viewGroup: ViewGroup) {
        TGLog.i(TAG, "entryAdScenario placementId = $adId")
        TopOnSdkCompat.entrySplashAdScenario(splashAd, adId, "")
        if (canShowCurrentLoadedAd && isAdReady()) {
            TGLog.i(TAG, "TopOn广告开始展示 fun showAdvert viewGroup = $viewGroup")
            // Replaces the stored container. Since viewGroup is non-null, the callback below
            // always receives false.
            this.container = viewGroup
            callBack?.onAdLoaded(this.container == null)
            if (this.container != null) {
                if (splashAd != null && !splashAd!!.isAdShowing) {
                    showAd()
                }
            }
        }
    }
}
