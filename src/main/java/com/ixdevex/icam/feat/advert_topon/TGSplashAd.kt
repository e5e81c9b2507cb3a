/*
 * Wraps the SDK splash ad and adds preLoadAd, which registers a bidding and caching config for one
 * named splash adapter and loads no ad itself.
 */
package com.ixdevex.icam.feat.advert_topon

import android.content.Context
import com.anythink.core.api.ATCustomAdapterConfig
import com.anythink.core.api.ATSDK
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashExListener

open class TGSplashAd(
    context: Context,
    private val placementId: String,
    listener: ATSplashExListener,
    timeout: Int,
) : ATSplashAd(context, placementId, listener, timeout) {

    fun preLoadAd() {
        //Octopus adjust parameter
        val customAdapterConfig = ATCustomAdapterConfig.Builder()
            .realTimeBidSwitch(true)
            .adCacheTime((30 * 60 * 1000).toLong())
            .build()
        // The config is keyed by the adapter's class name string, and its cache time of 30 * 60 *
        // 1000 works out to 1,800,000 ms, thirty minutes.
        ATSDK.addCustomAdapterConfig(
            "com.octopus.ad.topon.OctopusATSplashAdapter",
            customAdapterConfig
        )

    }
}
