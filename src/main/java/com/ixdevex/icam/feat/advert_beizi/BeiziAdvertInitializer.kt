/*
 * Initializes the BeiZis ad SDK at most once, and only in the main process, through the shared
 * BeiziInitParameters object. The first successful call records the appId and appKey there and
 * sets initSdk, so later calls do nothing and the banner and splash classes skip their own
 * fallback init. An optional AdInitChecker can refuse the work under the key "beizi".
 */
package com.ixdevex.icam.feat.advert_beizi

import android.content.Context
import com.beizi.fusion.BeiZis
import com.blankj.utilcode.util.ProcessUtils
import com.ixdevex.icam.feat.advert.AdInitChecker
import com.ixdevex.icam.feat.advert.AdvertInitializer
import com.ixdevex.icam.feat.advert.AdvertSdkConfig
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGLog

internal class BeiziAdvertInitializer : AdvertInitializer {

    private val TAG = "TGAdvertLog_BeiziAdvertInitializer"

    private val beiziConfig = BeiziConfig()

    override fun init(
        context: Context,
        config: AdvertSdkConfig,
        appId: String,
        appKey: String?,
        initChecker: AdInitChecker?
    ) {
        // The app key is masked as *** when present, or logged as null when absent.
        TGLog.i(
            TAG,
            "倍孜广告appId = $appId, appKey = ${if (appKey == null) null else "***"}" +
                    "initChecker = $initChecker" +
                    "config = $config"
        )

        if (ProcessUtils.isMainProcess()) {
            if (!BeiziInitParameters.initSdk) {
                // A refusal returns before initSdk is set, so a later call can try again.
                if (initChecker != null && !initChecker.initAd("beizi")) {
                    TGLog.i(TAG, "initChecker = false")
                    return
                }

                BeiziInitParameters.apply {
                    this.appId = appId
                    this.appKey = appKey
                }

                // An empty appId falls back to the id from BeiziConfig, and the resolved id is the
                // one passed to the SDK.
                if (StringUtils.isEmpty(BeiziInitParameters.appId)){
                    BeiziInitParameters.appId = beiziConfig.appId
                }

                // BeiziController turns the given AdvertSdkConfig into the SDK's device-data
                // permissions.
                BeiZis.init(context.applicationContext,
                    BeiziInitParameters.appId, BeiziController(config))

                BeiziInitParameters.initSdk = true

                TGLog.i(TAG, "倍孜广告初始化 appId = ${BeiziInitParameters.appId}")
            }
        }
    }
}
