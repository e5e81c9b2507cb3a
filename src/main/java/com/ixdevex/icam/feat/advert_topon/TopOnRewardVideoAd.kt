package com.ixdevex.icam.feat.advert_topon

import android.content.Context
import com.anythink.rewardvideo.api.ATRewardVideoAd

/**
 * One TopOn reward-video placement together with whether its ad is on screen.
 */
class TopOnRewardVideoAd(context: Context, placementId: String) : ATRewardVideoAd(context, placementId) {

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
