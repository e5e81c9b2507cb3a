package cn.evvitra.ad.inland.base.bid;

import android.view.View;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; an adapter reports what a shown ad does here.
 */
public interface EvvitraBiddingActionListener {
    void onAdRenderSuccess(View view);

    void onAdRenderFailure(int code, String message);

    void onAdShowFailure(int code, String message);

    void onAdExposure();

    void onAdClick();

    void onAdClose();
}
