package cn.evvitra.ad.inland.core.natives;

import android.content.Context;

import cn.evvitra.ad.inland.core.NoFill;
import cn.evvitra.ad.inland.core.config.EvvitraSlotConfig;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. A native placement; it never fills.
 */
public class EvvitraNativeAd {
    private EvvitraNativeListener listener;

    public EvvitraNativeAd(Context context, EvvitraSlotConfig config) {
    }

    public void setEvvitraNativeListener(EvvitraNativeListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.post(() -> {
            if (listener != null) {
                listener.onAdLoadFailure(NoFill.error());
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
