package com.tg.app.activity.device.ui.cameraview;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.blankj.utilcode.util.TimeUtils;
import com.ixdevex.icam.core.widget.dialog.AppAlertDialog;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.request.HttpResponse;
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader;
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.playback.CloudPlaybackEventTransitionPolicy;
import com.tg.app.util.DateUtils;
import com.tg.app.view.CameraPlayerSingleView;
import com.tg.appcommon.android.TGLog;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.icam.appcommon.android.AppUtil;
import com.tg.oss.TimelapseFilesHelper;

import java.io.File;
import java.text.DateFormat;
import java.util.List;

public class CloudPlayBackFragment extends PlayBackBaseFragment implements PlaybackViewListener, OnMediaPlayListener {

    private static final String TAG_LOG = "CloudPlayBackFragmentTAG";
    private static final String AUTO_JUMP_LOG_TAG = "[auto-jump-next-part]";
    /**
     * Priority window in milliseconds, measured from when explicit files became active.
     */
    private static final int FILES_FALLBACK_PRIORITY_WINDOW_MS = 1500;
    private static final String EMPTY_REPLAY_LOG_TAG = "[cloud-gap-debug]";
    private static final String PLAYBACK_LOG_TAG = "播放逻辑";
    private static final String EVENT_LIST_LOG_TAG = "事件列表";
    private static final String CLOUD_DOWNLOAD_LOG_TAG = "云存下载";
    public boolean isPlaybackEndNotified = false;
    public String lastRefreshedRecordDay;
    @Nullable
    public EventMessageBean activeEvent;
    /**
     * -1 means no auto-jump index is pending.
     */
    public int autoJumpPendingIndex = -1;
    /**
     * -1 means no auto-jump seek target is pending.
     */
    public int pendingAutoJumpSeekTime = -1;
    /**
     * 当前事件窗口起点，-1 表示未设置。
     */
    public int activeSeekSecond = -1;
    public boolean explicitFilesActive = false;
    /**
     * -1 means no blocked empty-replay start is recorded.
     */
    public int blockedStartSecond = -1;
    public long blockedStartElapsedMs = 0L;
    @Nullable
    public String explicitReplayDetail;
    //事件列表
    public int currentEventIndex;


    public final StoragePurchaseGuidanceDialog storagePurchaseGuidanceDialog;
    public final Consumer<Long> playerUtcTimestampConsumer;

    public final void onDownloadDialogDismissed(DialogInterface dialog) {
        cameraPlayerView.setPlaybackState(false);
    }

    /**
     * 弹出当前事件的下载确认框。
     */
    public final void showDownloadDialog() {
        if (mDeviceItem != null && eventList != null && currentEventIndex >= 0 && currentEventIndex < eventList.size()) {
            // Playback state is set here and reset in onDownloadDismissed.
            cameraPlayerView.setPlaybackState(true);
            AppAlertDialog dialog = new AppAlertDialog(requireContext());
            // With both cancel paths disabled, the dialog can only be closed with its two buttons.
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
            // substring(11) drops the 11-character "yyyy-MM-dd " prefix, leaving HH:mm:ss. Both
            // times must be at least 11 characters or this throws.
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

    public final void prepareCloudRecordLoad() {
        // Passing null drops every pending callback and message on that handler, not only ones
        // posted by this fragment.
        TGThreadPool.getMainHandler().removeCallbacksAndMessages((Object) null);
        playBackView.scrollStop();
        isPlaybackEndNotified = true;
        if (mDeviceUIHelper != null) {
            mDeviceUIHelper.setIsScrolled(true);
        }
        onPlaybackPause();
        boolean isAdvance4G = DeviceHelper.isSupportStorage4GDevice(mDeviceItem);
        boolean inPrestore = DeviceHelper.inPrestore(mDeviceItem, mRecordDay);
        // Any one of 4G storage support, a cloud service or a prestore day allows loading. Car
        // primary devices stop here without loading the record list.
        if (isAdvance4G || hasCloudService() || inPrestore) {
            if (DeviceHelper.isCarPrimary(mDeviceItem)) {
                return;
            }
            lastRefreshedRecordDay = mRecordDay;
            ActivityHelper.showLoading(getActivity(), cameraPlayerView);
        } else {
            // With a listener, the no-service path always returns before loading. Without a
            // listener it falls through and still loads the record list.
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
        // Explicit polling and seek state must be cleared before the seek below. Otherwise a stale
        // poll or stabilization could fire against the new position.
        clearExplicitSeekStabilization("dispatch-auto-jump");
        autoJumpPendingIndex = -1;
        // Resetting the pending index and recording the target second together keeps the two kinds
        // of pending jump from both being active.
        pendingAutoJumpSeekTime = nextSecond;
        releasePlaybackSelectorInteraction("dispatch-auto-jump:" + reason);
        if (playBackView != null && playBackView.getTimeRuleView() != null) {
            playBackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
        }
        if (playBackView != null) {
            playBackView.setCurrentTime(nextSecond, false, "time_set_from_auto");
        }
        // The previous position is kept in curTimeValue before nowTimeValue is overwritten, so the
        // log and seek can see both values.
        curTimeValue = nowTimeValue;
        nowTimeValue = nextSecond;
        TGLog.d(TAG_LOG, AUTO_JUMP_LOG_TAG + " stage=dispatch"
                + ", reason=" + reason
                + ", curTimeValue=" + curTimeValue
                + ", curTimeText=" + DateUtil.formatTimeHHmmss(curTimeValue)
                + ", nextTime=" + nextSecond
                + ", nextTimeText=" + DateUtil.formatTimeHHmmss(nextSecond)
                + ", pendingAutoJumpSeekTime=" + pendingAutoJumpSeekTime);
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
        // A zero-length event matches only its own start second. Without this check the half-open
        // test below would match nothing.
        if (startSecond == endSecond) {
            return second == startSecond;
        }
        // Half-open interval: an event spanning 10 to 20 covers seconds 10 through 19, and 20
        // belongs to whatever follows.
        return second >= startSecond && second < endSecond;
    }

    /**
     * 下一 part 起点解析：优先取下一事件起点，
     * 否则使用 timeline 的下一 part，并跳过 explicit files 事件区间。
     */
    public final int findNextPartStartTime(int nowS, @Nullable EventMessageBean currentEvent) {
        int eventNextStartSec = getNextEventStartSec(currentEvent);
        // A following event always takes priority over the timeline's next part.
        if (eventNextStartSec >= 0) {
            return eventNextStartSec;
        }
        if (mTGPlayback == null) {
            return -1;
        }
        int nextPartStartTime = mTGPlayback.getNextPartStartTime(nowS);
        if (currentEvent != null && TimelapseFilesHelper.isExplicitFilesEvent(currentEvent.getTag(), currentEvent.getFiles())) {
            int eventEndSec = currentEvent.getEndTimeSec();
            // Advances in 5-second steps until the candidate reaches the explicit event's end, so
            // the result can overshoot by up to 4 s. Example: next part 100, event end 112 gives
            // 100, 105, 110, then 115. A negative value (no next part) skips the loop.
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
        // A non-positive time, a null event or a non-explicit event clears any recorded block
        // instead of recording one.
        if (timeMs <= 0 || currentEvent == null || !isExplicitFilesEvent(currentEvent)) {
            clearExplicitEmptyReplay("record-ignore");
            return;
        }
        blockedStartSecond = currentEvent.getStartTimeSec();
        // elapsedRealtime is monotonic, so the block's age is unaffected by wall-clock changes.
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

    public final void openCloudServiceBanner(CloudServiceBanner banner, View view) {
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
        return CloudPlaybackEventTransitionPolicy.findNextContinuationEvent(getPlayableEvents(), currentEvent);
    }

    public final void onDownloadConfirm(AppAlertDialog dialog) {
        dialog.dismiss();
        startDownload();
    }

    public final void runAutoJump(int nextSecond, String reason) {
        dispatchAutoJump(nextSecond, reason);
    }

    public final void jumpToNextExplicitEvent(int nextSecond) {
        dispatchAutoJump(nextSecond, "legacy-files-404-next-explicit-event");
    }

    /**
     * 错误码 1283 或 "Seek trimmed all data" 表示 seek 后数据被裁空。
     */
    public final boolean isSeekTrimmedEmpty(int code, @Nullable String message) {
        // 1283 is 0x503, as the hex log below shows. The message match ignores case and
        // surrounding whitespace, and a null or empty message relies on the code alone.
        boolean trimmedEmpty = code == 1283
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
        // An out-of-range index or a missing device or list reports failure immediately, without
        // starting a downloader.
        if (mDeviceItem != null && eventList != null && index >= 0 && index < eventList.size()) {
            EventMessageBean bean = eventList.get(index);
            DateFormat safeDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss");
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
            // Output size is set only when both dimensions are known. Otherwise the downloader
            // keeps its own default.
            if (resolutionWidth > 0 && resolutionHeight > 0) {
                downloader.setWitdh(resolutionWidth);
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
                    // On a trimmed-empty error the download is retried with the next event when
                    // one exists. Any other error, or no next event, reports failure.
                    int nextIndex = CloudPlayBackFragment.findNextDownloadIndex(CloudPlayBackFragment.this, index);
                    if (CloudPlayBackFragment.isDownloadTrimmedEmpty(CloudPlayBackFragment.this, code, message) && nextIndex >= 0) {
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
                        CloudPlayBackFragment.retryDownload(CloudPlayBackFragment.this, nextIndex);
                        return;
                    }
                    CloudPlayBackFragment.notifyDownloadFinished(CloudPlayBackFragment.this, false);
                }

                @Override
                public void onStart() {
                    TGLog.i(CLOUD_DOWNLOAD_LOG_TAG, "onStart");
                }

                @Override
                public void onComplete(@NonNull List<CloudStorageDownloader.DownloadResult> list) {
                    // An empty result list counts as failure, because anyMatch returns false.
                    boolean anySuccess = list.stream().anyMatch(CloudStorageDownloader.DownloadResult::getSuccess);
                    TGLog.i(CLOUD_DOWNLOAD_LOG_TAG, "onComplete2 下载结果：" + anySuccess);
                    CloudPlayBackFragment.notifyDownloadFinished(CloudPlayBackFragment.this, anySuccess);
                }
            });
            String dirPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;
            // The file name is the current epoch millis, so repeated downloads do not overwrite
            // each other.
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
        // Only a full-day empty event (endSecond 86400) on today's date gets id 1000.
        if (TextUtils.equals(DateUtil.getTodayDate(mTimeZone), getRecordDay()) && endSecond == 86400) {
            bean.setId(1000);
        }
        bean.setTag("empty");
        bean.setEnd_time(String.format("%s %s", getRecordDay(), DateUtil.formatTimeHHmmss(endSecond)));
        // An empty event always starts at 0, so it covers the day from midnight up to endSecond.
        bean.setStart_time(String.format("%s %s", getRecordDay(), DateUtil.formatTimeHHmmss(0)));
        return bean;
    }

    public final void updateRecordingEmptyMargin() {
        if (rlStatusView != null && playBackView != null) {
            View view = rlStatusView.findViewById(R.id.cloud_recording_empty);
            if (view != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // List mode has no left margin. Timeline mode offsets the view by the time column
                // width.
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
        // When there is no continuation event, the next play event's start is used, or -1 when
        // there is none.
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
    public final EventMessageBean getCurrentPlayEvent() {
        // The timeline's event wins. The list index is used only when it is in range, and null is
        // returned otherwise.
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
        // Only no-SD-card server devices with a record day are checked. Every other case returns
        // false.
        if (DeviceItemHelper.isNoSDCardServer(mDeviceItem) && mRecordDay != null) {
            return DateUtil.compareToDate(DateUtil.getLastSomeDate(DeviceHelper.getServer(mDeviceItem).save_days - 1,
                    mTimeZone), mRecordDay);
        }
        return false;
    }

    public final void bindPlaybackUtcListener() {
        if (cameraPlayerView != null && cameraPlayerView.getPlayerView() != null) {
            cameraPlayerView.getPlayerView().setInternalOnPlaybackUtcUpdatedListener(utcMs -> onPlaybackUtcUpdated(utcMs));
        }
        syncExplicitSeekPlaybackUtcFallbackListenerState();
    }

    public final void setUtcTimestampUpdateEnabled(boolean enabled) {
        if (mTGPlayback == null) {
            return;
        }
        // Passing null stops UTC timestamp updates from reaching the consumer.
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
        // An out-of-range position clears the playback event at the bottom of this method.
        if (position >= 0 && position < eventList.size()) {
            EventMessageBean bean = eventList.get(position);
            syncCurrentPlayEventToPlayback(bean);
            // The guidance appears only when the event qualifies, the day is in prestore and the
            // event's start second falls in the locked range.
            if (bean != null && shouldShowStoragePurchaseGuidanceForEvent(bean)
                    && DeviceHelper.inPrestore(mDeviceItem, mRecordDay)
                    && DeviceHelper.inPrestoreLocked(mDeviceItem, mRecordDay, bean.getStartTimeSec())) {
                cameraPlayerView.getPlayerView().pause();
                playBackControl(true);
                // Status 7 is the value set while the purchase guidance is up.
                cameraPlayerView.setPlayerStatus(7);
                // When the dialog is already visible its contents are not refilled and it is not
                // shown again.
                if (!storagePurchaseGuidanceDialog.isVisible()) {
                    storagePurchaseGuidanceDialog.setTitle(getString(com.welveto.custom.R.string.cloud_storage_purchase_guidance_title));
                    int saveSeconds = mDeviceItem.server_data.save_seconds;
                    String message;
                    // Seconds become whole hours by integer division, so 7200 gives 2 and 5400
                    // gives 1. A negative value gives an empty message.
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

    public final boolean isWithinFilesFallbackWindow() {
        if (!explicitFilesActive) {
            return false;
        }
        long elapsedMs = getFilesFallbackElapsedMs();
        // Only the first 1500 ms after explicit files became active counts. A negative elapsed
        // value is treated as outside the window.
        return elapsedMs >= 0L && elapsedMs < FILES_FALLBACK_PRIORITY_WINDOW_MS;
    }

    /**
     * UI 侧统一事件时长计算。
     */
    public final int getEventDurationSecond(@Nullable EventMessageBean event) {
        return CloudPlaybackEventTransitionPolicy.getEventDurationSecond(event);
    }

    public final void onServiceBannerResponse(HttpResponse response) {
        TGLog.i("BannerTag", "[fetchServiceBannerState][result] " + response);
        if (response.isSuccess()) {
            CloudServiceBanner banner = response.parse(CloudServiceBanner.class);
            TGLog.i("BannerTag", "[fetchServiceBannerState][success] " + banner);
            // A successful response that parses to null shows no banner.
            if (banner == null) {
                return;
            }
            showServiceBanner(banner);
            return;
        }
        TGLog.e("BannerTag", "[fetchServiceBannerState][responseError] " + response);
    }

    public final void hideRecordingEmptyView() {
        if (rlStatusView != null) {
            View view = rlStatusView.findViewById(R.id.cloud_recording_empty);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
