package com.tg.app.activity.device.ui.cameraview;
import android.os.SystemClock;
import android.text.TextUtils;
import androidx.annotation.Nullable;
import com.ixdevex.icam.core.widget.dialog.AppAlertDialog;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.helper.CarWatchTimeHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.playback.CloudPlayback;
import com.tg.app.playback.CloudPlaybackEventTransitionPolicy;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.http.entity.WatchTime;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.oss.TimelapseFilesHelper;
import java.util.List;

public class CloudPlayBackFragment extends PlayBackBaseFragment implements PlaybackViewListener, OnMediaPlayListener {

    private static final int BACKFILL_RETRY_SECONDS_5 = 5;
    private static final int BACKFILL_RETRY_SECONDS_10 = 10;
    private static final long EXPLICIT_SEEK_STABILIZE_WINDOW_MS = 1_500L;
    private static final String TAG = "CloudPlayBackFragmentTAG";

    /**
     * Immutable result of resolving a seek: the second to seek to, the event to play (may be
     * null), and whether a single-point event was skipped.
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

    @Nullable
    public EventMessageBean activeEvent;
    public boolean isPlaybackEndNotified = false;
    /**
     * In the seek and overflow fields below, -1 means unset.
     */
    public int requestedSeekSecond = -1;
    public int previewSeekSecond = -1;
    public long selectorSuppressUntilMs = 0L;
    public int activeSeekSecond = -1;
    public boolean explicitFilesActive = false;
    public int overflowSecond = -1;
    public int currentEventIndex;

    public final void planSinglePointPreview(int requestSeekSecond, boolean hasExactTarget, boolean isRefresh) {
        // Clear first so every early return below leaves no stale requested or preview second.
        resetPendingSeek();
        // Planning happens only on a refresh that has no exact target.
        if (hasExactTarget || !isRefresh) {
            return;
        }
        int previewSeekSecond = CloudPlaybackEventTransitionPolicy.resolveManualSinglePointPreviewSeekSecond(
                requestSeekSecond, getLookupEventList());
        // A preview is kept only when one exists (not negative) and is strictly earlier than the
        // requested second. Otherwise the pending seek stays cleared.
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

    public final void releasePlaybackSelectorInteraction(String reason) {
        if (playBackView != null) {
            playBackView.cancelPlaybackSelectorInteraction(reason);
        }
        isPlaybackEndNotified = false;
        // The 500 ms window uses elapsedRealtime, which is monotonic, so wall-clock changes do not
        // shorten or extend it.
        selectorSuppressUntilMs = SystemClock.elapsedRealtime() + 500;
        TGLog.d(TAG, "[trace][playback_selector_interaction_release] reason=" + reason
                + ", suppressMs=500, untilElapsedMs=" + selectorSuppressUntilMs);
    }

    public final boolean shouldAutoJumpAtPlaybackEnd() {
        EventMessageBean currentEvent = activeEvent;
        if (currentEvent == null || isExplicitFilesEvent(currentEvent) || isSinglePointEvent(currentEvent)) {
            return false;
        }
        // Prefer the time ruler's current second, and fall back to curTimeValue when the view or
        // its ruler is absent.
        int currentSecond = playBackView != null && playBackView.getTimeRuleView() != null
                ? playBackView.getTimeRuleView().getCurrentTime()
                : curTimeValue;
        int eventStartSecond = currentEvent.getStartTimeSec();
        int eventEndSecond = currentEvent.getEndTimeSec();
        // Near the end means at or past the last second of the event. Example: start 100, end 160
        // gives currentSecond >= 159. With start 100 and end 100 it gives >= 100. An end before
        // the start is never near the end.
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

    public final void stopPlaybackLoading() {
        stopLive();
        // A status is chosen only when the time rule list is empty. Otherwise live is just
        // stopped.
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
                // cloudNoneService is called only in portrait, and the status is still set in both
                // orientations.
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

    public final void onInternalPlaybackUtc(long utcMs) {
        handlePlaybackUtcUpdated(utcMs, "internal-playback-utc");
    }


    public final boolean isFileNotFoundError(int error, @Nullable String msg) {
        // This matches error 404, or a message equal to "File not found" ignoring case and
        // surrounding spaces. A null or empty message relies on the code alone.
        return error == 404 || (!TextUtils.isEmpty(msg) && "File not found".equalsIgnoreCase(msg.trim()));
    }

    public final void showNoRecordStatusFallback() {
        cameraPlayerView.setPlayerStatus(11);
    }

    public final void showNoRecordStatus() {
        cameraPlayerView.setPlayerStatus(11);
    }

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
        // The empty-replay handling runs for every event. Only explicit-files events go on to
        // suppression and the next-part dispatch.
        if (!isExplicitFilesEvent(currentEvent)) {
            return;
        }
        // Suppression is marked before the jump is dispatched, because the jump itself runs later
        // on the UI thread.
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
        // The jump is posted to the UI thread. Returning true means it was dispatched, not that it
        // completed.
        TGThreadPool.executeOnUiThread(() -> jumpToNextPart(nextStart, reason));
        return true;
    }


    public final boolean tryJumpSkippingSinglePoint(String stage, String reason) {
        EventMessageBean currentEvent = activeEvent;
        if (!explicitFilesActive || !isExplicitFilesEvent(currentEvent) || currentEvent == null) {
            return false;
        }
        int eventEndSecond = currentEvent.getEndTimeSec();
        // An end second of 0 or less counts as missing, and the start second is used instead.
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
        // Stabilization is cleared whether or not a jump follows.
        clearExplicitSeekStabilization(reason);
        // This also rejects -1 (no next part, or no resolved context) whenever eventEndSecond is
        // not negative.
        if (nextStart <= eventEndSecond) {
            // 下一段起点必须严格晚于当前事件结束点，否则不跳转
            return false;
        }
        markSuppressCloudAutoJumpOnPlayEndCallback();
        dispatchAutoJump(nextStart, reason);
        return true;
    }

    public final boolean tryAutoJumpOnOverflow(String source, String stage) {
        EventMessageBean currentEvent = activeEvent;
        // A negative overflowSecond means no overflow has been recorded yet.
        if (!explicitFilesActive || !isExplicitFilesEvent(currentEvent) || overflowSecond < 0) {
            return false;
        }
        EventMessageBean playbackEvent = resolvePlayEventForPlayback(overflowSecond);
        // A continuation is looked up only when the event at the overflow second is a single-point
        // event.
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
        // Stabilization is cleared before the decision is applied, so it ends even when no seek is
        // made.
        clearExplicitSeekStabilization(stage);
        if (!decision.shouldAutoSeek) {
            return false;
        }
        markSuppressCloudAutoJumpOnPlayEndCallback();
        dispatchAutoJump(decision.targetSeekSecond, stage);
        return true;
    }

    public final boolean handleExplicitSeekProgress(int playbackSecond, long playbackTimeMillis, String source) {
        EventMessageBean currentEvent = activeEvent;
        if (!explicitFilesActive || !isExplicitFilesEvent(currentEvent)) {
            return false;
        }
        // The elapsed time is compared by the policy against the 1.5 s
        // EXPLICIT_SEEK_STABILIZE_WINDOW_MS.
        long elapsedMs = getExplicitSeekElapsedMs();
        CloudPlaybackEventTransitionPolicy.ExplicitSeekProgressDecision decision =
                CloudPlaybackEventTransitionPolicy.resolveExplicitSeekProgressDecision(
                        activeSeekSecond,
                        currentEvent,
                        playbackSecond,
                        elapsedMs,
                        EXPLICIT_SEEK_STABILIZE_WINDOW_MS);
        if (decision.observedOverflow) {
            // overflowSecond only grows and starts at -1, so it keeps the furthest playback second
            // seen past the event.
            overflowSecond = Math.max(overflowSecond, playbackSecond);
        }
        // The stabilized check runs before the ignore check. Once playback lands in the window,
        // stabilization ends and the update is not dropped.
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
        // Returning true tells the caller to drop this playback UTC update during stabilization.
        return true;
    }

    public final void postPlaybackSuppression(boolean resetToIdle) {
        // requireView throws IllegalStateException when the fragment has no view. The result
        // handler runs on a later pass of the view's message queue.
        requireView().post(() -> onDownloadRecordResult(resetToIdle));
    }

    public final void dismissDialogAndStopPlayback(AppAlertDialog dialog) {
        dialog.dismiss();
        cameraPlayerView.setPlaybackState(false);
    }

    public final boolean tryJumpToNextEventBoundary(String stage, String reason) {
        // Direct boundary jumps are gated before any event is inspected.
        if (!shouldUseDirectCloudEventBoundaryJump()) {
            return false;
        }
        EventMessageBean currentEvent = activeEvent;
        if (currentEvent == null || isExplicitFilesEvent(currentEvent) || isSinglePointEvent(currentEvent)) {
            return false;
        }
        EventMessageBean continuationEvent = findContinuationEvent(currentEvent);
        // -1 means no continuation event, and no jump is made.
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

    @Nullable
    public final String findMatchedFilePath(@Nullable EventMessageBean event, long placeTimeMillis) {
        // A null event or a non-positive time returns null before the helper is called.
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

    public final boolean shouldJumpForExplicitFiles(String source, int currentSecond) {
        if (!(mTGPlayback instanceof CloudPlayback)) {
            return false;
        }
        CloudPlayback cloudPlayback = (CloudPlayback) mTGPlayback;
        // No jump while playback is not explicit files or has already reached its end.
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
        // True only while explicit-files playback has not ended and the event at currentSecond is
        // itself explicit files.
        return true;
    }

    public final void saveCoverToSdCard() {
        // currentEventIndex must be a valid index into eventList, or nothing is saved.
        if (mDeviceItem == null || eventList == null || currentEventIndex < 0 || currentEventIndex >= eventList.size()) {
            return;
        }

        // Without legacy storage permission it asks for it and returns. The granted callback is
        // empty, so the download does not resume after a grant.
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

    @Nullable
    public final EventMessageBean findEventForPlaybackTime(int second) {
        List<EventMessageBean> lookupEvents = getLookupEventList();
        // A null or empty lookup list yields null.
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
                // Needs targetTimeMs > 0. If buildPlaybackTargetTimeMs yields 0 or less,
                // explicit-files candidates never match and only ordinary events can be returned.
                if (timelapseCandidate && targetTimeMs > 0 && isTimeInTimelapseFile(candidate, targetTimeMs)) {
                    startExplicitEvent = candidate;
                    // An explicit-files event wins at its start only if the target time falls
                    // inside one of its files. Breaking ends the scan, so later candidates are
                    // never checked.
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
                // Breaking here also stops the scan, so events further down the list, including
                // ones that start exactly at this second, are not considered. A sameStartEvent
                // found earlier still outranks this match in the selection below.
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
}
