package cn.evvitra.ad.inland.base.util.init;

import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; adapters hand it the exceptions they catch, which it logs.
 */
public final class EvvitraSDkManager {
    private static final EvvitraSDkManager INSTANCE = new EvvitraSDkManager();

    public static EvvitraSDkManager getInstance() {
        return INSTANCE;
    }

    public void upLoadCatchException(Throwable throwable) {
        LogEvvitra.e("adapter exception: " + throwable);
    }
}
