package com.tg.app.activity.device.ui.cameraview;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.playback.CloudPlayback;
import com.tg.app.playback.CloudPlaybackEventTransitionPolicy;
import com.tg.app.sdk.DeviceCloudPlayBackFragment;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.oss.TimelapseFilesHelper;
import java.util.Collections;

public class CloudPlayBackFragment extends PlayBackBaseFragment implements PlaybackViewListener, OnMediaPlayListener
{
    private static final String TAG_CLOUD = "CloudPlayBackFragmentTAG";

    public    View    bannerView;
    /** 背景图片 */
    public    ImageView bannerBackgroundImage;
    /** 标题 */
    public    TextView  bannerTitleText;
    /** 升级按钮 */
    public    TextView  bannerButton;

    public    int     endTime;
    public    boolean isPlaybackEndNotified = false;
    /**
     * 记录正在请求那一天的录像
     */
    public           String  currentGettingRecordDay               = "";
    public           boolean suppressCloudAutoJumpOnPlayEnd        = false;
    /**
     * -1 means no playback-UTC-sync echo is expected.
     */
    public           int     autoJumpPendingIndex                  = -1;
    /**
     * The -1 values in these fields mean unset.
     */
    public           int     pendingAutoJumpSeekTime               = -1;
    public           int     requestedSeekSecond                   = -1;
    public           int     previewSeekSecond                     = -1;
    public           long    decodeEmptyPlaybackUtcMs              = 0L;
    public final     Runnable explicitPlaybackEndPollRunnable;

    @Override
    public void onResume()
    {
        TGLog.d(TAG_CLOUD, "resume" + mIsPlayblackRunning);
        super.onResume();
        // Car-primary devices get the service view instead of resuming playback.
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

    @Override
    public void playBackControl(boolean isPlaybackPause)
    {
        this.isPlaybackPause = isPlaybackPause;
        // Drops every pending callback and message on the handler from
        // TGThreadPool.getMainHandler(), including explicitPlaybackEndPollRunnable.
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        if (isPlaybackPause) {//暂停播放
            mPlaybackRunnableHelper.removeAutoScrollRunnable();
            getTGPlayback().onPause();
            onPlaybackPause();
        } else {//播放
            playBackView.setCurrentTime(nowTimeValue, true);
        }
        updateScreenCapGroupState();
    }

    @Override
    public void playbackMediaSyncPause()
    {
        if (isPlaybackPause && !getActivity().isFinishing()) {
            return;
        }
        cameraPlayerView.mediaSyncPause();
    }

    @Override
    public void onTimeScrolled(String timeStr)
    {
        int time = DateUtil.getSecondDayHHMMSS(timeStr);
        if (shouldSuppressSelectorInteraction("onTimeScrolled", time)) {
            return;
        }
        // Locked prestore times cannot be scrolled to.
        if (DeviceHelper.inPrestore(mDeviceItem, mRecordDay)
            && DeviceHelper.inPrestoreLocked(mDeviceItem, mRecordDay, time)) {
            return;
        }
        setEnterSetupCMD();
        stopLive();
        // Marked as notified while scrolling so an end-of-playback notice is not raised mid-drag;
        // onPlayTime resets it.
        isPlaybackEndNotified = true;
        if (timeRuleList.size() > 0) {
            if (isLandscape) {
                cameraPlayerView.setPlaybackTimeVisiable(View.VISIBLE);
                cameraPlayerView.setPlaybackTimeText(timeStr);
                playBackView.setTimeVisible(View.GONE);
            } else {
                playBackView.setTimeVisible(View.VISIBLE);
                cameraPlayerView.setPlaybackTimeVisiable(View.GONE);
                playBackView.setRuleTime(timeStr);
            }
        } else {
            stopPlaybackLoading();
        }
    }

    @Override
    public void onPlaybackRecordListResp(boolean hasError, boolean isRequestError)
    {
        if (DeviceHelper.isCarPrimary(mDeviceItem)) {
            TGThreadPool.executeOnUiThread(this::setCarPrimaryService);
            return;
        }
        // Cleared on every response, even when mTGPlayback is null, so the next day's request is
        // not seen as still in flight.
        currentGettingRecordDay = "";
        if (mTGPlayback != null) {
            TGLog.d("hasError =" + hasError);
            eventList.clear();
            timeRuleList.clear();
            boolean inPrestore = DeviceHelper.inPrestore(mDeviceItem, mRecordDay);
            boolean hasStorage4G = DeviceHelper.isSupportStorage4GDevice(mDeviceItem);

            // Lists are filled only for devices with cloud service, 4G storage, prestore for the
            // day or lamp server professional; otherwise both stay empty and the UI refresh shows
            // no records.
            if (DeviceHelper.hasCloudService(mDeviceItem)
                || hasStorage4G || inPrestore
                || DeviceHelper.hasLampServerProfessional(mDeviceItem)) {
                eventList.addAll(mTGPlayback.getEventList());
                // Events and time rules are kept in the reverse of the order mTGPlayback returns
                // them.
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

    @Override
    public void onPlaybackExplicitFilesDecodeEmpty(long vauAudioPtsMS)
    {
        // Only reacts for play type 2 backed by a CloudPlayback; any other combination is ignored.
        if (getPlayType() != 2
            || !(mTGPlayback instanceof CloudPlayback)) {
            return;
        }

        CloudPlayback cloudPlayback = (CloudPlayback) mTGPlayback;
        // The poll starts only while explicit files are playing and have reached their end.
        if (!cloudPlayback.isCurrentPlaybackExplicitFiles()
            || !cloudPlayback.isExplicitFilesReachedPlaybackEnd()) {
            return;
        }

        // Cancelling before posting keeps at most one end poll queued when decode-empty is
        // reported repeatedly.
        cancelExplicitPlaybackEndPoll();
        decodeEmptyPlaybackUtcMs = vauAudioPtsMS;
        TGLog.d(
            TAG_CLOUD,
            "[auto-jump-next-part] stage=decode-empty-watch-start, playbackUtcMs=" + vauAudioPtsMS
            + ", playbackUtc=" + (vauAudioPtsMS > 0L ? DateUtil.getStrToTime(vauAudioPtsMS) : "0")
            + ", nowTimeValue=" + nowTimeValue
            + ", nowTimeText=" + DateUtil.formatTimeHHmmss(nowTimeValue));
        // Any removeCallbacksAndMessages(null) on the main handler, as in pause, playBackControl
        // or an out-of-range tap, also stops this poll.
        TGThreadPool.getMainHandler().post(explicitPlaybackEndPollRunnable);
    }

    @Override
    public void onPlaybackOssFailed(long vauAudioPtsMS, int retryCount)
    {
        // Set before delegating, so the failure is recorded even when handleOssFailure consumes
        // it.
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
        // From the third retry on, the upload status is shown after 500 ms; it is marked delayed
        // when the failing timestamp is more than 600000 ms (10 minutes) older than the device
        // clock.
        if (retryCount >= 3) {
            boolean showDelayed = (System.currentTimeMillis() - vauAudioPtsMS > 10 * 60 * 1000);
            TGThreadPool.executeOnUiThreadDelayed(() -> showCloudUploadStatus(showDelayed), 500);
        }
        if (!(this instanceof DeviceCloudPlayBackFragment)) {
            // With no media sync or an empty video buffer, and playback not paused, the next
            // time-rule part is jumped to at once.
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

    @Override
    public void onPlaybackPause()
    {
        // Flags are set first so callbacks fired during the teardown below already see the paused
        // state and skip the cloud auto-jump.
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

    @Override
    public void onPlaybackSeekDataInvalid(long seekTime)
    {
        // Non-positive seek times and play types other than 2 are ignored.
        if (getPlayType() != 2 || seekTime <= 0) {
            return;
        }

        // Converts the epoch-millisecond seek time to a second of day in mTimeZone before
        // resolving the next playable seek.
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
        // SD-card part transitions do not apply to cloud playback and are only logged.
        TGLog.d(TAG_CLOUD, "onPlaybackSDNextTimePart ignored for cloud playback, pts=" + seekTime);
    }

    @Override
    public void rePlayCurrentTime()
    {
        if (DeviceHelper.isDeviceForeignIccid(mDeviceItem)) {
            setVideoNone();
            return;
        }
        // With records loaded and playback running, the current time is replayed unless paused;
        // otherwise the record list for mRecordDay is requested again.
        if (timeRuleList.size() > 0 && mIsPlayblackRunning) {
            if (isPlaybackPause) {
                return;
            }
            playBackView.setCurrentTime(nowTimeValue, true, "time_set_from_manual");
        } else {
            getRecordList(mRecordDay);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        bannerView = view.findViewById(R.id.cloud_service_upgrade_banner);
        bannerBackgroundImage = view.findViewById(R.id.cloud_service_banner_bg);
        bannerTitleText = view.findViewById(R.id.cloud_service_banner_title);
        bannerButton = view.findViewById(R.id.cloud_service_banner_upgrade);
        // The banner views must be looked up before fetchServiceBannerState uses them.
        fetchServiceBannerState();
        bindPlaybackUtcListener();
        updateBottomControlVisibility();
        screenshotGroup.setVisibility(View.VISIBLE);
        screenCapGroup.setVisibility(View.VISIBLE);
        updateDownloadGroupState();
        updateSpeedGroupState();
        TGLog.d("回放生命周期", "Cloud onViewCreated");
    }

    @Override
    public void onPlayTime(int time, boolean autoScrollRule, boolean isAutoClick)
    {
        // One-shot filter: a non-auto, non-click call whose time equals autoJumpPendingIndex is
        // treated as the echo of the playback UTC sync, consumed, and the index reset to -1 so the
        // next real tap goes through.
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

        // Only plain user scrolls are subject to selector suppression; auto-scroll and event
        // clicks bypass it.
        if (!autoScrollRule && !isAutoClick
            && shouldSuppressSelectorInteraction("onPlayTime", time)) {
            return;
        }

        // Every call that gets past the filters clears the pending index, so a stale value can
        // never swallow a later tap.
        autoJumpPendingIndex = -1;
        Camera cmd = mCamera;
        // Taps are ignored while the camera is streaming live video.
        if (cmd != null && cmd.isRunningLiveVideo()) {
            TGLog.i(TAG_CLOUD, "[filtered-play] onPlayTime");
            return;
        }

        TGLog.i(TAG_CLOUD, "当天时间：" + mRecordDay);

        isPlaybackPause = false;//恢复状态
        playBackView.setTimeVisible(View.GONE);
        stopLive();
        // curTimeValue keeps the previous position before nowTimeValue takes the new one.
        curTimeValue = nowTimeValue;//记录上次点击的时间
        nowTimeValue = time;
        isPlaybackEndNotified = false;

        cameraPlayerView.setPlaybackTimeVisiable(View.GONE);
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
            // The time+5 probe lets a tap up to five seconds before a recorded span still seek
            // into it.
            if (mTGPlayback != null && (mTGPlayback.isContainsTime(time) || mTGPlayback.isContainsTime(time + 5))) {
                TGLog.d(" mTGPlayback.isContainsTime(time) :" + mTGPlayback.isContainsTime(time));
                TGLog.d(" mTGPlayback.isContainsTime(time + 5) :" + mTGPlayback.isContainsTime(time + 5));
                curTimeValue = nowTimeValue;
                nowTimeValue = time;
                PlaybackSeekContext seekContext = resolvePlaybackSeekContext(time, "onPlayTime-skip-single-point");
                int seekSecond = seekContext.seekSecond;
                // The resolved second can differ from the tapped time when a single-point event is
                // skipped, so nowTimeValue follows the resolved value.
                nowTimeValue = seekSecond;
                EventMessageBean playEvent = seekContext.playEvent;
                // A successful explicit empty-complete replay ends the call here, so no preview is
                // planned and no seek is issued.
                boolean tryCollectEmptyComplete = tryExplicitEmptyCompleteReplay(
                    seekSecond,
                    autoScrollRule,
                    isAutoClick,
                    playEvent);
                if (tryCollectEmptyComplete) {
                    return;
                }

                boolean skipSinglePointEvent = seekContext.skipSinglePointEvent;

                planSinglePointPreview(time, autoScrollRule, skipSinglePointEvent);

                syncCurrentPlayEventToPlayback(playEvent);
                boolean useExplicitFiles = playEvent != null
                                           && TimelapseFilesHelper.isExplicitFilesEvent(
                                               playEvent.getTag(),
                                               playEvent.getFiles());
                boolean keepAutoJumpSecond = shouldKeepAutoJumpSecond(seekSecond, autoScrollRule);
                boolean keepExactEventStartSecond = isPlaybackTimeAtEventStart(playEvent, seekSecond);
                boolean keepCloudEventWindowSecond = shouldKeepCloudEventWindowSecond(playEvent, seekSecond);
                // Snapping with DateUtil.getTimeFiveSec only happens when a record day is set and
                // no rule asks to keep the exact second: explicit files, a pending auto-jump, an
                // event start or a cloud event window.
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
                // The selector lock is released before seeking so the seek's own time updates are
                // not suppressed.
                releasePlaybackSelectorInteraction("onPlayTime-seek:" + DateUtil.formatTimeHHmmss(seekSecond));
                seek(autoScrollRule, isAutoClick);
            } else {
                // Tapped time lies outside any recorded span: pending callbacks are dropped, the
                // status is 21 for 4G cloud devices and 10 otherwise, and buffered media and
                // playback data are cleared.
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
     * Reads and clears the pending preview in one step, so a preview is used at most once even
     * when skipPreview is true or it is rejected. The preview second is clamped up to
     * minPlayTimeMs and used only if the result is still earlier than the default. Example:
     * default 10:00:20, minimum 10:00:05, preview 10:00:00 gives 10:00:05, which is returned.
     */
    public long resolvePendingSinglePointPreviewPlayTimeMs(
        long defaultPlayTimeMs,
        long minPlayTimeMs,
        int resolvedSeekSecond,
        boolean skipPreview)
    {
        int requestedSecond = requestedSeekSecond;
        int previewSecond = previewSeekSecond;
        clearPendingSinglePointPreview();
        if (!skipPreview && previewSecond >= 0 && !TextUtils.isEmpty(mRecordDay)) {
            long previewPlayTimeMs = buildPlaybackTargetTimeMs(previewSecond);
            // A non-positive built time means the preview could not be placed on the record day
            // and the default is kept.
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
     * Result of seek resolution: the second to seek to, the event to play (nullable) and whether a
     * single-point event was skipped.
     */
    public static final class PlaybackSeekContext
    {
        public final int     seekSecond;
        @Nullable
        public final EventMessageBean playEvent;
        public final boolean skipSinglePointEvent;

        public PlaybackSeekContext(
            int seekSecond,
            @Nullable EventMessageBean playEvent,
            boolean skipSinglePointEvent)
        {
            this.seekSecond = seekSecond;
            this.playEvent = playEvent;
            this.skipSinglePointEvent = skipSinglePointEvent;
        }
    }

    /**
     * Prefers the event covering the second and falls back to the current selection; may return
     * null.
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
     * A continuation event is looked up only when the single-point event should be skipped;
     * otherwise the policy receives null and keeps the event.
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
}
