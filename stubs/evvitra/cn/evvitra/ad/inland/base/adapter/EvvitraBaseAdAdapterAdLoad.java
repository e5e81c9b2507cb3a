package cn.evvitra.ad.inland.base.adapter;

import android.content.Context;

import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.javabean.EvvitraReportMaterialBean;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; the base of one loaded ad of a network.
 */
public abstract class EvvitraBaseAdAdapterAdLoad {
    protected final Context context;
    protected final EvvitraAdapterADConfig evvitraAdapterADConfig;
    protected final EvvitraBiddingLoadListener evvitraBiddingLoadListener;
    protected final String slotID;
    protected int price = -1;
    protected EvvitraBiddingActionListener evvitraBiddingActionListener;

    public EvvitraBaseAdAdapterAdLoad(Context context, EvvitraAdapterADConfig config, EvvitraBiddingLoadListener loadListener) {
        this.context = context;
        this.evvitraAdapterADConfig = config;
        this.evvitraBiddingLoadListener = loadListener;
        this.slotID = config == null ? null : config.getSlotId();
    }

    public void setEvvitraBiddingActionListener(EvvitraBiddingActionListener listener) {
        this.evvitraBiddingActionListener = listener;
    }

    public void loadAd() {
        if (LogEvvitra.isSdkOpenLog) {
            LogEvvitra.e(getClass().getSimpleName() + " load slot " + slotID);
        }
    }

    public void renderAD() {
        if (LogEvvitra.isSdkOpenLog) {
            LogEvvitra.e(getClass().getSimpleName() + " render slot " + slotID);
        }
    }

    public void notifyFailPrice(EvvitraLossBiddingReason reason) {
    }

    public abstract boolean isAdValid();

    public abstract int getPrice();

    public abstract EvvitraReportMaterialBean handleReportMaterialBean();

    public abstract void destroy();
}
