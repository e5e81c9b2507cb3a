/*
 * Loads a TopOn banner into a container view and forwards the SDK's banner events to the shared
 * callBack. loadAdvert reuses one ATBannerView, picks the placement id, sizes and re-attaches the
 * view, and then either reports an init failure or installs the listener and custom renderer
 * before starting the load. The isReady flag is shared by all of these: success, show and refresh
 * callbacks set it, while failure, close and closeAdvert clear it. isAdReady reads it together
 * with the view, and closeAdvert destroys the view so that the next loadAdvert builds a new one.
 */
package com.ixdevex.icam.feat.advert_topon

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.anythink.banner.api.ATBannerExListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.AdError
import com.ixdevex.icam.feat.advert.TGBannerAdvert
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGLog

class TopOnBannerAdvert(
    activity: Activity, container: ViewGroup? = null, adId: String = "", integer: Int? = 0
) : TGBannerAdvert(
    activity, container, adId, null, integer
) {

    /**
     * The banner is created lazily in loadAdvert and reused across calls until closeAdvert
     * destroys it and sets this back to null.
     */
    private var bannerAd: ATBannerView? = null
    private val config = TopOnConfig()
    /**
     * The width and height are kept in fields because the custom render lambda runs later and
     * reads them then, so it always uses the size from the most recent loadAdvert call.
     */
    private var width = 0
    private var height = 0

    override fun loadAdvert(
        width: Int,
        height: Int,
        activity: Activity?,
        container: ViewGroup?,
        adLoadTimeoutMs: Int?,
        cached: Boolean?,
    ) {
        // The container is overwritten on every call, even with null; in that case addView and the
        // visibility changes in the callbacks do nothing.
        this.container = container
        if (bannerAd == null) {
            // If the activity argument is null, the view is built with the activity given to the
            // constructor.
            bannerAd = ATBannerView(activity ?: this.activity)
        }
        TGLog.i(
            TAG,
            "activity = $activity, container = ${this.container}, callBack = $callBack, splashAd = $bannerAd, width = $width, height = $height"
        )

        // An empty adId falls back to the configured banner id, so "" becomes config.bannerId.
        if (StringUtils.isEmpty(adId)) {
            adId = config.bannerId
        }
        // The stored activity is replaced only when a non-null one is passed.
        activity?.let { this.activity = it }

        // A null or non-positive argument falls back to the field. For example, 0 yields
        // this.adLoadTimeoutMs, while 3000 yields 3000L.
        val adLoadTimeout = if (adLoadTimeoutMs == null || adLoadTimeoutMs <= 0) {
            this.adLoadTimeoutMs
        } else {
            adLoadTimeoutMs
        }?.toLong()

        this.width = width
        this.height = height
        // The ready flag is cleared before each load, so isAdReady stays false until one of the
        // success callbacks runs.
        isReady = false
        bannerAd?.placementId = adId
        // The next line detaches the view from any earlier parent, because addView throws if the
        // view still has one, which happens when the reused view is loaded again.
        bannerAd?.layoutParams = FrameLayout.LayoutParams(width, height)
        (bannerAd?.parent as? ViewGroup)?.removeView(bannerAd)
        // When the SDK is not initialised, "-7" is reported, and the view is left detached and not
        // loaded.
        if (!TopOnInitParameters.initSdk) {
            callBack?.onAdLoadFail("-7", "Advert un-init")
        } else {
            this.container?.addView(bannerAd)
            // The listener is replaced on every load, so its callbacks always write to this
            // instance's current container and flag.
            bannerAd?.setBannerAdListener(object : ATBannerExListener {
                // A failed auto refresh is only logged; isReady and callBack are left unchanged.
                override fun onBannerAutoRefreshFail(errorCode: AdError?) {
                    TGLog.i(TAG, "onBannerAutoRefreshFail")
                    errorCode?.let {
                        TGLog.i(TAG, "onBannerAutoRefreshFail code = ${it.code}, msg = ${it.desc}")
                    }
                }

                // An auto refresh marks the banner ready without notifying callBack.
                override fun onBannerAutoRefreshed(info: ATAdInfo?) {
                    TGLog.i(TAG, "onBannerAutoRefreshed")
                    isReady = true
                    info?.let {
                        TGLog.i(
                            TAG,
                            "onAdShow networkFirmId = ${it.networkFirmId}, showId = ${it.showId}, channel = ${it.channel}  subChannel = ${it.subChannel}, networkFirmName = ${it.networkName}"
                        )
                    }
                }

                override fun onBannerClicked(adInfo: ATAdInfo?) {
                    TGLog.i(TAG, "TopOn Banner广告点击 adInfo = $adInfo")
                    callBack?.onAdClicked()

                }

                override fun onBannerClose(adInfo: ATAdInfo?) {
                    TGLog.i(TAG, "TopOn Banner广告关闭 adInfo = $adInfo")
                    isReady = false
                    adInfo?.let {
                        TGLog.i(
                            TAG,
                            "onAdShow networkFirmId = ${it.networkFirmId}, showId = ${it.showId}, channel = ${it.channel}  subChannel = ${it.subChannel}, networkFirmName =${it.networkName}  networkFirmName2 = ${TopOnConfig.getNetworkFirmName(it.networkFirmId)}"
                        )
                    }
                    callBack?.onAdClosed()
                }

                override fun onBannerFailed(error: AdError?) {
                    TGLog.i(TAG, "TopOn Banner广告加载失败")
                    isReady = false
                    // The container is hidden on failure; onBannerLoaded makes it visible again on
                    // a later success.
                    this@TopOnBannerAdvert.container?.visibility = View.GONE
                    if (error != null) {
                        TGLog.i(TAG, "onNoAdError code = ${error.code}, msg = ${error.desc}")
                        callBack?.onAdLoadFail(error.code.toString(), error.desc)
                    } else {
                        // A null error is reported as code "0".
                        callBack?.onAdLoadFail("0", "Unknown Error")
                    }
                }

                override fun onBannerLoaded() {
                    TGLog.i(TAG, "TopOn Banner广告加载成功")
                    isReady = true
                    this@TopOnBannerAdvert.container?.visibility = View.VISIBLE
                    callBack?.onAdLoaded()
                }

                override fun onBannerShow(adInfo: ATAdInfo?) {
                    TGLog.i(TAG, "TopOn Banner广告展示成功 + adInfo = $adInfo")
                    adInfo?.let {
                        TGLog.i(
                            TAG,
                            "onAdShow networkFirmId = ${it.networkFirmId}, showId = ${it.showId},  channel = ${it.channel}  subChannel = ${it.subChannel}, networkFirmName = ${it.networkName}  networkFirmName2 = ${
                                TopOnConfig.getNetworkFirmName(it.networkFirmId)
                            }"
                        )
                    }
                    isReady = true
                    // Showing also sets ready, and onAdShown always receives null here.
                    callBack?.onAdShown(null)
                }

                override fun onDeeplinkCallback(isRefresh: Boolean, adInfo: ATAdInfo?, isSuccess: Boolean) {
                    TGLog.i(TAG, "onDeeplinkCallback")
                    TGLog.i(TAG, "onDeeplinkCallback isRefresh = $isRefresh, adInfo = $adInfo, isSuccess = $isSuccess")
                }

                override fun onDownloadConfirm(
                    context: Context?, adInfo: ATAdInfo?, confirmInfo: ATNetworkConfirmInfo?
                ) {
                    TGLog.i(TAG, "onDownloadConfirm")
                    TGLog.i(TAG, "onDownloadConfirm Context = $context, adInfo = $adInfo, confirmInfo = $confirmInfo")
                }

            })

            TGLog.i(TAG, "Td = $adId, bannerAd = $bannerAd, init = ${TopOnInitParameters.initSdk}")
            // The renderer builds the ad view from the native ad info using this.activity and the
            // stored width and height, read at render time.
            bannerAd?.setNativeAdCustomRender { nativeAdInfo, adInfo ->
                TGLog.i(
                    TAG, "NativeAdCustomRender TopOn Banner广告 renderAdView p0 = $nativeAdInfo p1 = $adInfo"
                )
                adInfo?.let {
                    TGLog.i(
                        TAG,
                        "NativeAdCustomRender networkFirmId = ${it.networkFirmId}, showId = ${it.showId}, channel = ${it.channel}  subChannel = ${it.subChannel}, networkFirmName = ${it.networkName}"
                    )
                }
                MediationNativeAdUtil.getViewFromNativeAd(
                    this.activity, nativeAdInfo, adInfo, this.width, this.height
                )
            }
            // The load starts only after the listener and renderer are set.
            bannerAd?.loadAd()
        }
    }

    override fun isAdReady(): Boolean {
        // This returns false after closeAdvert, which clears the view, and before any success
        // callback.
        return bannerAd != null && isReady
    }

    /**
     * Codes are compared as exact strings: "1004" counts as no fill, while "1005" or "01004" do
     * not.
     */
    override fun isNoFillAdErrorCode(errorCode: String): Boolean {
        var noFill = StringUtils.equals(errorCode, "1004")
        noFill = noFill || StringUtils.equals(errorCode, "20001")
        noFill = noFill || StringUtils.equals(errorCode, "200000")
        noFill = noFill || StringUtils.equals(errorCode, "4001")
        return noFill
    }

    /**
     * The view is destroyed and then cleared, so the next loadAdvert creates a fresh ATBannerView;
     * a second call does nothing to the view.
     */
    override fun closeAdvert() {
        TGLog.i(TAG, "TopOnBanner广告关闭closeAdvert = $bannerAd")
        isReady = false
        this.bannerAd?.let {
            it.destroy()
            this.bannerAd = null
        }
    }

    override fun entryAdScenario(scenario: String) {
        // The view passed here is null before the first load or after closeAdvert.
        TopOnSdkCompat.entryBannerAdScenario(bannerAd, adId, scenario)
    }

    companion object {
        private const val TAG = "TGAdvertLog_ToponBanner"
    }
}
