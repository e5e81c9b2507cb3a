package cn.evvitra.ad.inland.base.init;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; an adapter reports its network's start-up here.
 */
public interface EvvitraMediaInitCallback {
    void onSuccess();

    void onFailed(String message);
}
