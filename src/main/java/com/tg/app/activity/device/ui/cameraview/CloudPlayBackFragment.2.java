package com.tg.app.activity.device.ui.cameraview;
import androidx.annotation.Nullable;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.playback.CloudPlayback;
import com.tg.app.playback.CloudPlaybackEventTransitionPolicy;
import com.tg.app.view.EventDisplayMode;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.media.OnMediaPlayListener;

public class CloudPlayBackFragment extends PlayBackBaseFragment implements PlaybackViewListener, OnMediaPlayListener {
    private static final String TAG = "CloudPlayBackFragmentTAG";
    @Nullable
    public EventMessageBean activeEvent;

    public int endTime;

    public boolean suppressCloudAutoJumpOnPlayEnd = false;
    public int pendingAutoJumpSeekTime = -1;
    public int activeSeekSecond = -1;
    public boolean explicitFilesActive = false;
    public int overflowSecond = -1;
    public final StoragePurchaseGuidanceDialog storagePurchaseGuidanceDialog;

    public boolean onCloudPlaybackSourceError(long timeMs, int code, @Nullable String message) {
        // False means this error is not handled here. Only play type 2 with a positive timestamp
        // is considered.
        if (getPlayType() != 2 || timeMs <= 0) {
            return false;
        }
        // Checked before the file-not-found test, so errors that allow an auto jump are never
        // routed through the event boundary logic.
        if (canAutoJumpToTime(code, message)) {
            logSeekTrimEmpty("source-error", timeMs, code, message);
            onPlaybackSeekDataInvalid(timeMs);
            return true;
        }

        if (!isFileNotFoundError(code, message)) {
            return false;
        }

        // The failure time becomes a second of the day in mTimeZone. Every window below compares
        // in these seconds.
        int failureSecond = DateUtil.getSecondDay(timeMs, mTimeZone);
        EventMessageBean currentEvent = resolvePlayEventForPlayback(failureSecond);
        EventMessageBean nextEvent = findNextPlayEvent(currentEvent);
        EventMessageBean nextAutoJumpEvent = resolveNextPlayEvent(currentEvent);
        boolean currentEventExplicitFiles = isExplicitFilesEvent(currentEvent);
        boolean currentEventTimelapseWithoutFiles = isPlainTimelapseEvent(currentEvent);
        boolean nextEventExplicitFiles = isExplicitFilesEvent(nextEvent);
        boolean nextAutoJumpEventExplicitFiles = isExplicitFilesEvent(nextAutoJumpEvent);
        int currentEventStartSecond = currentEvent != null ? currentEvent.getStartTimeSec() : -1;
        int currentEventEndSecond = currentEvent != null ? currentEvent.getEndTimeSec() : -1;
        // An event without an end time (end <= 0) is treated as ending at its own start.
        if (currentEventEndSecond <= 0 && currentEvent != null) {
            currentEventEndSecond = currentEvent.getStartTimeSec();
        }
        int nextEventStartSecond = nextEvent != null ? nextEvent.getStartTimeSec() : -1;
        int nextAutoJumpEventStartSecond = nextAutoJumpEvent != null ? nextAutoJumpEvent.getStartTimeSec() : -1;
        // True when the failure lands in the last 5 seconds of the current event, but never before
        // its start. For an event from 100 to 130, failures from 125 on qualify. For an event from
        // 100 to 102, max(100, 97) = 100, so any failure from its start qualifies.
        boolean nearCurrentEventBoundary = currentEvent != null
                && currentEventEndSecond >= 0
                && failureSecond >= Math.max(currentEventStartSecond, currentEventEndSecond - 5);
        // True when the next event starts 0 to 5 seconds after the failure. With a failure at 200,
        // a start at 205 qualifies and 206 does not.
        boolean nextExplicitStartsSoon = nextEventStartSecond >= failureSecond
                && nextEventStartSecond >= 0
                && (nextEventStartSecond - failureSecond) <= 5;
        // Same test with a 10 second window. This value is only logged and passed as detail, and
        // never drives a branch.
        boolean nextAutoJumpStartsSoon = nextAutoJumpEventStartSecond >= failureSecond
                && nextAutoJumpEventStartSecond >= 0
                && (nextAutoJumpEventStartSecond - failureSecond) <= 10;
        // Same boundary test, measured from curTimeValue instead of the failure second. The branch
        // below requires both to hold.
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
        // With an explicit-files current event, every file-not-found error is handled, and the
        // result of the dispatch is returned.
        if (currentEventExplicitFiles) {
            // Set before dispatching, so the play-end callback that follows the jump is swallowed
            // instead of starting a second jump.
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
            // The jump is posted to the UI thread, and true is returned before it runs.
            TGThreadPool.executeOnUiThread(() -> jumpToNextExplicitEvent(nextStartSecond));
            return true;
        }
        // Unlike the branch above, this one does not require the playback position to be near the
        // boundary, only the failure second.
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
        // Any other file-not-found error falls through to the caller.
        return false;
    }

    @Override
    public void onDeleteRecord() {
        // The base handling still runs before the unsupported notice is shown.
        super.onDeleteRecord();
        TGToast.showToast(getString(com.welveto.custom.R.string.device_function_not_supported));
    }

    @Override
    public void onDestroy() {
        TGLog.d(TAG, "onDestroy");
        removeView();
        // The dialog is dismissed before super.onDestroy().
        if (storagePurchaseGuidanceDialog != null) {
            storagePurchaseGuidanceDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached before the view goes away, so player updates stop reaching this
        // fragment.
        if (cameraPlayerView != null && cameraPlayerView.getPlayerView() != null) {
            cameraPlayerView.getPlayerView().setInternalOnPlaybackUtcUpdatedListener(null);
        }
        if (mTGPlayback != null) {
            mTGPlayback.setPlayerUtcTimestampUpdate(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDisplayModeClick() {
        if (playBackView == null) {
            return;
        }
        // Toggles between list and combine mode, then re-syncs the selection and margin for the
        // new layout.
        playBackView.changeEventDisplayMode(playBackView.isListMode() ? EventDisplayMode.COMBINE_MODE : EventDisplayMode.LIST_MODE);
        playBackView.syncEventSelectionForDisplayMode();
        updateEmptyViewMargin();
    }

    @Override
    public void onDownloadRecord() {
        showDownloadConfirmDialog();
    }

    @Override
    public void onMediaCloudPlayUpdated(final long pts) {
        // Cloud pts updates are only logged, and nothing else reacts to them.
        TGLog.d(TAG, "onMediaCloudPlayUpdated ignored, pts=" + pts);
    }

    @Override
    public void onMediaPlayChanged(boolean end) {
        // Runs before both branches, so no end poll survives a play state change.
        cancelExplicitPlaybackEndPoll();

        if (!end) {
            logPlaybackDebug("onMediaPlayChanged");
            mPlaybackRunnableHelper.removeAutoScrollRunnable();
            mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();

            if (getPlayType() == 2) {
                // Order matters here. An overflow auto jump wins over the stabilization skip, then
                // the single-point jump, then the policy stop.
                if (tryAutoJumpOnOverflow("explicit-seek-stabilization-play-end-overflow", "explicit-seek-stabilization-overflow")) {
                    return;
                }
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
                    // Stabilization is cleared on both the stop path and the continue path.
                    clearExplicitSeekStabilization("play-end-no-overflow");
                    return;
                }
                clearExplicitSeekStabilization("play-end-no-overflow");
                // The flag is cleared before anything else, so it swallows exactly one play-end
                // callback.
                if (suppressCloudAutoJumpOnPlayEnd) {
                    suppressCloudAutoJumpOnPlayEnd = false;
                    if (!shouldAutoJumpAtPlaybackEnd()) {
                        TGLog.d(TAG, "ignore play-end callback caused by cloud auto jump clear");
                        return;
                    }
                } else {
                    if (mTGPlayback instanceof CloudPlayback) {
                        CloudPlayback cloudPlayback = (CloudPlayback) mTGPlayback;
                        if (cloudPlayback.isCurrentPlaybackExplicitFiles()
                                && cloudPlayback.isExplicitFilesReachedPlaybackEnd()) {
                            // Uses the time rule position, falling back to nowTimeValue when the
                            // view is absent.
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
                    // The time-rule jump only runs when no boundary jump happened and playback is
                    // running and not paused.
                    if (!tryJumpToNextEventBoundary("playback-end-non-explicit", "playback-end-next-event")
                            && !isPlaybackPause && mIsPlayblackRunning) {
                        TGThreadPool.executeOnUiThread(this::timeRuleJumpNextFunc);
                    }
                }
            } else {
                if (mTGPlayback != null) {
                    // The delay shrinks with speed, for example speed 2 gives 500 ms. getSpeed()
                    // must not be 0.
                    mPlaybackRunnableHelper.postDelayedForTimeRuleViewJumpNextRunnable(1000 / mTGPlayback.getSpeed());
                }
            }
        } else {
            // A new play state always clears a pending suppression. Play type 2 only cancels its
            // runnables, and other types defer to the base class.
            suppressCloudAutoJumpOnPlayEnd = false;
            if (getPlayType() == 2) {
                mPlaybackRunnableHelper.removeAutoScrollRunnable();
                mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();
            } else {
                super.onMediaPlayChanged(true);
            }
        }
    }

    @Override
    public void onMediaPlayUpdated(long timestamp) {
        if (getPlayType() == 2) {
            // Past endTime the no-record status is shown, unless an auto jump seek is still
            // pending. Play type 2 never reaches the gap check below.
            if (nowTimeValue > endTime) {
                if (hasPendingAutoJumpSeek()) {
                    TGLog.d(TAG, "suppress cloud play-end status in onMediaPlayUpdated, nowTimeValue=" + nowTimeValue
                            + ", endTime=" + endTime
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
                    // The time is marked as set automatically before setCurrentTime moves it.
                    playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                }
                int startTime = mTGPlayback.getNextPartStartTime(nowTimeValue);
                // A start of 0 or less means there is no next part, and playback is left as is.
                if (startTime > 0) {
                    // Sync is cleared before the time rule moves and restarted afterwards.
                    cameraPlayerView.getMediaSync().clear();
                    playBackView.setCurrentTime(startTime, true);
                    cameraPlayerView.getMediaSync().start();
                }
            }
        } else if (nowTimeValue > endTime) {
            TGLog.d(TAG, "onMediaPlayUpdated ");
            TGThreadPool.executeOnUiThread(this::showNoRecordStatusFallback);
        }
    }

    @Override
    public void onPause() {
        // The end poll is cancelled before the base pause runs.
        cancelExplicitPlaybackEndPoll();
        super.onPause();
        TGLog.d(TAG, "onPause");
        if (mLostFilePopupWindowHelper != null) {
            mLostFilePopupWindowHelper.hide();
        }
    }
}
