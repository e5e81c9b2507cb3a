package cn.evvitra.ad.inland.core.interstitial;

import android.app.Activity;

import cn.evvitra.ad.inland.base.adapter.EvvitraBidderSource;
import cn.evvitra.ad.inland.core.NoFill;
import cn.evvitra.ad.inland.core.config.EvvitraSlotConfig;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. A placement; it never fills.
 */
public class EvvitraInterstitialAd {
    private EvvitraInterstitialListener listener;

    public EvvitraInterstitialAd(Activity context, EvvitraSlotConfig config) {
    }

    public void setEvvitraInterstitialListener(EvvitraInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.post(() -> {
            if (listener != null) {
                listener.onAdLoadFailure(NoFill.error());
            }
        });
    }

    public void showAd(Activity activity) {
    }

    public void notifyWinPrice(double price, EvvitraBidderSource source) {
    }

    public void destroy() {
        listener = null;
    }
}
