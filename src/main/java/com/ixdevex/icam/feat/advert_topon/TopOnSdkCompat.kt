/*
 * Sends scenario-entry calls for each TopOn ad format to the SDK's static entryAdScenario, keyed
 * only by placement id and scenario id. Every method takes an ad instance but never reads it, so
 * callers may pass null, for example before the ad object exists. The splash method takes a
 * TGSplashAd yet calls ATSplashAd's static method.
 */
package com.ixdevex.icam.feat.advert_topon

import com.anythink.banner.api.ATBannerView
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.nativead.api.ATNative
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.splashad.api.ATSplashAd

object TopOnSdkCompat {
    fun entryBannerAdScenario(adview: ATBannerView?, placementId: String, scenarioId: String) {
        ATBannerView.entryAdScenario(placementId, scenarioId)
    }

    fun entryInterstitialAdScenario(
        interstitial: ATInterstitial?,
        placementId: String,
        scenarioId: String
    ) {
        ATInterstitial.entryAdScenario(placementId, scenarioId)
    }

    fun entryNativeAdScenario(nativeAd: ATNative?, placementId: String, scenarioId: String) {
        ATNative.entryAdScenario(placementId, scenarioId)
    }

    fun entryRewardVideoAdScenario(
        rewardVideo: ATRewardVideoAd?,
        placementId: String,
        scenarioId: String
    ) {
        ATRewardVideoAd.entryAdScenario(placementId, scenarioId)
    }

    fun entrySplashAdScenario(splashAd: TGSplashAd?, placementId: String, scenarioId: String) {
        ATSplashAd.entryAdScenario(placementId, scenarioId)
    }
}
