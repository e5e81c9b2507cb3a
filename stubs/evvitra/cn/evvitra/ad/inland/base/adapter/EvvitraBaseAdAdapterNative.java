package cn.evvitra.ad.inland.base.adapter;

import android.content.Context;
import android.view.View;

import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.bid.EvvitraNativeActionListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; the base of a native (self-rendered) ad.
 */
public abstract class EvvitraBaseAdAdapterNative extends EvvitraBaseAdAdapterAdLoad {
    protected EvvitraNativeActionListener evvitraNativeActionListener;
    protected View adMediaView;

    public EvvitraBaseAdAdapterNative(Context context, EvvitraAdapterADConfig config, EvvitraBiddingLoadListener loadListener) {
        super(context, config, loadListener);
    }

    public void setEvvitraNativeActionListener(EvvitraNativeActionListener listener) {
        this.evvitraNativeActionListener = listener;
    }

    public void setAdMediaView(View view) {
        this.adMediaView = view;
    }

    public View getAdMediaView() {
        return adMediaView;
    }
}
