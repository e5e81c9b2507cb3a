package cn.evvitra.ad.inland.base.adapter;

import android.app.Activity;
import android.content.Context;

import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionRewardListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; the base of a reward video ad.
 */
public abstract class EvvitraBaseAdapterVideoAdLoad {
    protected final Context context;
    protected final EvvitraAdapterADConfig evvitraAdapterADConfig;
    protected final EvvitraBiddingLoadListener evvitraBiddingLoadListener;
    protected final String slotID;
    protected int price = -1;
    protected EvvitraBiddingActionRewardListener evvitraBiddingActionRewardListener;

    public EvvitraBaseAdapterVideoAdLoad(Context context, EvvitraAdapterADConfig config, EvvitraBiddingLoadListener loadListener) {
        this.context = context;
        this.evvitraAdapterADConfig = config;
        this.evvitraBiddingLoadListener = loadListener;
        this.slotID = config == null ? null : config.getSlotId();
    }

    public void setEvvitraBiddingActionRewardListener(EvvitraBiddingActionRewardListener listener) {
        this.evvitraBiddingActionRewardListener = listener;
    }

    public abstract void loadRewardVideoAd();

    public abstract void renderRewardVideoAD();

    public abstract void showRewardVideoAd(Activity activity);

    public abstract boolean isAdValid();

    public abstract void destroy();
}
