package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/*
 * Stand-in for the BeiZi (fusion) ad SDK, which no registry serves. It keeps the init settings and
 * answers every load with no fill, as an ad service with nothing to show would.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String adUnitId, RewardedVideoAdListener listener, long timeoutMs) {
        this.listener = listener;
    }

    public RewardedVideoAd(Context context, String adUnitId, RewardedVideoAdListener listener, long timeoutMs, int modelType) {
        this(context, adUnitId, listener, timeoutMs);
    }

    public void setUserId(String userId) {
    }

    public void setExtra(String extra) {
    }

    public void loadAd() {
        NoFill.post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdFailedToLoad(NoFill.NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isValid() {
        return false;
    }

    public int getECPM() {
        return 0;
    }

    public void showAd(Activity activity) {
    }

    public void sendWinNotificationWithInfo(Map<String, ?> info) {
    }

    public void sendLossNotificationWithInfo(Map<String, ?> info) {
    }

    public void destroy() {
        listener = null;
    }
}
