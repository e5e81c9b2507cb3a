package cn.evvitra.ad.inland.base.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionRewardListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.bid.EvvitraNativeActionListener;
import cn.evvitra.ad.inland.base.init.EvvitraMediaInitCallback;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterInitConfig;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; the base of a network adapter, which the mediation creates by class name.
 */
public abstract class BaseAdAdapter {
    protected EvvitraBiddingLoadListener evvitraBiddingListener;
    protected EvvitraBiddingActionListener evvitraBiddingActionListener;
    protected EvvitraBiddingActionRewardListener evvitraBiddingActionRewardListener;
    protected EvvitraNativeActionListener evvitraNativeActionListener;

    public void setEvvitraBiddingListener(EvvitraBiddingLoadListener listener) {
        this.evvitraBiddingListener = listener;
    }

    public void setEvvitraBiddingActionListener(EvvitraBiddingActionListener listener) {
        this.evvitraBiddingActionListener = listener;
    }

    public void setEvvitraBiddingActionRewardListener(EvvitraBiddingActionRewardListener listener) {
        this.evvitraBiddingActionRewardListener = listener;
    }

    public void setEvvitraNativeActionListener(EvvitraNativeActionListener listener) {
        this.evvitraNativeActionListener = listener;
    }

    public abstract String getNetworkName();

    public abstract void initialize(Application application, EvvitraAdapterInitConfig initConfig, EvvitraMediaInitCallback initCallback);

    public abstract boolean isAdValid();

    public abstract void loadBannerAD(Activity activity, EvvitraAdapterADConfig config);

    public abstract void loadFeedAD(Context context, EvvitraAdapterADConfig config);

    public abstract void loadDrawAD(Context context, EvvitraAdapterADConfig config);

    public abstract void loadSplashAD(Context context, EvvitraAdapterADConfig config);

    public abstract void loadInterstitialAD(Activity activity, EvvitraAdapterADConfig config);

    public abstract void loadRewardVideoAD(Context context, EvvitraAdapterADConfig config);

    public abstract void loadNativeAD(Context context, EvvitraAdapterADConfig config);

    public abstract void showSplashAD(Context context, ViewGroup container);

    public abstract void showInterstitialAD(Activity activity);

    public abstract void showRewardVideoAD(Activity activity);

    public abstract void notifyWinPrice(boolean isCallEasyWin);

    public abstract void notifyFailPrice(EvvitraLossBiddingReason reason);

    public abstract void destroy();
}
