package cn.evvitra.ad.inland.base.natives;

import android.content.Context;

import cn.evvitra.ad.inland.base.adapter.EvvitraBidderSource;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; a loaded native ad handed to the media; calls go to the adapter's material listener.
 */
public class EvvitraNativeAdvert {
    private final Context context;
    private final EvvitraNativeAdDataPrivate data;
    private EvvitraNativeAdImpMaterialListener listener;

    public EvvitraNativeAdvert(Context context, EvvitraNativeAdDataPrivate data, EvvitraNativeAdImpMaterialListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    public EvvitraNativeAdDataPrivate getData() {
        return data;
    }

    public void render() {
        if (listener != null) {
            listener.onAdRender(context, data);
        }
    }

    public void notifyWinPrice(double price, EvvitraBidderSource source) {
        if (listener != null) {
            listener.notifyWinPrice(price, source);
        }
    }

    public void destroy() {
        if (listener != null) {
            listener.destroy();
            listener = null;
        }
    }
}
