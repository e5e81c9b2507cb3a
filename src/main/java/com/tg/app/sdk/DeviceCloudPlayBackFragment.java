/*
 * Adds three things on top of the parent cloud playback fragment: a gate that holds locked cloud
 * events until a reward video ad is watched, a download path for the selected event, and extra
 * guards around seeking and end-of-playback jumps. A seek picks the target second and event and
 * may move the start to the recording start or 5 s earlier. It then checks the record and hands it
 * to the player view, bumping seekGeneration so that late UTC updates, source errors and end
 * checks from an older seek are dropped. UTC updates from several listeners are posted to the UI
 * thread, filtered by the UTC floor and the reward replay window, then passed to the parent. The
 * reward state lives in shared fields that guardRewardUnlock sets, the ad callback uses and
 * resetCloudRewardUnlock clears. A download runs from a confirm dialog through a cloud index
 * query, a record match and the downloader, and ends with a toast posted on the view.
 */
package com.tg.app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.welveto.custom.R;
import com.blankj.utilcode.util.TimeUtils;
import com.ixdevex.icam.core.widget.dialog.AppAlertDialog;
import com.ixdevex.icam.core.widget.dialog.AppDialog;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader;
import com.brirolin.core.media.source.impl.cloud.CloudVideoIndex;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.ui.cameraview.CloudPlayBackFragment;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AdHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.playback.CloudPlayback;
import com.tg.app.playback.CloudPlaybackEventStartPolicy;
import com.tg.app.playback.CloudPlaybackEventTransitionPolicy;
import com.tg.app.playback.CloudPlaybackSeekConfigPolicy;
import com.tg.app.playback.CloudPlaybackUtcTimestampNormalizer;
import com.tg.app.util.DateUtils;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.ACPlayBackView;
import com.tg.app.view.CameraPlayerSingleView;
import com.tg.app.view.CameraPlayerStatusView;
import com.tg.app.widget.DownloadProgressDialog;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.CloudVideoDateStatusBean;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.icam.core.feat.advert.TGAdBean;
import com.tg.network.socket.http.TGHttp;
import com.tg.oss.TimelapseFilesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class DeviceCloudPlayBackFragment extends CloudPlayBackFragment {
    public static final String LOG_TAG2 = "DeviceCloudPlayBackFragment";
    /**
     * Thirty seconds, used through MAX_EVENT_SPAN_MS as the assumed length of a record or download
     * clip whose end is not after its start.
     */
    public static final long DEFAULT_EVENT_SPAN_MS = 30 * 1000L;
    /**
     * Lifetime of a UTC floor armed by armUtcFloor; once elapsedRealtime passes the deadline,
     * shouldIgnoreBacktrackUtc clears the floor instead of filtering.
     */
    public static final long AUTO_JUMP_ARM_WINDOW_MS = 3000L;
    /**
     * Appears only in the source-error log line; the delay actually scheduled uses
     * SOURCE_ERROR_CONFIRM_DELAY_MS, which is set to the same 1500 ms.
     */
    public static final long ERROR_CONFIRM_DELAY_MS = 1500L;
    public static final String FILE_NOT_FOUND_MESSAGE = "File not found";
    /**
     * Half-width of the window around an event end in which a not-found error counts as the
     * recording running out. With an event end of E ms, play times from E-5000 to E+5000 qualify.
     */
    public static final long SEEK_END_TOLERANCE_MS = 5 * 1000L;
    /**
     * A transient end is resumed only when more than this many seconds of the event remain; with
     * end 3630 and current 3627, 3 is not greater than 3, so no resume happens.
     */
    public static final int TRANSIENT_END_RESUME_MARGIN_SEC = 3;
    /**
     * Bucket width used both for the negative reserved-second offset of a precise seek and for the
     * overlap auto-jump window after an event start.
     */
    public static final int TIME_BUCKET_SECONDS = 5;
    public static final long SOURCE_ERROR_CONFIRM_DELAY_MS = ERROR_CONFIRM_DELAY_MS;
    public static final long MAX_EVENT_SPAN_MS = DEFAULT_EVENT_SPAN_MS;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int DEFAULT_WIDTH = 1920;
    public static final int DEFAULT_HEIGHT = 1080;
    /**
     * Records whether setCloudRewardHintVisible hid the status error text itself, so hiding the
     * hint restores only a view this class changed.
     */
    public boolean errorViewHiddenByUs;
    @Nullable
    public AppDialog downloadProgressDialog;
    /**
     * Set once by triggerRewardReplayEnd for the unlocked event being replayed; while true, UTC
     * updates and end checks for that replay are ignored until resetRewardState clears it.
     */
    public boolean replayCompleted;
    /**
     * True while the timeline is moved by code during a list refresh or cursor reset; onPlayTime
     * and the storage guidance check return early so these moves start no playback.
     */
    public boolean refreshingRewardList;
    @Nullable
    public String replayRecordDay;
    /**
     * Incremented by each seek and by onPause during a reward replay. Deferred tasks capture it
     * and do nothing if it has changed, so results of an older seek cannot touch the current one.
     */
    public long seekGeneration;
    @Nullable
    public Disposable dateStatusDisposable;
    /**
     * Event chosen by the last seek or auto jump; the reward replay check, source errors and the
     * UTC frame window are all measured against it.
     */
    @Nullable
    public EventMessageBean activePlaybackEvent;
    /**
     * Whether the blocked request came from the event list; replayed with pendingUnlockTime and
     * pendingAutoJump when the unlock succeeds.
     */
    public boolean pendingEventListClick;
    @Nullable
    public EventMessageBean pendingRewardEvent;
    /**
     * Unlocked event whose replay is being tracked, paired with replayRecordDay; it counts as
     * active only while it matches activePlaybackEvent on the same record day.
     */
    @Nullable
    public EventMessageBean replayEvent;
    /**
     * Set when a rendered frame falls in the seek window or inside the reward replay event; reset
     * on each seek, and with renderStarted forms the playback evidence that cancels error
     * handling.
     */
    public boolean frameReceived;
    /**
     * True from the moment the ad is requested until its result or a cancel; while true the locked
     * target is held and the watch button is disabled.
     */
    public boolean rewardVideoLoading;
    @Nullable
    public View watchAdView;
    public boolean toolbarHidden;
    @Nullable
    public String pendingRecordDay;
    @Nullable
    public EventMessageBean eventReplayOverride;
    /**
     * Selected event remembered with pendingRecordDay; isRewardSelectionPending uses the pair to
     * keep this selection when the list or lifecycle refreshes.
     */
    @Nullable
    public EventMessageBean pendingUnlockEvent;
    @Nullable
    public View rewardUnlockView;
    public boolean fragmentPaused;
    /**
     * Marks that the record list was requested by getRecordList in reward mode, so the response
     * goes through the storage-forcing path; it is consumed by handleRecordListResp.
     */
    public boolean recordListRequested;
    @Nullable
    public View hiddenToolbarView;
    /**
     * Day of the reward-mode list request still in flight; a second request for the same day is
     * ignored until the response or onDestroyView clears it.
     */
    @Nullable
    public String requestingRecordDay;
    public boolean pendingAutoJump;
    public boolean rewardUnlockPending;
    public boolean renderStarted;
    public boolean coverShown;
    /**
     * elapsedRealtime deadline set 1.5 s after each seek; overlap jumps, predicted end jumps, the
     * media-end check and the reward gate are held back until it passes.
     */
    public long suppressAutoJumpUntilMs = 0L;
    /**
     * Together with utcFloorSecond, the time after which an armed floor no longer filters UTC
     * updates; 0 with second -1 means no floor.
     */
    public long utcFloorDeadlineMs = 0L;
    public int utcFloorSecond = -1;
    /**
     * Target second of the last overlap auto jump, so the same target is not dispatched twice;
     * manual and event seeks reset it to -1.
     */
    public int lastOverlapAutoJumpTarget = -1;
    /**
     * Second of the last auto jump or transient resume; an auto seek to this same second counts as
     * resuming after a play end.
     */
    public int lastAutoJumpSecond = -1;
    /**
     * Last second reported by a UTC update inside the reward replay event; it drives isAtEventEnd
     * and resetCursorToEventStart.
     */
    public int playbackCursorSecond = -1;
    /**
     * Second that handleUtcDuringReward moved the timeline to; the matching manual onPlayTime
     * callback is dropped once.
     */
    public int suppressedSeekSecond = -1;
    public int toolbarOriginalVisibility = 0;
    /**
     * Requested second held by the reward gate, -1 when none; it is replayed through the parent
     * onPlayTime after the unlock.
     */
    public int pendingUnlockTime = -1;

    /**
     * After the parent rebuilds the layout for the new orientation, the unlock overlay is shown or
     * hidden again for the new layout.
     */
    @Override
    public void configurationView(int orientation) {
        super.configurationView(orientation);
        refreshRewardUnlockControl();
    }

    @Override
    public void createTGPlayback() {
        // At once (onCreate, on the main thread): onCreate then hands the playback its time zone and media listener.
        createPlaybackInstance();
    }

    /**
     * Builds the playback only once. The context falls back to the current activity and then the
     * application context, so the playback can be created before the fragment has a context. It
     * then syncs the explicit-seek UTC fallback listener and tries a reward-mode list load.
     */
    public final void createPlaybackInstance() {
        if (mTGPlayback == null) {
            Context context = getContext();
            if (context == null) {
                context = TGApplicationBase.getInstance().getCurrentActivity();
            }
            Context playbackContext = context == null ? TGApplicationBase.getApplicationContext() : context;
            mTGPlayback = new DeviceCloudPlayback(playbackContext, mDeviceItem);
            mTGPlayback.setWifiDevice(DeviceHelper.isWifiDevice(mDeviceItem));
            syncExplicitSeekPlaybackUtcFallbackListenerState();
            tryRefreshRecordList("createTGPlayback");
        }
    }

    /**
     * The in-flight ad request is cancelled before the parent teardown, so its result callback
     * finds nothing pending.
     */
    @Override
    public void onDestroy() {
        cancelRewardRequest("fragment-destroyed");
        super.onDestroy();
    }

    /**
     * Clears everything tied to this view: pending unlock, in-flight day markers (so the next view
     * may request the same day again), replay state, the lock provider, cover, overlay, date
     * status request, download dialog and the player status listener, before the parent destroys
     * the view.
     */
    @Override
    public void onDestroyView() {
        clearPendingUnlock();
        setCurrentGettingRecordDay("");
        requestingRecordDay = "";
        recordListRequested = false;
        resetRewardState();
        if (playBackView != null) {
            playBackView.setEventLockStateProvider(null);
        }
        hideRewardCover("destroy-view");
        removeRewardUnlockView();
        if (dateStatusDisposable != null) {
            dateStatusDisposable.dispose();
        }
        dateStatusDisposable = null;
        dismissDownloadDialog();
        clearPlaybackStatusListener();
        super.onDestroyView();
    }

    /**
     * Replaces the parent's behaviour with only removing the auto-scroll and jump-next runnables;
     * the parent method is not called.
     */
    @Override
    public void createP2p() {
        mPlaybackRunnableHelper.removeAutoScrollRunnable();
        mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();
    }

    /**
     * Two cases skip the parent replay. A finished unlocked replay only shows its replay action
     * again, and a selection waiting for the ad result keeps the player paused on the locked
     * event.
     */
    @Override
    public void rePlayCurrentTime() {
        if (isRewardReplayActive() && replayCompleted) {
            updateReplayAction(true);
            return;
        }
        if (isRewardSelectionPending() && rewardUnlockPending) {
            TGLog.i(LOG_TAG2, "[cloud-reward-selection] skip lifecycle replay while awaiting ad result");
            return;
        }
        super.rePlayCurrentTime();
    }

    /**
     * Reaches the parent removeView directly, since this class overrides removeView to tear down
     * its own overlay first.
     */
    public void removePlaybackServiceWebView() {
        super.removeView();
    }

    @Override
    public void removeView() {
        hideRewardCover("remove-view");
        removeRewardUnlockView();
        removePlaybackServiceWebView();
    }

    /**
     * While replayCloudRewardEvent runs, a lookup at the replayed event's start second returns
     * that event. For example, with an override starting at 3600, time 3600 gives the override
     * even if the parent would pick an overlapping event.
     */
    @Override
    @Nullable
    public EventMessageBean resolvePlayEventForPlayback(int time) {
        if (eventReplayOverride != null && eventReplayOverride.getStartTimeSec() == time) {
            return eventReplayOverride;
        }
        return super.resolvePlayEventForPlayback(time);
    }

    /**
     * Can be called from any thread; work moves to the UI thread through the activity and is
     * dropped when the fragment has no activity.
     */
    public void onDeviceAdConfigUpdated() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(this::onDeviceAdConfigChanged);
    }

    /**
     * Asks for confirmation only when a device and a target event both exist; otherwise it only
     * logs.
     */
    @Override
    public void onDownloadRecord() {
        EventMessageBean event = findDownloadEvent();
        if (mDeviceItem != null && event != null) {
            showDownloadConfirmDialog(event);
            return;
        }
        TGLog.w(LOG_TAG2, "[device-cloud-download] skip, device/event empty. device=" + mDeviceItem
                + ", event=" + event);
    }

    /**
     * The reward state is reset on every date change. In reward mode this path replaces the
     * parent's: it stops scrolling, hides the purchase prompt, pauses and loads the new day's
     * list.
     */
    @Override
    public void onCalendarDateChanged() {
        resetCloudRewardUnlock("calendar-date-changed");
        if (!isRewardUnlockMode()) {
            super.onCalendarDateChanged();
            return;
        }

        // removeCallbacksAndMessages(null) drops every callback and message queued on the shared
        // main handler, not only those posted by this fragment.
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        if (playBackView != null) {
            playBackView.scrollStop();
            playBackView.setBuyCloudServiceHidden(true);
        }
        if (mDeviceUIHelper != null) {
            mDeviceUIHelper.setIsScrolled(true);
        }
        onPlaybackPause();
        if (mIsPlaybackRunning) {
            ActivityHelper.showLoading(getActivity(), cameraPlayerView);
        }
        getRecordList(mRecordDay);

        Activity activity = getActivity();
        if (activity instanceof CameraViewActivity) {
            ((CameraViewActivity) activity).reportPlayerInfo();
        }
    }

    /**
     * Outside reward mode the parent loads the list. In reward mode the event list is cleared, the
     * purchase prompt hidden and a single request per day sent, with requestingRecordDay blocking
     * repeats. For example, two calls for the same day before the response send one request.
     */
    @Override
    public void getRecordList(String mRecordDay) {
        if (playBackView == null) {
            TGLog.i(LOG_TAG2, "[cloud-reward-record-list] skip getRecordList before view ready, day=" + mRecordDay);
            return;
        }

        if (!isRewardUnlockMode()) {
            updatePlaybackDeviceItem();
            super.getRecordList(mRecordDay);
            return;
        }

        // The parameter shadows the field; an empty argument falls back to the current field
        // value, and with both empty nothing is requested.
        if (TextUtils.isEmpty(mRecordDay)) {
            mRecordDay = this.mRecordDay;
        }
        if (TextUtils.isEmpty(mRecordDay)) {
            TGLog.i(LOG_TAG2, "[cloud-reward-record-list] skip empty day");
            return;
        }
        if (TextUtils.equals(requestingRecordDay, mRecordDay)) {
            TGLog.i(LOG_TAG2, "[cloud-reward-record-list] ignore duplicate request, day=" + mRecordDay);
            return;
        }

        this.mRecordDay = mRecordDay;
        // Clearing the shown events before the request keeps the last day's events, and their lock
        // states, off the timeline while the new list loads.
        eventList.clear();
        if (playBackView != null) {
            playBackView.setEventList(eventList);
            playBackView.setBuyCloudServiceHidden(true);
            updatePlaybackDeviceItem();
        }

        if (mTGPlayback != null) {
            showLoadingStatus();
            if (mIsPlaybackRunning) {
                ActivityHelper.showLoading(getActivity(), cameraPlayerView);
            }
            // Both markers are set before the request so that handleRecordListResp sends the
            // response down the storage-forcing path and repeat requests are blocked.
            requestingRecordDay = mRecordDay;
            recordListRequested = true;
            TGLog.i(LOG_TAG2, "[cloud-reward-record-list] request, day=" + mRecordDay);
            mTGPlayback.getRecordList(mRecordDay);
        }

        if (cameraPlayerView != null) {
            cameraPlayerView.setDateLine(mRecordDay);
        }
    }

    /**
     * All queued main-handler work is dropped in both directions. Pausing stops auto-scroll and
     * the playback, while resuming only logs and does no timeline seek.
     */
    @Override
    public void playBackControl(boolean isPause) {
        isPlaybackPause = isPause;
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        if (isPause) {
            mPlaybackRunnableHelper.removeAutoScrollRunnable();
            getTGPlayback().onPause();
            onPlaybackPause();
        } else {
            TGLog.d(LOG_TAG2, "[cloud-resume] resume without timeline seek. nowTimeValue=" + nowTimeValue);
        }
        updateScreenCapState();
    }

    /**
     * The replay action is refreshed every time; with video, any play-end status is cleared and in
     * reward mode the list is reloaded with the purchase prompt hidden.
     */
    @Override
    public void showPlaybackControl(boolean haveVideo) {
        super.showPlaybackControl(haveVideo);
        updateReplayAction(true);
        if (haveVideo) {
            clearPlayEndStatus("showPlaybackControl");
        }
        if (haveVideo && isRewardUnlockMode()) {
            if (playBackView != null) {
                playBackView.setBuyCloudServiceHidden(true);
            }
            tryRefreshRecordList("showPlaybackControl");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryRefreshRecordList("onActivityCreated");
        clearPlayEndStatus("onActivityCreated");
    }

    /**
     * fragmentPaused is cleared before super.onResume so callbacks raised during the parent resume
     * see the fragment as active; the gate then checks the second now shown.
     */
    @Override
    public void onResume() {
        fragmentPaused = false;
        super.onResume();
        updatePlaybackDeviceItem();
        bindEventLockStateProvider();
        refreshPlaybackGate("onResume");
        refreshRewardUnlockControl();
        tryRefreshRecordList("onResume");
        clearPlayEndStatus("onResume");
    }

    /**
     * During a reward replay the generation is bumped so end checks already queued by
     * onMediaPlayChanged are dropped while paused.
     */
    @Override
    public void onPause() {
        fragmentPaused = true;
        if (isRewardReplayActive()) {
            seekGeneration++;
        }
        super.onPause();
    }

    /**
     * Listeners and the lock provider need the player and timeline views, so they are bound only
     * once the view exists; the date status request starts here too.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindEventLockStateProvider();
        bindPlayerUtcListener();
        bindCloudStatusListener();
        refreshRewardUnlockControl();
        loadCloudVideoDateStatus();
    }

    /**
     * Returns false for every time, so the parent's pause check never reports a pause here.
     */
    @Override
    public boolean checkPlayPause(int nextTimeValue) {
        return false;
    }

    /**
     * Left empty so the parent's handling of this callback does not run for this fragment.
     */
    @Override
    public void onMediaPlayUpdated(long time) {
    }

    /**
     * Left empty so the parent's pause handling does not run; callers such as playBackControl and
     * onCalendarDateChanged still call it.
     */
    @Override
    public void onPlaybackPause() {
    }

    /**
     * During an unlocked replay, only the end of loading is handled, by scheduling an end check,
     * and the parent is skipped. Otherwise loading marks render start, and the end of loading
     * tries an overlap jump, then a transient resume, then pre-arms a UTC floor before the parent
     * runs.
     */
    @Override
    public void onMediaPlayChanged(boolean isLoading) {
        if (isRewardReplayActive()) {
            if (replayCompleted) {
                return;
            }
            if (!isLoading) {
                // Check the end of the unlocked replay once the UI thread is free.
                if (!fragmentPaused && !isPlaybackPause) {
                    // The generation is captured at post time; onMediaEndTimeout returns if a seek
                    // or pause has bumped it since.
                    long expectedSeekGeneration = seekGeneration;
                    TGThreadPool.executeOnUiThread(() -> onMediaEndTimeout(expectedSeekGeneration));
                }
                return;
            }
        }
        if (isLoading && getPlayType() == 2
                && cameraPlayerView != null
                && cameraPlayerView.getPlayerView() != null
                && cameraPlayerView.getPlayerView().getPlayerMode() == 1) {
            // Counts as playback evidence, so later source errors for this seek are not treated as
            // final.
            renderStarted = true;
            TGLog.d(LOG_TAG2, "[cloud-playback-evidence] render started, seekGeneration=" + seekGeneration);
        }
        if (!isLoading) {
            if (tryOverlapPlaybackEndJump()) {
                return;
            }
            if (tryTransientPlaybackEndResume()) {
                return;
            }
            tryPredictPlayEndJump();
        }
        super.onMediaPlayChanged(isLoading);
    }

    /**
     * Frames rendered by the cloud player are tagged so handlePlaybackUtcUpdate can test them
     * against the seek window.
     */
    @Override
    public void onMediaCloudPlayUpdated(long time) {
        postPlaybackUtc(time, "device-cloud-render");
    }

    /**
     * The filters run in order: callbacks during a coded refresh are dropped, then the one echo of
     * a cursor move made by handleUtcDuringReward, then the replay gate, then the lock gate. Only
     * a request past all of them hides the cover and reaches the parent. For example, a UTC move
     * to 3605 makes the next manual onPlayTime(3605) a no-op.
     */
    @Override
    public void onPlayTime(int time, boolean isAutoPlay, boolean isEventPlay) {
        if (refreshingRewardList) {
            TGLog.d(LOG_TAG2, "[cloud-reward-selection] ignore list refresh playback callback, time=" + time);
            return;
        }
        if (!isAutoPlay && !isEventPlay && time == suppressedSeekSecond) {
            suppressedSeekSecond = -1;
            return;
        }
        if (handleRewardGate(time, isAutoPlay, isEventPlay)) {
            return;
        }
        if (guardRewardUnlock(time, isAutoPlay, isEventPlay, "onPlayTime")) {
            return;
        }
        hideRewardCover("play-without-unlock");
        super.onPlayTime(time, isAutoPlay, isEventPlay);
    }

    @Override
    public void onPlaybackSDNextTimePart(long time) {
        TGLog.i(LOG_TAG2, "onPlaybackSDNextTimePart = " + time);
    }

    /**
     * The day and view are captured at callback time and the work is posted to the UI thread;
     * handleRecordListResp drops the response if either changed meanwhile.
     */
    @Override
    public void onPlaybackRecordListResp(boolean success, boolean isNeedRefreshUI) {
        String requestDay = mRecordDay;
        ACPlayBackView currentView = playBackView;
        TGThreadPool.executeOnUiThread(() -> handleRecordListResp(currentView, requestDay, success, isNeedRefreshUI));
    }

    /**
     * Events handled by the reward gate never show the old storage purchase guidance, and neither
     * do checks made while the list is refreshed by code.
     */
    @Override
    public boolean shouldShowStoragePurchaseGuidanceForEvent(@Nullable EventMessageBean eventMessageBean) {
        if (refreshingRewardList) {
            return false;
        }
        if (shouldManageRewardAccess(eventMessageBean)) {
            TGLog.i(LOG_TAG2, "[cloud-reward-unlock] suppress legacy storage guidance, eventStart="
                    + eventMessageBean.getStartTimeSec());
            return false;
        }
        return super.shouldShowStoragePurchaseGuidanceForEvent(eventMessageBean);
    }

    @Override
    public void setLandscape(boolean landscape) {
        super.setLandscape(landscape);
        refreshRewardUnlockControl();
    }

    /**
     * Drops responses for a stale view or day, or when detached. It then consumes the request
     * marker and picks a branch: a pending reward selection refreshes without replaying, a
     * reward-mode request goes through the storage-forcing path, and anything else goes to the
     * parent.
     */
    public final void handleRecordListResp(ACPlayBackView currentView, String requestDay, boolean success,
                                           boolean isNeedRefreshUI) {
        if (currentView == null || currentView != playBackView || !Objects.equals(requestDay, mRecordDay)
                || !isAdded() || getView() == null) {
            return;
        }
        boolean repairStorageDevice = recordListRequested;
        recordListRequested = false;
        requestingRecordDay = "";

        if (isRewardSelectionPending()) {
            refreshListWithoutReplay(success, isNeedRefreshUI, repairStorageDevice);
        } else if (repairStorageDevice) {
            handleRecordListWithStorage(success, isNeedRefreshUI);
        } else {
            super.onPlaybackRecordListResp(success, isNeedRefreshUI);
        }
    }

    /**
     * All conditions must hold, including that the pending event is still locked for this user, so
     * an event unlocked elsewhere hides the overlay on the next refresh.
     */
    public final boolean shouldShowRewardUnlockControl() {
        return mDeviceItem != null
                && DeviceHelper.useNewView(mDeviceItem)
                && rewardUnlockPending
                && hasRewardVideoAdConfig()
                && isEventLockedForUser(pendingRewardEvent)
                && getPlayType() == 2;
    }

    /**
     * Showing the overlay also hides the status error text, the time view and the back toolbar,
     * brings the overlay above the player and preloads the ad so the watch button starts faster.
     */
    public final void refreshRewardUnlockControl() {
        if (!shouldShowRewardUnlockControl()) {
            hideRewardUnlockControl();
            return;
        }
        View control = ensureRewardUnlockView();
        if (control == null) {
            return;
        }
        setCloudRewardHintVisible(true);
        hideTimeView();
        setToolbarHidden(true);
        control.setVisibility(View.VISIBLE);
        control.bringToFront();
        preloadRewardVideoAd();
    }

    /**
     * haveStorage is forced true only while the parent processes the response and restored in
     * finally, even if the parent throws. The parent therefore builds the timeline as for a device
     * with storage, while mDeviceItem keeps its real value afterwards.
     */
    public final void handleRecordListWithStorage(boolean success, boolean isNeedRefreshUI) {
        if (mDeviceItem == null) {
            super.onPlaybackRecordListResp(success, isNeedRefreshUI);
            return;
        }
        boolean originalHaveStorage = mDeviceItem.haveStorage;
        try {
            mDeviceItem.haveStorage = true;
            super.onPlaybackRecordListResp(success, isNeedRefreshUI);
        } finally {
            mDeviceItem.haveStorage = originalHaveStorage;
        }
        updatePlaybackDeviceItem();
        refreshPlaybackGate("record-list-response");
        refreshRewardUnlockControl();
        clearPlayEndStatus("record-list-response");
    }

    /**
     * Called only when isRewardSelectionPending holds, which needs pendingUnlockEvent to be
     * non-null. The list is refreshed while the jump times, run and pause flags, cursor and scroll
     * position are restored, so the refresh does not start playback away from the selected event.
     */
    public final void refreshListWithoutReplay(boolean success, boolean isNeedRefreshUI, boolean repairStorageDevice) {
        EventMessageBean reward = pendingUnlockEvent;
        // A pending gate restores its requested second and otherwise the current second; -1 in
        // either falls back to the event start. For example, a gate at 3600 restores 3600.
        int restoreTime = rewardUnlockPending ? pendingUnlockTime : nowTimeValue;
        if (restoreTime < 0) {
            restoreTime = reward.getStartTimeSec();
        }
        boolean restorePlaybackRunning = mIsPlaybackRunning;
        boolean restorePlaybackPause = isPlaybackPause;
        String restoreJumpEventTime = mJumpEventTime;
        String restoreJumpEventTimeBak = mJumpEventTimeBak;
        TGLog.i(LOG_TAG2, "[cloud-reward-selection] refresh list without replay, day=" + mRecordDay
                + ", time=" + restoreTime + ", eventStart=" + reward.getStart_time());
        refreshingRewardList = true;
        try {
            setCurrentGettingRecordDay("");
            // The parent response handling runs only for a failed response when the playback still
            // holds events and the view is in list mode or has time rule entries; in any other
            // case only the status is hidden.
            if (!success
                    && mTGPlayback != null
                    && !mTGPlayback.getEventList().isEmpty()
                    && (playBackView.isListMode() || !mTGPlayback.getTimeRuleList().isEmpty())) {
                // The jump time is set to the restore second on the current day, so the parent
                // lands on it instead of a time it would pick itself.
                mJumpEventTime = mRecordDay + " " + DateUtil.formatTimeHHmmss(restoreTime);
                mJumpEventTimeBak = null;
                if (repairStorageDevice) {
                    handleRecordListWithStorage(success, isNeedRefreshUI);
                } else {
                    super.onPlaybackRecordListResp(success, isNeedRefreshUI);
                }
            } else {
                hideStatus();
            }
        } catch (Throwable e) {
            mJumpEventTime = restoreJumpEventTime;
            mJumpEventTimeBak = restoreJumpEventTimeBak;
            mIsPlaybackRunning = restorePlaybackRunning;
            isPlaybackPause = restorePlaybackPause;
            try {
                playBackView.setCurrentTime(restoreTime, false, "time_set_from_manual");
                playBackView.scrollEventTime(reward.getStartTimeSec(), false, false);
            } finally {
                refreshingRewardList = false;
            }
            refreshEventLockStates();
            throw e;
        }
        mJumpEventTime = restoreJumpEventTime;
        mJumpEventTimeBak = restoreJumpEventTimeBak;
        mIsPlaybackRunning = restorePlaybackRunning;
        isPlaybackPause = restorePlaybackPause;
        try {
            playBackView.setCurrentTime(restoreTime, false, "time_set_from_manual");
            playBackView.scrollEventTime(reward.getStartTimeSec(), false, false);
        } finally {
            refreshingRewardList = false;
        }
        refreshEventLockStates();
    }

    /**
     * In reward mode the timeline gets a copy with haveStorage set true, so it lays out events as
     * for a storage device; outside reward mode it gets the real item.
     */
    public final void updatePlaybackDeviceItem() {
        if (playBackView == null) {
            return;
        }
        if (!isRewardUnlockMode()) {
            playBackView.setDeviceItem(mDeviceItem);
            return;
        }

        DeviceItem playbackDeviceItem = copyDeviceItem();
        playBackView.setDeviceItem(playbackDeviceItem == null ? mDeviceItem : playbackDeviceItem);
    }

    public final void bindEventLockStateProvider() {
        if (playBackView != null) {
            playBackView.setEventLockStateProvider(this::isEventLockedForUser);
        }
    }

    /**
     * The toolbar and the error text are restored even when no overlay exists, then the overlay is
     * detached and both view references dropped so ensureRewardUnlockView builds a new one.
     */
    public final void removeRewardUnlockView() {
        setToolbarHidden(false);
        setCloudRewardHintVisible(false);
        if (rewardUnlockView == null) {
            return;
        }
        ViewParent parent = rewardUnlockView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(rewardUnlockView);
        }
        rewardUnlockView = null;
        watchAdView = null;
    }

    /**
     * A pending reward selection is kept as is. Otherwise a reload happens only in reward mode
     * with both playback and view ready; every skip is logged with the inputs that decided it.
     */
    public final void tryRefreshRecordList(@NonNull String reason) {
        if (isRewardSelectionPending()) {
            TGLog.i(LOG_TAG2, "[cloud-reward-selection] keep selection on config/resume, reason=" + reason);
            return;
        }
        boolean rewardUnlockMode = isRewardUnlockMode();
        boolean dayLocked = isDayLockedByCurrent();
        boolean playbackReady = mTGPlayback != null;
        boolean viewReady = playBackView != null;
        if (!rewardUnlockMode || !playbackReady || !viewReady) {
            TGLog.i(LOG_TAG2, "[cloud-reward-record-list] skip, reason=" + reason
                    + ", animationsStart=" + mIsAnimationsStart
                    + ", shouldUseFallback=" + rewardUnlockMode
                    + ", playbackReady=" + playbackReady
                    + ", viewReady=" + viewReady
                    + ", dayLocked=" + dayLocked
                    + ", uuid=" + (mDeviceItem == null ? "null" : mDeviceItem.uuid)
                    + ", haveStorage=" + (mDeviceItem != null && mDeviceItem.haveStorage)
                    + ", hasRewardVideoAdConfig=" + hasRewardVideoAdConfig()
                    + ", recordDay=" + mRecordDay);
            return;
        }
        TGLog.i(LOG_TAG2, "[cloud-reward-record-list] trigger, reason=" + reason
                + ", day=" + mRecordDay + ", dayLocked=" + dayLocked);
        if (playBackView != null) {
            playBackView.setBuyCloudServiceHidden(true);
        }
        clearPlayEndStatus(reason);
        getRecordList(mRecordDay);
    }

    /**
     * True only for a real event on a new-view device in play type 2 with a reward video ad
     * configured.
     */
    public final boolean shouldManageRewardAccess(@Nullable EventMessageBean eventMessageBean) {
        return shouldManageCloudRewardEventAccess(isRealEvent(eventMessageBean),
                mDeviceItem != null && DeviceHelper.useNewView(mDeviceItem),
                getPlayType() == 2,
                hasRewardVideoAdConfig());
    }

    /**
     * Entries tagged "AD" or "empty" are not real events, so the reward gate and download logic
     * never act on them.
     */
    public final boolean isRealEvent(@Nullable EventMessageBean item) {
        return item != null
                && !TextUtils.equals("AD", item.getTag())
                && !TextUtils.equals("empty", item.getTag());
    }

    /**
     * Reward mode needs a new-view device in play type 2 without storage, with a reward ad
     * configured. The day must also not be in the prestore period, and the device must not be a
     * storage-4G, foreign-ICCID or car-primary device. One failed check sends every list call to
     * the parent path.
     */
    public final boolean isRewardUnlockMode() {
        return mDeviceItem != null
                && DeviceHelper.useNewView(mDeviceItem)
                && getPlayType() == 2
                && !mDeviceItem.haveStorage
                && hasRewardVideoAdConfig()
                && !DeviceHelper.inPrestore(mDeviceItem, mRecordDay)
                && !DeviceHelper.isSupportStorage4GDevice(mDeviceItem)
                && !DeviceHelper.isDeviceForeignIccid(mDeviceItem)
                && !DeviceHelper.isCarPrimary(mDeviceItem);
    }

    /**
     * Returns false while playback is running; otherwise any of reward mode, storage, events or
     * time rule entries counts.
     */
    public final boolean hasRecordsToShow() {
        if (mDeviceItem == null || getPlayType() != 2 || mIsPlaybackRunning) {
            return false;
        }
        return isRewardUnlockMode()
                || hasStorageForDevice()
                || !eventList.isEmpty()
                || !timeRuleList.isEmpty();
    }

    public final boolean hasStorageForDevice() {
        return mDeviceItem != null
                && (mDeviceItem.haveStorage
                || (!TextUtils.isEmpty(mRecordDay)
                && DeviceHelper.inPrestore(mDeviceItem, mRecordDay))
                || DeviceHelper.isSupportStorage4GDevice(mDeviceItem));
    }

    /**
     * Screen capture is enabled only in normal camera status with time rule entries while not
     * paused; the disabled state is drawn at 30% alpha.
     */
    public final void updateScreenCapState() {
        if (screenCapGroup != null) {
            boolean enabled = isCameraNormalStatus() && !timeRuleList.isEmpty() && !isPlaybackPause;
            screenCapGroup.setEnabled(enabled);
            screenCapGroup.setAlpha(enabled ? 1.0f : 0.3f);
        }
    }

    /**
     * Asks the server which days have recordings, from the start date given by
     * getCloudVideoStatusStartDate up to today, and marks them. A null start means no unlocked day
     * and clears the marks without a request. The request runs on the IO scheduler and results
     * arrive on the main thread.
     */
    public final void loadCloudVideoDateStatus() {
        Context context = getContext();
        if (mDeviceItem == null || mDeviceItem.id <= 0 || context == null) {
            TGLog.w(LOG_TAG2, "Skip cloud video date status: missing device id or context");
            return;
        }

        LocalDate endDate = LocalDate.now();
        LocalDate startDate = getCloudVideoStatusStartDate(endDate);
        if (startDate == null) {
            TGLog.i(LOG_TAG2, "Skip cloud video date status: no unlocked date in service period");
            updateCloudVideoMarkDates(new ArrayList<>());
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("start_date", startDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
        params.put("end_date", endDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
        params.put("pkgname", context.getPackageName());
        params.put("platform", "android");
        params.put("version", AppUtil.getVersionName(context));
        params.put("version_no", AppUtil.commitVersionCode(context));
        params.put("app_version_no", AppUtil.commitVersionCode(context));
        params.put("language", LanguageUtils.getLanguage(context));

        String token = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_token");
        TGHttp.getInstance().getVideoDateStatus(mDeviceItem.id, token, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<CloudVideoDateStatusBean>() {
                    @Override
                    public void onResponseError(int code, String msg) {
                        TGLog.w(LOG_TAG2, "Cloud video date status failed: " + code + ", " + msg);
                    }

                    @Override
                    public void onOtherError(String msg) {
                        TGLog.w(LOG_TAG2, "Cloud video date status request failed: " + msg);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so onDestroyView can dispose a request still in flight.
                        dateStatusDisposable = disposable;
                    }

                    @Override
                    public void onSuccess(CloudVideoDateStatusBean cloudVideoDateStatusBean) {
                        List<LocalDate> recordedDates = new ArrayList<>();
                        List<CloudVideoDateStatusBean.DateStatus> dates =
                                cloudVideoDateStatusBean == null ? null : cloudVideoDateStatusBean.dates;
                        if (dates != null) {
                            for (CloudVideoDateStatusBean.DateStatus dateStatus : dates) {
                                // Only entries with status 1 and a non-empty date are kept; a date
                                // that fails ISO parsing is logged and skipped while the rest
                                // still mark.
                                if (dateStatus == null
                                        || dateStatus.status != 1
                                        || TextUtils.isEmpty(dateStatus.date)) {
                                    continue;
                                }
                                try {
                                    recordedDates.add(LocalDate.parse(dateStatus.date,
                                            DateTimeFormatter.ISO_LOCAL_DATE));
                                } catch (Exception e) {
                                    TGLog.w(LOG_TAG2, "Invalid cloud video date: " + dateStatus.date);
                                }
                            }
                        }
                        updateCloudVideoMarkDates(recordedDates);
                        TGLog.i(LOG_TAG2, "Cloud video recorded dates loaded: " + recordedDates.size());
                    }
                });
    }

    /**
     * Gate checks come first: handleRewardGate before resetRewardState because the reset clears
     * the replayEvent it needs. The seek then resolves the second and event, picks the play time,
     * checks the record and starts the player. Every return before the player call leaves the new
     * generation in place, so earlier deferred work stays cancelled.
     */
    @Override
    public void seek(boolean isAutoPlay, boolean isEventPlay) {
        if (handleRewardGate(nowTimeValue, isAutoPlay, isEventPlay)) {
            return;
        }
        resetRewardState();
        if (guardRewardUnlock(nowTimeValue, isAutoPlay, isEventPlay, "seek")) {
            return;
        }
        bindCloudStatusListener();
        cancelExplicitPlaybackEndPoll();
        // The three resets make this seek's evidence start from zero, and the new generation
        // invalidates queued UTC, error and end checks from the previous one.
        seekGeneration++;
        frameReceived = false;
        renderStarted = false;
        // Manual and event seeks forget the last overlap target, so the same target can trigger an
        // auto jump again later.
        if (!isAutoPlay || isEventPlay) {
            lastOverlapAutoJumpTarget = -1;
        }
        CameraViewActivity activity = (CameraViewActivity) getActivity();
        CloudPlayBackFragment.PlaybackSeekContext seekContext = resolvePlaybackSeekContext(nowTimeValue,
                "device-seek-skip-single-point");
        int seekSecond = seekContext.seekSecond;
        // nowTimeValue takes the resolved second, which may differ from the requested one when a
        // single-point event is skipped.
        nowTimeValue = seekSecond;
        String time = String.format("%s %s", mRecordDay, DateUtil.formatTimeHHmmss(seekSecond));
        TGLog.d(LOG_TAG2, " onScrollStateChanged newTimeStr :" + time);
        long recordTime = buildPlaybackTargetTimeMs(seekSecond);
        long dayStartTimeMs = buildPlaybackTargetTimeMs(0);
        recordTime = resolvePendingSinglePointPreviewPlayTimeMs(recordTime, dayStartTimeMs, seekSecond,
                isAutoPlay);
        EventMessageBean selectedPlayEvent = seekContext.playEvent;
        syncCurrentPlayEventToPlayback(selectedPlayEvent);
        boolean useExplicitFiles = selectedPlayEvent != null
                && TimelapseFilesHelper.isExplicitFilesEvent(selectedPlayEvent.getTag(), selectedPlayEvent.getFiles());
        boolean keepAutoJumpSecond = shouldKeepAutoJumpSecond(seekSecond, isAutoPlay);
        boolean resumeAfterEnd = shouldKeepPlaybackEndResume(seekSecond, isAutoPlay);
        if (resumeAfterEnd) {
            lastAutoJumpSecond = -1;
        }
        boolean keepExactEventStartSecond = isPlaybackTimeAtEventStart(selectedPlayEvent, seekSecond);
        boolean keepCloudEventWindowSecond =
                shouldKeepCloudEventWindowSecond(selectedPlayEvent, seekSecond);
        // A plain manual seek starts 5 s early, clamped at the day start. For example, a target of
        // 3600 s plays from 3595 s, while a target of 2 s plays from the day start. Explicit-file
        // events, auto seeks and kept event or window seconds stay exact.
        if (!useExplicitFiles && !isAutoPlay && !keepAutoJumpSecond && !keepExactEventStartSecond
                && !keepCloudEventWindowSecond && recordTime > dayStartTimeMs) {
            recordTime = Math.max(dayStartTimeMs, recordTime - 5000L);
        }
        // An auto seek also tries the recording start when it keeps the auto-jump second, unless
        // it is a resume after a play end.
        boolean shouldTryEventStartRecord = isAutoPlay && keepAutoJumpSecond
                && !resumeAfterEnd;
        DeviceMediaPlayer.IHomeRecord eventStartRecord = null;
        // Start a plain recorded event at the beginning of its recording instead of at the event time.
        if (mTGPlayback instanceof DeviceCloudPlayback
                && (isEventPlay && !isAutoPlay || shouldTryEventStartRecord)
                && keepExactEventStartSecond
                && selectedPlayEvent != null
                && !TextUtils.isEmpty(selectedPlayEvent.getTag())
                && !TextUtils.equals("timelapse", selectedPlayEvent.getTag())
                && !TextUtils.equals("AD", selectedPlayEvent.getTag())
                && !TextUtils.equals("empty", selectedPlayEvent.getTag())
                && (selectedPlayEvent.getFiles() == null || selectedPlayEvent.getFiles().isEmpty())
                && selectedPlayEvent.getEndTimeSec() > selectedPlayEvent.getStartTimeSec()) {
            DeviceMediaPlayer.IHomeRecord candidateRecord = mTGPlayback.getRecord(recordTime);
            Long recordStart = candidateRecord != null ? candidateRecord.getStartTime() : null;
            Long recordEnd = candidateRecord != null ? candidateRecord.getEndTime() : null;
            long recordingStart = CloudPlaybackEventStartPolicy.resolvePlayTime(isEventPlay, isAutoPlay,
                    shouldTryEventStartRecord, recordTime, recordStart, recordEnd);
            // The record's play time and recordTime move only when the policy returns an earlier
            // time; a later or equal result leaves the event time in place.
            if (recordingStart < recordTime) {
                candidateRecord.setPlayTime(recordingStart);
                TGLog.i(LOG_TAG2, "[event-record-start] eventTime=" + recordTime
                        + ", recordingStart=" + recordingStart
                        + ", autoTransition=" + shouldTryEventStartRecord
                        + ", record=" + candidateRecord);
                recordTime = recordingStart;
                eventStartRecord = candidateRecord;
            }
        }
        clearPendingAutoJumpSeekTime();

        // When playback starts at the recording start, the event context still uses the event's
        // own second so the event window is measured from the event.
        activePlaybackEvent = updatePlaybackRuntimeEventContext(
                eventStartRecord != null ? buildPlaybackTargetTimeMs(seekSecond) : recordTime,
                seekSecond, selectedPlayEvent);
        // An unlocked reward event is remembered as the current selection; otherwise any
        // remembered selection is dropped.
        if (shouldManageRewardAccess(activePlaybackEvent) && isRewardUnlockedEvent(activePlaybackEvent)) {
            setPendingUnlockEvent(activePlaybackEvent);
        } else {
            clearPendingUnlock();
        }

        if (cameraPlayerView != null) {
            // Loading is shown for manual seeks, auto seeks that keep their second, or when the
            // cloud frame is covered; on the device player view it also waits for a frame at the
            // play time.
            if (!isAutoPlay || keepAutoJumpSecond || (cameraPlayerView instanceof ACDevicePlayerView
                    && ((ACDevicePlayerView) cameraPlayerView).isCloudFrameCovered())) {
                if (cameraPlayerView instanceof ACDevicePlayerView) {
                    ((ACDevicePlayerView) cameraPlayerView).showCloudPlaybackLoading();
                    ((ACDevicePlayerView) cameraPlayerView).awaitCloudPlaybackFrame(recordTime,
                            getEventTimeMillis(activePlaybackEvent, false));
                } else {
                    ActivityHelper.showLoading(getActivity(), cameraPlayerView);
                }
            }
            if (activity != null) {
                activity.removeSleep();
            }
        }
        if (mTGPlayback != null) {
            TGLog.d(LOG_TAG2, "[trace][seek_request][seekSeq="
                    + (mTGPlayback instanceof CloudPlayback
                            ? (((CloudPlayback) mTGPlayback).getActiveDebugSeekSeq() + 1L)
                            : -1L)
                    + "] seekSecond=" + seekSecond
                    + ", playTimeMs=" + recordTime
                    + ", playTime=" + DateUtil.getStrToTime(recordTime)
                    + ", auto=" + isAutoPlay
                    + ", eventClick=" + isEventPlay
                    + ", recordDay=" + mRecordDay
                    + ", useExplicitFiles=" + useExplicitFiles
                    + ", keepAutoJumpSecond=" + keepAutoJumpSecond
                    + ", keepExactEventStartSecond=" + keepExactEventStartSecond
                    + ", keepCloudEventWindowSecond=" + keepCloudEventWindowSecond
                    + ", skipSinglePointEvent=" + seekContext.skipSinglePointEvent
                    + ", playEvent=" + selectedPlayEvent);
            TGLog.d(LOG_TAG2, "tgPlayback onPlaybackUtcUpdated playbackRecord: " + time + ", newTimeStr = " + time);
            cameraPlayerView.requestPlaybackUtcAnchorRefresh();
            markSuppressCloudAutoJumpOnPlayEndCallback();
            // From here for 1.5 s the auto-jump paths treat callbacks as coming from this seek and
            // do not jump.
            suppressAutoJumpUntilMs = SystemClock.elapsedRealtime() + 1500L;
            // The playback is cleared before playbackRecord so the new play time starts on a fresh
            // state.
            mTGPlayback.clear();
            mTGPlayback.playbackRecord(recordTime, false, 0);
            syncExplicitSeekPlaybackUtcFallbackListenerState();
            // The current player index plus one is passed only in SD single-play mode; the other
            // mode passes -1.
            int lastOrientation = cameraPlayerView.getCurrentPlayer() + 1;
            DeviceMediaPlayer.IHomeRecord record = eventStartRecord != null
                    ? eventStartRecord
                    : mTGPlayback.getRecord(recordTime);
            // A non-reward event not moved to its recording start uses the continuous record,
            // while reward events keep the single record so playback stays inside the unlocked
            // event.
            if (eventStartRecord == null && mTGPlayback instanceof DeviceCloudPlayback
                    && !shouldManageRewardAccess(activePlaybackEvent)) {
                record = ((DeviceCloudPlayback) mTGPlayback).getContinuousPlaybackRecord(recordTime);
            }
            // A missing record, a play time outside its range, or a bad start stops the seek
            // before the player sees it, with loading hidden and status 11 set.
            if (!isCloudPlaybackRecordSeekValid(record, recordTime)) {
                TGLog.e(LOG_TAG2, "[cloud-seek-invalid-record] reject invalid record before player seek"
                        + ", playTime=" + recordTime
                        + ", timezone=" + (mTimeZone == null ? "default" : mTimeZone.getID())
                        + ", record=" + record);
                ActivityHelper.hideLoading(getActivity(), cameraPlayerView);
                cameraPlayerView.setPlayerStatus(11);
                refreshRewardUnlockControl();
                return;
            }
            boolean useExplicitFilesForRecord =
                    TimelapseFilesHelper.isExplicitFilesEvent(record.getTag(), record.getFiles());
            boolean keepExactRecordStartSecond = record.getPlayTime() != null
                    && record.getStartTime() != null
                    && record.getPlayTime().equals(record.getStartTime());
            boolean useNewLink = DeviceHelper.useNewView(mDeviceItem);
            if (eventStartRecord != null) {
                // After a move to the recording start, the second is recomputed from the new play
                // time so the reserved second and UTC floor match where playback really starts.
                seekSecond = DateUtil.getSecondDay(recordTime, mTimeZone);
            }
            Integer seekReservedSecondOverride = resolveDeviceCloudSeekReservedSecondOverride(
                    seekSecond,
                    isAutoPlay,
                    useExplicitFilesForRecord,
                    keepExactEventStartSecond,
                    keepExactRecordStartSecond,
                    keepAutoJumpSecond,
                    resumeAfterEnd,
                    useNewLink);
            maybeArmPreciseSeek(seekSecond, isAutoPlay, useNewLink, useExplicitFilesForRecord,
                    keepExactEventStartSecond, keepAutoJumpSecond, resumeAfterEnd,
                    keepExactRecordStartSecond, seekReservedSecondOverride);
            record.setSeekReservedSecondOverride(seekReservedSecondOverride);
            // An unlocked reward event starts replay tracking; the reward fallback UTC listener
            // and the player listener both feed handleUtcDuringReward so the end of the event is
            // caught.
            if (shouldManageRewardAccess(activePlaybackEvent) && isRewardUnlockedEvent(activePlaybackEvent)) {
                replayEvent = activePlaybackEvent;
                replayRecordDay = mRecordDay;
                updateReplayAction(true);
                mTGPlayback.setPlayerUtcTimestampUpdate(this::onRewardFallbackUtc);
                bindPlayerUtcListener();
            }
            // Preroll is allowed only for auto seeks on explicit-file records that keep the
            // auto-jump second.
            record.setAllowExplicitTransitionPreroll(
                    isAutoPlay
                            && useExplicitFilesForRecord
                            && keepAutoJumpSecond);
            TGLog.i(LOG_TAG2, "[cloud-seek-override] auto=" + isAutoPlay
                    + ", useNewLink=" + useNewLink
                    + ", useExplicitFiles=" + useExplicitFiles
                    + ", useExplicitFilesForRecord=" + useExplicitFilesForRecord
                    + ", keepExactEventStartSecond=" + keepExactEventStartSecond
                    + ", keepExactRecordStartSecond=" + keepExactRecordStartSecond
                    + ", keepAutoJumpSecond=" + keepAutoJumpSecond
                    + ", keepPlaybackEndResumeSecond=" + resumeAfterEnd
                    + ", seekReservedSecondOverride=" + seekReservedSecondOverride
                    + ", allowExplicitTransitionPreroll=" + record.getAllowExplicitTransitionPreroll()
                    + ", record=" + record);
            // The player seek needs an activity; when detached it falls back to the app's current
            // activity.
            Activity seekActivity = activity != null ? activity : getActivity();
            if (seekActivity == null) {
                seekActivity = TGApplicationBase.getInstance().getCurrentActivity();
            }
            if (cameraPlayerView.isSinglePlayModeForSDCard()) {
                cameraPlayerView.seek(seekActivity, record, lastOrientation, 1);
            } else {
                cameraPlayerView.seek(seekActivity, record, -1, 1);
            }
            cameraPlayerView.mediaSyncStart();
        }
        refreshRewardUnlockControl();
    }

    /**
     * Outside a reward replay the parent jumps to the next part. During one, timers are cleared
     * and the replay ends only if it is not finished, nothing blocks it and the cursor has reached
     * the event end.
     */
    @Override
    public void timeRuleJumpNextFunc() {
        if (!isRewardReplayActive()) {
            super.timeRuleJumpNextFunc();
            return;
        }
        clearPendingPlaybackTimers();
        if (!replayCompleted && !isPlaybackActiveForUser() && isAtEventEnd(false)) {
            triggerRewardReplayEnd("delayed-next");
        }
    }

    /**
     * Installs a listener on the device media player. A source error goes to the parent handler
     * first and falls to handleSourceError only when the parent returns false.
     */
    public final void bindCloudStatusListener() {
        if (cameraPlayerView == null || cameraPlayerView.getPlayerView() == null) {
            return;
        }
        DeviceMediaPlayer deviceMediaPlayer = cameraPlayerView.getPlayerView().getDeviceMediaPlayer();
        if (deviceMediaPlayer == null) {
            return;
        }
        deviceMediaPlayer.setCloudPlaybackStatusListener(new DeviceMediaPlayer.CloudPlaybackStatusListener() {
            @Override
            public void onSourceError(long playTime, int errorCode, String message) {
                TGLog.i(LOG_TAG2, "cloud source error, time=" + playTime
                        + ", code=" + errorCode + ", message=" + message);
                if (!onCloudPlaybackSourceError(playTime, errorCode, message)) {
                    handleSourceError(playTime, errorCode, message);
                }
            }

            @Override
            public void onExplicitFilesCompletedWithoutFrames(long playTime, String message) {
                TGLog.w(LOG_TAG2, "cloud explicit source completed without frames, time=" + playTime
                        + ", detail=" + message);
                onCloudPlaybackExplicitFilesCompletedWithoutFrames(playTime, message);
            }
        });
    }

    public final void clearPlaybackStatusListener() {
        if (cameraPlayerView == null || cameraPlayerView.getPlayerView() == null) {
            return;
        }
        DeviceMediaPlayer deviceMediaPlayer = cameraPlayerView.getPlayerView().getDeviceMediaPlayer();
        if (deviceMediaPlayer != null) {
            deviceMediaPlayer.setCloudPlaybackStatusListener(null);
        }
    }

    /**
     * Only two errors are final: a seek failure before any frame (code 1284, or 404 with the seek
     * message) and a not-found near the event end with no evidence. Either is applied only after
     * the confirmation delay, and only if the generation is unchanged and still no evidence has
     * arrived.
     */
    public final void handleSourceError(long playTime, int errorCode, @Nullable String message) {
        if (activePlaybackEvent == null) {
            return;
        }
        long eventStartMs = getEventTimeMillis(activePlaybackEvent, true);
        long eventEndMs = getEventTimeMillis(activePlaybackEvent, false);
        boolean evidence = hasPlaybackEvidence();
        boolean explicitSefToMmc = shouldFinishCloudSourceLoadingOnSeekFailure(
                errorCode, message, frameReceived);
        boolean endOfRecordNotFound = isFileNotFoundError2(errorCode, message)
                && shouldFinishCloudSourceLoadingOnNotFound(
                playTime, eventStartMs, eventEndMs, evidence);
        if (!explicitSefToMmc && !endOfRecordNotFound) {
            if (evidence) {
                TGLog.i(LOG_TAG2, "[cloud-source-error-terminal] ignore, reason=playback-evidence"
                        + ", seekGeneration=" + seekGeneration
                        + ", frameReceived=" + frameReceived
                        + ", renderStarted=" + renderStarted);
            }
            return;
        }
        TGLog.w(LOG_TAG2, "[cloud-source-error-terminal] time=" + playTime
                + ", code=" + errorCode
                + ", eventStartMs=" + eventStartMs
                + ", eventEndMs=" + eventEndMs
                + ", confirmDelayMs=" + ERROR_CONFIRM_DELAY_MS
                + ", event=" + activePlaybackEvent);
        long expectedSeekGeneration = seekGeneration;
        TGThreadPool.executeOnUiThreadDelayed(
                () -> applySourceErrorAfterConfirmation(explicitSefToMmc, expectedSeekGeneration,
                        errorCode, message),
                SOURCE_ERROR_CONFIRM_DELAY_MS);
    }

    /**
     * The seek-failure case checks only frameReceived again, the not-found case frames or render
     * start. Status 10 is used when the error is a seek failure, 11 otherwise, and code 1284 also
     * sets the local play-fail text.
     */
    public final void applySourceErrorAfterConfirmation(boolean terminalStatus,
                                                        long expectedSeekGeneration,
                                                        int errorCode,
                                                        @Nullable String message) {
        boolean currentEvidence = terminalStatus ? frameReceived : hasPlaybackEvidence();
        if (!isAdded()
                || !shouldApplyCloudSourceTerminalStatusAfterConfirmation(
                expectedSeekGeneration, seekGeneration, currentEvidence)) {
            TGLog.i(LOG_TAG2, "[cloud-source-error-terminal] skip after confirmation"
                    + ", failedSeekGeneration=" + expectedSeekGeneration
                    + ", currentSeekGeneration=" + seekGeneration
                    + ", hasPlaybackEvidence=" + currentEvidence);
            return;
        }
        TGLog.w(LOG_TAG2, "[cloud-source-error-terminal] apply after confirmation"
                + ", seekGeneration=" + seekGeneration);
        ActivityHelper.hideLoading(getActivity(), cameraPlayerView);
        if (cameraPlayerView != null) {
            cameraPlayerView.setPlayerStatus(shouldFinishCloudSourceLoadingOnSeekFailure(
                    errorCode, message, false) ? 10 : 11);
            if (errorCode == 1284) {
                CameraPlayerStatusView relStatusLayout = cameraPlayerView.relStatusLayout;
                if (relStatusLayout != null) {
                    relStatusLayout.setErrorText(getString(R.string.local_play_fail));
                }
            }
        }
    }

    /**
     * A null event gives 0, which callers treat as an unknown time, for example
     * handleUtcDuringReward and startDownloadRecord.
     */
    public final long getEventTimeMillis(@Nullable EventMessageBean eventMessageBean, boolean isStart) {
        if (eventMessageBean == null) {
            return 0L;
        }
        return parseCloudPlaybackTimeMs(
                isStart ? eventMessageBean.getStart_time() : eventMessageBean.getEnd_time(),
                mTimeZone);
    }

    /**
     * True for code 404 or a message equal to the not-found text after trimming, ignoring case; "
     * FILE NOT FOUND " matches, while "File not found while seeking" does not.
     */
    public static boolean isFileNotFoundError2(int errorCode, @Nullable String message) {
        return errorCode == HTTP_NOT_FOUND
                || (!TextUtils.isEmpty(message) && FILE_NOT_FOUND_MESSAGE.equalsIgnoreCase(message.trim()));
    }

    public final boolean hasPlaybackEvidence() {
        return hasCloudPlaybackEvidence(frameReceived, renderStarted);
    }

    /**
     * Every UTC source goes through here; the generation is captured now and checked again on the
     * UI thread.
     */
    public final void postPlaybackUtc(long playTime, @NonNull String source) {
        long expectedSeekGeneration = seekGeneration;
        TGThreadPool.executeOnUiThread(() -> handlePlaybackUtcUpdate(expectedSeekGeneration, source, playTime));
    }

    /**
     * Drops the update if a newer seek happened or the fragment is detached, and during a pending
     * gate. It stops when clearPlayEndIfLive cleared a play-end status, or when the floor rejects
     * a backtrack. It then marks frame evidence for rendered frames, lets the reward replay take
     * it, and otherwise passes it to the parent.
     */
    public final void handlePlaybackUtcUpdate(long expectedSeekGeneration, @NonNull String source, long playTime) {
        if (expectedSeekGeneration != seekGeneration || !isAdded()) {
            return;
        }
        if (rewardUnlockPending || clearPlayEndIfLive(source)) {
            return;
        }
        if (shouldIgnoreBacktrackUtc(playTime)) {
            return;
        }
        long normalizedPlayTime = CloudPlaybackUtcTimestampNormalizer.normalizeToMillis(playTime);
        long eventStartMs = getEventTimeMillis(activePlaybackEvent, true);
        long eventEndMs = getEventTimeMillis(activePlaybackEvent, false);
        if ("device-cloud-render".equals(source)) {
            boolean explicitTransitionFrame = cameraPlayerView instanceof ACDevicePlayerView
                    && ((ACDevicePlayerView) cameraPlayerView).onCloudPlaybackFrameRendered(normalizedPlayTime);
            // A render frame counts as evidence when the player view reports an explicit
            // transition frame or the frame lies in the active event's seek window.
            if (explicitTransitionFrame
                    || ACDevicePlayerView.isCloudFrameInSeekWindow(
                    normalizedPlayTime, eventStartMs, eventEndMs)) {
                frameReceived = true;
            }
        }
        if (handleUtcDuringReward(playTime, source)) {
            return;
        }
        handlePlaybackUtcUpdated(playTime, source);
    }

    /**
     * True when an auto seek targets the same second that the last auto jump or transient resume
     * used.
     */
    public final boolean shouldKeepPlaybackEndResume(int seekSecond, boolean isAutoSeek) {
        return isAutoSeek
                && lastAutoJumpSecond == seekSecond;
    }

    private boolean hasRewardVideoAdConfig() {
        TGAdBean ad = getDeviceAdConfig();
        return ad != null && ad.isContainAd("reward_video");
    }

    /**
     * The activity's config takes precedence; the helper's per-device config is used only when the
     * activity has none or is not the device view activity.
     */
    @Nullable
    public final TGAdBean getDeviceAdConfig() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DeviceViewActivity) {
            TGAdBean deviceAdConfig = ((DeviceViewActivity) activity).getDeviceAdConfig();
            if (deviceAdConfig != null) {
                return deviceAdConfig;
            }
        }
        if (mDeviceItem == null) {
            return null;
        }
        return AdHelper.getInstance().getDeviceAdConfig(mDeviceItem.uuid);
    }

    /**
     * While the ad is loading, every request is held. With a gate already pending, another locked
     * event may replace the target, a real unlocked event clears the gate and plays, and anything
     * else stays held. Without a gate, a locked event saves the request, pauses playback and shows
     * the overlay. Returns true whenever the request must not reach the parent.
     */
    public final boolean guardRewardUnlock(int time, boolean isAutoPlay, boolean isEventPlay,
                                           @NonNull String source) {
        if (rewardUnlockPending && rewardVideoLoading) {
            TGLog.d(LOG_TAG2, "[cloud-reward-unlock] keep in-flight event, source=" + source
                    + ", pendingTime=" + pendingUnlockTime);
            return true;
        }

        EventMessageBean event = findPlayEventAt(time);
        if (rewardUnlockPending) {
            if (isRewardLockedEvent(event)) {
                replacePendingUnlock(time, isAutoPlay, isEventPlay, event, source);
                return true;
            }
            if (isRealEvent(event)) {
                TGLog.i(LOG_TAG2, "[cloud-reward-unlock] selected event no longer needs unlock, source="
                        + source + ", eventStart=" + event.getStart_time());
                resetRewardUnlockState("play-unlocked-event");
                return false;
            }
            TGLog.d(LOG_TAG2, "[cloud-reward-unlock] keep pending gate without resolved event, source="
                    + source + ", requestedTime=" + time + ", pendingTime=" + pendingUnlockTime);
            return true;
        }

        if (!isRewardLockedEvent(event)) {
            return false;
        }

        pendingUnlockTime = time;
        pendingAutoJump = isAutoPlay;
        pendingEventListClick = isEventPlay;
        pendingRewardEvent = event;
        setPendingUnlockEvent(event);
        rewardUnlockPending = true;
        TGLog.i(LOG_TAG2, "[cloud-reward-unlock] block locked event, source=" + source
                + ", auto=" + isAutoPlay + ", eventListClick=" + isEventPlay
                + ", eventId=" + event.getId() + ", eventStart=" + event.getStart_time());
        interceptPlayback(time);
        refreshRewardUnlockControl();
        return true;
    }

    /**
     * Replaces the target only when the ad is not loading and the second or the event differs; the
     * cover and overlay are then redrawn for the new event.
     */
    public final void replacePendingUnlock(int time, boolean isAutoPlay, boolean isEventPlay,
                                           @NonNull EventMessageBean event,
                                           @NonNull String source) {
        if (!shouldReplacePendingCloudRewardUnlockTarget(rewardVideoLoading, pendingUnlockTime,
                pendingRewardEvent, time, event)) {
            TGLog.d(LOG_TAG2, "[cloud-reward-unlock] keep pending gate, source=" + source
                    + ", requestedTime=" + time
                    + ", pendingTime=" + pendingUnlockTime
                    + ", rewardVideoLoading=" + rewardVideoLoading);
            return;
        }
        int oldTime = pendingUnlockTime;
        EventMessageBean oldEvent = pendingRewardEvent;
        pendingUnlockTime = time;
        pendingAutoJump = isAutoPlay;
        pendingEventListClick = isEventPlay;
        pendingRewardEvent = event;
        setPendingUnlockEvent(event);
        TGLog.i(LOG_TAG2, "[cloud-reward-unlock] replace pending event, source=" + source
                + ", auto=" + isAutoPlay + ", eventListClick=" + isEventPlay
                + ", previousTime=" + oldTime
                + ", previousStart=" + describeStartTime(oldEvent)
                + ", requestedTime=" + time
                + ", requestedStart=" + event.getStart_time());
        showRewardCover(time);
        refreshRewardUnlockControl();
    }

    /**
     * Clears replay tracking, marks paused, drops all timers and queued main-handler work, pauses
     * playback and player, sets status 7 and shows the event image so the locked event never
     * plays.
     */
    public final void interceptPlayback(int time) {
        resetRewardState();
        TGLog.i(LOG_TAG2, "[cloud-reward-unlock] intercept playback"
                + ", day=" + mRecordDay + ", time=" + time);
        isPlaybackPause = true;
        cancelExplicitPlaybackEndPoll();
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        if (mPlaybackRunnableHelper != null) {
            mPlaybackRunnableHelper.removeAutoScrollRunnable();
            mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();
        }
        hideTimeView();
        if (mTGPlayback != null) {
            mTGPlayback.onPause();
        }
        if (cameraPlayerView != null) {
            if (cameraPlayerView instanceof ACDevicePlayerView) {
                ((ACDevicePlayerView) cameraPlayerView).markLivePreviewPausedByCloudRewardUnlock(
                        "cloud-reward-unlock");
            }
            if (cameraPlayerView.getPlayerView() != null) {
                cameraPlayerView.getPlayerView().pause();
            }
            cameraPlayerView.setPlayerStatus(7);
        }
        showRewardCover(time);
    }

    /**
     * True only when replayEvent is unlocked, belongs to the current day, has a start within the
     * day and is the same event as the active one.
     */
    public final boolean isRewardReplayActive() {
        EventMessageBean event = replayEvent;
        int startTime = resolveCloudRewardReplayStartSecond(event,
                isRewardUnlockedEvent(event), replayRecordDay, mRecordDay);
        return startTime >= 0 && isSameRewardEvent(replayEvent, activePlaybackEvent);
    }

    /**
     * Returns false only when no reward replay is active; otherwise the update is consumed here.
     * Before the event start it is ignored. Inside the event it moves the cursor, marks a frame
     * and moves the timeline. At or past the end it ends the replay only if the cursor had reached
     * the start.
     */
    public final boolean handleUtcDuringReward(long playTime, @NonNull String source) {
        if (!isRewardReplayActive()) {
            return false;
        }
        if (replayCompleted || isPlaybackActiveForUser()) {
            return true;
        }
        long ptsMs = CloudPlaybackUtcTimestampNormalizer.normalizeToMillis(playTime);
        long eventStartMs = getEventTimeMillis(replayEvent, true);
        long eventEndMs = getEventTimeMillis(replayEvent, false);
        // A zero or unparsed time, or a frame before the event start, is consumed without moving
        // anything.
        if (ptsMs <= 0 || eventStartMs <= 0 || ptsMs < eventStartMs) {
            return true;
        }
        int ptsSecond = DateUtil.getSecondDay(ptsMs, mTimeZone);
        // An event with no end after its start is treated as open. For example, for an event from
        // 3600 to 3630 s, a frame at 3615 s moves the cursor and timeline to 3615.
        if (eventEndMs <= eventStartMs || ptsMs < eventEndMs) {
            playbackCursorSecond = ptsSecond;
            frameReceived = true;
            curTimeValue = nowTimeValue;
            nowTimeValue = ptsSecond;
            suppressedSeekSecond = ptsSecond;
            playBackView.setCurrentTime(ptsSecond, false, "time_set_from_manual");
            return true;
        }
        // A frame past the end finishes the replay only if earlier frames reached the start, so a
        // late seek that first lands past the end does not count as watched.
        if (playbackCursorSecond >= replayEvent.getStartTimeSec()) {
            playbackCursorSecond = replayEvent.getEndTimeSec();
            triggerRewardReplayEnd(source);
            return true;
        }
        return true;
    }

    /**
     * Clears all replay tracking and withdraws the replay action from the player view.
     */
    public final void resetRewardState() {
        replayCompleted = false;
        playbackCursorSecond = -1;
        suppressedSeekSecond = -1;
        replayEvent = null;
        replayRecordDay = null;
        updateReplayAction(false);
    }

    /**
     * The timeline's play event comes first; otherwise the first event whose start and end, both
     * inclusive, contain the current second.
     */
    @Nullable
    public final EventMessageBean findDownloadEvent() {
        EventMessageBean playEvent = playBackView != null ? playBackView.getPlayEvent() : null;
        if (playEvent != null) {
            return playEvent;
        }
        if (eventList != null && !eventList.isEmpty()) {
            for (EventMessageBean event : eventList) {
                if (event == null || nowTimeValue < event.getStartTimeSec() || nowTimeValue > event.getEndTimeSec()) {
                    continue;
                }
                return event;
            }
        }
        return null;
    }

    /**
     * The player is marked busy before the dialog shows and released on cancel or when the
     * download result arrives. The title gets the event length in seconds.
     */
    public final void showDownloadConfirmDialog(@NonNull EventMessageBean event) {
        if (cameraPlayerView != null) {
            cameraPlayerView.setPlaybackState(true);
        }
        AppAlertDialog dialog = new AppAlertDialog(requireContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setDimBehind(false);
        dialog.setGravity(Gravity.BOTTOM);
        dialog.setTitle(getString(R.string.download_alert_message,
                DateUtils.getSecondsDifference(event.getStart_time(), event.getEnd_time())));
        dialog.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setMessage(formatEventTimeRange(event));
        dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setPositiveButtonText(getString(R.string.message_filter_submit));
        dialog.setPositionListener(alertDialog -> onDownloadConfirmed(event, alertDialog));
        dialog.setNegativeButtonText(getString(R.string.brirolin_cancel));
        dialog.setNegativeListener(this::onDownloadConfirmCancelled);
        dialog.show();
    }

    public final void onDownloadConfirmed(EventMessageBean event, AppAlertDialog dialog) {
        dialog.dismiss();
        startDownloadRecord(event);
    }

    public final void onDownloadConfirmCancelled(AppAlertDialog dialog) {
        dialog.dismiss();
        if (cameraPlayerView != null) {
            cameraPlayerView.setPlaybackState(false);
        }
    }

    /**
     * Keeps the part after index 11 of each time, so "yyyy-MM-dd HH:mm:ss" texts give "HH:mm:ss -
     * HH:mm:ss"; shorter or empty texts give an empty string.
     */
    public final String formatEventTimeRange(@NonNull EventMessageBean event) {
        String startTime = event.getStart_time();
        String endTime = event.getEnd_time();
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && startTime.length() > 11
                && endTime.length() > 11) {
            return startTime.substring(11) + " - " + endTime.substring(11);
        }
        return "";
    }

    /**
     * Checks the storage permission and the event start, then queries the cloud index for the day.
     * A missing permission only triggers the permission flow and releases the player, without a
     * result toast.
     */
    public final void startDownloadRecord(@NonNull EventMessageBean event) {
        if (mDeviceItem == null) {
            postDownloadResult(false);
            return;
        }
        if (!PermissionUtil.isLegacyStoragePermissionGranted(requireActivity())) {
            String reason = getString(R.string.no_storage_permission_to_finish);
            String authority = getString(R.string.enable_permission_storage);
            new PermissionUtil(requireActivity()).checkLegacyStoragePermission(() -> { }, reason, authority);
            if (cameraPlayerView != null) {
                cameraPlayerView.setPlaybackState(false);
            }
            TGLog.i(LOG_TAG2, "[device-cloud-download] no media permission");
            return;
        }
        long startMillis = getEventTimeMillis(event, true);
        long endMillis = getEventTimeMillis(event, false);
        if (startMillis <= 0) {
            TGLog.w(LOG_TAG2, "[device-cloud-download] invalid event time: " + event);
            postDownloadResult(false);
            return;
        }
        // An event whose end is not after its start is downloaded as 30 s from its start.
        long clipEndMillis = endMillis <= startMillis ? startMillis + MAX_EVENT_SPAN_MS : endMillis;

        showDownloadDialog();
        String date = resolveDownloadDate(event);
        CloudVideoIndex cloudVideoIndex = new CloudVideoIndex(mDeviceItem.uuid);
        cloudVideoIndex.query(date, resp ->
                onCloudIndexResult(date, event, startMillis, clipEndMillis, resp));
    }

    /**
     * A result arriving after detach is ignored. A failed or empty index, or no overlapping
     * record, ends the download as failed.
     */
    public final void onCloudIndexResult(@NonNull String date,
                                         @NonNull EventMessageBean event,
                                         long startMillis,
                                         long endMillis,
                                         Resp<List<CloudVideoIndex.Record>> resp) {
        if (!isAdded()) {
            return;
        }
        if (!resp.getSuccess() || resp.getData() == null || resp.getData().isEmpty()) {
            TGLog.w(LOG_TAG2, "[device-cloud-download] CloudVideoIndex query failed. date="
                    + date + ", code=" + resp.getCode() + ", message=" + resp.getMessage());
            postDownloadResult(false);
            return;
        }
        CloudVideoIndex.Record indexRecord = findMatchingCloudRecord(resp.getData(), event, startMillis, endMillis);
        if (indexRecord == null) {
            TGLog.w(LOG_TAG2, "[device-cloud-download] no matched sdk record. event=" + event
                    + ", indexSize=" + resp.getData().size());
            postDownloadResult(false);
            return;
        }
        startCloudDownload(indexRecord, startMillis, endMillis);
    }

    /**
     * Among records overlapping the event range, one with the same storage id as the event's ossid
     * wins at once; otherwise the first overlap is used. A record whose end is not after its start
     * counts as 30 s long. For example, for an event from 100000 to 130000 ms, a record from 90000
     * to 110000 overlaps.
     */
    @Nullable
    public final CloudVideoIndex.Record findMatchingCloudRecord(@NonNull List<CloudVideoIndex.Record> records,
                                                                @NonNull EventMessageBean event,
                                                                long startMillis,
                                                                long endMillis) {
        CloudVideoIndex.Record overlapRecord = null;
        for (CloudVideoIndex.Record record : records) {
            if (record == null) {
                continue;
            }
            long recordStart = record.getStartTime() == null ? 0L : record.getStartTime();
            long recordEnd = record.getEndTime() == null ? 0L : record.getEndTime();
            if (recordEnd <= recordStart) {
                recordEnd = recordStart + MAX_EVENT_SPAN_MS;
            }
            boolean overlap = recordStart < endMillis && recordEnd > startMillis;
            if (!overlap) {
                continue;
            }
            if (TextUtils.equals(record.getStorageId(), event.getOssid())) {
                return record;
            }
            if (overlapRecord == null) {
                overlapRecord = record;
            }
        }
        return overlapRecord;
    }

    /**
     * The current timeline day comes first, then the first 10 characters of the event start, then
     * today in the playback time zone.
     */
    public final String resolveDownloadDate(@NonNull EventMessageBean event) {
        if (!TextUtils.isEmpty(mRecordDay)) {
            return mRecordDay;
        }
        String startTime = event.getStart_time();
        if (!TextUtils.isEmpty(startTime) && startTime.length() >= 10) {
            return startTime.substring(0, 10);
        }
        return DateUtil.getTodayDate(mTimeZone);
    }

    /**
     * The downloader gets the resolution and a copy of the matched record cut to the displayed
     * event range, so only the event's span is downloaded. Sync resolution is turned on for
     * OnePlus phones and car devices.
     */
    public final void startCloudDownload(@NonNull CloudVideoIndex.Record sourceIndexRecord,
                                         long displayStartMillis,
                                         long displayEndMillis) {
        if (mDeviceItem == null) {
            postDownloadResult(false);
            return;
        }
        CloudStorageDownloader downloader = new CloudStorageDownloader(requireContext(), mDeviceItem.uuid);
        Pair<Integer, Integer> resolution = resolveDownloadResolution();
        resolutionWidth = resolution.first;
        resolutionHeight = resolution.second;
        TGLog.i("startDeviceCloudDownloader", "resolutionWidth = " + resolutionWidth + ",resolutionHeight =" + resolutionHeight);
        downloader.setWidth(resolutionWidth);
        downloader.setHeight(resolutionHeight);
        downloader.setSyncResolution(com.tg.icam.appcommon.android.AppUtil.isOnePlus()
                || DeviceHelper.isCar(mDeviceItem));
        long durationMillis = displayEndMillis - displayStartMillis;
        CloudVideoIndex.Record indexRecord = sourceIndexRecord.copy(displayStartMillis,
                displayEndMillis, sourceIndexRecord.getStorageId(), sourceIndexRecord.getTag(),
                sourceIndexRecord.getFiles());
        TGLog.i(LOG_TAG2, "[device-cloud-download] displayed range start=" + displayStartMillis
                + ", end=" + displayEndMillis + ", durationSec=" + (durationMillis / 1000L)
                + ", indexRecord=" + sourceIndexRecord);
        downloader.setDataSource(indexRecord.toDataSource());
        downloader.setDownloaderStatusObserver(new CloudStorageDownloader.DownloaderStatusObserver() {
            @Override
            public void onStart() {
                TGLog.i(LOG_TAG2, "[device-cloud-download] onStart record=" + indexRecord);
            }

            @Override
            public void onComplete(int cacheType, boolean success, @NonNull String path) {
                TGLog.i(LOG_TAG2, "[device-cloud-download] deprecated onComplete channel="
                        + cacheType + ", success=" + success + ", path=" + path);
            }

            @Override
            public void onComplete(@NonNull List<CloudStorageDownloader.DownloadResult> results) {
                // Succeeds only with at least one result and none failed; an empty list is a
                // failure.
                boolean success = !results.isEmpty();
                for (CloudStorageDownloader.DownloadResult result : results) {
                    TGLog.i(LOG_TAG2, "[device-cloud-download] result=" + result);
                    if (!result.getSuccess()) {
                        success = false;
                    }
                }
                postDownloadResult(success);
            }

            @Override
            public void onError(int code, @NonNull String message) {
                TGLog.w(LOG_TAG2, "[device-cloud-download] onError code=" + code
                        + ", message=" + message);
                postDownloadResult(false);
            }
        });

        // The file goes to the DCIM folder on external storage, named by the current time in
        // milliseconds with an .mp4 suffix.
        String dirPath = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM;
        File file = new File(dirPath, System.currentTimeMillis() + ".mp4");
        downloader.download(file.getAbsolutePath(),
                result -> TGLog.i(LOG_TAG2, "[device-cloud-download] download ret="
                        + result.getSuccess() + ", message=" + result.getMessage()));
    }

    /**
     * Takes the player's aligned size, then the stream resolution, then the cached size, and 1920
     * by 1080 last. Each step is used only when the previous one has a zero or negative side.
     */
    public final Pair<Integer, Integer> resolveDownloadResolution() {
        int width = resolutionWidth;
        int height = resolutionHeight;
        if (cameraPlayerView != null) {
            width = cameraPlayerView.getAlignWidth();
            height = cameraPlayerView.getAlignHeight();
            if (width <= 0 || height <= 0) {
                int[] resolution = getVideoResolution(0);
                width = resolution[0];
                height = resolution[1];
            }
        }
        if (width <= 0 || height <= 0) {
            width = resolutionWidth > 0 ? resolutionWidth : DEFAULT_WIDTH;
            height = resolutionHeight > 0 ? resolutionHeight : DEFAULT_HEIGHT;
        }
        TGLog.i(LOG_TAG2, "[device-cloud-download] resolve size width=" + width
                + ", height=" + height + ", cacheWidth=" + resolutionWidth
                + ", cacheHeight=" + resolutionHeight);
        return new Pair<>(width, height);
    }

    /**
     * The cancel listener only releases the player's playback state.
     */
    public final void showDownloadDialog() {
        downloadProgressDialog = new DownloadProgressDialog(requireContext());
        downloadProgressDialog.setCanceledOnTouchOutside(false);
        downloadProgressDialog.setCancelable(true);
        downloadProgressDialog.setDimBehind(false);
        downloadProgressDialog.setGravity(Gravity.BOTTOM);
        downloadProgressDialog.setOnCancelListener(this::onDownloadCancelled);
        downloadProgressDialog.show();
    }

    public final void onDownloadCancelled(DialogInterface dialog) {
        if (cameraPlayerView != null) {
            cameraPlayerView.setPlaybackState(false);
        }
    }

    /**
     * Downloader callbacks may come on any thread; posting to the view runs the result on the UI
     * thread, and nothing happens after detach.
     */
    public final void postDownloadResult(boolean success) {
        if (!isAdded()) {
            return;
        }
        requireView().post(() -> showDownloadResult(success));
    }

    public final void showDownloadResult(boolean success) {
        Toast.makeText(getContext(), getString(success
                        ? R.string.download_record_succeed : R.string.download_record_failed),
                Toast.LENGTH_SHORT).show();
        dismissDownloadDialog();
        if (cameraPlayerView != null) {
            cameraPlayerView.setPlaybackState(false);
        }
    }

    public final void dismissDownloadDialog() {
        if (downloadProgressDialog != null) {
            downloadProgressDialog.dismiss();
            downloadProgressDialog = null;
        }
    }

    public final void bindPlayerUtcListener() {
        if (cameraPlayerView == null || cameraPlayerView.getPlayerView() == null) {
            return;
        }
        cameraPlayerView.getPlayerView().setInternalOnPlaybackUtcUpdatedListener(this::onInternalPlaybackUtc);
    }

    public final void onInternalPlaybackUtc(Long playTime) {
        postPlaybackUtc(playTime, "device-cloud-internal");
    }

    public final void onRewardFallbackUtc(Long playTime) {
        postPlaybackUtc(playTime, "device-cloud-reward-fallback");
    }

    /**
     * Arms the UTC floor at the seek second only for a precise new-link auto seek that got a
     * negative reserved offset; any other seek clears an existing floor.
     */
    public final void maybeArmPreciseSeek(int seekSecond, boolean isAutoPlay, boolean useNewLink,
                                          boolean useExplicitFiles, boolean keepExactEventStartSecond,
                                          boolean keepAutoJumpSecond, boolean keepPlaybackEndResume,
                                          boolean keepExactRecordStartSecond,
                                          @Nullable Integer seekReservedSecondOverride) {
        if (shouldUsePreciseNewLinkAutoEventStartSeek(isAutoPlay, useExplicitFiles,
                keepExactEventStartSecond, keepExactRecordStartSecond, keepAutoJumpSecond,
                keepPlaybackEndResume, useNewLink) && seekReservedSecondOverride != null
                && seekReservedSecondOverride < 0) {
            armUtcFloor(seekSecond, "seek");
            return;
        }
        clearUtcFloor();
    }

    /**
     * Overload that treats the seek as not resuming after a play end.
     */
    @Nullable
    public static Integer resolveDeviceCloudSeekReservedSecondOverride(
            int seekSecond,
            boolean isAutoSeek,
            boolean useExplicitFilesForRecord,
            boolean keepExactEventStartSecond,
            boolean keepExactRecordStartSecond,
            boolean keepAutoJumpSecond,
            boolean useNewLink) {
        return resolveDeviceCloudSeekReservedSecondOverride(seekSecond, isAutoSeek, useExplicitFilesForRecord,
                keepExactEventStartSecond, keepExactRecordStartSecond, keepAutoJumpSecond, false, useNewLink);
    }

    /**
     * A precise new-link auto seek gets the offset of the second inside its time bucket; all other
     * seeks use the seek config policy.
     */
    @Nullable
    public static Integer resolveDeviceCloudSeekReservedSecondOverride(
            int seekSecond,
            boolean isAutoSeek,
            boolean useExplicitFilesForRecord,
            boolean keepExactEventStartSecond,
            boolean keepExactRecordStartSecond,
            boolean keepAutoJumpSecondForRecord,
            boolean keepPlaybackEndResumeSecond,
            boolean useNewLink) {
        if (shouldUsePreciseNewLinkAutoEventStartSeek(isAutoSeek, useExplicitFilesForRecord,
                keepExactEventStartSecond, keepExactRecordStartSecond, keepAutoJumpSecondForRecord,
                keepPlaybackEndResumeSecond, useNewLink)) {
            return resolveCurrentCloudTimeBucketSeekReservedSecond(seekSecond);
        }
        return CloudPlaybackSeekConfigPolicy.resolveSeekReservedSecondOverride(
                isAutoSeek,
                useExplicitFilesForRecord,
                keepExactRecordStartSecond);
    }

    /**
     * Returns zero or the negative distance back to the previous bucket boundary. For example,
     * 3607 gives -2, 3605 gives 0, and -3 gives -2 because floorMod never returns a negative
     * value.
     */
    public static int resolveCurrentCloudTimeBucketSeekReservedSecond(int seekSecond) {
        int bucketOffset = Math.floorMod(seekSecond, TIME_BUCKET_SECONDS);
        return bucketOffset == 0 ? 0 : -bucketOffset;
    }

    public final void armUtcFloor(int seekSecond, @NonNull String reason) {
        utcFloorSecond = seekSecond;
        utcFloorDeadlineMs = SystemClock.elapsedRealtime() + AUTO_JUMP_ARM_WINDOW_MS;
        TGLog.d(LOG_TAG2, "[precise-auto-jump] arm utc floor, reason=" + reason
                + ", floorSecond=" + utcFloorSecond
                + ", floorText=" + DateUtil.formatTimeHHmmss(utcFloorSecond));
    }

    /**
     * Once armed and before the deadline, a UTC update earlier than the floor second is ignored.
     * The first update at or after the floor, or any update after the deadline, clears it. For
     * example, with floor 3605, a frame at 3603 is dropped and one at 3605 releases the floor.
     */
    public final boolean shouldIgnoreBacktrackUtc(long playTime) {
        if (utcFloorSecond < 0 || SystemClock.elapsedRealtime() > utcFloorDeadlineMs) {
            clearUtcFloor();
            return false;
        }
        long ptsMs = CloudPlaybackUtcTimestampNormalizer.normalizeToMillis(playTime);
        if (ptsMs <= 0) {
            return false;
        }
        // A time that falls on a day before the record day maps to second 0, so it stays below any
        // positive floor and is dropped.
        int ptsSecond = DateUtil.isBeforeDays(mTimeZone, ptsMs, mRecordDay)
                ? 0
                : DateUtil.getSecondDay(ptsMs, mTimeZone);
        if (ptsSecond >= utcFloorSecond) {
            clearUtcFloor();
            return false;
        }
        TGLog.d(LOG_TAG2, "[precise-auto-jump] ignore backtrack utc"
                + ", rawPts=" + playTime
                + ", ptsMs=" + ptsMs
                + ", ptsSecond=" + ptsSecond
                + ", ptsText=" + DateUtil.formatTimeHHmmss(ptsSecond)
                + ", floorSecond=" + utcFloorSecond
                + ", floorText=" + DateUtil.formatTimeHHmmss(utcFloorSecond));
        return true;
    }

    public final void clearUtcFloor() {
        utcFloorSecond = -1;
        utcFloorDeadlineMs = 0L;
    }

    /**
     * Inside a RelativeLayout the overlay spans the player's top to bottom; in any other parent it
     * fills the parent.
     */
    @NonNull
    public final ViewGroup.LayoutParams buildRewardUnlockLayoutParams(@NonNull ViewGroup parent) {
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_TOP, com.tg.app.R.id.camera_view_player);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, com.tg.app.R.id.camera_view_player);
            return params;
        }
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Reuses the cached overlay, then one already in the root layout, and otherwise inflates and
     * adds a new one. It returns null when the activity or its root layout is missing.
     */
    @Nullable
    public final View ensureRewardUnlockView() {
        if (rewardUnlockView != null) {
            return rewardUnlockView;
        }
        ViewGroup root = getRootLayout();
        if (root == null) {
            return null;
        }
        View existing = root.findViewById(com.tg.app.R.id.cloud_reward_unlock_control);
        if (existing != null) {
            rewardUnlockView = existing;
            bindRewardUnlockViews(existing);
            return existing;
        }
        View control = LayoutInflater.from(root.getContext())
                .inflate(com.tg.app.R.layout.layout_cloud_reward_unlock_control, root, false);
        bindRewardUnlockViews(control);
        root.addView(control, buildRewardUnlockLayoutParams(root));
        rewardUnlockView = control;
        return control;
    }

    /**
     * Binds the three controls that are present: the back button with a plain white image and wrap
     * size, the watch-ad button set to the current loading state, and the underlined open-service
     * link.
     */
    public final void bindRewardUnlockViews(@NonNull View control) {
        View back = control.findViewById(com.tg.app.R.id.btn_cloud_reward_unlock_close);
        if (back instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) back;
            imageButton.setBackground(null);
            imageButton.setPadding(0, 0, 0, 0);
            imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
            imageButton.setImageResource(R.drawable.ic_back_btn_white);
            ViewGroup.LayoutParams layoutParams = imageButton.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageButton.setLayoutParams(layoutParams);
            imageButton.setOnClickListener(this::onBackClicked);
        }

        View adView = control.findViewById(com.tg.app.R.id.tv_cloud_reward_unlock_watch_ad);
        if (adView != null) {
            watchAdView = adView;
            setWatchAdLoading(rewardVideoLoading);
            adView.setOnClickListener(this::onWatchAdClicked);
        }

        TextView openPackageView = control.findViewById(com.tg.app.R.id.tv_cloud_reward_unlock_open_service);
        if (openPackageView != null) {
            openPackageView.setPaintFlags(openPackageView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            openPackageView.setOnClickListener(this::openOpenServiceClicked);
        }
    }

    public final void onWatchAdClicked(View view) {
        showRewardVideoAd();
    }

    public final void onBackClicked(View view) {
        performBack();
    }

    /**
     * Clicks the activity's toolbar back button so its own back handling runs; without that
     * button, the activity's back press is used.
     */
    public final void performBack() {
        View back = findBackToolbarView();
        if (back != null) {
            back.performClick();
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Nullable
    public final View findBackToolbarView() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return activity.findViewById(com.tg.app.R.id.btn_camera_view_back_toolbar);
    }

    public final void openOpenServiceClicked(View view) {
        openCloudStorageUpgradePage();
    }

    public final void hideTimeView() {
        if (playBackView != null) {
            playBackView.setTimeVisible(View.GONE);
        }
    }

    /**
     * Returns true if any of these holds: detached or paused, playback stopped, a coded refresh, a
     * pending gate, the player in another mode, or the user moving the selector. Callers treat
     * true as a reason to skip automatic end handling.
     */
    public final boolean isPlaybackActiveForUser() {
        return !isAdded()
                || fragmentPaused
                || isPlaybackPause
                || !mIsPlaybackRunning
                || refreshingRewardList
                || rewardUnlockPending
                || cameraPlayerView == null
                || cameraPlayerView.getPlayerMode() != 1
                || playBackView == null
                || playBackView.isUserInteractingPlaybackSelector();
    }

    /**
     * Runs only for the generation that scheduled it, during an active replay with nothing
     * blocking and after the post-seek hold. It ends the replay when there is evidence and the
     * cursor is at the end, and otherwise tries a transient resume.
     */
    public final void onMediaEndTimeout(long expectedSeekGeneration) {
        if (expectedSeekGeneration != seekGeneration
                || !isRewardReplayActive()
                || isPlaybackActiveForUser()
                || SystemClock.elapsedRealtime() < suppressAutoJumpUntilMs) {
            return;
        }
        if (hasPlaybackEvidence() && isAtEventEnd(true)) {
            triggerRewardReplayEnd("media-end");
            return;
        }
        tryTransientPlaybackEndResume();
    }

    @Nullable
    public final EventMessageBean getActiveEvent() {
        if (activePlaybackEvent != null) {
            return activePlaybackEvent;
        }
        if (playBackView != null) {
            return playBackView.getPlayEvent();
        }
        return null;
    }

    /**
     * When loading stops just after the start of an event other than the active one, playback
     * jumps to the current second of that event. For example, for an event from 3600 to 3630 with
     * current 3603, the target is 3603; at 3610 it is -1. A repeat of the last target is skipped.
     */
    public final boolean tryOverlapPlaybackEndJump() {
        if (SystemClock.elapsedRealtime() < suppressAutoJumpUntilMs
                || isPlaybackPause || !mIsPlaybackRunning || playBackView == null || mTGPlayback == null) {
            return false;
        }
        int currentSecond = playBackView.getTimeRuleView() == null
                ? nowTimeValue
                : playBackView.getTimeRuleView().getCurrentTime();
        EventMessageBean currentEvent = resolvePlayEventForPlayback(currentSecond);
        EventMessageBean activeEvent = getActiveEvent();
        int targetSecond = resolveOverlapPlaybackEndAutoJumpTarget(currentSecond, currentEvent, activeEvent);
        if (targetSecond < 0 || targetSecond == lastOverlapAutoJumpTarget) {
            TGLog.d(LOG_TAG2, "[overlap-playback-end] skip"
                    + ", currentSecond=" + currentSecond
                    + ", currentText=" + DateUtil.formatTimeHHmmss(currentSecond)
                    + ", targetSecond=" + targetSecond
                    + ", lastTarget=" + lastOverlapAutoJumpTarget
                    + ", activeEvent=" + activeEvent
                    + ", playbackEvent=" + currentEvent);
            return false;
        }
        jumpToAutoTarget(targetSecond, currentEvent, currentSecond);
        return true;
    }

    /**
     * Pre-arms a UTC floor at the next continuation event's start before the parent handles the
     * play end, so frames from before the next event cannot pull the timeline back. Events from
     * the playback lookup are used first when there are any.
     */
    public final void tryPredictPlayEndJump() {
        if (!DeviceHelper.useNewView(mDeviceItem)
                || SystemClock.elapsedRealtime() < suppressAutoJumpUntilMs
                || isPlaybackPause
                || !mIsPlaybackRunning
                || playBackView == null) {
            return;
        }
        int currentSecond = playBackView.getTimeRuleView() == null
                ? nowTimeValue
                : playBackView.getTimeRuleView().getCurrentTime();
        EventMessageBean currentEvent = resolvePlayEventForPlayback(currentSecond);
        List<EventMessageBean> predictEventList = eventList;
        if (mTGPlayback instanceof CloudPlayback) {
            List<EventMessageBean> playbackLookupEvents =
                    ((CloudPlayback) mTGPlayback).getPlaybackLookupEventList();
            if (playbackLookupEvents != null && !playbackLookupEvents.isEmpty()) {
                predictEventList = playbackLookupEvents;
            }
        }
        int targetSecond = resolvePredictedNonExplicitPlayEndAutoJumpSecond(
                currentEvent,
                predictEventList,
                currentSecond);
        if (targetSecond < 0) {
            return;
        }
        armUtcFloor(targetSecond, "play-end-prearm");
        TGLog.d(LOG_TAG2, "[precise-auto-jump] pre-arm before parent play end"
                + ", currentSecond=" + currentSecond
                + ", currentText=" + DateUtil.formatTimeHHmmss(currentSecond)
                + ", floorSecond=" + targetSecond
                + ", floorText=" + DateUtil.formatTimeHHmmss(targetSecond)
                + ", currentEvent=" + currentEvent);
    }

    /**
     * When loading stops in the middle of the active event, with more than 3 s left, the same
     * second is seeked again as an auto seek; lastAutoJumpSecond makes that seek count as a
     * resume.
     */
    public final boolean tryTransientPlaybackEndResume() {
        if (!DeviceHelper.useNewView(mDeviceItem) || isPlaybackPause || !mIsPlaybackRunning
                || playBackView == null || mTGPlayback == null) {
            return false;
        }
        int currentSecond = playBackView.getTimeRuleView() == null
                ? nowTimeValue
                : playBackView.getTimeRuleView().getCurrentTime();
        EventMessageBean currentEvent = resolvePlayEventForPlayback(currentSecond);
        EventMessageBean activeEvent = getActiveEvent();
        if (!shouldHandleTransientPlaybackEndResume(currentSecond, currentEvent, activeEvent,
                DeviceHelper.useNewView(mDeviceItem))) {
            TGLog.d(LOG_TAG2, "[transient-playback-end] skip"
                    + ", currentSecond=" + currentSecond
                    + ", currentText=" + DateUtil.formatTimeHHmmss(currentSecond)
                    + ", activeEvent=" + activeEvent
                    + ", playbackEvent=" + currentEvent);
            return false;
        }

        lastAutoJumpSecond = currentSecond;
        if (playBackView.getTimeRuleView() != null) {
            playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
        }
        playBackView.setCurrentTime(currentSecond, false, "time_set_from_auto");
        curTimeValue = nowTimeValue;
        nowTimeValue = currentSecond;
        syncCurrentPlayEventToPlayback(currentEvent);
        activePlaybackEvent = currentEvent;
        TGLog.d(LOG_TAG2, "[transient-playback-end] resume"
                + ", currentSecond=" + currentSecond
                + ", currentText=" + DateUtil.formatTimeHHmmss(currentSecond)
                + ", activeEvent=" + activeEvent
                + ", playbackEvent=" + currentEvent);
        seek(true, false);
        return true;
    }

    /**
     * Moves the timeline and current event to the target, records it as both the overlap and the
     * auto-jump target, then auto-seeks so the seek keeps this second.
     */
    public final void jumpToAutoTarget(int targetSecond, @NonNull EventMessageBean nextEvent,
                                       int currentSecond) {
        cancelExplicitPlaybackEndPoll();
        lastOverlapAutoJumpTarget = targetSecond;
        if (playBackView.getTimeRuleView() != null) {
            playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
        }
        playBackView.setCurrentTime(targetSecond, false, "time_set_from_auto");
        curTimeValue = nowTimeValue;
        nowTimeValue = targetSecond;
        syncCurrentPlayEventToPlayback(nextEvent);
        activePlaybackEvent = nextEvent;
        lastAutoJumpSecond = targetSecond;
        TGLog.d(LOG_TAG2, "[overlap-playback-end] dispatch"
                + ", currentSecond=" + currentSecond
                + ", currentText=" + DateUtil.formatTimeHHmmss(currentSecond)
                + ", targetSecond=" + targetSecond
                + ", targetText=" + DateUtil.formatTimeHHmmss(targetSecond)
                + ", playbackEvent=" + nextEvent);
        seek(true, false);
    }

    /**
     * Acts only on auto seeks during a reward replay with no override. Auto seeks inside the event
     * pass through. Otherwise timers are cleared and the replay either ends, when frames reached
     * the end, or the cursor returns to the event. Returns true when the caller must stop.
     */
    public final boolean handleRewardGate(int time, boolean isAutoPlay, boolean isEventPlay) {
        if (!isAutoPlay || isEventPlay || eventReplayOverride != null || !isRewardReplayActive()) {
            return false;
        }
        if (isPlaybackActiveForUser() || SystemClock.elapsedRealtime() < suppressAutoJumpUntilMs) {
            clearPendingPlaybackTimers();
            // The cursor is not moved while the user is moving the selector, so a drag is not
            // overridden.
            if (playBackView != null && !playBackView.isUserInteractingPlaybackSelector()) {
                resetCursorToEventStart();
            }
            return true;
        }
        EventMessageBean event = replayEvent;
        if (!replayCompleted
                && time >= event.getStartTimeSec()
                && time < event.getEndTimeSec()
                && isSameRewardEvent(event, resolvePlayEventForPlayback(time))) {
            return false;
        }
        clearPendingPlaybackTimers();
        if (!replayCompleted && hasPlaybackEvidence()
                && event.getEndTimeSec() > event.getStartTimeSec() && isAtEventEnd(true)) {
            triggerRewardReplayEnd("auto-seek");
        } else {
            resetCursorToEventStart();
        }
        return true;
    }

    /**
     * An event with no end after its start counts as ended only when the one-second lead is
     * allowed. For example, for an event from 3600 to 3630 s, the cursor must reach 3629 with the
     * lead or 3630 without it.
     */
    public final boolean isAtEventEnd(boolean allowOneSecondLead) {
        EventMessageBean event = replayEvent;
        int start = event.getStartTimeSec();
        int end = event.getEndTimeSec();
        if (end <= start) {
            return allowOneSecondLead;
        }
        return playbackCursorSecond >= start
                && playbackCursorSecond >= end - (allowOneSecondLead ? 1 : 0);
    }

    /**
     * Clamps the cursor into the event: a cursor of -1 becomes the start, for example 3600, and
     * one past the end becomes end minus one, for example 3629. The timeline moves with
     * refreshingRewardList set, so the move starts no playback.
     */
    public final void resetCursorToEventStart() {
        int start = replayEvent.getStartTimeSec();
        int end = replayEvent.getEndTimeSec();
        int target = playbackCursorSecond;
        if (target < start) {
            target = start;
        }
        if (end > start) {
            target = Math.min(target, end - 1);
        }
        nowTimeValue = target;
        curTimeValue = target;
        if (playBackView != null) {
            boolean oldRefresh = refreshingRewardList;
            refreshingRewardList = true;
            try {
                playBackView.setCurrentTime(target, false, "time_set_from_manual");
                playBackView.scrollEventTime(start, false, false);
            } finally {
                refreshingRewardList = oldRefresh;
            }
        }
    }

    /**
     * Runs once per replay. It pauses everything, clears timers, the active event and the floor,
     * and keeps the event as the selection. The cursor returns into the event, the replay action
     * is offered and status 11 is set.
     */
    public final void triggerRewardReplayEnd(@NonNull String source) {
        if (replayCompleted) {
            return;
        }
        replayCompleted = true;
        isPlaybackPause = true;
        clearPendingPlaybackTimers();
        clearActiveCloudPlaybackEvent();
        lastAutoJumpSecond = -1;
        utcFloorSecond = -1;
        setPendingUnlockEvent(replayEvent);
        resetCursorToEventStart();
        if (mTGPlayback != null) {
            mTGPlayback.onPause();
        }
        if (cameraPlayerView.getPlayerView() != null) {
            cameraPlayerView.getPlayerView().pause();
        }
        ActivityHelper.hideLoading(getActivity(), cameraPlayerView);
        updateReplayAction(true);
        cameraPlayerView.setPlayerStatus(11);
        updateScreenCapState();
        TGLog.i(LOG_TAG2, "[cloud-reward-replay] event completed, source=" + source
                + ", day=" + mRecordDay + ", event=" + replayEvent);
    }

    public final void clearPendingPlaybackTimers() {
        cancelExplicitPlaybackEndPoll();
        clearPendingAutoJumpSeekTime();
        if (mPlaybackRunnableHelper != null) {
            mPlaybackRunnableHelper.removeAutoScrollRunnable();
            mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();
        }
    }

    /**
     * For the cover image, the pending locked event comes first if it contains the time, then the
     * timeline's play event, then the resolved event, and finally the active event.
     */
    @Nullable
    public final EventMessageBean findEventForImage(int time) {
        if (isTimeInEvent(pendingRewardEvent, time)) {
            return pendingRewardEvent;
        }
        EventMessageBean activeEvent = playBackView == null ? null : playBackView.getPlayEvent();
        if (isTimeInEvent(activeEvent, time)) {
            return activeEvent;
        }
        EventMessageBean resolvedEvent = resolvePlayEventForPlayback(time);
        return resolvedEvent != null ? resolvedEvent : activePlaybackEvent;
    }

    /**
     * Used by the lock gate: the replay override at its start second, then the timeline's play
     * event if it contains the time, then the resolved event.
     */
    @Nullable
    public final EventMessageBean findPlayEventAt(int time) {
        if (eventReplayOverride != null && eventReplayOverride.getStartTimeSec() == time) {
            return eventReplayOverride;
        }
        EventMessageBean activeEvent = playBackView == null ? null : playBackView.getPlayEvent();
        if (isTimeInEvent(activeEvent, time)) {
            return activeEvent;
        }
        return resolvePlayEventForPlayback(time);
    }

    public final boolean isRewardLockedEvent(@Nullable EventMessageBean eventMessageBean) {
        return mDeviceItem != null
                && DeviceHelper.useNewView(mDeviceItem)
                && getPlayType() == 2
                && isEventLockedForUser(eventMessageBean);
    }

    /**
     * An event is locked when the reward gate applies to it and the device activity has not
     * unlocked it; outside the device view activity every such event counts as locked.
     */
    public final boolean isEventLockedForUser(@Nullable EventMessageBean eventMessageBean) {
        if (!shouldManageRewardAccess(eventMessageBean)) {
            return false;
        }
        FragmentActivity activity = getActivity();
        if (!(activity instanceof DeviceViewActivity)) {
            return true;
        }
        return !((DeviceViewActivity) activity).isCloudRewardEventUnlocked(eventMessageBean);
    }

    public final boolean isRewardUnlockedEvent(@Nullable EventMessageBean eventMessageBean) {
        FragmentActivity activity = getActivity();
        return isRealEvent(eventMessageBean)
                && mDeviceItem != null
                && DeviceHelper.useNewView(mDeviceItem)
                && getPlayType() == 2
                && activity instanceof DeviceViewActivity
                && ((DeviceViewActivity) activity).isCloudRewardEventUnlocked(eventMessageBean);
    }

    /**
     * Because && binds tighter than ||, the final clause holds when either a pending gate targets
     * the remembered event, or the remembered event is the active one and is unlocked. All other
     * conditions, including no pending jump time, must hold as well.
     */
    public final boolean isRewardSelectionPending() {
        return mDeviceItem != null
                && DeviceHelper.useNewView(mDeviceItem)
                && getPlayType() == 2
                && pendingUnlockEvent != null
                && !TextUtils.isEmpty(pendingRecordDay)
                && Objects.equals(pendingRecordDay, mRecordDay)
                && TextUtils.isEmpty(mJumpEventTime)
                && TextUtils.isEmpty(mJumpEventTimeBak)
                && (rewardUnlockPending && isSameRewardEvent(pendingUnlockEvent, pendingRewardEvent)
                || isSameRewardEvent(pendingUnlockEvent, activePlaybackEvent)
                && isRewardUnlockedEvent(pendingUnlockEvent));
    }

    @Nullable
    public final ViewGroup getRootLayout() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        View view = activity.findViewById(com.tg.app.R.id.rel_camera_view_layout);
        return view instanceof ViewGroup ? (ViewGroup) view : null;
    }

    /**
     * The toolbar's visibility is remembered only on the first hide, so repeated hides do not save
     * INVISIBLE as the value to restore.
     */
    public final void setToolbarHidden(boolean hide) {
        if (hide) {
            View toolbar = findBackToolbarView();
            if (toolbar == null) {
                return;
            }
            if (!toolbarHidden) {
                hiddenToolbarView = toolbar;
                toolbarOriginalVisibility = toolbar.getVisibility();
                toolbarHidden = true;
            }
            toolbar.setVisibility(View.INVISIBLE);
            return;
        }
        if (toolbarHidden && hiddenToolbarView != null) {
            hiddenToolbarView.setVisibility(toolbarOriginalVisibility);
        }
        hiddenToolbarView = null;
        toolbarHidden = false;
    }

    /**
     * The replay action is offered only with video and a valid start second for an unlocked event
     * on the current day; otherwise it is withdrawn.
     */
    public final void updateReplayAction(boolean hasVideo) {
        if (!(cameraPlayerView instanceof ACDevicePlayerView)) {
            return;
        }
        EventMessageBean event = replayEvent;
        String date = replayRecordDay;
        int startTime = resolveCloudRewardReplayStartSecond(event,
                isRewardUnlockedEvent(event), date, mRecordDay);
        ((ACDevicePlayerView) cameraPlayerView).setCloudRewardReplayAction(
                hasVideo && startTime >= 0 ? () -> replayCloudRewardEvent(event, date) : null);
    }

    /**
     * Rechecks that the event is unlocked, on the current day and that playback runs. It then
     * moves the timeline to the start and calls onPlayTime as an event click, with the override
     * set so the gates resolve exactly this event.
     */
    public final void replayCloudRewardEvent(@NonNull EventMessageBean event, @NonNull String date) {
        int startTime = resolveCloudRewardReplayStartSecond(event,
                isRewardUnlockedEvent(event), date, mRecordDay);
        if (!isAdded() || !mIsPlaybackRunning || playBackView == null || startTime < 0) {
            updateReplayAction(false);
            return;
        }

        TGLog.i(LOG_TAG2, "[cloud-reward-replay] replay event, day=" + date
                + ", eventId=" + event.getId() + ", startSecond=" + startTime);
        eventReplayOverride = event;
        try {
            clearPendingAutoJumpSeekTime();
            playBackView.scrollEventTime(startTime, false, false);
            playBackView.setCurrentTime(startTime, false, "time_set_from_manual");
            onPlayTime(startTime, false, true);
        } finally {
            eventReplayOverride = null;
        }
    }

    /**
     * Bounds are inclusive, and an end before the start collapses to the start, so a single-point
     * event at 3600 contains only 3600.
     */
    public final boolean isTimeInEvent(@Nullable EventMessageBean eventMessageBean, int time) {
        if (eventMessageBean == null) {
            return false;
        }
        int start = eventMessageBean.getStartTimeSec();
        int end = Math.max(start, eventMessageBean.getEndTimeSec());
        return time >= start && time <= end;
    }

    /**
     * Without an image the cover is hidden. With one it is drawn on the single player and status 0
     * is set; coverShown makes hideRewardCover act only after this.
     */
    public final void showRewardCover(int time) {
        EventMessageBean coverEvent = findEventForImage(time);
        if (coverEvent == null || TextUtils.isEmpty(coverEvent.getImage_path())) {
            hideRewardCover("event-image-empty");
            TGLog.i(LOG_TAG2, "[cloud-reward-cover] skip, event image empty, time=" + time);
            return;
        }
        CameraPlayerSingleView singlePlayerView = getSinglePlayerView();
        if (singlePlayerView == null) {
            TGLog.i(LOG_TAG2, "[cloud-reward-cover] skip, single player empty, time=" + time);
            return;
        }
        singlePlayerView.showCover(coverEvent.getImage_path());
        coverShown = true;
        if (cameraPlayerView != null) {
            cameraPlayerView.setPlayerStatus(0);
        }
        TGLog.i(LOG_TAG2, "[cloud-reward-cover] show, time=" + time
                + ", eventStart=" + coverEvent.getStart_time());
    }

    public final void hideRewardCover(@NonNull String reason) {
        if (!coverShown) {
            return;
        }
        CameraPlayerSingleView singlePlayerView = getSinglePlayerView();
        if (singlePlayerView != null) {
            singlePlayerView.hideCover();
        }
        coverShown = false;
        TGLog.i(LOG_TAG2, "[cloud-reward-cover] hide, reason=" + reason);
    }

    @Nullable
    public final CameraPlayerSingleView getSinglePlayerView() {
        if (cameraPlayerView == null
                || !(cameraPlayerView.getPlayerView() instanceof CameraPlayerSingleView)) {
            return null;
        }
        return (CameraPlayerSingleView) cameraPlayerView.getPlayerView();
    }

    public final void refreshEventLockStates() {
        if (playBackView != null) {
            playBackView.refreshEventLockStates();
        }
    }

    /**
     * Showing the hint hides the error text if it is visible and remembers that. Hiding the hint
     * brings the text back only if this class hid it and the status is still 7.
     */
    public final void setCloudRewardHintVisible(boolean visible) {
        if (cameraPlayerView == null || cameraPlayerView.relStatusLayout == null) {
            if (!visible) {
                errorViewHiddenByUs = false;
            }
            return;
        }
        View errorView = cameraPlayerView.relStatusLayout.findViewById(com.tg.app.R.id.tv_camera_player_status_error);
        if (errorView == null) {
            if (!visible) {
                errorViewHiddenByUs = false;
            }
            return;
        }
        if (visible) {
            if (errorView.getVisibility() == View.VISIBLE) {
                errorView.setVisibility(View.GONE);
                errorViewHiddenByUs = true;
            }
            return;
        }
        if (!errorViewHiddenByUs) {
            return;
        }
        errorViewHiddenByUs = false;
        if (cameraPlayerView.getPlayerStatus() == 7) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while an ad is loading or the activity is going away. In the device view
     * activity, the ad launch first goes through a portrait preparation step.
     */
    public final void showRewardVideoAd() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || rewardVideoLoading) {
            return;
        }
        setWatchAdLoading(true);
        AdHelper.getInstance().getRewardVideoAd().showForCloudEventUnlock(activity,
                adActivity -> {
                    if (activity instanceof DeviceViewActivity) {
                        ((DeviceViewActivity) activity).prepareCloudRewardVideoAdForPortrait(adActivity);
                    } else {
                        adActivity.run();
                    }
                },
                (passed, msg) -> onRewardAdFinished(activity, passed, msg));
    }

    public final void preloadRewardVideoAd() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AdHelper.getInstance().getRewardVideoAd().preLoad(activity);
    }

    /**
     * Without an activity, only the loading flag is cleared; otherwise the result moves to the UI
     * thread.
     */
    public final void onRewardAdFinished(Activity requestActivity, boolean passed, String msg) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            rewardVideoLoading = false;
            return;
        }
        activity.runOnUiThread(() -> onRewardAdFinishedOnUi(activity, requestActivity, passed, msg));
    }

    /**
     * Loading state ends first. A passed result counts even when it carries a message, which is
     * logged as a failure fallback, and it unlocks and resumes. A failure only shows the message.
     * Results for another or finishing activity are ignored.
     */
    public final void onRewardAdFinishedOnUi(@NonNull Activity activity,
                                             @NonNull Activity requestActivity,
                                             boolean passed,
                                             String msg) {
        setWatchAdLoading(false);
        if (activity instanceof DeviceViewActivity) {
            ((DeviceViewActivity) activity).onCloudRewardVideoAdFinished();
        }
        if (!isAdded() || activity != requestActivity
                || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (passed) {
            String extra = msg == null ? "ad-reward" : "ad-failure-fallback: " + msg;
            TGLog.i(LOG_TAG2, "[cloud-reward-unlock] event access granted, reason="
                    + extra + ", pendingTime=" + pendingUnlockTime);
            persistPendingUnlock();
            hideRewardUnlockControl();
            resumePendingUnlockPlayback();
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turning loading off also cancels the activity's pending ad preparation; the button is
     * disabled while loading and shows a loading text.
     */
    public final void setWatchAdLoading(boolean loading) {
        rewardVideoLoading = loading;
        if (!loading && getActivity() instanceof DeviceViewActivity) {
            ((DeviceViewActivity) getActivity()).cancelCloudRewardVideoAdPreparation();
        }
        if (watchAdView != null) {
            watchAdView.setEnabled(!loading);
            if (watchAdView instanceof TextView) {
                ((TextView) watchAdView).setText(loading
                        ? R.string.loading : R.string.cloud_reward_unlock_watch_ad);
            }
        }
    }

    /**
     * Builds a new DeviceItem from a parcel written from mDeviceItem and sets haveStorage on that
     * result, and the parcel is recycled even if reading throws.
     */
    @Nullable
    public final DeviceItem copyDeviceItem() {
        if (mDeviceItem == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            mDeviceItem.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            DeviceItem copy = DeviceItem.CREATOR.createFromParcel(parcel);
            copy.haveStorage = true;
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Acts only while an ad is loading: cancels the helper's ad for this activity if attached,
     * then clears the loading state.
     */
    public final void cancelRewardRequest(@NonNull String reason) {
        if (!rewardVideoLoading) {
            return;
        }
        FragmentActivity activity = getActivity();
        TGLog.i(LOG_TAG2, "[cloud-reward-unlock] cancel request, reason=" + reason
                + ", activity=" + activity + ", pendingTime=" + pendingUnlockTime);
        if (activity != null) {
            AdHelper.getInstance().getRewardVideoAd().cancel(activity);
        }
        setWatchAdLoading(false);
    }

    /**
     * Clears the gate and replays the saved request through the parent onPlayTime, bypassing this
     * class's gates. A live preview still running is stopped first; nothing happens if no second
     * was saved.
     */
    public final void resumePendingUnlockPlayback() {
        cancelRewardRequest("resume-pending-playback");
        int time = pendingUnlockTime;
        if (time < 0) {
            return;
        }
        boolean isAutoPlay = pendingAutoJump;
        boolean isEventPlay = pendingEventListClick;
        pendingUnlockTime = -1;
        pendingAutoJump = false;
        pendingEventListClick = false;
        rewardUnlockPending = false;
        pendingRewardEvent = null;
        hideRewardCover("resume-playback");
        TGLog.i(LOG_TAG2, "[cloud-reward-unlock] resume playback, day="
                + mRecordDay + ", time=" + time);
        if (mCamera != null && mCamera.isRunningLiveVideo()) {
            TGLog.i(LOG_TAG2, "[cloud-reward-unlock] stop remaining live preview before resume");
            stopLive();
        }
        super.onPlayTime(time, isAutoPlay, isEventPlay);
    }

    /**
     * Needs the pending event and the device view activity; the unlock is stored there and the
     * timeline redraws its lock icons.
     */
    public final void persistPendingUnlock() {
        EventMessageBean event = pendingRewardEvent;
        FragmentActivity activity = getActivity();
        if (event == null || !(activity instanceof DeviceViewActivity)) {
            TGLog.w(LOG_TAG2, "[cloud-reward-unlock] cannot persist pending event unlock"
                    + ", event=" + event + ", activity=" + activity);
            return;
        }
        boolean added = ((DeviceViewActivity) activity).unlockCloudRewardEvent(event);
        TGLog.i(LOG_TAG2, "[cloud-reward-unlock] event unlocked, newlyUnlocked=" + added
                + ", eventId=" + event.getId() + ", start=" + event.getStart_time());
        refreshEventLockStates();
    }

    /**
     * Full reset used on a date change: selection, replay tracking, then gate and ad state.
     */
    public final void resetCloudRewardUnlock(@NonNull String reason) {
        TGLog.i(LOG_TAG2, "[cloud-reward-unlock] reset, reason=" + reason);
        clearPendingUnlock();
        resetRewardState();
        resetRewardUnlockState(reason);
    }

    /**
     * Clears only the gate and ad request and hides the cover and overlay; replay tracking and the
     * remembered selection stay.
     */
    public final void resetRewardUnlockState(@NonNull String reason) {
        cancelRewardRequest(reason);
        rewardUnlockPending = false;
        pendingUnlockTime = -1;
        pendingAutoJump = false;
        pendingEventListClick = false;
        pendingRewardEvent = null;
        hideRewardCover(reason);
        hideRewardUnlockControl();
    }

    /**
     * The selection is tied to the day it was made on, so isRewardSelectionPending ignores it
     * after the day changes.
     */
    public final void setPendingUnlockEvent(@NonNull EventMessageBean event) {
        pendingUnlockEvent = event;
        pendingRecordDay = mRecordDay;
    }

    public final void clearPendingUnlock() {
        pendingUnlockEvent = null;
        pendingRecordDay = null;
    }

    public final void hideRewardUnlockControl() {
        if (rewardUnlockView != null) {
            rewardUnlockView.setVisibility(View.GONE);
        }
        setToolbarHidden(false);
        setCloudRewardHintVisible(false);
    }

    /**
     * If the reward ad config was removed while a gate is pending, the held request is resumed;
     * otherwise the gate is checked again against the new config before the overlay, list and
     * status are refreshed.
     */
    public final void onDeviceAdConfigChanged() {
        updatePlaybackDeviceItem();
        bindEventLockStateProvider();
        if (rewardUnlockPending && !hasRewardVideoAdConfig()) {
            TGLog.i(LOG_TAG2, "[cloud-reward-unlock] resume pending event because ad config was removed");
            hideRewardUnlockControl();
            resumePendingUnlockPlayback();
        } else {
            refreshPlaybackGate("device-ad-config-updated");
        }
        refreshRewardUnlockControl();
        tryRefreshRecordList("device-ad-config-updated");
        clearPlayEndStatus("device-ad-config-updated");
    }

    /**
     * Returns true when there are records to show, after clearing a status 11;
     * handlePlaybackUtcUpdate then drops the update.
     */
    public final boolean clearPlayEndIfLive(@NonNull String reason) {
        if (!hasRecordsToShow()) {
            return false;
        }
        clearPlayEndStatus(reason);
        return true;
    }

    /**
     * Resets status 11 to 0 only when the player shows 11 and there are records to show.
     */
    public final void clearPlayEndStatus(@NonNull String reason) {
        if (cameraPlayerView == null || cameraPlayerView.getPlayerStatus() != 11
                || !hasRecordsToShow()) {
            return;
        }
        TGLog.i(LOG_TAG2, "[cloud-live-preview] clear play-end status"
                + ", reason=" + reason
                + ", uuid=" + (mDeviceItem == null ? "null" : mDeviceItem.uuid)
                + ", hasRewardVideoAdConfig=" + hasRewardVideoAdConfig()
                + ", haveStorage=" + (mDeviceItem != null && mDeviceItem.haveStorage)
                + ", eventListSize=" + eventList.size()
                + ", timeRuleSize=" + timeRuleList.size()
                + ", recordDay=" + mRecordDay);
        cameraPlayerView.setPlayerStatus(0);
    }

    /**
     * Skipped during a coded refresh, a finished replay, a pending gate, stopped playback or
     * another player mode; otherwise the second on the timeline is run through the lock gate as a
     * manual request.
     */
    public final void refreshPlaybackGate(@NonNull String reason) {
        if (refreshingRewardList || (isRewardReplayActive() && replayCompleted)
                || rewardUnlockPending || !mIsPlaybackRunning
                || cameraPlayerView == null
                || cameraPlayerView.getPlayerView() == null
                || cameraPlayerView.getPlayerView().getPlayerMode() != 1) {
            return;
        }
        int currentTime = playBackView != null && playBackView.getTimeRuleView() != null
                ? playBackView.getTimeRuleView().getCurrentTime()
                : nowTimeValue;
        guardRewardUnlock(currentTime, false, false, reason);
    }

    /**
     * Overload with no active event, so any event can be an overlap target.
     */
    public static int resolveOverlapPlaybackEndAutoJumpTarget(int currentSecond, @Nullable EventMessageBean playbackEvent) {
        return resolveOverlapPlaybackEndAutoJumpTarget(currentSecond, playbackEvent, null);
    }

    /**
     * Returns the current second when it lies strictly inside another event and at most 5 s after
     * that event's start, else -1. For example, for an event from 3600 to 3630 s: 3605 gives 3605,
     * 3606 gives -1, and 3600 gives -1.
     */
    public static int resolveOverlapPlaybackEndAutoJumpTarget(int currentSecond,
                                                              @Nullable EventMessageBean playbackEvent,
                                                              @Nullable EventMessageBean activeEvent) {
        if (playbackEvent == null) {
            return -1;
        }
        if (isSamePlaybackEvent(playbackEvent, activeEvent)) {
            return -1;
        }
        int eventStartSecond = playbackEvent.getStartTimeSec();
        int eventEndSecond = playbackEvent.getEndTimeSec();
        if (eventEndSecond <= eventStartSecond) {
            return -1;
        }
        if (currentSecond <= eventStartSecond || currentSecond >= eventEndSecond) {
            return -1;
        }
        return currentSecond - eventStartSecond > TIME_BUCKET_SECONDS ? -1 : currentSecond;
    }

    /**
     * Explicit-file and single-point events give -1; otherwise it returns the next continuation
     * event's start if it is after the current second. For example, for current 3625 and a next
     * start at 3640, it returns 3640.
     */
    public static int resolvePredictedNonExplicitPlayEndAutoJumpSecond(
            @Nullable EventMessageBean playbackEvent,
            @Nullable List<EventMessageBean> eventList,
            int currentSecond) {
        if (playbackEvent == null
                || CloudPlaybackEventTransitionPolicy.isExplicitFilesEvent(playbackEvent)
                || CloudPlaybackEventTransitionPolicy.isSinglePointEvent(playbackEvent)) {
            return -1;
        }
        EventMessageBean nextEvent = CloudPlaybackEventTransitionPolicy
                .findNextContinuationEvent(eventList, playbackEvent);
        int targetSecond = nextEvent == null ? -1 : nextEvent.getStartTimeSec();
        return targetSecond > currentSecond ? targetSecond : -1;
    }

    /**
     * True only on a new link for the active event, not explicit-file or single-point, strictly
     * inside it and with more than 3 s to its end.
     */
    public static boolean shouldHandleTransientPlaybackEndResume(
            int currentSecond,
            @Nullable EventMessageBean playbackEvent,
            @Nullable EventMessageBean activeEvent,
            boolean useNewLink) {
        if (!useNewLink || playbackEvent == null || !isSamePlaybackEvent(playbackEvent, activeEvent)) {
            return false;
        }
        if (CloudPlaybackEventTransitionPolicy.isExplicitFilesEvent(playbackEvent)
                || CloudPlaybackEventTransitionPolicy.isSinglePointEvent(playbackEvent)) {
            return false;
        }
        int eventStartSecond = playbackEvent.getStartTimeSec();
        int eventEndSecond = playbackEvent.getEndTimeSec();
        if (currentSecond <= eventStartSecond || currentSecond >= eventEndSecond) {
            return false;
        }
        return eventEndSecond - currentSecond > TRANSIENT_END_RESUME_MARGIN_SEC;
    }

    /**
     * A loading ad always keeps the target; otherwise a non-null event replaces it when the second
     * or the event differs.
     */
    public static boolean shouldReplacePendingCloudRewardUnlockTarget(
            boolean rewardVideoLoading,
            int pendingUnlockTime,
            @Nullable EventMessageBean pendingRewardEvent,
            int requestedTime,
            @Nullable EventMessageBean requestedEvent) {
        return !rewardVideoLoading
                && requestedEvent != null
                && (pendingUnlockTime != requestedTime
                || !isSameRewardEvent(pendingRewardEvent, requestedEvent));
    }

    /**
     * Gives -1 unless the event is unlocked, non-null and recorded on the current day; the start
     * second must also be within 0 to 86399. For example, a start of 86400 gives -1.
     */
    public static int resolveCloudRewardReplayStartSecond(@Nullable EventMessageBean event,
                                                          boolean isEventUnlocked,
                                                          @Nullable String eventRecordDay,
                                                          @Nullable String currentRecordDay) {
        if (!isEventUnlocked
                || event == null
                || eventRecordDay == null
                || eventRecordDay.isEmpty()
                || !eventRecordDay.equals(currentRecordDay)) {
            return -1;
        }
        int startSecond = event.getStartTimeSec();
        return startSecond >= 0 && startSecond < 86400 ? startSecond : -1;
    }

    public static boolean shouldFinishCloudSourceLoadingOnSeekFailure(
            int errorCode,
            @Nullable String message,
            boolean frameReceived) {
        // && binds tighter than ||, so the rule is: no frame yet, and either code 1284 or a 404
        // with exactly the seeking not-found message.
        return !frameReceived && (errorCode == 1284
                || errorCode == HTTP_NOT_FOUND
                && "File not found while seeking".equals(message));
    }

    public static boolean shouldManageCloudRewardEventAccess(boolean hasValidEvent,
                                                             boolean useNewLink,
                                                             boolean cloudPlaybackEnabled,
                                                             boolean hasRewardAdConfig) {
        return hasValidEvent && useNewLink && cloudPlaybackEnabled && hasRewardAdConfig;
    }

    public static boolean shouldUsePreciseNewLinkAutoEventStartSeek(boolean isAutoPlay,
                                                                    boolean useExplicitFiles,
                                                                    boolean keepExactEventStartSecond,
                                                                    boolean keepExactRecordStartSecond,
                                                                    boolean keepAutoJumpSecond,
                                                                    boolean keepPlaybackEndResume,
                                                                    boolean useNewLink) {
        // The precise path needs a new link, an auto seek and no explicit files. It also needs a
        // play-end resume, an exact event start, or a kept auto-jump second together with an exact
        // record start.
        return useNewLink
                && isAutoPlay
                && !useExplicitFiles
                && (keepPlaybackEndResume
                || keepExactEventStartSecond
                || keepAutoJumpSecond && keepExactRecordStartSecond);
    }

    @NonNull
    public static String describeStartTime(@Nullable EventMessageBean event) {
        return event == null ? "null" : String.valueOf(event.getStart_time());
    }

    public static boolean isSamePlaybackEvent(@Nullable EventMessageBean first,
                                              @Nullable EventMessageBean second) {
        return first != null
                && second != null
                && first.getStartTimeSec() == second.getStartTimeSec()
                && first.getEndTimeSec() == second.getEndTimeSec()
                && Objects.equals(first.getTag(), second.getTag());
    }

    public static boolean shouldApplyCloudSourceTerminalStatusAfterConfirmation(
            long failedSeekGeneration,
            long currentSeekGeneration,
            boolean hasPlaybackEvidence) {
        return failedSeekGeneration == currentSeekGeneration && !hasPlaybackEvidence;
    }

    public static boolean shouldFinishCloudSourceLoadingOnNotFound(
            long playTime,
            long eventStartMs,
            long eventEndMs,
            boolean hasPlaybackEvidence) {
        // For example, an event ending at E ms: a not-found at E+3000 with no evidence ends
        // loading, and one at E+6000 does not. The start must be positive and the end not before
        // it.
        return !hasPlaybackEvidence
                && playTime > 0
                && eventStartMs > 0
                && eventEndMs >= eventStartMs
                && playTime >= eventEndMs - SEEK_END_TOLERANCE_MS
                && playTime <= eventEndMs + SEEK_END_TOLERANCE_MS;
    }

    public static boolean hasCloudPlaybackEvidence(boolean frameReceived, boolean renderStarted) {
        return frameReceived || renderStarted;
    }

    /**
     * A null-tolerant equality: two nulls are equal, and a null never equals a non-null value.
     */
    public static boolean equalsSafe(@Nullable Object first, @Nullable Object second) {
        return first == second || first != null && first.equals(second);
    }

    /**
     * The same reference, including two nulls, is the same event; otherwise every listed field
     * must match, with null text fields equal only to null.
     */
    public static boolean isSameRewardEvent(@Nullable EventMessageBean first,
                                            @Nullable EventMessageBean second) {
        if (first == second) {
            return true;
        }
        return first != null
                && second != null
                && first.getId() == second.getId()
                && first.getDevice_id() == second.getDevice_id()
                && equalsSafe(first.getUuid(), second.getUuid())
                && equalsSafe(first.getStart_time(), second.getStart_time())
                && equalsSafe(first.getEnd_time(), second.getEnd_time())
                && equalsSafe(first.getTag(), second.getTag())
                && equalsSafe(first.getOssid(), second.getOssid());
    }

    /**
     * Requires a positive play time and start, and the play time within the record range
     * inclusive; a record with no end after its start counts as 30 s long. For example, a record
     * starting at S with end S accepts up to S+30000.
     */
    public static boolean isCloudPlaybackRecordSeekValid(@Nullable DeviceMediaPlayer.IHomeRecord record, long playTimeMs) {
        if (record == null
                || playTimeMs <= 0
                || record.getStartTime() == null
                || record.getEndTime() == null) {
            return false;
        }
        long recordStartTime = record.getStartTime();
        long recordEndTime = record.getEndTime();
        if (recordStartTime <= 0) {
            return false;
        }
        if (recordEndTime <= recordStartTime) {
            recordEndTime = recordStartTime + MAX_EVENT_SPAN_MS;
        }
        return playTimeMs >= recordStartTime && playTimeMs <= recordEndTime;
    }

    public static long parseCloudPlaybackTimeMs(@Nullable String timeText, @Nullable TimeZone timeZone) {
        if (TextUtils.isEmpty(timeText)) {
            return 0L;
        }
        // The shared format is cloned before its time zone is set, so other users of the same
        // instance keep their zone.
        DateFormat format = (DateFormat) TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone();
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return TimeUtils.string2Millis(timeText, format);
    }
}
