package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATEventInterface;
import com.anythink.core.api.ATMediation;
import com.anythink.core.api.AdError;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.anythink.splashad.unitgroup.api.CustomSplashEventListener;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. A splash placement: it loads through ATMediation and shows the filled custom adapter.
 */
public class ATSplashAd {
    private final Context context;
    private final String placementId;
    private final int timeout;
    private ATSplashExListener listener;
    private ATEventInterface downloadListener;
    private ATAdSourceStatusListener sourceStatusListener;
    private Map<String, Object> localExtra = new HashMap<>();
    private CustomSplashAdapter adapter;
    private ATAdInfo adInfo;
    private boolean loading;

    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int timeout) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
        this.timeout = timeout;
    }

    public ATSplashAd(Context context, String placementId, ATSplashExListener listener) {
        this(context, placementId, listener, 5000);
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setAdListener(ATSplashExListener listener) {
        this.listener = listener;
    }

    public void setAdDownloadListener(ATEventInterface listener) {
        this.downloadListener = listener;
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
        this.sourceStatusListener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra = extra == null ? new HashMap<>() : new HashMap<>(extra);
    }

    public void loadAd() {
        if (loading) {
            return;
        }
        loading = true;
        ATMediation.load(context, placementId, CustomSplashAdapter.class, localExtra, new ATMediation.Result<CustomSplashAdapter>() {
            @Override
            public void onFilled(CustomSplashAdapter filled, ATAdInfo info) {
                loading = false;
                adapter = filled;
                adInfo = info;
                if (sourceStatusListener != null) {
                    sourceStatusListener.onAdSourceLoadFilled(info);
                }
                if (listener != null) {
                    listener.onAdLoaded(false);
                }
            }

            @Override
            public void onFailed(AdError error) {
                loading = false;
                if (listener != null) {
                    listener.onNoAdError(error);
                }
            }
        });
    }

    public boolean isAdReady() {
        return adapter != null && adapter.isAdReady();
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loading, isAdReady(), adInfo);
    }

    public void show(Activity activity, ViewGroup container) {
        final CustomSplashAdapter shown = adapter;
        final ATAdInfo info = adInfo;
        adapter = null;
        if (shown == null) {
            return;
        }
        shown.internalShow(activity, container, new CustomSplashEventListener() {
            @Override
            public void onSplashAdShow() {
                if (listener != null) {
                    listener.onAdShow(info);
                }
            }

            @Override
            public void onSplashAdClicked() {
                if (listener != null) {
                    listener.onAdClick(info);
                }
            }

            @Override
            public void onSplashAdDismiss() {
                if (listener != null) {
                    listener.onAdDismiss(info, new ATSplashAdExtraInfo(0));
                }
                shown.destory();
            }

            @Override
            public void onSplashAdShowFail(AdError error) {
                if (listener != null) {
                    listener.onAdDismiss(info, new ATSplashAdExtraInfo(-1));
                }
                shown.destory();
            }
        });
    }

    public void onDestory() {
        if (adapter != null) {
            adapter.destory();
            adapter = null;
        }
        listener = null;
    }
}
