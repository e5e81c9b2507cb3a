package cn.evvitra.ad.inland.base.natives;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; the media's listener for a registered native ad view.
 */
public interface EvvitraNativeADEventListener {
    void onExposure();

    void onClick();

    void onClose();
}
