package com.tg.app.activity.device.ui.cameraview;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.brirolin.base.toolkit.DateUtil;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.playback.CloudPlayback;
import com.tg.app.sdk.DeviceCloudPlayBackFragment;
import com.tg.app.util.UriUtil;
import com.tg.app.view.ACPlayBackView;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.message.adapter.MessageDateAdapter;
import com.tg.oss.TimelapseFilesHelper;

public class CloudPlayBackFragment extends PlayBackBaseFragment implements PlaybackViewListener, OnMediaPlayListener {

    /**
     * This immutable result of resolving a seek holds the adjusted second, the event covering it
     * (nullable), and whether a single-point event was skipped.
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

    public String currentGettingRecordDay = "";
    public boolean suppressCloudAutoJumpOnPlayEnd = false;
    /**
     * The value -1 means no auto jump is waiting for its seek.
     */
    public int pendingAutoJumpSeekTime = -1;
    public boolean explicitFilesActive = false;

    public void syncCurrentPlayEventToPlayback(@Nullable EventMessageBean event) {
        if (mTGPlayback instanceof CloudPlayback) {
            ((CloudPlayback) mTGPlayback).setCurrentPlayEvent(event);
        }
    }

    public final void syncExplicitSeekPlaybackUtcFallbackListenerState() {
        // Player UTC updates are enabled only while explicit files are active.
        setPlayerUtcUpdateEnabled(explicitFilesActive);
    }

    public boolean shouldUseDirectCloudEventBoundaryJump() {
        // Direct boundary jumps apply only to the DeviceCloudPlayBackFragment subclass.
        return this instanceof DeviceCloudPlayBackFragment;
    }

    public boolean shouldSkipSinglePointEventForPlayback(@Nullable EventMessageBean event, int seekSecond) {
        // This is true only for a single-point event whose start second equals seekSecond.
        return isSinglePointEvent(event) && isPlaybackTimeAtEventStart(event, seekSecond);
    }

    public boolean shouldKeepCloudEventWindowSecond(@Nullable EventMessageBean event, int seekSecond) {
        // A null event or an explicit-files event never keeps the window second.
        return shouldUseDirectCloudEventBoundaryJump()
                && event != null
                && !isExplicitFilesEvent(event)
                && isSecondInEvent(event, seekSecond);
    }

    public boolean shouldKeepAutoJumpSecond(int seekSecond, boolean autoSeek) {
        // Returns true only when the seek lands on the second stored by a pending auto jump. The
        // value -1 means no jump is pending.
        return pendingAutoJumpSeekTime == seekSecond;
    }

    public void seek(boolean isMove, boolean isSeek) {
        cancelExplicitPlaybackEndPoll();
        CameraViewActivity cameraViewActivity = (CameraViewActivity) getActivity();
        final PlaybackSeekContext seekContext = resolvePlaybackSeekContext(
                nowTimeValue,
                "seek-skip-single-point");
        int seekSecond = seekContext.seekSecond;
        // The resolved second replaces nowTimeValue, so later readers see the adjusted time rather
        // than the raw scroll position.
        nowTimeValue = seekSecond;
        String newTimeStr = String.format("%s %s", mRecordDay, DateUtil.formatTimeHHmmss(seekSecond));
        TGLog.d(" onScrollStateChanged newTimeStr :" + newTimeStr);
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
            // Worked example: for seekSecond 3 the target is day start plus 3,000 ms, and
            // subtracting 5,000 ms would fall before midnight, so the result is clamped to
            // dayStartTime. This backoff is skipped for explicit-file events, automatic moves, a
            // pending auto-jump second, an exact event start, and a second inside a direct cloud
            // event window.
            targetPlayTimeMs = Math.max(dayStartTime, targetPlayTimeMs - 5_000L);
        }
        // The pending auto-jump second applies to one seek only. It is cleared only after line 91
        // and the auto-jump log have read it, so moving this reset earlier would disable the
        // auto-jump check.
        pendingAutoJumpSeekTime = -1;
        updatePlaybackRuntimeEventContext(targetPlayTimeMs, seekSecond, seekResolvedEvent);
        if (mTGPlayback != null) {
            // This predicts the sequence number the new request will carry (active + 1), or -1 for
            // non-cloud playback. It is used for logging only.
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
            // The suppress flag is set before the stream is cleared and re-requested, so it is
            // already in place when the old playback reports its end.
            if (keepSingleAutoJumpSecond) {
                suppressCloudAutoJumpOnPlayEnd = true;
            }
            markSuppressCloudAutoJumpOnPlayEndCallback();
            // Sync is paused before clearing and requesting the new time, then restarted at line
            // 150, so old frames are not synced against the new position.
            cameraPlayerView.mediaSyncPause();
            mTGPlayback.clear();
            mTGPlayback.playbackRecord(targetPlayTimeMs, false, 0);
            // This runs after playbackRecord, so UTC updates follow explicitFilesActive as it
            // stands once this seek's event context is applied.
            syncExplicitSeekPlaybackUtcFallbackListenerState();
        }
        if (cameraPlayerView != null) {
            // Automatic moves (isMove) seek silently. Only user-driven seeks show the loading
            // indicator.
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
        // Super runs first, so the group states are refreshed against the new status.
        super.setCameraPlayerStatus(cameraPlayerStatus);
        updateScreenshotGroupState();
        updateScreenCapGroupState();
        updateDownloadGroupState();
        updateSpeedGroupState();
    }

    @Override
    public void setCarPrimaryService() {
        if (DeviceHelper.isCarPrimary(mDeviceItem)) {
            // For car-primary devices, the timeline and event lists are emptied before the
            // purchase prompt is shown.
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

    @Override
    public void setJumpEventTime(final String jumpEventTime) {
        int eventListSize = eventList != null ? eventList.size() : 0;
        TGLog.d("CloudPlayBackFragmentTAG", "[setJumpEventTime] jumpEventTime=" + jumpEventTime
                + ", eventListSize=" + eventListSize
                + ", mIsPlayblackRunning=" + mIsPlayblackRunning
                + ", mJumpEventTimeBak=" + mJumpEventTimeBak);

        // An empty jump time never overwrites a pending backup. It returns before super, so the
        // earlier jump target survives.
        if (TextUtils.isEmpty(jumpEventTime) && !TextUtils.isEmpty(mJumpEventTimeBak)) {
            TGLog.d("CloudPlayBackFragmentTAG", "[setJumpEventTime] 跳过空值，保留备份: " + mJumpEventTimeBak);
            return;
        }

        super.setJumpEventTime(jumpEventTime);

        // The jump happens immediately only when events are already loaded. Both pending values
        // are then cleared, so a later data load does not jump a second time.
        if (!TextUtils.isEmpty(jumpEventTime) && playBackView != null && eventList != null && !eventList.isEmpty()) {
            int targetSecond = DateUtil.getSecondDay(jumpEventTime);
            TGLog.d("CloudPlayBackFragmentTAG", "[setJumpEventTime] 数据已加载，立即跳转: " + jumpEventTime + " -> " + DateUtil.formatTimeHHmmss(targetSecond));
            mIsPlayblackRunning = true;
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
                    // Position 29 is today and position 0 is 29 days back. For example, position
                    // 27 gives the date two days ago in mTimeZone.
                    mRecordDay = DateUtil.getLastSomeDate(29 - position, mTimeZone);
                    forwardRefreshCalendarState(CloudPlayBackFragment.this);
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
                // This runs after every purchase branch, including when no free-service URL is
                // available.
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

    @Override
    public void showPlaybackControl(final boolean show) {
        if (playBackView == null) {
            return;
        }
        // The cast requires playBackView's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) playBackView.getLayoutParams();
        if (show) {
            showDateView();
            // The timeline is anchored below the date bar only while shown. The rule is removed
            // again when hidden at line 317.
            localLayoutParams.addRule(RelativeLayout.BELOW, R.id.dateContainer);
            final boolean inPrestore = DeviceHelper.inPrestore(mDeviceItem, mRecordDay);
            // The timeline is shown if any one of three holds: 4G storage support, an active cloud
            // service, or a prestore period covering mRecordDay. Otherwise the no-service state is
            // shown.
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

    @Override
    public void showEmptyDataStatus() {
        // The custom empty view is hidden before super runs, so it and the generic status view are
        // never both visible.
        hideEmptyRecordingView();
        super.showEmptyDataStatus();

        if (mStatusView == null || mDeviceItem == null)
            return;
        if (hasCloudService() && !isDayLockedByCurrent()) {
            View emptyView = rlStatusView.findViewById(R.id.cloud_recording_empty);
            if (emptyView != null) {
                String[] cloudRecordingEmpty = getString(com.welveto.custom.R.string.cloud_recording_active_empty)
                        .split("\n", 3);
                // The text is split into at most three parts. Only a message with exactly three
                // lines replaces the generic status view. Otherwise the status view shown by super
                // stays visible.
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
        // This clears the custom empty view so it cannot sit on top of the loading status.
        hideEmptyRecordingView();
        super.showLoadingStatus();
    }

}
