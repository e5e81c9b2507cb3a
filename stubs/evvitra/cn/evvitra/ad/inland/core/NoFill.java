package cn.evvitra.ad.inland.core;

import android.os.Handler;
import android.os.Looper;

import cn.evvitra.ad.inland.core.config.EvvitraAdError;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. A slot that no network adapter fills is answered with this no-fill error.
 */
public final class NoFill {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    public static EvvitraAdError error() {
        return new EvvitraAdError("20001", "no ad to fill");
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
