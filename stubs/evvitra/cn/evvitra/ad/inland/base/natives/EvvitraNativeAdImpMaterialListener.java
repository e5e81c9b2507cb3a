package cn.evvitra.ad.inland.base.natives;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.evvitra.ad.inland.base.adapter.EvvitraBidderSource;
import cn.evvitra.ad.inland.base.adapter.EvvitraLossBiddingReason;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; an adapter's side of a native ad: render, register the media's views, bid results.
 */
public abstract class EvvitraNativeAdImpMaterialListener {
    protected ViewGroup container;
    protected EvvitraNativeADEventListener eventListener;

    public abstract void onAdRender(Context context, EvvitraNativeAdDataPrivate data);

    /** Keeps the container and the media's listener. */
    public void registerNativeView(Activity activity, ViewGroup container, List<View> clickViews,
                                   List<View> creativeViews, List<View> closeViews,
                                   EvvitraNativeADEventListener eventListener) {
        this.container = container;
        this.eventListener = eventListener;
    }

    public abstract void notifyWinPrice(double price, EvvitraBidderSource source);

    public abstract void notifyWinPriceFailure(double price, EvvitraBidderSource source, EvvitraLossBiddingReason reason);

    public abstract void destroy();
}
