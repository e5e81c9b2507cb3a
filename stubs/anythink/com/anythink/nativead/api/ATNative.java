package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.api.ATMediation;
import com.anythink.core.api.AdError;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. A native placement: it loads through ATMediation and caches the ad a custom adapter hands back.
 */
public class ATNative {
    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private ATAdSourceStatusListener sourceStatusListener;
    private Map<String, Object> localExtra = new HashMap<>();
    private NativeAd cached;
    private boolean loading;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra = extra == null ? new HashMap<>() : new HashMap<>(extra);
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
        sourceStatusListener = listener;
    }

    public void makeAdRequest() {
        if (loading) {
            return;
        }
        loading = true;
        ATMediation.loadNative(context, placementId, localExtra, new ATMediation.NativeResult() {
            @Override
            public void onFilled(NativeAd ad) {
                loading = false;
                cached = ad;
                if (sourceStatusListener != null) {
                    sourceStatusListener.onAdSourceLoadFilled(ad.getAdInfo());
                }
                if (listener != null) {
                    listener.onNativeAdLoaded();
                }
            }

            @Override
            public void onFailed(AdError error) {
                loading = false;
                if (listener != null) {
                    listener.onNativeAdLoadFail(error);
                }
            }
        });
    }

    /** Hands out the cached ad once. */
    public NativeAd getNativeAd() {
        NativeAd ad = cached;
        cached = null;
        return ad;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loading, cached != null, cached == null ? null : cached.getAdInfo());
    }
}
