/*
 * Manages one reward video ad through a TopOnRewardBridge. preload configures AdvertSdkBridge,
 * starts a load and fans the result out to every queued PreloadCallback. show plays a ready ad and
 * reports to a single RaldavoRewardCallback when it closes, fails, or the host activity resumes
 * after pausing. All state lives in public mutable fields shared by the listener, the lifecycle
 * callbacks and the helpers. preload must complete before show can succeed, and when playback
 * starts the same bridge reloads in the background so the next ad can become ready during the
 * current show.
 */
package com.tg.raldavo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tg.loginex.helper.UserProtocolHelper;

import java.util.ArrayList;
import java.util.List;

import app.raldavo.reward.AdvertSdkBridge;
import app.raldavo.reward.RaldavoLog;

/**
 * Raldavo 激励广告控制器：预加载、展示与回调分发。
 *
 * <p>预加载期间的 callback 先排队，加载结果到达后一次性分发。
 * generation 在每次 preload 与 {@link #resetState()} 时递增，
 * 所有 SDK 异步回调先比对 generation，过期回调直接丢弃。
 * 展示期间监听宿主 Activity 的 Pause→Resume，作为未收到 onAdClosed 时的兜底。
 */
public final class RaldavoRewardAdController {

    /** 预加载结果回调。 */
    public interface PreloadCallback {
        /** @param success 是否加载成功（Ready） */
        void onResult(boolean success, @Nullable String errorMessage);
    }

    /** SDK 桥接层 */
    @Nullable public TopOnRewardBridge rewardAd;
    /** 当前加载的 mediaId */
    @Nullable public String mediaId;
    /** 是否已调用 loadAd 但未收到 onAdLoaded/onAdFailed */
    public boolean loading;
    /** 是否已收到 onAdLoaded && isAdReady */
    public boolean ready;
    /** 预加载回调队列，统一分发 */
    @NonNull public final List<PreloadCallback> preloadCallbacks = new ArrayList<>();
    /** 展示结束（关闭、失败或生命周期兜底）时分发的回调 */
    @Nullable public RaldavoRewardCallback pendingCallback;
    /** 本次展示期间是否收到 onReward */
    public boolean rewardEarned;
    /** 是否已调用 showAd 但尚未关闭 */
    public boolean showing;
    /**
     * These four are set only by attachLifecycle and cleared by detachLifecycle. hostPaused
     * records a host pause during the current show, so the resume fallback fires only after a real
     * pause followed by a resume.
     */
    @Nullable public Application application;
    @Nullable public Activity hostActivity;
    @Nullable public Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    public boolean hostPaused;
    /**
     * 单调递增的 generation，每次 preload 与 resetState 时递增。
     * 所有 SDK 异步回调必须先比对 generation，过期直接丢弃。
     */
    public int generation;

    /** 释放所有资源；后续需要重新 preload / show。 */
    public void destroy() {
        // Queued preload callbacks and the pending show callback are dropped without being
        // notified. resetState then makes any in-flight SDK callbacks stale.
        clearPreloadCallbacks();
        resetState();
    }

    /** 判断是否已准备好广告。 */
    public boolean isReady() {
        // All three must hold, so a set flag alone cannot report ready when the bridge says
        // otherwise.
        return ready && rewardAd != null && rewardAd.isAdReady();
    }

    /**
     * 预加载激励视频广告；已在加载则加入队列；已 ready则直接 success。
     *
     * @param adAppId  传给 SDK 配置的 App ID
     * @param adSlotId 传给 SDK 配置的激励广告位 ID
     */
    public void preload(@NonNull Activity activity, @Nullable String adAppId,
                        @Nullable String adSlotId,
                        @Nullable PreloadCallback callback) {
        // Configuration is applied even when the checks below reject this preload.
        AdvertSdkBridge.configure(adAppId, adSlotId);

        String nextMediaId = AdvertSdkBridge.defaultRewardVideoId();

        RaldavoLog.logInfo("preload invoked, mediaId=" + RaldavoLog.maskSecret(nextMediaId)
                + ", adAppId=" + RaldavoLog.maskSecret(adAppId)
                + ", adSlotId=" + RaldavoLog.maskSecret(adSlotId)
                + ", loading=" + loading
                + ", ready=" + ready);
        // An empty media id fails at once unless mock video is enabled, in which case loading
        // continues with the empty id.
        if (TextUtils.isEmpty(nextMediaId) && !RewardAdDebugConfig.isVideoMockEnabled()) {
            notifyPreload(callback, false, "Raldavo reward video id is missing");
            return;
        }

        // Neither rejection touches state, so an ad that is already loaded or showing survives a
        // refused preload.
        if (!UserProtocolHelper.isAgreeProtocol(activity)) {
            RaldavoLog.logWarn("preload aborted, privacy agreement not accepted");
            notifyPreload(callback, false, "privacy agreement not accepted");
            return;
        }

        // Fast path: same media id and the bridge is still ready, so success is reported without
        // reloading.
        if (ready && rewardAd != null && TextUtils.equals(mediaId, nextMediaId) && rewardAd.isAdReady()) {
            RaldavoLog.logInfo("preload skipped, reward ad already ready");
            notifyPreload(callback, true, null);
            return;
        }

        // A repeat request for the same id only queues its callback. A different id falls through
        // and restarts the load.
        if (loading && TextUtils.equals(mediaId, nextMediaId)) {
            RaldavoLog.logInfo("preload joined existing loading request");
            addPreloadCallback(callback);
            return;
        }

        // resetState below ends any running show, so its callback and reward flag are captured
        // first and reported as interrupted. Callbacks queued for an earlier load with another id
        // are discarded without notice.
        final RaldavoRewardCallback interruptedCallback = pendingCallback;
        final boolean interruptedEarned = rewardEarned;
        clearPreloadCallbacks();
        resetState();
        addPreloadCallback(callback);
        mediaId = nextMediaId;
        rewardEarned = false;
        pendingCallback = null;
        showing = false;

        loading = true;
        ready = false;
        // Delivered once loading is set, so a preload that the show caller starts from its result
        // joins this load.
        deliverCallback(interruptedCallback, interruptedEarned, "reward ad show interrupted");

        try {
            // If initialization fails, every queued callback fails, including any that joined
            // during the interrupted-show delivery above.
            AdvertSdkBridge.ensureInitialized(activity);
        } catch (IllegalStateException e) {
            RaldavoLog.logException("preload failed during sdk initialization", e);
            final List<PreloadCallback> pendingCallbacks = takePreloadCallbacks();
            resetState();
            notifyCallbacks(pendingCallbacks, false, e.getMessage());
            return;
        }

        // resetState already raised generation, and this raises it again. For example, 4 becomes
        // 5, then 6, and the listener holds 6. Any later preload or resetState makes that listener
        // stale.
        final int currentGeneration = ++generation;

        // A fresh bridge is created for each preload, because resetState has released the previous
        // one.
        rewardAd = new TopOnRewardBridge();

        try {
            // A synchronous throw fails all queued callbacks. If the exception message is null or
            // empty, normalizeMessage passes null.
            rewardAd.loadAd(activity, nextMediaId, new RewardAdListenerImpl(currentGeneration));
        } catch (Exception e) {
            RaldavoLog.logException("preload reward ad failed", e);
            final List<PreloadCallback> pendingCallbacks = takePreloadCallbacks();
            resetState();
            notifyCallbacks(pendingCallbacks, false, e.getMessage());
        }
    }

    /**
     * 展示激励视频广告；已在展示中则不发起第二次展示，直接回调fail。
     */
    public void show(@NonNull Activity activity,
                     @Nullable RaldavoRewardCallback callback) {
        RaldavoLog.logInfo("show invoked, ready=" + ready + ", loading=" + loading
                + ", showing=" + showing);

        // While a background reload runs during a show, loading is true, so a second show gets
        // this message rather than "already showing".
        if (loading) {
            deliverCallback(callback, false, "reward ad is loading");
            return;
        }

        // show clears ready, so a second call normally lands on "not ready". The already-showing
        // branch is reached only after a background reload has made the bridge ready again
        // mid-show.
        if (isReady() && rewardAd != null) {
            if (showing) {
                deliverCallback(callback, false, "reward ad is already showing");
                return;
            }

            // The session is recorded before showAd, so listener callbacks arriving during or
            // after the call find showing set and the caller's callback in place.
            pendingCallback = callback;
            showing = true;
            ready = false;
            rewardEarned = false;
            // The lifecycle listener is registered before showAd, so a host pause that follows the
            // call is recorded.
            attachLifecycle(activity);
            try {
                rewardAd.showAd(activity);
            } catch (Exception e) {
                RaldavoLog.logException("show failed", e);
                // The callback is read before resetState, because resetState clears
                // pendingCallback.
                final RaldavoRewardCallback cb = pendingCallback;
                resetState();
                deliverCallback(cb, false, e.getMessage());
            }
            return;
        }

        deliverCallback(callback, false, "reward ad is not ready");
    }

    /**
     * Each instance is bound to the generation current when its load started. Every callback first
     * checks isStale, so a released or replaced load cannot alter the current state.
     */
    private final class RewardAdListenerImpl implements TopOnRewardBridge.RewardAdListener {
        private final int currentGeneration;

        RewardAdListenerImpl(int currentGeneration) {
            this.currentGeneration = currentGeneration;
        }

        /** 本回调所属的 generation 已过期时返回 true。 */
        private boolean isStale() {
            return currentGeneration != generation;
        }

        @Override
        public void onAdLoaded() {
            if (isStale()) {
                RaldavoLog.logWarn("ignore stale onAdLoaded callback");
                return;
            }
            // This local shadows the field. The field is written through the qualified this on the
            // next lines.
            final boolean ready = rewardAd != null && rewardAd.isAdReady();
            loading = false;
            RaldavoRewardAdController.this.ready = ready;
            RaldavoLog.logInfo("reward ad prepared, ready=" + ready + ", showing=" + showing);
            // During a show this is the background reload finishing; the flags change and
            // queued preload callbacks are notified while the show session is kept.
            if (showing) {
                notifyCallbacks(takePreloadCallbacks(), ready,
                        ready ? null : "reward ad prepared but not ready");
                return;
            }
            // Outside a show, success keeps the bridge for show. A load that finishes but is not
            // ready resets everything before failing the callbacks.
            final List<PreloadCallback> pendingCallbacks = takePreloadCallbacks();
            if (ready) {
                notifyCallbacks(pendingCallbacks, true, null);
            } else {
                resetState();
                notifyCallbacks(pendingCallbacks, false, "reward ad prepared but not ready");
            }
        }

        @Override
        public void onAdFailed(@Nullable String errorMessage) {
            if (isStale()) {
                RaldavoLog.logWarn("ignore stale onAdFailed callback");
                return;
            }
            final String message = normalizeMessage(errorMessage);
            RaldavoLog.logError(
                    "reward ad failed, error=" + (message != null ? message : "reward ad failed"));
            final String finalError = message != null ? message : "reward ad failed";
            // During a show, a failed background reload clears only the load flags and fails the
            // queued preload callbacks. The show session and its callback remain.
            if (showing) {
                loading = false;
                ready = false;
                notifyCallbacks(takePreloadCallbacks(), false, finalError);
                return;
            }
            // Outside a show, everything is reset and each queued preload callback receives the
            // error.
            final List<PreloadCallback> pendingCallbacks = takePreloadCallbacks();
            final RaldavoRewardCallback cb = pendingCallback;
            final boolean wasShowing = showing;
            resetState();
            if (wasShowing) {
                deliverCallback(cb, false, finalError);
                return;
            }
            notifyCallbacks(pendingCallbacks, false, finalError);
        }

        @Override
        public void onAdShow() {
            if (isStale()) {
                RaldavoLog.logWarn("ignore stale onAdShow callback");
                return;
            }
            RaldavoLog.logInfo("reward ad shown from preloaded instance");
            // Reloads the same bridge without bumping generation, so that reload's onAdLoaded or
            // onAdFailed reaches this listener while showing is still true.
            startBackgroundPreload();
        }

        @Override
        public void onAdPlayFailed(@Nullable String errorMessage) {
            if (isStale()) {
                RaldavoLog.logWarn("ignore stale onAdPlayFailed callback");
                return;
            }
            final String message = normalizeMessage(errorMessage);
            RaldavoLog.logError(
                    "reward ad play failed, error=" + (message != null ? message : "reward ad play failed"));
            // Captured first because closeAd clears pendingCallback and rewardEarned.
            final boolean earned = rewardEarned;
            final RaldavoRewardCallback cb = pendingCallback;
            closeAd();
            deliverCallback(cb, earned, message != null ? message : "reward ad play failed");
        }

        @Override
        public void onReward() {
            if (isStale()) {
                RaldavoLog.logWarn("ignore stale onReward callback");
                return;
            }
            // Only the flag is set here. The reward reaches the caller when the ad closes, plays
            // into failure, or the resume fallback runs.
            rewardEarned = true;
            RaldavoLog.logInfo("reward callback received");
        }

        @Override
        public void onAdClicked() {
            if (isStale()) {
                RaldavoLog.logWarn("ignore stale onAdClicked callback");
                return;
            }
            RaldavoLog.logDebug("reward ad clicked");
        }

        @Override
        public void onAdCompleted() {
            if (isStale()) {
                RaldavoLog.logWarn("ignore stale onAdCompleted callback");
                return;
            }
            RaldavoLog.logInfo("reward video completed");
        }

        @Override
        public void onAdClosed() {
            if (isStale()) {
                RaldavoLog.logWarn("ignore stale onAdClosed callback");
                return;
            }
            RaldavoLog.logInfo("reward ad closed, rewardEarned=" + rewardEarned);
            final boolean earned = rewardEarned;
            final RaldavoRewardCallback cb = pendingCallback;
            closeAd();
            // success equals the earned flag. For example, closing before onReward delivers
            // success false with a null message.
            deliverCallback(cb, earned, null);
        }
    }

    /**
     * Ends the show session without bumping generation, so the listener stays live for a
     * background reload. The bridge is kept while that reload is loading or ready, so the next
     * show can use it. Otherwise the bridge is released.
     */
    public final void closeAd() {
        detachLifecycle();
        showing = false;
        rewardEarned = false;
        pendingCallback = null;

        if (rewardAd == null) {
            mediaId = null;
            loading = false;
            ready = false;
            return;
        }

        if (loading || ready) {
            RaldavoLog.logInfo("keep reward ad bridge after close, loading=" + loading + ", ready=" + ready);
            return;
        }

        mediaId = null;
        rewardAd.release();
        rewardAd = null;
    }

    /**
     * A null callback is ignored, and the message is normalized before delivery.
     */
    public final void deliverCallback(@Nullable RaldavoRewardCallback callback,
                                      boolean success,
                                      @Nullable String errorMessage) {
        if (callback == null) {
            return;
        }
        callback.onResult(success, normalizeMessage(errorMessage));
    }

    public final void addPreloadCallback(@Nullable PreloadCallback callback) {
        if (callback != null) {
            preloadCallbacks.add(callback);
        }
    }

    /**
     * Also drops the show callback, so neither kind of caller is notified.
     */
    public final void clearPreloadCallbacks() {
        preloadCallbacks.clear();
        pendingCallback = null;
    }

    /**
     * Reuses the current bridge instead of creating a new one. It does nothing without a bridge or
     * while a load is running. If the reload throws, the flags are cleared but the bridge is kept.
     */
    public final void startBackgroundPreload() {
        final TopOnRewardBridge currentBridge = rewardAd;
        if (currentBridge == null || loading) {
            return;
        }
        try {
            loading = true;
            ready = false;
            currentBridge.reloadAd();
            RaldavoLog.logInfo("background reward preload started after play start");
        } catch (Exception e) {
            loading = false;
            ready = false;
            RaldavoLog.logException("background reward preload failed to start", e);
        }
    }

    /**
     * Detaching first means only one registration exists at a time. The Application is taken from
     * the activity being shown.
     */
    public final void attachLifecycle(@NonNull Activity activity) {
        detachLifecycle();
        application = activity.getApplication();
        hostActivity = activity;
        hostPaused = false;
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity,
                                          @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // resetState bumps generation, so a late onAdClosed is stale and the callback
                // cannot be delivered twice. It also releases the bridge, which discards any
                // background reload.
                if (activity == hostActivity && showing && hostPaused) {
                    // 宿主 Activity 经历 Pause→Resume 后仍处于 showing，说明 SDK 未回调 onAdClosed；
                    // 此处兜底重置状态，并按已记录的奖励结果回调。
                    RaldavoLog.logWarn("show lifecycle fallback triggered on resume, rewardEarned="
                            + rewardEarned);
                    final boolean earned = rewardEarned;
                    final RaldavoRewardCallback cb = pendingCallback;
                    resetState();
                    deliverCallback(cb, earned, null);
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                // Only the host's own pauses during a show count. Pauses of other activities are
                // ignored.
                if (activity == hostActivity && showing) {
                    hostPaused = true;
                    RaldavoLog.logInfo("show lifecycle observed host activity paused");
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity,
                                                    @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        };
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Unregisters only when both references exist. The fields are cleared either way.
     */
    public final void detachLifecycle() {
        if (application != null && lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        lifecycleCallbacks = null;
        application = null;
        hostActivity = null;
        hostPaused = false;
    }

    /**
     * Incrementing generation invalidates every outstanding listener. The preload queue is left
     * untouched, so callers take its entries first when those must still be notified.
     */
    public final void resetState() {
        generation++;
        loading = false;
        ready = false;
        showing = false;
        rewardEarned = false;
        mediaId = null;
        detachLifecycle();
        if (rewardAd != null) {
            rewardAd.release();
            rewardAd = null;
        }
        pendingCallback = null;
    }

    @NonNull
    public final List<PreloadCallback> takePreloadCallbacks() {
        // A snapshot is taken before clearing, so a callback that calls preload and queues a new
        // entry does not modify the list being iterated. Modifying it would raise
        // ConcurrentModificationException.
        final ArrayList<PreloadCallback> callbacks = new ArrayList<>(preloadCallbacks);
        preloadCallbacks.clear();
        return callbacks;
    }

    public final void notifyCallbacks(@NonNull List<PreloadCallback> callbacks,
                                      boolean success,
                                      @Nullable String errorMessage) {
        // The message is normalized once and shared by all callbacks.
        final String normalizedError = normalizeMessage(errorMessage);
        for (PreloadCallback callback : callbacks) {
            callback.onResult(success, normalizedError);
        }
    }

    public final void notifyPreload(@Nullable PreloadCallback callback,
                                    boolean success,
                                    @Nullable String errorMessage) {
        if (callback != null) {
            callback.onResult(success, normalizeMessage(errorMessage));
        }
    }

    @Nullable
    public static String normalizeMessage(@Nullable String message) {
        // Null and empty strings become null. Other strings are trimmed: "  timeout " becomes
        // "timeout", and a whitespace-only string becomes "" rather than null.
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        return message.trim();
    }
}
