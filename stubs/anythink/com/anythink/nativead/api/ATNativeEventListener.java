package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Native show events.
 */
public interface ATNativeEventListener {
    void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo);

    void onAdClicked(ATNativeAdView view, ATAdInfo adInfo);

    void onAdVideoStart(ATNativeAdView view);

    void onAdVideoEnd(ATNativeAdView view);

    void onAdVideoProgress(ATNativeAdView view, int progress);
}
