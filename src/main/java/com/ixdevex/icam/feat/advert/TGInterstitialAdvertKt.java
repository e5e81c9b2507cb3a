/*
 * 1800000 ms is 30 minutes, the default timeout for the interstitial cache guard.
 */
package com.ixdevex.icam.feat.advert;

public final class TGInterstitialAdvertKt {
    public static final long DEFAULT_INTERSTITIAL_CACHE_GUARD_TIMEOUT_MS = 1800000L;
}
