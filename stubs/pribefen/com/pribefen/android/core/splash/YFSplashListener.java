package com.pribefen.android.core.splash;

import com.pribefen.android.model.YFAdError;

/*
 * Stand-in for the YF (pribefen) ad SDK, which no registry serves. Splash events.
 */
public interface YFSplashListener {
    void onAdSuccess();

    void onAdFailed(YFAdError error);

    void onAdExposure();

    void onAdClicked();

    void onAdClosed();

    void onAdRenderFailed();
}
