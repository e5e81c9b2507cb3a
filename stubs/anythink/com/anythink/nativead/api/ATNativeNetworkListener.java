package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Native load events.
 */
public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError error);
}
