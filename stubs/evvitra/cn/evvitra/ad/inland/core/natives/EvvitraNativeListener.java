package cn.evvitra.ad.inland.core.natives;

import cn.evvitra.ad.inland.base.natives.EvvitraNativeAdvert;
import cn.evvitra.ad.inland.core.config.EvvitraAdError;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. Load result of a native placement.
 */
public interface EvvitraNativeListener {
    void onAdLoadSuccess(EvvitraNativeAdvert advert, double price);

    void onAdLoadFailure(EvvitraAdError error);
}
