package com.pribefen.android.core;

import android.os.Handler;
import android.os.Looper;

import com.pribefen.android.model.YFAdError;

/*
 * Stand-in for the YF (pribefen) ad SDK, which no registry serves. Every load is answered with this no-fill error.
 */
public final class NoFill {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    public static YFAdError error() {
        return new YFAdError("3", "no ad to fill");
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
