/*
 * Adapts the ad SDK's native ads to the AnyThink custom native adapter in one of two modes, chosen
 * by the ly_express server flag: express ads, which the SDK renders itself, and feed ads, whose
 * assets are wrapped in LyNativeAd. loadCustomNetworkAd first reads the request parameters into
 * fields and fails early if the slot id is missing. It then initialises the SDK through the shared
 * LyCustomInitManager and dispatches by mode. If startBiddingRequest has already set isC2SBidding,
 * results go to mBiddingListener with the ad's eCPM and a LyBiddingNotice; otherwise they go to
 * mLoadListener as a normal cache load. The size, count and video fields are filled before each
 * load and read later by the SDK callbacks.
 */
package com.ixdevex.icam.feat.advert_topon.custom.adapter.fusion;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.ixdevex.icam.feat.advert_topon.custom.adapter.util.UIUtils;
import com.pelvavik.sdk.ads.AdSdk;
import com.pelvavik.sdk.ads.api.FeedAd;
import com.pelvavik.sdk.ads.api.NativeExpressAd;
import com.pelvavik.sdk.ads.config.AdCode;
import com.pelvavik.sdk.ads.interfaces.FusionAdNative;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LyCustomNativeAdapter extends CustomNativeAdapter {

    /**
     * Set from the ly_express server flag on each load; true selects loadNativeExpressAd, false
     * selects loadFeedAd.
     */
    boolean isExpress = false;
    String mUnitId;

    /**
     * Requested size in pixels, read from the localInfo keys key_width and key_height, with the
     * screen size as the default.
     */
    public int adWidth = 0;
    public int adHeight = 0;

    /**
     * Holds the last feed ad wrapped in loadFeedAd; in bidding mode, its eCPM and notice are what
     * gets reported.
     */
    LyNativeAd nativeAd = null;

    LyNativeExpressAd expressAd = null;

    /**
     * Video options copied from serverInfo into each LyNativeAd; the defaults are muted 0,
     * autoplay 1 and duration -1.
     */
    int mVideoMuted,mVideoAutoPlay,mVideoDuration;

    int mAdCount = 1;

    /**
     * Must be set before initRequestParams runs, because it forces the ad count to 1 and routes
     * results to the bidding listener.
     */
    boolean isC2SBidding = false;

    @Override
    public String getNetworkName() {
        return LyCustomInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkSDKVersion() {
        return LyCustomInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverInfo, Map<String, Object> localInfo) {
        initRequestParams(context, serverInfo, localInfo);

        // An empty or missing slot_id fails at once, without initialising the SDK.
        if(TextUtils.isEmpty(mUnitId)) {
            notifyATLoadFail("", "Ly unitId is empty.");
            return;
        }

        // Loading waits for SDK init; an init failure is reported as a load failure with an empty
        // error code.
        LyCustomInitManager.getInstance().initSDK(context, serverInfo, new MediationInitCallback() {
            @Override
            public void onFail(String message) {
                notifyATLoadFail("", message);
            }

            @Override
            public void onSuccess() {
                loadAd(LyCustomNativeAdapter.this, context, serverInfo);
            }
        });
    }

    /**
     * 标记为C2S竞价并发起加载
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverInfo, Map<String, Object> localInfo, ATBiddingListener biddingListener) {
        isC2SBidding = true;
        loadCustomNetworkAd(context, serverInfo, localInfo);
        // The bid result arrives later, through mBiddingListener, in the load callbacks.
        return true;
    }

    @Override
    public void destory() {
    }

    @Override
    public ATInitMediation getMediationInitManager() {
        return LyCustomInitManager.getInstance();
    }

    /**
     * 解析请求参数
     */
    public void initRequestParams(Context context, Map<String, Object> serverInfo, Map<String, Object> localInfo) {
        mUnitId = ATInitMediation.getStringFromMap(serverInfo, "slot_id");
        isExpress = ATInitMediation.getBooleanFromMap(serverInfo, "ly_express", false);
        try {
            // If reading either size throws, the load still continues; a field not yet assigned
            // keeps its earlier value, which is 0 on a fresh adapter.
            adWidth = ATInitMediation.getIntFromMap(localInfo, "key_width", (int) UIUtils.getScreenWidthPx(context));
            adHeight = ATInitMediation.getIntFromMap(localInfo, "key_height", (int) UIUtils.getScreenHeightPx(context));
        } catch (Exception e) {
            // ignore
        }

        // Outside bidding, the framework's requested count mRequestNum is passed to the SDK.
        mAdCount = isC2SBidding ? 1 : mRequestNum; // C2S竞价时，一次请求只加载一个广告

        int muted = ATInitMediation.getIntFromMap(serverInfo,"video_muted",0);
        int autoplay = ATInitMediation.getIntFromMap(serverInfo,"video_autoplay",1);
        int duration = ATInitMediation.getIntFromMap(serverInfo,"video_duration",-1);

        mVideoMuted = muted;
        mVideoAutoPlay = autoplay;
        mVideoDuration = duration;
    }

    @Override
    public String getNetworkPlacementId() {
        return mUnitId;
    }

    /**
     * Both loaders get the application context. Any Throwable raised while starting a load is
     * reported as a load failure with its message, so nothing escapes into the init callback.
     */
    private void loadAdByType(Context context, Map<String, Object> serverInfo) {
        try {
            if (isExpress) {
                loadNativeExpressAd(context.getApplicationContext(), serverInfo);
            } else {
                loadFeedAd(context.getApplicationContext(), serverInfo);
            }
        } catch (Throwable e) {
            notifyATLoadFail("", e.getMessage());
        }
    }

    public final void loadNativeExpressAd(Context context, Map<String, Object> serverInfo) {
        // The express view size is passed in dp, converted from the pixel fields.
        AdCode adCode = new AdCode.Builder().
                setCodeId(mUnitId).setAdCount(mAdCount).setExpressViewAcceptedSize(
                        UIUtils.px2dp(context,adWidth), UIUtils.px2dp(context,adHeight)
                )
                .build();

        AdSdk.getAdManager().createAdNative(context).loadNativeExpressAd(adCode, new FusionAdNative.NativeExpressAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                notifyATLoadFail(String.valueOf(code), message);
            }

            @Override
            public void onNativeExpressAdLoad(List<NativeExpressAd> list) {
                // A null or empty result list fails with code "0".
                if(list == null || list.isEmpty())
                {
                    notifyATLoadFail("0","Ad list is empty");
                    return;
                }
                // Only the first ad is rendered and reported; any further ads in the list are
                // ignored.
                NativeExpressAd firstAd = list.get(0);

                firstAd.setRenderListener(new NativeExpressAd.RenderListener() {
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The wrapper is created only after a successful render; a render failure
                        // reports "render fail" instead.
                        expressAd = new LyNativeExpressAd(list.get(0));
                        if(isC2SBidding) {
                            double ecpm = 0; //ECPM 为广告当前的预期收益，单位是人民币 分
                            if (mBiddingListener != null) {
                                ecpm = expressAd.mNativeExpressAD.getEcpm();
                                LyBiddingNotice notice = new LyBiddingNotice(expressAd);
                                // The token is the current time in milliseconds as text, and the
                                // wrapper is handed over as the cached ad together with the
                                // result.
                                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm,
                                        System.currentTimeMillis() + "", notice, ATAdConst.CURRENCY.RMB_CENT), expressAd);
                            }
                        } else {
                            if(mLoadListener != null) {
                                mLoadListener.onAdCacheLoaded(expressAd);
                            }
                        }
                    }

                    @Override
                    public void onRenderFail(View view, int code, String message) {
                        notifyATLoadFail("0","render fail");
                    }
                });

                firstAd.render();
            }
        });
    }

    /**
     * Feed ads pass the pixel sizes unconverted as the accepted image size.
     */
    public final void loadFeedAd(Context context, Map<String, Object> serverInfo) {
        AdCode adCode = new AdCode.Builder().
                setCodeId(mUnitId).setImgAcceptedSize(adWidth, adHeight).setAdCount(mAdCount).build();
        AdSdk.getAdManager().createAdNative(context).loadFeedAd(adCode, new FusionAdNative.FeedAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                notifyATLoadFail(code + "", message);
            }

            @Override
            public void onFeedAdLoad(List<FeedAd> list) {
                List<CustomNativeAd> nativeAdList = new ArrayList<>();

                if(list == null || list.isEmpty())
                {
                    notifyATLoadFail("","Ad list is empty");
                    return;
                }

                // Each returned FeedAd becomes a LyNativeAd with the shared video options.
                // nativeAd is overwritten on each pass, so after the loop it holds the last one.
                for (FeedAd feedAd : list) {
                    nativeAd = new LyNativeAd(context, feedAd,mVideoMuted,mVideoAutoPlay,mVideoDuration);
                    nativeAdList.add(nativeAd);
                }

                CustomNativeAd[] unifiedNativeAds = nativeAdList.toArray(new CustomNativeAd[nativeAdList.size()]);
                // In bidding mode only nativeAd is reported, with its own eCPM and notice; the
                // array is used only for a normal load.
                if(isC2SBidding) {
                    if(mBiddingListener != null) {
                        double ecpm = nativeAd.mUnifiedAdData.getEcpm(); //ECPM 为广告当前的预期收益，单位是人民币 分
                        LyBiddingNotice notice = new LyBiddingNotice(nativeAd);
                        mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm,
                                System.currentTimeMillis() + "", notice, ATAdConst.CURRENCY.RMB_CENT), nativeAd);
                    }
                } else {
                    if(mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded(unifiedNativeAds);
                    }
                }
            }
        });
    }

    /**
     * Static entry point called from the init success callback; it forwards to loadAdByType.
     */
    public static void loadAd(LyCustomNativeAdapter adapter, Context context, Map<String, Object> serverInfo) {
        adapter.loadAdByType(context, serverInfo);
    }

}
