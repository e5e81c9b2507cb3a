package com.tg.app.activity.device.ui.cameraview;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.ixdevex.icam.core.widget.dialog.AppDialog;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.request.Http;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.PopupWindowMockHelper;
import com.tg.app.helper.RewardAdMockHelper;
import com.tg.app.playback.CloudPlayback;
import com.tg.app.playback.CloudPlaybackEventTransitionPolicy;
import com.tg.app.playback.TGPlayback;
import com.tg.app.view.CameraPlayerSingleView;
import com.tg.app.widget.DownloadProgressDialog;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.oss.TimelapseFilesHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

public class CloudPlayBackFragment extends PlayBackBaseFragment implements PlaybackViewListener, OnMediaPlayListener {
    public int endTime;
    public boolean isPlaybackEndNotified = false;
    public int autoJumpPendingIndex = -1;
    public int pendingAutoJumpSeekTime = -1;
    public long selectorSuppressUntilMs = 0L;
    public int activeSeekSecond = -1;
    @Nullable
    public EventMessageBean activeEvent;
    public boolean explicitFilesActive = false;
    public long explicitSeekStartElapsedMs = 0L;
    public int blockedStartSecond = -1;
    public long blockedStartElapsedMs = 0L;
    @Nullable
    public String explicitReplayDetail;
    public AppDialog downloadDialog;

    /**
     * Uses elapsedRealtime, so wall-clock changes cannot stretch or cut the window. A deadline of
     * 0, or any past deadline, means no suppression.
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

    public final void onDownloadRecordFinished(boolean succeed) {
        if (succeed) {
            Toast.makeText(getContext(), getString(com.welveto.custom.R.string.download_record_succeed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getString(com.welveto.custom.R.string.download_record_failed), Toast.LENGTH_SHORT).show();
        }
        // The dialog is null if it was never shown.
        AppDialog dialog = downloadDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // The playback state is reset whether the download succeeded or not.
        cameraPlayerView.setPlaybackState(false);
    }

    /**
     * Returns early when all three fields already hold their cleared values (-1, 0, null), so
     * nothing is logged for a no-op.
     */
    public final void clearExplicitEmptyCompleteReplay(String reason) {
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

    public TextView bannerTitleText;
    public TextView bannerButton;
    public ImageView bannerBackgroundImage;
    public View bannerView;

    public boolean shouldShowStoragePurchaseGuidanceForEvent(@Nullable EventMessageBean eventBean) {
        return true;
    }

    /**
     * Immutable holder for a seek target second, the event to play, and whether single-point
     * events are skipped.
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

    public int currentEventIndex;

    @Nullable
    public final EventMessageBean findNextPlayEvent(@Nullable EventMessageBean currentEvent) {
        return CloudPlaybackEventTransitionPolicy.findNextEvent(getLookupEventList(), currentEvent);
    }

    @Nullable
    public final List<EventMessageBean> getLookupEventList() {
        TGPlayback playback = mTGPlayback;
        if (playback instanceof CloudPlayback) {
            return ((CloudPlayback) playback).getPlaybackLookupEventList();
        }
        return eventList;
    }

    /**
     * -1 is the "no pending jump" sentinel. Any second of the day, including 0, counts as pending.
     */
    public final boolean hasPendingAutoJumpSeek() {
        return pendingAutoJumpSeekTime >= 0;
    }

    /**
     * Only logs. A non-positive seek time gives errorSecond -1, skips the event lookup, and the
     * next event is then searched from a null current event.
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
     * Maps one decoder timestamp onto the timeline. It is ignored while the user drags the
     * selector or after play end was notified, so a late frame cannot pull the ruler back.
     * Explicit seek handling and the overflow auto-jump can each consume the update before
     * nowTimeValue changes.
     */
    public final void applyPlaybackUtcTime(long rawPtsMs,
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
        // Keeps the previous position before nowTimeValue is overwritten below.
        curTimeValue = nowTimeValue;
        // A timestamp before the record day clamps to second 0 rather than going negative.
        // Otherwise it becomes seconds since that day's midnight, e.g. 01:02:03 gives 3723.
        int nextTimeValue = DateUtil.isBeforeDays(mTimeZone, normalizedPtsMs, mRecordDay) ? 0 : DateUtil.getSecondDay(normalizedPtsMs, mTimeZone);
        // While an explicit seek is settling, that handler owns the update and the timeline is
        // left alone.
        if (handleExplicitSeekProgress(nextTimeValue, normalizedPtsMs, source)) {
            return;
        }
        EventMessageBean activePlaybackEvent = activeEvent;
        EventMessageBean playbackEvent = resolvePlayEventForPlayback(nextTimeValue);
        // A continuation is only looked for when the event at this second is a single-point event.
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
        // Skips a target that is already pending, so repeated frames past the same boundary do not
        // dispatch the same jump again.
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
                // Set before dispatchAutoJump so the flag is already in place for anything the
                // jump triggers.
                markSuppressCloudAutoJumpOnPlayEndCallback();
                dispatchAutoJump(overflowDecision.targetSeekSecond, "playback-utc-overflow");
                // Returns without storing nextTimeValue, so the position stays where it was until
                // the jump lands.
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
                // When the jump is held back, the event under the playhead may still become the
                // active event. The position update below goes ahead either way.
                if (shouldAdoptOverflowPlaybackEvent) {
                    adoptActiveCloudPlaybackEvent(playbackEvent, nextTimeValue, "playback-utc-overflow:" + source);
                }
            }
        }
        nowTimeValue = nextTimeValue;
        // Reaching endTime normally shows play-end status 11. A pending auto-jump suppresses this,
        // because playback is about to continue elsewhere.
        if (nextTimeValue >= endTime) {
            if (hasPendingAutoJumpSeek()) {
                TGLog.d("CloudPlayBackFragmentTAG", "suppress play-end status in playback utc update"
                        + ", nextTimeValue=" + nextTimeValue
                        + ", endTime=" + endTime
                        + ", pendingAutoJumpSeekTime=" + pendingAutoJumpSeekTime);
                return;
            }
            cameraPlayerView.setPlayerStatus(11);
        } else {
            // When checkPlayPause returns true, the ruler and current time are not moved.
            if (!checkPlayPause(nextTimeValue)) {
                playBackView.scrollEventTime(nextTimeValue, false, false);
                autoJumpPendingIndex = nextTimeValue;

                if (playBackView.getTimeRuleView() != null) {
                    // The source tag is set before setCurrentTime so the rule view already sees it
                    // when the time changes.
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
     * Returns true only when a file-not-found OSS failure during cloud explicit-files playback was
     * handled by onCloudPlaybackSourceError. Every other case returns false.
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
        // A callback time of 0 or less falls back to the playback's own last failure time.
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
        // Without a usable time there is nothing to seek past, so the error is not handed on.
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

    public final void onExplicitSeekDecoderUtcUpdated(Long utcMs) {
        handlePlaybackUtcUpdated(utcMs, "explicit-seek-decoder");
    }

    public final void showDownloadProgressDialog() {
        // Back or cancel dismisses the dialog, but an outside touch does not. Cancelling is routed
        // to onDownloadDialogDismissed.
        downloadDialog = new DownloadProgressDialog(requireContext());
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(true);
        downloadDialog.setDimBehind(false);
        downloadDialog.setGravity(Gravity.BOTTOM);
        downloadDialog.setOnCancelListener(this::onDownloadDialogDismissed);
        downloadDialog.show();
    }

    public final void showCloudUploadStatus(boolean isUpdatingFailed) {
        // No upload status is shown once playback has finished.
        if (isPlaybackFinish()) {
            return;
        }
        mLostFilePopupWindowHelper.show(getContext(),
                isUpdatingFailed ? com.welveto.custom.R.string.cloud_upload_fail : com.welveto.custom.R.string.cloud_uploading);
    }

    /**
     * Rebuilds eventList with "empty" entries covering unrecorded time. This only runs for 4G
     * cloud devices and leaves a null list untouched. An empty list becomes a single whole-day
     * entry, if createEmptyEvent returns one.
     */
    public final void fillEmptyTimeGaps() {
        if (!DeviceHelper.is4GSupportCloud(mDeviceItem)) {
            return;
        }
        if (eventList == null) {
            return;
        }
        List<EventMessageBean> newEventList = new ArrayList<>();
        // 86400 seconds is the end of the day and is the first boundary.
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
            // An event ending before the current boundary gets an empty entry inserted ahead of
            // it, spanning from its end to that boundary.
            if (eventBean.getEndTimeSec() < lastEndTime) {
                EventMessageBean emptyEvent = new EventMessageBean();
                emptyEvent.setTag("empty");
                emptyEvent.setStart_time(String.format("%s %s", getRecordDay(), DateUtil.formatTimeHHmmss(eventBean.getEndTimeSec())));
                emptyEvent.setEnd_time(String.format("%s %s", getRecordDay(), DateUtil.formatTimeHHmmss(lastEndTime)));
                // On today's recording day, gaps whose start is already in the past get id 1000.
                if (TextUtils.equals(DateUtil.getTodayDate(mTimeZone), getRecordDay())) {
                    long cur_time = System.currentTimeMillis();
                    int cur_time_sec = DateUtil.getSecondDay(cur_time, mTimeZone);
                    if (cur_time_sec > eventBean.getEndTimeSec()) {
                        emptyEvent.setId(1000);
                    }
                }
                newEventList.add(emptyEvent);
            }
            lastEndTime = eventBean.getEndTimeSec();
            newEventList.add(eventBean);
            // After the last event, a trailing empty entry is added from that event's start, if
            // createEmptyEvent returns one.
            if (i == eventList.size() - 1) {
                final EventMessageBean emptyBean = createEmptyEvent(eventBean.getStartTimeSec());
                if (emptyBean != null) {
                    newEventList.add(emptyBean);
                }
            }
        }
        // Cleared and refilled in place, so holders of the same list instance see the result.
        eventList.clear();
        eventList.addAll(newEventList);
    }

    public final void fetchServiceBannerState() {
        String path = "/app/system/banner";

        Map<String, Object> params = new HashMap<>();
        params.put("from", "device_cloud");
        params.put("scene", "foreground");
        params.put("click_page", "foreground");
        // The timestamp is sent in seconds, not milliseconds.
        params.put("timestamp", System.currentTimeMillis() / 1000L);

        DeviceItem deviceItem = mDeviceItem;
        // device_id is only sent when a device item is present.
        if (deviceItem != null) {
            params.put("device_id", deviceItem.id);
        }

        TGLog.i("BannerTag", "[fetchServiceBannerState][start]" + " path=" + path);
        TGLog.i("BannerTag", "[fetchServiceBannerState][params] " + params);

        // With the mock enabled, the banner is shown directly and no request is made.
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
     * The banner and the buy-cloud-service button are shown mutually exclusively.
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
     * Returns -1 when no explicit seek is running or no start was recorded. The result is clamped
     * at 0 so it is never negative.
     */
    public final long getExplicitSeekElapsedMs() {
        if (explicitFilesActive && explicitSeekStartElapsedMs > 0L) {
            return Math.max(0L, SystemClock.elapsedRealtime() - explicitSeekStartElapsedMs);
        }
        return -1L;
    }

    public final boolean isPlainTimelapseEvent(@Nullable EventMessageBean event) {
        return event != null && TextUtils.equals("timelapse", event.getTag()) && !isExplicitFilesEvent(event);
    }

    public final boolean isSinglePointEvent(@Nullable EventMessageBean event) {
        return CloudPlaybackEventTransitionPolicy.isSinglePointEvent(event);
    }

    @Nullable
    public final EventMessageBean resolveNextPlayEvent(@Nullable EventMessageBean currentEvent) {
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
     * Only explicit-files events can match. The time is checked against the event's files within
     * the event's start and end.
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
     * The group stays visible but dims to 0.3 and is disabled when there is no valid current event
     * or the camera status is not normal.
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
     * Enabled only while playback is running and the camera status is normal. Otherwise it dims
     * the same way.
     */
    public final void updateSpeedGroupState() {
        if (speedGroup == null) {
            return;
        }
        speedGroup.setVisibility(View.VISIBLE);
        boolean enabled = mIsPlayblackRunning && isCameraNormalStatus();
        speedGroup.setAlpha(enabled ? 1f : 0.3f);
        speedGroup.setEnabled(enabled);
    }

    @Override
    public void onMediaPlayFirstTimestamp(long p1) {

    }


    @Override
    public int getDateStatus(boolean hasEvent, int dayInt, int nowDayInt) {
        if (hasEvent && dayInt < nowDayInt) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getPlayType() {
        return 2;
    }

    /**
     * Does nothing when no single camera view is present.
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
}
