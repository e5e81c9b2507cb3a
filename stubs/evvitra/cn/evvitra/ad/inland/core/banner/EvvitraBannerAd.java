package cn.evvitra.ad.inland.core.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.evvitra.ad.inland.base.adapter.BaseAdAdapter;
import cn.evvitra.ad.inland.base.adapter.EvvitraBidderSource;
import cn.evvitra.ad.inland.base.natives.EvvitraNativeAdvert;
import cn.evvitra.ad.inland.core.EvvitraMediation;
import cn.evvitra.ad.inland.core.config.EvvitraAdError;
import cn.evvitra.ad.inland.core.config.EvvitraSlotConfig;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. A banner slot: it loads through EvvitraMediation's network adapters and holds the view that the
 * one that bid renders.
 */
public class EvvitraBannerAd extends FrameLayout {
    private final EvvitraSlotConfig config;
    private EvvitraBannerListener listener;
    private BaseAdAdapter adapter;

    public EvvitraBannerAd(Context context, EvvitraSlotConfig config) {
        super(context != null ? context : cn.evvitra.ad.inland.core.init.EvvitraSDk.getApplication());
        this.config = config;
    }

    public void setEvvitraBannerListener(EvvitraBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        EvvitraMediation.load(getContext(), config.getSlotId(), (a, c) -> a.loadBannerAD(activity, c), new EvvitraMediation.Result() {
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

    public void notifyWinPrice(double price, EvvitraBidderSource source) {
        EvvitraMediation.win(adapter, new EvvitraMediation.Actions() {
            @Override
            public void onAdRenderSuccess(View view) {
                if (view != null) {
                    removeAllViews();
                    addView(view);
                }
                if (listener != null) listener.onAdRenderSuccess();
            }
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
