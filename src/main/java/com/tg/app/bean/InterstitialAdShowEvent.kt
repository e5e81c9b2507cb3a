package com.tg.app.bean

import com.ixdevex.icam.feat.advert.AdInfo

/**
 * Posted on the event bus when an interstitial advert was shown (adInfo) or failed to show (null).
 */
data class InterstitialAdShowEvent(val adInfo: AdInfo?)
