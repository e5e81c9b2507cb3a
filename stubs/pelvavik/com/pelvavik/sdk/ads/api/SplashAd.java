package com.pelvavik.sdk.ads.api;

import android.view.ViewGroup;

/*
 * Stand-in for the pelvavik fusion ad SDK, which no registry serves. Ad objects as the SDK hands them out; the stand-in never creates one.
 */
public interface SplashAd {
    interface AdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdClose();

        void onAdExposure();
    }

    void setAdInteractionListener(AdInteractionListener listener);

    double getEcpm();

    boolean isValid();

    void showAd(ViewGroup container);

    void destroy();
}
