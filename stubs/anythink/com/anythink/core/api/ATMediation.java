package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. The host side of
 * mediation: for a placement it loads the custom adapters of the placement's format by class name
 * from the mediation config (ATMediationConfig), in waterfall order, hands each its server extras
 * and takes the first fill; an adapter it cannot load is logged and skipped, and when none fills
 * the placement answers no fill.
 */
public final class ATMediation {
    private static final String TAG = "anythink";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Result<A extends ATBaseAdAdapter> {
        void onFilled(A adapter, ATAdInfo info);

        void onFailed(AdError error);
    }

    public interface NativeResult {
        void onFilled(com.anythink.nativead.api.NativeAd ad);

        void onFailed(AdError error);
    }

    private ATMediation() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Native loads keep the first CustomNativeAd the filling adapter hands back. */
    public static void loadNative(Context context, String placementId, Map<String, Object> localExtra, NativeResult result) {
        List<ATMediationConfig.Source> sources = ATMediationConfig.sources(CustomNativeAdapter.class);
        MAIN.post(() -> next(context, placementId, CustomNativeAdapter.class, localExtra, sources, 0, (adapter, info, ads) -> {
            for (BaseAd ad : ads == null ? new BaseAd[0] : ads) {
                if (ad instanceof CustomNativeAd) {
                    result.onFilled(new com.anythink.nativead.api.NativeAd((CustomNativeAd) ad, info));
                    return true;
                }
            }
            return false;
        }, result::onFailed));
    }

    /** Loads the placement through the ad sources of the given format until one fills. */
    public static <A extends ATBaseAdAdapter> void load(Context context, String placementId, Class<A> type,
            Map<String, Object> localExtra, Result<A> result) {
        List<ATMediationConfig.Source> sources = ATMediationConfig.sources(type);
        MAIN.post(() -> next(context, placementId, type, localExtra, sources, 0, (adapter, info, ads) -> {
            result.onFilled(adapter, info);
            return true;
        }, result::onFailed));
    }

    private interface Fill<A> {
        /** False when the fill holds nothing usable, which counts as no fill. */
        boolean filled(A adapter, ATAdInfo info, BaseAd[] ads);
    }

    private interface Fail {
        void failed(AdError error);
    }

    private static <A extends ATBaseAdAdapter> void next(Context context, String placementId, Class<A> type,
            Map<String, Object> localExtra, List<ATMediationConfig.Source> sources, int index, Fill<A> fill, Fail fail) {
        for (int i = index; i < sources.size(); i++) {
            ATMediationConfig.Source source = sources.get(i);
            A adapter = instantiate(source.adapter, type);
            if (adapter == null) {
                continue;
            }
            final int nextIndex = i + 1;
            Map<String, Object> serverExtra = new HashMap<>(ATSDK.getCustomMap());
            serverExtra.putAll(source.serverExtra);
            Log.i(TAG, "placement " + placementId + ": loading ad source " + source.adapter);
            adapter.internalLoad(context, serverExtra, localExtra == null ? new HashMap<>() : localExtra, new ATCustomLoadListener() {
                private boolean done;

                @Override
                public void onAdDataLoaded() {
                }

                @Override
                public void onAdCacheLoaded(BaseAd... ads) {
                    if (done) {
                        return;
                    }
                    ATAdInfo info = new ATAdInfo(placementId, source.adapter, adapter.getNetworkName(), 0,
                            placementId + "-" + System.currentTimeMillis(), 0);
                    if (fill.filled(adapter, info, ads)) {
                        done = true;
                        Log.i(TAG, "placement " + placementId + ": filled by " + source.adapter);
                    } else {
                        onAdLoadError(ErrorCode.noADError, "no ad in the response");
                    }
                }

                @Override
                public void onAdLoadError(String errorCode, String errorMsg) {
                    if (done) {
                        return;
                    }
                    done = true;
                    Log.i(TAG, "placement " + placementId + ": " + source.adapter + " no fill, code[" + errorCode
                            + "], msg[" + errorMsg + "]");
                    adapter.destory();
                    MAIN.post(() -> next(context, placementId, type, localExtra, sources, nextIndex, fill, fail));
                }
            });
            return;
        }
        Log.i(TAG, "placement " + placementId + ": no ad source filled");
        fail.failed(ErrorCode.getErrorCode(ErrorCode.noADError, "", "no ad to fill"));
    }

    private static <A> A instantiate(String className, Class<A> type) {
        try {
            Class<?> cls = Class.forName(className);
            if (type.isAssignableFrom(cls)) {
                return type.cast(cls.getDeclaredConstructor().newInstance());
            }
            Log.e(TAG, "adapter " + className + " is not a " + type.getSimpleName());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            Log.e(TAG, "adapter not exist: " + className + " (" + e + ")");
        }
        return null;
    }
}
