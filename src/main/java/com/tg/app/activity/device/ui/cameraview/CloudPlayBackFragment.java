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

/**
 * 云回放界面
 * 显示时间轴和录像分段
 */
public class CloudPlayBackFragment extends PlayBackBaseFragment implements PlaybackViewListener, OnMediaPlayListener {
    public static final String AUTO_JUMP_NEXT_PART_TAG = "[auto-jump-next-part]";
    public static final long PLAYBACK_CHECK_DELAY_MS = 1500L;
    public static final int ERROR_CODE_RECORD_UNAVAILABLE = 1283;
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
    public boolean isPlaybackEndNotified = false;
    // 记录当前获取录像的日期
    public String currentGettingRecordDay = "";
    public boolean suppressCloudAutoJumpOnPlayEnd = false;
    public int autoJumpPendingIndex = -1;
    public int pendingAutoJumpSeekTime = -1;
    public int requestedSeekSecond = -1;
    public int previewSeekSecond = -1;
    public int lastTimeRuleTime = -1;
    public long selectorSuppressUntilMs = 0L;
    public int activeSeekSecond = -1;
    public boolean explicitFilesActive = false;
    public long explicitSeekStartElapsedMs = 0L;
    public int overflowSecond = -1;
    public long decodeEmptyPlaybackUtcMs = 0L;
    public int blockedStartSecond = -1;
    public long blockedStartElapsedMs = 0L;
    /**
     * Kept as one final instance so that removeCallbacks in cancelExplicitPlaybackEndPoll matches
     * the runnable that was posted. A fresh method reference each time would be a different object
     * and would never be removed.
     */
    public final Runnable explicitPlaybackEndPollRunnable = this::checkExplicitFilesDecodeEmpty;
    public final Consumer<Long> playerUtcTimestampConsumer = this::handleSeekResult;
    public final StoragePurchaseGuidanceDialog storagePurchaseGuidanceDialog =
            new StoragePurchaseGuidanceDialog(this::onStoragePurchaseRequested);
    public int pendingPlaybackSecond = -1;

    public static void callApplyPlaybackState(CloudPlayBackFragment fragment, boolean state) {
        fragment.applyPlaybackState(state);
    }

    public static int callFindNextEventIndexWithOssId(CloudPlayBackFragment fragment, int targetStartSecond) {
        return fragment.findNextEventIndexWithOssId(targetStartSecond);
    }

    private void updateBottomControlVisibility() {
        boolean isPrestore = DeviceHelper.isSupportStorage4GDevice(mDeviceItem);
        boolean isGSRecord = mDeviceItem != null && mRecordDay != null
                && DeviceHelper.inPrestore(mDeviceItem, mRecordDay);
        // The bottom controls are always hidden in landscape. Otherwise they show when any of the
        // three service checks passes and the day is not locked.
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
     * Returns 0 for a null event or empty time text. Text is parsed as yyyy-MM-dd HH:mm:ss in
     * mTimeZone when set, otherwise in the formatter's default zone.
     */
    private long getEventTimeMillis(@Nullable EventMessageBean event, boolean isStart) {
        if (event == null) {
            return 0L;
        }
        String timeText = isStart ? event.getStart_time() : event.getEnd_time();
        if (TextUtils.isEmpty(timeText)) {
            return 0L;
        }
        DateFormat format = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss");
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

    private void refreshPlaybackUi() {
        // The pending day is cleared as soon as it matches, before the emptiness check, so it
        // affects only this one refresh.
        boolean isPendingDay = pendingRefreshRecordDay != null && pendingRefreshRecordDay.equals(mRecordDay);
        if (isPendingDay) {
            pendingRefreshRecordDay = null;
        }
        playBackView.setEventList(eventList);
        playBackView.setTimePartList(timeRuleList);
        hideStatus();
        updateScreenshotEnabled();
        updateScreenCapEnabled();
        // && binds tighter than ||, so this reads as (list mode and no events) or (timeline mode
        // and no time parts). Only the list for the current mode decides emptiness.
        if (playBackView.isListMode() && eventList.isEmpty() || !playBackView.isListMode() && timeRuleList.isEmpty()) {
            // Loading is hidden and playback stopped only if playback was running or this refresh
            // is for the pending day.
            if (cameraPlayerView != null && (mIsPlayblackRunning || isPendingDay)) {
                ActivityHelper.hideLoading(getActivity(), cameraPlayerView);
                stopPlaybackOnEmptyList();
            }
            // The empty-data status is not drawn over a visible service error view.
            if (mDeviceItem != null && mServiceShowErrorView.getVisibility() != View.VISIBLE) {
                showEmptyDataStatus();
            }
            // 86400 is the number of seconds in a day, so the cursor is parked at the end of the
            // day.
            playBackView.setCurrentTime(86400, false);
            return;
        }
        // Index 0 is safe because empty lists returned above. autoScrollFunc treats this value as
        // the point where playback ends.
        recordEndTime = playBackView.isListMode() ? eventList.get(0).getEndTimeSec() : timeRuleList.get(0).endTime;
        TGLog.d("endTime " + recordEndTime);
        TGLog.d("getRecordList mJumpEventTime = " + mJumpEventTime + ",mTimeZone = " + mTimeZone
                + ", mIsPlayblackRunning = " + mIsPlayblackRunning);
        // The backup jump time is used only when the primary one is empty. Both are cleared after
        // the jump so it happens once per load.
        String jumpEventTime = !TextUtils.isEmpty(mJumpEventTime) ? mJumpEventTime : mJumpEventTimeBak;
        TGLog.d(LOG_TAG, "[refreshUi] mJumpEventTime=" + mJumpEventTime + ", mJumpEventTimeBak=" + mJumpEventTimeBak);
        if (!TextUtils.isEmpty(jumpEventTime)) {
            int secondDay = DateUtil.getSecondDay(jumpEventTime);
            TGLog.d(LOG_TAG, "[refreshUi] \u4f7f\u7528\u8df3\u8f6c\u65f6\u95f4: " + jumpEventTime + " -> "
                    + DateUtil.formatTimeHHmmss(secondDay));
            // Set before the jump so the jump is treated as running playback.
            mIsPlayblackRunning = true;
            playBackView.setCurrentTimeJump(secondDay, true);
            mJumpEventTime = "";
            mJumpEventTimeBak = "";
            return;
        }
        // 当天且未在播放时停在最新录像末尾
        if (TextUtils.equals(mRecordDay, DateUtil.getLastSomeDate(0, mTimeZone)) && !mIsPlayblackRunning) {
            playBackView.setCurrentTime(recordEndTime, false);
            return;
        }
        // eventList is checked first even in timeline mode, so when both lists have items the
        // first event's start wins.
        int startSecond = 0;
        if (!eventList.isEmpty()) {
            startSecond = eventList.get(0).getStartTimeSec();
        } else if (!timeRuleList.isEmpty()) {
            startSecond = timeRuleList.get(0).startTime;
        }
        TGLog.d(LOG_TAG, "[refreshUi] \u4f7f\u7528\u9ed8\u8ba4\u65f6\u95f4: " + DateUtil.formatTimeHHmmss(startSecond)
                + " (" + startSecond + "), isListMode = " + playBackView.isListMode()
                + ", eventListSize = " + eventList.size());
        mIsPlayblackRunning = true;
        playBackView.setCurrentTime(startSecond, true);
    }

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
        // Adopting a runtime event ends any explicit seek stabilization, so later seeks start from
        // this event.
        clearExplicitSeekStabilization("runtime-playback-event-adopt");
    }

    @Override
    public void autoScrollFunc() {
        if (getPlayType() == 2) {
            mPlaybackRunnableHelper.removeAutoScrollRunnable();
            return;
        }
        if (mIsPlayblackRunning && !isPlaybackEndNotified && mTGPlayback != null && !isPlaybackPause) {
            curTimeValue = nowTimeValue;
            TGLog.i(LOG_TAG, "nowTimeValue " + nowTimeValue + " endTime " + recordEndTime);
            // Reaching the first list item's end time stops playback, except while an auto-jump
            // seek is pending. In that case the end status is held back and no tick is
            // rescheduled.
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
                // Removes every pending callback and message on the main handler, not only
                // auto-scroll, including explicitPlaybackEndPollRunnable.
                TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
                cameraPlayerView.setPlayerStatus(11);
                return;
            }
            if (!checkPlayPause(nowTimeValue)) {
                playBackView.scrollEventTime(nowTimeValue, false, false);
                playBackView.setCurrentTime(nowTimeValue, false);
                if (mTGPlayback.isContainsTime(nowTimeValue)) {
                    // Integer division scales the tick with playback speed: speed 1 gives 1000 ms,
                    // speed 2 gives 500 ms, speed 4 gives 250 ms.
                    mPlaybackRunnableHelper.postDelayedForAutoScrollRunnable(1000 / mTGPlayback.getSpeed());
                    return;
                }
                // The current second is outside the loaded playback. If a part begins within the
                // next 5 seconds, keep ticking once a second. Otherwise nothing is rescheduled and
                // auto-scroll stops here.
                if (mTGPlayback.isContainsTime(nowTimeValue + 5)) {
                    mPlaybackRunnableHelper.postDelayedForAutoScrollRunnable(1000L);
                }
            }
            // The tick stays scheduled only through the two post calls above.
            return;
        }
        // Any of these four conditions failing stops the tick: not running, end already notified,
        // no playback object, or paused.
        mPlaybackRunnableHelper.removeAutoScrollRunnable();
    }

    public long buildPlaybackTargetTimeMs(int timeSe) {
        return PlaybackTimeZoneHelper.buildPlaybackTimeMs(mRecordDay, timeSe, mTimeZone);
    }

    public void cancelExplicitPlaybackEndPoll() {
        TGThreadPool.getMainHandler().removeCallbacks(explicitPlaybackEndPollRunnable);
        // Zero marks that no decode-empty playback time is recorded.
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

    public void clearActiveCloudPlaybackEvent() {
        activeEvent = null;
        activeSeekSecond = -1;
        // Resets to -1, the value meaning no active seek second.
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

    @Override
    public void getRecordList(String recordDay) {
        // 如果正在获取相同日期的录像列表，则忽略本次请求
        if (currentGettingRecordDay != null && currentGettingRecordDay.equals(recordDay)) {
            TGLog.i(LOG_TAG, "[getRecordList] ignore this request \"" + recordDay + "\", because already requesting ...");
            return;
        }

        // An empty day keeps the previous mRecordDay, so the request and the date line use the
        // last selected day.
        if (!StringUtils.isEmpty(recordDay)) {
            mRecordDay = recordDay;
        }
        // 重置Timeline 列表，以免对新的录像列表造成影响
        eventList.clear();
        playBackView.setEventList(eventList);
        boolean isPrestore = DeviceHelper.inPrestore(mDeviceItem, mRecordDay);
        boolean isSupportStorage = DeviceHelper.isSupportStorage4GDevice(mDeviceItem);
        if (mTGPlayback != null) {
            if (isSupportStorage || hasCloudService() || isPrestore) {
                if (DeviceHelper.isCarPrimary(mDeviceItem)) {
                    setCarPrimaryService();
                    return;
                } else {
                    showLoadingStatus();
                    if (mIsPlayblackRunning) {
                        ActivityHelper.showLoading(getActivity(), cameraPlayerView);
                    }
                    mTGPlayback.getRecordList(mRecordDay);
                }
            } else {
                if (mIsPlayblackRunning) {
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

        // Stored only after the branches above, so the car-primary early return leaves it
        // unchanged. It is also stored when no list request was issued, and later calls for the
        // same day are then ignored until it changes.
        currentGettingRecordDay = mRecordDay;
    }

    public final void handlePlaybackUtcUpdated(long utcTime, String source) {
        // Only a positive normalized value is applied, and it is applied on the UI thread. The raw
        // value is passed along with it.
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
        // Seconds become milliseconds, e.g. 1700000000 s becomes 1700000000000 ms.
        handlePlaybackUtcUpdated(utcSeconds * 1000L, source);
    }

    public boolean isPlaybackTimeAtEventStart(@Nullable EventMessageBean event, int time) {
        return event != null && event.getStartTimeSec() == time;
    }

    public void markSuppressCloudAutoJumpOnPlayEndCallback() {
        suppressCloudAutoJumpOnPlayEnd = true;
    }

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
        // Here isPrestore holds the storage-4G check and isGSRecord holds the inPrestore check.
        // This is the reverse of the names used in getRecordList.
        boolean isPrestore = DeviceHelper.isSupportStorage4GDevice(mDeviceItem);
        boolean isGSRecord = DeviceHelper.inPrestore(mDeviceItem, mRecordDay);
        // The list is loaded here only once animations have started and the day is not locked. A
        // missing service still falls through to cloudNoneService below.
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

    public void onCloudPlaybackExplicitFilesCompletedWithoutFrames(long targetPlaybackMs, @NonNull String reason) {
        // Ignored unless the play type is 2 and the target is positive. Handling is moved to the
        // UI thread.
        if (getPlayType() != 2 || targetPlaybackMs <= 0) {
            return;
        }
        TGThreadPool.executeOnUiThread(() -> handleExplicitFilesCompleted(targetPlaybackMs, reason));
    }
}
