package com.anythink.banner.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.banner.unitgroup.api.CustomBannerEventListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediation;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. A banner placement view: it loads through ATMediation and shows the view of the filled custom adapter.
 */
public class ATBannerView extends FrameLayout {
    private String placementId = "";
    private ATBannerExListener listener;
    private ATNativeAdCustomRender customRender;
    private Map<String, Object> localExtra = new HashMap<>();
    private CustomBannerAdapter adapter;

    public ATBannerView(Context context) {
        super(context);
    }

    public ATBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String id) {
        placementId = id == null ? "" : id;
    }

    public void setBannerAdListener(ATBannerExListener listener) {
        this.listener = listener;
    }

    public void setNativeAdCustomRender(ATNativeAdCustomRender render) {
        customRender = render;
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra = extra == null ? new HashMap<>() : new HashMap<>(extra);
    }

    public void loadAd() {
        ATMediation.load(getContext(), placementId, CustomBannerAdapter.class, localExtra, new ATMediation.Result<CustomBannerAdapter>() {
            @Override
            public void onFilled(CustomBannerAdapter filled, ATAdInfo info) {
                if (adapter != null) {
                    adapter.destory();
                }
                adapter = filled;
                removeAllViews();
                View view = filled.getBannerView();
                if (view != null) {
                    addView(view);
                }
                filled.setEventListener(new CustomBannerEventListener() {
                    @Override
                    public void onBannerAdShow() {
                        if (listener != null) {
                            listener.onBannerShow(info);
                        }
                    }

                    @Override
                    public void onBannerAdClicked() {
                        if (listener != null) {
                            listener.onBannerClicked(info);
                        }
                    }

                    @Override
                    public void onBannerAdClose() {
                        if (listener != null) {
                            listener.onBannerClose(info);
                        }
                    }
                });
                if (listener != null) {
                    listener.onBannerLoaded();
                }
            }

            @Override
            public void onFailed(AdError error) {
                if (listener != null) {
                    listener.onBannerFailed(error);
                }
            }
        });
    }

    public void destroy() {
        if (adapter != null) {
            adapter.destory();
            adapter = null;
        }
        removeAllViews();
    }
}
