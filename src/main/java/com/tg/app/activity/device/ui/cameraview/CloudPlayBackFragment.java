/*
 * Drives cloud-recording playback for one day: it requests the record list, fills the event and
 * time-rule lists, places the timeline, and turns timeline choices into seeks on a CloudPlayback.
 * Progress comes back as player timestamps, from the player view and, while an explicit-files seek
 * settles, from the playback's decoder consumer; these move the timeline, detect playback running
 * past the active event, and trigger jumps. Most jumps to a later part or event go through
 * dispatchAutoJump, which sets pendingAutoJumpSeekTime and calls seek. seek resolves the event for
 * the target second, applies a preview start or a 5-second backoff, and restarts the data source.
 * Fields such as nowTimeValue, activeEvent, the explicit-seek stabilization fields and the
 * suppression flags are shared by these callbacks, several of which hop to the UI thread through
 * TGThreadPool first. It also downloads events to the DCIM folder, shows the storage purchase
 * guidance and shows the service banner.
 */
package com.tg.app.activity.device.ui.cameraview;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.blankj.utilcode.util.TimeUtils;
import com.ixdevex.icam.core.widget.dialog.AppDialog;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.R;
import com.tg.app.bean.TimeLapseAVFrames;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.playback.CloudPlayback;
import com.tg.app.playback.CloudPlaybackUtcTimestampNormalizer;
import com.tg.app.playback.PlaybackTimeZoneHelper;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.media.OnMediaPlayListener;
import java.text.DateFormat;
import java.util.TimeZone;
import com.tg.app.playback.CloudPlaybackEventTransitionPolicy;
import com.tg.app.view.EventDisplayMode;
import com.tg.appcommon.android.TGToast;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.camera.Camera;
import com.tg.app.sdk.DeviceCloudPlayBackFragment;
import com.tg.oss.TimelapseFilesHelper;
import java.util.Collections;
import android.widget.RelativeLayout;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.UriUtil;
import com.tg.app.view.ACPlayBackView;
import com.tg.message.adapter.MessageDateAdapter;
import android.os.SystemClock;
import com.tg.app.view.CameraPlayerSingleView;
import com.ixdevex.icam.core.widget.dialog.AppAlertDialog;
import com.tg.app.helper.CarWatchTimeHelper;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.data.http.entity.WatchTime;
import java.util.List;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import com.brirolin.core.backend.service.request.HttpResponse;
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader;
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource;
import com.tg.app.util.DateUtils;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.icam.appcommon.android.AppUtil;
import java.io.File;
import android.widget.Toast;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.request.Http;
import com.tg.app.helper.PopupWindowMockHelper;
import com.tg.app.helper.RewardAdMockHelper;
import com.tg.app.playback.TGPlayback;
import com.tg.app.widget.DownloadProgressDialog;
import com.tg.appcommon.android.ImageUtils;
import com.tg.data.bean.DeviceItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import kotlin.Unit;

/**
 * 云回放界面
 * 显示时间轴和录像分段
 */
public class CloudPlayBackFragment extends PlayBackBaseFragment implements PlaybackViewListener, OnMediaPlayListener {
    public static final String AUTO_JUMP_NEXT_PART_TAG = "[auto-jump-next-part]";
    public static final long PLAYBACK_CHECK_DELAY_MS = 1500L;
    /**
     * canAutoJumpToTime treats this code, or the message "Seek trimmed all data" in any case, as
     * seek data that was trimmed away; the source-error and download paths then move on to later
     * data instead of failing.
     */
    public static final int ERROR_CODE_RECORD_UNAVAILABLE = 1283;
    /**
     * isFileNotFoundError treats this code, or the trimmed message "File not found" in any case,
     * as a missing file.
     */
    public static final int HTTP_NOT_FOUND_CODE = 404;
    /** "File not found" 文件不存在的错误消息关键字 */
    public static final String FILE_NOT_FOUND_MESSAGE = "File not found";
    public static final int AUTO_JUMP_LOOKAHEAD_SECONDS = 5;
    public static final int PLAYBACK_RETRY_LIMIT = 10;
    public static final String CLOUD_GAP_DEBUG_TAG = "[cloud-gap-debug]";
    public static final long EXPLICIT_END_POLL_INTERVAL_MS = 30L;
    public static final long SEEK_SETTLE_DELAY_MS = 500L;
    public static final long EXPLICIT_SEEK_TIMEOUT_MS = 3000L;
    public static final String SEEK_TRIMMED_ALL_DATA_MESSAGE = "Seek trimmed all data";
    public static final String LOG_TAG = "CloudPlayBackFragmentTAG";

    public ImageView statusImageView;
    public TextView statusTextView;
    /** 待刷新的录像日期；刷新到该日期时即使未在播放也会收起加载 */
    public String pendingRefreshRecordDay;
    public TextView hintTextView;
    /**
     * 当前活动的时间轴事件对象。
     */
    @Nullable
    public EventMessageBean activeEvent;
    public View statusView;
    /** 录像列表首项的结束时间（秒） */
    public int recordEndTime;
    @Nullable
    public String pendingSeekSource;
    public AppDialog appDialog;
    /**
     * True while the user scrolls the time rule or a new day starts loading. While it is set,
     * autoScrollFunc stops reposting itself and applyPlaybackUtcUpdate ignores player timestamps,
     * so they cannot pull the timeline back. onPlayTime and releasePlaybackSelectorInteraction
     * reset it.
     */
    public boolean isPlaybackEndNotified = false;
    // 记录当前获取录像的日期
    public String currentGettingRecordDay = "";
    /**
     * Marks the next play-end callback in onMediaPlayChanged as caused by a seek, pause or jump
     * from this class rather than by the media running out. onMediaPlayChanged clears it on the
     * first such callback and then jumps only if shouldAutoJumpAtPlaybackEnd finds the active
     * event at its end. A callback with end true also clears it.
     */
    public boolean suppressCloudAutoJumpOnPlayEnd = false;
    /**
     * Second last pushed to the time rule by applyPlaybackUtcUpdate; -1 means none. onPlayTime
     * ignores, once, a call with this same second when neither the auto nor the event-click flag
     * is set, so a timestamp echo does not start a new seek.
     */
    public int autoJumpPendingIndex = -1;
    /**
     * Target second of an auto jump in progress, set by dispatchAutoJump before it moves the time
     * rule and calls seek; -1 means none. While it is set, the play-end status is suppressed and
     * seek keeps the exact second instead of backing off 5 seconds. seek resets it after reading
     * it.
     */
    public int pendingAutoJumpSeekTime = -1;
    /**
     * requestedSeekSecond and previewSeekSecond hold a single-point preview planned by
     * planSinglePointPreview: the second the user asked for and the earlier second playback should
     * start from. resolvePendingSinglePointPreviewPlayTimeMs reads both and resets them to -1.
     */
    public int requestedSeekSecond = -1;
    public int previewSeekSecond = -1;
    /**
     * Time-rule second seen by the previous timeRuleJumpNextFunc step. When the same second comes
     * again, the rule did not move, and the next step goes 10 seconds ahead instead of 5.
     */
    public int lastTimeRuleTime = -1;
    /**
     * Elapsed-realtime deadline, 500 ms after releasePlaybackSelectorInteraction. Until it passes,
     * shouldSuppressSelectorInteraction makes manual onPlayTime and onTimeScrolled calls return
     * early.
     */
    public long selectorSuppressUntilMs = 0L;
    /**
     * Second at which the active event's playback was started or adopted from a timestamp; -1 when
     * no event is active. It is passed to the explicit-seek progress policy and written to the
     * traces.
     */
    public int activeSeekSecond = -1;
    /**
     * explicitFilesActive, explicitSeekStartElapsedMs and overflowSecond form the explicit-seek
     * stabilization state that updateActiveCloudPlaybackEvent starts for an explicit-files event.
     * While it runs, the decoder timestamp consumer is registered and timestamps outside the seek
     * window may be ignored. overflowSecond keeps the highest such second, or -1 when there is
     * none. clearExplicitSeekStabilization resets all three.
     */
    public boolean explicitFilesActive = false;
    public long explicitSeekStartElapsedMs = 0L;
    public int overflowSecond = -1;
    /**
     * Playback UTC in ms, reported when explicit-files decoding ran empty at the playback end.
     * checkExplicitFilesDecodeEmpty uses it as the base for the next jump; 0 means unknown.
     */
    public long decodeEmptyPlaybackUtcMs = 0L;
    /**
     * blockedStartSecond and blockedStartElapsedMs record the start of an explicit-files event
     * whose full replay completed without frames, and when that happened. For 3000 ms afterwards,
     * a plain manual replay of that event skips to the next playable event in
     * tryExplicitEmptyCompleteReplay. -1 and 0 mean nothing is recorded.
     */
    public int blockedStartSecond = -1;
    public long blockedStartElapsedMs = 0L;
    /**
     * Poll posted on the main handler by onPlaybackExplicitFilesDecodeEmpty; it reposts itself
     * every 30 ms while video frames stay buffered. Because it is a single instance,
     * removeCallbacks can cancel it.
     */
    public final Runnable explicitPlaybackEndPollRunnable = this::checkExplicitFilesDecodeEmpty;
    /**
     * Handed to the playback only while explicit-seek stabilization runs (see
     * setPlayerUtcUpdateEnabled). Its timestamps enter handlePlaybackUtcUpdated with the source
     * "explicit-seek-decoder".
     */
    public final Consumer<Long> playerUtcTimestampConsumer = this::handleSeekResult;
    /**
     * Shown when a selected event falls in the locked part of a prestore day. Its purchase action
     * opens the service page, and bindListeners hides the player cover when it disappears.
     */
    public final StoragePurchaseGuidanceDialog storagePurchaseGuidanceDialog =
            new StoragePurchaseGuidanceDialog(this::onStoragePurchaseRequested);
    public int pendingPlaybackSecond = -1;

    /**
     * Static forwarders: each calls the instance method of the same name on the given fragment and
     * does nothing else.
     */
    public static void callApplyPlaybackState(CloudPlayBackFragment fragment, boolean state) {
        fragment.applyPlaybackState(state);
    }

    public static int callFindNextEventIndexWithOssId(CloudPlayBackFragment fragment, int targetStartSecond) {
        return fragment.findNextEventIndexWithOssId(targetStartSecond);
    }

    /**
     * Shows the bottom controls only in portrait, when the device has cloud storage (haveStorage),
     * an inPrestore day or isSupportStorage4GDevice support, and the day is not locked.
     */
    private void updateBottomControlVisibility() {
        boolean isPrestore = DeviceHelper.isSupportStorage4GDevice(mDeviceItem);
        boolean isGSRecord = mDeviceItem != null && mRecordDay != null
                && DeviceHelper.inPrestore(mDeviceItem, mRecordDay);
        boolean shouldShow = (hasCloudService() || isGSRecord || isPrestore)
                && !isDayLockedByCurrent();
        if (bottomControlView != null) {
            bottomControlView.setVisibility(isLandscape || !shouldShow ? View.GONE : View.VISIBLE);
        }
    }

    public static void callUpdateActivePlaybackSecond(CloudPlayBackFragment fragment, int second) {
        fragment.updateActivePlaybackSecond(second);
    }

    /**
     * Parses the event's start or end text, in "yyyy-MM-dd HH:mm:ss" form, to epoch ms in
     * mTimeZone. A null event or empty text gives 0, which the explicit-file matchers then receive
     * as the event bound.
     */
    private long getEventTimeMillis(@Nullable EventMessageBean event, boolean isStart) {
        if (event == null) {
            return 0L;
        }
        String timeText = isStart ? event.getStart_time() : event.getEnd_time();
        if (TextUtils.isEmpty(timeText)) {
            return 0L;
        }
        // The format is cloned before setTimeZone, so the instance TimeUtils caches keeps its own
        // zone.
        DateFormat format = (DateFormat) TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone();
        TimeZone timeZone = mTimeZone;
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return TimeUtils.string2Millis(timeText, format);
    }

    // 摄像头正常且有录像时才允许截图
    private void updateScreenshotEnabled() {
        if (screenshotGroup != null) {
            boolean enabled = isCameraNormalStatus() && !timeRuleList.isEmpty();
            screenshotGroup.setEnabled(enabled);
            screenshotGroup.setAlpha(enabled ? 1.0F : 0.3F);
        }
    }

    // 摄像头正常、有录像且未暂停时才允许录屏
    private void updateScreenCapEnabled() {
        if (screenCapGroup != null) {
            boolean enabled = isCameraNormalStatus() && !timeRuleList.isEmpty() && !isPlaybackPause;
            screenCapGroup.setEnabled(enabled);
            screenCapGroup.setAlpha(enabled ? 1.0F : 0.3F);
        }
    }

    public static boolean callCanAutoJumpToTime(CloudPlayBackFragment fragment, int targetStartSecond, String reason) {
        return fragment.canAutoJumpToTime(targetStartSecond, reason);
    }

    public static void callPrepareCloudRecordLoad(CloudPlayBackFragment fragment) {
        fragment.prepareCloudRecordLoad();
    }

    /**
     * Pushes the freshly loaded lists to the playback view and picks where playback starts. An
     * empty day stops playback and shows the empty state. A pending jump time comes next. Today's
     * list idles at its first item's end when not playing. Otherwise playback starts at the first
     * event or time part.
     */
    private void refreshPlaybackUi() {
        // A day refresh requested through pendingRefreshRecordDay is consumed here, and it lets
        // the empty case hide loading even when playback is not running.
        boolean isPendingDay = pendingRefreshRecordDay != null && pendingRefreshRecordDay.equals(mRecordDay);
        if (isPendingDay) {
            pendingRefreshRecordDay = null;
        }
        playBackView.setEventList(eventList);
        playBackView.setTimePartList(timeRuleList);
        hideStatus();
        updateScreenshotEnabled();
        updateScreenCapEnabled();
        // Emptiness is judged by the list the view shows: events in list mode, time parts
        // otherwise. Note that && binds tighter than || here.
        if (playBackView.isListMode() && eventList.isEmpty() || !playBackView.isListMode() && timeRuleList.isEmpty()) {
            if (cameraPlayerView != null && (mIsPlaybackRunning || isPendingDay)) {
                ActivityHelper.hideLoading(getActivity(), cameraPlayerView);
                stopPlaybackOnEmptyList();
            }
            if (mDeviceItem != null && mServiceShowErrorView.getVisibility() != View.VISIBLE) {
                showEmptyDataStatus();
            }
            // 86400 is the number of seconds in a day, so the cursor sits at the day's end.
            playBackView.setCurrentTime(86400, false);
            return;
        }
        // The first item's end, taken from the list that matches the display mode, becomes the
        // end-of-record limit.
        recordEndTime = playBackView.isListMode() ? eventList.get(0).getEndTimeSec() : timeRuleList.get(0).endTime;
        TGLog.d("endTime " + recordEndTime);
        TGLog.d("getRecordList mJumpEventTime = " + mJumpEventTime + ",mTimeZone = " + mTimeZone
                + ", mIsPlayblackRunning = " + mIsPlaybackRunning);
        // mJumpEventTimeBak holds a jump time that setJumpEventTime kept when a later empty value
        // arrived. Both are cleared after use, so the jump happens once.
        String jumpEventTime = !TextUtils.isEmpty(mJumpEventTime) ? mJumpEventTime : mJumpEventTimeBak;
        TGLog.d(LOG_TAG, "[refreshUi] mJumpEventTime=" + mJumpEventTime + ", mJumpEventTimeBak=" + mJumpEventTimeBak);
        if (!TextUtils.isEmpty(jumpEventTime)) {
            int secondDay = DateUtil.getSecondDay(jumpEventTime);
            TGLog.d(LOG_TAG, "[refreshUi] \u4f7f\u7528\u8df3\u8f6c\u65f6\u95f4: " + jumpEventTime + " -> "
                    + DateUtil.formatTimeHHmmss(secondDay));
            mIsPlaybackRunning = true;
            playBackView.setCurrentTimeJump(secondDay, true);
            mJumpEventTime = "";
            mJumpEventTimeBak = "";
            return;
        }
        // 当天且未在播放时停在最新录像末尾
        if (TextUtils.equals(mRecordDay, DateUtil.getLastSomeDate(0, mTimeZone)) && !mIsPlaybackRunning) {
            playBackView.setCurrentTime(recordEndTime, false);
            return;
        }
        // Falls back to the first event's start, then the first time part's start, then 0.
        int startSecond = 0;
        if (!eventList.isEmpty()) {
            startSecond = eventList.get(0).getStartTimeSec();
        } else if (!timeRuleList.isEmpty()) {
            startSecond = timeRuleList.get(0).startTime;
        }
        TGLog.d(LOG_TAG, "[refreshUi] \u4f7f\u7528\u9ed8\u8ba4\u65f6\u95f4: " + DateUtil.formatTimeHHmmss(startSecond)
                + " (" + startSecond + "), isListMode = " + playBackView.isListMode()
                + ", eventListSize = " + eventList.size());
        mIsPlaybackRunning = true;
        playBackView.setCurrentTime(startSecond, true);
    }

    /**
     * Makes an event observed through a timestamp the active one without a new seek. It updates
     * activeEvent and activeSeekSecond, tells the CloudPlayback, and ends any explicit-seek
     * stabilization.
     */
    public void adoptActiveCloudPlaybackEvent(@Nullable EventMessageBean event, int second, String source) {
        activeEvent = event;
        activeSeekSecond = second;
        syncCurrentPlayEventToPlayback(event);
        TGLog.d(LOG_TAG, AUTO_JUMP_NEXT_PART_TAG
                + " stage=active-playback-event-adopt"
                + ", reason=" + source
                + ", playbackSecond=" + second
                + ", playbackText=" + (second >= 0 ? DateUtil.formatTimeHHmmss(second) : "-1")
                + ", activeEvent=" + event);
        clearExplicitSeekStabilization("runtime-playback-event-adopt");
    }

    @Override
    public void autoScrollFunc() {
        // getPlayType returns 2 in this class, so the timer-driven scroll is stopped here and the
        // timeline follows player timestamps instead, unless a subclass changes the play type.
        if (getPlayType() == 2) {
            mPlaybackRunnableHelper.removeAutoScrollRunnable();
            return;
        }
        // Only a running, unpaused playback not interrupted by scrolling keeps the timer going;
        // any other state removes it at the end.
        if (mIsPlaybackRunning && !isPlaybackEndNotified && mTGPlayback != null && !isPlaybackPause) {
            curTimeValue = nowTimeValue;
            TGLog.i(LOG_TAG, "nowTimeValue " + nowTimeValue + " endTime " + recordEndTime);
            // Reaching recordEndTime ends playback, except during an auto-jump window, where the
            // jump target takes over.
            if (nowTimeValue >= recordEndTime) {
                if (hasPendingAutoJumpSeek()) {
                    TGLog.d(LOG_TAG, "suppress play-end status in auto jump window, nowTimeValue=" + nowTimeValue
                            + ", endTime=" + recordEndTime + ", pendingAutoJumpSeekTime=" + pendingAutoJumpSeekTime);
                    return;
                }
                // 播放到录像末尾，停止回放
                onPlaybackPause();
                if (mCamera != null) {
                    mCamera.playback_Stop();
                }
                if (playBackView.getTimeRuleView() != null) {
                    playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                }
                playBackView.scrollEventTime(nowTimeValue, false, false);
                // Drops every pending main-handler callback, including any posted jump or poll,
                // before the end status is shown.
                TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
                cameraPlayerView.setPlayerStatus(11);
                return;
            }
            // In list mode checkPlayPause may rewind to the event start and pause; in that case no
            // scroll is posted.
            if (!checkPlayPause(nowTimeValue)) {
                playBackView.scrollEventTime(nowTimeValue, false, false);
                playBackView.setCurrentTime(nowTimeValue, false);
                if (mTGPlayback.isContainsTime(nowTimeValue)) {
                    // The next tick comes after 1000/speed ms, e.g. 500 ms at speed 2.
                    mPlaybackRunnableHelper.postDelayedForAutoScrollRunnable(1000 / mTGPlayback.getSpeed());
                    return;
                }
                // Outside recorded time but within 5 seconds of it, polling continues at 1000 ms;
                // further away the timer is not reposted.
                if (mTGPlayback.isContainsTime(nowTimeValue + 5)) {
                    mPlaybackRunnableHelper.postDelayedForAutoScrollRunnable(1000L);
                }
            }
            return;
        }
        mPlaybackRunnableHelper.removeAutoScrollRunnable();
    }

    /**
     * Converts a second of mRecordDay into epoch ms in mTimeZone through PlaybackTimeZoneHelper.
     * Passing 0 gives the day start, which seek uses as its lower clamp.
     */
    public long buildPlaybackTargetTimeMs(int timeSe) {
        return PlaybackTimeZoneHelper.buildPlaybackTimeMs(mRecordDay, timeSe, mTimeZone);
    }

    /**
     * seek, dispatchAutoJump, onPause and onMediaPlayChanged call this first, so a stale
     * decode-empty poll cannot jump after the state has moved on.
     */
    public void cancelExplicitPlaybackEndPoll() {
        TGThreadPool.getMainHandler().removeCallbacks(explicitPlaybackEndPollRunnable);
        decodeEmptyPlaybackUtcMs = 0L;
    }

    /**
     * 列表模式下播放到当前事件末尾时，回到事件开头并暂停
     */
    public boolean checkPlayPause(int time) {
        EventMessageBean playEvent = playBackView.getPlayEvent();
        if (playBackView.isListMode() && playEvent != null) {
            int startTimeSec = playEvent.getStartTimeSec();
            int endTimeSec = playEvent.getEndTimeSec();
            TGLog.d("\u6682\u505c\u64ad\u653e", "time " + nowTimeValue + ",start " + startTimeSec + ",end " + endTimeSec);
            // Example: with an event of 100–160 s and time 160, nowTimeValue rewinds to 100, the
            // player pauses and the controls show. Returning true tells the caller not to advance.
            if (time >= endTimeSec) {
                nowTimeValue = startTimeSec;
                playBackView.scrollEventTime(startTimeSec, false, false);
                playBackView.setCurrentTime(nowTimeValue, false);
                cameraPlayerView.getPlayerView().pause();
                playBackControl(true);
                cameraPlayerView.showPlaybackControl();
                return true;
            }
        }
        return false;
    }

    /**
     * Forgets the active event, so play-end and overflow checks have no event to act on until the
     * next seek sets one.
     */
    public void clearActiveCloudPlaybackEvent() {
        activeEvent = null;
        activeSeekSecond = -1;
        clearExplicitSeekStabilization("clear-active-event");
    }

    public void clearPendingAutoJumpSeekTime() {
        pendingAutoJumpSeekTime = -1;
    }

    @Override
    public void configurationView(int time) {
        super.configurationView(time);
        updateBottomControlVisibility();
    }

    @Override
    public void createTGPlayback() {
        if (mCamera != null) {
            mTGPlayback = new CloudPlayback(getContext(), mCamera);
            mTGPlayback.setDeviceItem(mDeviceItem);
            mTGPlayback.setWifiDevice(DeviceHelper.isWifiDevice(mDeviceItem));
            // A new playback starts without a timestamp consumer; this attaches or detaches it to
            // match explicitFilesActive.
            syncExplicitSeekPlaybackUtcFallbackListenerState();
        }
    }

    @Override
    public PlayBackBaseFragment.DateUiStyle dateUiStyle() {
        return PlayBackBaseFragment.DateUiStyle.CALENDAR;
    }

    @Override
    public void fixVideoFrame(TimeLapseAVFrames frames) {
        getTGPlayback().fixVideoFrame(frames);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.play_back_cloud_fragment;
    }

    /**
     * Starts loading the record list for a day, or shows why none can be loaded. The response
     * arrives later in onPlaybackRecordListResp.
     */
    @Override
    public void getRecordList(String recordDay) {
        // 如果正在获取相同日期的录像列表，则忽略本次请求
        if (currentGettingRecordDay != null && currentGettingRecordDay.equals(recordDay)) {
            TGLog.i(LOG_TAG, "[getRecordList] ignore this request \"" + recordDay + "\", because already requesting ...");
            return;
        }

        // An empty argument keeps the current mRecordDay.
        if (!StringUtils.isEmpty(recordDay)) {
            mRecordDay = recordDay;
        }
        // 重置Timeline 列表，以免对新的录像列表造成影响
        eventList.clear();
        playBackView.setEventList(eventList);
        boolean isPrestore = DeviceHelper.inPrestore(mDeviceItem, mRecordDay);
        boolean isSupportStorage = DeviceHelper.isSupportStorage4GDevice(mDeviceItem);
        if (mTGPlayback != null) {
            // Loading needs storage-4G support, cloud service or a prestore day. Car-primary
            // devices get setCarPrimaryService instead and send no request.
            if (isSupportStorage || hasCloudService() || isPrestore) {
                if (DeviceHelper.isCarPrimary(mDeviceItem)) {
                    setCarPrimaryService();
                    return;
                } else {
                    showLoadingStatus();
                    if (mIsPlaybackRunning) {
                        ActivityHelper.showLoading(getActivity(), cameraPlayerView);
                    }
                    // Stored only when a list request is issued; the response clears it.
                    currentGettingRecordDay = mRecordDay;
                    mTGPlayback.getRecordList(mRecordDay);
                }
            } else {
                // Without any service, only a running playback shows the no-service status, and
                // the no-service view is skipped in landscape.
                if (mIsPlaybackRunning) {
                    if(!isLandscape){
                        cloudNoneService();
                    }

                    if (DeviceHelper.isLamp(mDeviceItem)) {
                        cameraPlayerView.setPlayerStatus(23);
                    } else {
                        cameraPlayerView.setPlayerStatus(7);
                    }
                }
            }
        }
        if (cameraPlayerView != null) {
            cameraPlayerView.setDateLine(mRecordDay);
        }
    }

    /**
     * Normalizes a player timestamp to epoch ms and applies it on the UI thread. A result of 0 or
     * less, or a missing view, drops the update. The raw value is passed along for tracing.
     */
    public final void handlePlaybackUtcUpdated(long utcTime, String source) {
        long normalizedMs = CloudPlaybackUtcTimestampNormalizer.normalizeToMillis(utcTime);
        if (normalizedMs > 0L && playBackView != null) {
            TGThreadPool.executeOnUiThread(() -> applyPlaybackUtcUpdate(utcTime, normalizedMs, source));
        }
    }

    public final void handlePlaybackUtcUpdatedFromCloudPlaySeconds(long utcSeconds, String source) {
        // 小于该值的不是有效的 epoch 秒
        if (utcSeconds < 1000000000L) {
            return;
        }
        // Example: 1,700,000,000 s becomes 1,700,000,000,000 ms; a second-of-day value such as
        // 3600 was rejected above.
        handlePlaybackUtcUpdated(utcSeconds * 1000L, source);
    }

    /**
     * Exact match only: an event starting at 3600 matches 3600 but not 3601.
     */
    public boolean isPlaybackTimeAtEventStart(@Nullable EventMessageBean event, int time) {
        return event != null && event.getStartTimeSec() == time;
    }

    public void markSuppressCloudAutoJumpOnPlayEndCallback() {
        suppressCloudAutoJumpOnPlayEnd = true;
    }

    /**
     * After the base setup, picks the start state. Foreign-ICCID devices get no video, and
     * car-primary devices get their playback status and buy button. Other devices load the record
     * list once the entry animation flag is set and a storage service covers the unlocked day.
     * Devices with no service of any kind get the no-service view whatever that flag is.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateMediaBuffer();

        if (DeviceHelper.isDeviceForeignIccid(mDeviceItem)) {
            setVideoNone();
            return;
        }
        // 适配车载产品角色
        if(DeviceHelper.isCarPrimary(mDeviceItem)) {
            showCarPrimaryPlayback();
            playBackView.setBuyCloudServiceShow(true, (cameraPlayerView != null && cameraPlayerView.isMultiChannels()));
            return;
        }
        boolean isPrestore = DeviceHelper.isSupportStorage4GDevice(mDeviceItem);
        boolean isGSRecord = DeviceHelper.inPrestore(mDeviceItem, mRecordDay);
        if (mIsAnimationsStart
                && (hasCloudService() || isGSRecord || isPrestore)
                && !isDayLockedByCurrent()) {
            getRecordList(mRecordDay);
        }
        if (!isPrestore && !hasCloudService() && !isGSRecord) {
            cloudNoneService();
        }
    }

    @Override
    public void onCalendarDateChanged() {
        prepareCloudRecordLoad();
    }

    /**
     * Reports explicit-files data that completed without frames. Non-positive times are ignored,
     * and the handling runs on the UI thread in handleExplicitFilesCompleted.
     */
    public void onCloudPlaybackExplicitFilesCompletedWithoutFrames(long targetPlaybackMs, @NonNull String reason) {
        if (getPlayType() != 2 || targetPlaybackMs <= 0) {
            return;
        }
        TGThreadPool.executeOnUiThread(() -> handleExplicitFilesCompleted(targetPlaybackMs, reason));
    }

    private static final String TAG = "CloudPlayBackFragmentTAG";

    public int endTime;

    /**
     * Decides whether a playback source error is handled by jumping on. A trimmed-seek error goes
     * straight to onPlaybackSeekDataInvalid. A file-not-found error jumps when the current event
     * uses explicit files, or when playback sits near the current event's end and an
     * explicit-files event starts within 5 seconds. Returns true when a jump was scheduled, false
     * to leave the error to the caller.
     */
    public boolean onCloudPlaybackSourceError(long timeMs, int code, @Nullable String message) {
        if (getPlayType() != 2 || timeMs <= 0) {
            return false;
        }
        if (canAutoJumpToTime(code, message)) {
            logSeekTrimEmpty("source-error", timeMs, code, message);
            onPlaybackSeekDataInvalid(timeMs);
            return true;
        }

        if (!isFileNotFoundError(code, message)) {
            return false;
        }

        // failureSecond is the error time as a second of the day in mTimeZone.
        int failureSecond = DateUtil.getSecondDay(timeMs, mTimeZone);
        EventMessageBean currentEvent = resolvePlayEventForPlayback(failureSecond);
        EventMessageBean nextEvent = findNextPlayEvent(currentEvent);
        // nextEvent is the plain next event in the lookup list; nextAutoJumpEvent comes from
        // resolveNextPlayEvent, which uses the continuation event for non-explicit events.
        EventMessageBean nextAutoJumpEvent = resolveNextPlayEvent(currentEvent);
        boolean currentEventExplicitFiles = isExplicitFilesEvent(currentEvent);
        boolean currentEventTimelapseWithoutFiles = isPlainTimelapseEvent(currentEvent);
        boolean nextEventExplicitFiles = isExplicitFilesEvent(nextEvent);
        boolean nextAutoJumpEventExplicitFiles = isExplicitFilesEvent(nextAutoJumpEvent);
        int currentEventStartSecond = currentEvent != null ? currentEvent.getStartTimeSec() : -1;
        int currentEventEndSecond = currentEvent != null ? currentEvent.getEndTimeSec() : -1;
        // A missing end (0 or less) falls back to the start, so a single-point event's boundary is
        // its start.
        if (currentEventEndSecond <= 0 && currentEvent != null) {
            currentEventEndSecond = currentEvent.getStartTimeSec();
        }
        int nextEventStartSecond = nextEvent != null ? nextEvent.getStartTimeSec() : -1;
        int nextAutoJumpEventStartSecond = nextAutoJumpEvent != null ? nextAutoJumpEvent.getStartTimeSec() : -1;
        // Example: with an event of 3500–3600 and a failure at 3598, max(3500, 3595) = 3595, so
        // the failure counts as near the end; a failure at 3590 does not.
        boolean nearCurrentEventBoundary = currentEvent != null
                && currentEventEndSecond >= 0
                && failureSecond >= Math.max(currentEventStartSecond, currentEventEndSecond - 5);
        // With a failure at 3598, a next event starting at 3602 starts soon (4 ≤ 5 seconds); one
        // at 3610 does not. The auto-jump variant below allows 10 seconds.
        boolean nextExplicitStartsSoon = nextEventStartSecond >= failureSecond
                && nextEventStartSecond >= 0
                && (nextEventStartSecond - failureSecond) <= 5;
        boolean nextAutoJumpStartsSoon = nextAutoJumpEventStartSecond >= failureSecond
                && nextAutoJumpEventStartSecond >= 0
                && (nextAutoJumpEventStartSecond - failureSecond) <= 10;
        // The same boundary test applied to curTimeValue, so the next branch needs both the
        // failure time and the timeline position at the event end.
        boolean playbackNearCurrentEventBoundary = currentEvent != null
                && currentEventEndSecond >= 0
                && curTimeValue >= Math.max(currentEventStartSecond, currentEventEndSecond - 5);
        TGLog.d(TAG, "[auto-jump-next-part] stage=source-error"
                + ", code=" + code
                + ", message=" + message
                + ", timeMs=" + timeMs
                + ", time=" + DateUtil.getStrToTime(timeMs)
                + ", failureSecond=" + failureSecond
                + ", failureText=" + DateUtil.formatTimeHHmmss(failureSecond)
                + ", currentEvent=" + currentEvent
                + ", nextEvent=" + nextEvent
                + ", nextAutoJumpEvent=" + nextAutoJumpEvent
                + ", currentEventExplicit=" + currentEventExplicitFiles
                + ", currentEventTimelapseWithoutFiles=" + currentEventTimelapseWithoutFiles
                + ", nextEventExplicit=" + nextEventExplicitFiles
                + ", nextAutoJumpEventExplicit=" + nextAutoJumpEventExplicitFiles
                + ", nearCurrentEventBoundary=" + nearCurrentEventBoundary
                + ", playbackNearCurrentEventBoundary=" + playbackNearCurrentEventBoundary
                + ", curTimeValue=" + curTimeValue
                + ", curTimeText=" + (curTimeValue >= 0 ? DateUtil.formatTimeHHmmss(curTimeValue) : "-1")
                + ", nextExplicitStartsSoon=" + nextExplicitStartsSoon
                + ", nextAutoJumpStartsSoon=" + nextAutoJumpStartsSoon);
        // A missing file inside an explicit-files event skips straight to the next playable part.
        // The play-end callback caused by clearing the playback is marked as expected.
        if (currentEventExplicitFiles) {
            markSuppressCloudAutoJumpOnPlayEndCallback();
            return dispatchNextPlayableSeek(
                    failureSecond,
                    currentEvent,
                    "explicit-files-404-skip-current",
                    "explicit-files-404-next-playable-event",
                    "timeMs=" + timeMs
                            + ", time=" + DateUtil.getStrToTime(timeMs)
                            + ", code=" + code
                            + ", message=" + message
                            + ", nearCurrentEventBoundary=" + nearCurrentEventBoundary
                            + ", nextAutoJumpStartsSoon=" + nextAutoJumpStartsSoon
                            + ", nextEvent=" + nextEvent
                            + ", nextAutoJumpEvent=" + nextAutoJumpEvent);
        }
        // When a non-explicit event ends and an explicit event starts within 5 seconds, playback
        // jumps to that event's start; both the failure time and curTimeValue must be near the
        // end.
        if (!currentEventExplicitFiles
                && nextEventExplicitFiles
                && nearCurrentEventBoundary
                && playbackNearCurrentEventBoundary
                && nextExplicitStartsSoon) {
            markSuppressCloudAutoJumpOnPlayEndCallback();
            int nextStartSecond = nextEventStartSecond;
            TGLog.d(TAG, "[auto-jump-next-part] stage=legacy-files-404-next-explicit-boundary"
                    + ", failureSecond=" + failureSecond
                    + ", failureText=" + DateUtil.formatTimeHHmmss(failureSecond)
                    + ", curTimeValue=" + curTimeValue
                    + ", curTimeText=" + (curTimeValue >= 0 ? DateUtil.formatTimeHHmmss(curTimeValue) : "-1")
                    + ", nextStartSecond=" + nextStartSecond
                    + ", nextStartText=" + DateUtil.formatTimeHHmmss(nextStartSecond)
                    + ", currentEvent=" + currentEvent
                    + ", nextEvent=" + nextEvent
                    + ", timeMs=" + timeMs
                    + ", time=" + DateUtil.getStrToTime(timeMs)
                    + ", code=" + code
                    + ", message=" + message);
            TGThreadPool.executeOnUiThread(() -> jumpToNextExplicitEvent(nextStartSecond));
            return true;
        }
        // A plain timelapse event (tag "timelapse" without explicit files) failing near its end
        // before an explicit event uses the next playable part instead, without the curTimeValue
        // check.
        if (!currentEventExplicitFiles
                && currentEventTimelapseWithoutFiles
                && nextEventExplicitFiles
                && nearCurrentEventBoundary
                && nextExplicitStartsSoon) {
            markSuppressCloudAutoJumpOnPlayEndCallback();
            return dispatchNextPlayableSeek(
                    failureSecond,
                    currentEvent,
                    "legacy-files-404-boundary",
                    "legacy-files-404-next-explicit-event",
                    "timeMs=" + timeMs
                            + ", time=" + DateUtil.getStrToTime(timeMs)
                            + ", code=" + code
                            + ", message=" + message
                            + ", nextEvent=" + nextEvent);
        }
        // Any other file-not-found case is left to the caller.
        return false;
    }

    @Override
    public void onDeleteRecord() {
        super.onDeleteRecord();
        // Cloud records cannot be deleted here; a not-supported toast follows the base handling.
        TGToast.showToast(getString(com.welveto.custom.R.string.device_function_not_supported));
    }

    /**
     * removeView runs and the guidance dialog is dismissed before the base teardown.
     */
    @Override
    public void onDestroy() {
        TGLog.d(TAG, "onDestroy");
        removeView();
        if (storagePurchaseGuidanceDialog != null) {
            storagePurchaseGuidanceDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Unregisters both timestamp sources, the player-view listener and the playback consumer, so
     * no update reaches this fragment after its views are gone.
     */
    @Override
    public void onDestroyView() {
        if (cameraPlayerView != null && cameraPlayerView.getPlayerView() != null) {
            cameraPlayerView.getPlayerView().setInternalOnPlaybackUtcUpdatedListener(null);
        }
        if (mTGPlayback != null) {
            mTGPlayback.setPlayerUtcTimestampUpdate(null);
        }
        super.onDestroyView();
    }

    /**
     * Toggles between list and combined display. Selection and the empty-view margin are redone
     * because both depend on the mode.
     */
    @Override
    public void onDisplayModeClick() {
        if (playBackView == null) {
            return;
        }
        playBackView.changeEventDisplayMode(playBackView.isListMode() ? EventDisplayMode.COMBINE_MODE : EventDisplayMode.LIST_MODE);
        playBackView.syncEventSelectionForDisplayMode();
        updateEmptyViewMargin();
    }

    @Override
    public void onDownloadRecord() {
        showDownloadConfirmDialog();
    }

    /**
     * Cloud timestamps arrive through the playback UTC listeners instead, so this callback only
     * logs.
     */
    @Override
    public void onMediaCloudPlayUpdated(final long pts) {
        TGLog.d(TAG, "onMediaCloudPlayUpdated ignored, pts=" + pts);
    }

    /**
     * Handles the player's play-state callback. With end false and the cloud play type, it tries
     * these in order: an overflow jump recorded during stabilization, waiting while an explicit
     * seek is young, skipping past a finished explicit event, stopping when the policy sees no
     * progress, the suppressed-callback check, explicit-files end handling, a direct
     * event-boundary jump, and finally a time-rule step. With end true it clears the suppress flag
     * and the scroll and jump runnables.
     */
    @Override
    public void onMediaPlayChanged(boolean end) {
        // Any decode-empty poll is dropped first; the branches below decide afresh.
        cancelExplicitPlaybackEndPoll();

        if (!end) {
            logPlaybackDebug("onMediaPlayChanged");
            mPlaybackRunnableHelper.removeAutoScrollRunnable();
            mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();

            if (getPlayType() == 2) {
                if (tryAutoJumpOnOverflow("explicit-seek-stabilization-play-end-overflow", "explicit-seek-stabilization-overflow")) {
                    return;
                }
                // Within 1500 ms of an explicit seek start, the end callback is ignored and
                // stabilization is left running.
                if (isExplicitSeekFallbackActive()) {
                    TGLog.d(TAG, "[auto-jump-next-part] stage=onMediaPlayChanged-skip"
                            + ", reason=explicit-seek-stabilization"
                            + ", activeSeekSecond=" + activeSeekSecond
                            + ", activeSeekText=" + (activeSeekSecond >= 0 ? DateUtil.formatTimeHHmmss(activeSeekSecond) : "-1")
                            + ", elapsedMs=" + getExplicitSeekElapsedMs()
                            + ", overflowSecond=" + overflowSecond
                            + ", overflowText=" + (overflowSecond >= 0 ? DateUtil.formatTimeHHmmss(overflowSecond) : "-1"));
                    return;
                }
                if (tryJumpSkippingSinglePoint("explicit-seek-no-progress-auto-jump", "explicit-seek-no-progress-next-event")) {
                    return;
                }
                // When the policy finds no progress after the explicit seek, automatic progress
                // stops here and stabilization ends.
                if (CloudPlaybackEventTransitionPolicy.shouldStopAutoProgressAfterExplicitSeekPlayEnd(
                        explicitFilesActive,
                        activeEvent,
                        overflowSecond
                )) {
                    TGLog.d(TAG, "[auto-jump-next-part] stage=onMediaPlayChanged-skip"
                            + ", reason=explicit-seek-no-progress"
                            + ", activeEvent=" + activeEvent
                            + ", activeSeekSecond=" + activeSeekSecond
                            + ", activeSeekText=" + (activeSeekSecond >= 0 ? DateUtil.formatTimeHHmmss(activeSeekSecond) : "-1")
                            + ", overflowSecond=" + overflowSecond
                            + ", overflowText=" + (overflowSecond >= 0 ? DateUtil.formatTimeHHmmss(overflowSecond) : "-1"));
                    clearExplicitSeekStabilization("play-end-no-overflow");
                    return;
                }
                clearExplicitSeekStabilization("play-end-no-overflow");
                // A suppressed callback is consumed here. It leads to a jump only when the active
                // non-explicit event really reached its end.
                if (suppressCloudAutoJumpOnPlayEnd) {
                    suppressCloudAutoJumpOnPlayEnd = false;
                    if (!shouldAutoJumpAtPlaybackEnd()) {
                        TGLog.d(TAG, "ignore play-end callback caused by cloud auto jump clear");
                        return;
                    }
                } else {
                    // An explicit-files playback that reached its end jumps to the next playable
                    // part from the time-rule second. An explicit playback not yet at its end
                    // waits instead.
                    if (mTGPlayback instanceof CloudPlayback) {
                        CloudPlayback cloudPlayback = (CloudPlayback) mTGPlayback;
                        if (cloudPlayback.isCurrentPlaybackExplicitFiles()
                                && cloudPlayback.isExplicitFilesReachedPlaybackEnd()) {
                            int currentSecond = playBackView != null && playBackView.getTimeRuleView() != null
                                    ? playBackView.getTimeRuleView().getCurrentTime()
                                    : nowTimeValue;
                            EventMessageBean currentEvent = resolvePlayEventForPlayback(currentSecond);
                            if (dispatchNextPlayableSeek(
                                    currentSecond,
                                    currentEvent,
                                    "playback-end",
                                    "explicit-files-playback-end",
                                    "explicitFilesReachedPlaybackEnd=" + cloudPlayback.isExplicitFilesReachedPlaybackEnd()
                            )) {
                                return;
                            }
                        }
                        if (shouldJumpForExplicitFiles(
                                "onMediaPlayChanged-skip",
                                playBackView != null && playBackView.getTimeRuleView() != null
                                        ? playBackView.getTimeRuleView().getCurrentTime()
                                        : nowTimeValue
                        )) {
                            return;
                        }
                    }
                    // The subclass that allows direct event-boundary jumps moves to the
                    // continuation event; otherwise a running, unpaused playback steps the time
                    // rule on the UI thread.
                    if (!tryJumpToNextEventBoundary("playback-end-non-explicit", "playback-end-next-event")
                            && !isPlaybackPause && mIsPlaybackRunning) {
                        TGThreadPool.executeOnUiThread(this::timeRuleJumpNextFunc);
                    }
                }
            } else {
                // Other play types schedule the next time-rule step after 1000/speed ms.
                if (mTGPlayback != null) {
                    mPlaybackRunnableHelper.postDelayedForTimeRuleViewJumpNextRunnable(1000 / mTGPlayback.getSpeed());
                }
            }
        } else {
            suppressCloudAutoJumpOnPlayEnd = false;
            if (getPlayType() == 2) {
                mPlaybackRunnableHelper.removeAutoScrollRunnable();
                mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();
            } else {
                super.onMediaPlayChanged(true);
            }
        }
    }

    /**
     * Per-frame update. For the cloud play type it only shows the no-record status once
     * nowTimeValue passes recordEndTime, unless an auto jump is pending. Other play types also
     * step over gaps between parts here.
     */
    @Override
    public void onMediaPlayUpdated(long timestamp) {
        if (getPlayType() == 2) {
            if (nowTimeValue > recordEndTime) {
                if (hasPendingAutoJumpSeek()) {
                    TGLog.d(TAG, "suppress cloud play-end status in onMediaPlayUpdated, nowTimeValue=" + nowTimeValue
                            + ", endTime=" + recordEndTime
                            + ", pendingAutoJumpSeekTime=" + pendingAutoJumpSeekTime);
                    return;
                }
                TGLog.d(TAG, "onMediaPlayUpdated ");
                TGThreadPool.executeOnUiThread(this::showNoRecordStatus);
            }
            return;
        }

        if (mCamera != null && !mCamera.isRunningLiveVideo()) {
            //判断实际的位置是否出现两个播放片段的连接处，如果是就自动跳过
            if (mTGPlayback != null && !mTGPlayback.isContainsTime(nowTimeValue) && !mTGPlayback.isContainsTime(nowTimeValue + 5 * 1000)) {
                if (playBackView.getTimeRuleView() != null) {
                    playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                }
                int startTime = mTGPlayback.getNextPartStartTime(nowTimeValue);
                if (startTime > 0) {
                    cameraPlayerView.getMediaSync().clear();
                    playBackView.setCurrentTime(startTime, true);
                    cameraPlayerView.getMediaSync().start();
                }
            }
        } else if (nowTimeValue > recordEndTime) {
            TGLog.d(TAG, "onMediaPlayUpdated ");
            TGThreadPool.executeOnUiThread(this::showNoRecordStatusFallback);
        }
    }

    @Override
    public void onPause() {
        // Stops the decode-empty poll before pausing; the lost-file popup is hidden afterwards.
        cancelExplicitPlaybackEndPoll();
        super.onPause();
        TGLog.d(TAG, "onPause");
        if (mLostFilePopupWindowHelper != null) {
            mLostFilePopupWindowHelper.hide();
        }
    }

    private static final String TAG_CLOUD = "CloudPlayBackFragmentTAG";

    public    View    bannerView;

    /** 背景图片 */
    public    ImageView bannerBackgroundImage;

    /** 标题 */
    public    TextView  bannerTitleText;

    /** 升级按钮 */
    public    TextView  bannerButton;

    @Override
    public void onResume()
    {
        TGLog.d(TAG_CLOUD, "resume" + mIsPlaybackRunning);
        super.onResume();
        // Car-primary devices only refresh their service state; other devices resume playback and
        // show the web view.
        if (DeviceHelper.isCarPrimary(mDeviceItem)) {
            setCarPrimaryService();
            return;
        }
        resume();
        showWebView();
    }

    @Override
    public void onStop()
    {
        TGLog.d(TAG_CLOUD, "onStop");
        removeView();
        super.onStop();
    }

    /**
     * Pausing drops all main-handler callbacks and stops the playback and media sync through
     * onPlaybackPause. Resuming re-applies nowTimeValue to the playback view with
     * setCurrentTime(..., true). Screen capture availability follows the pause state.
     */
    @Override
    public void playBackControl(boolean isPlaybackPause)
    {
        this.isPlaybackPause = isPlaybackPause;
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        if (isPlaybackPause) {//暂停播放
            mPlaybackRunnableHelper.removeAutoScrollRunnable();
            getTGPlayback().onPause();
            onPlaybackPause();
        } else {//播放
            playBackView.setCurrentTime(nowTimeValue, true);
        }
        updateScreenCapEnabled();
    }

    @Override
    public void playbackMediaSyncPause()
    {
        // Skipped when already paused, unless the activity is finishing.
        if (isPlaybackPause && !getActivity().isFinishing()) {
            return;
        }
        cameraPlayerView.mediaSyncPause();
    }

    /**
     * Shows the scrolled time while the user drags, without seeking. Locked prestore seconds and
     * the 500 ms window after a seek starts are ignored. Otherwise live video stops and
     * isPlaybackEndNotified blocks timestamp updates until onPlayTime. Landscape shows the time on
     * the player, portrait on the rule.
     */
    @Override
    public void onTimeScrolled(String timeStr)
    {
        int time = DateUtil.getSecondDayHHMMSS(timeStr);
        if (shouldSuppressSelectorInteraction("onTimeScrolled", time)) {
            return;
        }
        if (DeviceHelper.inPrestore(mDeviceItem, mRecordDay)
            && DeviceHelper.inPrestoreLocked(mDeviceItem, mRecordDay, time)) {
            return;
        }
        setEnterSetupCMD();
        stopLive();
        isPlaybackEndNotified = true;
        if (timeRuleList.size() > 0) {
            if (isLandscape) {
                cameraPlayerView.setPlaybackTimeVisible(View.VISIBLE);
                cameraPlayerView.setPlaybackTimeText(timeStr);
                playBackView.setTimeVisible(View.GONE);
            } else {
                playBackView.setTimeVisible(View.VISIBLE);
                cameraPlayerView.setPlaybackTimeVisible(View.GONE);
                playBackView.setRuleTime(timeStr);
            }
        } else {
            stopPlaybackLoading();
        }
    }

    /**
     * Receives the list result, possibly off the UI thread. The request marker is reset, and both
     * lists are refilled from the playback in reverse of its order when any service covers the
     * day. refreshPlaybackUi then runs on the UI thread. A day without service ends with empty
     * lists.
     */
    @Override
    public void onPlaybackRecordListResp(boolean hasError, boolean isRequestError)
    {
        if (DeviceHelper.isCarPrimary(mDeviceItem)) {
            TGThreadPool.executeOnUiThread(this::setCarPrimaryService);
            return;
        }
        currentGettingRecordDay = "";
        if (mTGPlayback != null) {
            TGLog.d("hasError =" + hasError);
            eventList.clear();
            timeRuleList.clear();
            boolean inPrestore = DeviceHelper.inPrestore(mDeviceItem, mRecordDay);
            boolean hasStorage4G = DeviceHelper.isSupportStorage4GDevice(mDeviceItem);

            if (DeviceHelper.hasCloudService(mDeviceItem)
                || hasStorage4G || inPrestore
                || DeviceHelper.hasLampServerProfessional(mDeviceItem)) {
                eventList.addAll(mTGPlayback.getEventList());
                Collections.reverse(eventList);
                timeRuleList.addAll(mTGPlayback.getTimeRuleList());
                Collections.reverse(timeRuleList);
                TimelapseFilesHelper.trace(
                    TAG_CLOUD,
                    "[onPlaybackRecordListResp] mergedEventSize=" + eventList.size()
                    + ", timeRuleSize=" + timeRuleList.size()
                    + ", firstEvent=" + (eventList.isEmpty() ? null : eventList.get(0))
                    + ", lastEvent=" + (eventList.isEmpty() ? null : eventList.get(eventList.size() - 1)));
                TGLog.d("onPlaybackRecordListResp", "DeviceHelper.isCar(deviceItem = "
                                                    + DeviceHelper.isCar(mDeviceItem)
                                                    + ", playType = "
                                                    + getPlayType());
            }
            TGThreadPool.executeOnUiThread(this::refreshPlaybackUi);
        }
    }

    /**
     * Starts the decode-empty poll when explicit-files playback reached its end. An earlier poll
     * is cancelled rather than stacked, and the timestamp is kept for
     * checkExplicitFilesDecodeEmpty.
     */
    @Override
    public void onPlaybackExplicitFilesDecodeEmpty(long vauAudioPtsMS)
    {
        if (getPlayType() != 2
            || !(mTGPlayback instanceof CloudPlayback)) {
            return;
        }

        CloudPlayback cloudPlayback = (CloudPlayback) mTGPlayback;
        if (!cloudPlayback.isCurrentPlaybackExplicitFiles()
            || !cloudPlayback.isExplicitFilesReachedPlaybackEnd()) {
            return;
        }

        cancelExplicitPlaybackEndPoll();
        decodeEmptyPlaybackUtcMs = vauAudioPtsMS;
        TGLog.d(
            TAG_CLOUD,
            "[auto-jump-next-part] stage=decode-empty-watch-start, playbackUtcMs=" + vauAudioPtsMS
            + ", playbackUtc=" + (vauAudioPtsMS > 0L ? DateUtil.getStrToTime(vauAudioPtsMS) : "0")
            + ", nowTimeValue=" + nowTimeValue
            + ", nowTimeText=" + DateUtil.formatTimeHHmmss(nowTimeValue));
        TGThreadPool.getMainHandler().post(explicitPlaybackEndPollRunnable);
    }

    /**
     * Handles a failed media fetch. Explicit-files 404s are first offered to handleOssFailure.
     * After three retries, an upload popup appears 500 ms later; it shows the failed-upload text
     * when the frame time is more than 10 minutes (600,000 ms) old. With no video buffered and
     * playback not paused, the time rule steps on at once, except in the device subclass.
     */
    @Override
    public void onPlaybackOssFailed(long vauAudioPtsMS, int retryCount)
    {
        ossFailed = true;
        TGLog.i(
            "播放丢失",
            "是否暂停 "
            + isPlaybackPause
            + "，失败次数 "
            + retryCount
            + "，是否播放结束 "
            + isPlaybackFinish()
            + "，time "
            + vauAudioPtsMS
            + "，nowTimeValue "
            + nowTimeValue
            + "，endTime "
            + endTime);
        if (handleOssFailure(vauAudioPtsMS, retryCount)) {
            return;
        }
        if (retryCount >= 3) {
            boolean showDelayed = (System.currentTimeMillis() - vauAudioPtsMS > 10 * 60 * 1000);
            TGThreadPool.executeOnUiThreadDelayed(() -> showCloudUploadStatus(showDelayed), 500);
        }
        if (!(this instanceof DeviceCloudPlayBackFragment)) {
            if (cameraPlayerView.getMediaSync() == null
                || cameraPlayerView.getMediaSync().getVideoBufferSize() <= 0) {
                if (isPlaybackPause) {
                    return;
                }
                logPlaybackDebug("onPlaybackOssFailed");
                mPlaybackRunnableHelper.postDelayedForTimeRuleViewJumpNextRunnable(0);
            }
        }
    }

    /**
     * Fully stops cloud playback. It flags pause and an expected play-end, forgets the active
     * event, and drops all main-handler callbacks, the decode-empty poll among them. It then
     * clears and stops the data source, pauses media sync and stops live video.
     */
    @Override
    public void onPlaybackPause()
    {
        isPlaybackPause = true;
        suppressCloudAutoJumpOnPlayEnd = true;
        clearActiveCloudPlaybackEvent();
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        if (mTGPlayback != null) {
            mTGPlayback.clear();
            mTGPlayback.stop();//停止接受数据
        }
        if (cameraPlayerView != null) {
            cameraPlayerView.mediaSyncPause();
        }
        stopLive();
    }

    /**
     * A seek that found no usable data jumps to the next playable part after the event at that
     * second. Non-positive times and other play types are ignored.
     */
    @Override
    public void onPlaybackSeekDataInvalid(long seekTime)
    {
        if (getPlayType() != 2 || seekTime <= 0) {
            return;
        }

        int invalidSeekSecond = DateUtil.getSecondDay(seekTime, mTimeZone);
        EventMessageBean playEvent = resolvePlayEventForPlayback(invalidSeekSecond);
        dispatchNextPlayableSeek(
            invalidSeekSecond,
            playEvent,
            "invalid-seek-data",
            "explicit-files-invalid-seek-data",
            "seekTimeMs=" + seekTime
            + ", seekTime=" + DateUtil.getStrToTime(seekTime));
    }

    @Override
    public void onPlaybackSDNextTimePart(long seekTime)
    {
        TGLog.d(TAG_CLOUD, "onPlaybackSDNextTimePart ignored for cloud playback, pts=" + seekTime);
    }

    /**
     * With a loaded list and running, unpaused playback, the current second is replayed as a
     * manual move. With no list, the day is fetched again.
     */
    @Override
    public void rePlayCurrentTime()
    {
        if (DeviceHelper.isDeviceForeignIccid(mDeviceItem)) {
            setVideoNone();
            return;
        }
        if (timeRuleList.size() > 0 && mIsPlaybackRunning) {
            if (isPlaybackPause) {
                return;
            }
            playBackView.setCurrentTime(nowTimeValue, true, "time_set_from_manual");
        } else {
            getRecordList(mRecordDay);
        }
    }

    /**
     * Binds the banner views, requests the banner state, registers the player-view timestamp
     * listener, and sets up the control groups.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        bannerView = view.findViewById(R.id.cloud_service_upgrade_banner);
        bannerBackgroundImage = view.findViewById(R.id.cloud_service_banner_bg);
        bannerTitleText = view.findViewById(R.id.cloud_service_banner_title);
        bannerButton = view.findViewById(R.id.cloud_service_banner_upgrade);
        fetchServiceBannerState();
        bindPlaybackUtcListener();
        updateBottomControlVisibility();
        screenshotGroup.setVisibility(View.VISIBLE);
        screenCapGroup.setVisibility(View.VISIBLE);
        updateDownloadGroupState();
        updateSpeedGroupState();
        TGLog.d("回放生命周期", "Cloud onViewCreated");
    }

    /**
     * Entry point for a time chosen on the timeline. Timestamp echoes and manual moves inside the
     * selector suppression window are dropped. Otherwise it resolves the event for the second, may
     * skip an explicit event that completed empty, plans a single-point preview, may round the
     * second with getTimeFiveSec, and calls seek. A second outside recorded time shows a no-record
     * status instead.
     */
    @Override
    public void onPlayTime(int time, boolean autoScrollRule, boolean isAutoClick)
    {
        // Matches the second applyPlaybackUtcUpdate just set; consuming it once avoids restarting
        // playback at the position it already plays.
        if (autoJumpPendingIndex >= 0 && autoJumpPendingIndex == time
            && !autoScrollRule && !isAutoClick) {
            TGLog.d(TAG_CLOUD,
                    "ignore onPlayTime triggered by playback utc sync, time="
                    + time
                    + ", auto="
                    + autoScrollRule);
            autoJumpPendingIndex = -1;
            return;
        }

        if (!autoScrollRule && !isAutoClick
            && shouldSuppressSelectorInteraction("onPlayTime", time)) {
            return;
        }

        autoJumpPendingIndex = -1;
        Camera cmd = mCamera;
        if (cmd != null && cmd.isRunningLiveVideo()) {
            TGLog.i(TAG_CLOUD, "[filtered-play] onPlayTime");
            return;
        }

        TGLog.i(TAG_CLOUD, "当天时间：" + mRecordDay);

        isPlaybackPause = false;//恢复状态
        playBackView.setTimeVisible(View.GONE);
        stopLive();
        // curTimeValue keeps the previous second for the traces and the boundary checks.
        curTimeValue = nowTimeValue;//记录上次点击的时间
        nowTimeValue = time;
        isPlaybackEndNotified = false;

        cameraPlayerView.setPlaybackTimeVisible(View.GONE);
        CameraViewActivity act = (CameraViewActivity) getActivity();
        if (act != null) {
            act.getPlayerView().onPlaybackStarted(2);
        }
        TGLog.d(" onScrollStateChanged onPlayTime :" + DateUtil.formatTimeHHmmss(time));
        TGLog.d(" timeRuleList.size() :" + timeRuleList.size() + ", auto = " + autoScrollRule);
        TGLog.d(TAG_CLOUD, "[auto-jump-next-part] stage=onPlayTime-entry"
                + ", time=" + time
                + ", timeText=" + DateUtil.formatTimeHHmmss(time)
                + ", auto=" + autoScrollRule
                + ", eventClick=" + isAutoClick
                + ", suppressCloudAutoJumpOnPlayEndCallback=" + suppressCloudAutoJumpOnPlayEnd
                + ", pendingAutoJumpSeekTime=" + pendingAutoJumpSeekTime
                + ", pendingPlaybackUtcSyncTime=" + autoJumpPendingIndex);

        if (timeRuleList.size() > 0) {
            // A second counts as recorded if it, or the second 5 seconds later, is covered, so a
            // click just before a part still plays it.
            if (mTGPlayback != null && (mTGPlayback.isContainsTime(time) || mTGPlayback.isContainsTime(time + 5))) {
                TGLog.d(" mTGPlayback.isContainsTime(time) :" + mTGPlayback.isContainsTime(time));
                TGLog.d(" mTGPlayback.isContainsTime(time + 5) :" + mTGPlayback.isContainsTime(time + 5));
                curTimeValue = nowTimeValue;
                nowTimeValue = time;
                // The seek context may move the second off a single-point event onto its
                // continuation.
                PlaybackSeekContext seekContext = resolvePlaybackSeekContext(time, "onPlayTime-skip-single-point");
                int seekSecond = seekContext.seekSecond;
                nowTimeValue = seekSecond;
                EventMessageBean playEvent = seekContext.playEvent;
                boolean tryCollectEmptyComplete = tryExplicitEmptyCompleteReplay(
                    seekSecond,
                    autoScrollRule,
                    isAutoClick,
                    playEvent);
                if (tryCollectEmptyComplete) {
                    return;
                }

                boolean skipSinglePointEvent = seekContext.skipSinglePointEvent;

                // Only a non-auto request that skipped a single-point event plans a preview.
                planSinglePointPreview(time, autoScrollRule, skipSinglePointEvent);

                syncCurrentPlayEventToPlayback(playEvent);
                boolean useExplicitFiles = playEvent != null
                                           && TimelapseFilesHelper.isExplicitFilesEvent(
                                               playEvent.getTag(),
                                               playEvent.getFiles());
                boolean keepAutoJumpSecond = shouldKeepAutoJumpSecond(seekSecond, autoScrollRule);
                boolean keepExactEventStartSecond = isPlaybackTimeAtEventStart(playEvent, seekSecond);
                boolean keepCloudEventWindowSecond = shouldKeepCloudEventWindowSecond(playEvent, seekSecond);
                // Rounding is skipped for explicit-files events, the pending auto-jump second, an
                // exact event start and, in the device subclass, a second inside a non-explicit
                // event.
                if (!TextUtils.isEmpty(mRecordDay)
                    && !useExplicitFiles
                    && !keepAutoJumpSecond
                    && !keepExactEventStartSecond
                    && !keepCloudEventWindowSecond) {
                    curTimeValue = nowTimeValue;
                    nowTimeValue = DateUtil.getTimeFiveSec(nowTimeValue);
                }
                TimelapseFilesHelper.trace(
                    TAG_CLOUD,
                    "[onPlayTime] seekSecond=" + seekSecond
                    + ", resolvedEvent=" + playEvent
                    + ", useExplicitFiles=" + useExplicitFiles
                    + ", keepAutoJumpSecond=" + keepAutoJumpSecond
                    + ", keepExactEventStartSecond=" + keepExactEventStartSecond
                    + ", keepCloudEventWindowSecond=" + keepCloudEventWindowSecond
                    + ", skipSinglePointEvent=" + skipSinglePointEvent
                    + ", finalSeekSecond=" + nowTimeValue);
                if (keepAutoJumpSecond) {
                    TGLog.d(TAG_CLOUD, "[auto-jump-next-part] stage=onPlayTime"
                            + ", reason=pending-auto-jump"
                            + ", time=" + time
                            + ", seekSecond=" + seekSecond
                            + ", finalSeekSecond=" + nowTimeValue
                            + ", auto=" + autoScrollRule
                            + ", pendingAutoJumpSeekTime=" + pendingAutoJumpSeekTime
                            + ", useExplicitFiles=" + useExplicitFiles
                            + ", playEvent=" + playEvent);
                }
                // The selector is released and its 500 ms suppression starts before the seek, so
                // scroll callbacks raised while it settles are ignored.
                releasePlaybackSelectorInteraction("onPlayTime-seek:" + DateUtil.formatTimeHHmmss(seekSecond));
                seek(autoScrollRule, isAutoClick);
            } else {
                // No part near the second: pending callbacks are dropped, a no-record status is
                // shown, and buffered media and playback data are cleared.
                TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
                if (cameraPlayerView != null) {
                    if (DeviceHelper.is4GSupportCloud(mDeviceItem)) {
                        cameraPlayerView.setPlayerStatus(21);
                    } else {
                        cameraPlayerView.setPlayerStatus(10);
                    }
                    if (!(this instanceof DeviceCloudPlayBackFragment)) {
                        cameraPlayerView.getMediaSync().clear();
                    }
                }
                if (mTGPlayback != null) {
                    mTGPlayback.clear();
                }
                if (act != null) {
                    act.removeSleep();
                    act.reportPlayerInfo();
                }
            }
        } else {
            stopPlaybackLoading();
            if (act != null) {
                act.removeSleep();
            }
        }
    }

    /**
     * Returns the time seek should actually start from, and clears the planned preview on every
     * call. A planned preview earlier than defaultPlayTimeMs wins, clamped to minPlayTimeMs.
     * Example: default 10:00:00, preview 09:59:50 and minimum 00:00:00 give 09:59:50; a preview
     * not earlier than the default gives the default. skipPreview, seek's isMove, ignores the
     * plan.
     */
    public long resolvePendingSinglePointPreviewPlayTimeMs(
        long defaultPlayTimeMs,
        long minPlayTimeMs,
        int resolvedSeekSecond,
        boolean skipPreview)
    {
        int requestedSecond = requestedSeekSecond;
        int previewSecond = previewSeekSecond;
        resetPendingSeek();
        if (!skipPreview && previewSecond >= 0 && !TextUtils.isEmpty(mRecordDay)) {
            long previewPlayTimeMs = buildPlaybackTargetTimeMs(previewSecond);
            if (previewPlayTimeMs > 0L) {
                long appliedPlayTimeMs = Math.max(minPlayTimeMs, previewPlayTimeMs);
                if (appliedPlayTimeMs < defaultPlayTimeMs) {
                    TGLog.d(TAG_CLOUD, "[single-point-preview-apply] requestedSeekSecond=" + requestedSecond
                            + ", requestedSeekText="
                            + (requestedSecond >= 0 ? DateUtil.formatTimeHHmmss(requestedSecond) : "-1")
                            + ", resolvedSeekSecond=" + resolvedSeekSecond
                            + ", resolvedSeekText=" + DateUtil.formatTimeHHmmss(resolvedSeekSecond)
                            + ", previewSeekSecond=" + previewSecond
                            + ", previewSeekText=" + DateUtil.formatTimeHHmmss(previewSecond)
                            + ", defaultPlayTime=" + DateUtil.getStrToTime(defaultPlayTimeMs)
                            + ", appliedPlayTime=" + DateUtil.getStrToTime(appliedPlayTimeMs));
                    return appliedPlayTimeMs;
                }
            }
        }
        return defaultPlayTimeMs;
    }

    /**
     * Result of resolving a requested second: the second to seek to, the event it belongs to, and
     * whether a single-point event was skipped.
     */
    public static final class PlaybackSeekContext {
        public final int seekSecond;
        @Nullable
        public final EventMessageBean playEvent;
        public final boolean skipSinglePointEvent;

        public PlaybackSeekContext(int seekSecond, @Nullable EventMessageBean playEvent, boolean skipSinglePointEvent) {
            this.seekSecond = seekSecond;
            this.playEvent = playEvent;
            this.skipSinglePointEvent = skipSinglePointEvent;
        }
    }

    /**
     * Looks the event up by time first (findEventForPlaybackTime), then falls back to the selected
     * event from the view or list. That fallback may be null or may not contain the second.
     */
    @Nullable
    public EventMessageBean resolvePlayEventForPlayback(int seekSecond)
    {
        EventMessageBean playEvent = findEventForPlaybackTime(seekSecond);
        if (playEvent != null) {
            TimelapseFilesHelper.trace(
                TAG_CLOUD,
                "[resolvePlayEventForPlayback] source=eventListByTime"
                + ", seekSecond=" + seekSecond
                + ", event=" + playEvent);
            return playEvent;
        }

        playEvent = getCurrentEvent();
        TimelapseFilesHelper.trace(
            TAG_CLOUD,
            "[resolvePlayEventForPlayback] source=currentSelection"
            + ", seekSecond=" + seekSecond
            + ", event=" + playEvent);
        return playEvent;
    }

    /**
     * The continuation event is looked up only when the second is exactly the start of a
     * single-point event. CloudPlaybackEventTransitionPolicy then decides the final second and
     * event.
     */
    public PlaybackSeekContext resolvePlaybackSeekContext(int time, String stage)
    {
        EventMessageBean playEvent = resolvePlayEventForPlayback(time);
        EventMessageBean nextEvent =
            !shouldSkipSinglePointEventForPlayback(playEvent, time)
            ? null
            : findContinuationEvent(playEvent);

        CloudPlaybackEventTransitionPolicy.SeekDecision decision =
            CloudPlaybackEventTransitionPolicy.resolveSeekDecision(time, playEvent, nextEvent);
        if (decision.skipSinglePointEvent) {
            TGLog.d(TAG_CLOUD, "[auto-jump-next-part] stage=" + stage
                    + ", seekSecond=" + time
                    + ", seekText=" + DateUtil.formatTimeHHmmss(time)
                    + ", pointEvent=" + playEvent
                    + ", nextEvent=" + nextEvent
                    + ", resolvedEvent=" + decision.playEvent
                    + ", resolvedSeekSecond=" + decision.seekSecond
                    + ", resolvedSeekText=" + DateUtil.formatTimeHHmmss(decision.seekSecond));
        }

        return new PlaybackSeekContext(decision.seekSecond, decision.playEvent, decision.skipSinglePointEvent);
    }

    /**
     * Only a CloudPlayback is told the event; other playback types are left alone.
     */
    public void syncCurrentPlayEventToPlayback(@Nullable EventMessageBean event) {
        if (mTGPlayback instanceof CloudPlayback) {
            ((CloudPlayback) mTGPlayback).setCurrentPlayEvent(event);
        }
    }

    /**
     * Keeps the decoder timestamp consumer attached exactly while explicit-seek stabilization is
     * active.
     */
    public final void syncExplicitSeekPlaybackUtcFallbackListenerState() {
        setPlayerUtcUpdateEnabled(explicitFilesActive);
    }

    /**
     * True only for DeviceCloudPlayBackFragment instances. It enables direct jumps across event
     * boundaries and the event-window exception to rounding and backoff.
     */
    public boolean shouldUseDirectCloudEventBoundaryJump() {
        return this instanceof DeviceCloudPlayBackFragment;
    }

    /**
     * Example: a single-point event at 3600 is skipped for 3600 but not for 3601.
     */
    public boolean shouldSkipSinglePointEventForPlayback(@Nullable EventMessageBean event, int seekSecond) {
        return isSinglePointEvent(event) && isPlaybackTimeAtEventStart(event, seekSecond);
    }

    public boolean shouldKeepCloudEventWindowSecond(@Nullable EventMessageBean event, int seekSecond) {
        return shouldUseDirectCloudEventBoundaryJump()
                && event != null
                && !isExplicitFilesEvent(event)
                && isSecondInEvent(event, seekSecond);
    }

    /**
     * True when the second equals the pending auto-jump target, e.g. 3600 after
     * dispatchAutoJump(3600).
     */
    public boolean shouldKeepAutoJumpSecond(int seekSecond, boolean autoSeek) {
        return pendingAutoJumpSeekTime == seekSecond;
    }

    /**
     * Restarts the playback at nowTimeValue. It resolves the event and turns the second into ms.
     * It applies a planned preview or, for manual non-explicit seeks, a 5-second backoff, then
     * records the active event and stabilization state. Last, it clears and restarts the data
     * source. isMove marks automatic moves: they skip the preview, the backoff and the loading
     * indicator.
     */
    public void seek(boolean isMove, boolean isSeek) {
        cancelExplicitPlaybackEndPoll();
        CameraViewActivity cameraViewActivity = (CameraViewActivity) getActivity();
        final PlaybackSeekContext seekContext = resolvePlaybackSeekContext(
                nowTimeValue,
                "seek-skip-single-point");
        int seekSecond = seekContext.seekSecond;
        nowTimeValue = seekSecond;
        String newTimeStr = String.format("%s %s", mRecordDay, DateUtil.formatTimeHHmmss(seekSecond));
        TGLog.d(" onScrollStateChanged newTimeStr :" + newTimeStr);
        // Example: second 3600 gives the ms of 01:00:00 on the record day in mTimeZone, and the
        // backoff below makes it 00:59:55. For second 3 the backoff would land before midnight, so
        // it is clamped to the day start.
        long playTimeMs = buildPlaybackTargetTimeMs(seekSecond);
        long dayStartTime = buildPlaybackTargetTimeMs(0);
        long targetPlayTimeMs = resolvePendingSinglePointPreviewPlayTimeMs(playTimeMs, dayStartTime, seekSecond, isMove);
        EventMessageBean seekResolvedEvent = seekContext.playEvent;
        boolean useExplicitFiles = seekResolvedEvent != null
                && TimelapseFilesHelper.isExplicitFilesEvent(seekResolvedEvent.getTag(), seekResolvedEvent.getFiles());
        boolean keepSingleAutoJumpSecond = shouldKeepAutoJumpSecond(seekSecond, isMove);
        boolean keepExactEventStartSecond = isPlaybackTimeAtEventStart(seekResolvedEvent, seekSecond);
        boolean keepCloudEventWindowSecond = shouldKeepCloudEventWindowSecond(seekResolvedEvent, seekSecond);
        TimelapseFilesHelper.trace("CloudPlayBackFragmentTAG", "[seek] seekSecond=" + seekSecond
                + ", playTimeMs=" + targetPlayTimeMs
                + ", resolvedEvent=" + seekResolvedEvent
                + ", useExplicitFiles=" + useExplicitFiles
                + ", skipLegacyBackoffForAutoJump=" + keepSingleAutoJumpSecond
                + ", skipSinglePointEvent=" + seekContext.skipSinglePointEvent
                + ", keepExactEventStartSecond=" + keepExactEventStartSecond
                + ", keepCloudEventWindowSecond=" + keepCloudEventWindowSecond
        );
        if (keepSingleAutoJumpSecond) {
            TGLog.d("CloudPlayBackFragmentTAG", "[auto-jump-next-part] stage=seek,"
                    + " seekSecond=" + seekSecond
                    + ", playTimeMs=" + targetPlayTimeMs
                    + ", playTime=" + DateUtil.getStrToTime(targetPlayTimeMs)
                    + ", pendingAutoJumpSeekTime=" + pendingAutoJumpSeekTime
                    + ", useExplicitFiles=" + useExplicitFiles
                    + ", keepExactEventStartSecond=" + keepExactEventStartSecond
                    + ", playEvent=" + seekResolvedEvent);
        }
        // Manual seeks start playback 5 seconds earlier, but never before the start of the day
        if (!useExplicitFiles && !isMove && !keepSingleAutoJumpSecond
                && !keepExactEventStartSecond
                && !keepCloudEventWindowSecond
                && targetPlayTimeMs > dayStartTime) {
            targetPlayTimeMs = Math.max(dayStartTime, targetPlayTimeMs - 5_000L);
        }
        // The pending target was needed only for the keep-second decision above, and is cleared
        // before playback restarts.
        pendingAutoJumpSeekTime = -1;
        // The active event is taken from the time actually requested, after preview and backoff,
        // which can fall in an earlier event.
        updatePlaybackRuntimeEventContext(targetPlayTimeMs, seekSecond, seekResolvedEvent);
        if (mTGPlayback != null) {
            long debugSeekSeq = mTGPlayback instanceof CloudPlayback
                    ? ((CloudPlayback) mTGPlayback).getActiveDebugSeekSeq() + 1L
                    : -1L;
            TGLog.d("CloudPlayBackFragmentTAG", "[trace][seek_request][seekSeq=" + debugSeekSeq + "]"
                    + " seekSecond=" + seekSecond
                    + ", playTimeMs=" + targetPlayTimeMs
                    + ", playTime=" + DateUtil.getStrToTime(targetPlayTimeMs)
                    + ", auto=" + isMove
                    + ", eventClick=" + isSeek
                    + ", useExplicitFiles=" + useExplicitFiles
                    + ", playEvent=" + seekResolvedEvent
            );
            TGLog.d("tgPlayback playbackRecord: " + newTimeStr);
            logPlaybackDebug("onPlayTime:" + newTimeStr);
            if (keepSingleAutoJumpSecond) {
                suppressCloudAutoJumpOnPlayEnd = true;
            }
            // The clear and restart below cause a play-end callback that must not count as the end
            // of the media.
            markSuppressCloudAutoJumpOnPlayEndCallback();
            // Media sync pauses while the source is replaced and restarts further down.
            cameraPlayerView.mediaSyncPause();
            mTGPlayback.clear();
            mTGPlayback.playbackRecord(targetPlayTimeMs, false, 0);
            // updatePlaybackRuntimeEventContext may have started stabilization, so the consumer is
            // synced again after playbackRecord.
            syncExplicitSeekPlaybackUtcFallbackListenerState();
        }
        if (cameraPlayerView != null) {
            // Only user moves show the loading indicator.
            if (!isMove) {
                ActivityHelper.showLoading(getActivity(), cameraPlayerView);
            }
            cameraPlayerView.mediaSyncStart();
            if (cameraViewActivity != null) {
                cameraViewActivity.removeSleep();
            }
        }
    }

    @Override
    public void setCameraPlayerStatus(final int cameraPlayerStatus) {
        // Each status change re-evaluates the control groups, because they depend on the camera
        // being in normal status.
        super.setCameraPlayerStatus(cameraPlayerStatus);
        updateScreenshotEnabled();
        updateScreenCapEnabled();
        updateDownloadGroupState();
        updateSpeedGroupState();
    }

    @Override
    public void setCarPrimaryService() {
        // Car-primary devices show no cloud lists: both lists are emptied, and the view shows the
        // car playback status and buy button.
        if (DeviceHelper.isCarPrimary(mDeviceItem)) {
            timeRuleList.clear();
            initDateList();
            eventList.clear();
            playBackView.setTimePartList(timeRuleList);
            playBackView.setEventList(eventList);
            showCarPrimaryPlayback();
            playBackView.setEventList(eventList);
            playBackView.setBuyCloudServiceShow(true, cameraPlayerView != null && cameraPlayerView.isMultiChannels());
        }
    }

    public void setCurrentGettingRecordDay(String currentGettingRecordDay) {
        this.currentGettingRecordDay = currentGettingRecordDay;
    }

    /**
     * Stores a jump time for the next refresh, or jumps at once when events are already loaded. An
     * empty value arriving while a backup exists is skipped, so a reset cannot erase a pending
     * jump.
     */
    @Override
    public void setJumpEventTime(final String jumpEventTime) {
        int eventListSize = eventList != null ? eventList.size() : 0;
        TGLog.d("CloudPlayBackFragmentTAG", "[setJumpEventTime] jumpEventTime=" + jumpEventTime
                + ", eventListSize=" + eventListSize
                + ", mIsPlayblackRunning=" + mIsPlaybackRunning
                + ", mJumpEventTimeBak=" + mJumpEventTimeBak);

        if (TextUtils.isEmpty(jumpEventTime) && !TextUtils.isEmpty(mJumpEventTimeBak)) {
            TGLog.d("CloudPlayBackFragmentTAG", "[setJumpEventTime] 跳过空值，保留备份: " + mJumpEventTimeBak);
            return;
        }

        super.setJumpEventTime(jumpEventTime);

        if (!TextUtils.isEmpty(jumpEventTime) && playBackView != null && eventList != null && !eventList.isEmpty()) {
            int targetSecond = DateUtil.getSecondDay(jumpEventTime);
            TGLog.d("CloudPlayBackFragmentTAG", "[setJumpEventTime] 数据已加载，立即跳转: " + jumpEventTime + " -> " + DateUtil.formatTimeHHmmss(targetSecond));
            mIsPlaybackRunning = true;
            playBackView.setCurrentTimeJump(targetSecond, true);

            mJumpEventTime = "";
            mJumpEventTimeBak = "";
        }
    }

    @Override
    public void setLandscape(boolean isLandscape) {
        super.setLandscape(isLandscape);
        updateBottomControlVisibility();
    }

    @Override
    public void setListener() {
        playBackView.setPlaybackViewListener(this);
        if (mMessageDateAdapter != null) {
            mMessageDateAdapter.setOnDateItemListener(new MessageDateAdapter.OnDateItemListener() {
                @Override
                public boolean canScrolled() {
                    return DeviceUIHelper.canScrolled(mDeviceItem);
                }

                @Override
                public void onClick(final int position) {
                    // Position 29 maps to today (0 days back), position 0 to 29 days back.
                    mRecordDay = DateUtil.getLastSomeDate(29 - position, mTimeZone);
                    onCalendarDateChanged();
                }

            });
        }

        playBackView.setOnPlaybackListener(new ACPlayBackView.OnPlaybackListener() {
            @Override
            public boolean canScrolled() {
                return DeviceUIHelper.canScrolled(mDeviceItem);
            }

            @Override
            public void onTimeChangedClick(String time) {

            }

            @Override
            public void onDeviceOff() {
                cameraPlayerView.setPlayerStatus(4);
            }

            @Override
            public void onNoServe() {
                if (CloudPlayBackFragment.this.mErrorMessageListener != null) {
                    CloudPlayBackFragment.this.mErrorMessageListener.onNoServe();
                }
            }

            // Opens the matching purchase page. A pending free offer uses its URL; storage-4G
            // devices and overseas 4G devices get the SIM storage page. Doorbells, lock bells and
            // bird feeders get the VIP page, and every other device gets the cloud storage page.
            @Override
            public void onBuyClick() {
                if (isFreeReceiveCloudService) {
                    if (mFreeReceiveCloudServiceBean != null) {
                        ActivityHelper.openCloudServicePage(
                                requireContext(), mDeviceItem,
                                mFreeReceiveCloudServiceBean.getUrl());
                    } else if (mFreeReceiveCloudServiceData != null) {
                        ActivityHelper.openCloudServicePage(
                                requireContext(), mDeviceItem,
                                mFreeReceiveCloudServiceData.getUrl());
                    }
                } else if (DeviceHelper.showSupportStorage4GDevice(mDeviceItem) || (DeviceHelper.is4GDevice(mDeviceItem) && isOverseasDevice())) {
                    UriUtil.openServePlay(requireActivity(),
                            TGGlobalConfigHelper.getInstance().getLimitTrafficSimStorageServiceBuy(),
                            mDeviceItem == null ? 0L : mDeviceItem.id,
                            mDeviceItem == null ? "" : mDeviceItem.uuid,
                            0,
                            1);
                } else if (DeviceHelper.isDoorBell(mDeviceItem) || DeviceHelper.isLockBell(mDeviceItem) || DeviceHelper.isBirdFeeder(mDeviceItem)) {
                    ActivityHelper.openVIPService(getActivity(), mDeviceItem);
                } else {
                    DeviceHelper.openServe(mDeviceItem, getActivity(), "play.cloud_event.cloudstorage");
                }
                checkDeviceExpiry();
            }

            public final void checkDeviceExpiry() {
                if (DeviceHelper.isCar(mDeviceItem)) {
                    DeviceHelper.isCarExpired(mDeviceItem);
                } else if (DeviceHelper.isLamp(mDeviceItem) ||
                        DeviceHelper.isLockBell(mDeviceItem) ||
                        DeviceHelper.isDoorBell(mDeviceItem)) {
                } else if (DeviceHelper.isBirdFeeder(mDeviceItem)) {
                }
            }
        });
        bindListeners();
    }

    /**
     * Shows or hides the timeline below the date bar; when shown without any storage service, the
     * no-service view appears instead of the timeline.
     */
    @Override
    public void showPlaybackControl(final boolean show) {
        if (playBackView == null) {
            return;
        }
        RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) playBackView.getLayoutParams();
        if (show) {
            showDateView();
            localLayoutParams.addRule(RelativeLayout.BELOW, R.id.dateContainer);
            final boolean inPrestore = DeviceHelper.inPrestore(mDeviceItem, mRecordDay);
            if (DeviceHelper.isSupportStorage4GDevice(mDeviceItem) || hasCloudService() || inPrestore) {
                playBackView.show();
            } else {
                cloudNoneService();
            }
            playBackView.showIndicatorLayout();

        } else {
            playBackView.hide();
            localLayoutParams.removeRule(RelativeLayout.BELOW);
            playBackView.setTimePartList(timeRuleList);
            playBackView.setBuyCloudServiceHidden(true);
            playBackView.setTimeVisible(View.GONE);
        }
    }

    /**
     * For a device with cloud service on an unlocked day, the generic status view is replaced by a
     * three-part empty message. The resource text must split into exactly three parts on "\n",
     * otherwise the generic view stays.
     */
    @Override
    public void showEmptyDataStatus() {
        hideEmptyRecordingView();
        super.showEmptyDataStatus();

        if (mStatusView == null || mDeviceItem == null)
            return;
        if (hasCloudService() && !isDayLockedByCurrent()) {
            View emptyView = rlStatusView.findViewById(R.id.cloud_recording_empty);
            if (emptyView != null) {
                String[] cloudRecordingEmpty = getString(com.welveto.custom.R.string.cloud_recording_active_empty)
                        .split("\n", 3);
                if (cloudRecordingEmpty.length == 3) {
                    ((TextView) emptyView.findViewById(R.id.cloud_recording_empty_title))
                            .setText(cloudRecordingEmpty[0]);
                    ((TextView) emptyView.findViewById(R.id.cloud_recording_empty_subtitle))
                            .setText(cloudRecordingEmpty[1]);
                    ((TextView) emptyView.findViewById(R.id.cloud_recording_empty_description))
                            .setText(cloudRecordingEmpty[2]);

                    updateEmptyViewMargin();

                    mStatusView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void showLoadingStatus() {
        hideEmptyRecordingView();
        super.showLoadingStatus();
    }

    /**
     * Detail text saved with the blocked empty replay and passed to the next-event dispatch when
     * that replay is consumed.
     */
    @Nullable
    public String explicitReplayDetail;

    /**
     * One automatic time-rule step. It waits while an explicit seek settles, while explicit files
     * have not ended, or while video is still buffered. Otherwise it advances 5 seconds (10 if the
     * rule did not move) and asks the policy for a jump plan. It then moves the rule, jumps to the
     * next part, or ends playback when no part follows.
     */
    @Override
    public void timeRuleJumpNextFunc() {
        if (!(this instanceof DeviceCloudPlayBackFragment)) {
            if (mCamera != null && mCamera.isRunningLiveVideo()) {
                TGLog.i("CloudPlayBackFragmentTAG", "[filtered-play] timeRuleJumpNextFunc");
                return;
            }
        }
        if (mIsPlaybackRunning) {
            if (isExplicitSeekFallbackActive()) {
                // No automatic step while an explicit seek is still settling
                TGLog.d("CloudPlayBackFragmentTAG", "[auto-jump-next-part]"
                        + " stage=timeRuleJumpNextFunc-skip"
                        + ", reason=explicit-seek-stabilization"
                        + ", activeSeekSecond=" + activeSeekSecond
                        + ", activeSeekText=" + (activeSeekSecond >= 0 ? DateUtil.formatTimeHHmmss(activeSeekSecond) : "-1")
                        + ", elapsedMs=" + getExplicitSeekElapsedMs()
                        + ", overflowSecond=" + overflowSecond
                        + ", overflowText=" + (overflowSecond >= 0 ? DateUtil.formatTimeHHmmss(overflowSecond) : "-1"));
                return;
            }
            int currentTime = playBackView.getTimeRuleView().getCurrentTime();
            if (mTGPlayback == null || shouldJumpForExplicitFiles("timeRuleJumpNextFunc-skip", currentTime)) {
                return;
            }
            if (!(this instanceof DeviceCloudPlayBackFragment)) {
                if (cameraPlayerView != null) {
                    // Buffered frames mean the current part is still playing, so the step is
                    // skipped until they drain.
                    if (cameraPlayerView.getMediaSync().getVideoBufferSize() > 0) {
                        TGLog.d("CloudPlayBackFragmentTAG", "[auto-jump-next-part]"
                                + " stage=timeRuleJumpNextFunc-skip"
                                + ", reason=video-buffer-not-empty"
                                + ", currentTime=" + currentTime
                                + ", currentTimeText=" + DateUtil.formatTimeHHmmss(currentTime)
                                + ", videoBufferSize=" + cameraPlayerView.getMediaSync().getVideoBufferSize());
                        return;
                    }

                    // Pausing media sync here raises a play-end callback, which is marked as
                    // expected.
                    suppressCloudAutoJumpOnPlayEnd = true;
                    cameraPlayerView.mediaSyncPause();
                }
            }
            if (mPlaybackRunListener != null) {
                mPlaybackRunListener.onPlaybackRun(true);
            }
            // A time rule that has not moved since the last step advances by a larger step
            boolean repeatedSameTimeRuleBaseTime = lastTimeRuleTime == currentTime;
            // Example: currentTime 1000 gives nextTime 1005; if the previous step also saw 1000,
            // nextTime is 1010.
            int nextTime = currentTime + (repeatedSameTimeRuleBaseTime ? 10 : 5);
            lastTimeRuleTime = currentTime;
            int playbackNextPartStartTime = mTGPlayback.getNextPartStartTime(currentTime);
            EventMessageBean currentEvent = resolvePlayEventForPlayback(currentTime);
            EventMessageBean rawNextEvent = findNextPlayEvent(currentEvent);
            EventMessageBean nextEvent = resolveNextPlayEvent(currentEvent);
            // The policy combines the step target, the playback's next part start and the next
            // event to decide whether to jump and where to.
            CloudPlaybackEventTransitionPolicy.AutoJumpPlan autoJumpPlan =
                    CloudPlaybackEventTransitionPolicy.planAutoJump(currentTime, nextTime, playbackNextPartStartTime, currentEvent, nextEvent);
            int nextEventStartTime = nextEvent == null ? -1 : nextEvent.getStartTimeSec();
            int sanitizedNextPartStartTime = autoJumpPlan.sanitizedPlaybackNextPartStartTime;
            int nextPartStartTime = autoJumpPlan.nextPartStartTime;
            boolean shouldAutoJumpNextPart = autoJumpPlan.shouldAutoJumpNextPart;
            int plannedTargetTime = autoJumpPlan.targetTime;
            // In list mode, a step past the selected event's end rewinds and pauses instead.
            if (checkPlayPause(nextTime)) {
                TGLog.d("CloudPlayBackFragmentTAG", "[auto-jump-next-part]"
                        + " stage=timeRuleJumpNextFunc-skip"
                        + ", reason=checkPlayPause"
                        + ", currentTime=" + currentTime
                        + ", currentTimeText=" + DateUtil.formatTimeHHmmss(currentTime)
                        + ", nextTime=" + nextTime
                        + ", nextTimeText=" + DateUtil.formatTimeHHmmss(nextTime)
                        + ", playbackNextPartStartTime=" + playbackNextPartStartTime
                        + ", playbackNextPartStartTimeText=" + (playbackNextPartStartTime >= 0 ? DateUtil.formatTimeHHmmss(playbackNextPartStartTime) : "-1")
                        + ", nextEvent=" + nextEvent
                        + ", nextEventStartTime=" + nextEventStartTime
                        + ", nextEventStartTimeText=" + (nextEventStartTime >= 0 ? DateUtil.formatTimeHHmmss(nextEventStartTime) : "-1")
                        + ", sanitizedPlaybackNextPartStartTime=" + sanitizedNextPartStartTime
                        + ", sanitizedPlaybackNextPartStartTimeText=" + (sanitizedNextPartStartTime >= 0 ? DateUtil.formatTimeHHmmss(sanitizedNextPartStartTime) : "-1")
                        + ", nextPartStartTime=" + nextPartStartTime
                        + ", nextPartStartTimeText=" + (nextPartStartTime >= 0 ? DateUtil.formatTimeHHmmss(nextPartStartTime) : "-1"));
                return;
            }
            TGLog.d("CloudPlayBackFragmentTAG", "[auto-jump-next-part]"
                    + " stage=timeRuleJumpNextFunc-eval"
                    + ", currentTime=" + currentTime
                    + ", currentTimeText=" + DateUtil.formatTimeHHmmss(currentTime)
                    + ", nextTime=" + nextTime
                    + ", nextTimeText=" + DateUtil.formatTimeHHmmss(nextTime)
                    + ", repeatedSameTimeRuleBaseTime=" + repeatedSameTimeRuleBaseTime
                    + ", currentEvent=" + currentEvent
                    + ", rawNextEvent=" + rawNextEvent
                    + ", nextEvent=" + nextEvent
                    + ", nextEventStartTime=" + nextEventStartTime
                    + ", nextEventStartTimeText=" + (nextEventStartTime >= 0 ? DateUtil.formatTimeHHmmss(nextEventStartTime) : "-1")
                    + ", playbackNextPartStartTime=" + playbackNextPartStartTime
                    + ", playbackNextPartStartTimeText=" + (playbackNextPartStartTime >= 0 ? DateUtil.formatTimeHHmmss(playbackNextPartStartTime) : "-1")
                    + ", sanitizedPlaybackNextPartStartTime=" + sanitizedNextPartStartTime
                    + ", sanitizedPlaybackNextPartStartTimeText=" + (sanitizedNextPartStartTime >= 0 ? DateUtil.formatTimeHHmmss(sanitizedNextPartStartTime) : "-1")
                    + ", nextPartStartTime=" + nextPartStartTime
                    + ", nextPartStartTimeText=" + (nextPartStartTime >= 0 ? DateUtil.formatTimeHHmmss(nextPartStartTime) : "-1")
                    + ", targetTime=" + plannedTargetTime
                    + ", targetTimeText=" + DateUtil.formatTimeHHmmss(plannedTargetTime)
                    + ", shouldAutoJumpNextPart=" + shouldAutoJumpNextPart);
            TGLog.d("nextTime = " + nextTime + ", times = " + DateUtil.formatTimeHHmmss(nextTime));
            // The next step is still recorded: the rule moves, or a jump happens when the policy
            // marks a boundary.
            if (mTGPlayback.isContainsTime(nextTime)) {
                TGLog.d("nextTime1 = " + nextTime + ", times = " + DateUtil.formatTimeHHmmss(nextTime));
                if (!mTGPlayback.isContainsTime(nextTime)) {
                    logPlaybackDebug("timeRuleJumpNextFunc --- 1");
                    playBackView.setCurrentTime(nextTime, false, "time_set_from_auto");
                    mPlaybackRunnableHelper.postDelayedForTimeRuleViewJumpNextRunnable(0L);
                } else {
                    if (shouldAutoJumpNextPart) {
                        TGLog.d("CloudPlayBackFragmentTAG", "[auto-jump-next-part]"
                                + " stage=timeRuleJumpNextFunc-contains-boundary"
                                + ", currentTime=" + currentTime
                                + ", currentTimeText=" + DateUtil.formatTimeHHmmss(currentTime)
                                + ", nextTime=" + nextTime
                                + ", nextTimeText=" + DateUtil.formatTimeHHmmss(nextTime)
                                + ", nextPartStartTime=" + nextPartStartTime
                                + ", nextPartStartTimeText=" + DateUtil.formatTimeHHmmss(nextPartStartTime));
                        dispatchAutoJump(plannedTargetTime, "timeRuleJumpNextFunc-contains-boundary");
                    } else {
                        logPlaybackDebug("timeRuleJumpNextFunc --- 2");
                        playBackView.setCurrentTime(nextTime, true, "time_set_from_auto");
                    }
                }
            } else {
                if (playBackView.getTimeRuleView() != null) {
                    playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                }
                TGLog.d("CloudPlayBackFragmentTAG", "[auto-jump-next-part]"
                        + " stage=timeRuleJumpNextFunc-next-part"
                        + ", currentTime=" + currentTime
                        + ", currentTimeText=" + DateUtil.formatTimeHHmmss(currentTime)
                        + ", playbackNextPartTime=" + playbackNextPartStartTime
                        + ", playbackNextPartTimeText=" + (playbackNextPartStartTime >= 0 ? DateUtil.formatTimeHHmmss(playbackNextPartStartTime) : "-1")
                        + ", sanitizedPlaybackNextPartTime=" + sanitizedNextPartStartTime
                        + ", sanitizedPlaybackNextPartTimeText=" + (sanitizedNextPartStartTime >= 0 ? DateUtil.formatTimeHHmmss(sanitizedNextPartStartTime) : "-1")
                        + ", nextEvent=" + nextEvent
                        + ", nextEventStartTime=" + nextEventStartTime
                        + ", nextEventStartTimeText=" + (nextEventStartTime >= 0 ? DateUtil.formatTimeHHmmss(nextEventStartTime) : "-1")
                        + ", nextPartTime=" + nextPartStartTime
                        + ", nextPartTimeText=" + (nextPartStartTime >= 0 ? DateUtil.formatTimeHHmmss(nextPartStartTime) : "-1"));
                TGLog.d("time = " + nextPartStartTime + ", times = " + DateUtil.formatTimeHHmmss(nextPartStartTime) + ", curTime = " + currentTime);
                // No later part: the end status is shown and playback pauses.
                if (nextPartStartTime == -1) {
                    TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
                    if (cameraPlayerView != null) {
                        cameraPlayerView.setPlayerStatus(11);
                        onPlaybackPause();
                    }
                } else {
                    logPlaybackDebug("timeRuleJumpNextFunc --- 3");
                    if (shouldAutoJumpNextPart) {
                        dispatchAutoJump(plannedTargetTime, "timeRuleJumpNextFunc-next-part");
                    } else if (nextPartStartTime != DateUtil.getTimeFiveSec(nextPartStartTime)) {
                        dispatchAutoJump(nextPartStartTime, "timeRuleJumpNextFunc-next-part");
                    } else {
                        playBackView.setCurrentTime(nextPartStartTime, true, "time_set_from_auto");
                    }
                }
            }
        }
    }

    /**
     * Records the event playback is now in. For an explicit-files event it starts a fresh
     * stabilization window with the decoder consumer; any other event ends stabilization.
     */
    public void updateActiveCloudPlaybackEvent(@Nullable EventMessageBean event, int seekSecond) {
        activeEvent = event;
        activeSeekSecond = seekSecond;
        // Only events played from explicit files start the seek stabilization
        if (isExplicitFilesEvent(event)) {
            explicitFilesActive = true;
            explicitSeekStartElapsedMs = SystemClock.elapsedRealtime();
            overflowSecond = -1;
            setPlayerUtcUpdateEnabled(true);
            TGLog.d("CloudPlayBackFragmentTAG", "[auto-jump-next-part] stage=explicit-seek-stabilization-start"
                    + ", seekSecond=" + seekSecond
                    + ", seekText=" + DateUtil.formatTimeHHmmss(seekSecond)
                    + ", activeEvent=" + event);
        } else {
            clearExplicitSeekStabilization("non-explicit-active-event");
        }
    }

    /**
     * Decides which event is active for a seek. The requested second is compared with the second
     * syncTimeUtc falls on. For example, a 3600 request backed off to 3595 may land in a different
     * event, and the policy chooses between the requested and the actual event. The result is sent
     * to the playback and stored as active.
     */
    @Nullable
    public EventMessageBean updatePlaybackRuntimeEventContext(long syncTimeUtc, int requestSeek, @Nullable EventMessageBean requestedPlayEvent) {
        int actualPlaySecond = CloudPlaybackEventTransitionPolicy.resolveActivePlaybackSeekSecond(
                requestSeek,
                syncTimeUtc > 0 ? DateUtil.getSecondDay(syncTimeUtc, mTimeZone) : -1
        );
        EventMessageBean actualPlayEvent = actualPlaySecond == requestSeek
                ? requestedPlayEvent
                : resolvePlayEventForPlayback(actualPlaySecond);
        EventMessageBean activePlayEvent = CloudPlaybackEventTransitionPolicy.resolveActivePlaybackEvent(
                requestedPlayEvent,
                requestSeek,
                actualPlaySecond,
                actualPlayEvent
        );
        syncCurrentPlayEventToPlayback(activePlayEvent);
        updateActiveCloudPlaybackEvent(activePlayEvent, actualPlaySecond);
        TGLog.d("CloudPlayBackFragmentTAG", "[active-playback-context]"
                + " requestedSeekSecond=" + requestSeek
                + ", requestedSeekText=" + DateUtil.formatTimeHHmmss(requestSeek)
                + ", actualPlaySecond=" + actualPlaySecond
                + ", actualPlayText=" + (actualPlaySecond >= 0 ? DateUtil.formatTimeHHmmss(actualPlaySecond) : "-1")
                + ", requestedPlayEvent=" + requestedPlayEvent
                + ", actualPlayEvent=" + actualPlayEvent
                + ", activePlayEvent=" + activePlayEvent);
        return activePlayEvent;
    }

    /**
     * Returns the player view only when it is a CameraPlayerSingleView; any other or missing view
     * gives null.
     */
    public final CameraPlayerSingleView getSingleCameraPlayerView() {
        if (cameraPlayerView == null) {
            return null;
        }
        if (cameraPlayerView.getPlayerView() == null) {
            return null;
        }
        if (!(cameraPlayerView.getPlayerView() instanceof CameraPlayerSingleView)) {
            return null;
        }
        return (CameraPlayerSingleView) cameraPlayerView.getPlayerView();
    }

    /**
     * Body of the decode-empty poll. It cancels itself when playback stopped or paused, an auto
     * jump is pending, the views are gone, or the playback is no longer explicit files at its end.
     * While frames stay buffered it checks again every 30 ms. Once the buffer is empty, it jumps
     * to the next playable part from the later of nowTimeValue and the reported UTC second.
     */
    public final void checkExplicitFilesDecodeEmpty() {
        if (getPlayType() != 2
                || isPlaybackPause
                || !mIsPlaybackRunning
                || hasPendingAutoJumpSeek()
                || cameraPlayerView == null
                || cameraPlayerView.getMediaSync() == null
                || !(mTGPlayback instanceof CloudPlayback)) {
            cancelExplicitPlaybackEndPoll();
            return;
        }
        CloudPlayback cloudPlayback = (CloudPlayback) mTGPlayback;
        if (!cloudPlayback.isCurrentPlaybackExplicitFiles()) {
            cancelExplicitPlaybackEndPoll();
            return;
        }

        CloudPlayback cloudPlaybackDecodeEmpty = cloudPlayback;
        if (!cloudPlaybackDecodeEmpty.isExplicitFilesReachedPlaybackEnd()) {
            cancelExplicitPlaybackEndPoll();
            return;
        }
        int bufferSize = cameraPlayerView.getMediaSync().getVideoBufferSize();
        if (bufferSize > 0) {
            // Frames are still buffered: check again shortly
            TGThreadPool.getMainHandler().postDelayed(explicitPlaybackEndPollRunnable, 30L);
            return;
        }
        long reachEndDecodeUtcMs = decodeEmptyPlaybackUtcMs;
        int baseSecond;
        if (reachEndDecodeUtcMs > 0) {
            // Example: nowTimeValue 3590 and a reported end at second 3600 give a base of 3600.
            baseSecond = Math.max(nowTimeValue, DateUtil.getSecondDay(reachEndDecodeUtcMs, mTimeZone));
        } else {
            baseSecond = nowTimeValue;
        }
        EventMessageBean decodeEmptyEvent = resolvePlayEventForPlayback(baseSecond);
        TGLog.d("CloudPlayBackFragmentTAG", "[auto-jump-next-part]"
                + " stage=decode-empty-watch-fire"
                + ", baseTime=" + baseSecond
                + ", baseTimeText=" + DateUtil.formatTimeHHmmss(baseSecond)
                + ", playbackUtcMs=" + reachEndDecodeUtcMs
                + ", playbackUtc=" + (reachEndDecodeUtcMs > 0 ? DateUtil.getStrToTime(reachEndDecodeUtcMs) : "0")
                + ", videoBufferSize=" + bufferSize
                + ", currentEvent=" + decodeEmptyEvent);
        cancelExplicitPlaybackEndPoll();
        dispatchNextPlayableSeek(
                baseSecond,
                decodeEmptyEvent,
                "decode-empty",
                "explicit-files-decode-empty",
                "videoBufferSize=" + bufferSize
                        + ", playbackUtcMs=" + reachEndDecodeUtcMs
                        + ", playbackUtc=" + (reachEndDecodeUtcMs > 0 ? DateUtil.getStrToTime(reachEndDecodeUtcMs) : "0")
        );
    }

    /**
     * Consumes a blocked empty-replay record. A record older than 3000 ms is dropped, and one for
     * a different event is kept. Auto or event-click requests drop it and play normally. A plain
     * manual replay of the same explicit event jumps to the next playable part instead, or shows
     * the end status when none follows. In that case it returns true so onPlayTime stops.
     */
    public final boolean tryExplicitEmptyCompleteReplay(int seekSecond, boolean isPollNext, boolean isAutoJumpNext, @Nullable EventMessageBean currentPlayEvent) {
        if (blockedStartSecond < 0 || blockedStartElapsedMs <= 0) {
            return false;
        }
        long elapsedMs = SystemClock.elapsedRealtime() - blockedStartElapsedMs;
        boolean expired = elapsedMs < 0 || elapsedMs > 3000L;
        boolean sameExplicitEvent = isExplicitFilesEvent(currentPlayEvent) && currentPlayEvent != null && currentPlayEvent.getStartTimeSec() == blockedStartSecond;
        TGLog.d("CloudPlayBackFragmentTAG", "[cloud-gap-debug] stage=explicit-empty-complete-replay-check"
                + ", requestedTime=" + seekSecond
                + ", requestedTimeText=" + DateUtil.formatTimeHHmmss(seekSecond)
                + ", auto=" + isPollNext
                + ", eventClick=" + isAutoJumpNext
                + ", ageMs=" + elapsedMs
                + ", expired=" + expired
                + ", sameExplicitEvent=" + sameExplicitEvent
                + ", playEvent=" + currentPlayEvent
                + ", blockedStartSecond=" + blockedStartSecond
                + ", blockedStartText=" + (blockedStartSecond >= 0 ? DateUtil.formatTimeHHmmss(blockedStartSecond) : "-1"));
        if (expired) {
            clearExplicitEmptyReplay("expired");
            return false;
        }
        if (!sameExplicitEvent) {
            return false;
        }
        if (isPollNext || isAutoJumpNext) {
            clearExplicitEmptyReplay("manual-or-auto-bypass");
            return false;
        }
        // Replaying an explicit event that already completed empty moves on to the next playable event
        String detail = explicitReplayDetail;
        clearExplicitEmptyReplay("consume");
        markSuppressCloudAutoJumpOnPlayEndCallback();
        boolean changed = dispatchNextPlayableSeek(
                seekSecond,
                currentPlayEvent,
                "explicit-empty-complete-replay",
                "explicit-empty-complete-replay-next-event",
                detail == null ? "" : detail
        );
        if (!changed) {
            TGLog.w("CloudPlayBackFragmentTAG", "[cloud-gap-debug] stage=explicit-empty-complete-replay-no-next"
                    + ", requestedTime=" + seekSecond
                    + ", requestedTimeText=" + DateUtil.formatTimeHHmmss(seekSecond)
                    + ", playEvent=" + currentPlayEvent
                    + ", detail=" + detail);
            ActivityHelper.hideLoading(getActivity(), cameraPlayerView);
            if (cameraPlayerView != null) {
                cameraPlayerView.setPlayerStatus(11);
            }
        }
        return true;
    }

    /**
     * The consumer is detached on both paths; the log line and the resets happen only when there
     * was state to clear.
     */
    public final void clearExplicitSeekStabilization(String reason) {
        if (!explicitFilesActive && explicitSeekStartElapsedMs == 0L && overflowSecond < 0) {
            setPlayerUtcUpdateEnabled(false);
            return;
        }
        TGLog.d("CloudPlayBackFragmentTAG", "[auto-jump-next-part] stage=explicit-seek-stabilization-clear"
                + ", reason=" + reason
                + ", activeSeekSecond=" + activeSeekSecond
                + ", activeSeekText=" + (activeSeekSecond >= 0 ? DateUtil.formatTimeHHmmss(activeSeekSecond) : "-1")
                + ", overflowSecond=" + overflowSecond
                + ", overflowText=" + (overflowSecond >= 0 ? DateUtil.formatTimeHHmmss(overflowSecond) : "-1"));
        explicitFilesActive = false;
        explicitSeekStartElapsedMs = 0;
        overflowSecond = -1;
        setPlayerUtcUpdateEnabled(false);
    }

    /**
     * Service presence is the device item's haveStorage flag.
     */
    public final boolean hasCloudService() {
        return mDeviceItem.haveStorage;
    }

    private static final int BACKFILL_RETRY_SECONDS_5 = 5;

    private static final int BACKFILL_RETRY_SECONDS_10 = 10;

    /**
     * Window passed to the explicit-seek progress policy.
     */
    private static final long EXPLICIT_SEEK_STABILIZE_WINDOW_MS = 1_500L;

    /**
     * Index into eventList of the selected event. Download, the download button and
     * getCurrentEvent read it, and an out-of-range value means no selection.
     */
    public int currentEventIndex;

    /**
     * Plans a preview start before the requested second for a non-auto seek that skipped a
     * single-point event. The policy returns an earlier second from the lookup list; a negative
     * result, or one not earlier than the request, leaves no plan.
     */
    public final void planSinglePointPreview(int requestSeekSecond, boolean hasExactTarget, boolean isRefresh) {
        resetPendingSeek();
        if (hasExactTarget || !isRefresh) {
            return;
        }
        int previewSeekSecond = CloudPlaybackEventTransitionPolicy.resolveManualSinglePointPreviewSeekSecond(
                requestSeekSecond, getLookupEventList());
        if (previewSeekSecond < 0 || previewSeekSecond >= requestSeekSecond) {
            TGLog.d(TAG, "[single-point-preview-plan]"
                    + " requestedSeekSecond=" + requestSeekSecond
                    + ", requestedSeekText=" + DateUtil.formatTimeHHmmss(requestSeekSecond)
                    + ", previewSeekSecond=-1"
                    + ", primaryBackfillSecond=" + BACKFILL_RETRY_SECONDS_5
                    + ", fallbackBackfillSecond=" + BACKFILL_RETRY_SECONDS_10);
            return;
        }
        this.requestedSeekSecond = requestSeekSecond;
        this.previewSeekSecond = previewSeekSecond;
        TGLog.d(TAG, "[single-point-preview-plan]"
                + " requestedSeekSecond=" + requestSeekSecond
                + ", requestedSeekText=" + DateUtil.formatTimeHHmmss(requestSeekSecond)
                + ", previewSeekSecond=" + previewSeekSecond
                + ", previewSeekText=" + DateUtil.formatTimeHHmmss(previewSeekSecond)
                + ", previewEvent=" + resolvePlayEventForPlayback(previewSeekSecond)
                + ", primaryBackfillSecond=" + BACKFILL_RETRY_SECONDS_5
                + ", fallbackBackfillSecond=" + BACKFILL_RETRY_SECONDS_10);
    }

    /**
     * Car-primary status depends on the activity's watch time. Expired and ended watch time each
     * set a player status, and other states leave the status alone. Without the activity or a
     * watch time it does nothing.
     */
    public final void showCarPrimaryPlayback() {
        CameraViewActivity activity = (CameraViewActivity) getActivity();
        if (activity == null) {
            // Fragment 可能已被 detach，跳过 UI 操作避免 NPE
            return;
        }
        if (activity.getWatchTime() == null) {
            return;
        }
        WatchTime watchTime = activity.getWatchTime();
        if (CarWatchTimeHelper.isCarPrimaryWatchExpired(watchTime)) {
            cameraPlayerView.setPlayerStatus(17);
        } else if (CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime)) {
            cameraPlayerView.setPlayerStatus(20);
        }
    }

    public final void resetPendingSeek() {
        requestedSeekSecond = -1;
        previewSeekSecond = -1;
    }

    /**
     * Ends any user interaction with the selector and starts a 500 ms window in which manual
     * onPlayTime and onTimeScrolled calls are ignored. Resetting isPlaybackEndNotified also lets
     * timestamp updates move the timeline again.
     */
    public final void releasePlaybackSelectorInteraction(String reason) {
        if (playBackView != null) {
            playBackView.cancelPlaybackSelectorInteraction(reason);
        }
        isPlaybackEndNotified = false;
        selectorSuppressUntilMs = SystemClock.elapsedRealtime() + 500;
        TGLog.d(TAG, "[trace][playback_selector_interaction_release] reason=" + reason
                + ", suppressMs=500, untilElapsedMs=" + selectorSuppressUntilMs);
    }

    /**
     * Checks a suppressed play-end callback. Only an active event that is neither explicit nor
     * single-point, with the current second in its last second, can jump, and only in the subclass
     * that allows direct boundary jumps. Example: event 100–160 with the rule at 159 qualifies
     * (159 ≥ max(100, 159)); 150 does not.
     */
    public final boolean shouldAutoJumpAtPlaybackEnd() {
        EventMessageBean currentEvent = activeEvent;
        if (currentEvent == null || isExplicitFilesEvent(currentEvent) || isSinglePointEvent(currentEvent)) {
            return false;
        }
        int currentSecond = playBackView != null && playBackView.getTimeRuleView() != null
                ? playBackView.getTimeRuleView().getCurrentTime()
                : curTimeValue;
        int eventStartSecond = currentEvent.getStartTimeSec();
        int eventEndSecond = currentEvent.getEndTimeSec();
        boolean nearCurrentEventEnd = eventEndSecond >= eventStartSecond
                && currentSecond >= Math.max(eventStartSecond, eventEndSecond - 1);
        TGLog.d(TAG, "[auto-jump-next-part] stage=suppressed-playback-end-check"
                + ", currentSecond=" + currentSecond
                + ", currentText=" + (currentSecond >= 0 ? DateUtil.formatTimeHHmmss(currentSecond) : "-1")
                + ", nearCurrentEventEnd=" + nearCurrentEventEnd
                + ", activeEvent=" + currentEvent);
        if (!nearCurrentEventEnd) {
            return false;
        }
        return tryJumpToNextEventBoundary("suppressed-playback-end-non-explicit", "playback-end-next-event");
    }

    /**
     * Shows why nothing plays when the time list is empty; a non-empty list leaves the status
     * alone. Live video is stopped either way.
     */
    public final void stopPlaybackLoading() {
        stopLive();
        if (timeRuleList.size() == 0) {
            int currentStatus;
            boolean isPreStore = DeviceHelper.inPrestore(mDeviceItem, mRecordDay);
            if (DeviceHelper.isSupportStorage4GDevice(mDeviceItem) || hasCloudService() || isPreStore) {
                if (!DeviceHelper.isCarPrimary(mDeviceItem)) {
                    currentStatus = !DeviceHelper.is4GSupportCloud(mDeviceItem) ? 13 : 22;
                } else {
                    TGLog.d(TAG, "isCarPrimary--test");
                    currentStatus = 17;
                }
            } else {
                if (!isLandscape) {
                    cloudNoneService();
                }
                currentStatus = DeviceHelper.isCarExpired(mDeviceItem) ? 15 : 16;
            }
            if (cameraPlayerView != null) {
                cameraPlayerView.setPlayerStatus(currentStatus);
            }
        }
    }

    /**
     * Target of the player-view listener; tags its updates "internal-playback-utc".
     */
    public final void onPlaybackUtcUpdated(long utcMs) {
        handlePlaybackUtcUpdated(utcMs, "internal-playback-utc");
    }

    public final boolean isFileNotFoundError(int error, @Nullable String msg) {
        return error == HTTP_NOT_FOUND_CODE || (!TextUtils.isEmpty(msg) && "File not found".equalsIgnoreCase(msg.trim()));
    }

    public final void showNoRecordStatusFallback() {
        cameraPlayerView.setPlayerStatus(11);
    }

    public final void showNoRecordStatus() {
        cameraPlayerView.setPlayerStatus(11);
    }

    /**
     * Explicit-files data at videoTime ended without frames. The event there is recorded as
     * blocked for a later replay, and for an explicit-files event the next playable part is
     * dispatched.
     */
    public final void handleExplicitFilesCompleted(long videoTime, String source) {
        int failureSecond = DateUtil.getSecondDay(videoTime, mTimeZone);
        EventMessageBean currentEvent = resolvePlayEventForPlayback(failureSecond);
        TGLog.w(TAG, "[cloud-gap-debug] stage=explicit-empty-complete-callback"
                + ", timeMs=" + videoTime
                + ", time=" + DateUtil.getStrToTime(videoTime)
                + ", failureSecond=" + failureSecond
                + ", failureText=" + DateUtil.formatTimeHHmmss(failureSecond)
                + ", currentEvent=" + currentEvent
                + ", detail=" + source);
        handleExplicitEmptyReplay(videoTime, currentEvent, source);
        if (!isExplicitFilesEvent(currentEvent)) {
            return;
        }
        markSuppressCloudAutoJumpOnPlayEndCallback();
        boolean dispatched = dispatchNextPlayableSeek(
                failureSecond,
                currentEvent,
                "explicit-empty-complete",
                "explicit-empty-complete-next-playable-event",
                source);
        TGLog.w(TAG, "[cloud-gap-debug] stage=explicit-empty-complete-dispatch"
                + ", handled=" + dispatched
                + ", failureSecond=" + failureSecond
                + ", failureText=" + DateUtil.formatTimeHHmmss(failureSecond)
                + ", currentEvent=" + currentEvent
                + ", detail=" + source);
    }

    /**
     * Shared jump for the failure and end paths. It resolves the next start after currentEvent and
     * schedules jumpToNextPart on the UI thread. Returns false without any change when no next
     * start exists.
     */
    public final boolean dispatchNextPlayableSeek(int baseSecond, @Nullable EventMessageBean currentEvent, String stage,
                                                  String reason, String detail) {
        int nextStart = findNextPartStartTime(baseSecond, currentEvent);
        TGLog.d(TAG, "[auto-jump-next-part] stage=" + stage
                + ", baseTime=" + baseSecond
                + ", baseTimeText=" + DateUtil.formatTimeHHmmss(baseSecond)
                + ", currentEvent=" + currentEvent
                + ", nextTime=" + nextStart
                + ", nextTimeText=" + (nextStart >= 0 ? DateUtil.formatTimeHHmmss(nextStart) : "-1")
                + ", detail=" + detail);
        if (nextStart < 0) {
            return false;
        }
        TGThreadPool.executeOnUiThread(() -> jumpToNextPart(nextStart, reason));
        return true;
    }

    /**
     * Jumps past a finished explicit-files event. From the event's end second it finds the next
     * part and lets the seek context skip a single-point event there. It dispatches only if the
     * result lies after the event end, and clears stabilization either way.
     */
    public final boolean tryJumpSkippingSinglePoint(String stage, String reason) {
        EventMessageBean currentEvent = activeEvent;
        if (!explicitFilesActive || !isExplicitFilesEvent(currentEvent) || currentEvent == null) {
            return false;
        }
        int eventEndSecond = currentEvent.getEndTimeSec();
        if (eventEndSecond <= 0) {
            eventEndSecond = currentEvent.getStartTimeSec();
        }
        int rawNextStart = findNextPartStartTime(eventEndSecond, currentEvent);
        PlaybackSeekContext nextContext = rawNextStart >= 0
                ? resolvePlaybackSeekContext(rawNextStart, stage + "-skip-single-point")
                : null;
        int nextStart = nextContext == null ? -1 : nextContext.seekSecond;
        TGLog.d(TAG, "[auto-jump-next-part] stage=" + stage
                + ", reason=" + reason
                + ", activeEvent=" + currentEvent
                + ", activeSeekSecond=" + activeSeekSecond
                + ", activeSeekText=" + (activeSeekSecond >= 0 ? DateUtil.formatTimeHHmmss(activeSeekSecond) : "-1")
                + ", rawNextTime=" + rawNextStart
                + ", rawNextTimeText=" + (rawNextStart >= 0 ? DateUtil.formatTimeHHmmss(rawNextStart) : "-1")
                + ", resolvedNextTime=" + nextStart
                + ", resolvedNextTimeText=" + (nextStart >= 0 ? DateUtil.formatTimeHHmmss(nextStart) : "-1")
                + ", resolvedNextEvent=" + (nextContext == null ? null : nextContext.playEvent));
        clearExplicitSeekStabilization(reason);
        if (nextStart <= eventEndSecond) {
            // 下一段起点必须严格晚于当前事件结束点，否则不跳转
            return false;
        }
        markSuppressCloudAutoJumpOnPlayEndCallback();
        dispatchAutoJump(nextStart, reason);
        return true;
    }

    /**
     * Acts on the overflow second recorded during stabilization. From that second, the active
     * event, the event at that second and, for a single-point event there, its continuation, the
     * policy decides whether to seek on. Stabilization is cleared before returning either way.
     */
    public final boolean tryAutoJumpOnOverflow(String source, String stage) {
        EventMessageBean currentEvent = activeEvent;
        if (!explicitFilesActive || !isExplicitFilesEvent(currentEvent) || overflowSecond < 0) {
            return false;
        }
        EventMessageBean playbackEvent = resolvePlayEventForPlayback(overflowSecond);
        EventMessageBean continuationEvent = isSinglePointEvent(playbackEvent)
                ? findContinuationEvent(playbackEvent)
                : null;
        CloudPlaybackEventTransitionPolicy.PlaybackUtcOverflowDecision decision =
                CloudPlaybackEventTransitionPolicy.resolvePlaybackUtcOverflowDecision(
                        overflowSecond,
                        currentEvent,
                        playbackEvent,
                        continuationEvent);
        TGLog.d(TAG, "[auto-jump-next-part] stage=" + source + ", reason=" + stage
                + ", activeEvent=" + currentEvent
                + ", activeSeekSecond=" + activeSeekSecond
                + ", activeSeekText=" + (activeSeekSecond >= 0 ? DateUtil.formatTimeHHmmss(activeSeekSecond) : "-1")
                + ", overflowSecond=" + overflowSecond
                + ", overflowText=" + DateUtil.formatTimeHHmmss(overflowSecond)
                + ", playbackEvent=" + playbackEvent
                + ", playbackContinuationEvent=" + continuationEvent
                + ", targetSeekSecond=" + decision.targetSeekSecond
                + ", targetSeekText=" + (decision.targetSeekSecond >= 0 ? DateUtil.formatTimeHHmmss(decision.targetSeekSecond) : "-1")
                + ", shouldAutoSeek=" + decision.shouldAutoSeek);
        clearExplicitSeekStabilization(stage);
        if (!decision.shouldAutoSeek) {
            return false;
        }
        markSuppressCloudAutoJumpOnPlayEndCallback();
        dispatchAutoJump(decision.targetSeekSecond, stage);
        return true;
    }

    /**
     * Feeds a decoder timestamp to the stabilization policy. A timestamp beyond the seek raises
     * overflowSecond, and one inside the window ends stabilization. A true result means the caller
     * must ignore this timestamp.
     */
    public final boolean handleExplicitSeekProgress(int playbackSecond, long playbackTimeMillis, String source) {
        EventMessageBean currentEvent = activeEvent;
        if (!explicitFilesActive || !isExplicitFilesEvent(currentEvent)) {
            return false;
        }
        long elapsedMs = getExplicitSeekElapsedMs();
        CloudPlaybackEventTransitionPolicy.ExplicitSeekProgressDecision decision =
                CloudPlaybackEventTransitionPolicy.resolveExplicitSeekProgressDecision(
                        activeSeekSecond,
                        currentEvent,
                        playbackSecond,
                        elapsedMs,
                        EXPLICIT_SEEK_STABILIZE_WINDOW_MS);
        if (decision.observedOverflow) {
            // Keeps the furthest overflow seen, e.g. 3610 stays after a later 3605.
            overflowSecond = Math.max(overflowSecond, playbackSecond);
        }
        if (decision.shouldMarkStabilized) {
            // 播放时间已落入 seek 窗口，结束稳定化
            clearExplicitSeekStabilization("playback-utc-in-window");
            return false;
        }
        if (!decision.shouldIgnorePlaybackUtc) {
            return false;
        }
        TGLog.d(TAG, "[auto-jump-next-part] stage=explicit-seek-stabilization-ignore-utc"
                + ", source=" + source
                + ", ptsMs=" + playbackTimeMillis
                + ", pts=" + DateUtil.getStrToTime(playbackTimeMillis)
                + ", playbackSecond=" + playbackSecond
                + ", playbackText=" + DateUtil.formatTimeHHmmss(playbackSecond)
                + ", activeSeekSecond=" + activeSeekSecond
                + ", activeSeekText=" + DateUtil.formatTimeHHmmss(activeSeekSecond)
                + ", activeEvent=" + currentEvent
                + ", elapsedMs=" + elapsedMs
                + ", overflowSecond=" + overflowSecond
                + ", overflowText=" + (overflowSecond >= 0 ? DateUtil.formatTimeHHmmss(overflowSecond) : "-1"));
        return true;
    }

    public final void postPlaybackSuppression(boolean resetToIdle) {
        // requireView throws if the view is already gone; otherwise onDownloadRecordResult runs on
        // the view's message queue.
        requireView().post(() -> onDownloadRecordResult(resetToIdle));
    }

    public final void onDownloadCancel(AppAlertDialog dialog) {
        dialog.dismiss();
        cameraPlayerView.setPlaybackState(false);
    }

    /**
     * Jumps from an active event that is neither explicit nor single-point to its continuation
     * event's start. Only the device subclass allows it; false means nothing was scheduled.
     */
    public final boolean tryJumpToNextEventBoundary(String stage, String reason) {
        if (!shouldUseDirectCloudEventBoundaryJump()) {
            return false;
        }
        EventMessageBean currentEvent = activeEvent;
        if (currentEvent == null || isExplicitFilesEvent(currentEvent) || isSinglePointEvent(currentEvent)) {
            return false;
        }
        EventMessageBean continuationEvent = findContinuationEvent(currentEvent);
        int nextStart = continuationEvent == null ? -1 : continuationEvent.getStartTimeSec();
        TGLog.d(TAG, "[auto-jump-next-part] stage=" + stage
                + ", activeEvent=" + currentEvent
                + ", activeSeekSecond=" + activeSeekSecond
                + ", activeSeekText=" + (activeSeekSecond >= 0 ? DateUtil.formatTimeHHmmss(activeSeekSecond) : "-1")
                + ", nextEvent=" + continuationEvent
                + ", nextTime=" + nextStart
                + ", nextTimeText=" + (nextStart >= 0 ? DateUtil.formatTimeHHmmss(nextStart) : "-1"));
        if (nextStart < 0) {
            return false;
        }
        dispatchAutoJump(nextStart, reason);
        return true;
    }

    /**
     * Path of the explicit file covering placeTimeMillis within the event's start–end range.
     * Returns null for a non-explicit event, no match or a non-positive time.
     */
    @Nullable
    public final String findMatchedFilePath(@Nullable EventMessageBean event, long placeTimeMillis) {
        if (event == null || placeTimeMillis <= 0) {
            return null;
        }
        if (!TimelapseFilesHelper.isExplicitFilesEvent(event.getTag(), event.getFiles())) {
            return null;
        }
        TimelapseFilesHelper.MatchResult result = TimelapseFilesHelper.findMatchedFile(
                placeTimeMillis,
                event.getFiles(),
                mTimeZone,
                getEventTimeMillis(event, true),
                getEventTimeMillis(event, false));
        return result.isMatched() ? result.getMatchedFilePath() : null;
    }

    /**
     * True means wait: the playback plays explicit files that have not reached their end, and the
     * event at currentSecond is explicit, so callers skip their jump.
     */
    public final boolean shouldJumpForExplicitFiles(String source, int currentSecond) {
        if (!(mTGPlayback instanceof CloudPlayback)) {
            return false;
        }
        CloudPlayback cloudPlayback = (CloudPlayback) mTGPlayback;
        if (!cloudPlayback.isCurrentPlaybackExplicitFiles() || cloudPlayback.isExplicitFilesReachedPlaybackEnd()) {
            return false;
        }
        EventMessageBean currentEvent = resolvePlayEventForPlayback(currentSecond);
        if (!isExplicitFilesEvent(currentEvent)) {
            return false;
        }
        TGLog.d(TAG, "[auto-jump-next-part]"
                + " stage=" + source
                + ", reason=explicit-files-not-ended"
                + ", currentSecond=" + currentSecond
                + ", currentText=" + (currentSecond >= 0 ? DateUtil.formatTimeHHmmss(currentSecond) : "-1")
                + ", activeEvent=" + activeEvent
                + ", currentEvent=" + currentEvent);
        return true;
    }

    /**
     * Saves the selected event. Without legacy storage permission it asks for it and stops;
     * otherwise it shows the progress dialog and starts downloadEvent.
     */
    public final void saveCoverToSdCard() {
        if (mDeviceItem == null || eventList == null || currentEventIndex < 0 || currentEventIndex >= eventList.size()) {
            return;
        }

        if (!PermissionUtil.isLegacyStoragePermissionGranted(requireActivity())) {
            String hint = getContext().getString(com.welveto.custom.R.string.no_storage_permission_to_finish);
            String enable = getContext().getString(com.welveto.custom.R.string.enable_permission_storage);
            new PermissionUtil(requireActivity()).checkLegacyStoragePermission(() -> {
            }, hint, enable);
            TGLog.i(TAG, "saveCoverToSdCard: no permission");
            return;
        }

        showDownloadProgressDialog();
        downloadEvent(currentEventIndex);
    }

    /**
     * Finds the lookup event for a second by priority. The loop stops at the first explicit-files
     * event whose files cover the second, whether at its start or inside its range. Plain events
     * keep the better candidate through chooseBetterNextEvent.
     */
    @Nullable
    public final EventMessageBean findEventForPlaybackTime(int second) {
        List<EventMessageBean> lookupEvents = getLookupEventList();
        if (lookupEvents == null || lookupEvents.isEmpty()) {
            TimelapseFilesHelper.trace(TAG, "[findEventForPlaybackTime] seekSecond=" + second + ", playbackLookupEvents empty");
            return null;
        }
        long targetTimeMs = buildPlaybackTargetTimeMs(second);
        EventMessageBean sameStartEvent = null;
        // 优先级：起点处的显式文件事件 > 起点相同的普通事件 > 区间内的显式文件事件 > 区间内的普通事件
        EventMessageBean startExplicitEvent = null;
        EventMessageBean explicitMatchedEvent = null;
        EventMessageBean inEventMatchedEvent = null;
        for (EventMessageBean candidate : lookupEvents) {
            if (candidate == null) {
                continue;
            }
            boolean timelapseCandidate = isExplicitFilesEvent(candidate);
            if (isPlaybackTimeAtEventStart(candidate, second)) {
                if (!timelapseCandidate) {
                    sameStartEvent = chooseBetterNextEvent(sameStartEvent, candidate);
                }
                // An explicit event counts only if one of its files covers the target time; a
                // start match without such a file gives no explicit match.
                if (timelapseCandidate && targetTimeMs > 0 && isTimeInTimelapseFile(candidate, targetTimeMs)) {
                    startExplicitEvent = candidate;
                    break;
                }
                continue;
            }
            if (!isSecondInEvent(candidate, second)) {
                continue;
            }
            if (!timelapseCandidate) {
                inEventMatchedEvent = chooseBetterNextEvent(inEventMatchedEvent, candidate);
                continue;
            }
            if (targetTimeMs > 0 && isTimeInTimelapseFile(candidate, targetTimeMs)) {
                explicitMatchedEvent = candidate;
                break;
            }
        }
        EventMessageBean matchedEvent = startExplicitEvent != null
                ? startExplicitEvent
                : sameStartEvent != null ? sameStartEvent
                : explicitMatchedEvent != null ? explicitMatchedEvent : inEventMatchedEvent;
        TimelapseFilesHelper.trace(TAG, "[findEventForPlaybackTime]"
                + " seekSecond=" + second
                + ", targetTimeMs=" + targetTimeMs
                + ", matchedEvent=" + matchedEvent
                + ", explicitMatch=" + (startExplicitEvent != null || explicitMatchedEvent != null)
                + ", exactStartMatch=" + (sameStartEvent != null));
        return matchedEvent;
    }

    private static final String TAG_LOG = "CloudPlayBackFragmentTAG";

    private static final String AUTO_JUMP_LOG_TAG = "[auto-jump-next-part]";

    /**
     * Length of the window after an explicit seek during which isExplicitSeekFallbackActive holds.
     */
    private static final int FILES_FALLBACK_PRIORITY_WINDOW_MS = 1500;

    private static final String EMPTY_REPLAY_LOG_TAG = "[cloud-gap-debug]";

    private static final String PLAYBACK_LOG_TAG = "播放逻辑";

    private static final String EVENT_LIST_LOG_TAG = "事件列表";

    private static final String CLOUD_DOWNLOAD_LOG_TAG = "云存下载";

    /**
     * Day recorded by prepareCloudRecordLoad when a load with service starts.
     */
    public String lastRefreshedRecordDay;

    public final void onDownloadDialogDismissed(DialogInterface dialog) {
        cameraPlayerView.setPlaybackState(false);
    }

    /**
     * 弹出当前事件的下载确认框。
     */
    public final void showDownloadConfirmDialog() {
        // Needs a selected event. The player is put in its playing state until the dialog is
        // answered; onDownloadCancel and onDownloadFinished reset it.
        if (mDeviceItem != null && eventList != null && currentEventIndex >= 0 && currentEventIndex < eventList.size()) {
            cameraPlayerView.setPlaybackState(true);
            AppAlertDialog dialog = new AppAlertDialog(requireContext());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setDimBehind(false);
            dialog.setGravity(Gravity.BOTTOM);
            EventMessageBean bean = eventList.get(currentEventIndex);
            bean.getStartTimeSec();
            bean.getEndTimeSec();
            dialog.setTitle(getString(com.welveto.custom.R.string.download_alert_message,
                    DateUtils.getSecondsDifference(bean.getStart_time(), bean.getEnd_time())));
            dialog.setTitleGravity(Gravity.CENTER_HORIZONTAL);
            // substring(11) drops the date and the space of the "yyyy-MM-dd HH:mm:ss" text,
            // leaving HH:mm:ss.
            dialog.setMessage(bean.getStart_time().substring(11) + " - " + bean.getEnd_time().substring(11));
            dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
            dialog.setPositiveButtonText(getString(com.welveto.custom.R.string.message_filter_submit));
            dialog.setPositionListener(dialog1 -> onDownloadConfirm(dialog1));
            dialog.setNegativeButtonText(getString(com.welveto.custom.R.string.brirolin_cancel));
            dialog.setNegativeListener(dialog1 -> onDownloadCancel(dialog1));
            dialog.show();
        }
    }

    public final void logPlaybackDebug(String message) {
        TGLog.i(PLAYBACK_LOG_TAG, message);
    }

    /**
     * Prepares a new day's load. It stops scrolling and playback and marks the timeline as
     * interrupted. When a storage service covers the day, it shows loading and requests the list.
     * Without service, it reports no-serve and returns before requesting when a listener is set.
     * Car-primary devices also return early.
     */
    public final void prepareCloudRecordLoad() {
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        playBackView.scrollStop();
        isPlaybackEndNotified = true;
        if (mDeviceUIHelper != null) {
            mDeviceUIHelper.setIsScrolled(true);
        }
        onPlaybackPause();
        boolean isAdvance4G = DeviceHelper.isSupportStorage4GDevice(mDeviceItem);
        boolean inPrestore = DeviceHelper.inPrestore(mDeviceItem, mRecordDay);
        if (isAdvance4G || hasCloudService() || inPrestore) {
            if (DeviceHelper.isCarPrimary(mDeviceItem)) {
                return;
            }
            lastRefreshedRecordDay = mRecordDay;
            ActivityHelper.showLoading(getActivity(), cameraPlayerView);
        } else {
            if (mErrorMessageListener != null) {
                mErrorMessageListener.onNoServe();
                if (DeviceItemHelper.isNoSDCardServer(mDeviceItem)) {
                    cloudNoneService();
                    return;
                }
                return;
            }
        }
        playBackView.setBuyCloudServiceHidden(true);
        getRecordList(mRecordDay);
        CameraViewActivity cameraViewActivity = (CameraViewActivity) getActivity();
        if (cameraViewActivity != null) {
            cameraViewActivity.reportPlayerInfo();
        }
    }

    /**
     * 统一自动跳转出口。
     * nextSecond 是下一段播放的起点；reason 用于日志及释放交互时的来源标记。
     */
    public final void dispatchAutoJump(int nextSecond, @NonNull String reason) {
        /**
         * 自动跳转不只做 seek，还会先：
         * - 取消 explicit 播放结束轮询
         * - 清理 explicit seek 状态
         * - 重置待跳转索引并记录待跳转时间
         * - 释放播放选择交互
         * - 记录 nextSecond 对应的日志
         */
        cancelExplicitPlaybackEndPoll();
        clearExplicitSeekStabilization("dispatch-auto-jump");
        autoJumpPendingIndex = -1;
        // Set before the rule moves and seek runs, so seek sees it and keeps this exact second
        // without the 5-second backoff; seek clears it.
        pendingAutoJumpSeekTime = nextSecond;
        releasePlaybackSelectorInteraction("dispatch-auto-jump:" + reason);
        if (playBackView != null && playBackView.getTimeRuleView() != null) {
            playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
        }
        if (playBackView != null) {
            playBackView.setCurrentTime(nextSecond, false, "time_set_from_auto");
        }
        curTimeValue = nowTimeValue;
        nowTimeValue = nextSecond;
        TGLog.d(TAG_LOG, AUTO_JUMP_LOG_TAG + " stage=dispatch"
                + ", reason=" + reason
                + ", curTimeValue=" + curTimeValue
                + ", curTimeText=" + DateUtil.formatTimeHHmmss(curTimeValue)
                + ", nextTime=" + nextSecond
                + ", nextTimeText=" + DateUtil.formatTimeHHmmss(nextSecond)
                + ", pendingAutoJumpSeekTime=" + pendingAutoJumpSeekTime);
        // isMove true: no preview, no backoff and no loading indicator.
        seek(true, false);
    }

    public final void bindListeners() {
        //购买存储引导框消失时隐藏封面
        storagePurchaseGuidanceDialog.setOnDisappear(() -> hideCameraCover());
        //点击事件,跳转到相应时间
        playBackView.setOnEventListener(this::onEventSelected);
    }

    /**
     * 事件区间判定：
     * 1. startSecond 本身也属于当前事件；
     * 2. endSecond 不属于当前事件；
     * 3. 单点事件仅命中自身起点秒。
     */
    public final boolean isSecondInEvent(@Nullable EventMessageBean event, int second) {
        if (event == null) {
            return false;
        }
        int startSecond = event.getStartTimeSec();
        int endSecond = event.getEndTimeSec();
        if (startSecond == endSecond) {
            return second == startSecond;
        }
        // Example: event 100–160 contains 100 and 159 but not 160; a single-point event at 100
        // contains only 100.
        return second >= startSecond && second < endSecond;
    }

    /**
     * 下一 part 起点解析：优先取下一事件起点，
     * 否则使用 timeline 的下一 part，并跳过 explicit files 事件区间。
     */
    public final int findNextPartStartTime(int nowS, @Nullable EventMessageBean currentEvent) {
        int eventNextStartSec = getNextEventStartSec(currentEvent);
        if (eventNextStartSec >= 0) {
            return eventNextStartSec;
        }
        if (mTGPlayback == null) {
            return -1;
        }
        int nextPartStartTime = mTGPlayback.getNextPartStartTime(nowS);
        if (currentEvent != null && TimelapseFilesHelper.isExplicitFilesEvent(currentEvent.getTag(), currentEvent.getFiles())) {
            int eventEndSec = currentEvent.getEndTimeSec();
            // Next parts inside the explicit event are moved forward in 5-second steps until they
            // reach its end: with end 200 and a next part at 190 this gives 195, then 200.
            while (nextPartStartTime >= 0 && nextPartStartTime < eventEndSec) {
                nextPartStartTime += 5;
            }
        }
        return nextPartStartTime;
    }

    /**
     * explicit files 事件命中“完整 replay 为空”时，记录阻止区间起点。
     */
    public final void handleExplicitEmptyReplay(long timeMs, @Nullable EventMessageBean currentEvent, @NonNull String detail) {
        // Stores the blocked replay state for tryExplicitEmptyCompleteReplay; a non-explicit event
        // or a non-positive time clears it instead.
        if (timeMs <= 0 || currentEvent == null || !isExplicitFilesEvent(currentEvent)) {
            clearExplicitEmptyReplay("record-ignore");
            return;
        }
        blockedStartSecond = currentEvent.getStartTimeSec();
        blockedStartElapsedMs = SystemClock.elapsedRealtime();
        explicitReplayDetail = detail;
        TGLog.w(TAG_LOG, EMPTY_REPLAY_LOG_TAG + " stage=explicit-empty-complete-replay-record"
                + ", timeMs=" + timeMs
                + ", time=" + DateUtil.getStrToTime(timeMs)
                + ", startSecond=" + blockedStartSecond
                + ", startText=" + DateUtil.formatTimeHHmmss(blockedStartSecond)
                + ", currentEvent=" + currentEvent
                + ", detail=" + detail);
    }

    public final void openServiceBannerPage(CloudServiceBanner banner, View view) {
        ActivityHelper.openPopupTrackedCloudServicePage(view.getContext(), mDeviceItem, banner.buttonLink);
    }

    /**
     * 下一个事件的起点，委托给 resolveNextPlayEvent(currentEvent)。
     */
    public final int getNextEventStartSec(@Nullable EventMessageBean currentEvent) {
        EventMessageBean nextEvent = resolveNextPlayEvent(currentEvent);
        if (nextEvent == null) {
            return -1;
        }
        return nextEvent.getStartTimeSec();
    }

    @Nullable
    public final EventMessageBean findContinuationEvent(@Nullable EventMessageBean currentEvent) {
        // Continuation after the event in the playable list, as the policy defines it.
        return CloudPlaybackEventTransitionPolicy.findNextContinuationEvent(getPlayableEvents(), currentEvent);
    }

    public final void onDownloadConfirm(AppAlertDialog dialog) {
        dialog.dismiss();
        saveCoverToSdCard();
    }

    public final void jumpToNextPart(int nextSecond, String reason) {
        dispatchAutoJump(nextSecond, reason);
    }

    public final void jumpToNextExplicitEvent(int nextSecond) {
        dispatchAutoJump(nextSecond, "legacy-files-404-next-explicit-event");
    }

    /**
     * 错误码 1283 或 "Seek trimmed all data" 表示 seek 后数据被裁空。
     */
    public final boolean canAutoJumpToTime(int code, @Nullable String message) {
        boolean trimmedEmpty = code == ERROR_CODE_RECORD_UNAVAILABLE
                || (!TextUtils.isEmpty(message) && "Seek trimmed all data".equalsIgnoreCase(message.trim()));
        if (trimmedEmpty) {
            TGLog.e(TAG_LOG, AUTO_JUMP_LOG_TAG + " stage=seek-trim-empty-detected"
                    + ", code=" + code
                    + ", codeHex=" + String.format("0x%X", code)
                    + ", message=" + message
                    + ", nowTimeValue=" + nowTimeValue
                    + ", nowTimeText=" + (nowTimeValue >= 0 ? DateUtil.formatTimeHHmmss(nowTimeValue) : "-1")
                    + ", activeSeekSecond=" + activeSeekSecond
                    + ", activeSeekText=" + (activeSeekSecond >= 0 ? DateUtil.formatTimeHHmmss(activeSeekSecond) : "-1")
                    + ", activeEvent=" + activeEvent);
        }
        return trimmedEmpty;
    }

    /**
     * 下载指定位置的云存事件到 DCIM 目录；数据被裁空时改为下载下一事件。
     */
    public final void downloadEvent(int index) {
        if (mDeviceItem != null && eventList != null && index >= 0 && index < eventList.size()) {
            EventMessageBean bean = eventList.get(index);
            DateFormat safeDateFormat = (DateFormat) TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone();
            safeDateFormat.setTimeZone(mTimeZone);
            TGLog.d("event list timezone", mTimeZone.getDisplayName());
            long startMillis = TimeUtils.string2Millis(bean.getStart_time(), safeDateFormat);
            long endMillis = TimeUtils.string2Millis(bean.getEnd_time(), safeDateFormat);
            CloudStorageDownloader downloader = new CloudStorageDownloader(requireContext(), mDeviceItem.uuid);
            CloudStorageMediaSource.DataSource source = new CloudStorageMediaSource.DataSource(startMillis,
                    endMillis, bean.getOssid());
            TimelapseFilesHelper.applyToCloudDataSource(source, bean.getTag(), bean.getFiles(), mTimeZone);
            downloader.setDataSource(source);
            TGLog.i(TAG_LOG, "width = " + resolutionWidth + ", height = " + resolutionHeight);
            if (resolutionWidth > 0 && resolutionHeight > 0) {
                downloader.setWidth(resolutionWidth);
                downloader.setHeight(resolutionHeight);
            }
            if (AppUtil.isOnePlus() || DeviceHelper.isCar(mDeviceItem)) {
                downloader.setSyncResolution(true);
            }
            downloader.setDownloaderStatusObserver(new CloudStorageDownloader.DownloaderStatusObserver() {
                @Override
                public void onComplete(int code, boolean success, @NonNull String message) {
                    TGLog.i(CLOUD_DOWNLOAD_LOG_TAG, "onComplete1");
                }

                @Override
                public void onError(int code, @NonNull String message) {
                    TGLog.i(CLOUD_DOWNLOAD_LOG_TAG, "onError code: " + code + " msg: " + message);
                    int nextIndex = findNextOssEventIndex(index);
                    if (canAutoJumpToTime(code, message) && nextIndex >= 0) {
                        List<EventMessageBean> events = CloudPlayBackFragment.this.eventList;
                        TGLog.e(TAG_LOG, AUTO_JUMP_LOG_TAG + " stage=download-trim-empty"
                                + ", code=" + code
                                + ", codeHex=" + String.format("0x%X", code)
                                + ", message=" + message
                                + ", currentIndex=" + index
                                + ", currentEvent=" + (index >= 0 && index < events.size() ? events.get(index) : null)
                                + ", nextIndex=" + nextIndex
                                + ", nextEvent=" + (nextIndex >= 0 && nextIndex < events.size() ? events.get(nextIndex) : null));
                        Log.i(TAG_LOG, "download trim-empty, retry next event. currentIndex=" + index + ", nextIndex=" + nextIndex);
                        downloadEvent(nextIndex);
                        return;
                    }
                    TGThreadPool.executeOnUiThread(() -> onDownloadFinished(false));
                }

                @Override
                public void onStart() {
                    TGLog.i(CLOUD_DOWNLOAD_LOG_TAG, "onStart");
                }

                @Override
                public void onComplete(@NonNull List<CloudStorageDownloader.DownloadResult> list) {
                    // A single successful part is enough to report success.
                    boolean anySuccess = list.stream().anyMatch(CloudStorageDownloader.DownloadResult::getSuccess);
                    TGLog.i(CLOUD_DOWNLOAD_LOG_TAG, "onComplete2 下载结果：" + anySuccess);
                    TGThreadPool.executeOnUiThread(() -> onDownloadFinished(anySuccess));
                }
            });
            String dirPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;
            downloader.download(new File(dirPath, System.currentTimeMillis() + ".mp4").getAbsolutePath(),
                    result -> TGLog.i(CLOUD_DOWNLOAD_LOG_TAG, "结果" + result.getMessage()));
            return;
        }
        onDownloadFinished(false);
    }

    /**
     * 构造一个从 0 点到 endSecond 的空事件；今天且到 24 点时 id 置为 1000。
     */
    public final EventMessageBean createEmptyEvent(int endSecond) {
        EventMessageBean bean = new EventMessageBean();
        if (TextUtils.equals(DateUtil.getTodayDate(mTimeZone), getRecordDay()) && endSecond == 86400) {
            bean.setId(1000);
        }
        bean.setTag("empty");
        bean.setEnd_time(String.format("%s %s", getRecordDay(), DateUtil.formatTimeHHmmss(endSecond)));
        bean.setStart_time(String.format("%s %s", getRecordDay(), DateUtil.formatTimeHHmmss(0)));
        return bean;
    }

    /**
     * List mode uses no left margin; time-rule mode offsets the empty view by the timeline's left
     * spacing.
     */
    public final void updateEmptyViewMargin() {
        if (rlStatusView != null && playBackView != null) {
            View view = rlStatusView.findViewById(R.id.cloud_recording_empty);
            if (view != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = playBackView.isListMode() ? 0
                        : getResources().getDimensionPixelSize(com.welveto.custom.R.dimen.playback_time_left);
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * timeline -> explicit 的 continuation 起点；
     * 没有 continuation 事件时退回下一播放事件的起点。
     */
    public final int resolveContinuationStartSec(@Nullable EventMessageBean currentEvent) {
        EventMessageBean explicitEvent = findContinuationEvent(currentEvent);
        if (explicitEvent != null) {
            return explicitEvent.getStartTimeSec();
        }
        return getFallbackStartSec(currentEvent);
    }

    public final int getFallbackStartSec(@Nullable EventMessageBean currentEvent) {
        EventMessageBean fallbackEvent = findNextPlayEvent(currentEvent);
        if (fallbackEvent == null) {
            return -1;
        }
        return fallbackEvent.getStartTimeSec();
    }

    /**
     * 优先取时间轴上正在播放的事件，否则取事件列表当前位置的事件。
     */
    @Nullable
    public final EventMessageBean getCurrentEvent() {
        EventMessageBean playEvent = playBackView != null ? playBackView.getPlayEvent() : null;
        if (playEvent != null) {
            return playEvent;
        }
        if (currentEventIndex >= 0 && currentEventIndex < eventList.size()) {
            return eventList.get(currentEventIndex);
        }
        return null;
    }

    public final boolean isRecordDayWithinSaveDays() {
        // Only no-SD-card-server devices with a day set are compared against the date save_days -
        // 1 days back; every other case gives false.
        if (DeviceItemHelper.isNoSDCardServer(mDeviceItem) && mRecordDay != null) {
            return DateUtil.compareToDate(DateUtil.getLastSomeDate(DeviceHelper.getServer(mDeviceItem).save_days - 1,
                    mTimeZone), mRecordDay);
        }
        return false;
    }

    /**
     * Registers the player view's timestamp listener, then syncs the decoder consumer with the
     * stabilization state.
     */
    public final void bindPlaybackUtcListener() {
        if (cameraPlayerView != null && cameraPlayerView.getPlayerView() != null) {
            cameraPlayerView.getPlayerView().setInternalOnPlaybackUtcUpdatedListener(utcMs -> onPlaybackUtcUpdated(utcMs));
        }
        syncExplicitSeekPlaybackUtcFallbackListenerState();
    }

    public final void setPlayerUtcUpdateEnabled(boolean enabled) {
        // Without a playback there is nothing to register.
        if (mTGPlayback == null) {
            return;
        }
        mTGPlayback.setPlayerUtcTimestampUpdate(enabled ? playerUtcTimestampConsumer : null);
    }

    /**
     * 事件列表选中某一项；事件处于预存锁定区间时暂停播放并弹出购买存储引导。
     */
    public final void onEventSelected(int position) {
        TGLog.d(EVENT_LIST_LOG_TAG, "当前position" + position);
        currentEventIndex = position;
        onEventIndexChanged();
        refreshEventListState();
        if (position >= 0 && position < eventList.size()) {
            EventMessageBean bean = eventList.get(position);
            syncCurrentPlayEventToPlayback(bean);
            // Guidance applies only on prestore days at a locked event start; the subclass hook
            // can turn it off.
            if (bean != null && shouldShowStoragePurchaseGuidanceForEvent(bean)
                    && DeviceHelper.inPrestore(mDeviceItem, mRecordDay)
                    && DeviceHelper.inPrestoreLocked(mDeviceItem, mRecordDay, bean.getStartTimeSec())) {
                cameraPlayerView.getPlayerView().pause();
                playBackControl(true);
                cameraPlayerView.setPlayerStatus(7);
                if (!storagePurchaseGuidanceDialog.isVisible()) {
                    storagePurchaseGuidanceDialog.setTitle(getString(com.welveto.custom.R.string.cloud_storage_purchase_guidance_title));
                    // Example: save_seconds 259200 shows 72 hours; a negative value shows no
                    // message.
                    int saveSeconds = mDeviceItem.server_data.save_seconds;
                    String message;
                    if (saveSeconds >= 0) {
                        message = com.blankj.utilcode.util.StringUtils.getString(
                                com.welveto.custom.R.string.cloud_storage_purchase_guidance_msg, saveSeconds / 3600);
                    } else {
                        message = "";
                    }
                    storagePurchaseGuidanceDialog.setMessage(message);
                    storagePurchaseGuidanceDialog.setPreviewUrl(bean.getImage_path());
                    storagePurchaseGuidanceDialog.show(this);
                    CameraPlayerSingleView view = getSingleCameraPlayerView();
                    if (view != null) {
                        view.showCover(bean.getImage_path());
                    }
                }
            }
            return;
        }
        syncCurrentPlayEventToPlayback(null);
    }

    /**
     * 是否为 explicit files 事件。
     */
    public final boolean isExplicitFilesEvent(@Nullable EventMessageBean event) {
        return event != null && TimelapseFilesHelper.isExplicitFilesEvent(event.getTag(), event.getFiles());
    }

    /**
     * True within 1500 ms of an explicit seek start; an inactive seek reports -1 elapsed and gives
     * false.
     */
    public final boolean isExplicitSeekFallbackActive() {
        if (!explicitFilesActive) {
            return false;
        }
        long elapsedMs = getExplicitSeekElapsedMs();
        return elapsedMs >= 0L && elapsedMs < FILES_FALLBACK_PRIORITY_WINDOW_MS;
    }

    /**
     * UI 侧统一事件时长计算。
     */
    public final int getEventDurationSecond(@Nullable EventMessageBean event) {
        return CloudPlaybackEventTransitionPolicy.getEventDurationSecond(event);
    }

    /**
     * A successful response is parsed into CloudServiceBanner and shown; a null parse result shows
     * nothing, and errors are only logged.
     */
    public final void onServiceBannerResponse(HttpResponse response) {
        TGLog.i("BannerTag", "[fetchServiceBannerState][result] " + response);
        if (response.isSuccess()) {
            CloudServiceBanner banner = response.parse(CloudServiceBanner.class);
            TGLog.i("BannerTag", "[fetchServiceBannerState][success] " + banner);
            if (banner == null) {
                return;
            }
            showServiceBanner(banner);
            return;
        }
        TGLog.e("BannerTag", "[fetchServiceBannerState][responseError] " + response);
    }

    public final void hideEmptyRecordingView() {
        if (rlStatusView != null) {
            View view = rlStatusView.findViewById(R.id.cloud_recording_empty);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public AppDialog downloadDialog;

    /**
     * Example: a deadline at elapsed 10,500 ms with now at 10,200 ms leaves 300 ms, so the call is
     * suppressed.
     */
    public final boolean shouldSuppressSelectorInteraction(String stage, int playbackTime) {
        long now = SystemClock.elapsedRealtime();
        long remainingMs = selectorSuppressUntilMs - now;
        if (remainingMs <= 0L) {
            return false;
        }
        TGLog.d("CloudPlayBackFragmentTAG", "[trace][playback_selector_interaction_suppressed]"
                + " stage=" + stage
                + ", time=" + playbackTime
                + ", timeText=" + DateUtil.formatTimeHHmmss(playbackTime)
                + ", remainingMs=" + remainingMs
                + ", nowTimeValue=" + nowTimeValue);
        return true;
    }

    /**
     * Reports the result, closes the progress dialog and returns the player to idle.
     */
    public final void onDownloadFinished(boolean succeed) {
        if (succeed) {
            Toast.makeText(getContext(), getString(com.welveto.custom.R.string.download_record_succeed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getString(com.welveto.custom.R.string.download_record_failed), Toast.LENGTH_SHORT).show();
        }
        AppDialog dialog = downloadDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        cameraPlayerView.setPlaybackState(false);
    }

    public final void clearExplicitEmptyReplay(String reason) {
        // Returns early when nothing is recorded, so repeated clears do not log.
        if (blockedStartSecond < 0 && blockedStartElapsedMs <= 0L && explicitReplayDetail == null) {
            return;
        }
        TGLog.d("CloudPlayBackFragmentTAG", "[cloud-gap-debug] stage=explicit-empty-complete-replay-clear"
                + ", reason=" + reason
                + ", startSecond=" + blockedStartSecond
                + ", startText=" + (blockedStartSecond >= 0 ? DateUtil.formatTimeHHmmss(blockedStartSecond) : "-1")
                + ", detail=" + explicitReplayDetail);
        blockedStartSecond = -1;
        blockedStartElapsedMs = 0L;
        explicitReplayDetail = null;
    }

    /**
     * Hook for subclasses; here every event may show the guidance.
     */
    public boolean shouldShowStoragePurchaseGuidanceForEvent(@Nullable EventMessageBean eventBean) {
        return true;
    }

    @Nullable
    public final EventMessageBean findNextPlayEvent(@Nullable EventMessageBean currentEvent) {
        return CloudPlaybackEventTransitionPolicy.findNextEvent(getLookupEventList(), currentEvent);
    }

    /**
     * A CloudPlayback keeps its own lookup list; other playbacks use eventList.
     */
    @Nullable
    public final List<EventMessageBean> getLookupEventList() {
        TGPlayback playback = mTGPlayback;
        if (playback instanceof CloudPlayback) {
            return ((CloudPlayback) playback).getPlaybackLookupEventList();
        }
        return eventList;
    }

    public final boolean hasPendingAutoJumpSeek() {
        return pendingAutoJumpSeekTime >= 0;
    }

    /**
     * Logs the event at the failing second and its successor for a trimmed-seek error; it changes
     * no state.
     */
    public final void logSeekTrimEmpty(@NonNull String stage,
                                       long seekTimeMs,
                                       int code,
                                       @Nullable String message) {
        int errorSecond = seekTimeMs > 0L ? DateUtil.getSecondDay(seekTimeMs, mTimeZone) : -1;
        EventMessageBean errorEvent = errorSecond >= 0 ? resolvePlayEventForPlayback(errorSecond) : null;
        EventMessageBean nextEvent = findNextPlayEvent(errorEvent);
        TGLog.e("CloudPlayBackFragmentTAG", "[auto-jump-next-part]"
                + " stage=" + stage
                + ", reason=seek-trim-empty"
                + ", timeMs=" + seekTimeMs
                + ", time=" + (seekTimeMs > 0L ? DateUtil.getStrToTime(seekTimeMs) : "0")
                + ", errorSecond=" + errorSecond
                + ", errorText=" + (errorSecond >= 0 ? DateUtil.formatTimeHHmmss(errorSecond) : "-1")
                + ", code=" + code
                + ", codeHex=" + String.format("0x%X", code)
                + ", message=" + message
                + ", nowTimeValue=" + nowTimeValue
                + ", nowTimeText=" + (nowTimeValue >= 0 ? DateUtil.formatTimeHHmmss(nowTimeValue) : "-1")
                + ", activeSeekSecond=" + activeSeekSecond
                + ", activeSeekText=" + (activeSeekSecond >= 0 ? DateUtil.formatTimeHHmmss(activeSeekSecond) : "-1")
                + ", activeEvent=" + activeEvent
                + ", errorEvent=" + errorEvent
                + ", nextEvent=" + nextEvent);

    }

    /**
     * Moves the timeline to a player timestamp. It is ignored while the user touches the selector
     * or while isPlaybackEndNotified is set. The second, or 0 for a timestamp before the record
     * day, first goes through the explicit-seek progress check. The overflow policy may then auto
     * jump or adopt the event there. Finally the time rule moves or the end status is shown.
     */
    public final void applyPlaybackUtcUpdate(long rawPtsMs,
                                           long normalizedPtsMs,
                                           String source) {
        if (playBackView == null) {
            return;
        }
        if (playBackView.isUserInteractingPlaybackSelector() || isPlaybackEndNotified) {
            TGLog.d("CloudPlayBackFragmentTAG", "[trace][ui_playback_utc_ignored]"
                    + " rawPts=" + rawPtsMs
                    + ", ptsMs=" + normalizedPtsMs
                    + ", pts=" + DateUtil.getStrToTime(normalizedPtsMs)
                    + ", source=" + source
                    + ", isTimeRuleScorlling=" + isPlaybackEndNotified
                    + ", isUserInteracting=" + playBackView.isUserInteractingPlaybackSelector());
            return;
        }
        if (normalizedPtsMs != rawPtsMs) {
            TGLog.d("CloudPlayBackFragmentTAG", "[trace][ui_playback_utc_normalized]"
                    + " rawPts=" + rawPtsMs
                    + ", normalizedPtsMs=" + normalizedPtsMs
                    + ", normalizedPts=" + DateUtil.getStrToTime(normalizedPtsMs)
                    + ", source=" + source);
        }
        curTimeValue = nowTimeValue;
        int nextTimeValue = DateUtil.isBeforeDays(mTimeZone, normalizedPtsMs, mRecordDay) ? 0 : DateUtil.getSecondDay(normalizedPtsMs, mTimeZone);
        if (handleExplicitSeekProgress(nextTimeValue, normalizedPtsMs, source)) {
            return;
        }
        EventMessageBean activePlaybackEvent = activeEvent;
        EventMessageBean playbackEvent = resolvePlayEventForPlayback(nextTimeValue);
        EventMessageBean playbackContinuationEvent = isSinglePointEvent(playbackEvent) ? findContinuationEvent(playbackEvent) : null;
        CloudPlaybackEventTransitionPolicy.PlaybackUtcOverflowDecision overflowDecision =
                CloudPlaybackEventTransitionPolicy.resolvePlaybackUtcOverflowDecision(
                        nextTimeValue,
                        activePlaybackEvent,
                        playbackEvent,
                        playbackContinuationEvent);
        boolean shouldDispatchOverflowAutoSeek =
                CloudPlaybackEventTransitionPolicy.shouldDispatchPlaybackUtcOverflowAutoSeek(
                        nextTimeValue,
                        overflowDecision);
        boolean holdSeekProgress = isExplicitSeekFallbackActive();
        boolean shouldAdoptOverflowPlaybackEvent =
                CloudPlaybackEventTransitionPolicy.shouldAdoptPlaybackUtcOverflowEvent(
                        activePlaybackEvent,
                        playbackEvent,
                        explicitFilesActive,
                        holdSeekProgress);
        // An overflow jump is taken only when it is not already the pending target, so the same
        // jump is not dispatched twice.
        if (overflowDecision.shouldAutoSeek && pendingAutoJumpSeekTime != overflowDecision.targetSeekSecond) {
            if (shouldDispatchOverflowAutoSeek) {
                TGLog.d("CloudPlayBackFragmentTAG", "[auto-jump-next-part] stage=playback-utc-overflow"
                        + ", source=" + source
                        + ", ptsMs=" + normalizedPtsMs
                        + ", pts=" + DateUtil.getStrToTime(normalizedPtsMs)
                        + ", nextTimeValue=" + nextTimeValue
                        + ", nextTimeText=" + DateUtil.formatTimeHHmmss(nextTimeValue)
                        + ", activePlaybackEvent=" + activePlaybackEvent
                        + ", playbackEvent=" + playbackEvent
                        + ", playbackContinuationEvent=" + playbackContinuationEvent
                        + ", targetSeekSecond=" + overflowDecision.targetSeekSecond
                        + ", targetSeekText=" + DateUtil.formatTimeHHmmss(overflowDecision.targetSeekSecond)
                        + ", pendingAutoJumpSeekTime=" + pendingAutoJumpSeekTime);
                markSuppressCloudAutoJumpOnPlayEndCallback();
                dispatchAutoJump(overflowDecision.targetSeekSecond, "playback-utc-overflow");
                return;
            } else {
                TGLog.d("CloudPlayBackFragmentTAG", "[auto-jump-next-part] stage="
                        + (shouldAdoptOverflowPlaybackEvent ? "playback-utc-overflow-adopt" : "playback-utc-overflow-hold")
                        + ", source=" + source
                        + ", ptsMs=" + normalizedPtsMs
                        + ", pts=" + DateUtil.getStrToTime(normalizedPtsMs)
                        + ", nextTimeValue=" + nextTimeValue
                        + ", nextTimeText=" + DateUtil.formatTimeHHmmss(nextTimeValue)
                        + ", activePlaybackEvent=" + activePlaybackEvent
                        + ", playbackEvent=" + playbackEvent
                        + ", playbackContinuationEvent=" + playbackContinuationEvent
                        + ", targetSeekSecond=" + overflowDecision.targetSeekSecond
                        + ", targetSeekText=" + DateUtil.formatTimeHHmmss(overflowDecision.targetSeekSecond)
                        + ", pendingAutoJumpSeekTime=" + pendingAutoJumpSeekTime
                        + ", pendingExplicitSeekStabilization=" + explicitFilesActive
                        + ", holdExplicitSeekProgress=" + holdSeekProgress
                        + ", shouldAdoptOverflowPlaybackEvent=" + shouldAdoptOverflowPlaybackEvent);
                // Without a jump, the event at the timestamp may become the active one.
                if (shouldAdoptOverflowPlaybackEvent) {
                    adoptActiveCloudPlaybackEvent(playbackEvent, nextTimeValue, "playback-utc-overflow:" + source);
                }
            }
        }
        nowTimeValue = nextTimeValue;
        if (nextTimeValue >= recordEndTime) {
            if (hasPendingAutoJumpSeek()) {
                TGLog.d("CloudPlayBackFragmentTAG", "suppress play-end status in playback utc update"
                        + ", nextTimeValue=" + nextTimeValue
                        + ", endTime=" + recordEndTime
                        + ", pendingAutoJumpSeekTime=" + pendingAutoJumpSeekTime);
                return;
            }
            cameraPlayerView.setPlayerStatus(11);
        } else {
            if (!checkPlayPause(nextTimeValue)) {
                playBackView.scrollEventTime(nextTimeValue, false, false);
                // Remembered so that onPlayTime ignores the echo of the setCurrentTime call below.
                autoJumpPendingIndex = nextTimeValue;

                if (playBackView.getTimeRuleView() != null) {
                    playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_manual");
                }
                playBackView.setCurrentTime(nextTimeValue, false);
                TGPlayback playback = mTGPlayback;
                long activeDebugSeekSeq = playback instanceof CloudPlayback
                        ? ((CloudPlayback) playback).getActiveDebugSeekSeq()
                        : -1L;
                TGLog.d("CloudPlayBackFragmentTAG", "[trace][ui_playback_utc][seekSeq=" + activeDebugSeekSeq + "]"
                        + " rawPts=" + rawPtsMs
                        + ", ptsMs=" + normalizedPtsMs
                        + ", pts=" + DateUtil.getStrToTime(normalizedPtsMs)
                        + ", nextTimeValue=" + nextTimeValue
                        + ", nextTime=" + DateUtil.formatTimeHHmmss(nextTimeValue)
                        + ", source=" + source
                        + ", curTimeValue=" + curTimeValue
                        + ", thread=" + Thread.currentThread().getName());
                TGLog.d("CloudPlayBackFragmentTAG", "onScrollStateChanged onPlaybackUtcUpdated: " + normalizedPtsMs + "  " + DateUtil.formatTimeHHmmss(nextTimeValue));
            }
        }
    }

    /**
     * Routes explicit-files fetch failures that are 404s to onCloudPlaybackSourceError. It uses
     * the playback's last failure time when the callback has none. True means a jump took over.
     */
    public final boolean handleOssFailure(long failedAtMs, int failCount) {
        if (getPlayType() != 2) {
            return false;
        }
        if (!(mTGPlayback instanceof CloudPlayback)) {
            return false;
        }
        CloudPlayback cloudPlayback = (CloudPlayback) mTGPlayback;
        if (!cloudPlayback.isCurrentPlaybackExplicitFiles()) {
            return false;
        }
        int code = cloudPlayback.getLastOssErrorCode();
        String message = cloudPlayback.getLastOssErrorMessage();
        long effectiveTimeMs = failedAtMs > 0L ? failedAtMs : cloudPlayback.getLastOssFailureTimeMs();
        TGLog.d("CloudPlayBackFragmentTAG", "[cloud-gap-debug] stage=fragment-oss-failed"
                + ", failCount=" + failCount
                + ", code=" + code
                + ", message=" + message
                + ", callbackTimeMs=" + failedAtMs
                + ", callbackTime=" + (failedAtMs > 0L ? DateUtil.getStrToTime(failedAtMs) : "0")
                + ", resolvedFailureTimeMs=" + effectiveTimeMs
                + ", resolvedFailureTime=" + (effectiveTimeMs > 0L ? DateUtil.getStrToTime(effectiveTimeMs) : "0")
                + ", currentFilePath=" + cloudPlayback.getCurrentExplicitFilePath());
        if (isFileNotFoundError(code, message) && effectiveTimeMs > 0L) {
            boolean handled = onCloudPlaybackSourceError(effectiveTimeMs, code, message);
            TGLog.d("CloudPlayBackFragmentTAG", "[cloud-gap-debug] stage=fragment-oss-failed-handle-404"
                    + ", handled=" + handled
                    + ", failCount=" + failCount
                    + ", resolvedFailureTimeMs=" + effectiveTimeMs
                    + ", resolvedFailureTime=" + DateUtil.getStrToTime(effectiveTimeMs)
                    + ", currentFilePath=" + cloudPlayback.getCurrentExplicitFilePath());
            return handled;
        }
        return false;
    }

    public final void handleSeekResult(Long utcMs) {
        // Target of the decoder consumer; tags its updates "explicit-seek-decoder".
        handlePlaybackUtcUpdated(utcMs, "explicit-seek-decoder");
    }

    public final void showDownloadProgressDialog() {
        // The progress dialog can be cancelled, which resets the player to idle through
        // onDownloadDialogDismissed.
        downloadDialog = new DownloadProgressDialog(requireContext());
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(true);
        downloadDialog.setDimBehind(false);
        downloadDialog.setGravity(Gravity.BOTTOM);
        downloadDialog.setOnCancelListener(this::onDownloadDialogDismissed);
        downloadDialog.show();
    }

    public final void showCloudUploadStatus(boolean isUpdatingFailed) {
        // A finished playback shows no popup.
        if (isPlaybackFinish()) {
            return;
        }
        mLostFilePopupWindowHelper.show(getContext(),
                isUpdatingFailed ? com.welveto.custom.R.string.cloud_upload_fail : com.welveto.custom.R.string.cloud_uploading);
    }

    /**
     * For 4G cloud devices, fills eventList with "empty" events for the gaps between records; it
     * walks the list from the latest record to the earliest. Example: records 3600–4000 and
     * 1000–2000 give gap 4000–86400, record, gap 2000–3600, record, gap 0–1000. Today's gaps
     * starting before the current time get id 1000, and an empty list becomes a single event
     * ending at 86400.
     */
    public final void fillEmptyTimeGaps() {
        if (!DeviceHelper.is4GSupportCloud(mDeviceItem)) {
            return;
        }
        if (eventList == null) {
            return;
        }
        List<EventMessageBean> newEventList = new ArrayList<>();
        int lastEndTime = 60 * 60 * 24;
        if (eventList.size() == 0) {
            final EventMessageBean emptyBean = createEmptyEvent(lastEndTime);
            if (emptyBean != null) {
                eventList.clear();
                newEventList.add(emptyBean);
                eventList.addAll(newEventList);
            }
            return;
        }
        for (int i = 0; i < eventList.size(); i++) {
            EventMessageBean eventBean = eventList.get(i);
            if (eventBean.getEndTimeSec() < lastEndTime) {
                EventMessageBean emptyEvent = new EventMessageBean();
                emptyEvent.setTag("empty");
                emptyEvent.setStart_time(String.format("%s %s", getRecordDay(), DateUtil.formatTimeHHmmss(eventBean.getEndTimeSec())));
                emptyEvent.setEnd_time(String.format("%s %s", getRecordDay(), DateUtil.formatTimeHHmmss(lastEndTime)));
                if (TextUtils.equals(DateUtil.getTodayDate(mTimeZone), getRecordDay())) {
                    long cur_time = System.currentTimeMillis();
                    int cur_time_sec = DateUtil.getSecondDay(cur_time, mTimeZone);
                    if (cur_time_sec > eventBean.getEndTimeSec()) {
                        emptyEvent.setId(1000);
                    }
                }
                newEventList.add(emptyEvent);
            }
            lastEndTime = eventBean.getStartTimeSec();
            newEventList.add(eventBean);
            if (i == eventList.size() - 1) {
                final EventMessageBean emptyBean = createEmptyEvent(eventBean.getStartTimeSec());
                if (emptyBean != null) {
                    newEventList.add(emptyBean);
                }
            }
        }
        eventList.clear();
        eventList.addAll(newEventList);
    }

    /**
     * Requests the banner for this device with a timestamp in seconds. When the mock switch is on,
     * the mock banner is shown without a request.
     */
    public final void fetchServiceBannerState() {
        String path = "/app/system/banner";

        Map<String, Object> params = new HashMap<>();
        params.put("from", "device_cloud");
        params.put("scene", "foreground");
        params.put("click_page", "foreground");
        params.put("timestamp", System.currentTimeMillis() / 1000L);

        DeviceItem deviceItem = mDeviceItem;
        if (deviceItem != null) {
            params.put("device_id", deviceItem.id);
        }

        TGLog.i("BannerTag", "[fetchServiceBannerState][start]" + " path=" + path);
        TGLog.i("BannerTag", "[fetchServiceBannerState][params] " + params);

        if (RewardAdMockHelper.isBannerMockEnabled()) {
            CloudServiceBanner mockBanner = PopupWindowMockHelper.createMockCloudServiceBanner(params);
            TGLog.i("BannerTag", "[fetchServiceBannerState][mockResult] " + mockBanner);
            showServiceBanner(mockBanner);
            return;
        }

        Http.build()
                .host(CoreApiUrl.TG_HOST)
                .path(path)
                .params(params)
                .post(this::onServiceBannerResponse);
    }

    /**
     * The banner and the buy button are exclusive: a shown banner hides the button, a hidden
     * banner shows it.
     */
    public final void showServiceBanner(CloudServiceBanner banner) {
        if (banner.show) {
            bannerView.setVisibility(View.VISIBLE);
            playBackView.showBuyCloudServiceBtn(false);
            bannerTitleText.setText(banner.title);
            bannerButton.setText(banner.buttonText);
            bannerButton.setOnClickListener(view -> openServiceBannerPage(banner, view));
            ImageUtils.loadImage(requireContext(), bannerBackgroundImage, banner.bannerImage);
        } else {
            bannerView.setVisibility(View.GONE);
            playBackView.showBuyCloudServiceBtn(true);
        }
    }

    /**
     * Returns the index of the first event after {@code index} that has an OSS id, or -1 if there is none.
     */
    public final int findNextOssEventIndex(int index) {
        List<EventMessageBean> events = eventList;
        if (events == null || events.isEmpty()) {
            return -1;
        }
        for (int next = index + 1; next < eventList.size(); next++) {
            EventMessageBean event = eventList.get(next);
            if (event != null && !TextUtils.isEmpty(event.getOssid())) {
                return next;
            }
        }
        return -1;
    }

    /**
     * Milliseconds since the explicit seek started, or -1 when no stabilization runs.
     */
    public final long getExplicitSeekElapsedMs() {
        if (explicitFilesActive && explicitSeekStartElapsedMs > 0L) {
            return Math.max(0L, SystemClock.elapsedRealtime() - explicitSeekStartElapsedMs);
        }
        return -1L;
    }

    public final boolean isPlainTimelapseEvent(@Nullable EventMessageBean event) {
        // Tag "timelapse" without explicit files.
        return event != null && TextUtils.equals("timelapse", event.getTag()) && !isExplicitFilesEvent(event);
    }

    public final boolean isSinglePointEvent(@Nullable EventMessageBean event) {
        return CloudPlaybackEventTransitionPolicy.isSinglePointEvent(event);
    }

    @Nullable
    public final EventMessageBean resolveNextPlayEvent(@Nullable EventMessageBean currentEvent) {
        // Explicit events continue with the plain next event, other events with their continuation
        // event.
        return isExplicitFilesEvent(currentEvent)
                ? findNextPlayEvent(currentEvent)
                : findContinuationEvent(currentEvent);
    }

    @Nullable
    public final EventMessageBean chooseBetterNextEvent(@Nullable EventMessageBean currentNext,
                                                        @NonNull EventMessageBean candidate) {
        return CloudPlaybackEventTransitionPolicy.chooseBetterNextEventCandidate(currentNext, candidate);
    }

    /**
     * True when one of the event's explicit files covers timeMs inside the event's start–end
     * range.
     */
    public final boolean isTimeInTimelapseFile(@Nullable EventMessageBean event, long timeMs) {
        if (event == null) {
            return false;
        }
        if (!TimelapseFilesHelper.isExplicitFilesEvent(event.getTag(), event.getFiles())) {
            return false;
        }
        return TimelapseFilesHelper.findMatchedFile(
                timeMs,
                event.getFiles(),
                mTimeZone,
                getEventTimeMillis(event, true),
                getEventTimeMillis(event, false)
        ).isMatched();
    }

    /**
     * The download button is always visible, but enabled only with a selected event and a normal
     * camera.
     */
    public final void updateDownloadGroupState() {
        if (downloadGroup == null) {
            return;
        }
        downloadGroup.setVisibility(View.VISIBLE);
        boolean hasEvent = currentEventIndex >= 0 && currentEventIndex < eventList.size();
        boolean enabled = hasEvent && isCameraNormalStatus();
        downloadGroup.setAlpha(enabled ? 1f : 0.3f);
        downloadGroup.setEnabled(enabled);
    }

    /**
     * The speed control needs running playback and a normal camera.
     */
    public final void updateSpeedGroupState() {
        if (speedGroup == null) {
            return;
        }
        speedGroup.setVisibility(View.VISIBLE);
        boolean enabled = mIsPlaybackRunning && isCameraNormalStatus();
        speedGroup.setAlpha(enabled ? 1f : 0.3f);
        speedGroup.setEnabled(enabled);
    }

    @Override
    public void onMediaPlayFirstTimestamp(long pts) {

    }

    @Override
    public int getDateStatus(boolean hasEvent, int dayInt, int nowDayInt) {
        // 1 marks a past day with events; everything else is 0.
        if (hasEvent && dayInt < nowDayInt) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getPlayType() {
        // The cloud play type; the checks against 2 throughout this class depend on it.
        return 2;
    }

    /**
     * Returns null in place of a Unit value for the dialog's disappear callback.
     */
    public final Unit hideCameraCover() {
        CameraPlayerSingleView cameraView = getSingleCameraPlayerView();
        if (cameraView == null) {
            return null;
        }
        cameraView.hideCover();
        return null;
    }

    public final Unit onStoragePurchaseRequested() {
        DeviceHelper.openServe(mDeviceItem, requireActivity(), "play.cloud_event_pre.cloudstorage");
        return null;
    }

    /** The day has no record: playback stops and the player shows why. */
    public final void stopPlaybackOnEmptyList() {
        mIsPlaybackRunning = false;
        if (mTGPlayback != null) {
            mTGPlayback.clear();
            mTGPlayback.stop();
        }
        stopPlaybackLoading();
    }

    /** Shows the player as playing (true) or idle (false). */
    public final void applyPlaybackState(boolean playing) {
        if (cameraPlayerView != null) {
            cameraPlayerView.setPlaybackState(playing);
        }
    }

    public final void updateActivePlaybackSecond(int second) {
        activeSeekSecond = second;
    }

    /** Index of the first event starting at or after the second that has an OSS id, or -1. */
    public final int findNextEventIndexWithOssId(int targetStartSecond) {
        for (int i = 0; i < eventList.size(); i++) {
            EventMessageBean event = eventList.get(i);
            if (event != null && event.getStartTimeSec() >= targetStartSecond && !TextUtils.isEmpty(event.getOssid())) {
                return i;
            }
        }
        return -1;
    }

    /** The events playback may move through, as the playback looks them up. */
    @Nullable
    public final List<EventMessageBean> getPlayableEvents() {
        return getLookupEventList();
    }

    /** resetToIdle puts the player back to idle once the download result is handled. */
    public final void onDownloadRecordResult(boolean resetToIdle) {
        if (resetToIdle) {
            applyPlaybackState(false);
        }
    }

    /** The selected event changed: the download button follows it. */
    public final void onEventIndexChanged() {
        updateDownloadGroupState();
    }

    public final void refreshEventListState() {
        if (playBackView != null) {
            playBackView.syncEventSelectionForDisplayMode();
        }
    }
}
