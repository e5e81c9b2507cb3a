package com.anythink.core.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. How a custom adapter reports its load result to the mediation.
 */
public interface ATCustomLoadListener {
    void onAdDataLoaded();

    void onAdCacheLoaded(BaseAd... ads);

    void onAdLoadError(String errorCode, String errorMsg);
}
