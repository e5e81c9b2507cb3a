/*
 * Drives SD-card playback of a device's own recordings inside the camera page: record list
 * queries, seeking, the no-card overlay and clip download. Record queries go through
 * getRecordList. That method stops the query when the card is confirmed missing, merges a request
 * that duplicates one already in flight, and defers the day until the connection is ready. Answers
 * come back in onPlaybackRecordListResp and the date-index callbacks, which either refresh the
 * views or start a two-second retry loop keyed by mRecordRequestSeq. A seek starts a timestamp
 * guard and a watchdog keyed by mSeekSequence; the first SDK timestamp clears the guard, and a
 * stalled seek is retried once. Card-size evidence (record entries, date index, cached totals from
 * the host activity) decides whether the no-card layout replaces the playback panel.
 */
package com.tg.app.sdk;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.TimeUtils;
import com.zaldefen.view.TimeRuleView;
import com.ixdevex.icam.core.widget.dialog.AppAlertDialog;
import com.ixdevex.icam.core.widget.dialog.AppDialog;
import com.module.commonui.widget.timePicker.DurationPickerDialog;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.buffering.VideoBufferingConfigure;
import com.brirolin.core.media.render.DeviceScreenRecord;
import com.brirolin.core.media.source.impl.local.DeviceStorageDownloader;
import com.brirolin.core.media.source.impl.local.DeviceStoragePlayback;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.ui.cameraview.SdCardPlayBackFragment;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.SdCardEventReporter;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.ACPlayBackView;
import com.tg.app.view.CameraPlayerThreeVerticalView;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;

import java.io.File;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;

/**
 * 设备侧 SD 卡回放页。
 *
 * <p>主要职责：</p>
 * <ul>
 *     <li>绑定设备侧 {@link DeviceSdCardPlayback} 播放路径。</li>
 *     <li>加载有录像的日期列表并渲染录像标记点。</li>
 *     <li>录像列表返回为空时，通过重试、状态请求、UI 更新执行恢复。</li>
 *     <li>应用 AOV 缓冲配置与 seek 时间戳守护。</li>
 *     <li>下载选定时间段的卡录像。</li>
 * </ul>
 */
public class DeviceSdCardPlayBackFragment extends SdCardPlayBackFragment {

    // ------------------------------------------------------------------------
    // 常量
    // ------------------------------------------------------------------------

    public static final String TAG = "DeviceSdCardPlayBackFragment";

    /** 录像列表为空时的恢复重试延迟。 */
    public static final long RECORD_RECOVERY_DELAY_MS = 2000L;

    /** AOV 设备的缓冲阈值。 */
    public static final int AOV_THRESHOLD_MS = 300;

    /** AOV 设备的自适应缓冲下限。 */
    public static final int AOV_MIN_THRESHOLD_MS = 200;

    /** seek 时间戳守护的截止时长。 */
    public static final long SEEK_RETRY_WINDOW_MS = 4000L;

    /** 多路 SD 卡播放路径的 OffOnStart 阈值。 */
    public static final long NO_OFF_ON_START_LIMIT = Long.MAX_VALUE;

    /** Watchdog：在 seek 后若该时长内无进度，则重试。 */
    public static final long WATCHDOG_DELAY_MS = 5_000L;

    /**
     * Size value reported when the card status says it does not exist. It is kept apart from the
     * other values at or below zero: isNoSdCardState(-999) is false while isNoSdCardState(0) is
     * true, and setLastResolvedSdCardTotal never stores it.
     */
    public static final int SD_CARD_NOT_EXIST = -999;

    /** 未设置缓存 SD 卡总量的哨兵值。 */
    public static final int UNSET_SD_CARD_TOTAL = Integer.MIN_VALUE;

    /** 回放使用的播放器类型。 */
    public static final int CAMERA_TYPE_PLAYBACK = 1;

    public static final int HALF_SECOND_MS = 500;

    // ------------------------------------------------------------------------
    // 状态
    // ------------------------------------------------------------------------

    /** 每次 watchdog 重置或调度时递增，用于失效过期 watchdog。 */
    public int mSeekSequence;
    /** 渲染器已停止。 */
    public boolean mRenderEnded;
    /** 收到首个媒体时间戳后为 true，表示设备已应答 seek。 */
    public boolean mSeekAckReceived;
    /** 用户 seek 请求的播放时间；无待处理请求时为 0。 */
    public long mPendingSeekTimeMs;
    /** {@link #mPendingSeekTimeMs} 对应的播放通道。 */
    public int mPendingPlaybackChannel = -1;
    /** seek 时间戳守护的截止时间。 */
    public long mSeekWatchdogDeadlineMs;
    /** 当前 seek 是否已消耗过一次重试。 */
    public boolean mSeekRetried;
    /** 本次 seek 后播放是否已推进。 */
    public boolean mPlaybackProgressed;
    /** 缓存的 SD 卡总量；未设置时为 {@link #UNSET_SD_CARD_TOTAL}。 */
    public int mLastResolvedSdCardTotal = UNSET_SD_CARD_TOTAL;
    /** 已确认无 SD 卡，录像请求保持屏蔽，直到状态变化。 */
    public boolean mSdCardConfirmedMissing;
    /** 录像查询尚未得到响应。 */
    public boolean mRecordQueryPending;
    /** 为 true 表示已向设备发起录像请求，等待响应。 */
    public boolean mRecordRequestInFlight;
    /**
     * Day of the request that mRecordRequestInFlight counts, and null whenever that flag is false.
     * onDeviceConnectionInterrupted moves it into mDeferredRecordDay so the same day is asked for
     * again later.
     */
    public String mInFlightRecordDay;
    /** 日期索引显示有录像时为 true。 */
    public boolean mDateIndexHasRecords;
    /** 录像请求在本次页面会话中已响应的次数。 */
    public int mRecordResponseCount;
    /** 本次页面会话中已实际发起的录像请求次数。 */
    public int mRecordRequestCount;
    /** 用于失效过期录像列表恢复重试的请求号。 */
    public int mRecordRequestSeq;
    /** 录像列表返回为空的日期。 */
    public String mEmptyRecordDay;
    /** 推迟到可请求时再查询的录像日期。 */
    public String mDeferredRecordDay;
    /** 录像日期索引正在加载。 */
    public boolean mAwaitingDateIndex;
    /** 本次页面会话中真实录像数据的证据（事件/时间轴）。 */
    public boolean mRecordDataEvidence;
    /** 录像查询前已让播放器做好准备。 */
    public boolean mStorageQueryPrepared;
    /**
     * Overlay shown in place of the playback panel when no card is detected. It is bound in
     * bindNoCardLayout and stays null if the layout lacks that view, so every use checks for null
     * first.
     */
    public View mNoCardLayoutView;
    /**
     * Cloud storage entry inside the no-card overlay; its visibility is recomputed by
     * updateCloudEntryVisibility each time the overlay is bound or shown.
     */
    public View mCloudEntryView;
    /**
     * Icon and progress bar found inside downloadGroup by bindDownloadViews; both may be null, and
     * the show and hide helpers skip whichever is missing.
     */
    public ImageView mDownloadIconView;
    public ProgressBar mDownloadProgressBar2;
    /**
     * Set the first time a download's results are processed and cleared by startDownloadRange, so
     * each download reaches finishDownload through handleDownloadResults at most once.
     */
    public boolean mDownloadResultHandled;
    /** 下载时长，用于将已下载时长换算为 0..100 的进度。 */
    public long mDownloadDurationMs;
    /** 正在把 SDK 进度同步到时间轴，期间忽略由此触发的 seek。 */
    public boolean applyingSdkTimeline;

    /**
     * Set when an SDK timestamp moves the timeline after a seek. It is cleared by
     * beginSeekTimestampGuard and stopLive, and onMediaPlayChanged ignores stop events until it is
     * true again.
     */
    public boolean playbackTimelineAdvanced;
    /** 收到 SDK 时间戳或视频帧就绪后为 true。 */
    public boolean playbackLoadingDone;
    /** 日期索引中有录像的日期。 */
    public final Set<LocalDate> mRecordedDates = new HashSet<>();

    // ------------------------------------------------------------------------
    // 生命周期和状态
    // ------------------------------------------------------------------------

    @Override
    public boolean connectEx() {
        // Readiness comes from the playback object, not from deviceFacade as in p2pConnected.
        // getRecordList and retryRecordList use it to decide whether a record query can go out now
        // or must be deferred.
        return mTGPlayback.isReady();
    }

    /**
     * Opens no connection here. It only cancels the helper's pending auto-scroll and jump-next
     * tasks, so they do not act after the session changes.
     */
    @Override
    public void createP2p() {
        mPlaybackRunnableHelper.removeAutoScrollRunnable();
        mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();
    }

    @Override
    public void createTGPlayback() {
        TGLog.i(TAG, "[createTGPlayback] mTGPlayback = " + mTGPlayback
                + ", deviceFacade = " + deviceFacade + ", mDeviceItem = " + mDeviceItem);
        // Creation is posted to the UI thread. ensurePlaybackCreated returns early when
        // mTGPlayback already exists, so repeated calls create at most one playback object.
        TGThreadPool.executeOnUiThread(this::ensurePlaybackCreated);
    }

    @Override
    public void getRecordList(String day) {
        // Without any record entries or date-index evidence, a confirmed missing card blocks every
        // query. Evidence reopens the path even while the missing flag is still set.
        if (mSdCardConfirmedMissing && !hasRecordDataOrDateEvidence()) {
            TGLog.i(TAG, "[no-sdcard-ui] keep confirmed no-card layout, skip record query, day="
                    + day + ", sdCardSize=" + mSdCardSize);
            // 已确认无卡时不再请求录像。
            resetRecordProbes(mSdCardSize);
            // All probes are ended first. The activity is then told the list completed without
            // error so it stops waiting, and the no-card layout is redrawn from the current size.
            if (getActivity() instanceof DeviceViewActivity) {
                ((DeviceViewActivity) getActivity()).onSdCardRecordListCompleted(false);
            }
            refreshNoCardLayout();
            return;
        }
        // A null or empty day falls back to mRecordDay. liveQuery is read before any state below
        // changes, because mIsPlaybackRunning decides it.
        String requestedDay = resolveRecordDay(day);
        boolean liveQuery = canQueryRecordsWhileLive();
        if (mRecordRequestInFlight) {
            // 已有在途请求，合并重复请求。
            TGLog.i(TAG, "[record-list-probe] coalesce duplicate request, requestedDay="
                    + requestedDay + ", inFlightDay=" + mInFlightRecordDay
                    + ", requestCount=" + mRecordRequestCount);
            // The later day is dropped rather than queued, so only one record request is in flight
            // at a time.
            return;
        }
        // When the playback object is not ready, the day goes into mDeferredRecordDay and
        // mRecordQueryPending stays true, which keeps the no-card layout suppressed.
        // flushDeferredRecordList sends that day once playback starts running or stopLive runs.
        if (!connectEx()) {
            mRecordQueryPending = true;
            mDeferredRecordDay = requestedDay;
            if (requestedDay != null && requestedDay.length() > 0) {
                // The date line is updated at once so the user sees the chosen day even though its
                // records will come later.
                mRecordDay = requestedDay;
                if (cameraPlayerView != null) {
                    cameraPlayerView.setDateLine(requestedDay);
                }
            }
            showLoadingStatus();
            logSendCommandSequence("wait device connection before sdcard record query, fragment="
                    + getClass().getSimpleName() + ", day=" + requestedDay);
            // 该日有录像标记时，请求连接恢复并延迟重试。
            if (hasRecordMarkForDay(requestedDay)) {
                ensureDeviceConnectionForRecovery();
                scheduleRecordRecovery(requestedDay, RECORD_RECOVERY_DELAY_MS);
            }
            return;
        }
        if (getActivity() instanceof DeviceViewActivity) {
            // SD 卡状态尚未完成时由 Activity 推迟录像请求。
            boolean deferred = ((DeviceViewActivity) getActivity())
                    .deferRecordListUntilSdCardStateCompletes(requestedDay);
            // The activity returns true when it keeps the day until the card state is known. The
            // fragment then only shows loading and sends nothing.
            if (deferred) {
                showLoadingStatus();
                return;
            }
        }
        // From here the request really goes out. The counter rises first so the log tag and the
        // preparation reason carry the new number; the third request, for example, prepares with
        // reason sdcard-record-list-probe-3.
        mRecordRequestCount++;
        mRecordQueryPending = true;
        // When live preview is available and playback is not running, the player is left
        // untouched. Otherwise the player is switched to storage-query mode, at most once per view
        // through mStorageQueryPrepared.
        if (liveQuery) {
            TGLog.i(TAG, "[new-link-live-preview] query sdcard record list without pausing live, day="
                    + requestedDay + ", requestCount=" + mRecordRequestCount);
        } else {
            prepareStorageRecordQuery("sdcard-record-list-probe-" + mRecordRequestCount);
        }
        mDeferredRecordDay = null;
        logSendCommandSequence("forward sdcard record list probe to super, fragment="
                + getClass().getSimpleName()
                + ", day=" + day
                + ", requestCount=" + mRecordRequestCount
                + ", sdCardSize=" + getSdCardSize());
        // A request counts as in flight only for a non-empty day with a ready playback object. A
        // call without those conditions is not merged with later calls.
        mRecordRequestInFlight = requestedDay != null && requestedDay.length() > 0
                && mTGPlayback != null && connectEx();
        mInFlightRecordDay = mRecordRequestInFlight ? requestedDay : null;
        // The parent receives the original day argument, not requestedDay, so an empty argument
        // reaches it unchanged.
        super.getRecordList(day);
    }

    public boolean hasSdCardRecordDataEvidence() {
        // Public view of the same evidence check, for callers outside the fragment.
        return hasRecordDataOrDateEvidence();
    }

    @Override
    public void onCalendarDateChanged() {
        // With no evidence and a no-card size, the date change is still passed to the parent, but
        // the record state is left as it was so the no-card layout stays in place.
        if (!hasRecordDataOrDateEvidence()
                && isNoSdCardState(resolveSdCardSize())) {
            TGLog.i(TAG, "[no-sdcard-ui] keep no-card layout after date change, day="
                    + mRecordDay + ", sdCardSize=" + mSdCardSize);
            super.onCalendarDateChanged();
            refreshNoCardLayout();
            return;
        }
        // The snapshot is taken before resetRecordState wipes these fields. The set must be copied
        // because resetRecordState clears mRecordedDates in place.
        boolean recordDataEvidence = mRecordDataEvidence;
        boolean dateIndexHasRecords = mDateIndexHasRecords;
        Set<LocalDate> previousRecordedDates = new HashSet<>(mRecordedDates);
        // 切换日期时重置录像请求状态，但保留 SD 卡存在的证据和已知的录像日期。
        resetRecordState();
        mRecordDataEvidence = recordDataEvidence;
        mDateIndexHasRecords = dateIndexHasRecords;
        mRecordedDates.clear();
        mRecordedDates.addAll(previousRecordedDates);
        // A day deferred under the previous date would now be stale, so it is dropped before the
        // parent requests the new date.
        mDeferredRecordDay = null;
        super.onCalendarDateChanged();
    }

    @Override
    public void onDestroyView() {
        setPlaybackLoadingState(false);
        // Bumping mRecordRequestSeq makes any delayed retryRecordList posted earlier exit at its
        // sequence check. resetSeekWatchdog below does the same for pending watchdog checks
        // through mSeekSequence.
        mRecordRequestSeq++;
        mRecordedDates.clear();
        // Cleared so the next view prepares the player for storage queries again.
        mStorageQueryPrepared = false;
        // Buffering values changed for AOV or multi-channel playback go back to their defaults
        // before the view goes away; other devices are left alone.
        restoreBufferDefaults("onDestroyView");
        hideNoCardLayout();
        setSdCardNoCardSolutionVisible(false);
        updateKeepLivePreview(false, "sdcard-onDestroyView");
        resetSeekWatchdog("onDestroyView");
        super.onDestroyView();
    }

    /**
     * 设备连接中断时作废在途录像请求，并记下该日期以便之后补查。
     */
    public void onDeviceConnectionInterrupted(int state) {
        // Reported as an error completion so the host activity stops waiting for the request that
        // the interruption voids.
        if (getActivity() instanceof DeviceViewActivity) {
            ((DeviceViewActivity) getActivity()).onSdCardRecordListCompleted(true);
        }
        boolean hadInFlight = mRecordRequestInFlight;
        String inFlightDay = mInFlightRecordDay;
        mRecordRequestInFlight = false;
        mInFlightRecordDay = null;
        // Pending stays true so the no-card layout stays suppressed while the voided day waits in
        // mDeferredRecordDay for the connection to return.
        mRecordQueryPending = true;
        if (inFlightDay != null && inFlightDay.length() > 0) {
            mDeferredRecordDay = inFlightDay;
        }
        // The playback object also drops its own pending list request, with the connection state
        // in the reason, so a late answer does not arrive for the voided request.
        if (mTGPlayback instanceof DeviceSdCardPlayback) {
            ((DeviceSdCardPlayback) mTGPlayback)
                    .cancelPendingRecordList("connection-state-" + state);
        }
        TGLog.i(TAG, "[record-list-probe] invalidate request after connection interruption, state="
                + state + ", hadInFlight=" + hadInFlight + ", day=" + inFlightDay);
    }

    @Override
    public void onDownloadRecord() {
        TGLog.i(TAG, "[download] onDownloadRecord, timeRuleList=" + timeRuleList.size()
                + ", isDownloading=" + isDownloading
                + ", mIsPlayblackRunning=" + mIsPlaybackRunning
                + ", nowTimeValue=" + nowTimeValue);
        // A second download is refused while one runs. isDownloading is cleared only in
        // finishDownload.
        if (isDownloading) {
            android.widget.Toast.makeText(getContext(),
                    getString(com.welveto.custom.R.string.download_in_progress_message),
                    android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        // The check needs a normal camera status, a non-empty timeline, running playback and a
        // positive position, because the picker starts the download range at nowTimeValue.
        boolean ready = isCameraNormalStatus()
                && !timeRuleList.isEmpty()
                && mIsPlaybackRunning
                && nowTimeValue > 0;
        if (!ready) {
            showNoRecordingDialog();
            return;
        }

        showDurationPicker();
    }

    @Override
    public void onMediaCloudPlayUpdated(long ptsMs) {
        // 下载过程中跳过自动滚动，防止列表滚动
        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
            TGLog.i(TAG, "onMediaCloudPlayUpdated: Download in progress, skipping to prevent list scrolling");
            return;
        }
        if (isDownloading) {
            TGLog.i(TAG, "autoScrollFunc: Download in progress, skipping auto-scroll to prevent list scrolling");
            return;
        }

        // The remaining guards drop timestamps while playback is off, while the user drags the
        // timeline, or when no playback object exists.
        if (!mIsPlaybackRunning) return;
        if (isTimeRuleScrolling) return;
        if (mTGPlayback == null) return;
        supportStartFlag = true;
        // Timestamps below 1,000,000,000 are dropped before they can touch the seek guard or the
        // timeline; supportStartFlag has already been set by then.
        if (ptsMs < 1000000000l) {
            return;
        }
        // The first timestamp accepted after a seek clears the pending guard and cancels the
        // watchdog, so a watchdog check that fires later sees no matching pending seek and
        // returns.
        if (acceptSdkTimestamp(ptsMs)) {
            return;
        }
        // These flags tell the watchdog, the stop handler and the loading logic that the seek has
        // produced real progress.
        mPlaybackProgressed = true;
        playbackTimelineAdvanced = true;
        playbackLoadingDone = true;
        // The loading indicator is hidden on the UI thread. hidePlaybackLoading still checks that
        // playback is running and not paused.
        TGThreadPool.executeOnUiThread(() -> onTimestampUpdate(ptsMs));

        TGLog.d(TAG, "onScrollStateChanged onMediaCloudPlayUpdated: " + ptsMs + "  "
                + DateUtil.formatTimeHHmmss(nowTimeValue));
        curTimeValue = nowTimeValue;
        // time is the position within mRecordDay in the device time zone. A timestamp that falls
        // on a day before mRecordDay pins the position to 0, the start of the ruler.
        int time = DateUtil.getSecondDay(ptsMs, mTimeZone);
        curTimeValue = nowTimeValue;
        if (DateUtil.isBeforeDays(mTimeZone, ptsMs, mRecordDay)) {
            time = 0;
        }
        nowTimeValue = time;
        // The view update runs on the UI thread and sets applyingSdkTimeline while it works, so
        // the timeline callback it triggers is not taken as a user seek.
        TGThreadPool.executeOnUiThread(this::syncPlaybackProgressToView);
        // Real progress has arrived, so any queued auto-scroll would only fight the SDK-driven
        // position.
        mPlaybackRunnableHelper.removeAutoScrollRunnable();
    }

    @Override
    public void onMediaPlayChanged(boolean start) {
        TGLog.i(TAG, "onScrollStateChanged  onMediaPlayChanged isStart:" + start);
        // Start and stop events that arrive before SD-card playback is running belong to live
        // preview and are ignored.
        if (!mIsPlaybackRunning) {
            TGLog.i(TAG, "[new-link-sdcard-ui] ignore media play changed before sdcard playback starts");
            return;
        }
        mPlaybackRunnableHelper.removeAutoScrollRunnable();
        mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();

        if (start) {
            mRenderEnded = false;
        }

        // A stop marks the render as ended only when a seek is pending or the timeline has moved.
        // The method also returns early until the timeline has moved, so a stop that comes before
        // a seek's first timestamp does not count as playback finishing.
        if (!start) {
            if (mPendingSeekTimeMs > 0 || playbackTimelineAdvanced) {
                mRenderEnded = true;
            }
            if (!playbackTimelineAdvanced) {
                TGLog.i(TAG, "[sdcard-playback-stop] ignore stop before playback timeline advanced");
                return;
            }

            // No restart is issued here; the code waits for the SDK source to deliver more data.
            TGLog.i(TAG, "[sdcard-playback-stop] renderer completed; wait for sdk source, current = "
                    + DateUtil.formatTimeHHmmss(nowTimeValue));
        }
    }

    @Override
    public void onMediaPlayFirstTimestamp(long timestamp) {
        // Non-positive timestamps are ignored. The ack is only recorded while a seek is pending,
        // and checkSeekProgress will not retry without it.
        if (timestamp <= 0) {
            return;
        }
        if (mPendingSeekTimeMs > 0) {
            // 设备已应答 seek。
            mSeekAckReceived = true;
        }
    }

    @Override
    public void onPlaybackPause() {
        // The loading indicator and seek guard are cleared first, so a watchdog check queued
        // before the pause exits on its sequence check.
        setPlaybackLoadingState(false);
        resetSeekWatchdog("playback-pause");
        if (cameraPlayerView != null && cameraPlayerView.getPlayerView() != null) {
            DeviceMediaPlayer player = cameraPlayerView.getPlayerView().getDeviceMediaPlayer();
            if (player != null) {
                TGLog.i(TAG, "[sdcard-date-switch] stop previous media source before record query");
                // Media sync is stopped before the playback object is cleared and stopped, so the
                // old source stops feeding the player before the next record query.
                player.mediaSyncStop();
            }
        }
        if (mTGPlayback != null) {
            mTGPlayback.clear();
            mTGPlayback.stop();
        }
    }

    /** 录像列表返回后，更新日期标记并刷新播放控件或启动恢复。 */
    @Override
    public void onPlaybackRecordListResp(boolean error, boolean selectFirst) {
        // The parent runs first so eventList and timeRuleList hold the new answer before
        // hasRecordEntries reads them below.
        super.onPlaybackRecordListResp(error, selectFirst);
        mRecordRequestInFlight = false;
        mInFlightRecordDay = null;
        // The answer closes the in-flight request, so a new getRecordList call is no longer merged
        // with it.
        mRecordResponseCount++;
        if (getActivity() instanceof DeviceViewActivity) {
            ((DeviceViewActivity) getActivity()).onSdCardRecordListCompleted(error);
        }
        boolean hasRecordData = hasRecordEntries();
        TGLog.i(TAG, "[record-list-probe] response, responseCount=" + mRecordResponseCount
                + ", requestCount=" + mRecordRequestCount
                + ", hasError=" + error
                + ", hasRecordData=" + hasRecordData);
        mRecordQueryPending = false;
        // The calendar is marked only when entries arrived; this runs before the branches below in
        // both cases.
        retryRecordListFinished(hasRecordData);
        if (hasRecordData) {
            mRecordRequestSeq++; // 清除未完成的恢复尝试
            mEmptyRecordDay = null;
            mRecordDataEvidence = true;
            // Entries prove a card is present even when the size says otherwise. The parent is
            // given size 1 directly, so this class's setSdCardSize and its missing-card logic do
            // not run.
            if (mSdCardSize <= 0) {
                super.setSdCardSize(1, false);
            }
            TGThreadPool.executeOnUiThread(this::refreshAfterRecordResponse);
            return;
        }
        // For an empty answer the day is remembered, so the date-index callbacks can later decide
        // whether to retry it or show the empty state.
        mEmptyRecordDay = resolveRecordDay(mRecordDay);
        // 日期索引仍在加载时，空列表不作定论，保持加载并稍后重试。
        if (mAwaitingDateIndex) {
            TGLog.i(TAG, "[record-list-recovery] list is empty while date index is pending; keep loading, day=" + mEmptyRecordDay);
            showLoadingStatus();
            scheduleRecordRecovery(mEmptyRecordDay, RECORD_RECOVERY_DELAY_MS);
            TGThreadPool.executeOnUiThread(this::refreshNoCardLayout);
            return;
        }
        // When the date index lists this day, the empty answer is treated as passing. Loading
        // stays, the card state is requested again, and a retry is scheduled two seconds later.
        if (hasRecordMarkForDay(mEmptyRecordDay)) {
            showLoadingStatus();
            requestSdCardStateForRecovery();
            scheduleRecordRecovery(mEmptyRecordDay, RECORD_RECOVERY_DELAY_MS);
            return;
        }
        // Otherwise the answer is final. The no-card layout is checked again and, if the current
        // mode shows no items, the empty state replaces the player.
        TGThreadPool.executeOnUiThread(this::refreshNoCardLayout);
        if (!hasVisibleListItems()) {
            TGThreadPool.executeOnUiThread(this::showEmptyRecordState);
        }
    }

    @Override
    public void onSdVideoRecordedDatesLoadFailed() {
        // Without the index, a remembered empty day can no longer be kept loading, so it ends in
        // the empty state unless entries have arrived since.
        mAwaitingDateIndex = false;
        TGLog.i(TAG, "[record-list-recovery] date index failed, emptyDay=" + mEmptyRecordDay);
        if (mEmptyRecordDay != null && !hasRecordEntries()) {
            refreshNoCardLayout();
            showEmptyRecordState();
        }
    }

    @Override
    public void onSdVideoRecordedDatesLoadStarted() {
        // Awaiting the index suppresses the no-card layout and makes empty answers keep loading,
        // through shouldKeepLoadingRecordDay and isNoCardLayoutSuppressed.
        mAwaitingDateIndex = true;
        showLoadingStatus();
    }

    @Override
    public void onSdVideoRecordedDatesLoaded(@NonNull List<LocalDate> dates) {
        mAwaitingDateIndex = false;
        // The set is replaced rather than merged, and hasRecordMarkForDay reads it for every later
        // keep-loading decision.
        mRecordedDates.clear();
        mRecordedDates.addAll(dates);
        // 日期索引有录像即说明 SD 卡存在。
        if (!dates.isEmpty()) {
            mDateIndexHasRecords = true;
            if (mSdCardSize <= 0) {
                super.setSdCardSize(1, false);
            }
            TGLog.i(TAG, "[record-list-probe] date index confirms sdcard presence, dateCount=" + dates.size()
                    + ", selectedDay=" + mRecordDay);
            refreshNoCardLayout();
            setPlaybackViewVisible(true);
        }
        // 之前返回空列表的日期若在索引中有录像，则继续加载并重试。
        String emptyDay = mEmptyRecordDay;
        LocalDate emptyRecordDate = parseRecordDate(emptyDay);
        // The method ends here when entries are already shown or no empty day was remembered.
        if (hasRecordEntries() || emptyRecordDate == null) {
            return;
        }
        // The index does not list the remembered day, so its empty answer stands.
        if (!dates.contains(emptyRecordDate)) {
            refreshNoCardLayout();
            showEmptyRecordState();
            return;
        }
        TGLog.i(TAG, "[record-list-recovery] date index confirms selected day; keep loading, retryDay=" + emptyDay);
        showLoadingStatus();
        // Recovery requests and the retry only take effect while the host activity reports the
        // recovery page as active.
        requestSdCardStateForRecovery();
        scheduleRecordRecovery(emptyDay, RECORD_RECOVERY_DELAY_MS);
    }

    @Override
    public void onTimeScrolled(String newTimeStr) {
        // 用户拖拽时间轴时移除待处理的自动滚动 / 跳转任务。
        mPlaybackRunnableHelper.removeAutoScrollRunnable();
        mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();
        setEnterSetupCMD();

        // 时间轴滚动只更新 UI，不触发 seek。
        int size = getSdCardSize();
        // Without a card, or with the device off, the ruler shows no time and isTimeRuleScrolling
        // is left unchanged.
        if (size <= 0 || DeviceHelper.isOff(mDeviceItem)) {
            return;
        }
        // While this flag is set, onMediaCloudPlayUpdated drops incoming timestamps, so playback
        // progress does not move the ruler as it is being dragged.
        isTimeRuleScrolling = true;
        if (!timeRuleList.isEmpty()) {
            // 横屏在播放器上显示时间，竖屏在回放面板上显示。
            if (isLandscape) {
                cameraPlayerView.setPlaybackTimeVisible(View.VISIBLE);
                cameraPlayerView.setPlaybackTimeText(newTimeStr);
                playBackView.setTimeVisible(View.GONE);
            } else {
                playBackView.setTimeVisible(View.VISIBLE);
                cameraPlayerView.setPlaybackTimeVisible(View.GONE);
                playBackView.setRuleTime(newTimeStr);
            }
        }

        TGLog.d(TAG, "[sdcard-timeline] scrolling UI only, time = " + newTimeStr);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The cache is seeded from the fragment's own size first, then from the activity.
        // setLastResolvedSdCardTotal skips -999 and the unset value, so an unknown activity value
        // keeps the fragment's value.
        setLastResolvedSdCardTotal(mSdCardSize);
        setLastResolvedSdCardTotal(fetchLastResolvedSdCardTotal());
        // This is decided before resetRecordState, because that method sets mRecordQueryPending
        // from this flag. A confirmed missing card starts with no pending query, so the no-card
        // layout is not suppressed.
        mSdCardConfirmedMissing = isNoSdCardState(resolveSdCardSize());
        resetRecordState();
        // Live preview is requested both before and after super.onViewCreated.
        // updateKeepLivePreview turns the request off if playback is already running in the
        // fragment or the activity.
        updateKeepLivePreview(true, "sdcard-onViewCreated-before-super");
        super.onViewCreated(view, savedInstanceState);
        // AOV buffering is applied once the view exists; for other devices the call returns at
        // once.
        configureAovBuffering("onViewCreated");
        updateKeepLivePreview(true, "sdcard-onViewCreated-after-super");
        bindDownloadViews();
        bindNoCardLayout(view);
        refreshNoCardLayout();
    }

    @Override
    public void onchangePlayerClick() {
        // The current source is stopped and cleared before a target on the other player is chosen.
        cameraPlayerView.mediaSyncPause();
        playbackStop();
        mTGPlayback.clear();
        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        int firstTime = 0;
        int endTime = 0;
        // firstTime is the first item's end and endTime the last item's start. With a ruler of
        // (100,200) and (500,600), firstTime is 200 and endTime is 500.
        if (playBackView.isListMode() && !eventList.isEmpty()) {
            firstTime = eventList.get(0).getEndTimeSec();
        } else if (!playBackView.isListMode() && !timeRuleList.isEmpty()) {
            firstTime = timeRuleList.get(0).endTime;
        }

        if (playBackView.isListMode() && !eventList.isEmpty()) {
            endTime = eventList.get(eventList.size() - 1).getStartTimeSec();
        } else if (!playBackView.isListMode() && !timeRuleList.isEmpty()) {
            endTime = timeRuleList.get(timeRuleList.size() - 1).startTime;
        }

        // A position strictly between them jumps to the first item's start. In the example above,
        // nowTimeValue 300 becomes 100, while 150 or 550 is kept.
        if (nowTimeValue > firstTime && nowTimeValue < endTime) {
            if (playBackView.isListMode() && !eventList.isEmpty()) {
                nowTimeValue = eventList.get(0).getStartTimeSec();
            } else if (!playBackView.isListMode() && !timeRuleList.isEmpty()) {
                nowTimeValue = timeRuleList.get(0).startTime;
            }
        }

        // The target is mRecordDay plus the HH:mm:ss of nowTimeValue, parsed into epoch
        // milliseconds for the seek.
        String newTimeStr = String.format("%s %s", mRecordDay, DateUtil.formatTimeHHmmss(nowTimeValue));

        TGLog.d(TAG, " onScrollStateChanged newTimeStr :" + newTimeStr);
        long playTime = DateUtil.get2MillisYMDHHMMSS(newTimeStr);
        TGLog.i(TAG, "onchangePlayerClick nowTimeValue " + nowTimeValue
                + " currentTime " + DateUtil.formatTimeHHmmss(nowTimeValue)
                + " startTime " + endTime
                + " isSinglePlayModeForSDCard " + cameraPlayerView.isSinglePlayModeForSDCard()
                + " getCurrentPlayer " + cameraPlayerView.getCurrentPlayer());
        // Players are counted from 1 as channels. resolvePlaybackChannel gives -1 unless the view
        // is in single-play mode or is the three-vertical view, and startPlaybackSeek turns -1
        // into channel 0 for the playback object.
        int player = cameraPlayerView.getCurrentPlayer() + 1;
        int tgPlayback = resolvePlaybackChannel(player);
        TGLog.i(TAG, "tgPlayback tgPlayback player " + player + ", playbackChannel " + tgPlayback + ", isSinglePlayModeForSDCard " + cameraPlayerView.isSinglePlayModeForSDCard());
        // startPlaybackSeek returns true after any seek it issues, so mediaSyncStart below runs
        // only when the seek was skipped because the playback object or view was missing.
        boolean timestampGuarded = seekPlaybackWithChannel(playTime, true, tgPlayback);

        if (activity != null) {
            activity.removeSleep();
        }
        if (cameraPlayerView != null) {
            if (p2pConnected()) {
                TGLog.d(TAG, "tgPlayback setLoadingVisibility");

                ActivityHelper.showLoading(getActivity(), cameraPlayerView);
            }
            if (!timestampGuarded) {
                cameraPlayerView.mediaSyncStart();
            }
            if (activity != null) {
                activity.requestDeviceSleep();
            }
        }
    }

    @Override
    public boolean p2pConnected() {
        // Checks the device facade, while connectEx checks the playback object; the two can differ
        // during reconnection.
        return deviceFacade != null && deviceFacade.connected();
    }

    @Override
    public void seek(boolean autoSeek, String newTimeStr, boolean isEventListClickTrigger) {
        // 忽略由 SDK 进度同步时间轴触发的 seek
        if (applyingSdkTimeline) {
            TGLog.i(TAG, "[sdcard-seek] ignore sdk-driven timeline update, newTimeStr = " + newTimeStr);
            return;
        }
        // Every user or auto seek goes to seekToTime, which uses the single-play channel.
        seekToTime(autoSeek, newTimeStr, isEventListClickTrigger);
    }

    @Override
    public void setCameraPlayerStatus(int status) {
        super.setCameraPlayerStatus(status);
        // The activity's no-card solution entry is recomputed on every player status change.
        setSdCardNoCardSolutionVisible(shouldShowNoCardLayout());
    }

    @Override
    public void setListener() {
        // The parent's listener is installed first and then replaced on the playback view with
        // this one.
        super.setListener();
        if (playBackView == null) {
            return;
        }
        playBackView.setOnPlaybackListener(new ACPlayBackView.OnPlaybackListener() {
            @Override
            public boolean canScrolled() {
                // Scrolling the playback view is allowed only with a positive card size, which
                // setSdCardSize forces to 1 when record evidence exists.
                int size = getSdCardSize();
                return size > 0;
            }

            @Override
            public void onBuyClick() {
                openCloudStorageUpgradePage();
            }

            @Override
            public void onTimeChangedClick(String newTiemstr) {

            }

            @Override
            public void onDeviceOff() {
                cameraPlayerView.setPlayerStatus(4);
            }

            @Override
            public void onNoServe() {
                // No-serve is forwarded only when a listener is set.
                if (mErrorMessageListener != null) {
                    mErrorMessageListener.onNoServe();
                }
            }
        });
    }

    /**
     * 回放开始运行后补查推迟的录像列表。
     */
    @Override
    public void setPlaybackRunning(boolean runing) {
        super.setPlaybackRunning(runing);
        // When playback starts, live preview is no longer kept, and a day deferred while the
        // connection was not ready is sent.
        if (runing) {
            updateKeepLivePreview(false, "sdcard-setPlayblackRunning");
            flushDeferredRecordList("setPlayblackRunning");
        }
    }

    @Override
    public void setSdCardSize(int sdCardSize, boolean fromSdCardState) {
        // 已确认无卡时，忽略再次到来的 NOT_EXIST 状态，保持现有无卡布局。
        boolean suppressTransientMissing = mSdCardConfirmedMissing
                && isSdCardStatusNotExist(sdCardSize)
                && !hasRecordDataOrDateEvidence();
        // suppressTransientMissing was computed from the old flag, before this update. For
        // example, with the flag already set, no evidence and an incoming -999, the method returns
        // below without changing the parent's size.
        if (sdCardSize > 0) {
            mSdCardConfirmedMissing = false;
        } else if (isNoSdCardState(sdCardSize) && !hasRecordDataOrDateEvidence()) {
            mSdCardConfirmedMissing = true;
            resetRecordProbes(sdCardSize);
        }
        if (suppressTransientMissing) {
            TGLog.i(TAG, "[no-sdcard-ui] ignore NOT_EXIST refresh; keep previous no-card layout, current="
                    + mSdCardSize + ", incoming=" + sdCardSize);
            return;
        }
        setLastResolvedSdCardTotal(sdCardSize);
        // With evidence, a zero or negative size reaches the parent as 1. An incoming 0 after the
        // date index listed days, for example, still shows the playback panel.
        int playbackSize = hasRecordDataOrDateEvidence() && sdCardSize <= 0
                ? 1 : sdCardSize;
        super.setSdCardSize(playbackSize, fromSdCardState);
        // The total is read again from the activity after the parent has handled the size, then
        // the overlay is redrawn from it.
        setLastResolvedSdCardTotal(fetchLastResolvedSdCardTotal());
        refreshNoCardLayout();
    }

    @Override
    public boolean shouldDisplayNoSdCardState(int sdCardSize) {
        // The size argument is not used. The answer depends only on whether the no-card layout is
        // suppressed.
        return !isNoCardLayoutSuppressed();
    }

    @Override
    public boolean shouldFetchSdVideoRecordedOnInit() {
        // The date index is not fetched on init while the card is confirmed missing; a positive
        // size from setSdCardSize clears that flag.
        return !mSdCardConfirmedMissing;
    }

    @Override
    public boolean shouldKeepLoadingForEmptyRecordResponse() {
        // Empty answers keep loading while the index loads or when the index lists mRecordDay.
        return mAwaitingDateIndex || hasRecordMarkForDay(mRecordDay);
    }

    @Override
    public boolean shouldReloadRecordListAfterSdCardState(int previousSize, int newSize,
                                                          boolean openedFlag) {
        // A reload happens only on a change from no size to a positive size while opened. From 0
        // to 32 reloads, and so does -999 to 32 because -999 is at most 0; 32 to 64 does not.
        return openedFlag && previousSize <= 0 && newSize > 0;
    }

    public final boolean isNoCardLayoutSuppressed() {
        // A confirmed missing card without evidence is never suppressed, even with a query
        // pending. Otherwise evidence, a pending query or a loading index hides the layout.
        if (mSdCardConfirmedMissing && !hasRecordDataOrDateEvidence()) {
            return false;
        }
        // 有录像证据，或录像查询 / 日期索引仍在进行时，不显示无卡布局。
        return hasRecordDataOrDateEvidence() || mRecordQueryPending || mAwaitingDateIndex;
    }

    public boolean shouldSuppressNoSdCardLayoutForRecordProbe() {
        return isNoCardLayoutSuppressed();
    }

    @Override
    public void stopLive() {
        // Switches the fragment from live to playback. Seek state and loading flags are reset,
        // live video is stopped in the activity, and the player takes the playback type.
        setPlaybackLoadingState(false);
        updateKeepLivePreview(false, "sdcard-stopLive");
        resetSeekWatchdog("stopLive");
        playbackLoadingDone = false;
        playbackTimelineAdvanced = false;
        // The activity stops the show only when the camera is connected and actually running live
        // video.
        if (mCamera != null && mCamera.isConnected() && mCamera.isRunningLiveVideo()) {
            CameraBaseActivity activity = (CameraBaseActivity) getActivity();
            if (activity != null) {
                activity.stopShow();
            }
        }

        if (mPlaybackRunListener != null) {
            mPlaybackRunListener.onPlaybackRun(true);
        }
        TGLog.i(TAG, "[new-link-stopLive] mIsPlayblackRunning = " + mIsPlaybackRunning + ", cameraPlayerView = " + cameraPlayerView);
        if (cameraPlayerView != null) {
            cameraPlayerView.setCameraType(getPlayType(), mDeviceItem);
            // Reset and hide run only when playback was not yet running, so a repeat call does not
            // clear the player while playback is on.
            if (!mIsPlaybackRunning) {
                cameraPlayerView.playbackResetMin();
                cameraPlayerView.switchPlayerHide();
                cameraPlayerView.playerHide();
            }
            cameraPlayerView.showControlBtn(true);
            updateMediaBuffer();
        }
        // The flag is set after the view work. flushDeferredRecordList then sends any deferred day
        // straight to the parent, skipping this class's getRecordList gates.
        mIsPlaybackRunning = true;
        TGLog.i(TAG, "mIsPlayblackRunning4 new-link");
        flushDeferredRecordList("stopLive");
    }

    @Override
    public void updateMediaBuffer() {
        // Overrides the parent to only log. Buffering for this fragment is set in
        // configureSeekBuffering and configureAovBuffering.
        TGLog.i(TAG, "updateMediaBuffer ");
    }

    public final void refreshAfterRecordResponse() {
        // Posted from the record answer so the overlay is checked before the playback panel is
        // forced visible.
        refreshNoCardLayout();
        setPlaybackViewVisible(true);
    }

    /** 有录像时缓存并在日历上标记当前录像日。 */
    public final void retryRecordListFinished(boolean hasRecordData) {
        // An mRecordDay that cannot be parsed skips marking. The cache key is the device uuid, or
        // null without a device item, and the calendar update is posted to the UI thread.
        LocalDate recordDate = parseRecordDate(mRecordDay);
        if (hasRecordData && recordDate != null) {
            DeviceItem deviceItem = mDeviceItem;
            cacheSdCardVideoMarkDate(deviceItem == null ? null : deviceItem.uuid, recordDate);
            TGThreadPool.executeOnUiThread(() -> addRecordMarkDate(recordDate));
        }
    }

    public final void addRecordMarkDate(LocalDate date) {
        // The calendar is only touched while the fragment is attached, since the update was posted
        // and may run after detach.
        if (isAdded()) {
            addSdCardVideoMarkDate(date);
        }
    }

    public final Unit onDurationSelected(int startTime, Integer duration) {
        // Returns Unit because the duration picker's listener is a Kotlin function type.
        startDownloadForRange(startTime, duration);
        return Unit.INSTANCE;
    }

    public final void startDownloadForRange(int startTime, int duration) {
        // The range is kept if any ruler part overlaps it. A start of 3600 and a duration of 30
        // give an end of 3630, so the part (3620,4000) overlaps; (3630,4000) does not, because
        // both comparisons are strict.
        int endTime = startTime + duration;
        for (TimeRuleView.TimePart part : timeRuleList) {
            if (part.startTime < endTime && part.endTime > startTime) {
                showDownloadConfirmDialog(startTime, endTime, duration);
                return;
            }
        }
        showNoRecordingDialog();
    }

    public final boolean seekPlaybackWithChannel(long playTime, boolean resetForwardRetryBudget, int playbackChannel) {
        // No seek happens without a playback object and a player view; false tells the caller to
        // restart media sync itself.
        if (mTGPlayback == null || cameraPlayerView == null) {
            return false;
        }
        // Buffering is configured before every seek, including watchdog retries, so AOV and
        // multi-channel values are in place when data arrives.
        configureSeekBuffering("seek");

        return startPlaybackSeek(playTime, resetForwardRetryBudget, playbackChannel);
    }

    public final void seekToTime(boolean autoSeek, String newTimeStr, boolean isEventListClickTrigger) {
        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        long playTime = DateUtil.get2MillisYMDHHMMSS(newTimeStr);
        TGLog.i(TAG, "tgPlayback tgPlayback auto " + autoSeek + ", newTimeStr " + newTimeStr + ", isEventListClickTrigger = " + isEventListClickTrigger);
        // Unlike onchangePlayerClick, this path uses resolveSinglePlayChannel, so the
        // three-vertical view seeks on channel 0.
        boolean timestampGuarded = seekPlaybackForTime(playTime, true);

        if (cameraPlayerView != null) {
            if (p2pConnected()) {
                TGLog.d(TAG, "tgPlayback setLoadingVisibility auto = " + autoSeek);
                ActivityHelper.showLoading(getActivity(), cameraPlayerView);
            }
            if (!timestampGuarded) {
                cameraPlayerView.mediaSyncStart();
            }
            if (activity != null) {
                activity.requestDeviceSleep();
            }
        }
    }

    public final boolean seekPlaybackForTime(long playTime, boolean resetForwardRetryBudget) {
        if (mTGPlayback == null || cameraPlayerView == null) {
            return false;
        }
        configureSeekBuffering("seek");

        int player = cameraPlayerView.getCurrentPlayer() + 1;
        // -1 unless in single-play mode; startPlaybackSeek turns that into channel 0 for the
        // playback object.
        int tgPlayback = resolveSinglePlayChannel(player);
        return startPlaybackSeek(playTime, resetForwardRetryBudget, tgPlayback);
    }

    public final boolean startPlaybackSeek(long playTime, boolean resetForwardRetryBudget, int playbackChannel) {
        int channel = playbackChannel;
        // Car devices that support 4G remote playback have the requested channel replaced by 1.
        if (DeviceItemHelper.isCar(mDeviceItem)
                && DeviceItemHelper.isSupport4GRemotePlayback(mDeviceItem)) {
            // 行车记录仪 4G 远程回放固定使用通道 1。
            channel = 1;
            TGLog.i(TAG, "\u884c\u8f66\u5361\u5f55\u50cf\u8fdc\u7a0b\u8fde\u63a5\u9700\u8981\u4f7f\u7528\u8f85\u7801\u6d41 channel\u8bbe\u7f6e\u62101");
        }
        TGLog.d(TAG, "tgPlayback tgPlayback");
        // The player index is only used in the log below.
        int player = cameraPlayerView.getCurrentPlayer() + 1;
        // Negative or zero channels become 0. Channel -1 becomes 0, and 2 stays 2.
        int tgPlayback = channel > 0 ? channel : 0;
        TGLog.i(TAG, "[sdcard-seek] start, playTime = " + formatPlayTime(playTime)
                + ", player = " + player
                + ", playbackChannel = " + channel
                + ", resetForwardRetryBudget = " + resetForwardRetryBudget
                + ", isSinglePlayModeForSDCard = " + cameraPlayerView.isSinglePlayModeForSDCard());
        // The guard and watchdog start before the request goes out, so a timestamp that arrives
        // quickly already finds mPendingSeekTimeMs set.
        beginSeekTimestampGuard(playTime, resetForwardRetryBudget, channel);
        setPlaybackLoadingState(true);
        // The playback object gets the clamped channel while the player view below gets the
        // unclamped one, so -1 reaches playbackRecordImpl as 0 and cameraPlayerView.seek as -1.
        mTGPlayback.playbackRecordImpl(playTime, false, tgPlayback);

        DeviceMediaPlayer.IHomeRecord info = new DeviceMediaPlayer.IHomeRecord(playTime, 0L, 0L, "", null, null);
        info.setPlayTime(playTime);
        // When detached, the application's current activity is passed to the view's seek instead.
        Activity currentActivity = getActivity();
        if (currentActivity == null) {
            currentActivity = TGApplicationBase.getInstance().getCurrentActivity();
        }
        cameraPlayerView.seek(currentActivity, info, channel, 2);
        // Rendering resumes in case the source change left a gap in the media queue.
        resumeMediaRender();
        return true;
    }

    public final void resumeMediaRender() {
        // Each link of the view and player chain may be null, and the call is skipped if any one
        // is.
        if (cameraPlayerView != null && cameraPlayerView.getPlayerView() != null) {
            DeviceMediaPlayer player = cameraPlayerView.getPlayerView().getDeviceMediaPlayer();
            if (player != null) {
                player.resumeMediaRenderAfterQueueGap();
            }
        }
    }

    public final void clearSeekTimestampGuard(String reason) {
        // Nothing is pending, so nothing is logged or reset. Otherwise resetSeekWatchdog also
        // bumps mSeekSequence, voiding any scheduled check.
        if (mPendingSeekTimeMs <= 0) {
            return;
        }
        TGLog.i(TAG, "[sdcard-seek-timestamp-guard] clear, reason = " + reason
                + ", playTime = " + mPendingSeekTimeMs);
        mPendingSeekTimeMs = 0;
        mSeekWatchdogDeadlineMs = 0;
        resetSeekWatchdog("clear-" + reason);
    }

    /**
     * seek 后延迟检查播放是否推进，未推进时重试一次。
     */
    public final void scheduleSeekWatchdog(long playTime) {
        // The incremented sequence is captured, so a later reset, pause or new seek voids this
        // check before it fires.
        int seq = ++mSeekSequence;
        TGThreadPool.executeOnUiThreadDelayed(() -> checkSeekProgress(seq, playTime),
                WATCHDOG_DELAY_MS);
    }

    public final void checkSeekProgress(int seq, long expectedPlayTime) {
        // Checks run in order: stale sequence, changed target, inactive playback, no ack, frame
        // ready, already progressed, already retried. Only a check that passes all of them
        // retries.
        if (seq != mSeekSequence) {
            return;
        }
        // A different pending time means a newer seek owns the guard, or the guard was cleared to
        // 0 by a timestamp.
        if (mPendingSeekTimeMs != expectedPlayTime) {
            TGLog.i(TAG, "[sdcard-seek-frame-watchdog] skip stale playTime, playTime = "
                    + expectedPlayTime + ", pending = " + mPendingSeekTimeMs);
            return;
        }
        // A paused or stopped playback is not retried; the pause path also resets the watchdog.
        if (cameraPlayerView == null || !mIsPlaybackRunning || isPlaybackPause
                || cameraPlayerView.isPlaybackPause()) {
            TGLog.i(TAG, "[sdcard-seek-frame-watchdog] skip inactive playback, playTime = "
                    + expectedPlayTime);
            return;
        }
        // Without an ack no retry happens and no new check is scheduled, so this seek is not
        // watched again unless another seek starts.
        if (!mSeekAckReceived) {
            TGLog.i(TAG, "[sdcard-seek-frame-watchdog] skip retry because seek ack not received yet, playTime = " + expectedPlayTime);
            return;
        }
        DeviceMediaPlayer player = cameraPlayerView.getPlayerView() == null
                ? null
                : cameraPlayerView.getPlayerView().getDeviceMediaPlayer();
        // A ready frame counts as progress even without a timestamp, so the loading flags are set
        // here too.
        if (player != null && player.hasVideoFrameReadyForUi()) {
            // 视频帧已就绪，无需重试 seek。
            mPlaybackProgressed = true;
            playbackLoadingDone = true;
            TGLog.i(TAG, "[sdcard-seek-frame-watchdog] skip retry because video frame is ready, playTime = "
                    + expectedPlayTime);
            return;
        }
        if (mPlaybackProgressed) {
            TGLog.i(TAG, "[sdcard-seek-frame-watchdog] skip retry because playback already progressed, playTime = "
                    + expectedPlayTime);
            return;
        }
        // The flag stays true through the retry because the retry passes false for
        // resetForwardRetryBudget, so the retry's own watchdog stops at this check.
        if (mSeekRetried) {
            // 仅重试一次。
            TGLog.i(TAG, "[sdcard-seek-frame-watchdog] keep waiting after retry, playTime = " + expectedPlayTime);
            return;
        }
        // Example: a seek with no frames after five seconds sets mSeekRetried, seeks again to the
        // same time and channel, and five seconds later the new check only logs.
        mSeekRetried = true;
        TGLog.i(TAG, "[sdcard-seek-frame-watchdog] retry same target because no frame progressed, playTime = "
                + formatPlayTime(expectedPlayTime) + ", playbackChannel = "
                + mPendingPlaybackChannel + ", renderEnded = " + mRenderEnded);
        if (p2pConnected()) {
            ActivityHelper.showLoading(getActivity(), cameraPlayerView);
        }
        seekPlaybackWithChannel(expectedPlayTime, false, mPendingPlaybackChannel);
    }

    public final void beginSeekTimestampGuard(long playTime, boolean resetForwardRetryBudget, int playbackChannel) {
        // A non-positive playTime leaves the previous guard and watchdog in place.
        if (playTime <= 0) {
            return;
        }
        mPendingSeekTimeMs = playTime;
        mPendingPlaybackChannel = playbackChannel;
        // The deadline is measured on the elapsed-realtime clock, so wall-clock changes do not
        // move it.
        mSeekWatchdogDeadlineMs = SystemClock.elapsedRealtime() + SEEK_RETRY_WINDOW_MS;
        mSeekAckReceived = false;
        mPlaybackProgressed = false;
        mRenderEnded = false;
        playbackTimelineAdvanced = false;
        playbackLoadingDone = false;
        // Only fresh user seeks restore the single retry; watchdog retries keep it spent.
        if (resetForwardRetryBudget) {
            mSeekRetried = false;
        }
        scheduleSeekWatchdog(playTime);
        TGLog.i(TAG, "[sdcard-seek-timestamp-guard] begin, playTime = " + playTime);
    }

    public final int resolvePlaybackChannel(int player) {
        // Returns the player number when the view is in single-play mode or is the three-vertical
        // view, and -1 otherwise, including when no view exists.
        if (cameraPlayerView == null) {
            return -1;
        }
        if (cameraPlayerView.isSinglePlayModeForSDCard() || cameraPlayerView.getPlayerView() instanceof CameraPlayerThreeVerticalView) {
            return player;
        }
        return -1;
    }

    public final int resolveSinglePlayChannel(int player) {
        if (cameraPlayerView == null) {
            return -1;
        }
        if (cameraPlayerView.isSinglePlayModeForSDCard()) {
            return player;
        }
        return -1;
    }

    public final int resolveSdCardSize() {
        // Only -999 looks at the cache. With mSdCardSize -999, a cached 0 gives 0 (no card), while
        // a cached 32 or an unset cache gives -999 (unknown).
        if (mSdCardSize != SD_CARD_NOT_EXIST) {
            return mSdCardSize;
        }
        int cachedSdCardTotal = getCachedSdCardTotal();
        if (cachedSdCardTotal != UNSET_SD_CARD_TOTAL && cachedSdCardTotal <= 0) {
            return cachedSdCardTotal;
        }
        return SD_CARD_NOT_EXIST;
    }

    public final int getCachedSdCardTotal() {
        // The fragment's cache wins; the activity is asked only while the cache is unset.
        if (mLastResolvedSdCardTotal != UNSET_SD_CARD_TOTAL) {
            return mLastResolvedSdCardTotal;
        }
        return fetchLastResolvedSdCardTotal();
    }

    public final boolean isSdCardStatusNotExist(int sdCardSize) {
        return sdCardSize == SD_CARD_NOT_EXIST;
    }

    public final boolean isNoSdCardState(int sdCardSize) {
        // True for 0 and for negative values other than -999, so 0 and -1 mean no card while -999
        // means unknown.
        return sdCardSize <= 0 && sdCardSize != SD_CARD_NOT_EXIST;
    }

    public final void updateKeepLivePreview(boolean enabled, String reason) {
        // Only new-view devices hosted in a camera activity keep live preview on the SD-card page.
        if (!DeviceHelper.useNewView(mDeviceItem)) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (!(activity instanceof CameraBaseActivity)) {
            return;
        }

        // Playback running in the activity turns an enable request off and marks the reason.
        if (enabled && activity instanceof CameraViewActivity
                && ((CameraViewActivity) activity).mIsPlayBackRunning) {
            enabled = false;
            reason += "-activity-playback-running";
        }
        ACCameraPlayerView playerView = ((CameraBaseActivity) activity).getPlayerView();
        if (playerView instanceof ACDevicePlayerView) {
            // Playback running in the fragment also turns an enable request off; disable requests
            // pass through unchanged.
            if (enabled && mIsPlaybackRunning) {
                ((ACDevicePlayerView) playerView)
                        .setKeepLivePreviewOnSdCardUi(false, reason + "-playback-running");
                return;
            }
            ((ACDevicePlayerView) playerView).setKeepLivePreviewOnSdCardUi(enabled, reason);
        }
    }

    public final boolean acceptSdkTimestamp(long ptsMs) {
        // Returns false both when no seek is pending and after clearing one, so
        // onMediaCloudPlayUpdated goes on to update the timeline in both cases.
        long requested = mPendingSeekTimeMs;
        if (requested <= 0) {
            return false;
        }
        TGLog.i(TAG, "[sdcard-seek-timestamp-guard] accept sdk timestamp, ptsMs = "
                + ptsMs + ", requested = " + requested);
        // 收到 SDK 时间戳，清除守护并停止 watchdog。
        clearSeekTimestampGuard("sdk-timestamp");
        return false;
    }

    public final void resetSeekWatchdog(String reason) {
        // The sequence bump voids any scheduled check. mSeekRetried is not reset here; only
        // beginSeekTimestampGuard with a reset budget clears it.
        mSeekSequence++;
        mSeekAckReceived = false;
        mPlaybackProgressed = false;
        if (mPendingSeekTimeMs > 0 || mSeekWatchdogDeadlineMs > 0) {
            TGLog.i(TAG, "[sdcard-seek-frame-watchdog] cancel, reason = " + reason
                    + ", playTime = " + mPendingSeekTimeMs);
        }
        mPendingSeekTimeMs = 0;
        mPendingPlaybackChannel = -1;
        mSeekWatchdogDeadlineMs = 0;
    }

    public final void setPlaybackLoadingState(boolean loading) {
        // The device player view has its own show and cancel; any other view only gets the shared
        // spinner when loading starts and is not hidden here.
        if (cameraPlayerView instanceof ACDevicePlayerView) {
            ACDevicePlayerView devicePlayerView = (ACDevicePlayerView) cameraPlayerView;
            if (loading) {
                devicePlayerView.showSdCardPlaybackLoading();
            } else {
                devicePlayerView.cancelSdCardPlaybackLoading();
            }
            return;
        }
        if (loading && cameraPlayerView != null) {
            ActivityHelper.showLoading(getActivity(), cameraPlayerView);
        }
    }

    public final String formatPlayTime(long playTime) {
        // Non-positive times are logged as raw numbers.
        if (playTime <= 0) {
            return String.valueOf(playTime);
        }
        // The shared format is cloned so setting the device time zone does not change the cached
        // instance other callers use.
        DateFormat format = (DateFormat) TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone();
        if (mTimeZone != null) {
            format.setTimeZone(mTimeZone);
        }
        return TimeUtils.millis2String(playTime, format);
    }

    public final void onTimestampUpdate(long ptsMs) {
        hidePlaybackLoading("timestamp-update", ptsMs);
    }

    public final void hidePlaybackLoading(String reason, long ptsMs) {
        // The indicator is left as it is while playback is off or paused.
        if (cameraPlayerView == null || !mIsPlaybackRunning || isPlaybackPause || cameraPlayerView.isPlaybackPause()) {
            return;
        }
        // Loading is hidden only when the player status is 1 or the loading view is visible, which
        // avoids repeated hide calls.
        if (cameraPlayerView.getPlayerStatus() == 1
                || cameraPlayerView.getLoadingVisibility() == View.VISIBLE) {
            TGLog.i(TAG, "[sdcard-playback-loading] hide, reason = " + reason + ", ptsMs = " + ptsMs);
            playbackLoadingDone = true;
            setPlaybackLoadingState(false);
            ActivityHelper.hideLoading(getActivity(), cameraPlayerView);
        }
    }

    public final void syncPlaybackProgressToView() {
        // Skipped while the user is working the playback selector, so SDK progress does not move
        // it under them.
        if (playBackView != null && !playBackView.isUserInteractingPlaybackSelector()) {
            applyingSdkTimeline = true;
            try {
                playBackView.setCurrentTime(nowTimeValue, false);
                playBackView.syncEventSelectionForPlaybackProgress(nowTimeValue);
            } finally {
                applyingSdkTimeline = false;
            }
        }
    }

    public final void setPlaybackViewVisible(boolean visible) {
        if (playBackView != null) {
            playBackView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final boolean isCurrentSdCardMissing() {
        // Uses the raw size without the cache fallback, so -999 counts as not missing.
        return isNoSdCardState(mSdCardSize);
    }

    public final boolean hasRecordEntries() {
        // Either list counts, whatever mode the playback view is in.
        return !eventList.isEmpty() || !timeRuleList.isEmpty();
    }

    public final void refreshNoCardLayout() {
        if (playBackView == null) {
            return;
        }
        // The cache is refreshed from the activity before the size is resolved, so the overlay
        // follows the latest known total.
        setLastResolvedSdCardTotal(fetchLastResolvedSdCardTotal());
        int sdCardSize = resolveSdCardSize();
        boolean show = shouldShowNoCardLayout();
        boolean suppress = isNoCardLayoutSuppressed();
        boolean noCard = !suppress && isNoSdCardState(sdCardSize);
        TGLog.i(TAG, "[no-sdcard-ui] current=" + mSdCardSize
                + ", lastResolved=" + mLastResolvedSdCardTotal
                + ", activityLastResolved=" + fetchLastResolvedSdCardTotal()
                + ", resolvedForUi=" + sdCardSize
                + ", hasCloudSentryCapability=" + hasCloudSentryCapability()
                + ", hasOpenedCloudSentryService=" + hasCloudSentryService()
                + ", suppress=" + suppress
                + ", recordDataEvidence=" + mRecordDataEvidence
                + ", dateIndexEvidence=" + mDateIndexHasRecords
                + ", awaitingDateIndex=" + mAwaitingDateIndex
                + ", show=" + show);
        // The playback panel is hidden exactly when the overlay is shown.
        setPlaybackViewVisible(!show);
        if (show) {
            hideStatus();
            showNoCardLayout();
        } else {
            hideNoCardLayout();
            if (noCard) {
                hideStatus();
                hideNoCardPlaybackLoading();
                playBackView.setBuyCloudServiceShow(false, cameraPlayerView != null && cameraPlayerView.isMultiChannels());
                playBackView.setSdCardNone();
            }
        }
        // The activity's solution entry follows the same no-card decision as the overlay.
        setSdCardNoCardSolutionVisible(noCard);
    }

    public final void showNoCardLayout() {
        if (mNoCardLayoutView != null) {
            // The cloud entry is rechecked before the overlay appears, and bringToFront puts the
            // overlay above the panel.
            updateCloudEntryVisibility();
            mNoCardLayoutView.setVisibility(View.VISIBLE);
            mNoCardLayoutView.bringToFront();
            TGLog.i(TAG, "[no-sdcard-ui] show fragment no-card layout");
        }
    }

    public final void hideNoCardLayout() {
        if (mNoCardLayoutView != null) {
            mNoCardLayoutView.setVisibility(View.GONE);
            TGLog.i(TAG, "[no-sdcard-ui] hide fragment no-card layout");
        }
    }

    public final void hideNoCardPlaybackLoading() {
        if (cameraPlayerView == null) {
            return;
        }
        TGLog.i(TAG, "[no-sdcard-ui] hide playback loading");
        ActivityHelper.hideLoading(getActivity(), cameraPlayerView);
        cameraPlayerView.setLoadingVisibility(View.GONE);
    }

    public final void showEmptyRecordState() {
        // Outside playback-type SD-card playback, only the loading indicator is cleared and the
        // player is left running.
        if (!isNewLinkPlaybackActive()) {
            hideEmptyRecordLoading();
            return;
        }
        TGLog.i(TAG, "[empty-record-player] show empty status for new-link sdcard playback"
                + ", eventList=" + eventList.size()
                + ", timeRuleList=" + timeRuleList.size()
                + ", mIsPlayblackRunning=" + mIsPlaybackRunning);
        // Clearing the guard stops the watchdog from retrying a seek into a day without records.
        clearSeekTimestampGuard("empty-record");
        mPlaybackRunnableHelper.removeAutoScrollRunnable();
        mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();
        // Both flags make onMediaCloudPlayUpdated, the watchdog and hidePlaybackLoading skip work
        // until playback is started again.
        isTimeRuleScrolling = true;
        isPlaybackPause = true;
        if (cameraPlayerView != null) {
            ActivityHelper.hideLoading(getActivity(), cameraPlayerView);
            cameraPlayerView.setLoadingVisibility(View.GONE);
            cameraPlayerView.mediaSyncPause();
            hideStatus();
            cameraPlayerView.setPlayerStatus(9);
        }
        if (cameraPlayerView != null) {
            // The source is stopped and the playback object cleared, so no more data arrives for
            // the empty day.
            playbackStop();
        }
        if (mTGPlayback != null) {
            mTGPlayback.clear();
            mTGPlayback.stop();
        }
    }

    public final void hideEmptyRecordLoading() {
        TGLog.i(TAG, "[empty-record-player] hide loading only, sdcard playback is not running"
                + ", eventList=" + eventList.size()
                + ", timeRuleList=" + timeRuleList.size()
                + ", mIsPlayblackRunning=" + mIsPlaybackRunning
                + ", cameraType=" + (cameraPlayerView != null ? cameraPlayerView.getCameraType() : -1));
        if (cameraPlayerView == null) {
            return;
        }
        ActivityHelper.hideLoading(getActivity(), cameraPlayerView);
        // Only the loading indicator is hidden; player status and playback are left as they are.
        cameraPlayerView.setLoadingVisibility(View.GONE);
    }

    /**
     * 新版视图下、回放未运行且直播预览可用时，查询录像不暂停直播。
     */
    public final boolean canQueryRecordsWhileLive() {
        // Only on the new view, with playback not yet running and live preview available, can the
        // query go out without switching the player to storage-query mode.
        return DeviceHelper.useNewView(mDeviceItem)
                && !mIsPlaybackRunning
                && isLivePreviewAvailable();
    }

    public final boolean isLivePreviewAvailable() {
        // Player mode 0 or the camera running live video counts as live preview being available.
        if (cameraPlayerView != null && cameraPlayerView.getPlayerMode() == 0) {
            return true;
        }
        return deviceFacade != null && deviceFacade.getCameraDoNotUseMe() != null
                && deviceFacade.getCameraDoNotUseMe().isRunningLiveVideo();
    }

    public final void prepareStorageRecordQuery(String reason) {
        // Preparation runs at most once per view; onDestroyView clears the flag.
        if (mStorageQueryPrepared) {
            return;
        }
        if (cameraPlayerView == null || cameraPlayerView.getPlayerView() == null) {
            TGLog.i(TAG, "[storage-query-transition] skip, player view unavailable, reason=" + reason);
            return;
        }
        DeviceMediaPlayer player = cameraPlayerView.getPlayerView().getDeviceMediaPlayer();
        // The flag is set only when a media player exists, so a missing player leads to another
        // try on the next query.
        if (player != null) {
            player.prepareForStorageRecordQuery(reason);
            mStorageQueryPrepared = true;
        }
    }

    public final boolean hasRecordDataOrDateEvidence() {
        // Either record entries seen this session or a non-empty date index counts as proof that a
        // card exists.
        return mRecordDataEvidence || mDateIndexHasRecords;
    }

    public final boolean isRecordRecoveryPageActive() {
        FragmentActivity activity = getActivity();
        // Recovery only runs while the host activity reports its recovery page as active; other
        // hosts never recover.
        return activity instanceof DeviceViewActivity
                && ((DeviceViewActivity) activity).isSdCardRecordRecoveryPageActive();
    }

    public final boolean isNewLinkPlaybackActive() {
        // Playback must be running and the view must be of the playback type.
        return cameraPlayerView != null
                && mIsPlaybackRunning
                && cameraPlayerView.getCameraType() == CAMERA_TYPE_PLAYBACK;
    }

    public final boolean hasVisibleListItems() {
        // In list mode only events count; in timeline mode only ruler parts count.
        boolean listMode = playBackView != null && playBackView.isListMode();
        return listMode ? !eventList.isEmpty() : !timeRuleList.isEmpty();
    }

    public final void flushDeferredRecordList(String reason) {
        // The deferred day goes straight to the parent, so this class's counters, in-flight flag
        // and storage preparation are skipped for it.
        String day = mDeferredRecordDay;
        if (day == null || day.length() == 0) {
            return;
        }
        mDeferredRecordDay = null;
        TGLog.i(TAG, "[new-link-live-preview] flush deferred sdcard record list"
                + ", reason=" + reason
                + ", day=" + day
                + ", mIsPlayblackRunning=" + mIsPlaybackRunning);
        super.getRecordList(day);
    }

    public final void resetRecordProbes(int sdCardTotal) {
        // 确认无卡时结束所有录像探测。
        mRecordQueryPending = false;
        mAwaitingDateIndex = false;
        mRecordRequestInFlight = false;
        mInFlightRecordDay = null;
        mDeferredRecordDay = null;
        // The sequence bump voids any scheduled retryRecordList.
        mRecordRequestSeq++;
        TGLog.i(TAG, "[no-sdcard-ui] finish record probes for confirmed missing card"
                + ", sdCardSize=" + sdCardTotal);
    }

    public final void resetRecordState() {
        mRecordRequestCount = 0;
        mRecordResponseCount = 0;
        // A query counts as pending from the start unless the card is confirmed missing, which
        // keeps the no-card layout suppressed until the first answer.
        mRecordQueryPending = !mSdCardConfirmedMissing;
        mRecordDataEvidence = false;
        mDateIndexHasRecords = false;
        mAwaitingDateIndex = false;
        mRecordRequestInFlight = false;
        mInFlightRecordDay = null;
        mEmptyRecordDay = null;
        mRecordedDates.clear();
        // Voids retries scheduled for the previous state.
        mRecordRequestSeq++;
    }

    public final void retryRecordList(int seq, String day) {
        // A retry stops once the sequence is stale, the fragment is detached, the recovery page is
        // inactive, the day no longer needs loading, or entries have arrived.
        if (seq != mRecordRequestSeq || !isAdded() || !isRecordRecoveryPageActive()
                || !shouldKeepLoadingRecordDay(day) || hasRecordEntries()) {
            return;
        }
        showLoadingStatus();
        requestSdCardStateForRecovery();
        boolean connected = connectEx();
        // getRecordList may still defer or block the day. When the connection is down, or a
        // request is already in flight, a reconnect is asked for if needed and the loop goes on
        // every two seconds.
        if (connected && !mRecordRequestInFlight) {
            TGLog.i(TAG, "[record-list-recovery] retry list, day=" + day + ", seq=" + seq);
            getRecordList(day);
        } else {
            if (!connected) {
                ensureDeviceConnectionForRecovery();
            }
            scheduleRecordRecovery(day, RECORD_RECOVERY_DELAY_MS);
        }
    }

    public final void ensureDeviceConnectionForRecovery() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof DeviceViewActivity) {
            ((DeviceViewActivity) activity).ensureConnectionForRecordListRecovery();
        }
    }

    public final void requestSdCardStateForRecovery() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof DeviceViewActivity) {
            ((DeviceViewActivity) activity).requestSdCardStateForRecordListRecovery();
        }
    }

    public final void scheduleRecordRecovery(@Nullable String day, long delayMs) {
        // The same conditions as retryRecordList are checked before scheduling. The new sequence
        // number voids any retry scheduled earlier, so only the latest one runs.
        if (!isRecordRecoveryPageActive() || !shouldKeepLoadingRecordDay(day)
                || hasRecordEntries()) {
            return;
        }
        int seq = ++mRecordRequestSeq;
        TGLog.i(TAG, "[record-list-recovery] schedule, day=" + day + ", delayMs=" + delayMs + ", seq=" + seq);
        TGThreadPool.executeOnUiThreadDelayed(() -> retryRecordList(seq, day), delayMs);
    }

    public final boolean shouldKeepLoadingRecordDay(@Nullable String day) {
        // A day is kept loading while the date index lists it or is still loading.
        return hasRecordMarkForDay(day) || mAwaitingDateIndex;
    }

    public final boolean hasRecordMarkForDay(@Nullable String day) {
        // Unparsable or empty days never count as marked.
        LocalDate date = parseRecordDate(day);
        return date != null && mRecordedDates.contains(date);
    }

    public final String resolveRecordDay(String day) {
        // Only null or empty falls back to mRecordDay; any other string is used as given.
        if (day != null && day.length() > 0) {
            return day;
        }
        return mRecordDay;
    }

    @Nullable
    public final LocalDate parseRecordDate(@Nullable String day) {
        // Both the dashed yyyy-MM-dd form and the eight-digit yyyyMMdd form are accepted; anything
        // else is logged and gives null.
        if (day == null || day.length() == 0) {
            return null;
        }
        try {
            return LocalDate.parse(day, DateTimeFormatter.ISO_LOCAL_DATE);
        } catch (DateTimeParseException ignored) {
        }
        try {
            return LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException ignored) {
            TGLog.i(TAG, "[record-days] ignore unsupported day=" + day);
            return null;
        }
    }

    @NonNull
    public final File getDcimDownloadDir() {
        // A failed mkdirs is only logged, and the directory is returned anyway for the downloader
        // to use.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        if (!dir.exists() && !dir.mkdirs()) {
            TGLog.w(TAG, "[download] mkdirs failed, path=" + dir.getAbsolutePath());
        }
        return dir;
    }

    public final void showNoRecordingDialog() {
        // getContext is checked first because requireContext would throw when detached.
        if (getContext() == null) {
            return;
        }
        AppAlertDialog dialog = new AppAlertDialog(requireContext());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setDimBehind(false);
        dialog.setGravity(Gravity.BOTTOM);
        dialog.setTitle(getString(com.welveto.custom.R.string.download_no_recording_message));
        dialog.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setPositiveButtonText(getString(com.welveto.custom.R.string.download_no_recording_button));
        dialog.setPositionListener(AppDialog::dismiss);
        dialog.show();
    }

    public final void showDurationPicker() {
        if (getContext() == null) {
            return;
        }
        // The start is captured when the picker opens, so playback moving while the picker is open
        // does not change the range.
        int startTime = nowTimeValue;
        DurationPickerDialog dialog = new DurationPickerDialog(requireContext());
        dialog.setDialogTitle(getString(com.welveto.custom.R.string.download_duration_select_title));
        dialog.setStartTime(DateUtil.formatTimeHHmmss(startTime));
        // The chosen duration is added to startTime in the units of nowTimeValue by
        // startDownloadForRange.
        dialog.setInitialDuration(30);
        dialog.setOnDurationSelectedListener(duration -> onDurationSelected(startTime, duration));
        dialog.show();
    }

    public final void showDownloadConfirmDialog(int startTime, int endTime, int durationSeconds) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String startStr = DateUtil.formatTimeHHmmss(startTime);
        String endStr = DateUtil.formatTimeHHmmss(endTime);

        AppAlertDialog dialog = new AppAlertDialog(requireContext());

        // Not cancellable, so only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setDimBehind(false);
        dialog.setGravity(Gravity.BOTTOM);
        // The message gets the duration, then the start and end times, in that order.
        dialog.setTitle(getString(
                com.welveto.custom.R.string.download_confirm_message, durationSeconds, startStr, endStr
        ));
        dialog.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setPositiveButtonText(getString(com.welveto.custom.R.string.message_sure));
        dialog.setPositionListener(dlg -> {
            onDownloadConfirmed(startTime, endTime, dlg);
        });

        dialog.setNegativeButtonText(getString(com.welveto.custom.R.string.brirolin_cancel));
        dialog.setNegativeListener(dialog1 -> dialog1.dismiss());

        dialog.show();
    }

    public final void onDownloadConfirmed(int startTime, int endTime, AppAlertDialog dialog) {
        // The dialog is dismissed before the permission check, which may show its own prompt.
        dialog.dismiss();
        checkStoragePermissionAndDownload(startTime, endTime);
    }

    public final void checkStoragePermissionAndDownload(int startTime, int endTime) {
        if (getActivity() == null) return;

        // Without legacy storage permission, the download starts only from the grant callback;
        // with it, the download starts at once.
        if (!PermissionUtil.isLegacyStoragePermissionGranted(requireActivity())) {
            String tip_no = getString(com.welveto.custom.R.string.no_storage_permission_to_finish);
            String tip_enable = getString(com.welveto.custom.R.string.enable_permission_storage);

            PermissionUtil permissionUtil = new PermissionUtil(requireActivity());

            permissionUtil.checkLegacyStoragePermission(
                    () -> onStoragePermissionGranted(startTime, endTime),
                    tip_no,
                    tip_enable
            );
        } else {
            startDownloadRange(startTime, endTime);
        }
    }

    public final void onStoragePermissionGranted(int startTime, int endTime) {
        startDownloadRange(startTime, endTime);
    }

    public final void bindDownloadViews() {
        if (downloadGroup == null) {
            return;
        }
        mDownloadIconView = downloadGroup.findViewById(com.tg.app.R.id.downloadIcon);
        mDownloadProgressBar2 = downloadGroup.findViewById(com.tg.app.R.id.downloadProgress);
    }

    public final void showDownloadProgress() {
        if (mDownloadIconView != null) {
            mDownloadIconView.setImageResource(com.tg.app.R.drawable.ic_download);
        }
        if (mDownloadProgressBar2 != null) {
            mDownloadProgressBar2.setVisibility(View.VISIBLE);
            mDownloadProgressBar2.setProgress(0);
        }
    }

    public final void showDownloadProgressOnUi() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(this::showDownloadProgress);
    }

    public final void postDownloadProgress2(int progress) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> setDownloadProgressValue(progress));
    }

    public final void setDownloadProgressValue(int progress) {
        if (mDownloadProgressBar2 != null) {
            mDownloadProgressBar2.setProgress(progress);
        }
    }

    public final void hideDownloadProgress() {
        // 下载结束后恢复到默认下载图标并隐藏进度。
        if (mDownloadIconView != null) {
            mDownloadIconView.setImageResource(com.tg.app.R.drawable.ic_player_control_download);
        }
        if (mDownloadProgressBar2 != null) {
            mDownloadProgressBar2.setVisibility(View.GONE);
            mDownloadProgressBar2.setProgress(0);
        }
    }

    public final void hideDownloadProgressOnUi() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(this::hideDownloadProgress);
    }

    public final void startDownloadRange(int startTime, int endTime) {
        // The download needs a connected facade; otherwise the failure toast shows and
        // isDownloading stays false.
        if (deviceFacade == null || !deviceFacade.connected()) {
            TGLog.e(TAG, "[download] deviceFacade not connected");
            android.widget.Toast.makeText(getContext(), getString(com.welveto.custom.R.string.download_record_failed), android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        // State is set before the asynchronous start. mDownloadResultHandled is reset so this
        // download's results get processed.
        isDownloading = true;
        mDownloadResultHandled = false;
        // Seconds become milliseconds: a 30-second range gives 30000.
        mDownloadDurationMs = (endTime - startTime) * 1000L;
        showDownloadProgressOnUi();

        // Range strings are mRecordDay plus HH:mm:ss and are parsed in the device time zone, on a
        // clone so the cached format is left unchanged.
        DateFormat formatter = (DateFormat) TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone();
        formatter.setTimeZone(mTimeZone);
        String startTimeStr = String.format("%s %s", mRecordDay, DateUtil.formatTimeHHmmss(startTime));
        String endTimeStr = String.format("%s %s", mRecordDay, DateUtil.formatTimeHHmmss(endTime));
        long startMillis = TimeUtils.string2Millis(startTimeStr, formatter);
        long endMillis = TimeUtils.string2Millis(endTimeStr, formatter);
        // Single-play mode downloads the current player's camera; other modes use index 0, with
        // one size entry for that index.
        int singlePlayerIndex = getSinglePlayerIndex();
        Pair<Integer, Integer> alignSize = getPlayerAlignSize();

        DeviceStorageDownloader downloader = new DeviceStorageDownloader(requireContext(), deviceFacade);

        downloader.setStatusObserver(new DeviceScreenRecord.RecordStatusObserver() {
            @Override
            public void onStart() {
                postDownloadProgress2(0);
            }

            @Override
            public void onDurationUpdate(long durationMs) {
                // Progress is downloaded time over range length. For a range of 30000, 15000 gives
                // 50, and 30000 gives 100, shown as 99 until finishDownload.
                if (mDownloadDurationMs <= 0) return;
                int progress = (int) ((durationMs * 100) / mDownloadDurationMs);
                // 下载过程中进度最多显示到 99%
                postDownloadProgress2(Math.min(progress, 99));
            }

            @Override
            public void onComplete(boolean success, @NonNull String path) {
                // Only logs; success, failure and the final progress come through the results
                // callback.
                TGLog.i(TAG, "[download] status complete, success=" + success + ", path=" + path);
                // 最终状态由 startDownload callback 统一处理
            }
        });

        TGLog.i(TAG, "[download] start, cameraIndex=" + singlePlayerIndex
                + ", size=" + alignSize.getFirst() + "x" + alignSize.getSecond()
                + ", range=" + startTimeStr + " - " + endTimeStr);

        try {
            // The range holds the start and end in milliseconds and the start in seconds as its
            // last value, with two zero fields between them.
            DeviceStoragePlayback.Index range = new DeviceStoragePlayback.Index(
                    startMillis,
                    endMillis,
                    0, 0,
                    startMillis / 1000L);
            downloader.startDownload(
                    range,
                    singlePlayerIndex,
                    alignSize,
                    Collections.singletonMap(singlePlayerIndex, alignSize),
                    getDcimDownloadDir(),
                    results -> onDownloadResultsReceived(results)
            );
        } catch (Exception exception) {
            TGLog.e(TAG, "[download] start failed", exception);
            // A throwing start counts as one failure, so finishDownload clears the state and shows
            // the failure toast.
            finishDownload(0, 1);
        }
    }

    /** 下载输出尺寸，取播放器对齐尺寸，无效时使用 1920x1080。 */
    public final Pair<Integer, Integer> getPlayerAlignSize() {
        // Any non-positive width or height falls back to 1920x1080.
        int alignWidth = 0;
        int alignHeight = 0;
        if (cameraPlayerView != null) {
            alignWidth = cameraPlayerView.getAlignWidth();
            alignHeight = cameraPlayerView.getAlignHeight();
        }
        if (alignWidth <= 0 || alignHeight <= 0) {
            alignWidth = 1920;
            alignHeight = 1080;
        }
        return new Pair<>(alignWidth, alignHeight);
    }

    public final int getSinglePlayerIndex() {
        if (cameraPlayerView != null && cameraPlayerView.isSinglePlayModeForSDCard()) {
            // A negative current player index becomes 0.
            return Math.max(cameraPlayerView.getCurrentPlayer(), 0);
        }
        return 0;
    }

    public final Unit onDownloadResultsReceived(List<DeviceStorageDownloader.DownloadResult> results) {
        handleDownloadResults(results);
        return Unit.INSTANCE;
    }

    public final void handleDownloadResults(@NonNull List<DeviceStorageDownloader.DownloadResult> results) {
        // A second call for the same download only logs.
        if (mDownloadResultHandled) {
            TGLog.w(TAG, "[download] result already handled");
            return;
        }
        mDownloadResultHandled = true;

        int successCount = 0;
        int failedCount = 0;
        List<String> savedPaths = new ArrayList<>();

        for (DeviceStorageDownloader.DownloadResult result : results) {
            File file = result.getFile();
            // A result counts as saved only if the SDK reports success and the file exists and is
            // not empty; everything else counts as failed.
            boolean hasOutputFile = file != null && file.exists() && file.length() > 0;
            boolean success = result.getSuccess();
            TGLog.i(TAG, "[download] result, sdkSuccess=" + result.getSuccess()
                    + ", hasOutputFile=" + hasOutputFile
                    + ", length=" + (file != null ? file.length() : 0)
                    + ", path=" + (file != null ? file.getAbsolutePath() : null));
            if (success && hasOutputFile) {
                successCount++;
                savedPaths.add(file.getAbsolutePath());
            } else {
                failedCount++;
            }
        }

        if (!savedPaths.isEmpty()) {
            // Only saved files are sent to the media scanner.
            scanDownloadedFiles(savedPaths);
        }

        int finalSuccess = successCount;
        int finalFailed = failedCount;
        // The final toast and state reset run on the UI thread.
        TGThreadPool.executeOnUiThread(() -> finishDownload(finalSuccess, finalFailed));
    }

    public final void finishDownload(int successCount, int failedCount) {
        // Progress shows 100 when anything was saved; the hide posted next then resets the bar to
        // 0 and hides it.
        postDownloadProgress2(successCount > 0 ? 100 : 0);
        hideDownloadProgressOnUi();
        // The flag is cleared before the context check, so a detached fragment does not stay stuck
        // in the downloading state.
        isDownloading = false;

        Context context = getContext();
        if (context == null) {
            return;
        }

        String msg;
        // All saved gives success, some saved gives partial success with both counts, and none
        // saved gives failure; zero results give failure.
        if (successCount > 0 && failedCount == 0) {
            msg = getString(com.welveto.custom.R.string.download_record_succeed);
        } else if (successCount > 0) {
            msg = getString(com.welveto.custom.R.string.download_record_partial_success, successCount, failedCount);
        } else {
            msg = getString(com.welveto.custom.R.string.download_record_failed);
        }

        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_LONG).show();
        TGLog.i(TAG, "[download] finish, success=" + successCount + ", failed=" + failedCount);
    }

    public final void scanDownloadedFiles(@NonNull List<String> filePaths) {
        Context context = getContext();
        if (context == null || filePaths.isEmpty()) {
            return;
        }

        List<String> existingFilePaths = new ArrayList<>();
        for (String path : filePaths) {
            // Only absolute paths starting with the separator are scanned; null or relative
            // entries are dropped.
            if (path != null && path.startsWith(File.separator)) {
                existingFilePaths.add(path);
            }
        }
        if (existingFilePaths.isEmpty()) {
            return;
        }

        // The scan runs asynchronously, and its callback only logs each scanned path and uri.
        MediaScannerConnection.scanFile(
                context,
                existingFilePaths.toArray(new String[0]),
                null,
                (scannedPath, uri) -> TGLog.i(TAG, "[download] media scan path=" + scannedPath + ", uri=" + uri)
        );
    }

    public final void bindNoCardLayout(View view) {
        // Views are looked up in the fragment's layout; missing ones stay null and their click
        // listeners are skipped.
        mNoCardLayoutView = view.findViewById(com.tg.app.R.id.ll_playback_view_sdcard_no_card_upgrade);
        mCloudEntryView = view.findViewById(com.tg.app.R.id.sdcard_no_card_cloud_entry);
        updateCloudEntryVisibility();
        View solutionView = view.findViewById(com.tg.app.R.id.btn_playback_sdcard_solution);
        if (solutionView != null) {
            solutionView.setOnClickListener(this::onSdCardSolutionClick);
        }
        View cloudView = view.findViewById(com.tg.app.R.id.btn_playback_sdcard_learn_cloud);
        if (cloudView != null) {
            cloudView.setOnClickListener(this::onLearnCloudClick);
        }
        // The overlay starts hidden until refreshNoCardLayout decides.
        hideNoCardLayout();
    }

    public final void updateCloudEntryVisibility() {
        if (mCloudEntryView == null) {
            return;
        }
        // 设备有存储或已有云存储服务时显示云存储入口。
        boolean cloudCapable = mDeviceItem != null
                && (mDeviceItem.haveStorage
                || mDeviceItem.findService("CLOUD_SERVICE_STORAGE") != null);
        // Without a device item the entry is hidden.
        mCloudEntryView.setVisibility(cloudCapable ? View.VISIBLE : View.GONE);
    }

    public final void onSdCardSolutionClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DeviceViewActivity) {
            ((DeviceViewActivity) activity).openSdCardNoCardSolutionPage();
        }
    }

    public final void onLearnCloudClick(View view) {
        // The click is reported before the upgrade page opens.
        SdCardEventReporter.report(mDeviceItem, "no_card_click_upgrade");
        openCloudStorageUpgradePage();
    }

    public final void setSdCardNoCardSolutionVisible(boolean visible) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DeviceViewActivity) {
            ((DeviceViewActivity) activity).setSdCardNoCardSolutionVisible(visible);
        }
    }

    /**
     * seek 前配置缓冲：AOV 设备使用 AOV 配置，多路播放关闭 OffOnStart 缓冲。
     */
    public final void configureSeekBuffering(String reason) {
        // AOV devices take their own settings regardless of play mode.
        if (DeviceItemHelper.isAovDevice(mDeviceItem)) {
            configureAovBuffering(reason);
            return;
        }
        // Single-play mode, or no view, leaves buffering unchanged.
        if (cameraPlayerView == null || cameraPlayerView.isSinglePlayModeForSDCard()) {
            return;
        }

        // Multi-channel playback sets the OffOnStart threshold to Long.MAX_VALUE.
        VideoBufferingConfigure.setOffOnStartThreshold(NO_OFF_ON_START_LIMIT);
        TGLog.i(TAG, "[sdcard-multi-buffer] configure, reason = " + reason
                + ", directDispatch = true");
    }

    public final void configureAovBuffering(String reason) {
        if (!DeviceItemHelper.isAovDevice(mDeviceItem)) {
            return;
        }
        // AOV values: threshold 300, adaptive range 200 to 500, and OffOnStart at Long.MAX_VALUE.
        VideoBufferingConfigure.setEnableDynamicFrameInterval(true);
        VideoBufferingConfigure.setThreshold(AOV_THRESHOLD_MS);
        VideoBufferingConfigure.setMinAdaptiveThreshold(AOV_MIN_THRESHOLD_MS);
        VideoBufferingConfigure.setMaxAdaptiveThreshold(AOV_THRESHOLD_MS + 200);
        VideoBufferingConfigure.setOffOnStartThreshold(Long.MAX_VALUE);
        TGLog.i(TAG, "[sdcard-aov-buffer] configure, reason = " + reason
                + ", threshold = " + AOV_THRESHOLD_MS
                + ", min = " + AOV_MIN_THRESHOLD_MS
                + ", max = " + (AOV_THRESHOLD_MS + 200)
                + ", directDispatch = true, dynamicFrameInterval = true");
    }

    public final void restoreBufferDefaults(String reason) {
        // Only the cases that configureSeekBuffering or configureAovBuffering change, AOV devices
        // or multi-channel views, get the defaults back.
        boolean multiChannel = cameraPlayerView != null
                && !cameraPlayerView.isSinglePlayModeForSDCard();
        if (!DeviceItemHelper.isAovDevice(mDeviceItem) && !multiChannel) {
            return;
        }
        // Defaults: dynamic interval off, threshold 1000, adaptive range 500 to 1000, and
        // OffOnStart 2000.
        VideoBufferingConfigure.setEnableDynamicFrameInterval(false);
        VideoBufferingConfigure.setThreshold(1000L);
        VideoBufferingConfigure.setMinAdaptiveThreshold(500L);
        VideoBufferingConfigure.setMaxAdaptiveThreshold(1000L);
        VideoBufferingConfigure.setOffOnStartThreshold(2000L);
        TGLog.i(TAG, "[sdcard-aov-buffer] restore defaults, reason = " + reason);
    }

    public final boolean shouldShowNoCardLayout() {
        // The overlay shows when not suppressed and the resolved size is a no-card value, so -999
        // alone never shows it.
        return !isNoCardLayoutSuppressed() && isNoSdCardState(resolveSdCardSize());
    }

    public final boolean hasCloudSentryService() {
        // Used only in the no-card log in refreshNoCardLayout.
        boolean hasService = DeviceItemHelper.isHasCloudSentryServer(mDeviceItem);
        return hasService;
    }

    public final boolean hasCloudSentryCapability() {
        boolean hasService = DeviceItemHelper.isHasCloudSentryServerFlag(mDeviceItem);

        return hasService;
    }

    public final int fetchLastResolvedSdCardTotal() {
        // The device activity is checked first, then any camera base activity; other hosts give
        // the unset value.
        FragmentActivity activity = getActivity();
        if (activity instanceof DeviceViewActivity) {
            return ((DeviceViewActivity) activity).getLastResolvedSdCardTotal();
        }
        if (activity instanceof CameraBaseActivity) {
            return ((CameraBaseActivity) activity).getLastResolvedSdCardTotal();
        }
        return UNSET_SD_CARD_TOTAL;
    }

    public final void setLastResolvedSdCardTotal(int sdCardTotal) {
        // Values above -999 are stored, so 0 and 32 are kept, while -999 and the unset value leave
        // the cache unchanged.
        if (sdCardTotal > SD_CARD_NOT_EXIST) {
            mLastResolvedSdCardTotal = sdCardTotal;
        }
    }

    /**
     * 创建设备侧回放对象：优先由 DeviceViewActivity 提供。
     */
    public final void ensurePlaybackCreated() {
        // The device activity supplies a shared instance; otherwise one is built from the context,
        // the current activity or the application context, in that order.
        if (mTGPlayback == null) {
            if (getActivity() instanceof DeviceViewActivity) {
                mTGPlayback = ((DeviceViewActivity) getActivity()).getOrCreateSdCardPlayback(mDeviceItem);
            } else {
                Context context = getContext();
                if (context == null) {
                    context = TGApplicationBase.getInstance().getCurrentActivity();
                }
                if (context == null) {
                    context = TGApplicationBase.getApplicationContext();
                }
                mTGPlayback = new DeviceSdCardPlayback(context, mDeviceItem, true);
            }
            // The Wi-Fi flag is set only when the object is first created here.
            mTGPlayback.setWifiDevice(SdCardPlayBackFragment.isWifiDevice(mDeviceItem));
        }
    }

    /**
     * Left empty; timeline progress in this class comes through onMediaCloudPlayUpdated.
     */
    @Override
    public void onMediaPlayUpdated(long ptsMs) {
    }

    @Override
    public boolean shouldRequestRecordListRegardlessOfSdCardState() {
        // The host is asked to request the list whatever the card state; getRecordList still
        // applies its own missing-card gate.
        return true;
    }
}
