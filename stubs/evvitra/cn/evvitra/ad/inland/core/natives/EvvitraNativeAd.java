package cn.evvitra.ad.inland.core.natives;

import android.content.Context;

import cn.evvitra.ad.inland.base.adapter.BaseAdAdapter;
import cn.evvitra.ad.inland.base.natives.EvvitraNativeAdvert;
import cn.evvitra.ad.inland.core.EvvitraMediation;
import cn.evvitra.ad.inland.core.config.EvvitraAdError;
import cn.evvitra.ad.inland.core.config.EvvitraSlotConfig;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. A native slot: it loads through EvvitraMediation's network adapters and hands on the native ad
 * of the one that bid.
 */
public class EvvitraNativeAd {
    private final Context context;
    private final EvvitraSlotConfig config;
    private EvvitraNativeListener listener;
    private BaseAdAdapter adapter;

    public EvvitraNativeAd(Context context, EvvitraSlotConfig config) {
        this.context = context;
        this.config = config;
    }

    public void setEvvitraNativeListener(EvvitraNativeListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        EvvitraMediation.load(context, config.getSlotId(), (a, c) -> a.loadNativeAD(context, c), new EvvitraMediation.Result() {
            @Override
            public void onFilled(BaseAdAdapter filled, int price, EvvitraNativeAdvert nativeAdvert) {
                adapter = filled;
                if (listener != null) {
                    listener.onAdLoadSuccess(nativeAdvert, price);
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

    public void destroy() {
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        listener = null;
    }
}
