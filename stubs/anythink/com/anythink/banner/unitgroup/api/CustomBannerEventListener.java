package com.anythink.banner.unitgroup.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. How a custom banner adapter reports show events.
 */
public interface CustomBannerEventListener {
    void onBannerAdShow();

    void onBannerAdClicked();

    void onBannerAdClose();
}
