/*
 * Plays back a device's recorded footage for one chosen day and keeps a time-rule view and an
 * optional event list in step with it. A day is chosen from the date list or the calendar, and
 * getRecordList asks mTGPlayback for that day's records. onPlaybackRecordListResp copies and
 * reverses the event and time-part lists, and refreshUi then picks the end time and the start
 * position. The position is nowTimeValue, in seconds of the day, and autoScrollFunc moves it
 * forward one second per tick through mPlaybackRunnableHelper. Media callbacks resync it, and
 * onPlayTime restarts the stream whenever the rule settles on a new time. Many paths call
 * removeCallbacksAndMessages(null) on the shared main handler, which also drops delayed posts such
 * as the one from onPlaybackSDNextTimePart.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.playback.CameraPlayback;
import com.tg.app.view.ACPlayBackView;
import com.tg.app.view.EventDisplayMode;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.message.adapter.MessageDateAdapter;

import java.util.Collections;

/**
 * Acts both as the listener for the playback view and as the media-play listener, so view gestures
 * and decoder progress land in the same fields (nowTimeValue, curTimeValue, endTimeSec, eventList,
 * timeRuleList).
 */
public class MessagePlayBackFragment extends PlayBackBaseFragment implements PlaybackViewListener, OnMediaPlayListener {

    public static final String TAG = "SdCardPlayBackFragment";

    /**
     * Both media callbacks set this to true. While it is false, autoScrollFunc jumps to the next
     * recorded part when the current second lies outside one. While it is true, it lets
     * onMediaPlayUpdated check for the end.
     */
    public boolean isPlayContinuous = true;
    /**
     * 是否正在滚动时间轴
     */
    public boolean isTimeRuleScrolling = false;

    public Runnable pendingRunnable = null;
    /**
     * Second of the day at which playback ends. refreshUi sets it from element 0 of eventList in
     * list mode, or of timeRuleList otherwise, after both lists are reversed. autoScrollFunc
     * pauses once nowTimeValue reaches it.
     */
    public int endTimeSec;

    /**
     * Dropping every main-handler post first keeps queued resumes or jumps from restarting the
     * stream after it stops. The buffered playback is then cleared and stopped, the media sync is
     * paused, any live stream is stopped, and the camera is told to pause.
     */
    @Override
    public void onPlaybackPause() {
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        if (mTGPlayback != null) {
            mTGPlayback.clear();
            mTGPlayback.stop();
        }
        cameraPlayerView.mediaSyncPause();
        stopLive();
        if (mCamera != null) {
            mCamera.playback_Pause();
        }
    }

    /**
     * pts is not used; only nowTimeValue is compared. By Java precedence, the test is (camera
     * present and running live video) or isPlayContinuous. Past endTimeSec, the end status is set
     * on the UI thread.
     */
    @Override
    public void onMediaPlayUpdated(long pts) {
        if (mCamera != null && mCamera.isRunningLiveVideo() || isPlayContinuous) {
            if (nowTimeValue > endTimeSec) {
                TGLog.d(TAG, "onMediaPlayUpdated ");
                TGThreadPool.executeOnUiThread(this::setPlaybackEndStatus);
            }
        }
    }

    @Override
    public void onMediaCloudPlayUpdated(long pts) {
        isPlayContinuous = true;
        // ignore values that are not a plausible timestamp in seconds
        if (pts < 1000000000L) {
            return;
        }
        // pts arrives in seconds and is turned into milliseconds for the DateUtil calls. time is
        // then taken as seconds into the day in mTimeZone.
        long playingStamp = 1000L * pts;
        int time = DateUtil.getSecondDay(playingStamp, mTimeZone);
        // curTimeValue keeps the previous position before nowTimeValue is overwritten.
        curTimeValue = nowTimeValue;
        long delay;
        // A frame stamped before mRecordDay parks the position at 0 and holds the next tick for
        // the rest of that earlier day. For example, time 86000 gives delay 400.
        if (DateUtil.isBeforeDays(mTimeZone, playingStamp, mRecordDay)) {
            delay = 24 * 3600 - time;
            nowTimeValue = 0;
        } else {
            nowTimeValue = time;
            delay = 0L;
        }
        TGThreadPool.executeOnUiThread(this::refreshCurrentTime);
        // The old auto-scroll runnable is removed first, so only one tick stays pending. At speed
        // 2 on the same day, the tick is posted after 1000 / 2 + 0 = 500.
        mPlaybackRunnableHelper.removeAutoScrollRunnable();
        mPlaybackRunnableHelper.postDelayedForAutoScrollRunnable(1000 / mTGPlayback.getSpeed() + delay);
        TGLog.d(TAG, "onScrollStateChanged onMediaCloudPlayUpdated: " + pts + "  " + DateUtil.formatTimeHHmmss(nowTimeValue));
    }

    @Override
    public void onMediaPlayFirstTimestamp(long pts) {

    }

    @Override
    public void createTGPlayback() {

    }

    @Override
    public void setListener() {
        // Hooks up three listeners: this fragment for rule gestures, the date list for day
        // changes, and ACPlayBackView.OnPlaybackListener for buy, no-service and device-off
        // events.
        playBackView.setPlaybackViewListener(this);
        if (mMessageDateAdapter != null) {
            mMessageDateAdapter.setOnDateItemListener(new MessageDateAdapter.OnDateItemListener() {
                @Override
                public boolean canScrolled() {
                    // Scrolling the date list is allowed only while getSdCardSize() is positive.
                    return getSdCardSize() > 0;
                }

                @Override
                public void onClick(int position) {
                    // With no card content, the scrolled flag is cleared and the click is ignored.
                    if (getSdCardSize() <= 0) {
                        mDeviceUIHelper.setIsScrolled(false);
                        return;
                    }
                    // A device whose is_open is not 1 gets player status 4, and nothing is loaded.
                    if (mDeviceItem != null && mDeviceItem.is_open != 1) {
                        cameraPlayerView.setPlayerStatus(4);
                        return;
                    }
                    // Clearing mJumpEventTime stops refreshUi from jumping to a stored event time
                    // in the newly chosen day.
                    mJumpEventTime = "";
                    TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
                    playBackView.scrollStop();
                    isTimeRuleScrolling = true;
                    mDeviceUIHelper.setIsScrolled(true);
                    if (mSdCardSize > 0L) {
                        ActivityHelper.showLoading(getActivity(), cameraPlayerView);
                    } else {
                        cameraPlayerView.setPlayerStatus(6);
                    }

                    // The current stream is paused before the new day's list is requested.
                    // getRecordList then replaces mRecordDay, because recordDay is never empty
                    // here.
                    onPlaybackPause();
                    // position 29 is today
                    String recordDay = DateUtil.getLastSomeDate(29 - position, mTimeZone);
                    getRecordList(recordDay);

                    CameraBaseActivity activity = (CameraBaseActivity) getActivity();
                    if (activity != null) {
                        activity.reportPlayerInfo();
                    }
                }
            });
        }

        playBackView.setOnPlaybackListener(new ACPlayBackView.OnPlaybackListener() {
            @Override
            public boolean canScrolled() {
                return getSdCardSize() > 0;
            }

            @Override
            public void onTimeChangedClick(String time) {
            }

            @Override
            public void onBuyClick() {
                // Opens the cloud-service screen for this device with service type 1 and
                // REQUEST_CODE 555 as extras. Its result comes back under request code 1.
                Intent intent = new Intent(getContext(), CloudServiceActivity.class);
                DeviceSettingsInfo info = new DeviceSettingsInfo();
                info.deviceID = mDeviceItem.id;
                intent.putExtra("settings_ext_device_info", info);
                intent.putExtra("ext_cloud_service_type", 1);
                intent.putExtra("REQUEST_CODE", 555);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onNoServe() {
                if (mErrorMessageListener != null) {
                    mErrorMessageListener.onNoServe();
                }
            }

            @Override
            public void onDeviceOff() {
                // Uses the same status 4 as the other paths where the device is not open.
                cameraPlayerView.setPlayerStatus(4);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TGLog.d(TAG, "[onActivityCreated] sd card size " + mSdCardSize, "mIsAnimationsStart " + mIsAnimationsStart,
                "mRecordDay " + mRecordDay);
        // When mSdCardSize is not -999, loading is shown only if connectEx returns false. At -999,
        // loading is always shown.
        if (mSdCardSize != -999) {
            CameraBaseActivity activity = (CameraBaseActivity) getActivity();
            if (!ActivityHelper.connectEx(activity, mCamera)) {
                showLoadingStatus();
            }
        } else {
            showLoadingStatus();
        }

        // Runs before the device checks, so buffer settings are applied even when a check below
        // returns early.
        updateMediaBuffer();

        boolean isScrolled = mDeviceUIHelper != null && mDeviceUIHelper.isScrolled();
        boolean isWifiDevice = isWifiDevice(mDeviceItem);
        // A device with a foreign ICCID shows no video. Any other device whose is_open is not 1
        // gets status 4. Both cases stop here.
        if (DeviceHelper.isDeviceForeignIccid(mDeviceItem)) {
            setVideoNone();
            return;
        } else {
            if (mDeviceItem != null && mDeviceItem.is_open != 1) {
                cameraPlayerView.setPlayerStatus(4);
                return;
            }
        }

        // After a date scroll with a size of exactly 0, the player also gets status 6 and the
        // no-card view is shown.
        if (isScrolled && mSdCardSize == 0) {
            cameraPlayerView.setPlayerStatus(6);
            playBackView.setBuyCloudServiceShow(false, cameraPlayerView != null && cameraPlayerView.isMultiChannels());
            playBackView.setSdCardNone();
            return;
        }

        // Any size from -998 to 0 shows the no-card view. For example, -1 lands here, while -999
        // falls through.
        if (mSdCardSize <= 0 && mSdCardSize > -999) {
            playBackView.setBuyCloudServiceShow(false, cameraPlayerView != null && cameraPlayerView.isMultiChannels());
            playBackView.setSdCardNone();
            return;
        }

        // The record list is fetched here only when mIsAnimationsStart is set.
        if (mIsAnimationsStart) {
            getRecordList(mRecordDay);
        }
        if (isScrolled && isWifiDevice) {
            ActivityHelper.showLoading(getActivity(), cameraPlayerView);
        }
    }

    /**
     * Returns true when device_type contains the exact lowercase text "wifi". String.contains is
     * case-sensitive, so "WIFI" does not match. A null item or an empty type returns false.
     */
    public static boolean isWifiDevice(DeviceItem deviceItem) {
        return deviceItem != null && !TextUtils.isEmpty(deviceItem.device_type) && deviceItem.device_type.contains("wifi");
    }

    /**
     * Called while the rule is being dragged. The pending tick and any jump-next are cancelled
     * first, so neither moves the rule under the user's finger.
     */
    @Override
    public void onTimeScrolled(String timeStr) {
        mPlaybackRunnableHelper.removeAutoScrollRunnable();
        mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();
        setEnterSetupCMD();

        if (getSdCardSize() <= 0 || DeviceHelper.isOff(mDeviceItem)) {
            return;
        }
        if (mDeviceItem != null && mDeviceItem.is_open != 1) {
            cameraPlayerView.setPlayerStatus(4);
            return;
        }

        stopLive();
        isTimeRuleScrolling = true;
        // With no recorded parts, only a status is shown. Otherwise the dragged time appears in
        // the player overlay in landscape, or in the playback view in portrait, and the other
        // label is hidden.
        if (timeRuleList.size() <= 0) {
            updatePlayerStatus();
        } else {
            if (isLandscape) {
                cameraPlayerView.setPlaybackTimeVisible(View.VISIBLE);
                cameraPlayerView.setPlaybackTimeText(timeStr);
                playBackView.setTimeVisible(View.GONE);
            } else {
                playBackView.setTimeVisible(View.VISIBLE);
                cameraPlayerView.setPlaybackTimeVisible(View.GONE);
                playBackView.setRuleTime(timeStr);
            }
        }
    }

    /**
     * Called when the rule settles on time, in seconds of the day. It runs only when the card has
     * content and the device is not off.
     */
    @Override
    public void onPlayTime(int time, boolean hideLoading, boolean fromScroll) {
        if (getSdCardSize() > 0 && !DeviceHelper.isOff(mDeviceItem)) {
            stopLive();
            isPlaybackPause = false;
            curTimeValue = nowTimeValue;
            nowTimeValue = time;
            isTimeRuleScrolling = false;
            playBackView.setTimeVisible(View.GONE);
            cameraPlayerView.setPlaybackTimeVisible(View.GONE);
            CameraBaseActivity activity = (CameraBaseActivity) getActivity();
            TGLog.i(TAG,
                    " onScrollStateChanged onPlayTime :" + DateUtil.formatTimeHHmmss(time) + " curTimeValue:"
                    + curTimeValue + " nowTimeValue:" + nowTimeValue + " mIsPlayblackRunning:"
                    + mIsPlaybackRunning + " mRecordDay:" + mRecordDay + " mDeviceItem:" + mDeviceItem + " mCamera:"
                    + mCamera + " mTGPlayback:" + mTGPlayback + " cameraPlayerView:" + cameraPlayerView
                    + " mPlaybackRunnableHelper:" + mPlaybackRunnableHelper + " mPlaybackRunListener:"
                    + mPlaybackRunListener + " mTimeZone:" + mTimeZone + " mDeviceUIHelper:" + mDeviceUIHelper
                    + " mSdCardSize:" + mSdCardSize + " mIsAnimationsStart:" + mIsAnimationsStart + " mJumpEventTime:"
                    + mJumpEventTime + " mErrorMessageListener:" + mErrorMessageListener + " mIsPlayblackRunning:"
                    + mIsPlaybackRunning + " mLostFilePopupWindowHelper:" + mLostFilePopupWindowHelper + " ossFailed:"
                    + ossFailed + " endTime:" + endTimeSec + " isPlaybackPause:" + isPlaybackPause + " isTimeRuleScorlling:"
                    + isTimeRuleScrolling + " isLandscape:" + isLandscape + " mMessageDateAdapter:" + isTimeRuleScrolling
                    + " eventList:" + isTimeRuleScrolling
                    + " timeRuleList:" + timeRuleList + " mDeviceItem:" + mDeviceItem + " mCamera:" + mCamera
                    + " mTGPlayback:" + mTGPlayback + " cameraPlayerView:" + cameraPlayerView
                    + " mPlaybackRunnableHelper:" + mPlaybackRunnableHelper + " mPlaybackRunListener:"
                    + mPlaybackRunListener + " mTimeZone:" + mTimeZone + " mDeviceUIHelper:" + mDeviceUIHelper
                    + " mSdCardSize:" + mSdCardSize + " mIsAnimationsStart:" + mIsAnimationsStart + " mJumpEventTime:"
                    + mJumpEventTime + " mErrorMessageListener:" + mErrorMessageListener + " mIsPlayblackRunning:"
                    + mIsPlaybackRunning + " mLostFilePopupWindowHelper:" + mLostFilePopupWindowHelper + " ossFailed:"
                    + ossFailed + " endTime:" + endTimeSec + " isPlaybackPause:" + isPlaybackPause + " isTimeRuleScorlling:"
                    + isTimeRuleScrolling + " isLandscape:" + isLandscape + " mMessageDateAdapter:" + mMessageDateAdapter
                    + " eventList:" + eventList + " time");
            if (timeRuleList.size() > 0) {
                // A seek counts as inside a part if mTGPlayback contains time or time + 5. For
                // example, if a part starts at 3603, a drop at 3600 still plays because 3605 is
                // inside it. Otherwise the stream is stopped and a jump-next runs after 600 ms.
                if (mTGPlayback == null || !mTGPlayback.isContainsTime(time) && !mTGPlayback.isContainsTime(time + 5)) {
                    TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
                    if (cameraPlayerView != null) {
                        cameraPlayerView.setPlayerStatus(10);
                        cameraPlayerView.mediaSyncPause();
                    }
                    if (mTGPlayback != null) {
                        mTGPlayback.clear();
                    }
                    if (mCamera != null) {
                        mCamera.playback_Stop();
                    }
                    if (activity != null) {
                        activity.removeSleep();
                        activity.reportPlayerInfo();
                    }
                    mPlaybackRunnableHelper.postDelayedForTimeRuleViewJumpNextRunnable(600L);
                    return;
                }
                curTimeValue = nowTimeValue;
                nowTimeValue = time;
                // Builds "mRecordDay HH:mm:ss" from the day and the second count and converts it
                // to milliseconds for playbackRecord.
                String timeStr = String.format("%s %s", mRecordDay, DateUtil.formatTimeHHmmss(time));
                TGLog.d(TAG, " onScrollStateChanged newTimeStr :" + timeStr);
                long currentTime = DateUtil.get2MillisYMDHHMMSS(timeStr);
                if (mTGPlayback != null) {
                    TGLog.d(TAG, "tgPlayback tgPlayback");
                    logPlayback("onPlayTime:" + timeStr);
                    // The media sync is paused and the current display stopped before the buffer
                    // is cleared, so no old frames are shown after the seek.
                    cameraPlayerView.mediaSyncPause();
                    playbackStop();
                    mTGPlayback.clear();
                    int player = cameraPlayerView.getCurrentPlayer() + 1;
                    TGLog.i(TAG, "tgPlayback tgPlayback player " + player + ", isSinglePlayModeForSDCard "
                            + cameraPlayerView.isSinglePlayModeForSDCard());
                    // In single-play mode, the channel argument is the current player index plus
                    // 1. Otherwise 0 is passed.
                    if (cameraPlayerView.isSinglePlayModeForSDCard()) {
                        mTGPlayback.playbackRecord(currentTime, false, player);
                    } else {
                        mTGPlayback.playbackRecord(currentTime, false, 0);
                    }
                }
                if (cameraPlayerView != null) {
                    // Loading is hidden when the caller asks for it. Otherwise it is shown only if
                    // the camera is connected.
                    if (hideLoading) {
                        cameraPlayerView.setLoadingVisibility(View.GONE);
                    } else if (mCamera != null && mCamera.isConnected()) {
                        TGLog.d(TAG, "tgPlayback setLoadingVisibility");
                        ActivityHelper.showLoading(getActivity(), cameraPlayerView);
                    }
                    cameraPlayerView.mediaSyncStart();
                    if (activity != null) {
                        activity.requestDeviceSleep();
                    }
                }
            } else {
                updatePlayerStatus();
                if (activity != null) {
                    activity.removeSleep();
                }
            }
        }
    }

    /**
     * Changes the status only when there are no time parts. Checks run in this order: status 4 for
     * a device not open while playback is not running, 3 for a disconnected camera on an offline
     * device, 6 for a card size of exactly 0, and 9 otherwise.
     */
    private void updatePlayerStatus() {
        if (timeRuleList.size() == 0) {
            int status = 9;
            if (mDeviceItem != null && mDeviceItem.is_open != 1 && !mIsPlaybackRunning) {
                status = 4;
            } else if (mCamera != null && !mCamera.isConnected() && !DeviceHelper.isOnline(mDeviceItem)) {
                status = 3;
            } else if (mSdCardSize == 0) {
                status = 6;
            }
            if (cameraPlayerView != null) {
                cameraPlayerView.setPlayerStatus(status);
            }
        }
    }

    /**
     * An empty recordDay keeps the current mRecordDay, which is how the calendar path reloads the
     * same day.
     */
    @Override
    public void getRecordList(String recordDay) {
        if (!StringUtils.isEmpty(recordDay)) {
            this.mRecordDay = recordDay;
        }
        // The view gets an empty event list before the connection check, so old events disappear
        // even when the request is not sent.
        eventList.clear();
        playBackView.setEventList(eventList);
        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        if (!ActivityHelper.connectEx(activity, mCamera)) {
            TGLog.d(TAG, "[getRecordList] 未连接成功");
            return;
        }
        if (mTGPlayback != null) {
            // The list is requested only for a device that has service, is a wifi device or is
            // connected locally, and then only with a positive size or the value -100. A visible
            // loading indicator is added when playback is running and the day is not cached.
            if (DeviceHelper.hasServe(mDeviceItem, false) || isWifiDevice(mDeviceItem) || ActivityHelper.isLocalConnect(activity)) {
                if (mSdCardSize > 0 || mSdCardSize == -100) {
                    showLoadingStatus();
                    mTGPlayback.getRecordList(mRecordDay);
                    if (mIsPlaybackRunning && !mTGPlayback.existCached(mRecordDay)) {
                        ActivityHelper.showLoading(getActivity(), cameraPlayerView);
                    }
                }
            }
            // With size -1, the activity's player view hides its loading indicator after 2
            // seconds.
            if (mSdCardSize == -1) {
                TGThreadPool.executeOnUiThreadDelayed(() -> activity.getPlayerView().setLoadingVisibility(View.GONE), 2000L);
            }
        }
        if (cameraPlayerView != null) {
            cameraPlayerView.setDateLine(mRecordDay);
        }
    }

    @Override
    public PlayBackBaseFragment.DateUiStyle dateUiStyle() {
        return PlayBackBaseFragment.DateUiStyle.CALENDAR;
    }

    /**
     * One tick of the playback clock, rescheduled by itself. If playback is not running, the rule
     * is being scrolled or there is no mTGPlayback, the ticks stop and the run listener is told
     * that playback stopped.
     */
    @Override
    public void autoScrollFunc() {
        if (mIsPlaybackRunning && !isTimeRuleScrolling && mTGPlayback != null) {
            curTimeValue = nowTimeValue;
            nowTimeValue++;
            TGLog.d(TAG, "nowTimeValue " + nowTimeValue + " endTime " + endTimeSec + "ispause " + isPlaybackPause + "isVideoPause" + cameraPlayerView.isVideoPause());
            // Reaching endTimeSec ends playback: the stream is paused and stopped, the rule is
            // moved to the final second, and the player gets status 11. For example, with
            // endTimeSec 3600, the tick from 3599 to 3600 ends it.
            if (nowTimeValue >= endTimeSec) {
                onPlaybackPause();
                if (mCamera != null) {
                    mCamera.playback_Stop();
                }
                if (playBackView.getTimeRuleView() != null) {
                    playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                }
                playBackView.scrollEventTime(nowTimeValue, false, false);
                TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
                cameraPlayerView.setPlayerStatus(11);
            } else {
                // In list mode, the end of the selected event pauses and rewinds. The tick returns
                // early so the rule is not moved again.
                if (checkPlayPause(nowTimeValue)) {
                    return;
                }
                playBackView.scrollEventTime(nowTimeValue, false, false);
                playBackView.setCurrentTime(nowTimeValue, false);
                // Inside a recorded part, the next tick is posted after 1000 / speed ms. Outside
                // one, ticks continue only when isPlayContinuous is false: the rule moves to the
                // next part's start and a tick follows after 1000 ms. When isPlayContinuous is
                // true, no tick is posted until a media callback posts one.
                if (mTGPlayback.isContainsTime(nowTimeValue)) {
                    mPlaybackRunnableHelper.postDelayedForAutoScrollRunnable(1000 / mTGPlayback.getSpeed());
                } else {
                    if (!isPlayContinuous) {
                        if (playBackView.getTimeRuleView() != null) {
                            playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                        }
                        int nextPartStartTime = mTGPlayback.getNextPartStartTime(nowTimeValue);
                        playBackView.setCurrentTime(nextPartStartTime, false);
                        mPlaybackRunnableHelper.postDelayedForAutoScrollRunnable(1000L);
                    }
                }
            }
        } else {
            mPlaybackRunnableHelper.removeAutoScrollRunnable();
            if (mPlaybackRunListener != null) {
                TGLog.d("autoScrollFunc");
                mPlaybackRunListener.onStopPlayback();
            }
        }
    }

    /**
     * Applies only in list mode with a selected event. The replay window runs from 5 s before the
     * event's start to its end. For example, for an event from 100 to 130, time 130 rewinds
     * nowTimeValue to 95 and pauses. Returns true when it paused.
     */
    private boolean checkPlayPause(int time) {
        EventMessageBean eventMessageBean = playBackView.getPlayEvent();
        if (playBackView.isListMode() && eventMessageBean != null) {
            int start = eventMessageBean.getStartTimeSec() - 5;
            int end = eventMessageBean.getEndTimeSec();
            TGLog.d("暂停播放", "time " + nowTimeValue + ",start " + start + ",end " + end);
            if (time >= end) {
                this.nowTimeValue = start;
                playBackView.scrollEventTime(nowTimeValue, false, false);
                playBackView.setCurrentTime(nowTimeValue, false);
                cameraPlayerView.getPlayerView().pause();
                playBackControl(true);
                cameraPlayerView.showPlaybackControl();
                return true;
            }
        }
        return false;
    }

    @Override
    public void receiveData(int iotype, byte[] data) {
        super.receiveData(iotype, data);
        // IO-control data goes to the playback object only when it is a CameraPlayback, after the
        // base class has handled it.
        if (mTGPlayback != null && mTGPlayback instanceof CameraPlayback) {
            ((CameraPlayback) mTGPlayback).receiveIOCtrlData(iotype, data);
        }
    }

    private void logPlayback(String message) {
        TGLog.i("播放逻辑", message);
    }

    @Override
    public int getPlayType() {
        // The value appears in the record-list response log.
        return 3;
    }

    @Override
    public void playbackMediaSyncPause() {
        cameraPlayerView.mediaSyncPause();
    }

    @Override
    public void setSdCardSize(int sdCardSize, boolean isBackgroundRefreshRecord) {
        // The old size is saved before the super call, because the background-refresh test below
        // compares the old value with the new one.
        int lastSize = mSdCardSize;
        super.setSdCardSize(sdCardSize, isBackgroundRefreshRecord);
        hideStatus();
        if (mSdCardSize <= 0 && mSdCardSize > -999) {
            if (playBackView != null) {
                playBackView.setBuyCloudServiceShow(false, cameraPlayerView != null && cameraPlayerView.isMultiChannels());
                playBackView.setSdCardNone();
                TGLog.d(TAG, "[setSdCardSize] sd card size " + mSdCardSize);
            }
        }

        // Status 6 for an empty card is applied only when the player status is not 0.
        if (cameraPlayerView != null && cameraPlayerView.getPlayerStatus() != 0) {
            if (mSdCardSize <= 0 && mSdCardSize > -999) {
                cameraPlayerView.setPlayerStatus(6);
            }
        }

        // A background refresh that takes the size from 0 or below to above 0 reloads the day. For
        // example, a change from 0 to 32 calls getRecordList.
        if (isBackgroundRefreshRecord && lastSize <= 0 && mSdCardSize > 0) {
            getRecordList(mRecordDay);
        }
    }

    @Override
    public void showPlaybackControl(boolean isLive) {
        // The live layout puts the playback view below dateContainer and shows the date view. The
        // event strip appears only when there are events and the device is a car, pure low-power
        // or new-app device. The other layout removes that rule, hides the dates and gives the
        // time parts back to the view.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playBackView.getLayoutParams();
        if (isLive) {
            if (eventList.size() > 0 && (DeviceHelper.isCar(mDeviceItem) || DeviceItemHelper.isPureLowPowerDevice(mDeviceItem) || DeviceItemHelper.isSupportNewApp(mDeviceItem, true))) {
                playBackView.show();
            }
            showDateView();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.dateContainer);
            playBackView.showIndicatorLayout();
        } else {
            playBackView.hide();
            hideDateView();
            layoutParams.removeRule(RelativeLayout.BELOW);
            playBackView.setTimePartList(timeRuleList);
            playBackView.setBuyCloudServiceHidden(true);
            playBackView.setTimeVisible(View.GONE);
        }
    }

    /**
     * Restarts playback at nowTimeValue after the user switches players. The local endTimeSec
     * hides the field of the same name.
     */
    public void onchangePlayerClick() {
        cameraPlayerView.mediaSyncPause();
        playbackStop();
        mTGPlayback.clear();
        int startTimeSec;
        int endTimeSec;
        if (playBackView.isListMode() && !eventList.isEmpty()) {
            endTimeSec = eventList.get(0).getEndTimeSec();
        } else if (!playBackView.isListMode() && !timeRuleList.isEmpty()) {
            endTimeSec = timeRuleList.get(0).endTime;
        } else {
            endTimeSec = 0;
        }
        if (playBackView.isListMode() && !eventList.isEmpty()) {
            startTimeSec = eventList.get(eventList.size() - 1).getStartTimeSec();
        } else if (!playBackView.isListMode() && !timeRuleList.isEmpty()) {
            startTimeSec = timeRuleList.get(timeRuleList.size() - 1).startTime;
        } else {
            startTimeSec = 0;
        }

        // nowTimeValue moves to the start of element 0 only when it is greater than element 0's
        // end and less than the last element's start. With empty lists, both bounds are 0 and
        // nothing moves.
        if (nowTimeValue > endTimeSec && nowTimeValue < startTimeSec) {
            if (playBackView.isListMode() && !eventList.isEmpty()) {
                nowTimeValue = eventList.get(0).getStartTimeSec();
            } else if (!playBackView.isListMode() && !timeRuleList.isEmpty()) {
                nowTimeValue = timeRuleList.get(0).startTime;
            }
        }

        String timeStr = String.format("%s %s", mRecordDay, DateUtil.formatTimeHHmmss(nowTimeValue));
        TGLog.d(TAG, " onScrollStateChanged newTimeStr :" + timeStr);
        long currentTime = DateUtil.get2MillisYMDHHMMSS(timeStr);
        TGLog.i(TAG, "onchangePlayerClick nowTimeValue " +  nowTimeValue + " currentTime " +  DateUtil.formatTimeHHmmss(nowTimeValue)
                + " startTime " + startTimeSec + " isSinglePlayModeForSDCard " + cameraPlayerView.isSinglePlayModeForSDCard()
                + " getCurrentPlayer " + cameraPlayerView.getCurrentPlayer());
        // Uses the same channel rule as onPlayTime: the current player index plus 1 in single-play
        // mode, and 0 otherwise.
        if (cameraPlayerView.isSinglePlayModeForSDCard()) {
            mTGPlayback.playbackRecord(currentTime, false, cameraPlayerView.getCurrentPlayer() + 1);
        } else {
            mTGPlayback.playbackRecord(currentTime, false, 0);
        }
        if (cameraPlayerView != null) {
            if (null != mCamera && mCamera.isConnected()) {
                TGLog.d(TAG, "tgPlayback setLoadingVisibility");
                ActivityHelper.showLoading(getActivity(), cameraPlayerView);
            }
            cameraPlayerView.mediaSyncStart();
        }
        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        if (activity != null) {
            activity.removeSleep();
        }
    }

    @Override
    public void onDisplayModeClick() {
        if (playBackView == null) {
            return;
        }

        // Switches between list and combine mode, then lets the view keep the event selection
        // consistent with the new mode.
        playBackView.changeEventDisplayMode(playBackView.isListMode() ? EventDisplayMode.COMBINE_MODE : EventDisplayMode.LIST_MODE);
        playBackView.syncEventSelectionForDisplayMode();
    }

    @Override
    public void updateMediaBuffer() {
        // Before playback runs, the base buffer settings apply. During playback, only car devices
        // change the buffer, setting the minimum frame buffer to 60.
        if (!mIsPlaybackRunning) {
            super.updateMediaBuffer();
        } else {
            if (DeviceHelper.isCar(mDeviceItem)) {
                if (cameraPlayerView.getMediaSync() != null) {
                    cameraPlayerView.getMediaSync().setFrameBufferMin(60);
                }
            }
        }
    }

    @Override
    public void stopLive() {
        // The camera's playback buffer is cleared only while live video is running, before the
        // base class stops the live stream.
        if (mCamera != null && mCamera.isRunningLiveVideo()) {
            clearCameraBuffer();
        }

        super.stopLive();
    }

    public final void clearCameraBuffer() {
        // Clears the buffer only on a connected camera.
        if (mCamera != null && mCamera.isConnected()) {
            mCamera.playback_clearBuffer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.i(TAG, "VideoBuffering [setMaxAdaptiveThreshold ] 1000");
        // A device that is off shows the off state, and resume() is skipped.
        if (DeviceHelper.isOff(mDeviceItem)) {
            setPlaybackOff();
            return;
        }
        // When playback was running, stale buffered data is cleared before resuming.
        if (mIsPlaybackRunning) {
            clearCameraBuffer();
        }
        resume();
    }

    @Override
    public void onStop() {
        TGLog.d(TAG, "onStop");
        removeView();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        removeView();
        super.onDestroy();
        TGLog.d("onDestroy====");
        // With this flag reset, a later autoScrollFunc or timeRuleJumpNextFunc takes its stop
        // branch.
        mIsPlaybackRunning = false;
    }

    /**
     * Saves the pause state and drops all main-handler posts. Pausing also cancels the tick and
     * pauses both mTGPlayback and the stream. Resuming restarts playback at nowTimeValue through
     * setCurrentTime(..., true).
     */
    @Override
    public void playBackControl(boolean pause) {
        isPlaybackPause = pause;
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        if (pause) {
            mPlaybackRunnableHelper.removeAutoScrollRunnable();
            getTGPlayback().onPause();
            onPlaybackPause();
        } else {
            getTGPlayback().onResume();
            playBackView.setCurrentTime(nowTimeValue, true);
        }
    }

    @Override
    public void setDeviceItem(DeviceItem deviceItem) {
        super.setDeviceItem(deviceItem);
    }

    @Override
    public void rePlayCurrentTime() {
        // When parts exist and playback is running, the current second is seeked again as a manual
        // change. Otherwise an off device shows the off state, and any other device reloads the
        // day's list.
        if (timeRuleList.size() > 0 && mIsPlaybackRunning) {
            playBackView.setCurrentTime(nowTimeValue, true, "time_set_from_manual");
        } else {
            if (DeviceHelper.isOff(mDeviceItem)) {
                setPlaybackOff();
                return;
            }
            getRecordList(mRecordDay);
        }
    }

    /**
     * Moves past a gap or a failed segment. It does nothing while decoded video is still buffered,
     * so the buffer can finish playing first.
     */
    @Override
    public void timeRuleJumpNextFunc() {
        if (mIsPlaybackRunning) {
            int curTime = playBackView.getTimeRuleView().getCurrentTime();
            if (mTGPlayback != null) {
                if (cameraPlayerView != null) {
                    if (cameraPlayerView.getMediaSync().getVideoBufferSize() > 0) {
                        return;
                    }
                    cameraPlayerView.mediaSyncPause();
                }
                if (mPlaybackRunListener != null) {
                    mPlaybackRunListener.onPlaybackRun(true);
                }
                // Tries 5 seconds ahead of the rule's current time. If that second is inside a
                // part, it seeks there and plays.
                int jumpTime = curTime + 5;

                logPlayback("timeRuleJumpNextFunc");
                if (mTGPlayback.isContainsTime(jumpTime)) {
                    if (mTGPlayback.isContainsTime(jumpTime)) {
                        playBackView.setCurrentTime(jumpTime, true, "time_set_from_auto");
                        return;
                    }
                    playBackView.setCurrentTime(jumpTime, false, "time_set_from_auto");
                    mPlaybackRunnableHelper.postDelayedForTimeRuleViewJumpNextRunnable(0L);
                } else {
                    if (playBackView.getTimeRuleView() != null) {
                        playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                    }
                    // If there is no part ahead, the next part's start + 1 is used. For example,
                    // with curTime 500, no part at 505 and the next part at 620, it seeks 621. A
                    // result of -1 means no later part, so it sets status 11 and pauses.
                    int nextCPartTimeStart = mTGPlayback.getNextPartStartTime(curTime);
                    if (nextCPartTimeStart != -1) {
                        playBackView.setCurrentTime(nextCPartTimeStart + 1, true, "time_set_from_auto");
                    } else {
                        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
                        if (cameraPlayerView != null) {
                            cameraPlayerView.setPlayerStatus(11);
                            onPlaybackPause();
                        }
                    }
                }
            }
        } else {
            if (mPlaybackRunListener != null) {
                TGLog.d("timeRuleJumpNextFunc");
                mPlaybackRunListener.onStopPlayback();
            }
        }
    }

    @Override
    public void onPlaybackRecordListResp(boolean cached, boolean canShowEvent) {
        // Both lists are copied and reversed, so index 0 holds the element that came last from
        // mTGPlayback. Events are kept only for car, pure low-power or new-app devices. The UI
        // refresh runs on the UI thread.
        if (mTGPlayback != null) {
            eventList.clear();
            timeRuleList.clear();
            eventList.addAll(mTGPlayback.getEventList());
            Collections.reverse(eventList);
            timeRuleList.addAll(mTGPlayback.getTimeRuleList());
            Collections.reverse(timeRuleList);

            TGLog.d("onPlaybackRecordListResp", "DeviceHelper.isCar(deviceItem = " + DeviceHelper.isCar(mDeviceItem)
                    + ", playType = " + getPlayType() + "data size" + eventList.size());
            if (!DeviceHelper.isCar(mDeviceItem) && !DeviceItemHelper.isPureLowPowerDevice(mDeviceItem) && !DeviceItemHelper.isSupportNewApp(mDeviceItem, true)) {
                eventList.clear();
            }
            TGThreadPool.executeOnUiThread(this::refreshUi);
        }
    }

    private void refreshUi() {
        TGLog.d(TAG, "[refreshUi] EventList " + eventList.size() + ", timeRuleList " + timeRuleList.size());
        playBackView.setEventList(eventList);
        playBackView.setTimePartList(timeRuleList);
        hideStatus();
        // When the list for the current mode is empty, the status is updated (only while playback
        // is running), the empty state is shown, and the rule is parked at 86400, the end of the
        // day.
        if ((playBackView.isListMode() && eventList.isEmpty()) || (!playBackView.isListMode() && timeRuleList.isEmpty())) {
            if (cameraPlayerView != null && mIsPlaybackRunning) {
                updatePlayerStatus();
            }
            showEmptyDataStatus();
            this.playBackView.setCurrentTime(24 * 3600, false);
            return;
        }
        if (playBackView.isListMode()) {
            endTimeSec = eventList.get(0).getEndTimeSec();
        } else {
            endTimeSec = timeRuleList.get(0).endTime;
        }
        TGLog.i(TAG, "endTime " + endTimeSec + ", mJumpEventTime = " + mJumpEventTime);
        // A pending event time starts 5 s early and marks playback running. For example, an event
        // whose second of the day is 28800 starts at 28795.
        if (!TextUtils.isEmpty(mJumpEventTime)) {
            int jumpTimeSec = DateUtil.getSecondDay(mJumpEventTime) - 5;
            mIsPlaybackRunning = true;
            this.playBackView.setCurrentTime(jumpTimeSec, true);
            return;
        }
        // For today when playback is not yet running, the rule sits at endTimeSec and does not
        // start playing.
        if (TextUtils.equals(mRecordDay, DateUtil.getLastSomeDate(0, mTimeZone)) && !mIsPlaybackRunning) {
            this.playBackView.setCurrentTime(endTimeSec, false);
            return;
        }
        // Otherwise playback starts at the earliest point: element 0's start in list mode, or the
        // last time part's start in combine mode.
        int startTimeSec = playBackView.isListMode() ? eventList.get(0).getStartTimeSec() : timeRuleList.get(timeRuleList.size() - 1).startTime;
        mIsPlaybackRunning = true;
        this.playBackView.setCurrentTime(startTimeSec, true, "time_set_from_manual");
    }

    /**
     * Runs on the main handler after a part change. checkPlayPause comes first so that a selected
     * event's end still rewinds. Then the tick restarts after 1000 / speed ms.
     */
    public final void resumeAtTime(int time) {
        if (checkPlayPause(time)) {
            return;
        }

        curTimeValue = nowTimeValue;
        nowTimeValue = time;
        TGLog.d(TAG, "1 nowTimeValue = " + nowTimeValue);
        mPlaybackRunnableHelper.removeAutoScrollRunnable();
        logPlayback("onPlaybackSDNextTimePart " + DateUtil.formatTimeHHmmss(time));
        mPlaybackRunnableHelper.postDelayedForAutoScrollRunnable(1000 / mTGPlayback.getSpeed());
    }

    @Override
    public void onPlaybackSDNextTimePart(long playingStamp) {
        TGLog.d(TAG, "pts == " + playingStamp + ", mRecordDay " + mRecordDay);
        isPlayContinuous = true;
        // playingStamp is in seconds. Timestamps from after mRecordDay are ignored.
        long playingMillis = 1000L * playingStamp;
        if (DateUtil.isAfterDays(mTimeZone, playingMillis, mRecordDay)) {
            TGLog.d(TAG, "isAfterDays ");
            return;
        }
        long delay = 0;
        int time = DateUtil.getSecondDay(playingMillis, mTimeZone);
        TGLog.d("time = " + time + ", currentTime = " + nowTimeValue);
        TGLog.d("onPlaybackSDNextTimePart time :" + DateUtil.formatTimeHHmmss(time) + " onPlaybackSDNextTimePart currentTime " + DateUtil.formatTimeHHmmss(nowTimeValue));
        // A timestamp from before mRecordDay resumes at 0 after 86400 - time seconds. For
        // example, time 86000 posts resumeAtTime(0) after 400 s.
        if (DateUtil.isBeforeDays(mTimeZone, playingMillis, mRecordDay)) {
            delay = (24 * 3600 - time) * 1000L;
            time = 0;
        }
        TGLog.d(TAG, "onPlaybackSDNextTimePart time :" + DateUtil.formatTimeHHmmss(time) + " " + playingStamp);
        TGLog.d(TAG, "time :" + DateUtil.formatTimeHHmmss(time) + " " + playingStamp);
        if (cameraPlayerView != null) {
            // The run listener hears about the change only when the player view exists. Whether it
            // counts as a jump comes from isJump on the new and old positions.
            if (mPlaybackRunListener != null) {
                mPlaybackRunListener.onPlaybackRun(isJump(time, nowTimeValue));
            }
        }
        final int currentTime = time;
        // The resume is posted on the main handler, so any later removeCallbacksAndMessages(null)
        // cancels it.
        TGThreadPool.getMainHandler().postDelayed(() -> resumeAtTime(currentTime), delay);
    }

    @Override
    public void onPlaybackOssFailed(long time, int count) {
        // The first and second failures only skip ahead. From the third failure onward, the
        // lost-file popup also appears after 500 ms. Every failure posts a jump-next at once.
        ossFailed = true;
        if (count >= 3) {
            TGThreadPool.executeOnUiThreadDelayed(this::showLostFilePopup, 500L);
        }
        mPlaybackRunnableHelper.postDelayedForTimeRuleViewJumpNextRunnable(0L);
    }

    public final void showLostFilePopup() {
        // No popup is shown once playback has finished. Car devices get their own message text.
        if (this.isPlaybackFinish()) {
            return;
        }

        mLostFilePopupWindowHelper.show(getContext(), DeviceHelper.isCar(mDeviceItem) ? com.welveto.custom.R.string.car_cloud_file_lost : com.welveto.custom.R.string.cloud_file_lost);
    }

    /**
     * In single-play mode, only the current player is stopped, passed as its index plus 1.
     * Otherwise stopShow() is called with no argument.
     */
    private void playbackStop() {
        if (mTGPlayback == null) {
            return;
        }
        int player = cameraPlayerView.getCurrentPlayer();
        player = player + 1;
        if (cameraPlayerView.isSinglePlayModeForSDCard()) {
            mTGPlayback.stopShow(player);
        } else {
            mTGPlayback.stopShow();
        }
    }

    public final void setPlaybackEndStatus() {
        // Uses the same status 11 that autoScrollFunc and timeRuleJumpNextFunc set when nothing is
        // left to play.
        cameraPlayerView.setPlayerStatus(11);
    }

    /**
     * Follows the same steps as a date-list click, but it does not compute a day. It reloads
     * whatever mRecordDay already holds.
     */
    @Override
    public void onCalendarDateChanged() {
        if (getSdCardSize() <= 0) {
            mDeviceUIHelper.setIsScrolled(false);
            return;
        }
        if (mDeviceItem != null && mDeviceItem.is_open != 1) {
            cameraPlayerView.setPlayerStatus(4);
            return;
        }
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        playBackView.scrollStop();
        isTimeRuleScrolling = true;
        mDeviceUIHelper.setIsScrolled(true);
        if (mSdCardSize > 0L) {
            ActivityHelper.showLoading(getActivity(), cameraPlayerView);
        } else {
            cameraPlayerView.setPlayerStatus(6);
        }

        onPlaybackPause();
        getRecordList(mRecordDay);
        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        if (activity != null) {
            activity.reportPlayerInfo();
        }
    }

    /**
     * Moves the rule to nowTimeValue without starting playback.
     */
    public final void refreshCurrentTime() {
        playBackView.setCurrentTime(nowTimeValue, false);
    }

}
