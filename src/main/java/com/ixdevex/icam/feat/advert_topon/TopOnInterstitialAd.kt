package com.ixdevex.icam.feat.advert_topon

import android.content.Context
import com.anythink.interstitial.api.ATInterstitial

/**
 * One TopOn interstitial placement together with whether its ad is on screen.
 */
class TopOnInterstitialAd(context: Context, placementId: String) : ATInterstitial(context, placementId) {

    var isAdShowing = false

    /**
     * Forgets the showing state and detaches every listener, so a dropped instance reports nothing.
     */
    fun closeAdvert() {
        isAdShowing = false
        setAdListener(null)
        setAdDownloadListener(null)
        setAdSourceStatusListener(null)
    }
}
