/*
 * Ad event callback extended with splash countdown, skip and empty-ad events.
 */
package com.ixdevex.icam.feat.advert;

public interface TGSplashAdvertEventCallback extends TGAdvertEventCallback {
    void onCountDownFinish();

    void onSkipClicked();

    void onAdEmpty();
}
