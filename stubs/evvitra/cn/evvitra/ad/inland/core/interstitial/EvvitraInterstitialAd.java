package cn.evvitra.ad.inland.core.interstitial;

import android.app.Activity;

import cn.evvitra.ad.inland.base.adapter.BaseAdAdapter;
import cn.evvitra.ad.inland.base.adapter.EvvitraBidderSource;
import cn.evvitra.ad.inland.base.natives.EvvitraNativeAdvert;
import cn.evvitra.ad.inland.core.EvvitraMediation;
import cn.evvitra.ad.inland.core.config.EvvitraAdError;
import cn.evvitra.ad.inland.core.config.EvvitraSlotConfig;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. An interstitial slot: it loads through EvvitraMediation's network adapters and shows the one
 * that bid.
 */
public class EvvitraInterstitialAd {
    private final Activity activity;
    private final EvvitraSlotConfig config;
    private EvvitraInterstitialListener listener;
    private BaseAdAdapter adapter;

    public EvvitraInterstitialAd(Activity context, EvvitraSlotConfig config) {
        this.activity = context;
        this.config = config;
    }

    public void setEvvitraInterstitialListener(EvvitraInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        EvvitraMediation.load(activity, config.getSlotId(), (a, c) -> a.loadInterstitialAD(activity, c), new EvvitraMediation.Result() {
            @Override
            public void onFilled(BaseAdAdapter filled, int price, EvvitraNativeAdvert nativeAdvert) {
                adapter = filled;
                if (listener != null) {
                    listener.onAdLoadSuccess(price);
                }
            }

            @Override
            public void onFailed(EvvitraAdError error) {
                if (listener != null) {
                    listener.onAdLoadFailure(error);
                }
            }
        });
    }

    public void showAd(Activity activity) {
        if (adapter != null) {
            adapter.showInterstitialAD(activity);
        }
    }

    public void notifyWinPrice(double price, EvvitraBidderSource source) {
        EvvitraMediation.win(adapter, new EvvitraMediation.Actions() {
            @Override public void onAdRenderSuccess(android.view.View view) { if (listener != null) listener.onAdRenderSuccess(); }
            @Override public void onAdRenderFailure(int code, String msg) { if (listener != null) listener.onAdRenderFailure(EvvitraMediation.error(code, msg)); }
            @Override public void onAdShowFailure(int code, String msg) { if (listener != null) listener.onAdShowFailure(EvvitraMediation.error(code, msg)); }
            @Override public void onAdExposure() { if (listener != null) listener.onAdExposure(); }
            @Override public void onAdClick() { if (listener != null) listener.onAdClick(); }
            @Override public void onAdClose() { if (listener != null) listener.onAdClose(); }
        });
    }

    public void destroy() {
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        listener = null;
    }
}
