/*
 * Runs a device's live-view screen. It connects the device facade and starts live rendering once
 * the player view has a visible size. It also orders SD-card state queries, feature-list requests
 * and record-list loads so that each waits for the one before it. SD-card capacity comes first
 * from a prefetch cache during initView, then from StorageInstruction state responses, and lands
 * in deviceSettingsInfo.total, the no-card overlay and the playback fragment. A request sequence
 * number, an in-flight flag and a tab guard keep state requests and record-list loads from
 * overlapping, while a pending flag, a start time and a retry count limit how long a record list
 * waits for feature data. The same screen routes PTZ commands to the right channel, keeps reward
 * ads in portrait and restores mute afterwards, and refreshes the per-device ad configuration.
 */
package com.tg.app.sdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.zaldefen.helper.BatteryHelper;
import com.zaldefen.view.PtzControlView;
import com.ixdevex.icam.core.common.event.TabChange;
import com.ixdevex.icam.core.remote.instruct.SdCardStatePrefetchCache;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.buffering.BufferMode;
import com.brirolin.core.buffering.VideoBufferingConfigure;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.core.universal.instructions.StorageInstruction;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.device.ui.cameraview.SdCardPlayBackFragment;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AdHelper;
import com.tg.app.helper.AppHelper;
import com.tg.app.helper.CameraViewHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.MultiPlayerHelper;
import com.tg.app.helper.SdCardEventReporter;
import com.tg.app.helper.WiFiUtilWrapper;
import com.tg.app.playback.CloudRewardEventUnlockSession;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.icam.core.feat.advert.TGAdBean;

import dagger.hilt.android.AndroidEntryPoint;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most state here is plain fields that are read and written only from the main thread. Callbacks
 * from other threads reach them through runOnUiThread or mHandler.
 */
@AndroidEntryPoint
public class DeviceViewActivity extends InjectableDeviceViewActivity {
    public static final String LOG_TAG = "DeviceViewActivity";

    public static final String STOP_WALL_TAG = "StopWall";
    public static final String COMMAND_SEQUENCE_TAG = "SendCommandSequence";

    /**
     * Also used as the minimum gap between SD-card state requests, through
     * SD_STATE_REQUEST_INTERVAL_MS.
     */
    public static final long UI_ACTION_DEBOUNCE_MS = 1000L;
    /**
     * Handler message id that the PTZ handlers remove just after reToolbarHide.
     */
    public static final int TOOLBAR_HIDE_MSG_ID = 2;

    /**
     * Total budget for one pending record-list wait, measured from featureRequestStartMs. No retry
     * is sent once this much time has passed, whatever the retry count.
     */
    public static final long FEATURE_WAIT_TIMEOUT_MS = 20000L;
    /**
     * Caps feature-request retries within one wait. In practice the 20 s budget usually runs out
     * first, as the trace on onFeatureTimeout shows.
     */
    public static final int MAX_FEATURE_RETRY_COUNT = 3;
    /**
     * Minimum gap between reconnect attempts made by ensureConnectionForRecordListRecovery.
     */
    public static final long RECORD_RECOVERY_RECONNECT_MS = 8000L;
    public static final long SD_STATE_REQUEST_INTERVAL_MS = UI_ACTION_DEBOUNCE_MS;
    /**
     * Each state-request attempt posts a timeout of this length, and the response removes it.
     */
    public static final long SD_STATE_REQUEST_TIMEOUT_MS = 5000L;
    /**
     * A zero or negative total from a retry-capable device is queried again up to this many times,
     * so there are at most four attempts per request sequence.
     */
    public static final int MAX_SD_STATE_RETRY_COUNT = 3;
    public static final long SD_STATE_RETRY_DELAY_MS = 2000L;

    /**
     * Upper bound on any single feature-timeout delay. scheduleFeatureTimeout uses the smaller of
     * this and the time left in the 20 s budget, so the first check comes at 15 s and the next one
     * 5 s later.
     */
    public static final long FEATURE_RETRY_DELAY_MS = 15000L;

    public TGAdBean deviceAdConfig;
    /**
     * Set when the mute state was saved just before a reward ad was shown over cloud playback.
     */
    public boolean cloudRewardAudioSuspendedForAd;
    /**
     * Set if the activity paused while an ad had the audio suspended. onResume uses it to decide
     * whether to restore mute.
     */
    public boolean pausedDuringCloudRewardAd;
    public boolean muteOnBeforeCloudRewardAd;
    /**
     * Ad-show task held until the screen is in portrait. It is run and cleared by
     * showCloudRewardAdIfPortrait.
     */
    public Runnable pendingRewardAdRequest;

    /**
     * One playback object per activity, reused across fragments by getOrCreateSdCardPlayback and
     * destroyed in onDestroy.
     */
    public DeviceSdCardPlayback sdCardPlayback;

    public View noSdCardSolutionView;
    public final CloudRewardEventUnlockSession cloudRewardUnlockSession = new CloudRewardEventUnlockSession();
    /**
     * Gate that says the feature data is good enough to load an SD-card record list without asking
     * the device again. Multi-channel devices clear it in stopPlayer.
     */
    public boolean sdCardRecordListFeatureReady;
    /**
     * True from getFeatureList until a feature response, a feature timeout or a load failure
     * clears it.
     */
    public boolean featureRequestInFlight;

    public boolean sdCardStateRequestInFlight;
    /**
     * Kept as fields so that removeCallbacks can cancel the exact runnable instances that were
     * posted.
     */
    public final Runnable featureTimeoutTask = this::onFeatureTimeout;
    public final Runnable primaryViewWaitTimeoutTask = this::onPrimaryViewWaitTimeout;
    public int featureRetryCount;
    /**
     * True while a record-list load for pendingRecordDay is waiting on feature data. The
     * feature-timeout task does nothing unless this is set.
     */
    public boolean featureDispatchPending;
    /**
     * Zero means no wait is being timed. It is set only when a new wait starts, so later retries
     * do not extend the budget.
     */
    public long featureRequestStartMs;
    public String pendingRecordDay;
    public StorageInstruction.SdCardState prefetchedSdCardState;
    public boolean primaryViewWaitPending;
    public boolean recordListResumedOnConnect;
    public long lastRecordRecoveryReconnectMs;

    /**
     * Raised whenever earlier state-request work must be ignored. Responses, timeouts and retries
     * whose captured number no longer matches return early.
     */
    public int sdCardRequestSeq;
    /**
     * Zero means that no request has been throttled yet, so the next request goes out at once. A
     * non-connected state resets it.
     */
    public long lastSdCardStateRequestMs;
    /**
     * True while an SD-card record list is being requested. State requests made in that window are
     * held back in deferredStateReason.
     */
    public boolean sdCardTabGuard;
    public String deferredStateReason;
    /**
     * Record-list day that waits until the current state request ends. continuePendingRecordList
     * takes it once.
     */
    public String deferredRecordDay;

    public boolean livePlayPending;
    public boolean pendingStartLive;
    public boolean pendingFirstRun;

    public long createdAtMs;

    private void logSequence(String message) {
        TGLog.i(COMMAND_SEQUENCE_TAG, message);
    }

    /**
     * The prefetched state goes into deviceSettingsInfo before super.initView. The UI-side apply
     * waits until the no-card overlay has been bound, so setSdCardNoCardSolutionVisible can find
     * the view.
     */
    @Override
    public void initView() {
        stopWall("initView-before-super");
        applyPrefetchedSdCardState();
        super.initView();
        DevicePermissionManager.logState("DeviceViewActivity-initView", mDevice);
        bindNoCardSolutionView();
        initDeviceAdConfig();
        if (prefetchedSdCardState != null) {
            applySdCardState(prefetchedSdCardState, true);
        }
        stopWall("initView-after-setup");
        // Posting to the player view runs after layout. By then its width and height can be
        // non-zero, which isPlayerViewReady requires before a deferred live start can go ahead.
        if (mPlayerView != null) {
            mPlayerView.post(this::onPlayerViewPosted);
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.camerasdk_view_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        createdAtMs = SystemClock.elapsedRealtime();
        // mDevice may still be null before super.onCreate, so applyBufferingPolicy falls back to
        // the device parcelled in the intent extras.
        applyBufferingPolicy();
        stopWall("onCreate-before-super");
        super.onCreate(savedInstanceState);
        stopWall("onCreate-after-super");
    }

    /**
     * Touches the global buffering configuration only for two kinds of device: a multi-channel
     * device that is not low-power, or a car device reached remotely. Car devices also switch to
     * AUTO mode, and both kinds get the threshold and both adaptive bounds pinned to 1000 ms. For
     * example, a single-channel car device on a local connection returns without any change. The
     * method runs again before every render start, so the values are set again each time.
     */
    public final void applyBufferingPolicy() {
        DeviceItem configuredDevice = mDevice != null
                ? mDevice
                : (DeviceItem) getIntent().getParcelableExtra("ext_device_info");
        if (configuredDevice == null) {
            return;
        }
        boolean multiChannel = DeviceItemHelper.supportMultiChannels(configuredDevice)
                && !DeviceItemHelper.isLowPowerDevice(configuredDevice);
        boolean remoteCar = DeviceHelper.isCar(configuredDevice) && !isLocalConnect();
        if (!multiChannel && !remoteCar) {
            return;
        }
        if (remoteCar) {
            VideoBufferingConfigure.setMode(BufferMode.AUTO);
        }
        VideoBufferingConfigure.setThreshold(1000L);
        VideoBufferingConfigure.setMinAdaptiveThreshold(1000L);
        VideoBufferingConfigure.setMaxAdaptiveThreshold(1000L);
        TGLog.i(LOG_TAG, "[live-buffering] apply demo policy"
                + ", remoteCar=" + remoteCar
                + ", multiChannel=" + multiChannel
                + ", mode=" + VideoBufferingConfigure.getMode()
                + ", thresholdMs=" + VideoBufferingConfigure.getThreshold());
    }

    @Override
    public void getGetEnv() {
        // Runs its body at most once while isGetEnv stays false and the facade is connected. The
        // record request on IO control 786 and the runtime-state query are sent every time the
        // body runs. The feature request is skipped only when both a local feature object and a
        // resolved SD-card total already exist.
        TGLog.i(LOG_TAG, "getGetEnv isGetEnv = " + isGetEnv + ", getDeviceFacade() = " + getDeviceFacade() + ", isConnected = "
                + DeviceFacadeHub.isConnected(getDeviceFacade()));
        if (!isGetEnv && DeviceFacadeHub.isConnected(getDeviceFacade())) {
            useLocalFeatureCache("getGetEnv");
            if (hasLocalFeatureCache() && hasSdCardStateResolved()) {
                logSequence("skip feature request in getGetEnv because local feature cache exists"
                        + ", sdCardRecordListFeatureReady=" + sdCardRecordListFeatureReady
                        + ", featureRequestInFlight=" + featureRequestInFlight);
            } else {
                getFeatureList();
            }

            DeviceCmdHelper.sendIOCtrl(getDeviceFacade(), 786, AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0));
            DeviceCmdHelper.getDeviceRunTimeState(getDeviceFacade());
            isGetEnv = true;
        }
    }

    @Override
    public void getFeatureList() {
        if (DeviceFacadeHub.isConnected(getDeviceFacade())) {
            featureRequestInFlight = true;
            logSequence("send feature request"
                    + ", featureRequestInFlight=" + featureRequestInFlight
                    + ", sdCardRecordListFeatureReady=" + sdCardRecordListFeatureReady
                    + ", pending=" + featureDispatchPending
                    + ", day=" + pendingRecordDay);
            DeviceCameraInteraction.create(getDeviceFacade()).getFeatureList();
            scheduleFeatureTimeout();
        }
    }

    @Override
    public void getDeviceStatusInfo() {
        if (!connected() || mIsPlayBackRunning) {
            mHandler.removeMessages(10);
            mHandler.sendEmptyMessage(11);
            return;
        }

        int userId = PreferenceUtil.getInt(this, "pre_user_id");
        if ((mDeviceFeature != null && mDeviceFeature.isBatteryCam && BatteryHelper.showBattery(userId, mDevice.uuid))
                || DeviceItemHelper.isFeedDevice(mDevice)) {

            TGLog.d(" === getDeviceStatusInfo start ");

            if (DeviceItemHelper.isLowPowerDevice(mDevice)) {
                mPlayerView.updateBatteryImageStatus(mDevice.qoe, mDevice.charging, mDevice.low_battery);
            } else {
                DeviceCmdHelper.getBatteryStatusCMD(getDeviceFacade());
            }
        }

        if (isPlayStatusInfo) {
            DeviceCmdHelper.getSignalLevelCMD(getDeviceFacade());
        }

        mHandler.sendEmptyMessageDelayed(10, 30 * 1000);
    }

    // No-op phase marker.
    public final void stopWall(String phase) {
    }

    @Override
    public void setCameraListener() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            startPendingLive("windowFocus");
            startLiveRender("windowFocus");
        }
        stopWall("onWindowFocusChanged hasFocus=" + hasFocus);
    }

    @Override
    public void initDeviceCamera() {
        if (mDevice != null) {
            dropStaleFacadeAndCamera();
            initDeviceFacade(mDevice);
        }
    }

    @Override
    public void onSdCardTabSelected() {
        sdCardTabGuard = true;
        requestLatestSdCardState("sdcard-tab");
    }

    @Override
    public void beginSdCardRecordListTabGuard(String day) {
        sdCardTabGuard = true;
        super.beginSdCardRecordListTabGuard(day);
    }

    /**
     * Takes the deferred day once and clears it whatever happens next. The list reloads only if
     * the activity is alive, the playback display is still 2, the facade is connected and the
     * fragment is a DeviceSdCardPlayBackFragment.
     */
    public final void continuePendingRecordList() {
        String day = deferredRecordDay;
        deferredRecordDay = null;
        if (day == null || isFinishing() || isDestroyed() || !isSdCardRecordRecoveryPageActive()
                || !DeviceFacadeHub.isConnected(getDeviceFacade())) {
            return;
        }
        if (mPlayBackFragment instanceof DeviceSdCardPlayBackFragment) {
            mPlayBackFragment.getRecordList(day);
        }
    }

    /**
     * Completion may be reported off the main thread. The guard fields are changed only on the UI
     * thread.
     */
    public void onSdCardRecordListCompleted(boolean cancelled) {
        runOnUiThread(() -> finishRecordListRequest(cancelled));
    }

    /**
     * Always drops the tab guard. A cancelled list also discards any deferred record day and does
     * not replay the deferred state request. The saved reason is cleared in both cases.
     */
    public final void finishRecordListRequest(boolean cancelled) {
        sdCardTabGuard = false;
        if (cancelled) {
            deferredRecordDay = null;
        }
        String reason = deferredStateReason;
        deferredStateReason = null;
        if (!cancelled && reason != null && !isFinishing() && !isDestroyed()
                && DeviceFacadeHub.isConnected(getDeviceFacade())) {
            TGLog.i(LOG_TAG,
                    "[sdcard-command-sequence] record list completed, resume 0x8030, reason=" + reason);
            requestLatestSdCardState(reason);
        }
    }

    public void requestLatestSdCardState(String reason) {
        runOnUiThread(() -> requestLatestSdCardStateNow(reason));
    }

    /**
     * A request is dropped rather than queued when the guard is up, one is already in flight, the
     * device is gone or disconnected, or the last one went out less than 1000 ms ago. For example,
     * requests at 5000 and 5600 ms send only the first; one at 6000 ms would go out.
     */
    public final void requestLatestSdCardStateNow(String reason) {
        if (sdCardTabGuard) {
            deferredStateReason = reason;
            TGLog.i(LOG_TAG,
                    "[sdcard-command-sequence] defer 0x8030 until record list completes, reason=" + reason);
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (!isFinishing() && !isDestroyed() && mDevice != null
                && !sdCardStateRequestInFlight
                && DeviceFacadeHub.isConnected(getDeviceFacade())
                && (lastSdCardStateRequestMs == 0
                || now - lastSdCardStateRequestMs >= SD_STATE_REQUEST_INTERVAL_MS)) {
            // The new sequence number invalidates any timeout or retry still pending from an
            // earlier request.
            int seq = ++sdCardRequestSeq;
            lastSdCardStateRequestMs = now;
            sdCardStateRequestInFlight = true;
            requestSdCardState(seq, 0, reason);
        }
    }

    /**
     * Entry point for both first attempts and retries. The captured seq lets a retry die quietly
     * after a newer request, a disconnect or onDestroy has moved the counter on.
     */
    public final void requestSdCardState(int seq, int retryCount, String reason) {
        if (seq != sdCardRequestSeq) {
            return;
        }
        // If a record list started since this request was queued, the request stands aside. Its
        // reason is saved for replay, and any day that was waiting on this request is released.
        if (sdCardTabGuard) {
            sdCardStateRequestInFlight = false;
            deferredStateReason = reason;
            continuePendingRecordList();
            return;
        }
        if (isFinishing() || isDestroyed() || !DeviceFacadeHub.isConnected(getDeviceFacade())) {
            sdCardStateRequestInFlight = false;
            return;
        }
        TGLog.i(LOG_TAG, "[sdcard-state-refresh] request"
                + ", reason=" + reason
                + ", seq=" + seq
                + ", retry=" + retryCount);
        // The timeout is posted before the instruction is sent, and the response callback gets the
        // same runnable so it can remove it.
        Runnable timeout = () -> onSdCardStateTimeout(seq);
        mHandler.postDelayed(timeout, SD_STATE_REQUEST_TIMEOUT_MS);
        new StorageInstruction(getDeviceFacade()).state(resp ->
                onSdCardStateResponse(timeout, seq, retryCount, reason, resp));
    }

    public void requestSdCardStateForRecordListRecovery() {
        requestLatestSdCardState("record-list-recovery");
    }

    /**
     * Only reconnects when the facade reports disconnected, and at most once every 8 s. The first
     * call passes as soon as the boot-relative clock has passed 8000 ms.
     */
    public void ensureConnectionForRecordListRecovery() {
        if (!DeviceFacadeHub.isConnected(getDeviceFacade())) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastRecordRecoveryReconnectMs >= RECORD_RECOVERY_RECONNECT_MS) {
                lastRecordRecoveryReconnectMs = now;
                TGLog.i(LOG_TAG, "[record-list-recovery] reconnect shared facade");
                if (getDeviceFacade() != null) {
                    getDeviceFacade().connect();
                }
            }
        }
    }

    /**
     * Acts only on the request that is still current and in flight. Raising the sequence makes a
     * late response for this seq return early, and the last known SD-card state is left as it is.
     */
    public final void onSdCardStateTimeout(int seq) {
        if (seq != sdCardRequestSeq || !sdCardStateRequestInFlight) {
            return;
        }
        sdCardStateRequestInFlight = false;
        sdCardRequestSeq++;
        TGLog.i(LOG_TAG, "[sdcard-state-refresh] timeout, keep current state, seq=" + seq);
        // A record list held back for this request is given up, and the fragment is told through
        // onPlaybackRecordListResp(true, false).
        if (deferredRecordDay != null) {
            deferredRecordDay = null;
            if (mPlayBackFragment != null) {
                mPlayBackFragment.onPlaybackRecordListResp(true, false);
            }
        }
    }

    public final void onSdCardStateResponse(Runnable timeout, int seq, int retryCount, String reason,
            Resp resp) {
        runOnUiThread(() -> handleSdCardStateResponse(timeout, seq, resp, retryCount, reason));
    }

    /**
     * The timeout is removed even for a stale response. A stale one returns without clearing the
     * in-flight flag, because that flag now belongs to the newer request.
     */
    public final void handleSdCardStateResponse(Runnable timeout, int seq, Resp resp, int retryCount,
            String reason) {
        mHandler.removeCallbacks(timeout);
        if (seq != sdCardRequestSeq) {
            return;
        }
        StorageInstruction.SdCardState state = (StorageInstruction.SdCardState) resp.getData();
        TGLog.i(LOG_TAG, "[sdcard-state-refresh] response"
                + ", seq=" + seq
                + ", retry=" + retryCount
                + ", success=" + resp.getSuccess()
                + ", code=" + resp.getCode()
                + ", state=" + (state == null ? "null" : state.getState())
                + ", total=" + (state == null ? "null" : state.getTotal())
                + ", free=" + (state == null ? "null" : state.getFree()));
        if (resp.getSuccess() && state != null) {
            // Retry-capable devices may report a zero or negative total while they settle. Each
            // retry keeps the request in flight and the seq unchanged. With totals 0, 0, 0, 0,
            // three retries follow and the fourth zero is applied.
            if (state.getTotal() <= 0 && isSdCardStateRetryDevice()
                    && retryCount < MAX_SD_STATE_RETRY_COUNT) {
                mHandler.postDelayed(() -> retrySdCardState(seq, retryCount, reason),
                        SD_STATE_RETRY_DELAY_MS);
                return;
            }
            // A successful state is stored in the shared prefetch cache and applied with
            // fromPrefetch false, so a zero or negative total does replace a known capacity here.
            SdCardStatePrefetchCache.put(mDevice.uuid, state);
            applySdCardState(state, false);
        }
        // Reached on a final success, a failed response or a null state. In the last two cases the
        // current UI state is kept.
        sdCardStateRequestInFlight = false;
        continuePendingRecordList();
    }

    public final void retrySdCardState(int seq, int retryCount, String reason) {
        requestSdCardState(seq, retryCount + 1, reason);
    }

    /**
     * If a feature wait is also pending, that path owns pendingRecordDay. Otherwise the day saved
     * while waiting for the primary view is loaded directly.
     */
    public final void continueRecordListAfterPrimaryView() {
        if (featureDispatchPending) {
            continueRecordListWithFeature();
            return;
        }
        String day = pendingRecordDay;
        pendingRecordDay = null;
        if (mPlayBackFragment != null && day != null) {
            logSequence("primary view ready, continue sdcard record list directly"
                    + ", day=" + day);
            mPlayBackFragment.getRecordList(day);
        }
    }

    /**
     * Returns true when the caller must not load now. The day is then stored and
     * continuePendingRecordList reloads it after the state request ends.
     */
    public boolean deferRecordListUntilSdCardStateCompletes(String day) {
        if (!sdCardStateRequestInFlight) {
            return false;
        }
        deferredRecordDay = day;
        TGLog.i(LOG_TAG,
                "[sdcard-command-sequence] wait for existing 0x8030 before record list, day=" + day);
        return true;
    }

    /**
     * Returns false when the caller should load the record list at once. Returns true when this
     * activity has taken the load over and will later call getRecordList on the fragment, or give
     * it up. The checks run in order: a state request in flight, disconnected, unresolved total, a
     * primary-view switch in flight, a positive cached total, an existing wait, a feature request
     * in flight, a need for a fresh feature response, usable feature data.
     */
    public boolean requestFeatureThenLoadSdCardRecordList(String day) {
        if (deferRecordListUntilSdCardStateCompletes(day)) {
            return true;
        }
        if (!DeviceFacadeHub.isConnected(getDeviceFacade())) {
            logSequence("skip feature request before sdcard record list"
                    + ", day=" + day
                    + ", hasSdCardFeatureData=" + hasSdCardFeatureData()
                    + ", sdCardRecordListFeatureReady=" + sdCardRecordListFeatureReady
                    + ", featureRequestInFlight=" + featureRequestInFlight
                    + ", pending=" + featureDispatchPending
                    + ", connected=false");
            return false;
        }
        // An unresolved total (-999 or no settings) always starts a feature wait. A second feature
        // request is not sent while one is in flight.
        if (!hasSdCardStateResolved()) {
            markFeatureRequestPending(day);
            logSequence("request feature because sdcard state is unresolved"
                    + ", day=" + day
                    + ", hasLocalFeatureCache=" + hasLocalFeatureCache()
                    + ", featureRequestInFlight=" + featureRequestInFlight);
            if (!featureRequestInFlight) {
                getFeatureList();
            }
            return true;
        }
        // Waits at most 1500 ms for the primary-view switch. Then onPrimaryViewWaitTimeout or
        // onPrimaryViewSwitchFinished carries the day on.
        if (isPrimaryViewSwitchInFlight()) {
            primaryViewWaitPending = true;
            pendingRecordDay = day;
            mHandler.removeCallbacks(primaryViewWaitTimeoutTask);
            mHandler.postDelayed(primaryViewWaitTimeoutTask, 1500);
            logSequence("wait primary view response before sdcard record list"
                    + ", day=" + day
                    + ", hasSdCardFeatureData=" + hasSdCardFeatureData()
                    + ", sdCardRecordListFeatureReady=" + sdCardRecordListFeatureReady
                    + ", featureRequestInFlight=" + featureRequestInFlight);
            return true;
        }
        // A positive known capacity counts as enough. Any feature wait is cancelled and the caller
        // loads directly.
        if (deviceSettingsInfo != null && deviceSettingsInfo.total > 0) {
            sdCardRecordListFeatureReady = true;
            featureDispatchPending = false;
            pendingRecordDay = null;
            featureRequestStartMs = 0;
            mHandler.removeCallbacks(featureTimeoutTask);
            logSequence("use positive sdcard cache and load record list directly"
                    + ", day=" + day
                    + ", cachedTotal=" + deviceSettingsInfo.total
                    + ", featureRequestInFlight=" + featureRequestInFlight);
            return false;
        }
        boolean needFreshFeature = requiresFreshFeatureResponse();
        // A wait is already pending, so only the requested day is replaced. Its timeout and
        // request stay as they are.
        if (featureDispatchPending) {
            pendingRecordDay = day;
            logSequence("wait pending feature-dispatch before sdcard record list"
                    + ", day=" + day
                    + ", requireFreshFeatureResponse=" + needFreshFeature
                    + ", hasSdCardFeatureData=" + hasSdCardFeatureData()
                    + ", sdCardRecordListFeatureReady=" + sdCardRecordListFeatureReady
                    + ", featureRequestInFlight=" + featureRequestInFlight
                    + ", pending=" + featureDispatchPending);
            return true;
        }
        if (featureRequestInFlight) {
            markFeatureRequestPending(day);
            logSequence("wait in-flight feature response before sdcard record list"
                    + ", day=" + day
                    + ", requireFreshFeatureResponse=" + needFreshFeature
                    + ", hasSdCardFeatureData=" + hasSdCardFeatureData()
                    + ", sdCardRecordListFeatureReady=" + sdCardRecordListFeatureReady
                    + ", featureRequestInFlight=" + featureRequestInFlight);
            return true;
        }
        // Multi-channel devices whose gate was cleared need a new feature response even when
        // cached feature data exists.
        if (needFreshFeature) {
            markFeatureRequestPending(day);
            logSequence("request fresh feature before sdcard record list"
                    + ", day=" + day
                    + ", hasSdCardFeatureData=" + hasSdCardFeatureData()
                    + ", sdCardRecordListFeatureReady=" + sdCardRecordListFeatureReady
                    + ", multiChannels=" + DeviceHelper.supportMultiChannels(mDevice));
            getFeatureList();
            return true;
        }
        if (hasSdCardFeatureData()) {
            logSequence("skip feature request before sdcard record list"
                    + ", day=" + day
                    + ", hasSdCardFeatureData=true"
                    + ", sdCardRecordListFeatureReady=" + sdCardRecordListFeatureReady
                    + ", featureRequestInFlight=" + featureRequestInFlight
                    + ", pending=" + featureDispatchPending
                    + ", connected=true");
            return false;
        }
        markFeatureRequestPending(day);
        logSequence("request feature before sdcard record list"
                + ", day=" + day
                + ", sdCardRecordListFeatureReady=" + sdCardRecordListFeatureReady);
        getFeatureList();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state refresh is throttled and guarded, so calling it on every resume costs at most
        // one request per second.
        requestLatestSdCardState("resume");
        restoreCloudRewardAudio();
        stopWall("onResume-after-super");
        useLocalFeatureCache("onResume");
        TGLog.i(LOG_TAG, "[onResume] ");
        // Rendering restarts on resume when any of these holds: an SD-card live preview, a live
        // camera stream, or a connected facade.
        boolean shouldStartPlayerSync = isSdCardLivePreviewActive()
                || isCameraLiveRunning()
                || DeviceFacadeHub.isConnected(getDeviceFacade());
        if (mPlayerView != null && shouldStartPlayerSync) {
            startLiveRender("onResume");
        } else {
            stopWall("onResume-skip-mediaPlayerSyncStart"
                    + " shouldStartPlayerSync=" + shouldStartPlayerSync);
        }
        requestDeviceAdConfig();
    }

    @Override
    public void onPause() {
        stopWall("onPause-enter");
        // The pause is recorded before super.onPause so that the resume after a reward ad knows to
        // restore mute. PTZ stop is also sent while the facade is still live.
        markCloudRewardAdPaused();
        sendPtzStopOnExit();
        super.onPause();
        stopWall("onPause-exit");
    }

    @Override
    public void onStop() {
        stopWall("onStop-enter");
        // Clearing the pending flags stops a later focus change or view post from starting live
        // while the page is not visible.
        livePlayPending = false;
        pendingStartLive = false;
        if (mPlayerView != null) {
            mPlayerView.mediaSyncPause();
        }
        super.onStop();
        stopWall("onStop-exit");
    }

    @Override
    public boolean shouldRefreshFeatureOnResumeWhenEnvReady() {
        useLocalFeatureCache("resume");
        return !hasLocalFeatureCache() || !hasSdCardStateResolved();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaybackTabChange(TabChange change) {
        // -999 means unresolved, so the no-card overlay stays hidden until the total is known to
        // be zero or negative. The fragment is synced only when playback display 2 is showing and
        // the total is resolved.
        int sdCardTotal = getSdCardTotalForUi();
        setSdCardNoCardSolutionVisible(sdCardTotal != -999 && sdCardTotal <= 0);
        refreshSdCardPlaybackHeight("tab-change");
        if (mDeviceUIHelper != null && mDeviceUIHelper.getPlaybackDisplay() == 2 && sdCardTotal != -999
                && mPlayBackFragment != null) {
            TGLog.i(LOG_TAG, "[no-sdcard-sync] sync resolved state to fragment, total=" + sdCardTotal);
            mPlayBackFragment.setSdCardSize(sdCardTotal, true);
        }
    }

    public final void syncKeepLivePreview(String reason) {
        // Only an ACDevicePlayerView supports keeping the live preview under the SD-card UI. Any
        // other player is left alone.
        ACDevicePlayerView playerView = getDevicePlayerView();
        if (playerView == null) {
            stopWall("syncKeepLivePreviewOnSdCardUi-no-player reason=" + reason);
            return;
        }
        stopWall("syncKeepLivePreviewOnSdCardUi reason=" + reason);
        playerView.setKeepLivePreviewOnSdCardUi(isSdCardStatePageLive(), reason);
    }

    public final boolean isSdCardStatePageLive() {
        // Requires the new view, playback display 2, no playback running, and player mode 0, which
        // getPlayerModeName reports as LIVE.
        return mDevice != null
                && DeviceHelper.useNewView(mDevice)
                && mPlayerView != null
                && mDeviceUIHelper != null
                && mDeviceUIHelper.getPlaybackDisplay() == 2
                && !mIsPlayBackRunning
                && mPlayerView.getPlayerMode() == 0;
    }

    public final ACDevicePlayerView getDevicePlayerView() {
        return mPlayerView instanceof ACDevicePlayerView
                ? (ACDevicePlayerView) mPlayerView
                : null;
    }

    /**
     * Log label only. Modes other than 0, 1, 2 and -1 are shown as their number.
     */
    public final String getPlayerModeName() {
        if (mPlayerView == null) {
            return "player-null";
        }
        int mode = mPlayerView.getPlayerMode();
        if (mode == 0) {
            return "LIVE";
        }
        if (mode == 1) {
            return "CLOUD";
        }
        if (mode == 2) {
            return "SDCARD";
        }
        if (mode == -1) {
            return "NONE";
        }
        return String.valueOf(mode);
    }

    public final String describePlayerSize() {
        if (mPlayerView == null) {
            return "0x0";
        }
        return mPlayerView.getWidth() + "x" + mPlayerView.getHeight()
                + ",visible=" + mPlayerView.getVisibility();
    }

    /**
     * Log label only. Any code not matched here is reported as UNKNOWN.
     */
    public final String connectionStateName(int connectState) {
        if (connectState == Camera.CONNECTION_STATE_CONNECTED) {
            return "CONNECTED";
        }
        if (connectState == Camera.CONNECTION_STATE_CONNECTING) {
            return "CONNECTING";
        }
        if (connectState == Camera.CONNECTION_STATE_DISCONNECTED) {
            return "DISCONNECTED";
        }
        if (connectState == Camera.CONNECTION_STATE_CONNECT_FAILED) {
            return "CONNECT_FAILED";
        }
        if (connectState == Camera.CONNECTION_STATE_WRONG_PASSWORD) {
            return "WRONG_PASSWORD";
        }
        if (connectState == 1025) {
            return "SESSION_TIME_OUT";
        }
        if (connectState == 13) {
            return "SESSION_CLOSED_TIMEOUT";
        }
        return "UNKNOWN";
    }

    @Override
    public void startLive(boolean isRecord) {
        stopWall("startLive-enter firstRun=" + isRecord);
        if (isSdCardLivePreviewActive()) {
            TGLog.i(LOG_TAG, "[new-link-live-preview] skip duplicate startLive on sdcard ui");
            stopWall("startLive-skip-keep-current-live");
            return;
        }
        if (!isPlayerViewReady()) {
            pendingStartLive = true;
            pendingFirstRun = isRecord;
            stopWall("startLive-pending firstRun=" + isRecord);
            return;
        }
        pendingStartLive = false;
        super.startLive(isRecord);
        stopWall("startLive-after-super firstRun=" + isRecord);
    }

    public final void onPlayerViewPosted() {
        stopWall("playerView-post");
        startPendingLive("playerView-post");
        startLiveRender("playerView-post");
    }

    /**
     * Calls super.startLive directly, so the preview check in this class's startLive is not run
     * again. The pending flag is cleared before the start so the request runs only once.
     */
    public final void startPendingLive(String reason) {
        if (!pendingStartLive) {
            return;
        }
        if (!isPlayerViewReady()) {
            stopWall("pendingStartLive-wait source=" + reason);
            return;
        }
        boolean isRecord = pendingFirstRun;
        pendingStartLive = false;
        stopWall("pendingStartLive-start source=" + reason + " firstRun=" + isRecord);
        super.startLive(isRecord);
        stopWall("pendingStartLive-finished source=" + reason + " firstRun=" + isRecord);
    }

    /**
     * Starts media sync once per live session, and only when connected or a live stream is already
     * running. If the view is not sized and visible yet, or the player defers the start itself,
     * livePlayPending stays set for the next focus, post or connect event.
     */
    public final void startLiveRender(String reason) {
        if (mPlayerView == null) {
            stopWall("liveRenderStart-no-player source=" + reason);
            return;
        }
        ACDevicePlayerView playerView = getDevicePlayerView();
        if (playerView != null && playerView.isLiveMediaSyncStarted()) {
            livePlayPending = false;
            stopWall("liveRenderStart-skip-already-started source=" + reason);
            return;
        }
        if (!DeviceFacadeHub.isConnected(getDeviceFacade()) && !isCameraLiveRunning()) {
            stopWall("liveRenderStart-skip-not-connected source=" + reason);
            return;
        }
        if (!isPlayerViewReady()) {
            livePlayPending = true;
            stopWall("liveRenderStart-pending source=" + reason);
            return;
        }
        livePlayPending = false;
        // The buffering policy is applied again right before each start, because other code may
        // have changed the global configuration.
        applyBufferingPolicy();
        mPlayerView.mediaSyncStart();
        if (playerView != null && playerView.isLiveMediaSyncStarted()) {
            stopWall("liveRenderStart-started source=" + reason);
            return;
        }
        if (playerView != null && playerView.hasPendingLiveMediaSyncStart()) {
            livePlayPending = true;
            stopWall("liveRenderStart-deferred-by-player source=" + reason);
            return;
        }
        stopWall("liveRenderStart-requested source=" + reason);
    }

    public final boolean isPlayerViewReady() {
        // A zero width or height means the view has not been laid out yet, so live start waits for
        // a later layout or focus event.
        return mPlayerView != null
                && mPlayerView.getWidth() > 0
                && mPlayerView.getHeight() > 0
                && mPlayerView.getVisibility() == View.VISIBLE
                && isLiveFragmentVisible();
    }

    /**
     * Does nothing if the switch response already arrived. Otherwise the switch is treated as
     * finished and the waiting record list continues.
     */
    public final void onPrimaryViewWaitTimeout() {
        if (!primaryViewWaitPending) {
            return;
        }
        clearPrimaryViewSwitchInFlight("timeout");
        logSequence("primary view wait timeout, continue sdcard record list"
                + ", day=" + pendingRecordDay);
        primaryViewWaitPending = false;
        continueRecordListAfterPrimaryView();
    }

    @Override
    public void connect() {
        stopWall("connect-enter");
        TGLog.i(LOG_TAG, "[connect]");
        if (!isCanDo() && !isLocalConnect()) {
            stopWall("connect-skip-isCanDo-false");
            return;
        }
        if (isLocalConnect()) {
            if (!WiFiUtilWrapper.checkWifiAndLocation(DeviceViewActivity.this)) {
                stopWall("connect-skip-wifi-or-location");
                return;
            }
        }
        ensureSocketIoServiceBeforeConnect("device-view-connect");
        // On a first connection the loading state is shown if not yet connected. On a reconnect, a
        // start marker with the device ids is logged and uploaded instead.
        if (!reConnected) {
            TGLog.i(LOG_TAG, "========TEST====", "2");
            if (!connected()) {
                autoCameraLoading();
            }
        } else {
            if (getDeviceFacade() != null && mDevice != null) {
                String strLog = String.format("P2P_LIVE_CONNECT_START  p2p:%s uuid:%s recTime:%s",
                        mDevice.p2p_id,
                        mDevice.uuid,
                        DateUtil.getCurrentTime());
                TGLog.i(LOG_TAG, strLog);
                LogUtils.uploadLogN("P2p_live", strLog);
            }
        }

        TGLog.i(LOG_TAG, "reConnected=" + reConnected);
        if (getDeviceFacade() != null) {
            reportFirstFramePrepare();
            setCameraListener();
            TGLog.i(LOG_TAG, "isConnected3 = " + getDeviceFacade().connected());
            getDeviceFacadeHelper().connect();
            stopWall("connect-dispatched");
        } else {
            stopWall("connect-no-facade");
        }
    }

    @Override
    public void stopPlayer() {
        stopWall("stopPlayer-enter");
        livePlayPending = false;
        pendingStartLive = false;
        primaryViewWaitPending = false;
        if (featureDispatchPending) {
            scheduleFeatureTimeout();
        } else {
            mHandler.removeCallbacks(featureTimeoutTask);
        }
        mHandler.removeCallbacks(primaryViewWaitTimeoutTask);
        // Multi-channel devices close the record-list gate here, so the next record list asks for
        // a fresh feature response.
        if (DeviceHelper.supportMultiChannels(mDevice)) {
            sdCardRecordListFeatureReady = false;
            logSequence("reset sdcard feature gate on stopPlayer"
                    + ", sdCardRecordListFeatureReady=" + sdCardRecordListFeatureReady);
        }
        playerViewRecordSave(true);
        removeSleep();
        removeWatch2Report();
        reportPlayerInfo();

        if (mPlayerView != null) {
            mPlayerView.mediaSyncPause();
        }
        stopWall("stopPlayer-exit");
    }

    @Override
    public void stopAudioRecorder() {
        mPlayerView.talkback(false);
        boolean isTalkback2w = CameraViewHelper.isTalkback2W(getBaseContext());
        if (!isMuteOn && !isTalkback2w) {
            mPlayerView.setMuteOn(false);
        }
    }

    @Override
    public void startAudioRecorder() {
        if (!DevicePermissionManager.canVideoTalk(mDevice)) {
            Log.d("DevicePermission", "DeviceViewActivity startAudioRecoder blocked uuid="
                    + (mDevice == null ? "" : mDevice.uuid) + ", videoTalk=false");
            return;
        }
        if (!DeviceFeatureHelper.isAec(mDeviceFeature) || !AppHelper.supportAec(mDevice)) {
            mPlayerView.setMuteOn(true);
        }
        mPlayerView.talkback(true);
    }

    @Override
    public void onMicphoneLandClick() {
        if (!DevicePermissionManager.canVideoTalk(mDevice)) {
            Log.d("DevicePermission", "DeviceViewActivity onMicphoneLandClick blocked uuid="
                    + (mDevice == null ? "" : mDevice.uuid) + ", videoTalk=false");
            TGToast.showToast(com.welveto.custom.R.string.permission_settings_title);
            return;
        }
        super.onMicphoneLandClick();
    }

    @Override
    public void onSwitchPlayer(int currentPlayer, boolean isSendCMD) {
        if (canForwardChannelSwitch()) {
            switchPrimaryChannel(currentPlayer, isSendCMD);
        }
        super.onSwitchPlayer(currentPlayer, isSendCMD);
    }

    /**
     * Saves the channel for this device and in the feature object. The stream-control command is
     * sent only when isSendCMD is true. The primary-view command is held back while the SD-card
     * page or a record-list request is active, so it cannot interleave with those commands.
     */
    public final void switchPrimaryChannel(int currentPlayer, boolean isSendCMD) {
        if (channel != currentPlayer) {
            TGLog.i(LOG_TAG, "[new-link-switch-channel]"
                    + " oldChannel=" + channel
                    + ", currentPlayer=" + currentPlayer
                    + ", sendCMD=" + isSendCMD);
        }
        channel = currentPlayer;
        if (mDevice != null) {
            MultiPlayerHelper.writeChannel(this, mDevice.uuid, currentPlayer);
        }
        if (mDeviceFeature != null) {
            mDeviceFeature.currentPlayer = currentPlayer;
        }
        if (isSendCMD) {
            setMultiChannelsStreamCtrl(currentPlayer);
        }
        TGLog.i(LOG_TAG, "[new-link-switch-primary]"
                + " currentPlayer=" + currentPlayer
                + ", sendCMD=" + isSendCMD);
        if (isSdCardRecordRecoveryPageActive() || isSdCardRecordListRequestInFlight()) {
            TGLog.i(LOG_TAG, "[sdcard-primary-view] skip update for diagnosis"
                    + ", command=0x043E"
                    + ", currentPlayer=" + currentPlayer
                    + ", sendCMD=" + isSendCMD);
            return;
        }
        DeviceCmdHelper.setPrimaryViewCmd(getDeviceFacade(), currentPlayer);
    }

    /**
     * Playback display 2 is the display state that every SD-card gate in this class checks.
     */
    public boolean isSdCardRecordRecoveryPageActive() {
        return mDeviceUIHelper != null
                && mDeviceUIHelper.getPlaybackDisplay() == 2;
    }

    /**
     * Each check guards the one after it. For example, the camera is fetched only after the facade
     * is known to be non-null and connected.
     */
    public final boolean canForwardChannelSwitch() {
        return !mIsPlayBackRunning
                && mPlayerView != null
                && mPlayerView.getPlayerMode() == 0
                && getDeviceFacade() != null
                && DeviceFacadeHub.isConnected(getDeviceFacade())
                && getDeviceFacade().getCameraDoNotUseMe() != null
                && !getDeviceFacade().getCameraDoNotUseMe().isRunningLiveVideo();
    }

    @Override
    public void startLiveMedia() {
        stopWall("startLiveMedia-enter");
        if (isSdCardLivePreviewActive()) {
            TGLog.i(LOG_TAG, "[new-link-live-preview] skip duplicate startLiveMedia on sdcard ui");
            stopWall("startLiveMedia-skip-keep-current-live");
            return;
        }
        if (DeviceFacadeHub.isConnected(getDeviceFacade())) {
            mPlayerView.setPlayerStatus(mDevice.is_open == 2 ? 241 : 0);
            reportFirstFrameP2P();
            applyBufferingPolicy();
            mPlayerView.switchPlayMode(this, 0);
            startLiveRender("startLiveMedia-connected");
            stopWall("startLiveMedia-connected-render-requested");
        } else {
            applyBufferingPolicy();
            mPlayerView.switchPlayMode(this, 0);
            stopWall("startLiveMedia-not-connected-switch-mode");
            connect();
        }
    }

    @Override
    public void setStreamCtrlCMD(int mChoseChannelStatus, int position) {
        // Stream-control commands are suppressed while the SD-card page keeps the current live
        // stream.
        if (isSdCardLivePreviewActive()) {
            TGLog.i(LOG_TAG, "[new-link-live-preview] skip stream ctrl on sdcard ui"
                    + ", type=" + mChoseChannelStatus
                    + ", channel=" + position);
            return;
        }
        super.setStreamCtrlCMD(mChoseChannelStatus, position);
    }

    public final boolean isSdCardLivePreviewActive() {
        return isSdCardStatePageLive()
                && mPlayBackFragment != null
                && isCameraLiveRunning();
    }

    @Override
    public void receiveUpdateConnectStates(int connectState) {
        stopWall("receiveUpdateConnectStates-before state=" + connectState
                + "(" + connectionStateName(connectState) + ")");
        if (connectState != Camera.CONNECTION_STATE_CONNECTED) {
            sdCardRequestSeq++;
            sdCardStateRequestInFlight = false;
            lastSdCardStateRequestMs = 0;
            recordListResumedOnConnect = false;
            if (mPlayBackFragment instanceof DeviceSdCardPlayBackFragment) {
                ((DeviceSdCardPlayBackFragment) mPlayBackFragment)
                        .onDeviceConnectionInterrupted(connectState);
            }
        }
        syncKeepLivePreview("connect-state-before-" + connectState);
        // Keeps the running stream under the SD-card UI when reconnecting. The player skips
        // exactly its next media-sync start.
        if (connectState == Camera.CONNECTION_STATE_CONNECTED
                && isSdCardLivePreviewActive()) {
            ACDevicePlayerView playerView = getDevicePlayerView();
            if (playerView != null) {
                playerView.suppressNextLiveMediaSyncStart();
            }
            TGLog.i(LOG_TAG, "[new-link-live-preview] keep current live stream on sdcard ui"
                    + ", skip next sync start");
        }
        super.receiveUpdateConnectStates(connectState);
        syncKeepLivePreview("connect-state-after-" + connectState);
        // After super has handled the connection, it refreshes the SD-card state, replays any
        // deferred live start and render, and resumes a record list shown on the SD-card page.
        if (connectState == Camera.CONNECTION_STATE_CONNECTED) {
            requestLatestSdCardState("connected");
            startPendingLive("connect-state-after");
            startLiveRender("connect-state-after");
            resumeSdCardRecordListOnConnect();
        }
        stopWall("receiveUpdateConnectStates-after state=" + connectState
                + "(" + connectionStateName(connectState) + ")");
    }

    /**
     * Reads the locally known ad configuration for this device and passes it to the shared
     * reward-video ad. An empty uuid skips this.
     */
    public final void initDeviceAdConfig() {
        if (mDevice == null || mDevice.uuid == null || mDevice.uuid.isEmpty()) {
            TGLog.i(LOG_TAG, "[initDeviceAdConfig] skip, device uuid is empty");
            return;
        }

        deviceAdConfig = AdHelper.getInstance().getDeviceAdConfig(mDevice.uuid);
        AdHelper.getInstance().getRewardVideoAd().setTgAdBean(deviceAdConfig);

        TGLog.i(LOG_TAG, "[initDeviceAdConfig]"
                + " uuid = " + mDevice.uuid
                + ", deviceAdConfig = " + deviceAdConfig);
    }

    public TGAdBean getDeviceAdConfig() {
        return deviceAdConfig;
    }

    public final boolean hasCloudRewardVideoAdConfig() {
        return deviceAdConfig != null && deviceAdConfig.isContainAd("reward_video");
    }

    /**
     * Fetches fresh ad configuration. A response is dropped if the activity has since moved to
     * another device or has none.
     */
    public final void requestDeviceAdConfig() {
        if (mDevice == null || mDevice.uuid == null || mDevice.uuid.isEmpty()) {
            TGLog.i(LOG_TAG, "[requestDeviceAdConfig] skip, device uuid is empty");
            return;
        }

        String uuid = mDevice.uuid;
        TGLog.i(LOG_TAG, "[requestDeviceAdConfig] uuid = " + uuid);
        AdHelper.getInstance().appAdConfigDevice(uuid, adConfig -> {
            if (mDevice == null || !uuid.equals(mDevice.uuid)) {
                TGLog.i(LOG_TAG, "[requestDeviceAdConfig] ignore stale response, uuid = " + uuid);
                return;
            }
            boolean hadRewardVideoAdConfig = hasCloudRewardVideoAdConfig();
            boolean wasShowCloudEntrance = isShowCloud();
            deviceAdConfig = adConfig;
            AdHelper.getInstance().getRewardVideoAd().setTgAdBean(deviceAdConfig);
            TGLog.i(LOG_TAG, "[requestDeviceAdConfig] update deviceAdConfig"
                    + ", uuid = " + uuid
                    + ", deviceAdConfig = " + deviceAdConfig);
            // The tab view is rebuilt only when the presence of a reward-video ad or the
            // visibility of the cloud entrance changes. The cloud fragment is told about every
            // accepted update.
            if (hadRewardVideoAdConfig != hasCloudRewardVideoAdConfig()
                    || wasShowCloudEntrance != isShowCloud()) {
                TGLog.i(LOG_TAG, "[cloud-entry] refresh tab"
                        + ", reason=device-ad-config-changed"
                        + ", uuid=" + (mDevice == null ? "null" : mDevice.uuid)
                        + ", wasShowCloudEntrance=" + wasShowCloudEntrance
                        + ", isShowCloudEntrance=" + isShowCloud()
                        + ", hadRewardVideoAdConfig=" + hadRewardVideoAdConfig
                        + ", hasRewardVideoAdConfig=" + hasCloudRewardVideoAdConfig());
                refreshTabView();
            }
            notifyCloudFragmentAdConfig();
        });
    }

    public final void notifyCloudFragmentAdConfig() {
        if (mPlayBackFragment instanceof DeviceCloudPlayBackFragment) {
            ((DeviceCloudPlayBackFragment) mPlayBackFragment).onDeviceAdConfigUpdated();
        }
    }

    /**
     * Unlock state is kept per device uuid. The uuid is null when no device is set.
     */
    public boolean isCloudRewardEventUnlocked(EventMessageBean bean) {
        return cloudRewardUnlockSession.isUnlocked(mDevice == null ? null : mDevice.uuid, bean);
    }

    public boolean unlockCloudRewardEvent(EventMessageBean bean) {
        return cloudRewardUnlockSession.unlock(mDevice == null ? null : mDevice.uuid, bean);
    }

    public void cancelCloudRewardVideoAdPreparation() {
        pendingRewardAdRequest = null;
    }

    public void onCloudRewardVideoAdFinished() {
        // If the page never paused while the ad was shown, there is no mute state to restore, so
        // the saved flags are just dropped.
        if (cloudRewardAudioSuspendedForAd && !pausedDuringCloudRewardAd) {
            clearCloudRewardAudioState();
        }
    }

    /**
     * The task is stored first. In landscape, the show waits for onConfigurationChanged to report
     * portrait; in portrait it runs now.
     */
    public void prepareCloudRewardVideoAdForPortrait(Runnable showTask) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        pendingRewardAdRequest = showTask;
        // Ensure portrait orientation for Ads display
        if (isLandscape || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            TGLog.i(LOG_TAG, "[cloud-reward-unlock] ad ready, request portrait before show");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            showCloudRewardAdIfPortrait();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted to the decor view so the check runs after the new configuration has been applied
        // to resources and isLandscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                && pendingRewardAdRequest != null) {
            getWindow().getDecorView().post(this::showCloudRewardAdIfPortrait);
        }
    }

    public final void showCloudRewardAdIfPortrait() {
        // Runs only when a task is waiting and both the flag and the resource configuration say
        // portrait. The task is cleared before it runs, so it shows once.
        if (pendingRewardAdRequest == null
                || isFinishing() || isDestroyed()
                || isLandscape
                || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        Runnable task = pendingRewardAdRequest;
        pendingRewardAdRequest = null;
        rememberAudibleSessionBeforeAd();
        TGLog.i(LOG_TAG, "[cloud-reward-unlock] portrait ready, continue ad show");
        task.run();
    }

    /**
     * Only cloud playback has audio worth restoring. Otherwise any earlier saved state is cleared
     * so a later resume will not change mute.
     */
    public final void rememberAudibleSessionBeforeAd() {
        if (!isCloudPlaybackReady()) {
            clearCloudRewardAudioState();
            return;
        }
        muteOnBeforeCloudRewardAd = mPlayerView.isMuteOn;
        cloudRewardAudioSuspendedForAd = true;
        pausedDuringCloudRewardAd = false;
        TGLog.i(LOG_TAG, "[cloud-reward-audio] remember before ad, mute=" + muteOnBeforeCloudRewardAd);
    }

    public final void markCloudRewardAdPaused() {
        if (cloudRewardAudioSuspendedForAd) {
            pausedDuringCloudRewardAd = true;
        }
    }

    // Restores the mute state saved before the reward ad once the page comes back.
    public final void restoreCloudRewardAudio() {
        if (cloudRewardAudioSuspendedForAd && pausedDuringCloudRewardAd) {
            boolean muteOn = muteOnBeforeCloudRewardAd;
            boolean cloudPlaybackReady = isCloudPlaybackReady();
            // The flags are cleared before the readiness check, so a skipped restore cannot carry
            // over to the next ad.
            clearCloudRewardAudioState();
            if (!cloudPlaybackReady) {
                TGLog.i(LOG_TAG, "[cloud-reward-audio] skip restore, cloud playback inactive");
                return;
            }
            isMuteOn = muteOn;
            mPlayerView.setMuteOn(muteOn);
            TGLog.i(LOG_TAG, "[cloud-reward-audio] restore after ad, mute=" + muteOn);
        }
    }

    public final void clearCloudRewardAudioState() {
        cloudRewardAudioSuspendedForAd = false;
        pausedDuringCloudRewardAd = false;
    }

    /**
     * True only when the cloud playback fragment is active on the new view with a player present.
     */
    public final boolean isCloudPlaybackReady() {
        return mDevice != null
                && DeviceHelper.useNewView(mDevice)
                && mPlayerView != null
                && mPlayBackFragment instanceof DeviceCloudPlayBackFragment;
    }

    @Override
    public void receiveIOCtrlData(int avChannel, byte[] data) {
        super.receiveIOCtrlData(avChannel, data);
        if (avChannel == 32805) {
            runOnUiThread(this::onFeatureResponse);
        }
    }

    /**
     * Decides the waiting record list from the total. A positive total loads it. A total of -999
     * (unresolved), or a state retry in progress, rearms the timeout. A zero or negative total
     * cancels it. For a total of 0 with no retry, the gate still becomes true, since the state is
     * known, but the waiting load fails.
     */
    public final void onFeatureResponse() {
        mHandler.removeCallbacks(featureTimeoutTask);
        featureRequestInFlight = false;
        int sdCardTotal = deviceSettingsInfo == null
                ? -999
                : deviceSettingsInfo.total;
        boolean sdCardNormal = sdCardTotal > 0;
        boolean sdCardUnresolved = sdCardTotal == -999;
        boolean retryScheduled = isReFetchSDCardState();
        refreshSdCardPlaybackHeight("sdcard-state-response-" + sdCardTotal);
        sdCardRecordListFeatureReady = sdCardNormal
                || !sdCardUnresolved && !retryScheduled;
        logSequence("receive feature response"
                + ", featureRequestInFlight=" + featureRequestInFlight
                + ", sdCardRecordListFeatureReady=" + sdCardRecordListFeatureReady
                + ", sdCardNormal=" + sdCardNormal
                + ", sdCardTotal=" + sdCardTotal
                + ", sdCardStateRetryScheduled=" + retryScheduled
                + ", pending=" + featureDispatchPending
                + ", day=" + pendingRecordDay);
        if (sdCardNormal) {
            featureRetryCount = 0;
            continueRecordListWithFeature();
        } else if (retryScheduled || sdCardUnresolved) {
            logSequence("keep sdcard record list pending because sdcard state is unresolved"
                    + ", retryScheduled=" + retryScheduled
                    + ", retry=" + featureRetryCount
                    + ", day=" + pendingRecordDay);
            scheduleFeatureTimeout();
        } else {
            logSequence("cancel sdcard record list because sdcard is not normal");
            finishFeatureLoadingFailure();
        }
    }

    /**
     * Does nothing unless a wait is pending. Otherwise it clears the whole wait and its timeout,
     * then asks the fragment for the saved day.
     */
    public final void continueRecordListWithFeature() {
        if (!featureDispatchPending) {
            return;
        }
        String day = pendingRecordDay;
        featureDispatchPending = false;
        pendingRecordDay = null;
        featureRequestStartMs = 0;
        mHandler.removeCallbacks(featureTimeoutTask);
        logSequence("feature response ready, continue sdcard record list, day=" + day);
        if (mPlayBackFragment != null && day != null) {
            mPlayBackFragment.getRecordList(day);
        }
    }

    /**
     * A start time of zero counts as a spent budget. For example, with a wait started at 0, the
     * first check comes at 15000 ms and retries. The retry's check comes 5000 ms later, at 20000
     * ms, which is not under budget, so the load fails.
     */
    public final void onFeatureTimeout() {
        if (!featureDispatchPending) {
            return;
        }
        long elapsed = featureRequestStartMs == 0
                ? FEATURE_WAIT_TIMEOUT_MS
                : SystemClock.elapsedRealtime() - featureRequestStartMs;
        featureRequestInFlight = false;
        if (elapsed < FEATURE_WAIT_TIMEOUT_MS
                && DeviceFacadeHub.isConnected(getDeviceFacade())
                && featureRetryCount < MAX_FEATURE_RETRY_COUNT) {
            featureRetryCount++;
            logSequence("sdcard feature request timeout, retry"
                    + ", retry=" + featureRetryCount + "/" + MAX_FEATURE_RETRY_COUNT
                    + ", pendingDurationMs=" + elapsed
                    + ", day=" + pendingRecordDay);
            getFeatureList();
            return;
        }
        logSequence("sdcard feature request timeout, finish loading"
                + ", retry=" + featureRetryCount
                + ", connected=" + DeviceFacadeHub.isConnected(getDeviceFacade())
                + ", pendingDurationMs=" + elapsed
                + ", day=" + pendingRecordDay);
        finishFeatureLoadingFailure();
    }

    /**
     * Resets all feature-wait state. The fragment is told of the failure only if a record list was
     * actually waiting.
     */
    public final void finishFeatureLoadingFailure() {
        boolean hadPending = featureDispatchPending;
        mHandler.removeCallbacks(featureTimeoutTask);
        featureRequestInFlight = false;
        featureRetryCount = 0;
        featureDispatchPending = false;
        pendingRecordDay = null;
        featureRequestStartMs = 0;
        if (hadPending && mPlayBackFragment instanceof SdCardPlayBackFragment) {
            ((SdCardPlayBackFragment) mPlayBackFragment).onSdCardStateLoadFailed();
        }
    }

    public final boolean requiresFreshFeatureResponse() {
        return DeviceHelper.supportMultiChannels(mDevice) && !sdCardRecordListFeatureReady;
    }

    /**
     * Does nothing without a waiting record list. The delay is at least 1 ms and at most 15 s, and
     * it is measured against the remaining part of the 20 s budget.
     */
    public final void scheduleFeatureTimeout() {
        if (!featureDispatchPending) {
            return;
        }
        if (featureRequestStartMs == 0) {
            featureRequestStartMs = SystemClock.elapsedRealtime();
        }
        long elapsed = SystemClock.elapsedRealtime() - featureRequestStartMs;
        long delay = Math.max(1L, FEATURE_WAIT_TIMEOUT_MS - elapsed);
        mHandler.removeCallbacks(featureTimeoutTask);
        mHandler.postDelayed(featureTimeoutTask, Math.min(FEATURE_RETRY_DELAY_MS, delay));
    }

    /**
     * The start time is set only when a new wait begins, so later calls for another day keep the
     * original deadline.
     */
    public final void markFeatureRequestPending(String day) {
        if (!featureDispatchPending) {
            featureRequestStartMs = SystemClock.elapsedRealtime();
        }
        featureDispatchPending = true;
        pendingRecordDay = day;
        scheduleFeatureTimeout();
    }

    public boolean isSdcardAvaliable() {
        return !isSdCardAbsent();
    }

    /**
     * -999 also counts as absent here, so isSdcardAvaliable returns false while the total is still
     * unresolved.
     */
    public final boolean isSdCardAbsent() {
        return getSdCardTotalForUi() <= 0;
    }

    /**
     * Returns -999 when nothing is known. When the current total is unresolved, a remembered zero
     * or negative total is used, since it marks a confirmed missing card. A remembered positive
     * one is not used. For example, current -999 with last 0 gives 0; current -999 with last 64
     * gives -999.
     */
    public final int getSdCardTotalForUi() {
        if (deviceSettingsInfo == null) {
            return -999;
        }
        if (deviceSettingsInfo.total != -999) {
            return deviceSettingsInfo.total;
        }
        int lastResolvedTotal = getLastResolvedSdCardTotal();
        return lastResolvedTotal != Integer.MIN_VALUE && lastResolvedTotal <= 0
                ? lastResolvedTotal
                : -999;
    }

    public final boolean hasSdCardStateResolved() {
        return deviceSettingsInfo != null
                && deviceSettingsInfo.total != -999;
    }

    public final boolean hasSdCardFeatureData() {
        return hasLocalFeatureCache() && hasSdCardStateResolved();
    }

    public final boolean hasLocalFeatureCache() {
        return mDeviceFeature != null;
    }

    /**
     * For multi-channel devices, any local feature object is enough to open the record-list gate.
     */
    public final void useLocalFeatureCache(String source) {
        if (DeviceHelper.supportMultiChannels(mDevice) && hasLocalFeatureCache()) {
            sdCardRecordListFeatureReady = true;
            logSequence("use local feature cache as ready"
                    + ", reason=" + source
                    + ", sdCardRecordListFeatureReady=" + sdCardRecordListFeatureReady
                    + ", featureRequestInFlight=" + featureRequestInFlight
                    + ", pending=" + featureDispatchPending);
        }
    }

    /**
     * Different values for supportPTZ and supportPTZ2 mean that exactly one of the two channels
     * supports PTZ.
     */
    public final boolean hasSinglePtzChannelOnMulti() {
        return DeviceHelper.supportMultiChannels(mDeviceFeature, mDevice)
                && mDeviceFeature != null
                && mDeviceFeature.supportPTZ != mDeviceFeature.supportPTZ2;
    }

    /**
     * States passed in from outside are handled like prefetched ones, so a transient zero or
     * negative total cannot erase a known capacity.
     */
    public void applyStorageInstructionSdCardState(StorageInstruction.SdCardState state) {
        applySdCardState(state, true);
    }

    public final void applySdCardState(StorageInstruction.SdCardState state, boolean fromPrefetch) {
        if (state == null) {
            return;
        }
        runOnUiThread(() -> applySdCardStateOnUi(state, fromPrefetch));
    }

    /**
     * Settings must exist, otherwise nothing is changed. The fallback total comes from a positive
     * cached prefetch total, else a positive current total, else the last resolved total.
     */
    public final void applySdCardStateOnUi(StorageInstruction.SdCardState state, boolean fromPrefetch) {
        if (deviceSettingsInfo == null) {
            return;
        }
        int responseTotal = state.getTotal();
        int fallbackTotal = deviceSettingsInfo.total > 0
                ? deviceSettingsInfo.total
                : getLastResolvedSdCardTotal();
        StorageInstruction.SdCardState cached = mDevice == null
                ? null
                : SdCardStatePrefetchCache.get(mDevice.uuid);
        if (cached != null && cached.getTotal() > 0) {
            fallbackTotal = cached.getTotal();
        }
        // A transient non-positive SDK total must not override a known positive capacity.
        if (fromPrefetch && responseTotal <= 0 && fallbackTotal > 0
                && isSdCardStateRetryDevice()) {
            TGLog.i(LOG_TAG, "[sdcard-cache] ignore transient SDK state"
                    + ", uuid=" + (mDevice == null ? "null" : mDevice.uuid)
                    + ", responseState=" + state.getState()
                    + ", responseTotal=" + responseTotal
                    + ", cachedTotal=" + fallbackTotal);
            setSdCardNoCardSolutionVisible(false);
            refreshSdCardPlaybackHeight("storage-instruction-keep-cache-" + fallbackTotal);
            if (mPlayBackFragment != null) {
                mPlayBackFragment.setSdCardSize(fallbackTotal, false);
            }
            return;
        }

        // The total and free space are written and persisted before any UI change.
        deviceSettingsInfo.total = responseTotal;
        deviceSettingsInfo.free = state.getFree();
        putSettingsInfo();
        // A zero or negative value other than -999 is remembered as a confirmed missing card. A
        // positive value or -999 goes to the resolved-total record.
        if (responseTotal <= 0 && responseTotal != -999) {
            rememberConfirmedMissingSdCardTotal(responseTotal);
        } else {
            rememberResolvedSdCardTotal(responseTotal);
        }
        TGLog.i(LOG_TAG, "[sdcard-prefetch] apply SDK state"
                + ", uuid=" + (mDevice == null ? "null" : mDevice.uuid)
                + ", state=" + state.getState()
                + ", total=" + responseTotal
                + ", free=" + state.getFree());
        setSdCardNoCardSolutionVisible(responseTotal <= 0);
        refreshSdCardPlaybackHeight("storage-instruction-state-" + responseTotal);
        if (mPlayBackFragment != null) {
            mPlayBackFragment.setSdCardSize(responseTotal, true);
        }
    }

    /**
     * Runs before super.initView, so the settings may not exist yet. In that case only
     * prefetchedSdCardState is recorded, and initView applies it later.
     */
    public final void applyPrefetchedSdCardState() {
        if (mDevice == null) {
            return;
        }
        StorageInstruction.SdCardState state = SdCardStatePrefetchCache.get(mDevice.uuid);
        if (state == null) {
            TGLog.i(LOG_TAG, "[sdcard-prefetch] no successful homepage cache, playback will query once, uuid="
                    + mDevice.uuid);
            return;
        }
        // A cached no-card result is ignored on retry-capable devices when the settings already
        // show a positive capacity.
        if (state.getTotal() <= 0 && deviceSettingsInfo != null && deviceSettingsInfo.total > 0
                && isSdCardStateRetryDevice()) {
            TGLog.i(LOG_TAG, "[sdcard-cache] ignore prefetched no-card because positive capacity exists, uuid="
                    + mDevice.uuid + ", prefetchedTotal=" + state.getTotal() + ", cachedTotal="
                    + deviceSettingsInfo.total);
            return;
        }
        prefetchedSdCardState = state;
        if (deviceSettingsInfo != null) {
            deviceSettingsInfo.total = state.getTotal();
            deviceSettingsInfo.free = state.getFree();
            if (state.getTotal() <= 0 && state.getTotal() != -999) {
                rememberConfirmedMissingSdCardTotal(state.getTotal());
                return;
            }
            rememberResolvedSdCardTotal(state.getTotal());
        }
    }

    /**
     * Keeps one playback object per activity. Later callers get the same object pointed at the new
     * item, and onDestroy destroys it.
     */
    public DeviceSdCardPlayback getOrCreateSdCardPlayback(DeviceItem item) {
        if (sdCardPlayback == null) {
            sdCardPlayback = new DeviceSdCardPlayback(this, item, true);
            TGLog.i(LOG_TAG, "[sdcard-playback-reuse] create activity-scoped playback, playback=" + sdCardPlayback);
        } else {
            sdCardPlayback.setDeviceItem(item);
            TGLog.i(LOG_TAG, "[sdcard-playback-reuse] reuse activity-scoped playback, playback=" + sdCardPlayback);
        }
        return sdCardPlayback;
    }

    @Override
    public int resolvePtzChannel() {
        int ptzChannel = super.resolvePtzChannel();
        if (hasSinglePtzChannelOnMulti()) {
            ptzChannel = mDeviceFeature.supportPTZ ? 0 : 1;
            TGLog.i(PtzControlView.TAG, "resolvePtzChannel single PTZ channel in multi-channel device = " + ptzChannel);
            channel = ptzChannel;
        }
        return ptzChannel;
    }

    @Override
    public void onDeviceOpenClick() {
        if (connected()) {
            if (!mDevice.isShare()) {
                DeviceCmdHelper.setCloseCMD(getDeviceFacade(), 1);
                if (mDevice != null) {
                    mDevice.is_open = 1;
                    Log.i(LOG_TAG, "onDeviceOpenClick: ");
                    mPlayerView.showCloseDeviceBtn(false);
                    notifyDeviceOpen();
                }
            }
        }
        mPlayerView.mediaSyncStart();
        uploadLog("device_open");
    }

    @Override
    public void jumpSettings() {
        Log.i(LOG_TAG, "jumpSettings: called in DeviceViewActivity");
        if (getDeviceFacade() != null) {
            unregisterICameraListener();
            if (isLocalConnect()) {
                CameraHub.getInstance().setEnableLocalApConnect(true);
                TGLog.i(LOG_TAG, "setEnableLocalApConnect  true CameraViewActivity jumpSettings");
                if (mDeviceFeature != null && mDeviceFeature.isDriveRec) {
                    mDevice.device_type = "drsim";
                }
            }
            int channel = -1;
            if (mPlayerView != null) {
                Log.i(LOG_TAG, "jumpSettings: mPlayerView is not null, getting current player");
                channel = mPlayerView.getCurrentPlayer();
                Log.i(LOG_TAG, "jumpSettings: current channel = " + channel);
            } else {
                Log.w(LOG_TAG, "jumpSettings: mPlayerView is null!");
            }
            Log.i(LOG_TAG, "jumpSettings: calling ActivityHelper with channel = " + channel);
            ActivityHelper.jump2SettingActivityForResult(this, mDevice, mOrigin, channel);
        } else {
            Log.w(LOG_TAG, "jumpSettings: getDeviceFacade() is null!");
        }
    }

    @Override
    public void zoomUnknown(float scale, int cX, int cY, int cCamera) {
        if (Math.abs((int) scale) == 1) {
            if (getDeviceFacade() != null) {
                int currentPlayer;
                if (cCamera == -1) {
                    currentPlayer = resolvePtzChannel();
                } else {
                    currentPlayer = normalizePtzChannel(cCamera);
                }
                CameraHelper.sendPTZCMDShort(getDeviceFacade(), cX, cY, (int) scale, 0, currentPlayer);
            }
            return;
        }

        if ((int) scale == 0) {
            reToolbarHide();
        } else {
            mHandler.removeMessages(1);
        }
        sendPTZCMD((int) scale, cCamera == -1 ? channel : cCamera);
    }

    @Override
    public void sendPTZCMD(int scale, int cCamera) {
        if (getDeviceFacade() != null) {
            DeviceCmdHelper.sendPTZCMD(getDeviceFacade(), scale, normalizePtzChannel(cCamera));
        }
    }

    /**
     * Overrides the requested channel with the only PTZ-capable one, and stores it in this.channel
     * as a side effect.
     */
    public final int normalizePtzChannel(int channel) {
        if (hasSinglePtzChannelOnMulti()) {
            int ptzChannel = mDeviceFeature.supportPTZ ? 0 : 1;
            TGLog.i(PtzControlView.TAG, "resolvePtzChannel single PTZ channel in multi-channel device = " + ptzChannel);
            this.channel = ptzChannel;
            return ptzChannel;
        }
        return channel;
    }

    @Override
    public void onPtzShortCmd(int ptzCmd, boolean isPressed) {
        requestDeviceSleep();
        uploadLog("onShortCmd");
        int ptzChannel = resolvePtzChannel();
        TGLog.d(PtzControlView.TAG, "onPtzShortCmd = " + ptzCmd + ",channel = " + ptzChannel);
        if (getDeviceFacade() != null && getDeviceFacade().connected() && !mIsPlayBackRunning) {
            reToolbarHide();
            mHandler.removeMessages(TOOLBAR_HIDE_MSG_ID);
            CameraHelper.sendPTZCMDShort(getDeviceFacade(), ptzCmd, ptzChannel);
            ptzHide();
            mPlayerView.ptzDirection(ptzCmd, isPressed);
        }
    }

    @Override
    public void showPTZOptimization() {
        if (!connected()) {
            showToast(com.welveto.custom.R.string.live_offline);
            return;
        }
        DeviceCmdHelper.sendPTZCMD(getDeviceFacade(), 35, resolveLiveCalibrationChannel());
        TGToast.showToast(com.welveto.custom.R.string.txt_camera_needs_seconds);
        setPtzControlViewClickable(false);
        TGThreadPool.executeOnUiThreadDelayed(this::restorePtzControlClickable, 20000L);
    }

    public final void restorePtzControlClickable() {
        setPtzControlViewClickable(true);
    }

    @Override
    public void onDestroy() {
        cancelCloudRewardVideoAdPreparation();
        clearCloudRewardAudioState();
        AdHelper.getInstance().getRewardVideoAd().cancel(this);
        sdCardRequestSeq++;
        sdCardStateRequestInFlight = false;
        sdCardTabGuard = false;
        deferredStateReason = null;
        deferredRecordDay = null;
        stopWall("onDestroy-enter");
        mHandler.removeCallbacks(featureTimeoutTask);
        if (sdCardPlayback != null) {
            sdCardPlayback.destroy();
            sdCardPlayback = null;
        }
        super.onDestroy();
        stopWall("onDestroy-exit");
    }

    /**
     * On local connections any cached facade is removed. When no usable facade camera remains, a
     * legacy preconnected camera for the same uuid is disconnected and removed, so the new facade
     * can connect.
     */
    public final void dropStaleFacadeAndCamera() {
        DeviceFacade localFacade = DeviceFacadeHub.getInstance().findDeviceFacade(mDevice.uuid);
        if (isLocalConnect() && localFacade != null) {
            TGLog.i(LOG_TAG, "[initDeviceFacade] drop cached facade for demo LAN path"
                    + ", facade = " + localFacade
                    + ", camera = " + localFacade.getCameraDoNotUseMe());
            DeviceFacadeHub.getInstance().remove(localFacade);
            localFacade = null;
        }
        if (localFacade == null || localFacade.getCameraDoNotUseMe() == null) {
            Camera legacyCamera = CameraHub.getInstance().getCamera(mDevice.uuid);
            if (legacyCamera != null) {
                TGLog.i(LOG_TAG, "[initDeviceFacade] clear legacy CameraHub preconnect before DeviceFacade"
                        + ", camera = " + legacyCamera);
                legacyCamera.disconnect();
                CameraHub.getInstance().removeCamera(mDevice.uuid);
            }
        }
    }

    public final boolean isCameraLiveRunning() {
        return isFacadeLiveRunning(getDeviceFacade());
    }

    /**
     * A missing facade or camera counts as not running.
     */
    public final boolean isFacadeLiveRunning(DeviceFacade facade) {
        return facade != null
                && facade.getCameraDoNotUseMe() != null
                && facade.getCameraDoNotUseMe().isRunningLiveVideo();
    }

    @Override
    public void onPrimaryViewSwitchFinished(boolean success, String reason) {
        mHandler.removeCallbacks(primaryViewWaitTimeoutTask);
        if (!primaryViewWaitPending) {
            return;
        }
        primaryViewWaitPending = false;
        logSequence("primary view response ready, continue sdcard record list"
                + ", success=" + success
                + ", reason=" + reason
                + ", day=" + pendingRecordDay);
        continueRecordListAfterPrimaryView();
    }

    @Override
    public void onPtzStopCmd() {
        requestDeviceSleep();
        if (DeviceFacadeHub.isConnected(getDeviceFacade())) {
            reToolbarHide();
            mHandler.removeMessages(TOOLBAR_HIDE_MSG_ID);
            TGLog.d(PtzControlView.TAG, "onPtzStopCmd()) ");
            CameraHelper.sendPTZCMD(getDeviceFacade(), 0, resolvePtzChannel());
        }
        ptzHide();
    }

    /**
     * Runs once per connection, since a non-connected state clears the flag, and only on playback
     * display 2 with an SD-card fragment. Environment queries are sent before the fragment reloads
     * its current day.
     */
    public final void resumeSdCardRecordListOnConnect() {
        if (recordListResumedOnConnect
                || mDeviceUIHelper == null
                || mDeviceUIHelper.getPlaybackDisplay() != 2
                || !(mPlayBackFragment instanceof SdCardPlayBackFragment)) {
            return;
        }
        recordListResumedOnConnect = true;
        SdCardPlayBackFragment sdCardFragment = (SdCardPlayBackFragment) mPlayBackFragment;
        String day = sdCardFragment.getRecordDay();
        logSequence("connection ready, resume sdcard record list"
                + ", day=" + day
                + ", sdCardSize=" + sdCardFragment.getSdCardSize());
        getGetEnv();
        sdCardFragment.getRecordList(day);
    }

    /**
     * Sends a PTZ stop on the resolved channel so that movement does not continue after leaving
     * the page or the tab. Skipped during playback or while disconnected.
     */
    public final void sendPtzStopOnExit() {
        mHandler.removeMessages(TOOLBAR_HIDE_MSG_ID);
        if (mIsPlayBackRunning || !DeviceFacadeHub.isConnected(getDeviceFacade())) {
            TGLog.i(PtzControlView.TAG, "skip PTZ stop on page exit: facade disconnected or playback");
            return;
        }
        int ptzChannel = resolvePtzChannel();
        TGLog.i(PtzControlView.TAG, "send PTZ stop before DeviceViewActivity pause, channel = " + ptzChannel);
        CameraHelper.sendPTZCMD(getDeviceFacade(), 0, ptzChannel);
    }

    @Override
    public void onBeforeTabSwitch(int previousPosition, int targetPosition, String targetTag) {
        super.onBeforeTabSwitch(previousPosition, targetPosition, targetTag);
        TGLog.i(PtzControlView.TAG, "stop PTZ before tab switch: "
                + "from=" + previousPosition
                + ", to=" + targetPosition
                + ", target=" + targetTag);
        sendPtzStopOnExit();
    }

    /**
     * A tap on the overlay shows the toolbar again and starts its hide timer.
     */
    public final void onNoCardSolutionClicked(View v) {
        showToolbarAndScheduleHide();
    }

    public void openSdCardNoCardSolutionPage() {
        SdCardEventReporter.report(mDevice, "no_card_click_solution");

        // The device is passed to the solution screen only when one is set.
        Intent intent = new Intent(this, DeviceSdCardNoCardSolutionActivity.class);
        if (mDevice != null) {
            intent.putExtra("extra_device_item", mDevice);
        }
        startActivity(intent);
    }

    /**
     * The toolbar is reset to full opacity at its resting position and brought above the overlay
     * before the hide timer starts.
     */
    public final void showToolbarAndScheduleHide() {
        if (relToolbar != null) {
            relToolbar.setTranslationY(0f);
            relToolbar.setAlpha(1f);
            relToolbar.setVisibility(View.VISIBLE);
            relToolbar.bringToFront();
        }
        showToolbarView();
        reToolbarHide();
    }

    public final void bindNoCardSolutionView() {
        noSdCardSolutionView = findViewById(R.id.ll_sdcard_no_card_solution_top);
        if (noSdCardSolutionView == null) {
            return;
        }
        noSdCardSolutionView.setOnClickListener(this::onNoCardSolutionClicked);
        // The overlay starts hidden until a zero or negative total is confirmed.
        noSdCardSolutionView.setVisibility(View.GONE);
    }

    public void setSdCardNoCardSolutionVisible(boolean show) {
        TGLog.trace("setSdCardNoCardSolutionVisible_" + show);
        if (noSdCardSolutionView == null) {
            return;
        }
        // Requests to show the overlay are dropped while the SD-card fragment is probing for
        // records, or while a playback display other than 2 is active. The playback height is
        // recalculated after every change.
        boolean shouldSuppressNoSdCardForRecordProbe = mPlayBackFragment instanceof DeviceSdCardPlayBackFragment
                && ((DeviceSdCardPlayBackFragment) mPlayBackFragment).shouldSuppressNoSdCardLayoutForRecordProbe();
        boolean canShow = show && !shouldSuppressNoSdCardForRecordProbe
                && (mDeviceUIHelper == null
                || mDeviceUIHelper.getPlaybackDisplay() == 2);
        TGLog.i(LOG_TAG, "[no-sdcard-top] requestShow=" + show
                + ", canShow=" + canShow
                + ", playbackDisplay="
                + (mDeviceUIHelper == null ? "null" : mDeviceUIHelper.getPlaybackDisplay())
                + ", currentTotal=" + (deviceSettingsInfo == null ? "null" : deviceSettingsInfo.total)
                + ", lastResolved=" + getLastResolvedSdCardTotal()
                + ", suppressNoCardForRecordProbe=" + shouldSuppressNoSdCardForRecordProbe);
        noSdCardSolutionView.setVisibility(canShow ? View.VISIBLE : View.GONE);
        if (canShow) {
            noSdCardSolutionView.bringToFront();
        }
        refreshSdCardPlaybackHeight("no-card-overlay-visibility");
    }

}
