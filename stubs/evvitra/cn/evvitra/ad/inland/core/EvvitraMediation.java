package cn.evvitra.ad.inland.core;

import android.app.Application;
import android.content.Context;
import android.view.View;

import cn.evvitra.ad.inland.base.adapter.BaseAdAdapter;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionRewardListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.init.EvvitraMediaInitCallback;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterInitConfig;
import cn.evvitra.ad.inland.base.natives.EvvitraNativeAdvert;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;
import cn.evvitra.ad.inland.core.config.EvvitraAdError;
import cn.evvitra.ad.inland.core.init.EvvitraSDk;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. The host side of its own mediation: for a slot it loads the network adapters that its
 * mediation config names (as the real SDK takes them from its dashboard) by class name, starts each
 * with the network's app id and asks it for the network's position; the first bid fills the slot,
 * and when no adapter bids the slot answers no fill.
 */
public final class EvvitraMediation {
    private static final String QIMING = "com.nordatra.ad.qiming.adapter.QiMingAdapter";

    /** Evvitra slot id, network adapter class, network app id, network position id. */
    private static final String[][] SOURCES = {
            {"evvitra-splash", QIMING, "qiming-app", "qiming-splash"},
            {"evvitra-interstitial", QIMING, "qiming-app", "qiming-interstitial"},
            {"evvitra-reward", QIMING, "qiming-app", "qiming-reward"},
            {"evvitra-native", QIMING, "qiming-app", "qiming-native"},
            {"evvitra-banner", QIMING, "qiming-app", "qiming-banner"},
    };

    /** Asks an adapter for one format. */
    public interface Loader {
        void load(BaseAdAdapter adapter, EvvitraAdapterADConfig config);
    }

    public interface Result {
        /** The adapter that bid, its price, and its ad for a native slot (else null). */
        void onFilled(BaseAdAdapter adapter, int price, EvvitraNativeAdvert nativeAdvert);

        void onFailed(EvvitraAdError error);
    }

    /** What a shown ad does, as the adapter reports it; a placement overrides what its listener hears. */
    public abstract static class Actions implements EvvitraBiddingActionRewardListener {
        @Override public void onAdRenderSuccess(View view) { }
        @Override public void onAdRenderFailure(int code, String message) { }
        @Override public void onAdShowFailure(int code, String message) { }
        @Override public void onAdExposure() { }
        @Override public void onAdClick() { }
        @Override public void onAdClose() { }
    }

    private EvvitraMediation() {
    }

    public static void load(Context context, String slotId, Loader loader, Result result) {
        NoFill.post(() -> next(context, slotId, loader, result, 0));
    }

    /** The winning adapter renders its ad, reporting to the placement's actions. */
    public static void win(BaseAdAdapter adapter, Actions actions) {
        if (adapter != null) {
            adapter.setEvvitraBiddingActionListener(actions);
            adapter.setEvvitraBiddingActionRewardListener(actions);
            adapter.notifyWinPrice(false);
        }
    }

    public static EvvitraAdError error(int code, String message) {
        return new EvvitraAdError(String.valueOf(code), message);
    }

    private static void next(Context context, String slotId, Loader loader, Result result, int index) {
        for (int i = index; i < SOURCES.length; i++) {
            String[] source = SOURCES[i];
            if (!source[0].equals(slotId)) {
                continue;
            }
            BaseAdAdapter adapter = instantiate(source[1]);
            if (adapter == null) {
                continue;
            }
            final int nextIndex = i + 1;
            EvvitraBiddingLoadListener bids = new EvvitraBiddingLoadListener() {
                private boolean done;

                @Override
                public void onAdLoadSuccess(int price) {
                    filled(price, null);
                }

                @Override
                public void onAdLoadSuccess(EvvitraNativeAdvert nativeAdvert) {
                    filled(0, nativeAdvert);
                }

                private void filled(int price, EvvitraNativeAdvert nativeAdvert) {
                    if (!done) {
                        done = true;
                        LogEvvitra.e("slot " + slotId + ": filled by " + source[1] + " price=" + price);
                        result.onFilled(adapter, price, nativeAdvert);
                    }
                }

                @Override
                public void onAdLoadFailure(int code, String message) {
                    if (!done) {
                        done = true;
                        LogEvvitra.e("slot " + slotId + ": " + source[1] + " no fill, code=" + code + " msg=" + message);
                        adapter.destroy();
                        NoFill.post(() -> next(context, slotId, loader, result, nextIndex));
                    }
                }
            };
            EvvitraAdapterInitConfig initConfig = new EvvitraAdapterInitConfig();
            initConfig.setAppId(source[2]);
            Application app = context.getApplicationContext() instanceof Application
                    ? (Application) context.getApplicationContext() : EvvitraSDk.getApplication();
            LogEvvitra.e("slot " + slotId + ": loading network adapter " + source[1]);
            adapter.setEvvitraBiddingListener(bids);
            adapter.initialize(app, initConfig, new EvvitraMediaInitCallback() {
                @Override
                public void onSuccess() {
                    loader.load(adapter, new EvvitraAdapterADConfig(source[3]));
                }

                @Override
                public void onFailed(String message) {
                    bids.onAdLoadFailure(-1, message);
                }
            });
            return;
        }
        result.onFailed(NoFill.error());
    }

    private static BaseAdAdapter instantiate(String className) {
        try {
            return (BaseAdAdapter) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            LogEvvitra.e("network adapter not loaded: " + className + " (" + e + ")");
            return null;
        }
    }
}
