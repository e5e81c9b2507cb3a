package cn.evvitra.ad.inland.base.bid;

import cn.evvitra.ad.inland.base.adapter.EvvitraBidderSource;
import cn.evvitra.ad.inland.base.adapter.EvvitraLossBiddingReason;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; what a native ad does.
 */
public interface EvvitraNativeActionListener {
    void onAdRenderSuccess();

    void onExposure();

    void onClick();

    void onClose();

    void notifyWinPrice(double price, EvvitraBidderSource source);

    void notifyWinPriceFailure(double price, EvvitraBidderSource source, EvvitraLossBiddingReason reason);
}
