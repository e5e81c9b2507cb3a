/*
 * Drives playback of recordings stored on a camera's SD card. It asks the playback object for one
 * day's record list, turns the reply into time-ruler parts and an event list, and moves a ruler
 * cursor one second per tick while video plays. It seeks when the user drops the ruler or picks a
 * date. Shared fields such as nowTimeValue, endTime, supportStartFlag, isTimeRuleScrolling and
 * isDownloading tie these paths together, and device timestamp callbacks re-arm the tick loop. A
 * chosen time range can also be downloaded to DCIM through a connected device facade; car devices
 * first send a device command and wait up to 30 s for its reply.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.blankj.utilcode.util.TimeUtils;
import com.zaldefen.view.TimeRuleView;
import com.ixdevex.icam.core.widget.dialog.AppAlertDialog;
import com.ixdevex.icam.core.widget.dialog.AppDialog;
import com.module.commonui.widget.timePicker.DurationPickerDialog;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.buffering.VideoBufferingConfigure;
import com.brirolin.core.media.render.DeviceScreenRecord;
import com.brirolin.core.media.source.impl.local.DeviceStorageDownloader;
import com.brirolin.core.media.source.impl.local.DeviceStoragePlayback;
import com.brirolin.module.camera.hub.CameraHub;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.bean.TimeLapseAVFrames;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.playback.CameraPlayback;
import com.tg.app.sdk.DeviceFacadeHub;
import com.tg.app.sdk.DeviceMediaPlayer;
import com.tg.app.sdk.DeviceSdCardPlayBackFragment;
import com.tg.app.sdk.DeviceViewActivity;
import com.tg.app.util.UriUtil;
import com.tg.app.view.ACPlayBackView;
import com.tg.app.view.CloudAdView;
import com.tg.app.view.EventDisplayMode;
import com.tg.app.widget.DownloadProgressDialog;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.AdBean;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.message.adapter.MessageDateAdapter;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SdCardPlayBackFragment extends PlayBackBaseFragment implements PlaybackViewListener, OnMediaPlayListener {

    /**
     * Last second of the day's recording. refreshUi reads it from index 0 of the event list or the
     * time-rule list, depending on the mode. autoScrollFunc stops at it, and onMediaPlayUpdated
     * shows the end status once nowTimeValue passes it.
     */
    protected int endTime;
    /**
     * Set to true by each device timestamp callback. autoScrollFunc jumps ahead to the next part
     * by itself only while this is false. onMediaPlayUpdated also tests it before checking for the
     * end of playback.
     */
    public boolean supportStartFlag = true;
    public static final String TAG = "SdCardPlayBackFragment";
    public static final String SendCommandSequenceTag = "SendCommandSequence";

    // Download related fields
    public AppDialog downloadProgressDialog;
    public ProgressBar downloadProgressBar;
    public ImageView downloadIcon;
    public DeviceStoragePlayback deviceStoragePlayback;
    /**
     * True from the moment a download is requested (car command sent or facade download started)
     * until the result is shown or the attempt fails. While it is set, timestamp callbacks and
     * autoScrollFunc return early so the ruler and lists stay put. updateDownloadGroup also leaves
     * the button's enabled state alone.
     */
    public boolean isDownloading = false;
    /**
     * Download counters. The expected count is the number of channels with a usable resolution;
     * each onComplete callback adds one to completed and to either success or failed.
     * startDownloadWithFacade resets all of them before each download.
     */
    public int expectedDownloadCount = 0;
    public int completedDownloadCount = 0;
    public int successDownloadCount = 0;
    public int failedDownloadCount = 0;
    /**
     * Requested range length in milliseconds and the latest duration the downloader reported;
     * their ratio gives the progress shown before completion.
     */
    public long totalDownloadDuration = 0L;
    public long downloadedDuration = 0L;
    /**
     * Car download state. While waiting is true, the pending start and end (day seconds, -1 when
     * none) hold the range that receiveData downloads once the device answers the command.
     */
    public boolean waitingForSdRecordCallback = false;
    public int pendingDownloadStart = -1;
    public int pendingDownloadEnd = -1;
    /**
     * The 30 s command timeout is posted on this handler rather than on TGThreadPool's main
     * handler. The frequent removeCallbacksAndMessages(null) calls on that other handler therefore
     * do not cancel it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Runnable downloadTimeoutRunnable = null;
    public int pendingRequestStart = -1;
    public int pendingRequestEnd = -1;
    public Runnable pendingRequestRunnable = null;

    /**
     * Screenshots need a normal camera status and at least one time part; a disabled button is
     * dimmed to 30% alpha.
     */
    private void updateScreenshotGroup() {
        if (this.screenshotGroup != null) {
            boolean enable = isCameraNormalStatus() && !this.timeRuleList.isEmpty();
            this.screenshotGroup.setEnabled(enable);
            this.screenshotGroup.setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    /**
     * Screen recording also needs playback that is not paused, which is why playBackControl calls
     * this again after toggling pause.
     */
    private void updateScreenCapGroup() {
        if (this.screenCapGroup != null) {
            boolean enable = isCameraNormalStatus() && !this.timeRuleList.isEmpty() && !this.isPlaybackPause;
            this.screenCapGroup.setEnabled(enable);
            this.screenCapGroup.setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    /**
     * The download button is shown only for car devices. Enabling it needs running playback, a
     * cursor past second 0, a normal camera status and at least one time part.
     */
    private void updateDownloadGroup() {
        if (this.downloadGroup != null) {

            //只针对行车卡 才显示下载按钮。
            this.downloadGroup.setVisibility(DeviceItemHelper.isCar(mDeviceItem) ? View.VISIBLE : View.GONE);


            // During a download the alpha and enabled state are not touched. The button keeps its
            // look until showDownloadResult or a failure path calls this again with isDownloading
            // false.
            if (!this.isDownloading) {
                boolean isNormalStatus = isCameraNormalStatus() && !this.timeRuleList.isEmpty();
                boolean enable = this.mIsPlaybackRunning && this.nowTimeValue > 0 && isNormalStatus;
                this.downloadGroup.setAlpha(enable ? 1.0f : 0.3f);
                this.downloadGroup.setEnabled(enable);
            }
        }
    }

    /**
     * True while the user drags the ruler or a date reload is pending. autoScrollFunc does nothing
     * while it is set, and onPlayTime clears it when the drag ends.
     */
    public boolean isTimeRuleScrolling = false;

    /**
     * Speed selection is always visible. It is enabled as soon as a playback stream runs on a
     * camera with normal status, even before any time part exists.
     */
    private void updateSpeedGroup() {
        if (this.speedGroup != null) {
            // 控制倍速按钮显示/隐藏，与行车卡无关
            this.speedGroup.setVisibility(View.VISIBLE);

            // 倍速功能：有加载出回放流的时候也可以选择
            boolean enable = this.mIsPlaybackRunning && isCameraNormalStatus();
            this.speedGroup.setAlpha(enable ? 1.0f : 0.3f);
            this.speedGroup.setEnabled(enable);
        }
    }

    /**
     * A device counts as Wi-Fi when its device_type text contains "wifi"; a null item or an empty
     * type gives false. The result goes to CameraPlayback and is one of the conditions that let
     * getRecordList query the SD card.
     */
    public static boolean isWifiDevice(DeviceItem deviceItem) {
        return deviceItem != null && !TextUtils.isEmpty(deviceItem.device_type)
                && deviceItem.device_type.contains("wifi");
    }

    /**
     * Asks ActivityHelper whether the host activity has a usable connection to mCamera.
     * getRecordList checks this before sending any request, and falls back to the empty state when
     * it is false.
     */
    public boolean connectEx() {
        return ActivityHelper.connectEx((CameraBaseActivity) getActivity(),
                mCamera);
    }

    /**
     * An orientation change also re-evaluates the bottom control bar, which is hidden in
     * landscape.
     */
    @Override
    public void configurationView(int orientation) {
        super.configurationView(orientation);
        updateBottomControlVisibility();
    }

    /**
     * The CameraPlayback is built only when a camera exists. Otherwise mTGPlayback stays null,
     * which is why most methods here test it before use.
     */
    @Override
    public void createTGPlayback() {
        if (mCamera != null) {
            mTGPlayback = new CameraPlayback(getContext(), mCamera);
            mTGPlayback.setDeviceItem(mDeviceItem);
            mTGPlayback.setWifiDevice(isWifiDevice(mDeviceItem));
        }
    }

    @Override
    public void fixVideoFrame(TimeLapseAVFrames frames) {
        getTGPlayback().fixVideoFrame(frames);
    }

    /**
     * SD card records are not deleted from here; the user only gets the not-supported toast.
     */
    @Override
    public void onDeleteRecord() {
        TGToast.showToast(getString(com.welveto.custom.R.string.device_function_not_supported));
    }

    /**
     * Switches between list and combined display, then lets the view resync which event is
     * selected for the new mode.
     */
    @Override
    public void onDisplayModeClick() {
        if (playBackView == null) {
            return;
        }
        playBackView.changeEventDisplayMode(playBackView.isListMode() ? EventDisplayMode.COMBINE_MODE
                : EventDisplayMode.LIST_MODE);
        playBackView.syncEventSelectionForDisplayMode();
    }

    /**
     * Wires the playback view, the date list and the playback listener back into this fragment;
     * the views must exist before this runs.
     */
    @Override
    public void setListener() {
        this.playBackView.setPlaybackViewListener(this);

        if (this.mMessageDateAdapter != null) {
            this.mMessageDateAdapter
                    .setOnDateItemListener(new MessageDateAdapter.OnDateItemListener() {
                        @Override
                        public void onClick(int position) {
                            // With no positive SD card size, a date tap only resets the scroll
                            // flag and loads nothing.
                            if (getSdCardSize() <= 0) {
                                mDeviceUIHelper.setIsScrolled(false);
                                return;
                            }
                            // A device whose is_open is not 1 gets player status 4 and no reload.
                            if (mDeviceItem != null
                                    && mDeviceItem.is_open != 1) {
                                cameraPlayerView
                                        .setPlayerStatus(4);
                                return;
                            }

                            // A date tap drops any pending jump target and every queued
                            // main-handler callback. Tick and jump-next runnables from the old day
                            // therefore cannot fire on the new one.
                            mJumpEventTime = "";
                            TGThreadPool.getMainHandler()
                                    .removeCallbacksAndMessages(null);

                            // isTimeRuleScrolling stays true until onPlayTime clears it, which
                            // keeps auto-scroll idle while the new day's list loads.
                            playBackView.scrollStop();
                            isTimeRuleScrolling = true;
                            mDeviceUIHelper.setIsScrolled(true);
                            if (mSdCardSize > 0) {
                                ActivityHelper.showLoading(getActivity(),
                                        cameraPlayerView);
                            } else {
                                cameraPlayerView
                                        .setPlayerStatus(6);
                            }
                            // The current stream is fully paused before the new day's request goes
                            // out.
                            onPlaybackPause();

                            // The tapped position becomes a day offset of 29 - position. Position
                            // 29 asks for offset 0, the same offset refreshUi compares against for
                            // today; position 0 asks for offset 29.
                            String date = DateUtil.getLastSomeDate(29 - position,
                                    mTimeZone);
                            getRecordList(date);
                            CameraBaseActivity activity = (CameraBaseActivity) getActivity();
                            if (activity != null) {
                                activity.reportPlayerInfo();
                            }
                        }

                        @Override
                        public boolean canScrolled() {
                            return getSdCardSize() > 0;
                        }
                    });
        }

        playBackView.setOnPlaybackListener(new ACPlayBackView.OnPlaybackListener() {
            @Override
            public void onTimeChangedClick(String timeString) {
            }

            // Opens the cloud service purchase screen for this device. mDeviceItem is read without
            // a null check.
            @Override
            public void onBuyClick() {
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
                cameraPlayerView
                        .setPlayerStatus(4);
            }

            // Ruler scrolling is allowed only while the SD card size is positive.
            @Override
            public boolean canScrolled() {
                return getSdCardSize() > 0;
            }
        });
    }

    /**
     * Moves past a finished or failed stretch: it tries the second five ahead of the ruler,
     * otherwise jumps into the next part. With no later part, queued work is dropped, the player
     * shows status 11 and playback pauses. When playback is not running, the run listener is only
     * told to stop.
     */
    @Override
    public void timeRuleJumpNextFunc() {
        if (mIsPlaybackRunning) {
            int currentTime = playBackView.getTimeRuleView().getCurrentTime();
            if (mTGPlayback != null) {
                // For this class (not the DeviceSdCardPlayBackFragment subclass), no jump happens
                // while the media sync still holds buffered video. Frames already received keep
                // playing first, and the sync is paused only when its buffer is empty.
                if (!(this instanceof DeviceSdCardPlayBackFragment) && cameraPlayerView != null) {
                    if (cameraPlayerView.getMediaSync().getVideoBufferSize() > 0) {
                        return;
                    }
                    cameraPlayerView.mediaSyncPause();
                }

                if (mPlaybackRunListener != null) {
                    mPlaybackRunListener.onPlaybackRun(true);
                }

                // Example: a ruler at 3600 checks 3605. If 3605 lies in a part, the ruler is set
                // there with the play flag; otherwise the next part start is looked up from 3600.
                int newCurrentTime = currentTime + 5;
                logPlayback("timeRuleJumpNextFunc");
                boolean isContainsTime = mTGPlayback.isContainsTime(newCurrentTime);
                if (isContainsTime) {
                    boolean containsTime = mTGPlayback.isContainsTime(newCurrentTime);
                    if (!containsTime) {
                        playBackView.setCurrentTime(newCurrentTime, false, "time_set_from_auto");
                        mPlaybackRunnableHelper.postDelayedForTimeRuleViewJumpNextRunnable(0);
                    } else {
                        playBackView.setCurrentTime(newCurrentTime, true, "time_set_from_auto");
                    }
                } else {
                    if (playBackView.getTimeRuleView() != null) {
                        playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                    }
                    // A next part starting at 4000 puts the ruler at 4001, one second inside it;
                    // -1 means there is no later part.
                    int nextPartStartTime = mTGPlayback.getNextPartStartTime(currentTime);
                    if (nextPartStartTime != -1) {
                        playBackView.setCurrentTime(1 + nextPartStartTime, true, "time_set_from_auto");
                    } else {
                        // No later recording: all queued main-handler work is dropped before the
                        // end status, so no stale tick restarts playback.
                        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
                        if (cameraPlayerView != null) {
                            cameraPlayerView.setPlayerStatus(11);
                            onPlaybackPause();
                        }
                    }
                }
            }
        } else {
            if (this.mPlaybackRunListener != null) {
                TGLog.d(TAG, "timeRuleJumpNextFunc");
                this.mPlaybackRunListener.onStopPlayback();
            }
        }
    }


    /**
     * Marks the fetch as failed and always schedules the jump to the next part at once. When
     * failCount is 3 or more, the lost-file popup is also shown after 500 ms on the UI thread.
     */
    @Override
    public void onPlaybackOssFailed(long time, int failCount) {
        this.ossFailed = true;
        if (failCount >= 3) {
            TGThreadPool.executeOnUiThreadDelayed(this::showLostFilePopup, 500);
        }
        mPlaybackRunnableHelper.postDelayedForTimeRuleViewJumpNextRunnable(0);
    }

    /**
     * Does nothing once playback has finished; car devices get their own lost-file text.
     */
    public final void showLostFilePopup() {
        if (isPlaybackFinish()) {
            return;
        }
        mLostFilePopupWindowHelper.show(getContext(),
                DeviceHelper.isCar(mDeviceItem) ? com.welveto.custom.R.string.car_cloud_file_lost
                        : com.welveto.custom.R.string.cloud_file_lost);
    }

    /**
     * Handles a device playback timestamp given in seconds. It turns the timestamp into a second
     * of mRecordDay and checks whether that second lies in a car (time-lapse) event. It then
     * either schedules the cursor update itself or hands later updates to onTimestampUpdate.
     */
    @Override
    public void onPlaybackSDNextTimePart(long time) {
        TGLog.i(TAG, "onPlaybackSDNextTimePart pts == " + time + ", mRecordDay " + mRecordDay);
        // Ignored during a download so the ruler and lists do not move under the download UI.
        if (isDownloading) {
            TGLog.i(TAG, "onPlaybackSDNextTimePart: Download in progress, skipping to prevent list scrolling");
            return;
        }
        supportStartFlag = true;
        // Timestamps from a day after mRecordDay are dropped.
        if (DateUtil.isAfterDays(mTimeZone, time * 1000, mRecordDay)) {
            TGLog.d(TAG, "isAfterDays ");
            return;
        }
        // The seconds value is scaled to milliseconds and turned into the second of the day in the
        // device time zone, e.g. 01:00:05 gives 3605.
        int time1 = DateUtil.getSecondDay(time * 1000, mTimeZone);
        TGLog.d(TAG, "time = " + time1 + ", currentTime = " + nowTimeValue);
        int currentTime = 0;
        TGLog.d(TAG, "onPlaybackSDNextTimePart time :" + DateUtil.formatTimeHHmmss(time1) + " onPlaybackSDNextTimePart currentTime " + DateUtil.formatTimeHHmmss(nowTimeValue));
        // A timestamp from before mRecordDay pins the ruler to second 0. The gap to midnight
        // (86400 - seconds) becomes the delay of the update posted below; for example, 86390 gives
        // 10 s.
        boolean isMorgan = DateUtil.isBeforeDays(mTimeZone, time * 1000, mRecordDay);
        if (isMorgan) {
            currentTime = (24 * 3600 - time1) * 1000;
            time1 = 0;
        }
        TGLog.d(TAG, "onPlaybackSDNextTimePart time :" + DateUtil.formatTimeHHmmss(time1) + " " + time);
        TGLog.d(TAG, "time :" + DateUtil.formatTimeHHmmss(time1) + " " + time);

        // 行车录像时间戳处理
        boolean isCurrentTimeInCar = this.playBackView.getTimeRuleView().isCarEvent(time1);

        // The run listener gets the isJump result only when this second is outside a car event.
        if (cameraPlayerView != null) {
            if (this.mPlaybackRunListener != null && !isCurrentTimeInCar) {
                this.mPlaybackRunListener.onPlaybackRun(isJump(time1, nowTimeValue));
            }
        }

        // 当前时间是否行车
        boolean isCarType = this.playBackView.getTimeRuleView().isCarEvent(time1);
        TGLog.d("_TimeLapseVideo_", "time :" + DateUtil.formatTimeHHmmss(time1) + " isCarType =" + (isCarType));

        // 下一s时间是否行车
        boolean isCarType1 = this.playBackView.getTimeRuleView().isCarEvent(time1 + 1);

        TGLog.d("_TimeLapseVideo_", "time :" + DateUtil.formatTimeHHmmss(time1) + " isCarType1= " + (isCarType1));

        // At the last second of a car event (this second is car, the next is not), time-lapse
        // handling is torn down and the second is treated as normal recording.
        if (isCarType && !isCarType1) {
            //行车录像播放需要执行结束逻辑
            mTGPlayback.setPlayerUtcTimestampUpdate(null);
            mTGPlayback.initTimeLapseData();
            isCurrentTimeInCar = false;
        } else {
            isCurrentTimeInCar = isCarType;
        }

        // Normal recording: the time-lapse callback is detached. After the delay computed above (0
        // on the record day itself), the cursor moves to this second and auto-scroll is re-armed
        // with a tick of 1000 / speed ms, e.g. 500 ms at speed 2.
        if (!isCurrentTimeInCar) {
            //普通录像播放需要执行结束逻辑
            mTGPlayback.setPlayerUtcTimestampUpdate(null);
            mTGPlayback.initTimeLapseData();
            int finalTime = time1;
            TGThreadPool.getMainHandler().postDelayed(() -> {
                // In list mode, a second at or past the playing event's end pauses playback here
                // instead of moving the cursor.
                if (checkPlayPause(finalTime)) return;
                this.curTimeValue = this.nowTimeValue;
                this.nowTimeValue = finalTime;
                TGLog.i(TAG, "1 nowTimeValue = " + this.nowTimeValue);
                this.mPlaybackRunnableHelper.removeAutoScrollRunnable();
                logPlayback("onPlaybackSDNextTimePart 普通录像" + DateUtil.formatTimeHHmmss(finalTime));
                this.mPlaybackRunnableHelper.postDelayedForAutoScrollRunnable(1000 / this.mTGPlayback.getSpeed());
            }, currentTime);
        } else {
            //录像时间戳回调
            TGLog.d("_TimeLapseVideo_", "setPlayerUtcTimestampUpdate");
            // Inside a car event, per-frame UTC timestamps go to onTimestampUpdate, which is
            // seeded with this timestamp in milliseconds.
            mTGPlayback.setPlayerUtcTimestampUpdate(onTimestampUpdate);
            getTGPlayback().setUtcTimestampUpdate(time * 1000);
        }

    }

    /**
     * Receives UTC timestamps in milliseconds (not scaled, unlike onPlaybackSDNextTimePart) while
     * time-lapse playback runs. Inside a car event, and always for DeviceSdCardPlayBackFragment,
     * it moves the cursor to that second and runs one auto-scroll step directly. Otherwise it
     * detaches itself and resets time-lapse data so the seconds-based handler takes over.
     */
    public Consumer<Long> onTimestampUpdate = (time) -> {
        if (isDownloading) {
            TGLog.i(TAG, "onTimestampUpdate: Download in progress, skipping to prevent list scrolling");
            return;
        }
        // Marks that a device timestamp arrived, so autoScrollFunc leaves gap handling to these
        // callbacks.
        supportStartFlag = true;
        if (DateUtil.isAfterDays(mTimeZone, time, mRecordDay)) {
            TGLog.d(TAG, "isAfterDays ");
            return;
        }

        int tiSec = DateUtil.getSecondDay(time, mTimeZone);
        TGLog.d("_TimeLapseVideo_", "time = " + tiSec + ", currentTime = " + nowTimeValue);
        TGLog.d("_TimeLapseVideo_", "onPlaybackSDNextTimePart time :" + DateUtil.formatTimeHHmmss(tiSec) + " onPlaybackSDNextTimePart currentTime " + DateUtil.formatTimeHHmmss(nowTimeValue));
        // Timestamps from before the record day clamp to second 0; unlike the seconds-based
        // handler, no delay is added.
        boolean isMorgan = DateUtil.isBeforeDays(mTimeZone, time, mRecordDay);
        if (isMorgan) {
            tiSec = 0;
        }
        // 行车录像时间戳处理
        boolean isCurrentTimeInCar = this.playBackView.getTimeRuleView().isCarEvent(tiSec);

        TGLog.d("_TimeLapseVideo_", "TimeLapseVideo_onPlaybackSDNextTimePart time :" + DateUtil.formatTimeHHmmss(tiSec) + " " + time
                + "isCarType" + isCurrentTimeInCar);
        // The jump report is skipped inside car events and for DeviceSdCardPlayBackFragment.
        if (cameraPlayerView != null && this.mPlaybackRunListener != null && !isCurrentTimeInCar &&
                (!(this instanceof DeviceSdCardPlayBackFragment))) {
            this.mPlaybackRunListener.onPlaybackRun(isJump(tiSec, nowTimeValue));
        }

        if (isCurrentTimeInCar || (this instanceof DeviceSdCardPlayBackFragment)) {
            if (checkPlayPause(tiSec)) return;
            this.curTimeValue = this.nowTimeValue;
            this.nowTimeValue = tiSec;
            TGLog.i("_TimeLapseVideo_", "22 nowTimeValue = " + this.nowTimeValue);
            this.mPlaybackRunnableHelper.removeAutoScrollRunnable();
            logPlayback("onPlaybackSDNextTimePart 缩时录像 " + DateUtil.formatTimeHHmmss(tiSec));
            // autoScrollFunc adds one more second. A timestamp at second 3600 therefore leaves the
            // cursor at 3601, and the next tick is posted only if 3601 is inside a part and
            // playback runs.
            autoScrollFunc();
            return;
        }
        // Outside car events this class stops listening for per-frame timestamps.
        mTGPlayback.setPlayerUtcTimestampUpdate(null);
        mTGPlayback.initTimeLapseData();

    };

    @Override
    public void onMediaPlayFirstTimestamp(long timestamp) {

    }

    /**
     * Shows the end status once the cursor passes endTime. The check runs when supportStartFlag is
     * set, or when the camera exists and runs live video; && binds tighter than ||.
     */
    @Override
    public void onMediaPlayUpdated(long second) {

        if (this.mCamera != null && this.mCamera.isRunningLiveVideo() || this.supportStartFlag) {
            if (this.nowTimeValue > this.endTime) {
                TGLog.d(TAG, "onMediaPlayUpdated ");
                TGThreadPool.executeOnUiThread(this::showPlaybackEndStatus);
            }
        }
    }

    /**
     * Handles a position the code treats as seconds since the epoch, since it multiplies the value
     * by 1000 before converting. Nothing runs while the download progress dialog is showing.
     */
    @Override
    public void onMediaCloudPlayUpdated(long millisecond) {

        if (this.downloadProgressDialog != null && this.downloadProgressDialog.isShowing()) {
            TGLog.i(TAG, "onMediaCloudPlayUpdated: Download in progress, skipping to prevent list scrolling");
            return;
        }

        this.supportStartFlag = true;
        // Values below 1,000,000,000 are ignored.
        if (millisecond < 1_000_000_000L) {
            return;
        }
        long delay = 0;
        long timeMillis = millisecond * 1000;
        int time = DateUtil.getSecondDay(timeMillis, mTimeZone);
        this.curTimeValue = nowTimeValue;
        // A position from before mRecordDay pins the cursor to 0; otherwise the cursor takes the
        // converted second.
        if (DateUtil.isBeforeDays(mTimeZone, timeMillis, mRecordDay)) {
            nowTimeValue = 0;
            time = 24 * 3600 - time;
            delay = time;
        } else {
            nowTimeValue = time;
        }
        // The ruler refresh is posted to the UI thread, and the auto-scroll runnable is removed
        // before it is posted again, so only one tick chain stays queued.
        TGThreadPool.executeOnUiThread(this::refreshPlaybackTime);
        this.mPlaybackRunnableHelper.removeAutoScrollRunnable();
        this.mPlaybackRunnableHelper.postDelayedForAutoScrollRunnable(1000 / this.mTGPlayback.getSpeed() + delay);

        TGLog.d(TAG, "onScrollStateChanged onMediaCloudPlayUpdated: " + millisecond + "  " + DateUtil.formatTimeHHmmss(nowTimeValue));
    }

    /**
     * One tick of the ruler clock. It adds one second to nowTimeValue, moves the ruler, and posts
     * itself again after 1000 / speed ms while that second lies in a part. When the second is
     * outside every part, it jumps to the next part only if supportStartFlag is false. Otherwise
     * no tick is posted and a device timestamp callback re-arms the loop.
     */
    @Override
    public void autoScrollFunc() {
        TGLog.i(TAG, "autoScrollFunc mIsPlayblackRunning == " + mIsPlaybackRunning + "isTimeRuleScorlling = " + isTimeRuleScrolling);

        // 检查是否正在下载，如果是则跳过自动滚动
        if(isDownloading)
        {
            TGLog.i(TAG, "autoScrollFunc: Download in progress, skipping auto-scroll to prevent list scrolling");
            return;
        }

        if (mIsPlaybackRunning && !isTimeRuleScrolling && mTGPlayback != null) {

            this.curTimeValue = this.nowTimeValue;
            this.nowTimeValue++;
            TGLog.i(TAG, "nowTimeValue " + this.nowTimeValue + " endTime " + endTime + "ispause " + isPlaybackPause + "isVideoPause" + cameraPlayerView.isVideoPause());
            // At or past endTime the tick pauses playback, leaves the ruler on the last second,
            // clears queued main-handler work and shows status 11.
            if (this.nowTimeValue >= endTime) {
                onPlaybackPause();
                if (playBackView.getTimeRuleView() != null) {
                    playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                }
                playBackView.scrollEventTime(nowTimeValue, false, false);
                TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
                cameraPlayerView.setPlayerStatus(11);
                return;
            }

            // In list mode, reaching the end of the selected event stops the tick here.
            if (checkPlayPause(nowTimeValue)) return;

            playBackView.scrollEventTime(this.nowTimeValue, false, false);
            playBackView.setCurrentTime(this.nowTimeValue, false);
            // Example: speed 1 gives a 1000 ms tick and speed 4 a 250 ms tick (integer division).
            if (mTGPlayback.isContainsTime(this.nowTimeValue)) {
                this.mPlaybackRunnableHelper.postDelayedForAutoScrollRunnable(1000 / mTGPlayback.getSpeed());
            } else if (!supportStartFlag) {
                if (playBackView.getTimeRuleView() != null) {
                    playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                }
                int nextPartStartTime = mTGPlayback.getNextPartStartTime(this.nowTimeValue);
                playBackView.setCurrentTime(nextPartStartTime, false);
                this.mPlaybackRunnableHelper.postDelayedForAutoScrollRunnable(1000);
            }
        } else {
            // Playback stopped, a drag in progress or no playback object: the tick chain ends and
            // the run listener is told playback stopped.
            this.mPlaybackRunnableHelper.removeAutoScrollRunnable();

            if (this.mPlaybackRunListener != null) {
                TGLog.d(TAG, "autoScrollFunc");
                this.mPlaybackRunListener.onStopPlayback();
            }
        }
    }

    /**
     * In list mode, stops at the end of the selected event. A start second at or past the event
     * end rewinds the cursor to five seconds before the event start, pauses the player and shows
     * the controls. It returns true so callers skip their own update. Example: event 100–130 and
     * second 130 move the cursor to 95. In combined mode, or with no selected event, it returns
     * false.
     */
    private boolean checkPlayPause(int startTime) {
        EventMessageBean playEvent = playBackView.getPlayEvent();
        if (playBackView.isListMode() && playEvent != null) {
            int start = playEvent.getStartTimeSec() - 5;
            int end = playEvent.getEndTimeSec();
            TGLog.i("暂停播放", "time " + this.nowTimeValue + ",start " + start + ",end " + end);
            if (startTime >= end) {
                nowTimeValue = start;
                playBackView.scrollEventTime(this.nowTimeValue, false, false);
                playBackView.setCurrentTime(this.nowTimeValue, false);
                cameraPlayerView.getPlayerView().pause();
                playBackControl(true);
                cameraPlayerView.showPlaybackControl();
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the record list for a day. Without a connection it shows the empty state. SD card
     * queries go only to devices with SD service, Wi-Fi devices or local connections. A
     * DeviceViewActivity may take over and load the list after its own feature or SD card reply,
     * and then this returns early.
     */
    @Override
    public void getRecordList(String rDay) {
        TGLog.i(TAG, "[getRecordList] rDay = " + rDay);

        // An empty rDay keeps the current mRecordDay.
        if (!StringUtils.isEmpty(rDay))
            mRecordDay = rDay;

        // The old day's events are cleared from the view first, so nothing stale stays visible
        // while the request runs.
        eventList.clear();
        playBackView.setEventList(eventList);

        CameraBaseActivity cameraViewActivity = (CameraBaseActivity) getActivity();
        TGLog.i(TAG, "[getRecordList] ActivityHelper.connectEx(cameraViewActivity, mCamera) = " + ActivityHelper.connectEx(cameraViewActivity, mCamera));
        if (connectEx()) {
            TGLog.i(TAG, "[getRecordList] mTGPlayback = " + mTGPlayback);
            if (mTGPlayback != null) {
                TGLog.i(TAG, "[getRecordList] hasServeForSdcard = " + DeviceHelper.hasServeForSdcard(mDeviceItem)
                        + ",SdCardPlayBackFragment.isWifiDevice(mDeviceItem) =" + SdCardPlayBackFragment.isWifiDevice(mDeviceItem) +
                        ",isLocalConnect(cameraViewActivity)) =" + ActivityHelper.isLocalConnect(cameraViewActivity) + ",mSdCardSize = " + mSdCardSize);
                // SD card playback applies when the device has SD service, is a Wi-Fi device or is
                // reached over a local connection.
                boolean isSdcardPlayback = DeviceHelper.hasServeForSdcard(mDeviceItem) || SdCardPlayBackFragment.isWifiDevice(mDeviceItem) || ActivityHelper.isLocalConnect(cameraViewActivity);
                // Subclasses can force the request whatever the SD card size is.
                boolean forceRequestRecordList = shouldRequestRecordListRegardlessOfSdCardState();
                // With an SD card size of -999 and no forced request, a DeviceViewActivity may
                // take over. When it accepts, this waits for its reply instead of sending now.
                if (isSdcardPlayback && mSdCardSize == -999 && !forceRequestRecordList
                        && cameraViewActivity instanceof DeviceViewActivity) {
                    showLoadingStatus();
                    if (((DeviceViewActivity) cameraViewActivity).requestFeatureThenLoadSdCardRecordList(mRecordDay)) {
                        logSendCommandSequence("wait sdcard state before record list, fragment="
                                + getClass().getSimpleName() + ", day=" + mRecordDay
                                + ", sdCardSize=" + mSdCardSize);
                        return;
                    }
                }
                // The request is sent only for a size above 0, for exactly -100, or when a
                // subclass forces it; other sizes send nothing from here.
                if (isSdcardPlayback && (forceRequestRecordList || mSdCardSize > 0 || mSdCardSize == -100)) {
                    if (cameraViewActivity instanceof CameraViewActivity) {
                        ((CameraViewActivity) cameraViewActivity).beginSdCardRecordListTabGuard("getRecordList");
                    }
                    logSendCommandSequence("enter getRecordList send gate, fragment=" + getClass().getSimpleName()
                            + ", activity=" + (cameraViewActivity == null ? "null" : cameraViewActivity.getClass().getSimpleName())
                            + ", day=" + mRecordDay + ", sdCardSize=" + mSdCardSize);
                    // Even with a known size, the activity gets one more chance to load the list
                    // after its feature query, unless the request is forced.
                    if (!forceRequestRecordList && cameraViewActivity instanceof DeviceViewActivity
                            && ((DeviceViewActivity) cameraViewActivity).requestFeatureThenLoadSdCardRecordList(mRecordDay)) {
                        logSendCommandSequence("wait feature response before sdcard record list, fragment="
                                + getClass().getSimpleName() + ", day=" + mRecordDay);
                        return;
                    }
                    // Direct path: loading is shown and the playback object is asked for the day's
                    // list. Its reply arrives in onPlaybackRecordListResp.
                    showLoadingStatus();
                    logSendCommandSequence("send sdcard record list directly, fragment="
                            + getClass().getSimpleName() + ", day=" + mRecordDay);
                    mTGPlayback.getRecordList(mRecordDay);
                    // The player loading indicator is added only when playback is running and the
                    // playback object has no cached list for that day.
                    if (this.mIsPlaybackRunning && !mTGPlayback.existCached(mRecordDay)) {
                        ActivityHelper.showLoading(getActivity(), cameraPlayerView);
                    }
                }
                // A size of -1 hides the activity player's loading view after 2 s.
                if (mSdCardSize == -1) {
                    TGThreadPool.executeOnUiThreadDelayed(() -> cameraViewActivity.getPlayerView().setLoadingVisibility(View.GONE), 2000);
                }
            }


            // The player's date line follows the requested day whenever playback exists or not.
            if (cameraPlayerView != null) {
                cameraPlayerView.setDateLine(mRecordDay);
            }
        } else {
            TGLog.i(TAG, "[getRecordList] 未连接成功");
            showEmptyDataStatus();
        }
    }

    /**
     * Same reload path as a date tap in the list, but for the calendar's current mRecordDay. The
     * checks run in the same order: no SD space, closed device, then clear work, pause and reload.
     */
    @Override
    public void onCalendarDateChanged() {
        if (this.getSdCardSize() <= 0) {
            if (this.mDeviceUIHelper != null) {
                this.mDeviceUIHelper.setIsScrolled(false);
            }
            return;
        }
        if ((this.mDeviceItem != null) && (this.mDeviceItem.is_open != 1)) {
            this.cameraPlayerView.setPlayerStatus(4);
            return;
        }
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        this.playBackView.scrollStop();
        this.isTimeRuleScrolling = true;
        if (this.mDeviceUIHelper != null) {
            this.mDeviceUIHelper.setIsScrolled(true);
        }
        if (this.mSdCardSize > 0) {
            ActivityHelper.showLoading(getActivity(), this.cameraPlayerView);
        } else {
            this.cameraPlayerView.setPlayerStatus(6);
        }
        onPlaybackPause();
        getRecordList(this.mRecordDay);
        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        if (activity != null)
            activity.reportPlayerInfo();
    }

    /**
     * Logs each step of the record-list request under one tag, so the order of commands across
     * fragment and activity can be followed.
     */
    public void logSendCommandSequence(String message) {
        TGLog.i(SendCommandSequenceTag, message);
    }

    /**
     * Called when the record list arrives. It closes the activity's tab guard, makes the media
     * sync the decoder for this class (not the subclass), copies and reverses both lists, and
     * refreshes the UI on the UI thread.
     */
    @Override
    public void onPlaybackRecordListResp(boolean hasTimepart, boolean toUi) {
        if (getActivity() instanceof CameraViewActivity) {
            ((CameraViewActivity) getActivity()).finishSdCardRecordListTabGuard("record-list-resp");
        }
        if (mTGPlayback != null) {
            if (!(this instanceof DeviceSdCardPlayBackFragment) && cameraPlayerView != null) {
                mTGPlayback.setVideoDecoder(cameraPlayerView.getMediaSync());
            }
            eventList.clear();
            timeRuleList.clear();
            eventList.addAll(mTGPlayback.getEventList());
            // After reversal, refreshUi and onchangePlayerClick read index 0 as the part that ends
            // the day's playback and the last index as the default start.
            Collections.reverse(eventList);

            timeRuleList.addAll(mTGPlayback.getTimeRuleList());
            Collections.reverse(timeRuleList);

            TGLog.d("onPlaybackRecordListResp", "DeviceHelper.isCar(deviceItem = " + DeviceHelper.isCar(mDeviceItem) + ", playType = " + getPlayType() +
                    "data size" + eventList.size());

            // Events are kept only for car, pure low-power and new-app devices. For other devices
            // eventList is emptied, so only the time ruler shows data.
            if (DeviceHelper.isCar(mDeviceItem) ||
                    DeviceItemHelper.isPureLowPowerDevice(mDeviceItem) ||
                    (DeviceItemHelper.isSupportNewApp(mDeviceItem, true))) {

            } else {
                eventList.clear();
            }
            TGThreadPool.executeOnUiThread(this::refreshUi);
        }
    }

    /**
     * Pushes both lists into the view and picks where playback starts. A pending jump event comes
     * first; today with playback stopped parks the ruler at endTime. Any other case starts at the
     * default position and marks playback running.
     */
    private void refreshUi() {
        TGLog.d(TAG, "[refreshUi] EventList " + eventList.size() + ", timeRuleList " + timeRuleList.size());

        // DEBUG: 詳細的事件列表調試
        TGLog.i(TAG, "refreshUi: Setting event list with " + eventList.size() + " events");
        for (int i = 0; i < Math.min(eventList.size(), 3); i++) {
            EventMessageBean event = eventList.get(i);
            TGLog.i(TAG, "Event " + i + ": " + event.getStart_time() + " - " + event.getEnd_time());
        }

        playBackView.setEventList(eventList);
        playBackView.setTimePartList(this.timeRuleList);
        // Emptiness depends on the mode: list mode checks events, combined mode checks time parts.
        boolean isNoData = (playBackView.isListMode() && eventList.isEmpty()) ||
                (!playBackView.isListMode() && timeRuleList.isEmpty());
        // A subclass can keep the loading state for an empty reply while more record data is still
        // being resolved; the buttons are not refreshed in that case.
        if (isNoData && shouldKeepLoadingForEmptyRecordResponse()) {
            TGLog.i(TAG, "[refreshUi] suppress empty state while record evidence is resolving");
            showLoadingStatus();
            return;
        }

        // Status is cleared and all four buttons are re-evaluated against the new lists before the
        // empty check.
        hideStatus();
        updateScreenshotGroup();
        updateScreenCapGroup();
        updateSpeedGroup();
        updateDownloadGroup();
        if (isNoData) {
            TGLog.i(TAG, "refreshUi: No data available - eventList.isEmpty=" + eventList.isEmpty() +
                    ", timeRuleList.isEmpty=" + timeRuleList.isEmpty());
            if (cameraPlayerView != null && mIsPlaybackRunning) {
                updatePlayerStatus();
            }
            showEmptyDataStatus();

            // With no data the ruler goes to 86400, the number of seconds in a day, i.e. its end.
            playBackView.setCurrentTime(86400, false);
            return;
        }

        // Reached only when the list for the current mode is non-empty, so index 0 exists.
        endTime = playBackView.isListMode()
                ? eventList.get(0).getEndTimeSec()
                : timeRuleList.get(0).endTime;
        TGLog.i(TAG, "endTime " + endTime + ", mJumpEventTime = " + mJumpEventTime);

        // 优先检查是否有跳转事件，确保显示正确时间
        if (!TextUtils.isEmpty(mJumpEventTime)) {
            // 从事件数据设置currentTimeValue
            int time = DateUtil.getSecondDay(mJumpEventTime) - 5;


            // The jump target computed above starts five seconds early, e.g. 08:00:10 gives 28805.
            // Playback is marked running before the ruler is set with the play flag.
            mIsPlaybackRunning = true;
            TGLog.i(TAG, "mIsPlayblackRunning1 ");
            playBackView.setCurrentTime(time, true);
        } else if (TextUtils.equals(mRecordDay, DateUtil.getLastSomeDate(0, mTimeZone)) && !mIsPlaybackRunning) {
            // For today with playback not running, the ruler is placed at endTime and
            // mIsPlaybackRunning stays false.
            playBackView.setCurrentTime(endTime, false);
        } else {
            // 只在没有跳转事件时才设置默认时间
            int time = playBackView.isListMode() ? eventList.get(0).getStartTimeSec() : timeRuleList.get(timeRuleList.size() - 1).startTime;
            // Default start: the first event's start in list mode, or the last time part's start
            // in combined mode, set as a manual move.
            mIsPlaybackRunning = true;
            TGLog.i(TAG, "mIsPlayblackRunning2 ");
            playBackView.setCurrentTime(time, true, "time_set_from_manual");
        }

    }

    /**
     * Replays from the cursor when parts exist and playback runs. Otherwise it shows the off state
     * for a switched-off device or reloads the record list.
     */
    @Override
    public void rePlayCurrentTime() {
        if (timeRuleList.size() > 0 && mIsPlaybackRunning) {
            playBackView.setCurrentTime(nowTimeValue, true, "time_set_from_manual");
        } else {
            if (DeviceHelper.isOff(mDeviceItem)) {
                setPlaybackOff();
            } else {
                getRecordList(mRecordDay);
            }
        }
    }

    /**
     * Called while the ruler is dragged. Both the tick and the jump-next runnables are cancelled
     * first, so they stop even when a later check returns early.
     */
    @Override
    public void onTimeScrolled(String newTimeStr) {
        this.mPlaybackRunnableHelper.removeAutoScrollRunnable();
        this.mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();
        setEnterSetupCMD();
        if (this.getSdCardSize() <= 0) {
            return;
        }
        if (DeviceHelper.isOff(this.mDeviceItem)) {
            return;
        }
        if ((this.mDeviceItem != null) && (this.mDeviceItem.is_open != 1)) {
            this.cameraPlayerView.setPlayerStatus(4);
            return;
        }

        // Dragging stops any live stream and blocks auto-scroll until onPlayTime. The dragged time
        // is shown on the player in landscape and above the ruler in portrait.
        stopLive();
        isTimeRuleScrolling = true;
        if (timeRuleList.size() > 0) {
            if (isLandscape) {
                cameraPlayerView.setPlaybackTimeVisible(View.VISIBLE);
                cameraPlayerView.setPlaybackTimeText(newTimeStr);
                playBackView.setTimeVisible(View.GONE);
            } else {
                playBackView.setTimeVisible(View.VISIBLE);
                cameraPlayerView.setPlaybackTimeVisible(View.GONE);
                playBackView.setRuleTime(newTimeStr);
            }
        } else {
            updatePlayerStatus();
        }
    }

    /**
     * Full pause: drops every main-handler callback, clears and stops the playback object, pauses
     * the media sync and live view, and tells the camera to pause playback. mTGPlayback and
     * mCamera are null-checked, but cameraPlayerView is used directly.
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
     * Pauses only the media sync and leaves the playback object and camera as they are.
     */
    @Override
    public void playbackMediaSyncPause() {
        this.cameraPlayerView.mediaSyncPause();
    }

    /**
     * Stops display of one channel in single-play mode (current player + 1, so player 0 is channel
     * 1), otherwise of all channels.
     */
    public void playbackStop() {
        if (this.mTGPlayback == null) {
            return;
        }
        int channel = this.cameraPlayerView.getCurrentPlayer() + 1;
        if (this.cameraPlayerView.isSinglePlayModeForSDCard()) {
            this.mTGPlayback.stopShow(channel);
        } else {
            this.mTGPlayback.stopShow();
        }
    }

    /**
     * Restarts playback after the user switches player. It stops and clears the current stream and
     * keeps the cursor if it lies between the default start and endTime. Otherwise it moves the
     * cursor to the start of entry 0, then plays from that second of mRecordDay.
     */
    public void onchangePlayerClick() {
        cameraPlayerView.mediaSyncPause();
        playbackStop();
        mTGPlayback.clear();
        int endTime = 0;
        if (playBackView.isListMode()) {
            if (!this.eventList.isEmpty()) {
                endTime = this.eventList.get(0).getEndTimeSec();
            }
        } else {
            if (!this.timeRuleList.isEmpty()) {
                endTime = this.timeRuleList.get(0).endTime;
            }
        }
        int startTime = 0;
        if (playBackView.isListMode()) {
            if (!this.eventList.isEmpty()) {
                startTime = this.eventList.get(this.eventList.size() - 1).getStartTimeSec();
            }
        } else {
            if (!this.timeRuleList.isEmpty()) {
                startTime = this.timeRuleList.get(this.timeRuleList.size() - 1).startTime;
            }
        }

        // Example in combined mode: entry 0 spans 7200–7500 and the last entry starts at 1000. A
        // cursor at 8000 is out of range and becomes 7200; a cursor at 5000 is kept.
        if (this.nowTimeValue > endTime || this.nowTimeValue < startTime) {
            if (playBackView.isListMode()) {
                if (!this.eventList.isEmpty()) {
                    this.nowTimeValue = this.eventList.get(0).getStartTimeSec();
                }
            } else {
                if (!this.timeRuleList.isEmpty()) {
                    this.nowTimeValue = this.timeRuleList.get(0).startTime;
                }
            }
        }

        // The day and second are joined into one date-time string and parsed into milliseconds for
        // the playback start.
        String newTimeStr = String.format("%s %s", mRecordDay, DateUtil.formatTimeHHmmss(this.nowTimeValue));
        TGLog.d(TAG, " onScrollStateChanged newTimeStr :" + newTimeStr);
        long seekIntoPlaybackTime = DateUtil.get2MillisYMDHHMMSS(newTimeStr);
        TGLog.i(TAG, "onchangePlayerClick nowTimeValue " + nowTimeValue + " currentTime " + DateUtil.formatTimeHHmmss(nowTimeValue) + " startTime " + startTime + " isSinglePlayModeForSDCard " + cameraPlayerView.isSinglePlayModeForSDCard() + " getCurrentPlayer " + cameraPlayerView.getCurrentPlayer());
        // Single-play mode plays the current player's channel; otherwise channel 0 is passed.
        if (this.cameraPlayerView.isSinglePlayModeForSDCard()) {
            startPlaybackAt(seekIntoPlaybackTime, false, cameraPlayerView.getCurrentPlayer() + 1);
        } else {
            startPlaybackAt(seekIntoPlaybackTime, false, 0);
        }
        // Loading shows only over a live P2P connection; the media sync is restarted either way.
        if (cameraPlayerView != null) {
            if (p2pConnected()) {
                TGLog.d(TAG, "tgPlayback setLoadingVisibility");
                ActivityHelper.showLoading(getActivity(), this.cameraPlayerView);
            }
            cameraPlayerView.mediaSyncStart();
        }
        // The host activity's removeSleep is called after each player switch.
        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        if (activity != null) {
            activity.removeSleep();
        }
    }

    /**
     * Called when a ruler drag ends at a second. It resets pause and drag state, then seeks if
     * that second or the one five later falls in a part. Example: a part starting at 3600 accepts
     * a drop at 3597, because 3602 is inside it. Otherwise playback is cleared, the player shows
     * status 9 and the jump-next runnable runs after 600 ms.
     */
    @Override
    public void onPlayTime(int time, boolean hasPortVideoHead, boolean isPlayAllChannel) {
        // No SD space or a switched-off device leaves everything as it is.
        if (this.getSdCardSize() <= 0 || DeviceHelper.isOff(this.mDeviceItem)) {
            return;
        }
        this.stopLive();
        this.isPlaybackPause = false;
        this.curTimeValue = nowTimeValue;
        this.nowTimeValue = time;
        this.isTimeRuleScrolling = false;
        playBackView.setTimeVisible(View.GONE);
        cameraPlayerView.setPlaybackTimeVisible(View.GONE);

        CameraBaseActivity cameraViewActivity = (CameraBaseActivity) getActivity();
        // Only a CameraViewActivity player is told that playback started.
        if (cameraViewActivity instanceof CameraViewActivity) {
            cameraViewActivity.getPlayerView().onPlaybackStarted(1);
        }

        TGLog.i(TAG, " onScrollStateChanged onPlayTime :" + DateUtil.formatTimeHHmmss(time) + " curTimeValue:"
                + this.curTimeValue + " nowTimeValue:" + this.nowTimeValue + " mIsPlayblackRunning:"
                + mIsPlaybackRunning + " mRecordDay:" + mRecordDay + " mDeviceItem:" + mDeviceItem + " mCamera:"
                + mCamera + " mTGPlayback:" + mTGPlayback + " cameraPlayerView:" + cameraPlayerView + " mPlaybackRunnableHelper:"
                + mPlaybackRunnableHelper + " mPlaybackRunListener:" + mPlaybackRunListener + " mTimeZone:" + mTimeZone
                + " mDeviceUIHelper:" + mDeviceUIHelper + " mSdCardSize:" + mSdCardSize + " mIsAnimationsStart:"
                + mIsAnimationsStart + " mJumpEventTime:" + mJumpEventTime + " mErrorMessageListener:" + mErrorMessageListener
                + " mIsPlayblackRunning:" + mIsPlaybackRunning + " mLostFilePopupWindowHelper:" + mLostFilePopupWindowHelper
                + " ossFailed:" + ossFailed + " endTime:" + endTime + " isPlaybackPause:" + isPlaybackPause
                + " isTimeRuleScorlling:" + isTimeRuleScrolling + " isLandscape:" + isLandscape + " mMessageDateAdapter:" + isTimeRuleScrolling
                + " eventList:" + isTimeRuleScrolling + " timeRuleList:" + timeRuleList + " mDeviceItem:" + mDeviceItem + " mCamera:"
                + mCamera + " mTGPlayback:" + mTGPlayback + " cameraPlayerView:" + cameraPlayerView + " mPlaybackRunnableHelper:"
                + mPlaybackRunnableHelper + " mPlaybackRunListener:" + mPlaybackRunListener + " mTimeZone:" + mTimeZone
                + " mDeviceUIHelper:" + mDeviceUIHelper + " mSdCardSize:" + mSdCardSize + " mIsAnimationsStart:"
                + mIsAnimationsStart + " mJumpEventTime:" + mJumpEventTime + " mErrorMessageListener:" + mErrorMessageListener
                + " mIsPlayblackRunning:" + mIsPlaybackRunning + " mLostFilePopupWindowHelper:" + mLostFilePopupWindowHelper
                + " ossFailed:" + ossFailed + " endTime:" + endTime + " isPlaybackPause:" + isPlaybackPause
                + " isTimeRuleScorlling:" + isTimeRuleScrolling + " isLandscape:" + isLandscape + " mMessageDateAdapter:"
                + mMessageDateAdapter + " eventList:" + eventList + " time");

        if (timeRuleList.size() > 0) {
            if (mTGPlayback != null && (mTGPlayback.isContainsTime(time) || mTGPlayback.isContainsTime(time + 5))) {
                this.curTimeValue = this.nowTimeValue;
                this.nowTimeValue = time;
                String newTimeStr = String.format("%s %s", mRecordDay, DateUtil.formatTimeHHmmss(time));
                TGLog.d(TAG, " onScrollStateChanged newTimeStr :" + newTimeStr);
                seek(hasPortVideoHead, newTimeStr, isPlayAllChannel);
            } else {
                // A drop outside any part cancels all queued main-handler work before the
                // jump-next runnable is posted.
                TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
                if (cameraPlayerView != null) {
                    cameraPlayerView.setPlayerStatus(9);
                    cameraPlayerView.mediaSyncPause();
                }
                if (mTGPlayback != null) {
                    mTGPlayback.clear();
                }

                if (cameraViewActivity != null) {
                    cameraViewActivity.removeSleep();
                    cameraViewActivity.reportPlayerInfo();
                }
                mPlaybackRunnableHelper.postDelayedForTimeRuleViewJumpNextRunnable(600);
            }
        } else {
            // Without any part only the empty-state status is updated.
            updatePlayerStatus();
            if (cameraViewActivity != null) {
                cameraViewActivity.removeSleep();
            }
        }
    }

    /**
     * Rotation also re-evaluates the bottom control bar.
     */
    @Override
    public void setLandscape(boolean landscape) {
        super.setLandscape(landscape);
        this.updateBottomControlVisibility();
    }

    /**
     * Seeks to a date-time string. It pauses the sync, clears the playback, starts the playback
     * object at the new time, then asks the newer player to seek. The media sync restarts only
     * when that player path did not handle the seek, and the activity's requestDeviceSleep runs
     * last.
     */
    public void seek(boolean hasPortVideoHead, String newTimeStr, boolean isPlayAllChannel) {
        boolean seekedByPlayerView = false;
        CameraBaseActivity cameraViewActivity = (CameraBaseActivity) getActivity();
        long seekIntoPlaybackTime = DateUtil.get2MillisYMDHHMMSS(newTimeStr);
        if (mTGPlayback != null) {
            TGLog.d(TAG, "tgPlayback tgPlayback");
            logPlayback("onPlayTime:" + newTimeStr);
            this.cameraPlayerView.mediaSyncPause();
            mTGPlayback.clear();
            // Channels are numbered from 1, one above the player index.
            int channel = this.cameraPlayerView.getCurrentPlayer() + 1;
            TGLog.i(TAG, "tgPlayback tgPlayback player " + channel + ", isSinglePlayModeForSDCard " + this.cameraPlayerView.isSinglePlayModeForSDCard());
            if (this.cameraPlayerView.isSinglePlayModeForSDCard()) {
                startPlaybackAt(seekIntoPlaybackTime, false, channel);
            } else {
                startPlaybackAt(seekIntoPlaybackTime, false, 0);
            }
            seekedByPlayerView = seekPlayerView(cameraViewActivity, seekIntoPlaybackTime, channel);
        }

        if (cameraPlayerView != null) {
            // With a video header present the loading indicator is hidden; otherwise it is shown
            // only for a connected camera.
            if (hasPortVideoHead) {
                this.cameraPlayerView.setLoadingVisibility(View.GONE);
            } else {
                if (mCamera != null && mCamera.isConnected()) {
                    TGLog.d(TAG, "tgPlayback setLoadingVisibility");
                    ActivityHelper.showLoading(getActivity(), this.cameraPlayerView);
                }
            }
            // start replay
            if (!seekedByPlayerView) {
                cameraPlayerView.mediaSyncStart();
            }

            if (cameraViewActivity != null) {
                cameraViewActivity.requestDeviceSleep();
            }
        }
    }

    /**
     * Seeks through the DeviceMediaPlayer path. It returns false when views or playback are
     * missing or only the legacy player exists, so seek restarts the media sync itself. It returns
     * true when it seeked or showed the end status.
     */
    public final boolean seekPlayerView(CameraBaseActivity cameraViewActivity, long seekIntoPlaybackTime, int channel) {
        if (this.cameraPlayerView == null || this.mTGPlayback == null) {
            return false;
        }

        // Legacy player: the caller restarts the media sync instead
        if (this.cameraPlayerView.getPlayerView() == null
                || this.cameraPlayerView.getPlayerView().getDeviceMediaPlayer() == null) {
            TGLog.i(TAG, "seekPlayerView: legacy player, resume CameraPlayback media sync");
            return false;
        }

        // The activity falls back from the given one to the fragment's, then to the application's
        // current activity.
        Activity activity = cameraViewActivity != null ? cameraViewActivity : getActivity();
        if (activity == null) {
            activity = TGApplicationBase.getInstance().getCurrentActivity();
        }

        DeviceMediaPlayer.IHomeRecord record = this.mTGPlayback.getRecord(seekIntoPlaybackTime);
        if (record == null) {
            // No record for the day: the play-end status is shown instead of a seek.
            showPlaybackEndStatus();
            return true;
        }
        // The record gets the exact target time. Single-play mode seeks one channel; otherwise -1
        // is passed as the channel.
        record.setPlayTime(seekIntoPlaybackTime);
        if (this.cameraPlayerView.isSinglePlayModeForSDCard()) {
            this.cameraPlayerView.seek(activity, record, channel, 2);
        } else {
            this.cameraPlayerView.seek(activity, record, -1, 2);
        }
        return true;
    }

    /**
     * Status 11 is the value this class uses wherever playback reaches its end.
     */
    public final void showPlaybackEndStatus() {
        cameraPlayerView.setPlayerStatus(11);
    }

    /**
     * Casts the host to CameraViewActivity; receiveData reaches this through runOnUiThread.
     */
    public final void hideActivityLoading() {
        ((CameraViewActivity) getActivity()).hideLoading();
    }

    /**
     * While playback runs, only car devices change the frame buffer minimum: 0 over a local
     * connection, 60 otherwise. Running playback on other devices changes nothing, and stopped
     * playback uses the base behaviour.
     */
    @Override
    public void updateMediaBuffer() {


        if (this.mIsPlaybackRunning) {
            if (DeviceHelper.isCar(mDeviceItem)) {
                if (cameraPlayerView.getMediaSync() != null) {

                    boolean isLocalCar = ActivityHelper.isLocalConnect(getActivity())
                            && DeviceHelper.isCar(mDeviceItem);
                    TGLog.i(TAG, "setFrameBufferMin car isLocalCar =" + isLocalCar);
                    cameraPlayerView.getMediaSync().setFrameBufferMin(isLocalCar ? 0 : 60);
                }
            }
        } else {
            super.updateMediaBuffer();
        }

    }

    /**
     * Moves the ruler to the cursor without the play flag; onMediaCloudPlayUpdated posts it to the
     * UI thread.
     */
    public final void refreshPlaybackTime() {
        playBackView.setCurrentTime(nowTimeValue, false);
    }

    /**
     * Picks an empty-state status only when there are no time parts. It gives 4 if the device is
     * closed and playback is not running, else 3 if there is neither P2P nor online state, else 6
     * for an SD size of 0, else 9. Example: an online device with size -1 gets 9.
     */
    private void updatePlayerStatus() {
        if (timeRuleList.size() == 0) {
            int status = 9;
            if (mDeviceItem != null && mDeviceItem.is_open != 1 && !mIsPlaybackRunning) {
                status = 4;
            } else if (!(p2pConnected() || DeviceHelper.isOnline(mDeviceItem))) {
                status = 3;
            } else if (mSdCardSize == 0) {
                status = 6;
            }

            if (cameraPlayerView != null) {
                hideStatus();
                cameraPlayerView.setPlayerStatus(status);
            }

        }
    }

    /**
     * Sets buffering thresholds first, then resumes or shows the off state.
     */
    @Override
    public void onResume() {
        TGLog.d(TAG, "resume" + mIsPlaybackRunning);
        super.onResume();
        initializeFragmentState();
        // Order matters: the car value 5000 set next replaces the 2000 or 1000 set here.
        if (this.cameraPlayerView.isSinglePlayModeForSDCard()) {
            //副屏单屏2秒
            VideoBufferingConfigure.setMaxAdaptiveThreshold(2000);
        } else {
            VideoBufferingConfigure.setMaxAdaptiveThreshold(1000);
        }

        if (DeviceItemHelper.isCar(mDeviceItem)) {
            VideoBufferingConfigure.setMaxAdaptiveThreshold(5000);
            TGLog.i(TAG, "VideoBuffering car [setMaxAdaptiveThreshold ] 5000");
        }
        // The start threshold is 2000 for every device.
        VideoBufferingConfigure.setOffOnStartThreshold(2000);
        TGLog.i(TAG, "VideoBuffering [setMaxAdaptiveThreshold ] 1000");

        if (DeviceHelper.isOff(mDeviceItem)) {
            setPlaybackOff();
        } else {
            // Buffered playback data is dropped before resume when playback was running.
            if (mIsPlaybackRunning) {
                clearPlaybackBuffer();
            }
            resume();
            CameraBaseActivity cameraViewActivity = (CameraBaseActivity) getActivity();
            // The ad is requested only with SD space, a remote connection and no cloud service.
            if (getSdCardSize() > 0 && !cameraViewActivity.isLocalConnect()) {
                if (!DeviceHelper.hasCloudService(mDeviceItem)) {
                    getAd();
                }
            }
        }
    }

    /**
     * Only this class, not DeviceSdCardPlayBackFragment, clears the camera's playback buffer, and
     * only while the camera is connected.
     */
    private void clearPlaybackBuffer() {
        // P2P直播
        if (!(this instanceof DeviceSdCardPlayBackFragment)) {
            if (mCamera != null && mCamera.isConnected()) {
                mCamera.playback_clearBuffer();
            }

        }
    }

    /**
     * SD card playback picks days with a calendar.
     */
    @Override
    public PlayBackBaseFragment.DateUiStyle dateUiStyle() {
        return PlayBackBaseFragment.DateUiStyle.CALENDAR;
    }

    /**
     * Hooks for subclasses. The defaults here always show the no-card state, never force a record
     * request and never keep loading for an empty reply.
     */
    public boolean shouldDisplayNoSdCardState(int sdCardSize) {
        return true;
    }

    public boolean shouldRequestRecordListRegardlessOfSdCardState() {
        return false;
    }

    public boolean shouldKeepLoadingForEmptyRecordResponse() {
        return false;
    }

    /**
     * Reloads only for new data that moves the size from 0 or below to above 0, e.g. -999 to 32000
     * with force true.
     */
    public boolean shouldReloadRecordListAfterSdCardState(int oldSdCardSize, int newSdCardSize, boolean force) {
        return force && oldSdCardSize <= 0 && newSdCardSize > 0;
    }

    /**
     * Stores the new size through the base class and shows the no-card UI when it applies. It may
     * reload the list through the hook and refreshes the bottom bar.
     */
    @Override
    public void setSdCardSize(int sdCardSize, boolean newData) {
        // The old size is read before the base class overwrites it, so the reload hook can compare
        // both.
        int oldSdCardSize = this.mSdCardSize;
        super.setSdCardSize(sdCardSize, newData);
        TGLog.d(TAG, "[setSdCardSize] sdCardSize = " + sdCardSize + ", mSdCardSize = " + this.mSdCardSize
                + ",mRecordDay" + mRecordDay + ",newData = " + newData);
        // The no-card state covers sizes above -999 and at most 0: 0 or -1 show it, -999 shows
        // nothing here.
        boolean showNoSdCard = this.mSdCardSize <= 0 && this.mSdCardSize > -999
                && shouldDisplayNoSdCardState(this.mSdCardSize);
        if (showNoSdCard && this.playBackView != null) {
            hideLoadingStatus();
            this.playBackView.setBuyCloudServiceShow(false,
                    (cameraPlayerView != null && cameraPlayerView.isMultiChannels()));
            this.playBackView.setSdCardNone();
            TGLog.d(TAG, "[setSdCardSize] sd card size " + this.mSdCardSize);
        }
        // Status 6 is set only over a player whose status is not 0.
        if (cameraPlayerView != null && cameraPlayerView.getPlayerStatus() != 0 && showNoSdCard) {
            this.cameraPlayerView.setPlayerStatus(6);
        }
        // newData is passed as the force flag.
        if (shouldReloadRecordListAfterSdCardState(oldSdCardSize, this.mSdCardSize, newData)) {
            getRecordList(mRecordDay);
        }
        updateBottomControlVisibility();
    }

    /**
     * Ends loading after the SD card state could not be read, showing the empty state instead of a
     * spinner.
     */
    public void onSdCardStateLoadFailed() {
        TGLog.i(TAG, "[getRecordList] sdcard state load failed, finish loading");
        if (cameraPlayerView != null) {
            ActivityHelper.hideLoading(getActivity(), cameraPlayerView);
            cameraPlayerView.setLoadingVisibility(View.GONE);
        }
        showEmptyDataStatus();
    }

    /**
     * Play type 1 is reported for this fragment; onPlaybackRecordListResp logs it.
     */
    @Override
    public int getPlayType() {
        return 1;
    }

    /**
     * Clears the playback buffer first while a live stream runs, then stops live through the base
     * class.
     */
    @Override
    public void stopLive() {
        if (mCamera != null && mCamera.isRunningLiveVideo())
            clearPlaybackBuffer();
        super.stopLive();
    }

    /**
     * Keeps the playback object's device item in step with the fragment's.
     */
    @Override
    public void setDeviceItem(DeviceItem item) {
        super.setDeviceItem(item);
        if (mTGPlayback != null) {
            mTGPlayback.setDeviceItem(item);
        }
    }

    /**
     * Entry point of the download button. It refuses with a toast while a download runs, shows the
     * no-recording dialog without parts or running playback, and otherwise opens the duration
     * picker.
     */
    @Override
    public void onDownloadRecord() {
        TGLog.i(TAG, "onDownloadRecord called - timeRuleList size: " + timeRuleList.size() + ", downloadGroup enabled: " +
                (downloadGroup != null ? downloadGroup.isEnabled() : "null") + ", isDownloading: " + isDownloading);

        // Check if already downloading
        if (isDownloading) {
            TGLog.w(TAG, "onDownloadRecord: download already in progress, showing toast");
            Toast.makeText(getContext(), getString(com.welveto.custom.R.string.download_in_progress_message), Toast.LENGTH_SHORT).show();
            return;
        }

        // Check if there's recording in playback
        boolean hasRecording = false;
        // A recording counts as present when the camera status is normal and at least one time
        // part exists.
        if (isCameraNormalStatus() && !timeRuleList.isEmpty()) {
            hasRecording = true;
        }

        if (hasRecording && mIsPlaybackRunning && nowTimeValue > 0) {
            // There is recording (from timeline data)
            if (timeRuleList == null || timeRuleList.isEmpty()) {
                TGLog.e(TAG, "onDownloadRecord: timeRuleList is empty");
                return;
            }

            if (!mIsPlaybackRunning || nowTimeValue <= 0) {
                TGLog.e(TAG, "onDownloadRecord: no video playing - mIsPlayblackRunning=" + mIsPlaybackRunning + ", nowTimeValue=" + nowTimeValue);
                return;
            }

            // All checks passed, show duration picker dialog
            TGLog.i(TAG, "onDownloadRecord: all checks passed, showing duration picker");
            showDurationPickerDialog();
        } else {
            // No recording in playback
            showNoRecordingDialog();
        }
    }

    /**
     * The start second is captured when the dialog opens, so later ruler movement does not shift
     * the range. The picker starts at 30 s, and its choice goes to validateAndConfirmDownload with
     * that captured second.
     */
    public final void showDurationPickerDialog() {
        if (getContext() == null) {
            TGLog.e(TAG, "showDurationPickerDialog: context is null");
            return;
        }

        // Get playback start time (current position)
        String startTime = DateUtil.formatTimeHHmmss(nowTimeValue);
        TGLog.i(TAG, "showDurationPickerDialog: startTime=" + startTime + ", nowTimeValue=" + nowTimeValue);

        // Capture nowTimeValue at the time dialog is shown
        final int capturedTimeValue = nowTimeValue;

        // requireContext throws if the fragment has been detached since the context check above.
        DurationPickerDialog dialog = new DurationPickerDialog(requireContext());
        dialog.setDialogTitle(getString(com.welveto.custom.R.string.download_duration_select_title));
        dialog.setStartTime(startTime);
        dialog.setInitialDuration(30);

        // Kotlin function listener
        dialog.setOnDurationSelectedListener((Function1<Integer, Unit>) (durationSeconds) -> {
            // The Kotlin listener must return Unit.INSTANCE.
            TGLog.i(TAG, "Duration selected: " + durationSeconds + " seconds, capturedTimeValue = " + capturedTimeValue);
            invokeValidateAndConfirmDownload(this, capturedTimeValue, durationSeconds);
            return Unit.INSTANCE;
        });

        dialog.show();
        TGLog.i(TAG, "Duration picker dialog shown");
    }

    private void showDownloadProgressDialog() {
        // Create and show dialog
        downloadProgressDialog = new DownloadProgressDialog(requireContext());
        downloadProgressDialog.setCanceledOnTouchOutside(false);
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.setDimBehind(false);
        downloadProgressDialog.setGravity(Gravity.BOTTOM);
        downloadProgressDialog.show();

        TGLog.i(TAG, "Download progress dialog shown (non-cancelable)");
    }

    /**
     * Dismissible dialog used both when nothing plays and when the chosen range holds no
     * recording.
     */
    public void showNoRecordingDialog() {
        if (getContext() == null) return;

        AppAlertDialog errorDialog = new AppAlertDialog(requireContext());
        errorDialog.setCanceledOnTouchOutside(true);
        errorDialog.setCancelable(true);
        errorDialog.setDimBehind(false);
        errorDialog.setGravity(Gravity.BOTTOM);
        errorDialog.setTitle(getString(com.welveto.custom.R.string.download_no_recording_message));
        errorDialog.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        errorDialog.setPositiveButtonText(getString(com.welveto.custom.R.string.download_no_recording_button));
        errorDialog.setPositionListener(AppDialog::dismiss);
        errorDialog.show();

        TGLog.i(TAG, "No recording dialog shown");
    }

    /**
     * Non-cancelable confirmation. The title shows the duration and the range as HH:mm:ss, and
     * confirming runs onDownloadConfirmed with the same range.
     */
    public void showDownloadConfirmDialog(int startTime, int endTime, int duration) {
        if (getContext() == null) return;

        String startTimeStr = DateUtil.formatTimeHHmmss(startTime);
        String endTimeStr = DateUtil.formatTimeHHmmss(endTime);

        TGLog.i(TAG, "showDownloadConfirmDialog: " + startTimeStr + " - " + endTimeStr);

        AppAlertDialog dialog = new AppAlertDialog(requireContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setDimBehind(false);
        dialog.setGravity(Gravity.BOTTOM);
        dialog.setTitle(getString(com.welveto.custom.R.string.download_confirm_message, duration, startTimeStr, endTimeStr));
        dialog.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setPositiveButtonText(getString(com.welveto.custom.R.string.message_sure));
        dialog.setPositionListener(it -> {
            onDownloadConfirmed(startTime, endTime, it);
        });
        dialog.setNegativeButtonText(getString(com.welveto.custom.R.string.brirolin_cancel));
        dialog.setNegativeListener(it -> {
            TGLog.i(TAG, "Download cancelled by user");
            it.dismiss();
        });
        dialog.show();

        TGLog.i(TAG, "Download confirmation dialog shown");
    }

    /**
     * Checks that the range from startTime to startTime + duration overlaps at least one part.
     * Example: part 100–200 overlaps 190–220 because 100 < 220 and 200 > 190. It does not overlap
     * 200–230, since 200 > 200 fails.
     */
    public final void validateAndConfirmDownload(int startTime, int durationSeconds) {

        int endTime = startTime + durationSeconds;
        TGLog.i(TAG, "validateAndConfirmDownload: start=" + startTime + ", end=" + endTime + ", duration=" + durationSeconds);


        // Check if selected time range overlaps with any recording part
        boolean hasOverlap = false;
        for (TimeRuleView.TimePart timePart : timeRuleList) {
            if (timePart.startTime < endTime && timePart.endTime > startTime) {
                TGLog.i(TAG, "Found recording: " + timePart.startTime + " - " + timePart.endTime);
                hasOverlap = true;
                break;
            }
        }


        if (!hasOverlap) {
            TGLog.w(TAG, "No recording found in selected time range");
            showNoRecordingDialog();
            return;
        }


        TGLog.i(TAG, "Recording found, showing confirmation dialog");
        showDownloadConfirmDialog(startTime, endTime, durationSeconds);
    }

    /**
     * Dismisses the dialog, then requires a connected facade and legacy storage permission.
     * Without permission, the callback passed to the permission check calls
     * checkStoragePermissionAndDownload with the same range.
     */
    public void onDownloadConfirmed(int startTime, int endTime, AppAlertDialog dialog) {
        TGLog.i(TAG, "Download confirmed by user");
        dialog.dismiss();

        // Check device connection using facade directly
        if (deviceFacade == null || !deviceFacade.connected()) {
            TGLog.e(TAG, "Device not connected, cannot download");
            Toast.makeText(getContext(), getString(com.welveto.custom.R.string.download_record_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        // Check permissions before download
        if (!PermissionUtil.isLegacyStoragePermissionGranted(requireActivity())) {
            // Both texts are read from getContext, which must still be attached here.
            String title = getContext().getString(com.welveto.custom.R.string.no_storage_permission_to_finish);
            String desc = getContext().getString(com.welveto.custom.R.string.enable_permission_storage);
            new PermissionUtil(requireActivity()).checkLegacyStoragePermission(() -> {
                checkStoragePermissionAndDownload(startTime, endTime);
            }, title, desc);
            TGLog.i(TAG, "Checking permissions before download");
            return;
        }

        // Start download - check device type
        if (DeviceItemHelper.isCar(mDeviceItem)) {
            // Car device - send command and wait for callback before downloading
            sendSetSdRecChnCommand(startTime, endTime);
        } else {
            // Non-car device - start download immediately
            startDownloadByTimeRange(startTime, endTime);
        }
    }

    /**
     * Same car and non-car split as the end of onDownloadConfirmed, reached from the permission
     * callback.
     */
    public void checkStoragePermissionAndDownload(int startTime, int endTime) {
        // Permission granted, start download based on device type
        if (DeviceItemHelper.isCar(mDeviceItem)) {
            // Car device - send command and wait for callback before downloading
            sendSetSdRecChnCommand(startTime, endTime);
        } else {
            // Non-car device - start download immediately
            startDownloadByTimeRange(startTime, endTime);
        }
    }


    /**
     * Static accessors and relays used by the downloader callbacks and the picker listener below
     * to read and update this fragment's counters and run its UI steps.
     */
    public static int getExpectedDownloadCount(SdCardPlayBackFragment fragment) {
        return fragment.expectedDownloadCount;

    }

    public static void setCompletedDownloadCount(SdCardPlayBackFragment fragment, int count) {
        fragment.completedDownloadCount = count;

    }

    public static int getCompletedDownloadCount(SdCardPlayBackFragment fragment) {
        return fragment.completedDownloadCount;

    }

    public static void setSuccessDownloadCount(SdCardPlayBackFragment fragment, int count) {
        fragment.successDownloadCount = count;

    }

    public static int getSuccessDownloadCount(SdCardPlayBackFragment fragment) {
        return fragment.successDownloadCount;

    }

    public static void setFailedDownloadCount(SdCardPlayBackFragment fragment, int count) {
        fragment.failedDownloadCount = count;

    }

    public static int getFailedDownloadCount(SdCardPlayBackFragment fragment) {
        return fragment.failedDownloadCount;

    }

    public static void setDownloadedDuration(SdCardPlayBackFragment fragment, long duration) {
        fragment.downloadedDuration = duration;
    }

    public static long getDownloadedDuration(SdCardPlayBackFragment fragment) {
        return fragment.downloadedDuration;
    }

    public static long getTotalDownloadDuration(SdCardPlayBackFragment fragment) {
        return fragment.totalDownloadDuration;
    }

    public static void invokeDownloadProgress(SdCardPlayBackFragment fragment, int progress) {
        fragment.postDownloadProgress(progress);
    }

    public static void invokeDownloadFinish(SdCardPlayBackFragment fragment, int successCount, int failedCount) {
        fragment.downloadFinish(successCount, failedCount);
    }

    public static void invokeValidateAndConfirmDownload(SdCardPlayBackFragment fragment, int startTime, int durationSeconds) {
        fragment.validateAndConfirmDownload(startTime, durationSeconds);
    }

    public static void invokeCloseAd(SdCardPlayBackFragment fragment) {
        fragment.closeAd();
    }


    // Handle TCI_CMD_SET_SD_REC_CHN callback
    @Override
    public void receiveData(int ioctrlType, byte[] data) {
        // The base class sees the data first. Afterwards every type is forwarded to the playback
        // object when it is a CameraPlayback.
        super.receiveData(ioctrlType, data);

        // Type 1 is the reply awaited by the car download flow.
        if (ioctrlType == 1) {  // TCI_CMD_SET_SD_REC_CHN callback
            TGLog.i(TAG, "Received TCI_CMD_SET_SD_REC_CHN callback, type=" + ioctrlType);

            // Only a reply that arrives while waiting starts the pending download. The timeout is
            // cancelled and the flag cleared first, so onDownloadCommandTimeout finds nothing to
            // do.
            if (waitingForSdRecordCallback) {
                // Cancel timeout
                if (downloadTimeoutRunnable != null) {
                    mainHandler.removeCallbacks(downloadTimeoutRunnable);
                    downloadTimeoutRunnable = null;
                }
                waitingForSdRecordCallback = false;

                // Hide loading
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> hideActivityLoading());
                }

                // Start download immediately
                if (pendingDownloadStart >= 0 && pendingDownloadEnd >= 0) {
                    // The pending bounds are copied and reset to -1 before starting, so a repeated
                    // reply cannot start the same range twice.
                    int start = pendingDownloadStart;
                    int end = pendingDownloadEnd;
                    pendingDownloadStart = -1;
                    pendingDownloadEnd = -1;
                    TGLog.i(TAG, "Callback received, starting download: " + start + " - " + end);
                    startDownloadByTimeRange(start, end);
                } else {
                    TGLog.w(TAG, "Callback received but no pending download");
                }
            } else {
                TGLog.w(TAG, "Received callback but not waiting for it");
            }
        }

        // Forward to CameraPlayback for handling
        if (mTGPlayback != null && mTGPlayback instanceof CameraPlayback) {
            ((CameraPlayback) mTGPlayback).receiveIOCtrlData(ioctrlType, data);
        }
    }

    /**
     * onStart and onResume both run initializeFragmentState, which only refreshes the download
     * button and reuses a connected facade.
     */
    @Override
    public void onStart() {
        TGLog.d(TAG, "onStart");
        super.onStart();
        initializeFragmentState();
    }

    /**
     * Views are removed before the base stop.
     */
    @Override
    public void onStop() {
        TGLog.d(TAG, "onStop");
        removeView();
        super.onStop();
    }

    /**
     * Playback is marked not running after the base destroy, so a later autoScrollFunc call ends
     * the tick chain.
     */
    @Override
    public void onDestroy() {
        removeView();
        super.onDestroy();
        TGLog.d(TAG, "onDestroy====");
        mIsPlaybackRunning = false;
        TGLog.i(TAG, "mIsPlayblackRunning3 ");
    }

    /**
     * Handles the portrait video header. With it, the event list shows only for car, low-power and
     * new-app devices with events, and the view sits below dateContainer. Without it, the list and
     * date view hide, the layout rule is removed and the time parts are pushed again.
     */
    @Override
    public void showPlaybackControl(boolean hasPortVideoHead) {

        if (playBackView == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playBackView.getLayoutParams();
        if (hasPortVideoHead) {
            if (eventList.size() > 0) {
                if (DeviceHelper.isCar(mDeviceItem)
                        || DeviceItemHelper.isPureLowPowerDevice(mDeviceItem)
                        || DeviceItemHelper.isSupportNewApp(mDeviceItem, true)) {
                    playBackView.show();
                }
            }
            showDateView();
            lp.addRule(RelativeLayout.BELOW, com.tg.app.R.id.dateContainer);
            playBackView.showIndicatorLayout();
        } else {
            playBackView.hide();
            hideDateView();
            lp.removeRule(RelativeLayout.BELOW);
            playBackView.setTimePartList(timeRuleList);
            playBackView.setBuyCloudServiceHidden(true);
            playBackView.setTimeVisible(View.GONE);
        }
    }

    /**
     * Each player status change re-evaluates the screenshot, recording, download and speed
     * buttons.
     */
    @Override
    public void setCameraPlayerStatus(final int mPlayerStatus) {
        super.setCameraPlayerStatus(mPlayerStatus);
        this.updateScreenshotGroup();
        this.updateScreenCapGroup();
        this.updateDownloadGroup();
        this.updateSpeedGroup();
    }

    /**
     * Sets the pause flag and drops all main-handler callbacks in both directions. Pausing also
     * removes the tick and runs the full pause. Resuming tells the playback object to resume and
     * sets the ruler to the cursor with the play flag.
     */
    @Override
    public void playBackControl(boolean isPause) {
        this.isPlaybackPause = isPause;
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        if (isPause) {
            this.mPlaybackRunnableHelper.removeAutoScrollRunnable();
            getTGPlayback().onPause();
            onPlaybackPause();
        } else {
            getTGPlayback().onResume();
            playBackView.setCurrentTime(nowTimeValue, true);
        }

        this.updateScreenCapGroup();
        this.updateSpeedGroup();
    }

    /**
     * Sets up the download views, shows loading and picks the first state. A foreign ICCID gives
     * no video and a closed device status 4. An SD size from -998 to 0 gives the no-card UI;
     * anything else requests the record list. Car devices on a local connection also switch
     * resolution and enable dynamic frame intervals, and the download facade is prepared last.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TGLog.i(TAG, "=== DEBUG: SdCardPlayBackFragment onViewCreated - NEW CODE ACTIVE ===");
        super.onViewCreated(view, savedInstanceState);

        // Initialize download progress views
        initDownloadProgressViews();

        // The screenshot and recording buttons are always visible here; only their enabled state
        // changes later.
        updateBottomControlVisibility();
        this.screenshotGroup.setVisibility(View.VISIBLE);
        this.screenCapGroup.setVisibility(View.VISIBLE);
        this.updateSpeedGroup();
        TGLog.i("回放生命周期", "onViewCreated2");
        showLoadingStatus();

        // DEBUG: 添加調試代碼
        TGLog.i(TAG, "onViewCreated: Adding test download functionality");

        // Loading stays visible when the SD size is -999 or there is no connection.
        if (this.mSdCardSize == -999 || !ActivityHelper.connectEx(
                (CameraBaseActivity) getActivity(), this.mCamera)) {
            showLoadingStatus();
        }
        updateMediaBuffer();

        // The UI helper's scrolled flag selects the branches below.
        boolean containsEvent = this.mDeviceUIHelper != null && mDeviceUIHelper.isScrolled();
        boolean isWifiDevice = isWifiDevice(mDeviceItem);

        if (DeviceHelper.isDeviceForeignIccid(mDeviceItem)) {
            this.setVideoNone();
        } else if ((this.mDeviceItem != null) && (this.mDeviceItem.is_open != 1)) {
            this.cameraPlayerView.setPlayerStatus(4);
        } else if (containsEvent && this.mSdCardSize == 0 && !shouldRequestRecordListRegardlessOfSdCardState()) {
            hideLoadingStatus();
            this.cameraPlayerView.setPlayerStatus(6);
            this.playBackView.setBuyCloudServiceShow(false,
                    (cameraPlayerView != null && cameraPlayerView.isMultiChannels()));
            this.playBackView.setSdCardNone();
        } else if (!shouldRequestRecordListRegardlessOfSdCardState() && this.mSdCardSize <= 0 && this.mSdCardSize > -999) {
            hideLoadingStatus();

            this.playBackView.setBuyCloudServiceShow(false,
                    (cameraPlayerView != null && cameraPlayerView.isMultiChannels()));
            this.playBackView.setSdCardNone();

        } else {
            // Wi-Fi devices with the scrolled flag set also show the player loading indicator
            // after the request.
            getRecordList(this.mRecordDay);
            if (containsEvent && isWifiDevice)
                ActivityHelper.showLoading(getActivity(), this.cameraPlayerView);
        }
        TGLog.i("回放生命周期", "onViewCreated1 ");

        if ((DeviceHelper.isCar(mDeviceItem)) &&
                ActivityHelper.isLocalConnect(getActivity())) {
            //直连卡
            ((CameraViewActivity) getActivity()).changeResolutionForSdCardLocalConnect();

            // Dynamic frame intervals are switched on only for a locally connected car device.
            VideoBufferingConfigure.setEnableDynamicFrameInterval(true);
        }

        updateDownloadGroup();

        // 初始化设备连接，以便在实际下载时复用
        initDeviceFacade();
    }

    /**
     * Initialize fragment state when the fragment is started or resumed
     */
    public final void initializeFragmentState() {
        // Runs on every start and resume, so it only refreshes the button and reuses an existing
        // connection.
        TGLog.i(TAG, "initializeFragmentState: Initializing fragment state");

        // Update UI elements
        updateDownloadGroup();


        // Initialize device connection for download functionality
        initDeviceFacade();

        TGLog.i(TAG, "initializeFragmentState: Fragment state initialized");
    }

    /**
     * The bar is hidden in landscape or without SD space. The change is posted to the UI thread
     * because setSdCardSize calls this too.
     */
    private void updateBottomControlVisibility() {
        if (bottomControlView != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomControlView.setVisibility((isLandscape || mSdCardSize <= 0) ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * Get device connection for download operations
     */
    public final void initDeviceFacade() {
        // 如果已经有连接好的 facade，直接返回
        if (deviceFacade != null && deviceFacade.connected()) {
            TGLog.i(TAG, "getDeviceFacade: using existing connected facade");
            return;
        }

        // 否则获取新的下载用 facade 并连接
        deviceFacade = DeviceFacadeHub.getInstance().getDeviceFacade(mDeviceItem.uuid, CameraHub.getInstance().isEnableLocalApConnect());

        // The facade comes from DeviceFacadeHub by device uuid and the hub's local AP flag, so
        // mDeviceItem must be set. connect() is called only when the facade is not already
        // connected.
        if (deviceFacade != null) {
            if (!deviceFacade.connected()) {
                TGLog.i(TAG, "getDeviceFacade: connecting to device");
                deviceFacade.connect();
            }
            TGLog.i(TAG, "getDeviceFacade: facade ready, connected=" + deviceFacade.connected());
        } else {
            TGLog.e(TAG, "getDeviceFacade: failed to get device facade");
        }
    }

    /**
     * Requests the ad on an IO thread and handles the reply on the main thread. A closed ad hides
     * and drops adView; otherwise the text and URL are filled and the view shows only in portrait.
     * The click listener is attached to the current adView straight away, before the reply.
     */
    public final void getAd() {
        TGHttp.getInstance()
                .getAd(buildAdParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<AdBean>() {
                    @Override
                    public void onSuccess(AdBean adBean) {

                        if (adBean != null) {
                            if (adBean.isClosed()) {
                                if (adView != null) {
                                    adView.setVisibility(View.GONE);
                                }
                                adView = null;
                                return;
                            }
                            if (adView != null) {
                                adView.setContentText(adBean.getText());
                                adView.setUrl(adBean.getUrl());
                                int orientation = getResources().getConfiguration().orientation;
                                boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
                                adView.setVisibility((isLandscape) ? View.GONE : View.VISIBLE);
                            }
                        }

                    }
                });


        // A content click opens the served URL with the device's id and uuid; the close button
        // reports the closing to the server.
        if (adView != null) {
            adView.setAdClickListener(new CloudAdView.OnAdClickListener() {
                @Override
                public void onAdContentClick(String url) {
                    if (mDeviceItem != null) {
                        UriUtil.openServePlay(getActivity(), url, mDeviceItem.id, mDeviceItem.uuid, 0, 0);
                    }
                }

                @Override
                public void onAdCloseBtnClick() {
                    invokeCloseAd(SdCardPlayBackFragment.this);
                }
            });
        }


    }

    /**
     * Reports the closing and drops adView once the server confirms.
     */
    public final void closeAd() {
        TGHttp.getInstance()
                .adClose(buildAdParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    public void onSuccess(String data) {
                        adView = null;
                    }
                });
    }

    /**
     * device_id plus fixed type and scene values identify this placement for both ad calls.
     */
    @NonNull
    public final HashMap<String, String> buildAdParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(mDeviceItem.id));
        params.put("type", "CLOUD_SERVICE_STORAGE");
        params.put("scene", "playing_video_in_sd_card");
        return params;
    }


    /**
     * Car devices with 4G remote playback always play channel 1, whatever the caller passed; all
     * other devices keep the given channel.
     */
    public final void startPlaybackAt(long startOffset, boolean force, int channel) {
        if (DeviceItemHelper.isCar(mDeviceItem) && DeviceItemHelper.isSupport4GRemotePlayback(mDeviceItem)) {
            //行车卡录像远程连接需要使用辅码流
            channel = 1;
            TGLog.i(TAG, "行车卡录像远程连接需要使用辅码流 channel设置成1");
        }
        mTGPlayback.playbackRecord(startOffset, force, channel);
    }

    public boolean p2pConnected() {
        return this.mCamera != null && this.mCamera.isConnected();
    }

    private void logPlayback(String message) {
        TGLog.i("播放逻辑", message);
    }

    /**
     * Download the recording between the given seconds of the record day
     */
    public final void startDownloadByTimeRange(final int startTimeSeconds, final int endTimeSeconds) {
        // Reads mDeviceItem once and stops when it is null before handing off.
        final DeviceItem deviceItem = mDeviceItem;
        if (deviceItem == null) {
            TGLog.e(TAG, "startDownloadRecordByTimeRange: mDeviceItem is null");
            return;
        }

        startDownloadWithFacade(startTimeSeconds, endTimeSeconds);
    }

    /**
     * Start download with the connected deviceFacade
     */
    public final void startDownloadWithFacade(final int startTimeSeconds, final int endTimeSeconds) {
        // A missing or disconnected facade ends the attempt at once. It clears isDownloading, so a
        // car download that reached this point after the device reply does not stay locked.
        if (deviceFacade == null || !deviceFacade.connected()) {
            TGLog.e(TAG, "Device not connected, cannot download");
            isDownloading = false;
            updateDownloadGroup();
            Toast.makeText(getContext(), getString(com.welveto.custom.R.string.download_record_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        TGLog.i(TAG, "Using existing deviceFacade for download, connected=" + deviceFacade.connected());

        // Set download state and show progress
        isDownloading = true;
        // The counters are reset before the progress ring shows, so progress from an earlier
        // download cannot leak in.
        expectedDownloadCount = 0;
        completedDownloadCount = 0;
        successDownloadCount = 0;
        failedDownloadCount = 0;
        // Example: a 30 s range gives 30000 ms.
        totalDownloadDuration = (endTimeSeconds - startTimeSeconds) * 1000L; // Convert seconds to milliseconds
        downloadedDuration = 0;

        TGLog.i(TAG, "startDownloadRecordByTimeRange: isDownloading=true, totalDuration=" + totalDownloadDuration + "ms");
        postShowDownloadProgressUi();

        // Convert the day seconds to timestamps in the device time zone
        DateFormat dateFormat = (DateFormat) TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone();
        // The format is cloned before the device time zone is set, so the change stays on this
        // copy. Both ends are parsed on mRecordDay.
        dateFormat.setTimeZone(mTimeZone);
        String startTimeStr = String.format("%s %s", mRecordDay, DateUtil.formatTimeHHmmss(startTimeSeconds));
        String endTimeStr = String.format("%s %s", mRecordDay, DateUtil.formatTimeHHmmss(endTimeSeconds));
        long startTime = TimeUtils.string2Millis(startTimeStr, dateFormat);
        long endTime = TimeUtils.string2Millis(endTimeStr, dateFormat);

        TGLog.i(TAG, "Download time range: " + startTime + " - " + endTime + " (" + startTimeStr + " - " + endTimeStr + ")");

        // Create downloader
        DeviceStorageDownloader downloader = new DeviceStorageDownloader(requireContext(), deviceFacade);
        // The state callback only logs; returning null satisfies the Kotlin function type.
        downloader.setOnStateChanged(downloading -> {
            TGLog.i(TAG, "DeviceStorageDownloader setOnStateChanged downloading = " + downloading);
            return null;
        });

        DeviceStoragePlayback.Index index;

        // onComplete runs once per channel, onStart resets the ring to 0 and onDurationUpdate
        // drives progress before completion.
        downloader.setStatusObserver(new DeviceScreenRecord.RecordStatusObserver() {

            @Override
            public void onComplete(boolean success, @NonNull String path) {
                TGLog.i(TAG, "DeviceStorageDownloader onComplete success = " + success + ", path = " + path);

                // Completion callbacks from several channels update the counters under the
                // fragment's lock. Example: with 3 expected, the second completion reports 66% and
                // the third 100% plus the result.
                synchronized (SdCardPlayBackFragment.this) {
                    setCompletedDownloadCount(SdCardPlayBackFragment.this, getCompletedDownloadCount(SdCardPlayBackFragment.this) + 1);
                    if (success) {
                        setSuccessDownloadCount(SdCardPlayBackFragment.this, getSuccessDownloadCount(SdCardPlayBackFragment.this) + 1);
                    } else {
                        setFailedDownloadCount(SdCardPlayBackFragment.this, getFailedDownloadCount(SdCardPlayBackFragment.this) + 1);
                    }

                    TGLog.i(TAG, "Download progress: " + getCompletedDownloadCount(SdCardPlayBackFragment.this) + "/" + getExpectedDownloadCount(SdCardPlayBackFragment.this) +
                            " (success=" + getSuccessDownloadCount(SdCardPlayBackFragment.this) + ", failed=" + getFailedDownloadCount(SdCardPlayBackFragment.this) + ")");

                    // Calculate progress based on expected download count
                    if (getExpectedDownloadCount(SdCardPlayBackFragment.this) > 0) {
                        int progress = (getCompletedDownloadCount(SdCardPlayBackFragment.this) * 100) / getExpectedDownloadCount(SdCardPlayBackFragment.this);
                        invokeDownloadProgress(SdCardPlayBackFragment.this, progress);
                    }

                    // Once every expected channel has completed, progress is forced to 100 and the
                    // success and failure counts go to downloadFinish.
                    if (getCompletedDownloadCount(SdCardPlayBackFragment.this) >= getExpectedDownloadCount(SdCardPlayBackFragment.this)) {
                        // All downloads completed
                        TGLog.i(TAG, "All downloads completed");
                        // 确保进度设置为100%
                        invokeDownloadProgress(SdCardPlayBackFragment.this, 100);
                        invokeDownloadFinish(SdCardPlayBackFragment.this, getSuccessDownloadCount(SdCardPlayBackFragment.this), getFailedDownloadCount(SdCardPlayBackFragment.this));
                    }
                }
            }

            @Override
            public void onStart() {
                TGLog.i(TAG, "DeviceStorageDownloader onStart");
                // 确保进度设置为0
                invokeDownloadProgress(SdCardPlayBackFragment.this, 0);
            }

            @Override
            public void onDurationUpdate(long duration) {
                // 当录像持续时间更新时调用，duration单位是毫秒
                setDownloadedDuration(SdCardPlayBackFragment.this, duration);

                // 根据播放时间计算进度
                if (getTotalDownloadDuration(SdCardPlayBackFragment.this) > 0) {
                    // Duration-based progress stops at 99, so only the completion path shows 100.
                    // For example, 15000 of 30000 ms gives 50.
                    int progress = (int) ((getDownloadedDuration(SdCardPlayBackFragment.this) * 100) / getTotalDownloadDuration(SdCardPlayBackFragment.this));
                    progress = Math.min(progress, 99); // 限制最大值为99，留100给完成时
                    invokeDownloadProgress(SdCardPlayBackFragment.this, progress);
                }
            }
        });

        // The index holds the start and end in milliseconds, two zero fields and the start again
        // in seconds.
        index = new DeviceStoragePlayback.Index(
                startTime,
                endTime,
                0,
                0,
                startTime / 1000L
        );

        TGLog.i(TAG, "Starting download with time range: start=" + startTime + ", end=" + endTime);

        // Channels and sizes are resolved before the download begins.
        startDownloadWithResolutions(downloader, index);
    }

    /**
     * Start download with the resolution of each channel
     */
    public final void startDownloadWithResolutions(DeviceStorageDownloader downloader, DeviceStoragePlayback.Index index) {
        // 1. Get all video resolutions
        Map<Integer, int[]> resolutions = getAllVideoResolutions();

        // If no resolutions available, use default
        if (resolutions.isEmpty()) {
            // An empty map gets one entry, channel 0 at 1920x1080.
            TGLog.w(TAG, "No video resolutions available, using default");
            resolutions.put(0, new int[]{1920, 1080}); // Default resolution
        }

        TGLog.i(TAG, "Available resolutions: " + resolutions.size() + " channels");
        for (Map.Entry<Integer, int[]> entry : resolutions.entrySet()) {
            int[] resolution = entry.getValue();
            TGLog.i(TAG, "Channel " + entry.getKey() + ": " + resolution[0] + "x" + resolution[1]);
        }

        // 2. Build channel size map
        Map<Integer, Pair<Integer, Integer>> channelSizeMap = new HashMap<>();
        // Only channels with both dimensions above 0 are downloaded. The first valid one in the
        // map's iteration order becomes defaultSize.
        Pair<Integer, Integer> defaultSize = null;

        for (Map.Entry<Integer, int[]> entry : resolutions.entrySet()) {
            int videoChannel = entry.getKey();
            int[] resolution = entry.getValue();
            if (resolution[0] > 0 && resolution[1] > 0) {
                Pair<Integer, Integer> size = new Pair<>(resolution[0], resolution[1]);
                channelSizeMap.put(videoChannel, size);
                if (defaultSize == null) {
                    defaultSize = size;
                }
                TGLog.i(TAG, "Added to channelSizeMap: channel=" + videoChannel + ", size=" + size.getFirst() + "x" + size.getSecond());
            }
        }

        // When no channel is valid, the download ends as one failure.
        if (defaultSize == null) {
            TGLog.e(TAG, "No valid resolution found");
            downloadFinish(0, 1);
            return;
        }

        // 3. Set expected download count
        expectedDownloadCount = channelSizeMap.size();
        TGLog.i(TAG, "Expected download count: " + expectedDownloadCount);

        // Progress and completion compare against the number of valid channels set just above; the
        // download starts from camera index 0.
        int downloadCameraIndex = 0;

        // 4. Start download
        TGLog.i(TAG, "Starting download with cameraIndex=" + downloadCameraIndex);
        TGLog.i(TAG, "channelSizeMap contains " + channelSizeMap.size() + " channels");
        TGLog.i(TAG, "Default size: " + defaultSize.getFirst() + "x" + defaultSize.getSecond());

        // Files go to DCIM on external storage. An exception thrown by startDownload ends the
        // download as one failure.
        try {
            downloader.startDownload(
                    index,
                    downloadCameraIndex,
                    defaultSize,
                    channelSizeMap,
                    new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM),
                    downloadedFiles -> {
                        // Takes a path from each result's text: the part after "file=" up to the
                        // next ")" or the end. For example, "R(file=/a/b.mp4)" yields "/a/b.mp4".
                        // All paths then go to the media scanner in one request; success and
                        // failure counts come from onComplete instead.
                        TGLog.i(TAG, "Download completed with " + downloadedFiles.size() + " results");

                        // MediaScannerConnection.scanFile
                        List<String> filePaths = new ArrayList<>();
                        for (int i = 0; i < downloadedFiles.size(); i++) {
                            Object result = downloadedFiles.get(i);
                            TGLog.i(TAG, "Result " + i + ": " + result);

                            // Extract file path from result
                            String resultStr = result.toString();
                            if (resultStr.contains("file=")) {
                                int start = resultStr.indexOf("file=") + 5;
                                int end = resultStr.indexOf(")", start);
                                if (end == -1) end = resultStr.length();
                                String filePath = resultStr.substring(start, end);
                                TGLog.i(TAG, "Downloaded file: " + filePath);
                                filePaths.add(filePath);

                                // Check if file exists
                                File file = new File(filePath);
                                if (file.exists()) {
                                    TGLog.i(TAG, "File exists, size: " + file.length() + " bytes");
                                }
                            }
                        }

                        // Notify media scanner for all files at once
                        if (!filePaths.isEmpty()) {
                            notifyMediaScanner(filePaths);
                        }
                        return null;
                    }
            );
        } catch (Exception e) {
            TGLog.e(TAG, "Error starting download", e);
            downloadFinish(0, 1);
        }
    }

    /**
     * Download complete callback
     */
    public final void downloadFinish(int successCount, int failedCount) {
        // 确保在主线程中更新 UI
        if (getView() != null && isAdded()) {
            // With a view present the result is shown on the view's thread. Otherwise only
            // isDownloading and the progress UI are reset, without a toast or a button refresh.
            getView().post(() -> {
                showDownloadResult(failedCount, successCount);
            });
        } else {
            TGLog.w(TAG, "downloadFinish: Fragment view is null or not added, skipping UI update");
            // 即使Fragment已停止，也要更新下载状态
            isDownloading = false;
            postHideDownloadProgressUi();
        }
    }

    /**
     * Show download result to user
     */
    public final void showDownloadResult(int failedCount, int successCount) {

        // Three outcomes: no failures and at least one success; no success at all, which also
        // covers 0 and 0; or a partial result that lists both counts.
        postHideDownloadProgressUi();
        String message;
        if (failedCount == 0 && successCount > 0) { //ok
            message = getString(com.welveto.custom.R.string.download_record_succeed);
        } else if (successCount == 0) {
            message = getString(com.welveto.custom.R.string.download_record_failed);
        } else {
            message = getString(com.welveto.custom.R.string.download_record_partial_success, successCount, failedCount);
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

        TGLog.i(TAG, "Download result: " + message);

        // Clearing isDownloading before updateDownloadGroup lets that call enable the button
        // again.
        isDownloading = false;
        updateDownloadGroup();

        TGLog.i(TAG, "Download finished: success=" + successCount + ", failed=" + failedCount + ", isDownloading=false");
    }

    /**
     * Hide/show download progress UI on the UI thread
     */
    public final void postHideDownloadProgressUi() {
        // Both posters do nothing once the fragment is detached.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(this::hideDownloadProgressUi);
    }

    public final void postShowDownloadProgressUi() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(this::showDownloadProgressUi);
    }

    /**
     * Update download progress from callback
     */
    public final void postDownloadProgress(int progress) {
        // Progress from downloader threads is moved to the UI thread; a detached fragment drops
        // it.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> updateDownloadProgress(progress));
    }

    /**
     * Update download progress in UI
     */
    public final void updateDownloadProgress(int progress) {
        // Update progress ring
        if (downloadProgressBar != null) {
            // The ring takes the value 0–100 computed by the callbacks.
            downloadProgressBar.setProgress(progress);
        }
        TGLog.d(TAG, "updateDownloadProgress: " + progress + "%");
    }

    /**
     * Send TCI_CMD_SET_SD_REC_CHN command (for car device)
     */
    public final void sendSetSdRecChnCommand(final int startTimeSeconds, final int endTimeSeconds) {
        // A request during any running download is refused with a toast.
        if (isDownloading) {
            TGLog.w(TAG, "sendSetSdRecChnCommand: download already in progress, showing toast");
            Toast.makeText(getContext(), getString(com.welveto.custom.R.string.download_in_progress_message), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The command carries only the start second; the end is kept for the download that
            // follows the reply.
            byte[] data = buildSdRecordCommand(startTimeSeconds);

            TGLog.i(TAG, "Sending TCI_CMD_SET_SD_REC_CHN command, data length: " + data.length);

            // Set waiting flag and store pending download
            isDownloading = true;
            // isDownloading was set just before this flag, which also freezes the ruler and lists
            // while the reply is awaited.
            waitingForSdRecordCallback = true;
            pendingDownloadStart = startTimeSeconds;
            pendingDownloadEnd = endTimeSeconds;

            // Show progress
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> onDownloadCommandSent());
            }

            // Set timeout (30 seconds)
            downloadTimeoutRunnable = () -> onDownloadCommandTimeout();
            // The timeout runs on mainHandler, so it survives the TGThreadPool handler clears done
            // during playback.
            mainHandler.postDelayed(downloadTimeoutRunnable, 30000);

            // Send command using DeviceFacade
            deviceFacade.getCameraDoNotUseMe().sendIOCtrl(TciCmd.TCI_CMD_SET_SD_REC_CHN, data);

            TGLog.i(TAG, "TCI_CMD_SET_SD_REC_CHN command sent, waiting for callback...");

        } catch (Exception e) {
            // Any exception, including one from a missing facade, resets the waiting state. The
            // timeout, if already posted, later finds waitingForSdRecordCallback false and does
            // nothing.
            TGLog.e(TAG, "Error sending TCI_CMD_SET_SD_REC_CHN command", e);
            waitingForSdRecordCallback = false;
            pendingDownloadStart = -1;
            pendingDownloadEnd = -1;
            isDownloading = false;
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> onDownloadSendFailed());
            }
        }
    }

    /**
     * Build SD record command for TCI_CMD_SET_SD_REC_CHN
     * 
     * @param timeSeconds Time in seconds from midnight
     * @return Command byte array (24 bytes, Little Endian)
     */
    @NonNull
    public final byte[] buildSdRecordCommand(int timeSeconds) {
        // Little-endian, 24 bytes in all: three 4-byte ints, a 2-byte year, six single bytes for
        // month, day, weekday, hour, minute and second, and a final 4-byte 0.
        ByteBuffer byteBuffer = ByteBuffer.allocate(24);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        byteBuffer.putInt(1);

        byteBuffer.putInt(0x10);

        byteBuffer.putInt(1);

        // Convert day time to a date in the device time zone
        DateFormat dateFormat = (DateFormat) TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone();
        dateFormat.setTimeZone(mTimeZone);
        // The second is read as a time on mRecordDay in the device time zone, e.g. 3661 gives
        // 01:01:01 on that day.
        String dateTimeStr = String.format("%s %s", mRecordDay, DateUtil.formatTimeHHmmss(timeSeconds));

        try {
            Date date = dateFormat.parse(dateTimeStr);
            Calendar calendar = Calendar.getInstance(mTimeZone);
            calendar.setTime(date);

            byteBuffer.putShort((short) calendar.get(Calendar.YEAR)); // year
            // Calendar months start at 0 and DAY_OF_WEEK runs 1–7 from Sunday, so the month goes
            // out as 1–12 and the weekday as 0–6 with Sunday as 0.
            byteBuffer.put((byte) (calendar.get(Calendar.MONTH) + 1)); // month (1-based)
            byteBuffer.put((byte) calendar.get(Calendar.DAY_OF_MONTH)); // day
            byteBuffer.put((byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1)); // wday
            byteBuffer.put((byte) calendar.get(Calendar.HOUR_OF_DAY)); // hour
            byteBuffer.put((byte) calendar.get(Calendar.MINUTE)); // min
            byteBuffer.put((byte) calendar.get(Calendar.SECOND)); // sec

            TGLog.i(TAG, "buildTcisPlayRecordData: " + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) +
                    "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) +
                    ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + ", wday=" + (calendar.get(Calendar.DAY_OF_WEEK) - 1));

        } catch (Exception e) {
            // A parse failure still writes all eight date bytes, so the caller always sends a full
            // 24-byte command.
            TGLog.e(TAG, "Error parsing date: " + dateTimeStr, e);
            // Fill with default values if parsing fails
            byteBuffer.putShort((short) 2025);
            byteBuffer.put((byte) 1);
            byteBuffer.put((byte) 1);
            byteBuffer.put((byte) 0);
            byteBuffer.put((byte) 0);
            byteBuffer.put((byte) 0);
            byteBuffer.put((byte) 0);
        }

        // The trailing int completes the 24 bytes.
        byteBuffer.putInt(0);

        byte[] data = byteBuffer.array();

        return data;
    }

    /**
     * Callback when download command is sent
     */
    public final void onDownloadCommandSent() {
        // Runs on the UI thread from sendSetSdRecChnCommand and shows the progress ring while the
        // reply is awaited.
        postShowDownloadProgressUi();
    }

    /**
     * Callback when download command send fails
     */
    public final void onDownloadSendFailed() {
        // The caller has already reset the download state; this only restores the ring, the button
        // and tells the user.
        postHideDownloadProgressUi();
        updateDownloadGroup();
        Toast.makeText(getContext(), getString(com.welveto.custom.R.string.download_record_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Callback when download command times out
     */
    public final void onDownloadCommandTimeout() {
        // Acts only while the reply is still awaited; receiveData clears the flag and cancels this
        // runnable when a reply arrives.
        if (waitingForSdRecordCallback) {
            TGLog.e(TAG, "Download command timeout after 30 seconds");
            waitingForSdRecordCallback = false;
            pendingDownloadStart = -1;
            pendingDownloadEnd = -1;
            isDownloading = false;
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> onDownloadTimeoutFailed());
            }
        }
    }

    /**
     * Called when download times out
     */
    public final void onDownloadTimeoutFailed() {
        // Runs on the UI thread after the timeout reset the state, and restores the UI the same
        // way a send failure does.
        postHideDownloadProgressUi();
        updateDownloadGroup();
        Toast.makeText(getContext(), getString(com.welveto.custom.R.string.download_record_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * DEBUG: Test download functionality for debugging
     * DEPRECATED: Use the new duration picker dialog instead
     */
    @Deprecated
    public void testDownloadFirstEvent() {
        // Forwards to onDownloadRecord only when parts exist and playback runs.
        TGLog.i(TAG, "testDownloadFirstEvent called - deprecated, new download uses timeline data");
        // 使用新的下载流程
        if (timeRuleList != null && !timeRuleList.isEmpty() && mIsPlaybackRunning) {
            TGLog.i(TAG, "testDownloadFirstEvent: calling onDownloadRecord");
            onDownloadRecord();
        } else {
            TGLog.w(TAG, "testDownloadFirstEvent: No timeline data or not playing - timeRuleList size: " +
                    (timeRuleList != null ? timeRuleList.size() : "null") + ", mIsPlayblackRunning: " + mIsPlaybackRunning);
        }
    }


    /**
     * Looks up the icon and the progress ring inside the download button. They stay null without a
     * downloadGroup, and every later use checks for that.
     */
    public final void initDownloadProgressViews() {
        if (downloadGroup != null) {
            downloadIcon = downloadGroup.findViewById(com.tg.app.R.id.downloadIcon);
            downloadProgressBar = downloadGroup.findViewById(com.tg.app.R.id.downloadProgress);
            TGLog.i(TAG, "initDownloadProgressViews: downloadIcon=" + downloadIcon +
                    ", downloadProgressBar=" + downloadProgressBar);
        }
    }

    /**
     * Clears the fragment's status overlay and hides the player's loading indicator.
     */
    public final void hideLoadingStatus() {
        hideStatus();
        if (cameraPlayerView != null) {
            cameraPlayerView.setLoadingVisibility(View.GONE);
        }
    }

    /**
     * Swaps in the downloading icon and shows the ring from 0.
     */
    public final void showDownloadProgressUi() {
        if (downloadIcon != null) {
            downloadIcon.setImageResource(com.tg.app.R.drawable.ic_download);
        }

        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadProgressBar.setProgress(0);
        }
        TGLog.i(TAG, "showDownloadProgressUI: Progress ring shown, icon changed to ic_download");
    }

    /**
     * Restores the normal icon and hides the ring, resetting it to 0 for the next download.
     */
    public final void hideDownloadProgressUi() {
        if (downloadIcon != null) {
            downloadIcon.setImageResource(com.tg.app.R.drawable.ic_player_control_download);
        }

        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.GONE);
            downloadProgressBar.setProgress(0);
        }

        TGLog.i(TAG, "hideDownloadProgressUI: Progress ring hidden, icon restored to ic_player_control_download");
    }

    /**
     * Notify media scanner to scan multiple downloaded files at once
     * 
     * @param filePaths List of file paths to scan
     */
    public final void notifyMediaScanner(List<String> filePaths) {
        // Scans every path in one request. Each file's result is only logged, and a null URI means
        // that file was not indexed.
        if (filePaths == null || filePaths.isEmpty()) {
            TGLog.w(TAG, "notifyMediaScanner: no files to scan");
            return;
        }

        Context context = getContext();
        if (context == null) {
            TGLog.w(TAG, "notifyMediaScanner: context is null");
            return;
        }

        TGLog.i(TAG, "notifyMediaScanner: scanning " + filePaths.size() + " files");

        MediaScannerConnection.scanFile(
                context,
                filePaths.toArray(new String[0]),
                null,
                (path, uri) -> {
                    if (uri != null) {
                        TGLog.i(TAG, "Media scanner completed for: " + path + ", uri: " + uri);
                    } else {
                        TGLog.w(TAG, "Media scanner failed for: " + path);
                    }
                });
        TGLog.i(TAG, "notifyMediaScanner: scan request sent for all files");
    }

}
