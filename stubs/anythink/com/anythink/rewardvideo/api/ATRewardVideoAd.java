package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATEventInterface;
import com.anythink.core.api.ATMediation;
import com.anythink.core.api.AdError;
import com.anythink.core.api.ErrorCode;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. A reward-video placement: it loads through ATMediation and shows the filled custom adapter.
 */
public class ATRewardVideoAd {
    private final Context context;
    private final String placementId;
    private ATRewardVideoListener listener;
    private ATAdSourceStatusListener sourceStatusListener;
    private Map<String, Object> localExtra = new HashMap<>();
    private CustomRewardVideoAdapter adapter;
    private ATAdInfo adInfo;
    private boolean loading;

    public ATRewardVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
        sourceStatusListener = listener;
    }

    public void setAdDownloadListener(ATEventInterface listener) {
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra = extra == null ? new HashMap<>() : new HashMap<>(extra);
    }

    public void load() {
        if (loading) {
            return;
        }
        loading = true;
        ATMediation.load(context, placementId, CustomRewardVideoAdapter.class, localExtra, new ATMediation.Result<CustomRewardVideoAdapter>() {
            @Override
            public void onFilled(CustomRewardVideoAdapter filled, ATAdInfo info) {
                loading = false;
                adapter = filled;
                adInfo = info;
                if (sourceStatusListener != null) {
                    sourceStatusListener.onAdSourceLoadFilled(info);
                }
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }

            @Override
            public void onFailed(AdError error) {
                loading = false;
                if (listener != null) {
                    listener.onRewardedVideoAdFailed(error);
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

    public void show(Activity activity) {
        final CustomRewardVideoAdapter shown = adapter;
        final ATAdInfo info = adInfo;
        adapter = null;
        if (shown == null) {
            return;
        }
        shown.internalShow(activity, new CustomRewardedVideoEventListener() {
            @Override
            public void onRewardedVideoAdPlayStart() {
                if (listener != null) {
                    listener.onRewardedVideoAdPlayStart(info);
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd() {
                if (listener != null) {
                    listener.onRewardedVideoAdPlayEnd(info);
                }
            }

            @Override
            public void onRewardedVideoAdPlayFailed(String errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onRewardedVideoAdPlayFailed(ErrorCode.getErrorCode(ErrorCode.adShowError, errorCode, errorMsg), info);
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed(info);
                }
                shown.destory();
            }

            @Override
            public void onRewardedVideoAdPlayClicked() {
                if (listener != null) {
                    listener.onRewardedVideoAdPlayClicked(info);
                }
            }

            @Override
            public void onReward() {
                if (listener != null) {
                    listener.onReward(info);
                }
            }
        });
    }
}
