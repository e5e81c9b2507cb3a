package com.beizi.fusion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/*
 * Stand-in for the BeiZi (fusion) ad SDK, which no registry serves. It keeps the init settings and
 * answers every load with no fill, as an ad service with nothing to show would.
 */
public class SplashAd {
    private AdListener listener;

    public SplashAd(Context context, View skipView, String adUnitId, AdListener listener, long timeoutMs) {
        this.listener = listener;
    }

    public SplashAd(Context context, View skipView, String adUnitId, AdListener listener, int timeoutMs) {
        this(context, skipView, adUnitId, listener, (long) timeoutMs);
    }

    public void loadAd(int widthDp, int heightDp) {
        NoFill.post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(NoFill.NO_FILL);
            }
        });
    }

    /** Nothing was filled, so there is nothing to show. */
    public void show(ViewGroup container) {
    }

    public void cancel(Context context) {
        listener = null;
    }
}
