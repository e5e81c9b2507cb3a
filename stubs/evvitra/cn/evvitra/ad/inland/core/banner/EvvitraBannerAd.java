package cn.evvitra.ad.inland.core.banner;

import android.content.Context;
import android.widget.FrameLayout;

import cn.evvitra.ad.inland.base.adapter.EvvitraBidderSource;
import cn.evvitra.ad.inland.core.NoFill;
import cn.evvitra.ad.inland.core.config.EvvitraSlotConfig;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. A placement; it never fills.
 */
public class EvvitraBannerAd extends FrameLayout {
    private EvvitraBannerListener listener;

    public EvvitraBannerAd(Context context, EvvitraSlotConfig config) {
        super(context != null ? context : cn.evvitra.ad.inland.core.init.EvvitraSDk.getApplication());
    }

    public void setEvvitraBannerListener(EvvitraBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.post(() -> {
            if (listener != null) {
                listener.onAdLoadFailure(NoFill.error());
            }
        });
    }

    public void notifyWinPrice(double price, EvvitraBidderSource source) {
    }

    public void destroy() {
        listener = null;
    }
}
