/*
 * Connects a QiMing native ad to the Evvitra bidding adapter. The constructor creates the QiMing
 * NativeAd and attaches one listener, and loadAd then requests the slotID. When onAdReceive gets a
 * result, it keeps the first item in adInfo, prices it, builds the display data, wraps that data
 * in nativeAdvert and reports load success. Rendering and view registration run later through
 * nativeAdvert's material listener, and registration also sends the win notice. The fields adInfo,
 * nativeAdvert and eventListener are shared between these callbacks and destroy, which nulls them,
 * so later calls find nothing to act on.
 */
package com.nordatra.ad.qiming.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.evvitra.ad.inland.base.adapter.EvvitraBaseAdAdapterNative;
import cn.evvitra.ad.inland.base.adapter.EvvitraBidderSource;
import cn.evvitra.ad.inland.base.adapter.EvvitraLossBiddingReason;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.javabean.EvvitraReportMaterialBean;
import cn.evvitra.ad.inland.base.natives.EvvitraNativeADEventListener;
import cn.evvitra.ad.inland.base.natives.EvvitraNativeAdDataPrivate;
import cn.evvitra.ad.inland.base.natives.EvvitraNativeAdImpMaterialListener;
import cn.evvitra.ad.inland.base.natives.EvvitraNativeAdvert;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import com.ja.adx.qiming.ad.NativeAd;
import com.ja.adx.qiming.ad.bean.NativeAdInfo;
import com.ja.adx.qiming.ad.listener.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Native adapter that wraps the QiMing NativeAd for Evvitra bidding. Every SDK callback catches
 * Throwable and uploads it, so errors never propagate back into the SDK.
 */
public class QiMingNative extends EvvitraBaseAdAdapterNative {
    /**
     * QiMing loader; it is created in the constructor and set to null by destroy, which turns
     * loadAd into a no-op.
     */
    public NativeAd nativeAd;
    /**
     * First ad from the latest onAdReceive; getPrice, isAdValid and the render and register
     * callbacks all read it.
     */
    public NativeAdInfo adInfo;
    /**
     * Listener supplied by registerNativeView; stays null until a view is registered.
     */
    public EvvitraNativeADEventListener eventListener;
    /**
     * Bidding listener set from outside; renderAD reports render success to it.
     */
    public EvvitraBiddingActionListener evvitraBiddingActionListener;
    /**
     * Wrapper passed to onAdLoadSuccess; renderAD sends the win price through it.
     */
    public EvvitraNativeAdvert nativeAdvert;

    /**
     * Base constructor runs first, so slotID and the config are available when the SDK listener is
     * built.
     */
    public QiMingNative(Context context, EvvitraAdapterADConfig evvitraAdapterADConfig, EvvitraBiddingLoadListener evvitraBiddingLoadListener) {
        super(context, evvitraAdapterADConfig, evvitraBiddingLoadListener);
        try {
            if (LogEvvitra.isSdkOpenLog) {
                LogEvvitra.e("QiMingNative:slotID=" + slotID);
            }
            nativeAd = new NativeAd(context);
            // A video-voice value of 0 in the config mutes playback, and any other value leaves
            // sound on.
            nativeAd.setMute(evvitraAdapterADConfig.getVideoVoice() == 0);
            nativeAd.setListener(new NativeAdListener() {
                @Override
                public void onAdClose(NativeAdInfo nativeAdInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog) {
                            LogEvvitra.e("QiMingNative onAdClose");
                        }
                        // Close is forwarded to the action listener and, once a view is
                        // registered, to eventListener too.
                        if (evvitraNativeActionListener != null) {
                            evvitraNativeActionListener.onClose();
                        }
                        if (eventListener != null) {
                            eventListener.onClose();
                        }
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onAdClick(NativeAdInfo nativeAdInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog) {
                            LogEvvitra.e("QiMingNative onAdClick");
                        }
                        if (evvitraNativeActionListener != null) {
                            evvitraNativeActionListener.onClick();
                        }
                        if (eventListener != null) {
                            eventListener.onClick();
                        }
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onAdExpose(NativeAdInfo nativeAdInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog) {
                            LogEvvitra.e("QiMingNative onAdExpose");
                        }
                        if (evvitraNativeActionListener != null) {
                            evvitraNativeActionListener.onExposure();
                        }
                        if (eventListener != null) {
                            eventListener.onExposure();
                        }
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onAdReceive(List<NativeAdInfo> nativeAdInfoList) {
                    try {
                        // Only the first ad is used. For a null or empty list, or a null first
                        // item, neither success nor failure is reported to
                        // evvitraBiddingLoadListener.
                        if (nativeAdInfoList != null && !nativeAdInfoList.isEmpty()) {
                            adInfo = nativeAdInfoList.get(0);
                            if (adInfo != null) {
                                // Price must be stored before handleReportMaterialBean runs,
                                // because that method reads the price field. For example, a bid
                                // price of 150 becomes the report's "150".
                                price = getPrice();
                                handleReportMaterialBean();
                                if (LogEvvitra.isSdkOpenLog) {
                                    LogEvvitra.e("QiMingNative onAdReceive price=" + price);
                                }
                                EvvitraNativeAdDataPrivate evvitraNativeAdDataPrivate = new EvvitraNativeAdDataPrivate();
                                evvitraNativeAdDataPrivate.setPrice(price);
                                evvitraNativeAdDataPrivate.setTitle(adInfo.getTitle());
                                evvitraNativeAdDataPrivate.setDescription(adInfo.getDesc());
                                List<String> imageList;
                                // When the multi-image list is null or empty, a one-element list
                                // holding the single image URL is used instead, so setImgList
                                // always gets a list object.
                                if (adInfo.getImageUrls() != null && !adInfo.getImageUrls().isEmpty()) {
                                    imageList = adInfo.getImageUrls();
                                } else {
                                    imageList = new ArrayList<>();
                                    imageList.add(adInfo.getImageUrl());
                                }
                                evvitraNativeAdDataPrivate.setImgList(imageList);
                                if (context != null) {
                                    // The platform logo is read from a drawable resource and cast
                                    // to BitmapDrawable to get its bitmap. The step is skipped
                                    // when context is null.
                                    evvitraNativeAdDataPrivate.setLogoBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.qiming_icon_platform_icon)).getBitmap());
                                }
                                evvitraNativeAdDataPrivate.setAdType("QIMING");
                                // 4: video material, 1: image material
                                if (adInfo.isVideo()) {
                                    evvitraNativeAdDataPrivate.setEvvitraNativeType(4);
                                } else {
                                    evvitraNativeAdDataPrivate.setEvvitraNativeType(1);
                                }
                                // Title and image URL are also written into the shared config,
                                // besides the data object.
                                evvitraAdapterADConfig.setAdTitle(adInfo.getTitle());
                                evvitraAdapterADConfig.setAdnMaterialUrl(adInfo.getImageUrl());
                                // Rendering, registration and win notices for this ad run through
                                // this listener. It captures adInfo via the enclosing instance, so
                                // a later onAdReceive or destroy changes which ad it acts on.
                                nativeAdvert = new EvvitraNativeAdvert(context, evvitraNativeAdDataPrivate, new EvvitraNativeAdImpMaterialListener() {
                                    @Override
                                    public void onAdRender(Context context, EvvitraNativeAdDataPrivate evvitraNativeAdDataPrivate) {
                                        try {
                                            if (adInfo != null) {
                                                // The container gets full width and content height
                                                // and is handed to the SDK, which builds the media
                                                // view inside it. That view becomes the adapter's
                                                // media view.
                                                FrameLayout qimingView = new FrameLayout(context);
                                                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                qimingView.setLayoutParams(layoutParams);
                                                View view = adInfo.getMediaView(qimingView);
                                                setAdMediaView(view);
                                            }
                                            // Render success is reported even when adInfo is null
                                            // and no media view was set.
                                            if (evvitraNativeActionListener != null) {
                                                evvitraNativeActionListener.onAdRenderSuccess();
                                            }
                                        } catch (Throwable e) {
                                            EvvitraSDkManager.getInstance().upLoadCatchException(e);
                                        }
                                    }

                                    @Override
                                    public void registerNativeView(Activity activity, ViewGroup viewGroup, List<View> list, List<View> list1, List<View> closeViewList, EvvitraNativeADEventListener evvitraNativeADEventListener) {
                                        // Base registration runs before the QiMing-specific
                                        // registration below, outside the try block.
                                        super.registerNativeView(activity, viewGroup, list, list1, closeViewList, evvitraNativeADEventListener);
                                        try {
                                            // Until a view is registered, eventListener is null,
                                            // so click, exposure and close events reach only
                                            // evvitraNativeActionListener. After this they go to
                                            // both.
                                            eventListener = evvitraNativeADEventListener;
                                            if (adInfo != null) {
                                                // The win notice is sent at registration time, with
                                                // the price read fresh from adInfo.
                                                adInfo.sendWinNotice(QiMingNative.this.getPrice());
                                                // The same container is passed as both view
                                                // arguments of registerView.
                                                adInfo.registerView(viewGroup, viewGroup);
                                                // Each non-null view in closeViewList is registered
                                                // as a close button, and null entries are skipped.
                                                if (closeViewList != null && !closeViewList.isEmpty()) {
                                                    for (View closeView : closeViewList) {
                                                        if (closeView != null) {
                                                            //注册广告关闭按钮
                                                            adInfo.registerCloseView(closeView);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Throwable throwable) {
                                            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                                        }
                                    }

                                    @Override
                                    public void notifyWinPrice(double v, EvvitraBidderSource evvitraBidderSource) {
                                        // Unlike the SDK callbacks, this method and the next have
                                        // no try/catch, so an exception from the action listener
                                        // propagates to the caller.
                                        if (LogEvvitra.isSdkOpenLog) {
                                            LogEvvitra.e("QiMingNative notifyWinPrice");
                                        }
                                        if (evvitraNativeActionListener != null) {
                                            evvitraNativeActionListener.notifyWinPrice(v, evvitraBidderSource);
                                        }
                                    }

                                    @Override
                                    public void notifyWinPriceFailure(double v, EvvitraBidderSource evvitraBidderSource, EvvitraLossBiddingReason evvitraLossBiddingReason) {
                                        if (evvitraNativeActionListener != null) {
                                            evvitraNativeActionListener.notifyWinPriceFailure(v, evvitraBidderSource, evvitraLossBiddingReason);
                                        }
                                    }

                                    @Override
                                    public void destroy() {

                                    }
                                });
                                // Success is reported only after nativeAdvert is fully built, so
                                // the receiver gets a usable wrapper.
                                if (evvitraBiddingLoadListener != null) {
                                    evvitraBiddingLoadListener.onAdLoadSuccess(nativeAdvert);
                                }
                            }
                        }

                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onAdFailed(com.ja.adx.qiming.ad.error.Error error) {
                    try {
                        // An empty message is sent when the SDK passes a null error.
                        String errorMsg = "";
                        if (error != null) {
                            errorMsg = error.getError();
                        }
                        if (LogEvvitra.isSdkOpenLog) {
                            LogEvvitra.e("QiMingNative onAdFailed:" + errorMsg);
                        }
                        if (evvitraBiddingLoadListener != null) {
                            // Failures always use code -1. The SDK's message is the only detail
                            // passed on.
                            evvitraBiddingLoadListener.onAdLoadFailure(-1, errorMsg);
                        }
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onRenderFailed(NativeAdInfo nativeAdInfo, com.ja.adx.qiming.ad.error.Error error) {
                    try {
                        if (LogEvvitra.isSdkOpenLog) {
                            LogEvvitra.e("QiMingNative onRenderFailed");
                        }
                        if (evvitraBiddingLoadListener != null) {
                            evvitraBiddingLoadListener.onAdLoadFailure(-1, "onRenderFailed");
                        }
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }
            });
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public boolean isAdValid() {
        try {
            if (adInfo != null) {
                return !adInfo.isOvertime();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
        return false;
    }

    @Override
    public void loadAd() {
        try {
            if (LogEvvitra.isSdkOpenLog) {
                LogEvvitra.e("QiMingNative loadAd");
            }
            if (nativeAd != null) {
                nativeAd.loadAd(slotID);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * Must be set before renderAD for the render-success callback to be delivered.
     */
    public void setEvvitraBiddingActionListener(EvvitraBiddingActionListener evvitraBiddingActionListener) {
        this.evvitraBiddingActionListener = evvitraBiddingActionListener;
    }

    /**
     * Reports a win for this adapter at its own current price, using OtherReason as the bidder
     * source. It then tells the bidding listener that rendering succeeded, passing no view.
     */
    public void renderAD() {
        try {
            if (LogEvvitra.isSdkOpenLog) {
                LogEvvitra.e("QiMingNative renderAD");
            }
            //竞胜回传
            if (nativeAdvert != null) {
                // This routes through nativeAdvert to the notifyWinPrice override above, which
                // forwards it to evvitraNativeActionListener.
                nativeAdvert.notifyWinPrice(getPrice(), EvvitraBidderSource.OtherReason);
            }
            if (evvitraBiddingActionListener != null) {
                evvitraBiddingActionListener.onAdRenderSuccess(null);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void destroy() {
        try {
            //销毁
            if (nativeAd != null) {
                nativeAd.release();
                nativeAd = null;
            }
            if (adInfo != null) {
                adInfo.release();
                adInfo = null;
            }
            if (nativeAdvert != null) {
                nativeAdvert.destroy();
                nativeAdvert = null;
            }
            // Clearing eventListener means later close, click or exposure callbacks reach only
            // evvitraNativeActionListener.
            evvitraBiddingActionListener = null;
            // Callbacks that still arrive for this ad therefore skip eventListener, and renderAD's
            // success notice is dropped.
            eventListener = null;
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public int getPrice() {
        int ecpm = -1;
        if (adInfo != null) {
            try {
                ecpm = adInfo.getBidPrice();
                if (LogEvvitra.isSdkOpenLog) {
                    LogEvvitra.e("QiMingNative getPrice=" + ecpm);
                }
            } catch (Throwable e) {
                EvvitraSDkManager.getInstance().upLoadCatchException(e);
            }
        }
        return ecpm;
    }

    @Override
    public EvvitraReportMaterialBean handleReportMaterialBean() {
        EvvitraReportMaterialBean evvitraReportMaterialBean = new EvvitraReportMaterialBean();
        try {
            if (adInfo != null) {
                // Concatenating with an empty string turns the int price into text, e.g. -1
                // becomes "-1".
                evvitraReportMaterialBean.setS_price(price + "");
                evvitraReportMaterialBean.setTitle(adInfo.getTitle());
                evvitraReportMaterialBean.setDescripition(adInfo.getDesc());
                evvitraReportMaterialBean.setImg_url(adInfo.getImageUrl());
                if (evvitraAdapterADConfig != null) {
                    evvitraAdapterADConfig.setEvvitraReportMaterialBean(evvitraReportMaterialBean);
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
        return evvitraReportMaterialBean;
    }
}
