package com.tg.app.activity.device.ui.cameraview;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.playback.CloudPlayback;
import com.tg.app.playback.CloudPlaybackEventTransitionPolicy;
import com.tg.app.sdk.DeviceCloudPlayBackFragment;
import com.tg.app.view.CameraPlayerSingleView;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.media.OnMediaPlayListener;

public class CloudPlayBackFragment extends PlayBackBaseFragment implements PlaybackViewListener, OnMediaPlayListener {

    /**
     * Event currently treated as playing, or null.
     */
    @Nullable
    public EventMessageBean activeEvent;
    /**
     * Passed along as the replay detail. Null is sent as an empty string.
     */
    @Nullable
    public String explicitReplayDetail;
    // Set when media sync is paused before an automatic jump to the next part
    public boolean suppressCloudAutoJumpOnPlayEnd = false;
    // Time rule position seen by the previous automatic step
    public int lastTimeRuleTime = -1;
    // State of the explicit-files seek stabilization
    public int activeSeekSecond = -1;
    /**
     * True while an explicit-files seek is stabilizing.
     */
    public boolean explicitFilesActive = false;
    /**
     * elapsedRealtime at the start of stabilization, or 0 when none is active.
     */
    public long explicitSeekStartElapsedMs = 0L;
    /**
     * -1 when unset.
     */
    public int overflowSecond = -1;
    // Playback UTC time (ms) used as the base when explicit files decode empty
    public long decodeEmptyPlaybackUtcMs = 0L;
    // Start of the explicit event whose empty completion may be replayed
    public int blockedStartSecond = -1;
    /**
     * elapsedRealtime when the blocked start was recorded. 0 means no pending replay.
     */
    public long blockedStartElapsedMs = 0L;
    /**
     * Posted on the main handler every 30 ms while explicit-files end checks wait for the buffer
     * to drain.
     */
    public final Runnable explicitPlaybackEndPollRunnable;

    @Override
    public void timeRuleJumpNextFunc() {
        // Except in DeviceCloudPlayBackFragment, no automatic step runs while the camera is
        // showing live video.
        if (!(this instanceof DeviceCloudPlayBackFragment)) {
            if (mCamera != null && mCamera.isRunningLiveVideo()) {
                TGLog.i("CloudPlayBackFragmentTAG", "[filtered-play] timeRuleJumpNextFunc");
                return;
            }
        }
        if (mIsPlayblackRunning) {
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
                    // Frames still queued mean the current part has not finished rendering, so no
                    // step is taken and the buffer is left untouched.
                    if (cameraPlayerView.getMediaSync().getVideoBufferSize() > 0) {
                        TGLog.d("CloudPlayBackFragmentTAG", "[auto-jump-next-part]"
                                + " stage=timeRuleJumpNextFunc-skip"
                                + ", reason=video-buffer-not-empty"
                                + ", currentTime=" + currentTime
                                + ", currentTimeText=" + DateUtil.formatTimeHHmmss(currentTime)
                                + ", videoBufferSize=" + cameraPlayerView.getMediaSync().getVideoBufferSize());
                        return;
                    }

                    // The flag is raised before the media sync is paused, so the play-end callback
                    // caused by this pause does not start a second jump.
                    suppressCloudAutoJumpOnPlayEnd = true;
                    cameraPlayerView.mediaSyncPause();
                }
            }
            if (mPlaybackRunListener != null) {
                mPlaybackRunListener.onPlaybackRun(true);
            }
            // A time rule that has not moved since the last step advances by a larger step
            boolean repeatedSameTimeRuleBaseTime = lastTimeRuleTime == currentTime;
            // A time rule that has not moved since the last step advances by 10 seconds instead of
            // 5. For example, 3600 gives 3605, and a second call still at 3600 gives 3610.
            // lastTimeRuleTime is updated only after this comparison, so the order matters.
            int nextTime = currentTime + (repeatedSameTimeRuleBaseTime ? 10 : 5);
            lastTimeRuleTime = currentTime;
            int playbackNextPartStartTime = mTGPlayback.getNextPartStartTime(currentTime);
            EventMessageBean currentEvent = resolvePlayEventForPlayback(currentTime);
            EventMessageBean rawNextEvent = findNextPlayEvent(currentEvent);
            EventMessageBean nextEvent = resolveNextPlayEvent(currentEvent);
            CloudPlaybackEventTransitionPolicy.AutoJumpPlan autoJumpPlan =
                    CloudPlaybackEventTransitionPolicy.planAutoJump(currentTime, nextTime, playbackNextPartStartTime, currentEvent, nextEvent);
            int nextEventStartTime = nextEvent == null ? -1 : nextEvent.getStartTimeSec();
            int sanitizedNextPartStartTime = autoJumpPlan.sanitizedPlaybackNextPartStartTime;
            int nextPartStartTime = autoJumpPlan.nextPartStartTime;
            boolean shouldAutoJumpNextPart = autoJumpPlan.shouldAutoJumpNextPart;
            int plannedTargetTime = autoJumpPlan.targetTime;
            // The plan is fully computed before this check so the skip log shows it, but nothing
            // from it is applied when checkPlayPause reports true.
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
            // While nextTime is still inside a recorded part, the planned jump is taken only at an
            // event boundary. Otherwise the rule just advances to nextTime.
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
                // -1 means there is no later part. removeCallbacksAndMessages(null) drops every
                // pending callback on the shared main handler, not only this fragment's, and
                // playback then ends paused.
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
     * Records the event and second now playing. An explicit-files event starts a stabilization
     * window timed with elapsedRealtime and enables player UTC updates. Any other event, including
     * null, ends the window.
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

    @Nullable
    public EventMessageBean updatePlaybackRuntimeEventContext(long syncTimeUtc, int requestSeek, @Nullable EventMessageBean requestedPlayEvent) {
        // A sync UTC of 0 or less gives -1 as the observed second, leaving the choice of second to
        // the policy.
        int actualPlaySecond = CloudPlaybackEventTransitionPolicy.resolveActivePlaybackSeekSecond(
                requestSeek,
                syncTimeUtc > 0 ? DateUtil.getSecondDay(syncTimeUtc, mTimeZone) : -1
        );
        // The requested event is reused when playback sits at the requested second, which avoids a
        // second lookup.
        EventMessageBean actualPlayEvent = actualPlaySecond == requestSeek
                ? requestedPlayEvent
                : resolvePlayEventForPlayback(actualPlaySecond);
        EventMessageBean activePlayEvent = CloudPlaybackEventTransitionPolicy.resolveActivePlaybackEvent(
                requestedPlayEvent,
                requestSeek,
                actualPlaySecond,
                actualPlayEvent
        );
        // Playback receives the event before the active state and seek stabilization are updated
        // from it.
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
     * Returns null unless the player view is a CameraPlayerSingleView.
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
     * When explicit-files cloud playback has reached its end and the buffer is empty, this moves
     * to the next playable event. It needs play type 2, running unpaused playback, no pending
     * auto-jump seek, a media sync and a CloudPlayback.
     */
    public final void checkExplicitFilesDecodeEmpty() {
        if (getPlayType() != 2
                || isPlaybackPause
                || !mIsPlayblackRunning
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
        // The poll repeats every 30 ms until the video buffer drains. Every failed precondition
        // above cancels it.
        if (bufferSize > 0) {
            // Frames are still buffered: check again shortly
            TGThreadPool.getMainHandler().postDelayed(explicitPlaybackEndPollRunnable, 30L);
            return;
        }
        long reachEndDecodeUtcMs = decodeEmptyPlaybackUtcMs;
        int baseSecond;
        if (reachEndDecodeUtcMs > 0) {
            // The base never falls behind the time rule. For example, nowTimeValue 3600 and a
            // decoded UTC that maps to 3612 give 3612, while a mapped 3590 keeps 3600.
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
        // The poll is cancelled before the seek so this handling fires only once per reached end.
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
     * Returns true when the request was consumed here, even if no next event exists. In that case
     * loading is hidden and the player gets status 11. A pending entry lives for 3000 ms, and a
     * negative age counts as expired.
     */
    public final boolean tryExplicitEmptyCompleteReplay(int seekSecond, boolean isPollNext, boolean isAutoJumpNext, @Nullable EventMessageBean currentPlayEvent) {
        if (blockedStartSecond < 0 || blockedStartElapsedMs <= 0) {
            return false;
        }
        long elapsedMs = SystemClock.elapsedRealtime() - blockedStartElapsedMs;
        boolean expired = elapsedMs < 0 || elapsedMs > 3000L;
        // Only a request for the same explicit-files event that completed empty, matched by start
        // second, can trigger the replay.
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
        // Either flag bypasses the replay and drops the pending entry.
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

    public final void clearExplicitSeekStabilization(String reason) {
        // Even with nothing active, player UTC updates are still turned off, so this method always
        // leaves them disabled.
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

    public final boolean hasCloudService() {
        // mDeviceItem must be set before this is called.
        return mDeviceItem.haveStorage;
    }

}
