package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Native close-button events.
 */
public abstract class ATNativeDislikeListener {
    public abstract void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo adInfo);
}
