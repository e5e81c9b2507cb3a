/*
 * Runs one rewarded-video session. A caller builds the intent with launch or createIntent, which
 * registers an optional callback and passes only its request id. onCreate picks the fixed slot id
 * and asks for privacy-protocol consent if needed. loadRewardAd then drives TopOnRewardBridge and
 * reacts to its listener events. Outcomes go through finishWithResult, which sets the activity
 * result, toasts any error and dispatches the registry callback at most once, guarded by
 * callbackDispatched; onResume and onDestroy close the session when no close or error event
 * arrives.
 */
package com.tg.raldavo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tg.loginex.helper.UserProtocolHelper;

import app.raldavo.reward.AdvertSdkBridge;
import app.raldavo.reward.RaldavoLog;
import app.raldavo.reward.RewardCallbackRegistry;

public class RewardVideoActivity extends AppCompatActivity {

    /**
     * Keys shared by the launch intent (media and request id) and the result intent (rewarded flag
     * and error text).
     */
    public static final String EXTRA_MEDIA_ID = "raldavo_extra_media_id";
    public static final String EXTRA_REQUEST_ID = "raldavo_extra_request_id";
    public static final String EXTRA_REWARDED = "raldavo_extra_rewarded";
    public static final String EXTRA_ERROR_MESSAGE = "raldavo_extra_error_message";

    /**
     * Slot id that is actually loaded; onCreate always replaces it with
     * AdvertSdkBridge.defaultRewardVideoId(), so an id passed through EXTRA_MEDIA_ID is only
     * logged.
     */
    public String mediaId = "";
    /**
     * Registry key for the caller's callback; null when no request extra was sent, and passed
     * unchanged to RewardCallbackRegistry.dispatch.
     */
    @Nullable
    public String requestId;
    /**
     * Set only by onReward, then reported by the close, play-failure and fallback paths.
     */
    public boolean rewardEarned;
    /**
     * Makes finishWithResult and the onDestroy fallback dispatch the registry callback at most
     * once between them.
     */
    public boolean callbackDispatched;
    /**
     * True once show() is attempted, so onResume can tell a return from the ad screen apart from
     * the first resume.
     */
    public boolean showRequested;
    /**
     * updateLoadingView skips a null view, so while this stays null only the log line runs.
     */
    public View loadingView;

    public final TopOnRewardBridge topOnRewardBridge = new TopOnRewardBridge();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preset a non-rewarded result so that finishing by any path that skips finishWithResult
        // still returns RESULT_OK with rewarded=false.
        setResult(RESULT_OK, createResultIntent(false, null));
        loadingView = null;
        requestId = getIntent().getStringExtra(EXTRA_REQUEST_ID);
        String externalMediaId = getIntent().getStringExtra(EXTRA_MEDIA_ID);
        mediaId = AdvertSdkBridge.defaultRewardVideoId();
        RaldavoLog.logInfo("onCreate, requestId=" + requestId + ", mediaId=" + RaldavoLog.maskSecret(mediaId));
        // The external id is trimmed before comparing, so differences in whitespace alone are not
        // reported.
        if (!TextUtils.isEmpty(externalMediaId) && !TextUtils.equals(mediaId, externalMediaId.trim())) {
            RaldavoLog.logInfo("ignore external reward slot id, external=" + RaldavoLog.maskSecret(externalMediaId)
                    + ", fixed=" + RaldavoLog.maskSecret(mediaId));
        }
        // In mock mode an empty slot id is allowed, because the mock branch of
        // TopOnRewardBridge.loadAd never reads the placement.
        if (TextUtils.isEmpty(mediaId) && !RewardAdDebugConfig.isVideoMockEnabled()) {
            RaldavoLog.logError("onCreate aborted, mediaId is missing");
            finishWithResult(false, getString(R.string.raldavo_reward_missing_media_id));
            return;
        }
        // Loading is deferred until consent: the protocol helper receives loadRewardAd as the
        // action to run.
        if (UserProtocolHelper.isAgreeProtocol(this)) {
            RaldavoLog.logDebug("privacy agreement already accepted, loading ad directly");
            loadRewardAd();
            return;
        }
        RaldavoLog.logInfo("privacy agreement not accepted, showing protocol dialog first");
        new UserProtocolHelper().userProtocol(this, this::loadRewardAd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RaldavoLog.logDebug("onDestroy, isFinishing=" + isFinishing()
                + ", callbackDispatched=" + callbackDispatched + ", rewardEarned=" + rewardEarned);
        RaldavoLog.logDebug("destroying TopOn reward video bridge");
        topOnRewardBridge.release();
        // isFinishing is false for a configuration change, so this fallback reports only when the
        // activity is really leaving without a result, for example the user backing out while
        // loading.
        if (isFinishing() && !callbackDispatched) {
            RaldavoLog.logWarn("onDestroy dispatching fallback result");
            RewardCallbackRegistry.dispatch(requestId, rewardEarned, null);
            callbackDispatched = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen after show() was requested means the ad is gone; finish if no callback came.
        if (showRequested && !callbackDispatched && !isFinishing() && !isDestroyed()) {
            RaldavoLog.logWarn("onResume fallback finish triggered after ad show request");
            finishWithResult(rewardEarned, null);
        }
    }

    /**
     * Overload with no media id; onCreate ignores that extra in any case.
     */
    public static void launch(@NonNull Context context, @Nullable RaldavoRewardCallback callback) {
        launch(context, null, callback);
    }

    public static void launch(@NonNull Context context, @Nullable String mediaId,
                              @Nullable RaldavoRewardCallback callback) {
        RaldavoLog.logInfo("RewardVideoActivity.launch, context=" + context.getClass().getSimpleName()
                + ", mediaId=" + RaldavoLog.maskSecret(mediaId)
                + ", callback=" + (callback != null));
        Intent intent = createIntent(context, mediaId, callback);
        // A non-activity context such as the Application needs FLAG_ACTIVITY_NEW_TASK to start an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RaldavoLog.logDebug("launch added FLAG_ACTIVITY_NEW_TASK");
        }
        context.startActivity(intent);
    }

    @NonNull
    public static Intent createIntent(@NonNull Context context, @Nullable String mediaId) {
        return createIntent(context, mediaId, null);
    }

    @NonNull
    public static Intent createIntent(@NonNull Context context, @Nullable String mediaId,
                                      @Nullable RaldavoRewardCallback callback) {
        Intent intent = new Intent(context, RewardVideoActivity.class);
        String normalizedMediaId = trimOrNull(mediaId);
        if (normalizedMediaId != null) {
            intent.putExtra(EXTRA_MEDIA_ID, normalizedMediaId);
        }
        // Only the registry id travels in the intent; when register returns null no request extra
        // is added and onCreate reads a null requestId.
        String requestId = RewardCallbackRegistry.register(callback);
        if (requestId != null) {
            intent.putExtra(EXTRA_REQUEST_ID, requestId);
        }
        RaldavoLog.logDebug("createIntent finished, mediaId=" + RaldavoLog.maskSecret(normalizedMediaId)
                + ", requestId=" + requestId);
        return intent;
    }

    /**
     * A null result intent counts as not rewarded, and getErrorMessage returns null for it.
     */
    public static boolean wasRewarded(@Nullable Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_REWARDED, false);
    }

    @Nullable
    public static String getErrorMessage(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        return trimOrNull(intent.getStringExtra(EXTRA_ERROR_MESSAGE));
    }

    public final void updateLoadingView(boolean loading) {
        View view = loadingView;
        if (view != null) {
            view.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        RaldavoLog.logDebug("showLoading=" + loading);
    }

    @NonNull
    public final Intent createResultIntent(boolean rewarded, @Nullable String errorMessage) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_REWARDED, rewarded);
        String normalizedErrorMessage = trimOrNull(errorMessage);
        if (normalizedErrorMessage != null) {
            resultIntent.putExtra(EXTRA_ERROR_MESSAGE, normalizedErrorMessage);
        }
        RaldavoLog.logDebug("createResultIntent, rewarded=" + rewarded
                + ", errorMessage=" + normalizedErrorMessage);
        return resultIntent;
    }

    /**
     * onAdLoaded shows the ad immediately, so load and show form one step. onAdFailed,
     * onAdPlayFailed and onAdClosed end the session, while onReward only sets rewardEarned for a
     * later event to report.
     */
    public final void loadRewardAd() {
        RaldavoLog.logInfo("loadRewardVideoAd start, mediaId=" + RaldavoLog.maskSecret(mediaId));
        updateLoadingView(true);
        try {
            // An IllegalStateException from SDK setup ends the session with its message as the
            // error.
            AdvertSdkBridge.ensureInitialized(this);
        } catch (IllegalStateException exception) {
            RaldavoLog.logException("loadRewardVideoAd failed during sdk initialization", exception);
            finishWithResult(false, exception.getMessage());
            return;
        }
        try {
            topOnRewardBridge.loadAd(this, mediaId, new TopOnRewardBridge.RewardAdListener() {
                @Override
                public void onAdLoaded() {
                    RaldavoLog.logInfo("reward ad prepared");
                    updateLoadingView(false);
                    // Readiness and lifecycle are re-checked because the load callback can arrive
                    // after the user has left.
                    if (!topOnRewardBridge.isAdReady() || isFinishing() || isDestroyed()) {
                        RaldavoLog.logWarn("reward ad prepared but not ready to show");
                        finishWithResult(false, getString(R.string.raldavo_reward_not_ready));
                        return;
                    }
                    RaldavoLog.logInfo("reward ad ready, calling show()");
                    // Set before show() so that if the ad screen covers this activity and later
                    // returns without a close event, onResume still finishes.
                    showRequested = true;
                    try {
                        topOnRewardBridge.showAd(RewardVideoActivity.this);
                    } catch (Exception exception) {
                        RaldavoLog.logException("reward ad show failed", exception);
                        finishWithResult(false, exception.getMessage());
                    }
                }

                @Override
                public void onAdFailed(@Nullable String message) {
                    String errorMessage = trimOrNull(message);
                    // A null or empty SDK message falls back to a string resource, so the toast
                    // and callback carry text.
                    if (errorMessage == null) {
                        errorMessage = getString(R.string.raldavo_reward_failed);
                    }
                    RaldavoLog.logError("reward ad failed, error=" + trimOrNull(errorMessage));
                    finishWithResult(false, errorMessage);
                }

                @Override
                public void onAdClicked() {
                    RaldavoLog.logDebug("reward ad clicked");
                }

                @Override
                public void onAdShow() {
                    RaldavoLog.logInfo("reward ad shown");
                }

                @Override
                public void onReward() {
                    rewardEarned = true;
                    RaldavoLog.logInfo("reward callback received");
                }

                @Override
                public void onAdClosed() {
                    RaldavoLog.logInfo("reward ad closed, rewardEarned=" + rewardEarned);
                    finishWithResult(rewardEarned, null);
                }

                @Override
                public void onAdCompleted() {
                    RaldavoLog.logInfo("reward video completed");
                }

                @Override
                public void onAdPlayFailed(@Nullable String message) {
                    String errorMessage = trimOrNull(message);
                    if (errorMessage == null) {
                        errorMessage = getString(R.string.raldavo_reward_failed);
                    }
                    RaldavoLog.logError("reward ad play failed, error="
                            + trimOrNull(errorMessage));
                    // Unlike onAdFailed, a playback failure keeps a reward already earned:
                    // onReward followed by onAdPlayFailed reports rewarded=true together with the
                    // error.
                    finishWithResult(rewardEarned, errorMessage);
                }
            });
        } catch (Exception exception) {
            RaldavoLog.logException("loadRewardVideoAd failed", exception);
            finishWithResult(false, exception.getMessage());
        }
    }

    /**
     * The first outcome wins: later calls only finish(). For example, onAdPlayFailed followed by
     * onAdClosed keeps the play-failed result and error.
     */
    public final void finishWithResult(boolean rewarded, @Nullable String errorMessage) {
        if (callbackDispatched) {
            RaldavoLog.logWarn("finishWithResult ignored, callback already dispatched");
            finish();
            return;
        }
        callbackDispatched = true;
        updateLoadingView(false);
        RaldavoLog.logInfo("finishWithResult, rewarded=" + rewarded
                + ", errorMessage=" + trimOrNull(errorMessage));
        // setResult must come before finish() so the caller receives this outcome instead of the
        // preset from onCreate.
        setResult(RESULT_OK, createResultIntent(rewarded, errorMessage));
        if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
        RewardCallbackRegistry.dispatch(requestId, rewarded, errorMessage);
        finish();
    }

    @Nullable
    public static String trimOrNull(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value.trim();
    }
}
