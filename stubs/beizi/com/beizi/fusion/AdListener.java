package com.beizi.fusion;

/*
 * Stand-in for the BeiZi (fusion) ad SDK, which no registry serves. It keeps the init settings and
 * answers every load with no fill, as an ad service with nothing to show would.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdFailedToLoad(int errorCode);

    void onAdClosed();

    void onAdTick(long millisUntilFinished);

    void onAdClicked();
}
