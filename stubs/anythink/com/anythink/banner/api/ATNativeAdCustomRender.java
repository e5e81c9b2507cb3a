package com.anythink.banner.api;

import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.api.NativeAd;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Renders a native ad that fills a banner slot.
 */
public interface ATNativeAdCustomRender {
    View getMediationViewFromNativeAd(NativeAd nativeAd, ATAdInfo adInfo);
}
