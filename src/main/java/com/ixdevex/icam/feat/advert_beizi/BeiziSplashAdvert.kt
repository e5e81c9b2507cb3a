/*
 * Splash adapter for BeiZis built on TGSplashAdvert. loadAdvert either shows an ad loaded earlier
 * or creates a SplashAd once, ensures the SDK is initialized and starts a load. The AdListener
 * callbacks update isReady and forward events to callBack. With a container, the ad is shown as
 * soon as it loads unless the caller reports a timeout; without one, hot-start ads stay ready for
 * showAdvert and cold-mode ads are reported closed. closeAdvert cancels and drops the SplashAd, so
 * the next load builds a new one.
 */
package com.ixdevex.icam.feat.advert_beizi

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.beizi.fusion.AdListener
import com.beizi.fusion.BeiZis
import com.beizi.fusion.SplashAd
import com.blankj.utilcode.util.ProcessUtils
import com.blankj.utilcode.util.SizeUtils
import com.ixdevex.icam.feat.advert.AdvertSdkConfig
import com.ixdevex.icam.feat.advert.TGSplashAdvert
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGLog

class BeiziSplashAdvert(
    activity: Activity,
    container: ViewGroup? = null,
    coldMode: Boolean = false,
    adId: String = "",
    showDelay: Int? = 0
) : TGSplashAdvert(activity, container, coldMode, adId, null, showDelay, false) {

    /**
     * Reused across loads until closeAdvert clears it.
     */
    private var splashAd: SplashAd? = null

    private val config = BeiziConfig()

    private val TAG = "TGAdvertLog_BeiziSplashAdvert"

    /**
     * These error codes are classed as no-fill rather than ordinary load failures.
     */
    override fun isNoFillAdErrorCode(code: String): Boolean {
        return StringUtils.equals(code, "3") ||
                StringUtils.equals(code, "10140") ||
                StringUtils.equals(code, "20001")
    }

    override fun isAdReady(): Boolean {
        // isReady is set only by the listener, so an instance on its own is not enough.
        return splashAd != null && isReady
    }

    override fun loadAdvert(
        width: Int,
        height: Int,
        activity: Activity?,
        container: ViewGroup?,
        timeout: Int?,
        flag: Boolean?
    ) {
        this.container = container
        activity?.let {
            this.activity = it
        }

        TGLog.i(
            TAG,
            "activity = $activity, container = ${this.container}, coldMode = $coldMode, " +
                    "callBack = $callBack, isReady = $isReady, splashAd = $splashAd"
        )

        // Preloaded path: onAdLoaded gets true when there is no container, and only a container
        // triggers the show.
        if (isAdReady()) {
            callBack?.onAdLoaded(this.container == null)
            if (this.container != null) {
                // Cleared before showing so the same ad cannot be shown a second time.
                isReady = false
                TGLog.i(TAG, "倍孜广告开始展示")
                this.container!!.visibility = View.VISIBLE
                splashAd?.show(this.container)
            }
        } else {
            // An empty ad id is chosen by mode: splashId for a cold start, otherwise hotStartId.
            if (StringUtils.isEmpty(adId)){
                adId = if (this@BeiziSplashAdvert.coldMode){
                    config.splashId
                } else {
                    config.hotStartId
                }
            }

            // A null or non-positive timeout falls back to adLoadTimeoutMs.
            val configuredTimeout = timeout.let {
                if (it == null || it <= 0){
                    adLoadTimeoutMs
                } else {
                    it
                }
            }

            // A final fallback of 5000: timeout null with adLoadTimeoutMs 0 gives 5000, and
            // timeout 3000 gives 3000.
            val timeoutMs = if (configuredTimeout == null || configuredTimeout <= 0) 5000 else configuredTimeout.toInt()
            // The listener, ad id and timeout are bound only when the instance is created, so
            // later loads reuse the values from the first load.
            if (splashAd == null) {
                splashAd = SplashAd(this.activity, null, adId,
                    object : AdListener {
                        override fun onAdClicked() {
                            TGLog.i(TAG, "倍孜广告点击")
                            callBack?.onAdClicked()
                        }

                        override fun onAdClosed() {
                            TGLog.i(TAG, "倍孜广告关闭")
                            isReady = false
                            callBack?.onAdClosed()
                        }

                        override fun onAdFailedToLoad(msg: Int) {
                            TGLog.i(TAG, "倍孜广告加载失败，code = $msg")
                            isReady = false
                            callBack?.onAdLoadFail(msg.toString(), "")
                        }

                        override fun onAdLoaded() {
                            TGLog.i(TAG, "倍孜广告加载成功: ${this@BeiziSplashAdvert.container}")
                            // The argument is true when no container was supplied.
                            callBack?.onAdLoaded(this@BeiziSplashAdvert.container == null)

                            if (this@BeiziSplashAdvert.container != null) {
                                // If the caller has already timed out, the ad is kept ready for
                                // showAdvert instead of being shown now.
                                if (callBack?.isLoadAdTimeOut() == true){
                                    TGLog.i(TAG, "isLoadAdTimeOut")
                                    isReady = true
                                } else {
                                    // 开屏广告显示
                                    this@BeiziSplashAdvert.container!!.visibility = View.VISIBLE
                                    splashAd?.show(this@BeiziSplashAdvert.container)
                                }
                            } else {
                                // With no container, a hot start keeps the ad for later, while
                                // cold mode discards it and reports it closed.
                                if (!coldMode) {
                                    isReady = true
                                } else {
                                    isReady = false
                                    callBack?.onAdClosed()
                                }
                            }
                        }

                        override fun onAdShown() {
                            TGLog.i(TAG, "倍孜广告展示成功")
                            // A shown ad is used up, so it is no longer ready.
                            isReady = false
                            callBack?.onAdShown(null)
                        }

                        override fun onAdTick(millisUntilFinished: Long) {

                        }
                    }, timeoutMs)
            }

            // The SDK is initialized before loadAd when BeiziAdvertInitializer has not done it, in
            // the main process only.
            if (BeiziInitParameters.initSdk || !ProcessUtils.isMainProcess()) {

            } else {
                BeiZis.init(
                    this.activity.applicationContext,
                    config.appId,
                    BeiziController(AdvertSdkConfig(isCanUseOaid = BeiziInitParameters.individuationEnabled))
                )

                BeiziInitParameters.initSdk = true
            }

            TGLog.i(TAG, "倍孜广告loadAd = $splashAd, splashId = $adId, timeoutMs = $timeoutMs")
            // The pixel width and height are converted to dp for the SDK request.
            splashAd?.loadAd(SizeUtils.px2dp(width.toFloat()), SizeUtils.px2dp(height.toFloat()))
        }
    }

    override fun entryAdScenario(scenarioId: String) {
        TGLog.i(TAG, "entryAdScenario")
    }

    /**
     * If an earlier load gave a container, that container is made visible while the ad is shown in
     * viewGroup.
     */
    override fun showAdvert(viewGroup: ViewGroup) {
        if (isAdReady()) {
            TGLog.i(TAG, "Beizi广告开始展示")
            // false tells the callback that a container is involved, matching the container path
            // in loadAdvert.
            callBack?.onAdLoaded(false)
            container?.visibility = View.VISIBLE
            splashAd?.show(viewGroup)
        }
    }

    override fun closeAdvert() {
        TGLog.i(TAG, "倍孜广告关闭closeAdvert = $splashAd")
        // Dropping the instance makes the next loadAdvert create a fresh SplashAd with the current
        // ad id and timeout.
        splashAd?.cancel(activity)
        splashAd = null
    }
}
