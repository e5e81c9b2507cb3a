package cn.evvitra.ad.inland.base.bid;

import cn.evvitra.ad.inland.base.natives.EvvitraNativeAdvert;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; an adapter reports its load result here.
 */
public interface EvvitraBiddingLoadListener {
    void onAdLoadSuccess(int price);

    void onAdLoadSuccess(EvvitraNativeAdvert nativeAdvert);

    void onAdLoadFailure(int code, String message);
}
