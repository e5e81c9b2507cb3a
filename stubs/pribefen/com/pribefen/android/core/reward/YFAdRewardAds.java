package com.pribefen.android.core.reward;

import android.app.Activity;
import android.content.Context;

import com.pribefen.android.core.NoFill;

/*
 * Stand-in for the YF (pribefen) ad SDK, which no registry serves. A reward-video placement; it never fills.
 */
public class YFAdRewardAds {
    private YFRewardVideoListener listener;

    public YFAdRewardAds(Context context, YFRewardVideoListener listener, String userId) {
        this.listener = listener;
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

    public void showAds(Activity activity) {
    }

    public void destroy() {
        listener = null;
    }
}
