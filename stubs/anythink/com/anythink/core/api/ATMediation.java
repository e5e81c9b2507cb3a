package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. The host side of mediation: it loads the registered custom adapters by class name and answers no fill when none fills.
 */
public final class ATMediation {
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

    /** Native loads keep the first CustomNativeAd the filling adapter hands back. */
    public static void loadNative(Context context, String placementId, Map<String, Object> localExtra, NativeResult result) {
        List<String> names = new ArrayList<>(ATSDK.getCustomAdapterConfigs().keySet());
        MAIN.post(() -> nextNative(context, placementId, localExtra, names, 0, result));
    }

    private static void nextNative(Context context, String placementId, Map<String, Object> localExtra, List<String> names,
            int index, NativeResult result) {
        for (int i = index; i < names.size(); i++) {
            com.anythink.nativead.unitgroup.api.CustomNativeAdapter adapter =
                    instantiate(names.get(i), com.anythink.nativead.unitgroup.api.CustomNativeAdapter.class);
            if (adapter == null) {
                continue;
            }
            final int nextIndex = i + 1;
            final String adapterName = names.get(i);
            Map<String, Object> serverExtra = new HashMap<>(ATSDK.getCustomMap());
            serverExtra.put("slot_id", placementId);
            serverExtra.put("unit_id", placementId);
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
                    com.anythink.nativead.unitgroup.api.CustomNativeAd first = null;
                    for (BaseAd ad : ads == null ? new BaseAd[0] : ads) {
                        if (ad instanceof com.anythink.nativead.unitgroup.api.CustomNativeAd) {
                            first = (com.anythink.nativead.unitgroup.api.CustomNativeAd) ad;
                            break;
                        }
                    }
                    if (first == null) {
                        onAdLoadError(ErrorCode.noADError, "no native ad in the response");
                        return;
                    }
                    done = true;
                    result.onFilled(new com.anythink.nativead.api.NativeAd(first, new ATAdInfo(placementId, adapterName,
                            adapter.getNetworkName(), 0, placementId + "-" + System.currentTimeMillis(), 0)));
                }

                @Override
                public void onAdLoadError(String errorCode, String errorMsg) {
                    if (done) {
                        return;
                    }
                    done = true;
                    adapter.destory();
                    MAIN.post(() -> nextNative(context, placementId, localExtra, names, nextIndex, result));
                }
            });
            return;
        }
        result.onFailed(ErrorCode.getErrorCode(ErrorCode.noADError, "", "no ad to fill"));
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Instantiates each registered adapter of the given type in turn until one fills. */
    public static <A extends ATBaseAdAdapter> void load(Context context, String placementId, Class<A> type,
            Map<String, Object> localExtra, Result<A> result) {
        List<String> names = new ArrayList<>();
        for (String name : ATSDK.getCustomAdapterConfigs().keySet()) {
            names.add(name);
        }
        MAIN.post(() -> next(context, placementId, type, localExtra, names, 0, result));
    }

    private static <A extends ATBaseAdAdapter> void next(Context context, String placementId, Class<A> type,
            Map<String, Object> localExtra, List<String> names, int index, Result<A> result) {
        for (int i = index; i < names.size(); i++) {
            A adapter = instantiate(names.get(i), type);
            if (adapter == null) {
                continue;
            }
            final int nextIndex = i + 1;
            final String adapterName = names.get(i);
            Map<String, Object> serverExtra = new HashMap<>(ATSDK.getCustomMap());
            serverExtra.put("slot_id", placementId);
            serverExtra.put("unit_id", placementId);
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
                    done = true;
                    result.onFilled(adapter, new ATAdInfo(placementId, adapterName, adapter.getNetworkName(), 0,
                            placementId + "-" + System.currentTimeMillis(), 0));
                }

                @Override
                public void onAdLoadError(String errorCode, String errorMsg) {
                    if (done) {
                        return;
                    }
                    done = true;
                    adapter.destory();
                    MAIN.post(() -> next(context, placementId, type, localExtra, names, nextIndex, result));
                }
            });
            return;
        }
        result.onFailed(ErrorCode.getErrorCode(ErrorCode.noADError, "", "no ad to fill"));
    }

    private static <A> A instantiate(String className, Class<A> type) {
        try {
            Class<?> cls = Class.forName(className);
            if (!type.isAssignableFrom(cls)) {
                return null;
            }
            return type.cast(cls.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
