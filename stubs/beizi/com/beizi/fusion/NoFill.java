package com.beizi.fusion;

import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the BeiZi (fusion) ad SDK, which no registry serves. It keeps the init settings and
 * answers every load with no fill, as an ad service with nothing to show would.
 */
final class NoFill {
    static final int NO_FILL = 3;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }
}
