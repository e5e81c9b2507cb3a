package cn.evvitra.ad.inland.base.adapter;

import android.app.Activity;

import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; the base of a interstitial ad.
 */
public abstract class EvvitraBaseAdAdapterInterstitial extends EvvitraBaseAdAdapterAdLoad {
    public EvvitraBaseAdAdapterInterstitial(Activity activity, EvvitraAdapterADConfig config, EvvitraBiddingLoadListener loadListener) {
        super(activity, config, loadListener);
    }

    public abstract void showAd(Activity activity);
}
