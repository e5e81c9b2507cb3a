package com.anythink.interstitial.unitgroup.api;

import com.anythink.core.api.AdError;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. How a custom interstitial adapter reports show events.
 */
public interface CustomInterstitialEventListener {
    void onInterstitialAdShow();

    void onInterstitialAdClicked();

    void onInterstitialAdClose();

    default void onInterstitialAdVideoStart() {
    }

    default void onInterstitialAdVideoEnd() {
    }

    default void onInterstitialAdVideoError(String errorCode, String errorMsg) {
    }
}
