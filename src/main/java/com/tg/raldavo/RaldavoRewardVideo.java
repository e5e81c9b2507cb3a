/*
 * Forwards reward-video credentials to the ad bridge and starts RewardVideoActivity with an
 * optional media id and result callback. Each call is logged with its secrets masked.
 */
package com.tg.raldavo;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.raldavo.reward.AdvertSdkBridge;
import app.raldavo.reward.RaldavoLog;

/**
 * Public entry for launching a reward-video activity.
 */
public final class RaldavoRewardVideo {

    /**
     * Extra key for request correlation.
     */
    public static final String EXTRA_REQUEST_ID = "raldavo_extra_request_id";

    /**
     * Extra key for media/appId.
     */
    public static final String EXTRA_MEDIA_ID = "raldavo_extra_media_id";

    /**
     * Configure advertising credentials for subsequent calls.
     */
    public static void configure(
            @Nullable String apiKey,
            @Nullable String rewardVideoId
    ) {
        // Values are masked only in the log; the raw values, nulls included, go to
        // AdvertSdkBridge.
        RaldavoLog.logInfo("public configure invoked, apiKey="
                + RaldavoLog.maskSecret(apiKey) + ", rewardVideoId="
                + RaldavoLog.maskSecret(rewardVideoId));
        AdvertSdkBridge.configure(apiKey, rewardVideoId);
    }

    /**
     * Launch using default configured mediaId.
     */
    public static void launch(
            @NonNull Context context,
            @Nullable RaldavoRewardCallback callback
    ) {
        // Same as the three-argument form, with mediaId null.
        launch(context, null, callback);
    }

    /**
     * Launch using an override mediaId.
     */
    public static void launch(
            @NonNull Context context,
            @Nullable String mediaId,
            @Nullable RaldavoRewardCallback callback
    ) {
        // Logs the context's simple class name and whether a callback is present, with the media
        // id masked. The callback is handed on unchanged.
        RaldavoLog.logInfo("launch invoked, context="
                + context.getClass().getSimpleName() + ", mediaId="
                + RaldavoLog.maskSecret(mediaId)
                + ", callback=" + (callback != null));
        RewardVideoActivity.launch(context, mediaId, callback);
    }
}
