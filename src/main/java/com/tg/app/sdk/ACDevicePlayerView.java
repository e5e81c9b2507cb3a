/*
 * Extends the camera player view with rules for when live media sync may start, when loading
 * overlays and status changes are honoured, and when a cloud replay control shows. mediaSyncStart
 * waits while the view has no size or is hidden and sets pendingLiveMediaSyncStart; onSizeChanged
 * later posts a retry. liveMediaSyncStarted drops repeat starts in player mode 0 without playback.
 * The overridden setLoadingVisibility, setPlayerStatus and setLiveViewShow share the SD card
 * loading, cloud frame window and keepLivePreviewOnSdCardUi flags, and filter calls before passing
 * them to the base class. Each child player view factory attaches the current video delay
 * listener.
 */
package com.tg.app.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.tg.app.R;
import com.tg.app.playback.CloudPlaybackFrameWindowPolicy;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.CameraPlayerFourVerticalView;
import com.tg.app.view.CameraPlayerPiPVerticalView;
import com.tg.app.view.CameraPlayerSingleView;
import com.tg.app.view.CameraPlayerThreeVerticalView;
import com.tg.icam.appcommon.android.TGLog;

public class ACDevicePlayerView extends ACCameraPlayerView {
    public static final String TAG = "ACDevicePlayerView";
    /**
     * Calls to mediaSyncStart to swallow, added by suppressNextLiveMediaSyncStart. Each call that
     * reaches the check takes one away, even when the start goes ahead because the mode is not 0
     * or playback runs.
     */
    public int skipLiveMediaSyncCount = 0;
    public boolean isPlaybackRunning = false;
    public boolean keepLivePreviewOnSdCardUi = false;
    public boolean livePreviewPausedByCloudRewardUnlock = false;
    /**
     * Set when a live start was put off. Cleared by a real live start, a pause, playback starting
     * or a reset before a player view swap.
     */
    public boolean pendingLiveMediaSyncStart = false;
    /**
     * True once live sync started in mode 0 without playback. Later starts are dropped as
     * duplicates until mediaSyncPause, playback starting or a swap reset clears it.
     */
    public boolean liveMediaSyncStarted = false;
    /**
     * While true, hide requests for loading and setPlayerStatus(0) are ignored. It is cleared by
     * cancelSdCardPlaybackLoading, by setPlaybackRunning(false), or by a status other than 0 or 1.
     */
    public boolean sdCardPlaybackLoading;
    @Nullable
    public Runnable cloudRewardReplayAction;
    @Nullable
    public View cloudRewardReplayControlView;
    /**
     * Result of the last updateCloudRewardReplayControl. It gates clicks and decides whether the
     * error view comes back when the control hides.
     */
    public boolean cloudRewardReplayVisible;
    @Nullable
    public Consumer<Double> onVideoDelayUpdateListener;
    /**
     * -1 means no pending wait. A positive start keeps the loading overlay from being hidden until
     * a rendered frame falls inside the window.
     */
    public long cloudFrameWindowStart = -1L;
    public long cloudFrameWindowEnd = -1L;
    public boolean cloudFrameCovered;

    public ACDevicePlayerView(Context context) {
        super(context);
    }

    public ACDevicePlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ACDevicePlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CameraPlayerThreeVerticalView createPlayerThreeVerticalView() {
        return applyVideoDelayListenerThreeVertical(new DevicePlayerThreeVerticalView(mContext));
    }

    @Override
    public CameraPlayerFourVerticalView createPlayerFourVerticalView(){
        return applyVideoDelayListenerFourVertical(new DevicePlayerFourVerticalView(mContext));
    }

    @Override
    public CameraPlayerSingleView createPlayerSingleViewVerticalView() {
        DevicePlayerSingleView singleView = new DevicePlayerSingleView(mContext);
        // Lets the host learn of spliced video size changes through
        // notifyDecodedPlayerHeightChanged.
        singleView.setOnSplicedVideoSizeChangedListener(this::notifyDecodedPlayerHeightChanged);
        return applyVideoDelayListenerSingleView(singleView);
    }

    @Override
    public CameraPlayerPiPVerticalView createVerticalView() {
        // isSwapScreen is read once, when the view is built, to pick the swapped or normal PiP
        // variant.
        com.tg.appcommon.android.TGLog.d(TAG, "new CameraPlayerPiPVerticalView isSwapScreen2:" + isSwapScreen);
        return applyVideoDelayListenerPiPVertical(isSwapScreen
            ? new DevicePlayerPiPSwapVerticalView(mContext)
            : new DevicePlayerPiPVerticalView(mContext));
    }

    @Override
    public void setMuteOn(boolean on) {
        // Pushes the state to the toolbar, player view and status layout directly, without calling
        // the base implementation.
        this.isMuteOn = on;
        toolbarView.seMute(on);
        playerView.setMuteOn(on);
        relStatusLayout.seMute(on);
    }

    public void setOnVideoDelayUpdateListener(@Nullable Consumer<Double> listener) {
        // Stored so player views built later by the factories get the same listener; the current
        // player view, if any, is updated now.
        onVideoDelayUpdateListener = listener;
        if (playerView != null) {
            playerView.setOnVideoDelayUpdateListener(listener);
        }
    }

    @Override
    public void changeTextureViewScaleEnable() {
        // Only logs; no scale change happens through this call.
        TGLog.i(TAG, "changeTextureViewScaleEnable");
    }

    @Override
    public void mediaSyncPause() {
        isPlaybackPause = true;
        // Clearing both flags means the next mediaSyncStart is neither waiting nor treated as a
        // duplicate.
        pendingLiveMediaSyncStart = false;
        liveMediaSyncStarted = false;
        if (playerView != null) {
            playerView.mediaPlayerSyncClear();
        }
    }

    @Override
    public void mediaSyncStart() {
        if (playerView == null) {
            return;
        }
        // This check runs before the duplicate check, so a start made while the view is unlaid out
        // is remembered rather than lost.
        if (shouldDeferLiveMediaSync()) {
            pendingLiveMediaSyncStart = true;
            TGLog.i(TAG, "[stop-wall] defer live mediaSyncStart until player view is ready");
            return;
        }
        if (shouldSkipDuplicateLiveMediaSync()) {
            TGLog.i(TAG, "[stop-wall] skip duplicate live mediaSyncStart");
            return;
        }
        // Example: after two suppress calls, a start in mode 1 drops the count to 1 and still
        // runs; a later start in mode 0 without playback drops it to 0 and returns.
        if (skipLiveMediaSyncCount > 0) {
            skipLiveMediaSyncCount--;
            if (getPlayerMode() != 0 || isPlaybackRunning) {
                TGLog.i(TAG, "[new-link-live-preview] consume skip flag without skipping, playerMode=" + getPlayerMode() + ", isPlaybackRunning=" + isPlaybackRunning);
            } else {
                TGLog.i(TAG, "[new-link-live-preview] skip duplicate live mediaSyncStart");
                pendingLiveMediaSyncStart = false;
                return;
            }
        }
        playerView.mediaPlayerSyncStart(-1);
        // The live flags are tracked only for mode 0 without playback, so other modes start sync
        // on every call.
        if (getPlayerMode() == 0 && !isPlaybackRunning) {
            pendingLiveMediaSyncStart = false;
            liveMediaSyncStarted = true;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posting runs the retry after layout. startDeferredMediaSyncStart checks size and
        // visibility again, so a hidden view keeps the request pending.
        if (pendingLiveMediaSyncStart && w > 0 && h > 0) {
            post(this::startDeferredMediaSyncStart);
        }
    }

    public boolean hasPendingLiveMediaSyncStart() {
        return pendingLiveMediaSyncStart;
    }

    public boolean isLiveMediaSyncStarted() {
        return liveMediaSyncStarted;
    }

    @Override
    public void onBeforePlayerViewSwapStop(String caller, int playerMode, boolean playbackRunning, boolean bottomPtzEnabled) {
        // Only player mode 0 with playback not running resets the live sync flags. Other swaps
        // keep them.
        if (playerMode == 0 && !playbackRunning) {
            pendingLiveMediaSyncStart = false;
            liveMediaSyncStarted = false;
            TGLog.i(TAG, "[stop-wall] reset live mediaSync state before player view swap, reason="
                    + caller + ", liveViewShow=" + bottomPtzEnabled);
        }
    }

    public void restartLiveStreamDetection(String reason) {
        // Only DevicePlayerPiPVerticalView instances support this; other player views ignore the
        // call.
        if (playerView instanceof DevicePlayerPiPVerticalView) {
            ((DevicePlayerPiPVerticalView) playerView).restartLiveStreamDetection(reason);
        }
    }

    public void resumeLiveTransportAfterStorageQuery(String reason) {
        if (playerView == null) {
            return;
        }
        DeviceMediaPlayer player = playerView.getDeviceMediaPlayer();
        // Flags change only when the player reports the transport restored, so a following mode 0
        // start is dropped as a duplicate.
        if (player != null && player.resumeLiveTransportAfterStorageQuery(reason)) {
            pendingLiveMediaSyncStart = false;
            liveMediaSyncStarted = true;
            TGLog.i(TAG, "[storage-query-transition] live transport restored, reason=" + reason);
        }
    }

    public void suppressNextLiveMediaSyncStart() {
        // Calls stack: two calls skip up to two later starts.
        skipLiveMediaSyncCount++;
        TGLog.i(TAG, "[new-link-live-preview] suppressNextLiveMediaSyncStart count=" + skipLiveMediaSyncCount);
    }

    public void markLivePreviewPausedByCloudRewardUnlock(String reason) {
        // Read by restoreLiveAfterCloudRewardUnlock when the top info view is shown, and cleared
        // if playback starts first.
        livePreviewPausedByCloudRewardUnlock = true;
        TGLog.i(TAG, "[cloud-reward-live-restore] mark, reason=" + reason + ", playerMode=" + getPlayerMode() + ", playbackRunning=" + isPlaybackRunning);
    }

    public void setCloudRewardReplayAction(@Nullable Runnable action) {
        cloudRewardReplayAction = action;
        updateCloudRewardReplayControl();
    }

    @Override
    public void setPlaybackRunning(boolean playbackRunning) {
        // Both guards are cleared only when playback stops: SD card loading before the flag
        // changes, the cloud window after it.
        if (!playbackRunning) {
            cancelSdCardPlaybackLoading();
        }
        isPlaybackRunning = playbackRunning;
        if (!playbackRunning) {
            resetCloudFrameWindow();
        }
        if (playbackRunning) {
            if (livePreviewPausedByCloudRewardUnlock) {
                TGLog.i(TAG, "[cloud-reward-live-restore] clear, reason=playback-running");
                livePreviewPausedByCloudRewardUnlock = false;
            }
            // Starting playback drops the SD card live hold and the live sync flags, so returning
            // to live begins a fresh sync.
            setKeepLivePreviewOnSdCardUi(false, "playback-running");
            pendingLiveMediaSyncStart = false;
            liveMediaSyncStarted = false;
        }
        super.setPlaybackRunning(playbackRunning);
        updateCloudRewardReplayControl();
    }

    public void setKeepLivePreviewOnSdCardUi(boolean keep, String reason) {
        // Repeating the current value only logs and skips the view changes below.
        if (keepLivePreviewOnSdCardUi == keep) {
            TGLog.i(TAG, "[live-black-debug] keep-last-frame unchanged, keep=" + keep + ", reason=" + reason
                    + ", playbackRunning=" + isPlaybackRunning + ", playerMode=" + getPlayerMode()
                    + ", status=" + getPlayerStatus() + ", loading=" + getLoadingVisibility());
            return;
        }
        keepLivePreviewOnSdCardUi = keep;
        TGLog.i(TAG, "[new-link-live-preview] keepLivePreviewOnSdCardUi=" + keep + ", reason=" + reason);
        TGLog.i(TAG, "[live-black-debug] keep-last-frame changed, keep=" + keep + ", reason=" + reason
                + ", playbackRunning=" + isPlaybackRunning + ", playerMode=" + getPlayerMode()
                + ", status=" + getPlayerStatus() + ", loading=" + getLoadingVisibility());
        // Turning the hold on outside playback forces the live view visible with the last frame
        // frozen, hides loading and moves status 1 to 0. The super calls bypass this class's
        // filters.
        if (keep && !isPlaybackRunning) {
            super.setLiveViewShow(true, true);
            super.setLoadingVisibility(GONE);
            if (getPlayerStatus() == 1) {
                super.setPlayerStatus(0);
            }
        }
    }

    public boolean isKeepLivePreviewOnSdCardUi() {
        return keepLivePreviewOnSdCardUi;
    }

    public void awaitCloudPlaybackFrame(long windowStart, long windowEnd) {
        // Start must be positive and end not before start; for example 1000 to 1000 is kept, 0 to
        // 500 clears the window.
        if (windowStart > 0L && windowEnd >= windowStart) {
            cloudFrameWindowStart = windowStart;
            cloudFrameWindowEnd = windowEnd;
            cloudFrameCovered = true;
            return;
        }
        resetCloudFrameWindow();
    }

    public void cancelSdCardPlaybackLoading() {
        // Does nothing unless SD card loading is active, so a loading overlay shown for another
        // reason stays.
        if (!sdCardPlaybackLoading) {
            return;
        }
        sdCardPlaybackLoading = false;
        super.setLoadingVisibility(GONE);
    }

    public static boolean isCloudFrameInSeekWindow(long timestampMs, long windowStart, long windowEnd) {
        return CloudPlaybackFrameWindowPolicy.contains(timestampMs, windowStart, windowEnd);
    }

    public boolean onCloudPlaybackFrameRendered(long frameTimestampMs) {
        // A frame ends the wait only in player mode 1 and inside the window, per
        // CloudPlaybackFrameWindowPolicy. True means this frame cleared the window and hid
        // loading.
        if (!isCloudFrameInSeekWindow(frameTimestampMs, cloudFrameWindowStart, cloudFrameWindowEnd)
                || getPlayerMode() != 1) {
            return false;
        }
        resetCloudFrameWindow();
        super.setLoadingVisibility(GONE);
        return true;
    }

    public boolean isCloudFrameCovered() {
        return cloudFrameCovered;
    }

    @Override
    public void setPlayerStatus(int status) {
        // Status 0 is dropped while SD card loading is pending.
        if (status == 0 && sdCardPlaybackLoading) {
            return;
        }
        // Any other status ends SD card loading and hides loading. Resetting the window start
        // lifts the guard that setLoadingVisibility checks.
        if (status != 0 && status != 1) {
            sdCardPlaybackLoading = false;
            cloudFrameWindowStart = -1L;
            super.setLoadingVisibility(GONE);
        }
        TGLog.i(TAG, "[live-black-debug] setPlayerStatus, status=" + status + ", keepLastFrame="
                + keepLivePreviewOnSdCardUi + ", playbackRunning=" + isPlaybackRunning
                + ", playerMode=" + getPlayerMode());
        // During the SD card live hold, non-zero statuses are swallowed and a visible loading
        // overlay is removed, so the live picture stays.
        if (isSdCardLivePreviewActive() && status != 0) {
            TGLog.i(TAG, "[new-link-live-preview] ignore player status on sdcard ui live preview, status=" + status);
            if (getLoadingVisibility() == VISIBLE) {
                super.setLoadingVisibility(GONE);
            }
            return;
        }
        super.setPlayerStatus(status);
        updateCloudRewardReplayControl();
    }

    @Override
    public void setLiveViewShow(boolean show) {
        // The one-argument form never freezes on the last frame.
        setLiveViewShow(show, false);
    }

    @Override
    public void setLiveViewShow(boolean show, boolean freezeOnLastFrame) {
        // Showing live discards any pending cloud frame wait.
        if (show) {
            resetCloudFrameWindow();
        }
        TGLog.i(TAG, "[live-black-debug] setLiveViewShow, isLive=" + show + ", fromLiveFragment=" + freezeOnLastFrame
                + ", keepLastFrame=" + keepLivePreviewOnSdCardUi + ", playbackRunning=" + isPlaybackRunning
                + ", playerMode=" + getPlayerMode());
        // During the SD card hold a hide request becomes a show, with the portrait switch turned
        // off.
        if (isSdCardLivePreviewActive() && !show) {
            TGLog.i(TAG, "[new-link-live-preview] keep live view visible on sdcard ui, fromLiveFragment=" + freezeOnLastFrame);
            super.setLiveViewShow(true, freezeOnLastFrame);
            updatePortraitModeSwitch(false);
            return;
        }
        super.setLiveViewShow(show, freezeOnLastFrame);
        updatePortraitModeSwitch(show);
    }

    @Override
    public void setLoadingVisibility(int loadingVisibility) {
        // A null text marks generic loading, which the playback filter below may drop.
        setLoadingVisibility(loadingVisibility, null);
    }

    public void showSdCardPlaybackLoading() {
        // The flag is set first, then super shows loading directly; hide requests stay blocked
        // until the flag clears.
        sdCardPlaybackLoading = true;
        super.setLoadingVisibility(VISIBLE, null);
    }

    public void showCloudPlaybackLoading() {
        // Goes through this class's setPlayerStatus, so status 0 is dropped if SD card loading is
        // pending.
        setPlayerStatus(0);
        super.setLoadingVisibility(VISIBLE, null);
        updateCloudRewardReplayControl();
    }

    public final boolean isSdCardLivePreviewActive() {
        return keepLivePreviewOnSdCardUi && playerView != null;
    }

    @Override
    public void setLoadingVisibility(int loadingVisibility, String logo) {
        // Hiding is suppressed while SD card loading or a cloud frame window is pending
        if ((loadingVisibility != VISIBLE && sdCardPlaybackLoading)
                || (loadingVisibility != VISIBLE && cloudFrameWindowStart > 0L)) {
            return;
        }
        TGLog.i(TAG, "[live-black-debug] setLoadingVisibility, visible=" + loadingVisibility
                + ", text=" + logo + ", keepLastFrame=" + keepLivePreviewOnSdCardUi
                + ", playbackRunning=" + isPlaybackRunning + ", playerMode=" + getPlayerMode());
        // During the SD card live hold any request to show loading is dropped.
        if (isSdCardLivePreviewActive() && loadingVisibility == VISIBLE) {
            TGLog.i(TAG, "[new-link-live-preview] ignore loading on sdcard ui live preview");
            return;
        }
        // Generic loading with no text is ignored while playback runs in a non-zero mode; a
        // request with text still shows.
        if (loadingVisibility == VISIBLE && logo == null
                && isPlaybackRunning && getPlayerMode() != 0) {
            TGLog.i(TAG, "[live-black-debug] ignore generic live loading during playback, playerMode="
                    + getPlayerMode());
            return;
        }
        super.setLoadingVisibility(loadingVisibility, logo);
        updateCloudRewardReplayControl();
    }

    public final void updatePortraitModeSwitch(boolean show) {
        // Only the three-vertical view has a portrait mode switch.
        if (playerView instanceof CameraPlayerThreeVerticalView) {
            ((CameraPlayerThreeVerticalView) playerView).setPortraitModeSwitchAvailable(show);
        }
    }

    public final void restoreLiveAfterCloudRewardUnlock() {
        if (!livePreviewPausedByCloudRewardUnlock || playerView == null) {
            return;
        }
        int beforePlayerMode = getPlayerMode();
        // Going back to mode 0 needs an Activity context. Without one the flag stays set, so a
        // later showPlayerTopInfoView tries again.
        if (beforePlayerMode != 0) {
            Context context = getContext();
            if (!(context instanceof Activity)) {
                TGLog.i(TAG, "[cloud-reward-live-restore] skip, activity empty, playerMode=" + beforePlayerMode);
                return;
            }
            playerView.switchPlayMode((Activity) context, 0);
        }
        livePreviewPausedByCloudRewardUnlock = false;
        TGLog.i(TAG, "[cloud-reward-live-restore] restore live render, beforePlayerMode=" + beforePlayerMode
                + ", currentPlayerMode=" + getPlayerMode() + ", playbackRunning=" + isPlaybackRunning);
        // Status 1 and loading are cleared through super, then sync starts directly, skipping
        // mediaSyncStart's defer, duplicate and skip checks.
        if (getPlayerStatus() == 1) {
            super.setPlayerStatus(0);
        }
        if (getLoadingVisibility() == VISIBLE) {
            super.setLoadingVisibility(GONE);
        }
        playerView.mediaPlayerSyncStart(-1);
        if (getPlayerMode() == 0 && !isPlaybackRunning) {
            pendingLiveMediaSyncStart = false;
            liveMediaSyncStarted = true;
        }
    }

    public final void updateCloudRewardReplayControl() {
        if (relStatusLayout == null) {
            return;
        }
        // Example: status 11 with an action and playback running shows the control in mode 1 but
        // not in mode 0.
        boolean visible = cloudRewardReplayAction != null
                && isPlaybackRunning
                && playerView != null
                && getPlayerMode() == 1
                && getPlayerStatus() == 11;
        View errorView = relStatusLayout.findViewById(R.id.ll_camera_player_status_error);
        if (visible) {
            // Inflated once into the status container and reused after that.
            if (cloudRewardReplayControlView == null) {
                ViewGroup container = relStatusLayout.findViewById(R.id.rel_camera_player_status_status);
                cloudRewardReplayControlView = LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_cloud_reward_replay_control, container, false);
                cloudRewardReplayControlView.setOnClickListener(this::onCloudRewardReplayClicked);
                container.addView(cloudRewardReplayControlView);
            }
            // The control takes the error view's place while shown.
            errorView.setVisibility(GONE);
            cloudRewardReplayControlView.setEnabled(true);
            cloudRewardReplayControlView.setVisibility(VISIBLE);
        } else {
            if (cloudRewardReplayControlView != null) {
                cloudRewardReplayControlView.setVisibility(GONE);
            }
            // The error view returns only when the control goes from shown to hidden while status
            // is still 11.
            if (cloudRewardReplayVisible && getPlayerStatus() == 11) {
                errorView.setVisibility(VISIBLE);
            }
        }
        cloudRewardReplayVisible = visible;
    }

    public final void onCloudRewardReplayClicked(View view) {
        Runnable action = cloudRewardReplayAction;
        // Clicks count only while the control was last computed as visible. Disabling the view
        // blocks repeat taps until the next visible update turns it back on.
        if (!cloudRewardReplayVisible || action == null) {
            return;
        }
        view.setEnabled(false);
        action.run();
    }

    @Override
    public void showPlayerTopInfoView(boolean showTopInfo) {
        super.showPlayerTopInfoView(showTopInfo);
        // Showing top info is the point where a live preview paused by a reward unlock is
        // restored.
        if (showTopInfo) {
            restoreLiveAfterCloudRewardUnlock();
        }
    }

    public final boolean shouldSkipDuplicateLiveMediaSync() {
        return getPlayerMode() == 0
                && !isPlaybackRunning
                && liveMediaSyncStarted;
    }

    public final boolean shouldDeferLiveMediaSync() {
        // Waiting applies only to live mode without playback, while the view is zero-sized or not
        // VISIBLE.
        return getPlayerMode() == 0
                && !isPlaybackRunning
                && (getWidth() <= 0 || getHeight() <= 0 || getVisibility() != VISIBLE);
    }

    public final void startDeferredMediaSyncStart() {
        // State may have changed between the post and this run, so both conditions are checked
        // again.
        if (!pendingLiveMediaSyncStart || shouldDeferLiveMediaSync()) {
            return;
        }
        TGLog.i(TAG, "[stop-wall] start deferred live mediaSyncStart");
        mediaSyncStart();
    }

    @Override
    public int getAlignWidth() {
        // Uses channel 0's video size, or 0 when there is no player view.
        return (playerView != null) ? playerView.getVideoWidth(0) : 0;
    }

    @Override
    public int getAlignHeight() {
        return (playerView != null) ? playerView.getVideoHeight(0) : 0;
    }

    /**
     * Returns the same instance with its type kept, so factories can return it directly.
     */
    public final <T extends CameraPlayerSingleView> T applyVideoDelayListenerSingleView(T view) {
        view.setOnVideoDelayUpdateListener(onVideoDelayUpdateListener);
        return view;
    }

    public final <T extends CameraPlayerThreeVerticalView> T applyVideoDelayListenerThreeVertical(T view) {
        view.setOnVideoDelayUpdateListener(onVideoDelayUpdateListener);
        return view;
    }

    public final <T extends CameraPlayerFourVerticalView> T applyVideoDelayListenerFourVertical(T view) {
        view.setOnVideoDelayUpdateListener(onVideoDelayUpdateListener);
        return view;
    }

    public final <T extends CameraPlayerPiPVerticalView> T applyVideoDelayListenerPiPVertical(T view) {
        view.setOnVideoDelayUpdateListener(onVideoDelayUpdateListener);
        return view;
    }

    public final void resetCloudFrameWindow() {
        // -1 in both bounds marks that no window is pending.
        cloudFrameWindowStart = -1L;
        cloudFrameWindowEnd = -1L;
        cloudFrameCovered = false;
    }

}
