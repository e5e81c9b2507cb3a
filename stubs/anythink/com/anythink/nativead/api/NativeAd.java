package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATEventInterface;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. A filled native ad as the app sees it; it wraps the custom adapter CustomNativeAd.
 */
public class NativeAd {
    private final CustomNativeAd ad;
    private final ATAdInfo adInfo;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private ATNativeView renderedIn;

    public NativeAd(CustomNativeAd ad, ATAdInfo adInfo) {
        this.ad = ad;
        this.adInfo = adInfo;
        ad.setEventListener(new CustomNativeAd.EventListener() {
            @Override
            public void onAdImpressed() {
                if (eventListener != null) {
                    eventListener.onAdImpressed(asAdView(), NativeAd.this.adInfo);
                }
            }

            @Override
            public void onAdClicked() {
                if (eventListener != null) {
                    eventListener.onAdClicked(asAdView(), NativeAd.this.adInfo);
                }
            }

            @Override
            public void onAdVideoStart() {
                if (eventListener != null) {
                    eventListener.onAdVideoStart(asAdView());
                }
            }

            @Override
            public void onAdVideoEnd() {
                if (eventListener != null) {
                    eventListener.onAdVideoEnd(asAdView());
                }
            }

            @Override
            public void onAdVideoPlayFail(String errorCode, String errorMsg) {
            }
        });
    }

    private ATNativeAdView asAdView() {
        return renderedIn instanceof ATNativeAdView ? (ATNativeAdView) renderedIn : null;
    }

    public ATNativeMaterial getAdMaterial() {
        return ad;
    }

    public ATAdInfo getAdInfo() {
        return adInfo;
    }

    public boolean isNativeExpress() {
        return ad.isNativeExpress();
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        dislikeListener = listener;
    }

    public void setAdDownloadListener(ATEventInterface listener) {
    }

    public void renderAdContainer(ATNativeView view, View selfRenderView) {
        renderedIn = view;
        if (view != null && selfRenderView != null && selfRenderView.getParent() == null) {
            view.removeAllViews();
            view.addView(selfRenderView);
        }
    }

    public void prepare(ATNativeView view, ATNativePrepareInfo prepareInfo) {
        renderedIn = view;
        ad.prepare(view, prepareInfo == null ? new ATNativePrepareInfo() : prepareInfo);
        if (prepareInfo != null && prepareInfo.getCloseView() != null) {
            prepareInfo.getCloseView().setOnClickListener(v -> {
                if (dislikeListener != null) {
                    dislikeListener.onAdCloseButtonClick(asAdView(), adInfo);
                }
            });
        }
        if (eventListener != null) {
            eventListener.onAdImpressed(asAdView(), adInfo);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destory() {
        ad.destroy();
    }

    public Bitmap getAdLogo() {
        return ad.getAdLogo();
    }
}
