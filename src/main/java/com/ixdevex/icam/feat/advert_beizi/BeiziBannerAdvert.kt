/*
 * Banner adapter for BeiZis built on TGBannerAdvert. loadAdvert stores the container and activity
 * and fills in a default banner id. It also resolves a timeout and initializes the SDK itself when
 * BeiziAdvertInitializer has not already done so. isAdReady always reports false.
 */
package com.ixdevex.icam.feat.advert_beizi

import android.app.Activity
import android.view.ViewGroup
import com.beizi.fusion.BeiZis
import com.blankj.utilcode.util.ProcessUtils
import com.ixdevex.icam.feat.advert.AdvertSdkConfig
import com.ixdevex.icam.feat.advert.TGBannerAdvert
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGLog

internal class BeiziBannerAdvert(
    activity: Activity,
    container: ViewGroup? = null,
    adId: String = "",
    showDelay: Int? = 0
) : TGBannerAdvert(activity, container, adId, adLoadTimeoutMs = showDelay) {

    companion object {
        private const val TAG = "TGAdvertLog_BeiziBannerAdvert"
    }

    private val config = BeiziConfig()

    /**
     * These error codes are classed as no-fill rather than ordinary load failures.
     */
    override fun isNoFillAdErrorCode(code: String): Boolean {
        return StringUtils.equals(code, "1004") ||
            StringUtils.equals(code, "20001") ||
            StringUtils.equals(code, "200000") ||
            StringUtils.equals(code, "4001")
    }

    override fun isAdReady(): Boolean {
        return false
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
        // A null activity keeps the one stored earlier.
        activity?.let {
            this.activity = it
        }

        val container = this.container
        val callBack = this.callBack
        val isReady = isReady
        TGLog.i(TAG, "倍孜横幅广告 activity = $activity, container = $container, callBack = $callBack, isReady = $isReady, ")
        // An empty ad id falls back to the banner id from BeiziConfig.
        if (StringUtils.isEmpty(this.adId)){
            this.adId = config.bannerId
        }

        // A null or non-positive timeout falls back to adLoadTimeoutMs: a timeout of 0 with
        // showDelay 3000 resolves to 3000.
        val configuredTimeout = timeout.let {
            if (it == null || it <= 0){
                adLoadTimeoutMs
            } else {
                it
            }
        }
        val timeoutMs = configuredTimeout?.toInt()
        // The fallback init runs only in the main process and only if no earlier init happened. It
        // uses BeiziConfig's appId, and the stored individuation switch decides OAID access.
        if (BeiziInitParameters.initSdk || !ProcessUtils.isMainProcess()) {

        }else {
            BeiZis.init(this.activity?.applicationContext,
                config.appId, BeiziController(AdvertSdkConfig(isCanUseOaid = BeiziInitParameters.individuationEnabled)))

            BeiziInitParameters.initSdk = true
        }
    }

    override fun entryAdScenario(scenarioId: String) {
        TGLog.i(TAG, "entryAdScenario")
    }

    override fun closeAdvert() {
    }
}
