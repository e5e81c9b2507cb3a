package cn.evvitra.ad.inland.base.adapter;

import android.content.Context;

import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; the base of a feed (template) ad of the configured size.
 */
public abstract class EvvitraBaseAdAdapterFeed extends EvvitraBaseAdAdapterAdLoad {
    protected final float widthPx;
    protected final float heightPx;

    public EvvitraBaseAdAdapterFeed(Context context, EvvitraAdapterADConfig config, EvvitraBiddingLoadListener loadListener) {
        super(context, config, loadListener);
        this.widthPx = config == null ? 0 : config.getWidthPx();
        this.heightPx = config == null ? 0 : config.getHeightPx();
    }
}
