package com.pribefen.android.core.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.pribefen.android.core.NoFill;

/*
 * Stand-in for the YF (pribefen) ad SDK, which no registry serves. A splash placement; it never fills.
 */
public class YFAdSplashAds {
    private YFSplashListener listener;

    public YFAdSplashAds(Context context, YFSplashListener listener) {
        this.listener = listener;
    }

    public void setWidth(int widthDp) {
    }

    public void setHeight(int heightDp) {
    }

    public void loadOnly(String unitId) {
        NoFill.post(() -> {
            if (listener != null) {
                listener.onAdFailed(NoFill.error());
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public long getEcpm() {
        return 0;
    }

    public void showAds(Activity activity, ViewGroup container) {
    }

    public void destroy() {
        listener = null;
    }
}
