/*
 * Plays live video from a car-type device in a fragment built on LiveFragment, and adds connection
 * handling, screen recording, resolution switching and watch-time reporting. onResume, onPause and
 * onHiddenChanged all go through resume() and pause(). These switch video and audio production on
 * deviceMediaSource and rendering on deviceMediaRender on or off together. Device control messages
 * reach receiveIOCtrlData and are handled on the UI thread; most handlers write into
 * deviceSettingsInfo or mDeviceFeature and then call putSettingsInfo. initView, called from
 * onCreateView, wires the record, render and timestamp observers that drive the record-time label,
 * the loading view and the watch-time reports. currentResolution and the resolutions list are
 * shared by the toolbar, the resolution sheet and the message handler.
 */
package com.tg.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.core.device.facade.ConnectStatus;
import com.brirolin.core.device.facade.Status;
import com.brirolin.core.media.render.DeviceMediaRender;
import com.brirolin.core.media.render.DeviceScreenRecord;
import com.brirolin.core.media.source.impl.live.DeviceLiveMediaSource;
import com.brirolin.core.media.source.impl.live.LiveResolutions;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.CameraBottomSheetDialogHelper;
import com.tg.app.helper.CarWatchTimeHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.view.CameraPlayerToolbarView;
import com.tg.app.view.QualityUIHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields of its own; mDevice, deviceFacade, deviceMediaSource, deviceMediaRender,
 * watchTime, deviceSettingsInfo and the views are inherited from LiveFragment.
 */
public class DeviceCarLiveFragment extends LiveFragment {

    /**
     * Puts the bundle in the fragment arguments instead of passing it to a constructor, so the
     * platform can recreate the fragment with the same arguments.
     */
    public static DeviceCarLiveFragment newInstance(Bundle args) {
        DeviceCarLiveFragment fragment = new DeviceCarLiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks run in a fixed order. An offline device gets the offline tip, but only when
     * showCarExpired returns false. A switched-off device gets the close tip. An expired or
     * primary car plan is passed to updateServiceState. Only in the remaining case are media
     * streams enabled here: video always, audio according to audioEnabled.
     */
    private void resume() {
        TGLog.d("CarHomeFragment", "onResume");
        if (mDevice != null && mDevice.isOnline()) {
            if (DeviceHelper.isOff(mDevice)) {
                showDeviceCloseTip();
                return;
            }
            if (DeviceHelper.isCarExpired(mDevice) || DeviceHelper.isCarPrimary(mDevice)) {
                updateServiceState();
                return;
            }
            deviceMediaSource.enableVideoProduce(true);
            deviceMediaRender.enableVideoRender(true);
            deviceMediaSource.enableAudioProduce(audioEnabled);
            deviceMediaRender.enableAudioRender(audioEnabled);
            keepAwake();
        } else {
            if (!showCarExpired()) {
                playerContainer.setVisibility(View.GONE);
                showOfflineTip();
            }
        }
    }

    /**
     * Calls screenSaveLocal first, then switches off all four media flags, so hiding or pausing
     * the fragment stops both decoding and playback.
     */
    @Override
    public void pause() {
        TGLog.i("CarHomeFragment", "[receiveIOCtrlData] pause");
        screenSaveLocal();
        deviceMediaSource.enableVideoProduce(false);
        deviceMediaSource.enableAudioProduce(false);
        deviceMediaRender.enableAudioRender(false);
        deviceMediaRender.enableVideoRender(false);
    }

    /**
     * Orientation changes need no layout work in this fragment, so the override is empty.
     */
    @Override
    public void updateLayout(boolean isLandscape) {

    }

    /**
     * Runs on the UI thread and branches on the message type. Multi-byte fields are read
     * little-endian, and most payload fields start at offset 4.
     */
    private void handleIOCtrlResult(int type, byte[] data) {
        if (type == 905) {
            if (mDeviceFeature != null) {
                mDeviceFeature.recordFun = 1;
                putSettingsInfo();
            }
        } else if (type == 32819) {
            // The microphone state is the single byte at offset 4. It is stored before
            // isMicrophoneClose runs, so that call sees the new value.
            byte b = Packet.byteArrayToByte_Little(data, 4);
            deviceSettingsInfo.microphoneOn = b;
            TGLog.d("CameraViewActivity", "info.b = " + b);
            isMicrophoneClose();
            putSettingsInfo();
        } else if (type == 32805) {
            if (deviceSettingsInfo != null) {
                // Takes the quality already stored in the settings, not one from the payload, and
                // applies it to the stream only when the source is a live source.
                int mediaResolution = deviceSettingsInfo.getQuality();
                currentResolution = mediaResolution;
                if (deviceMediaSource instanceof DeviceLiveMediaSource) {
                    ((DeviceLiveMediaSource) deviceMediaSource).switchVideoResolution(mediaResolution);
                }
            }
        } else if (type == 803) {
            deviceSettingsInfo.setQuality(data[4]);
        } else if (type == 787) {
            // The record type is the int in bytes 4 to 7. The stream byte at offset 8 is read only
            // when the payload is longer than 8 bytes; for example, a 9-byte payload sets
            // recordStream and an 8-byte payload keeps the old value.
            int recordType = Packet.byteArrayToInt_Little(data, 4);
            deviceSettingsInfo.recordType = recordType;
            if (data.length > 8) {
                deviceSettingsInfo.recordStream = data[8];
            }
            TGLog.d("VideoType", "recordType2 = " + deviceSettingsInfo.recordType);
            putSettingsInfo();
        } else if (type == 801) {
            // Writes the fragment's currentResolution back into the settings.
            deviceSettingsInfo.setQuality(currentResolution);
            putSettingsInfo();
        } else if (type == 1035) {
            // The int at offset 8 holds the raw bits of a float zoom position. A channel int at
            // offset 12 is read only for multi-channel devices whose payload is at least 16 bytes;
            // otherwise channel stays 0.
            int zPos = Packet.byteArrayToInt_Little(data, 8);
            int channel = 0;
            if (DeviceHelper.supportMultiChannels(mDeviceFeature, mDevice) && data.length >= 16) {
                channel = Packet.byteArrayToInt_Little(data, 12);
            }
            float tempZPos = Float.intBitsToFloat(zPos);
            // Any position outside 0..1 is reset to 0; for example, 1.5 becomes 0 while 0.75 is
            // kept.
            if (tempZPos < 0 || tempZPos > 1) {
                tempZPos = 0;
            }
            float pos = DeviceFeatureHelper.analogZoom(mDeviceFeature, tempZPos, channel);

            TGLog.d("ZoomView", "deviceSettingsInfo.zoomPos: " + deviceSettingsInfo.zoomPos + " zPos = " + zPos + "" +
                    "zoomPos = " + pos + ", channel = " + channel + ", data.length = " + data.length);
        } else if (type == 1089) {
            // The same int from offset 4 goes into both mDeviceFeature.currentPlayer and
            // deviceSettingsInfo.zoomPos.
            int maxZPos = Packet.byteArrayToInt_Little(data, 4);
            mDeviceFeature.currentPlayer = maxZPos;
            deviceSettingsInfo.zoomPos = maxZPos;
            putSettingsInfo();
        } else if (type == 853) {
            CameraHelper.getLightData(data, mDeviceFeature);
            putSettingsInfo();
        } else if (type == 1107) {
            // When preset points are reported as disabled, nothing is written, so maxPresetPoint
            // and isSupportPresetPoint keep their previous values.
            boolean enable = CameraHelper.isPresetPointsEnable(data);
            TGLog.d("isSupportPresetPoint = " + enable);
            if (enable) {
                int maxPresetPointResp = CameraHelper.getPresetPointsMaxPspResp(data);
                deviceSettingsInfo.maxPresetPoint = maxPresetPointResp;
                deviceSettingsInfo.isSupportPresetPoint = true;
                TGLog.d("CarHomeFragment", "maxPresetPoint = " + deviceSettingsInfo.maxPresetPoint);
                putSettingsInfo();
            }
        } else if (type == 1) {
            // generic command response: command id followed by its result code
            int Command = Packet.byteArrayToInt_Little(data, 0);
            int Result = Packet.byteArrayToInt_Little(data, 4);
            TGLog.i("CarHomeFragment", "command" + Command + ",result:" + Result);
            // Result 3 or 4 for command 904 sets recordFun back to 0, undoing the 1 that message
            // type 905 writes.
            if (Command == 904) {
                if (Result == 3 || Result == 4) {
                    if (mDeviceFeature != null) {
                        mDeviceFeature.recordFun = 0;
                        putSettingsInfo();
                    }
                }
            } else if (Command == 1064) {
                int len = data.length;

                TGLog.d("len = " + len);
            } else if (Command == 1044) {
                TGLog.d("DeviceSettingsActivity", "mDeviceUIHelper.isClickOpenDeviceBtn():" + mDeviceUIHelper.isClickOpenDeviceBtn());
                // The device is marked open and live starts only when the result is 0 and the user
                // pressed the open-device button. The button flag is cleared either way, so a
                // later 1044 response will not restart live on its own.
                if (Result == 0 && mDeviceUIHelper.isClickOpenDeviceBtn()) {
                    mDevice.is_open = 1;
                    deviceSettingsInfo.deviceStatus = 1;
                    startLive();
                    putSettingsInfo();
                }
                mDeviceUIHelper.setClickOpenDeviceBtn(false);
            } else if (Command == 850) {
                // The rename toast appears only for lamp devices; other device types ignore the
                // result.
                if (DeviceHelper.isLamp(mDevice)) {
                    if (Result == 0) {
                        TGToast.showToast(R.string.device_name_changed_success);
                    } else {
                        TGToast.showToast(R.string.device_name_changed_failure);
                    }
                }
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int msgType, byte[] data) {
        // The base class handles the message first. The local handling is posted to the UI thread
        // because it changes views, shows toasts and can call startLive.
        super.receiveIOCtrlData(msgType, data);
        TGLog.i("CarHomeFragment", "[receiveIOCtrlData] type:" + msgType + ", data:" + data);
        TGThreadPool.executeOnUiThread(() -> handleIOCtrlResult(msgType, data));
    }

    private void onRecordTimeLayoutClick(View v) {
        finishScreenRecord();
    }

    /**
     * Tapping connectView reconnects only when its text is not one of three error messages and the
     * primary-plan watch time has not ended. The state is read from the displayed text itself.
     */
    private void onBackButtonClick(View v) {
        if (StringUtils.equalsIgnoreCase(connectView.getText().toString(), getString(R.string.deivce_add_network_error))
                || StringUtils.equalsIgnoreCase(connectView.getText().toString(), getString(R.string.sim_service_expired))
                || StringUtils.equalsIgnoreCase(connectView.getText().toString(), getString(R.string.camera_offline))
                || CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime)) {
            return;
        }
        connectView.setVisibility(View.GONE);
        deviceFacade.connect();
    }

    @Override
    public void accept(ConnectStatus connectStatus) {
        super.accept(connectStatus);
        Status status = connectStatus.getStatus();
        TGLog.i("CarHomeFragment", "[instructionConsumer] status:" + status);
        if (status == Status.SUCCESS) {
            TGLog.i("CarHomeFragment", "[instructionConsumer] isVideoProduceEnabled:" + deviceMediaSource.isVideoProduceEnabled());
            TGLog.i("CarHomeFragment", "[instructionConsumer] getVisibility:" + playerContainer.getVisibility() + ", rendered:" + rendered);
            prepareResolutions(false);
            keepAwake();
            if (rendered) loadingView.setVisibility(View.GONE);
        } else if (status == Status.FAILED || status == Status.DISCONNECTED_BY_DEVICE) {
            TGLog.i("CarHomeFragment", "[instructionConsumer] status:" + status);
            TGThreadPool.executeOnUiThread(this::showNetworkErrorTip);
        } else if (status == Status.CONNECTING) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView() {
        // The toolbar's speed, full-screen and resolution buttons are hidden here. Later it is the
        // resolution label, not a visible button, that changes the icon.
        super.initView();
        connectView.setOnClickListener(this::onBackButtonClick);
        recordTimeLayout = (RelativeLayout) findViewById(com.tg.app.R.id.ll_camera_player_record_time);
        recordTimeText = (TextView) findViewById(com.tg.app.R.id.tv_camera_player_record_time);
        llMinutes = (LinearLayout) findViewById(com.tg.app.R.id.ll_minutes);
        tvMinutes = (TextView) findViewById(com.tg.app.R.id.tv_minutes);
        toolbarView = (CameraPlayerToolbarView) findViewById(com.tg.app.R.id.rel_camera_player_toolbar);
        toolbarView.setSpeedVisibility(false);
        toolbarView.setBtnFullScreenVisibility(false);
        toolbarView.setResolutionVisibility(false);
        recordTimeLayout.setOnClickListener(this::onRecordTimeLayoutClick);
        playerContainer.setOnClickListener(this::onPlayerContainerClick);

        // Only mute, screen capture, resolution change and screenshot result do work. The other
        // callbacks are empty, and isShow always returns true.
        toolbarView.setToolbarViewClickListener(new CameraPlayerToolbarView.CameraPlayerToolbarViewClickListener() {
            @Override
            public void onMuteOnClick() {
                switchAudio();
            }

            @Override
            public void onMicphoneLandClick() {

            }

            @Override
            public void onPtzControlClick() {

            }

            @Override
            public void onPlayBackControlClick() {

            }

            @Override
            public void onScreenCapClick() {
                screenCapClick();
            }

            @Override
            public void onScreenFullClick() {

            }

            @Override
            public void onResolutionChanged(View v) {
                prepareResolutions(true);
            }

            @Override
            public void onScreenShotResult() {
                DeviceCarLiveFragment.this.screenShotResult();
            }

            @Override
            public void onSpeedClick(View v) {

            }

            @Override
            public void onChangePlayerClick(View v) {

            }

            @Override
            public boolean isShow() {
                return true;
            }
        });

        // The render view fills the container width, wraps its height and is centred.
        RelativeLayout.LayoutParams rlps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlps.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        deviceMediaRender.attach(playerContainer, rlps);
        deviceMediaRender.observeFirstFrameRendered(this::onFirstFrameRendered);

        // onStart sets isSaving and calls recordingUpdate(0) directly on the calling thread.
        // Duration updates are posted to the UI thread only while isSaving is true. onComplete
        // clears isSaving before posting screenSaveEnd, so duration updates that arrive late are
        // dropped.
        deviceMediaRender.screenRecord().setRecordStatusObserver(new DeviceScreenRecord.RecordStatusObserver() {
            @Override
            public void onComplete(boolean success, @NonNull String filepath) {
                TGLog.i("CarHomeFragment", "[RecordStatusObserver][RecordStatusObserver] " + success);

                isSaving = false;

                TGThreadPool.executeOnUiThread(this::screenSaveEndOnUi);
            }

            @Override
            public void onDurationUpdate(long duration) {
                TGLog.i("CarHomeFragment", "[RecordStatusObserver][onDurationUpdate] ");

                if (isSaving) {
                    TGThreadPool.executeOnUiThread(() -> this.recordingUpdateOnUi(duration));
                }
            }

            @Override
            public void onStart() {
                TGLog.i("CarHomeFragment", "[RecordStatusObserver][onStart] ");

                isSaving = true;

                recordingUpdate(0);
            }

            // Defined inside the observer so the UI-thread posts can use method references; both
            // simply forward to the fragment.
            public final void screenSaveEndOnUi() {
                screenSaveEnd();
            }

            public final void recordingUpdateOnUi(long duration) {
                recordingUpdate(duration);
            }
        });
        // onStart records the live start time, which requestWatchTime and updateRemainingMinutes
        // measure elapsed time from. onComplete sends a non-final watch-time report on a
        // background thread.
        deviceMediaRender.setRenderStatusObserver(new DeviceMediaRender.RenderStatusObserver() {
            @Override
            public void onComplete() {
                TGLog.i("CarHomeFragment", "[RenderStatusObserver][onComplete] ");

                reportWatchTimeAsync(false);
            }

            @Override
            public void onStart() {
                TGLog.i("CarHomeFragment", "[RenderStatusObserver][onStart] ");

                watchTime.setStartLiveTime(System.currentTimeMillis());
            }
        });

        // Each timestamp from the renderer triggers a watch-time check, so reporting follows
        // actual playback.
        deviceMediaRender.setOnOriginalTimestampUpdate(this::onOriginalTimestampUpdate);

        // Seeds currentResolution from the stored quality before any resolution query has run.
        setResolution(deviceSettingsInfo.getQuality());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connects this early only for car devices that are not expired and are online;
        // onCreateView applies its own connection rules as well.
        if (DeviceHelper.isCar(mDevice) && !DeviceHelper.isCarExpired(mDevice) && mDevice.isOnline()) {
            deviceFacade.connect();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.tg.app.R.layout.activity_device_live, container, false);
        // A device that is not 4G, or whose 4G plan has expired, connects only if it is a Wi-Fi
        // device and online. An active 4G device connects whenever it is online. For example, an
        // expired 4G device without Wi-Fi does not connect here.
        if (!DeviceHelper.is4GDevice(mDevice) || DeviceHelper.is4GExpired(mDevice)) {
            if (DeviceHelper.isWifiDevice(mDevice) && mDevice.isOnline()) {
                deviceFacade.connect();
            }
        } else if (mDevice.isOnline()) {
            deviceFacade.connect();
        }
        initView();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TGLog.i("CarHomeFragment", "[onHiddenChanged] hidden:" + hidden);
        if (hidden) {
            pause();
        } else {
            resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    /**
     * The connect/buy text view is visible only when showbuyButton is true. The loader is always
     * hidden, and sleep is removed only when isRemoveSleep is true.
     */
    @Override
    public void setPlayerShowInfo(String text, int type, boolean showbuyButton, boolean isRemoveSleep) {
        connectView.setText(text);
        connectView.setVisibility(showbuyButton ? View.VISIBLE : View.GONE);
        TGLog.i("CarHomeFragment", "showConnectionFailed");
        loadingView.setVisibility(View.GONE);
        if (isRemoveSleep) {
            removeSleep();
        }
    }

    /**
     * Milliseconds are truncated to whole seconds, and the first three characters of the formatted
     * text are dropped. For output like 00:01:05, a duration of 65000 ms shows as 01:05.
     */
    public void recordingUpdate(long duration) {
        String time = DateUtil.formatTimeHHmmss((int) (duration / 1000));
        time = time.substring(3);
        recordTimeText.setText(time);

        if (recordTimeLayout.getVisibility() == View.GONE) {
            TGLog.d("CarHomeFragment", "click recordingUpdate");
            recordTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    public void screenSaveEnd() {
        TGLog.d("CarHomeFragment", "click screenSaveEnd");
        recordTimeLayout.setVisibility(View.GONE);
    }

    /**
     * Nothing is done once the primary-plan watch time has ended or the total is -1. A report is
     * sent when at least the watch interval has passed since the live start time; for example,
     * with a 60000 ms interval, a check 61000 ms after start reports. The remaining-minutes update
     * is posted in every case that gets past the first check.
     */
    public void requestWatchTime() {
        if (CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime) || watchTime.getTotal() == -1) {
            return;
        }
        if ((System.currentTimeMillis() - watchTime.getStartLiveTime()) >= watchTime.getWatchTimeInterval()) {
            reportWatchTimeAsync(false);
        }
        TGThreadPool.executeOnUiThread(this::updateRemainingMinutes);
    }

    /**
     * Asks for legacy storage permission first; recording starts or stops only through the granted
     * callback.
     */
    public void screenCapClick() {
        String errorMessage = getString(R.string.no_permission_to_work_with_screenvideo);
        String notEnablePermission = getString(R.string.enable_permission_storage);
        new PermissionUtil(requireActivity()).checkLegacyStoragePermission(this::toggleScreenRecord, errorMessage, notEnablePermission);
    }

    public void setResolution(int resolution) {
        currentResolution = resolution;
    }

    public void showResolution(List<String> resolutionText) {
        showResolutionSheet(resolutionText, currentResolution);
    }

    /**
     * Turning audio off takes effect at once. Turning it on is posted with a 500 ms delay to
     * enableAudioAfterDelay. The toolbar gets false when audio goes off and true when it comes on.
     */
    public void switchAudio() {
        if (deviceMediaSource.isAudioProduceEnabled()) {
            deviceMediaSource.enableAudioProduce(false);
            deviceMediaRender.enableAudioRender(false);
            toolbarView.seMute(false);
        } else {
            TGThreadPool.executeOnUiThreadDelayed(this::enableAudioAfterDelay, 500);
        }
    }

    /**
     * When starting, the record-time label is shown before the recorder's onStart callback fires.
     */
    public final void toggleScreenRecord() {
        if (deviceMediaRender.screenRecord().isStarted()) {
            finishScreenRecord();
        } else {
            recordTimeLayout.setVisibility(View.VISIBLE);
            deviceMediaRender.screenRecord().start();
        }
    }

    /**
     * Returns an empty string when no entry matches currentResolution; setResolutionIcon then
     * leaves the icon unchanged.
     */
    public final String getCurrentResolutionLabel() {
        for (LiveResolutions resolution : resolutions) {
            if (resolution.getValue() == currentResolution) {
                return resolution.getLabel();
            }
        }
        return "";
    }

    /**
     * A failed response or an empty list leaves resolutions empty, so the next prepareResolutions
     * call queries again. This path is reached only after prepareResolutions confirmed the source
     * is a DeviceLiveMediaSource, which is why the cast is safe. force shows the sheet; otherwise
     * only the icon is updated.
     */
    public final void onResolutionsQueried(boolean force, Resp<List<LiveResolutions>> resp) {
        TGLog.i("CarHomeFragment", "[queryResolutions] " + resp);
        if (resp.getSuccess()) {
            List<LiveResolutions> liveResolutions = resp.getData();
            if (liveResolutions != null && liveResolutions.size() > 0) {
                resolutions.clear();
                resolutions.addAll(liveResolutions);
                if (deviceSettingsInfo != null) {
                    currentResolution = deviceSettingsInfo.getQuality();
                } else {
                    currentResolution = ((DeviceLiveMediaSource) deviceMediaSource).currentVideoResolution();
                }
                TGLog.i("CarHomeFragment", "[currentResolution] " + currentResolution);
                if (force) {
                    showResolution(buildResolutionLabels());
                } else {
                    updateResolutionIcon();
                }
            }
        }
    }

    /**
     * Puts the current resolution's label first, if one matches, and then every label in list
     * order, each formatted by QualityUIHelper. For example, [SD=1, HD=2] with current 2 gives the
     * HD text, then the SD text, then the HD text again.
     */
    public final List<String> buildResolutionLabels() {
        String currentResolutionStr = null;
        for (int i = 0; i < resolutions.size(); i++) {
            if (resolutions.get(i).getValue() == currentResolution) {
                currentResolutionStr = resolutions.get(i).getLabel();
                break;
            }
        }

        List<String> list = new ArrayList<>();
        if (!StringUtils.isEmpty(currentResolutionStr)) {
            currentResolutionStr = QualityUIHelper.getQualitysStr(currentResolutionStr);
            list.add(currentResolutionStr);
        }

        for (int i = 0; i < resolutions.size(); i++) {
            list.add(QualityUIHelper.getQualitysStr(resolutions.get(i).getLabel()));
        }

        return list;
    }

    /**
     * The sheet's selection callback passes type, fun and index to onResolutionSelected.
     */
    private void showResolutionSheet(List<String> navigationTitles, int position) {
        CameraBottomSheetDialogHelper.createResolutionSheetDialogHelper(
                getBottomSheetDialogHelper(),
                navigationTitles,
                position,
                (type, fun, index) -> onResolutionSelected(type, fun, index)
        );
    }

    public final void enableAudioAfterDelay() {
        deviceMediaSource.enableAudioProduce(true);
        deviceMediaRender.enableAudioRender(true);
        toolbarView.seMute(true);
    }

    /**
     * Uses the same skip rules as requestWatchTime, then sends the device uuid, the watch-time
     * state and the isEnd flag. It is normally called through reportWatchTimeAsync, so it runs off
     * the UI thread.
     */
    public final void reportWatchTime(boolean isEnd) {
        TGLog.trace(" watchTimeReport " + JSON.toJSONString(isEnd));
        if (CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime) || watchTime.getTotal() == -1) {
            return;
        }
        CarWatchTimeHelper.watchTimeReport(mDevice.uuid, watchTime, isEnd);
    }

    private void reportWatchTimeAsync(boolean isEnd) {
        TGThreadPool.execute(() -> reportWatchTime(isEnd));
    }

    /**
     * Elapsed seconds are found by truncating now and the start time to seconds separately.
     * Remaining seconds are available minus elapsed, and minutes use integer division. For
     * example, 600 available with 130 elapsed gives 470 seconds, which is 7 minutes. The label
     * changes only when the new value is below minutes, so the displayed count only goes down.
     */
    public final void updateRemainingMinutes() {
        long currentTime = System.currentTimeMillis();
        int current = (int) (currentTime / 1000 - watchTime.getStartLiveTime() / 1000);
        TGLog.i("CarHomeFragment", "current1 = " + current);
        int remainingSeconds = watchTime.getAvailable() - current;
        int remainingMinutes = remainingSeconds / 60;
        int available = watchTime.getAvailable();
        TGLog.i("CarHomeFragment", "available" + available + ", current1 = " + remainingSeconds + ", minutes = " + remainingMinutes);
        if (minutes > remainingMinutes) {
            minutes = remainingMinutes;
            setRemaining(ResourcesUtil.getString(R.string.minutes_remaining, remainingMinutes), minutes);
        }
    }

    /**
     * HD and FHD are matched ignoring case, SD and UHD exactly. Any other label leaves the current
     * icon as it is.
     */
    public final void setResolutionIcon(String label) {
        if (StringUtils.equalsIgnoreCase("HD", label)) {
            toolbarView.setResolutionImageResource(com.tg.app.R.mipmap.icon_camera_player_hd);
        } else if (StringUtils.equalsIgnoreCase("FHD", label)) {
            toolbarView.setResolutionImageResource(com.tg.app.R.mipmap.icon_camera_player_fhd);
        } else if (StringUtils.equals("SD", label)) {
            toolbarView.setResolutionImageResource(com.tg.app.R.mipmap.icon_camera_player_sd);
        } else if (StringUtils.equals("UHD", label)) {
            toolbarView.setResolutionImageResource(com.tg.app.R.mipmap.icon_camera_player_uhd);
        }
    }

    public final void onOriginalTimestampUpdate(Long timestamp) {
        TGLog.i("CarHomeFragment", "[onOriginalTimestampUpdate] " + timestamp);
        requestWatchTime();
    }

    /**
     * Tapping the video asks for device sleep handling and shows the toolbar again.
     */
    private void onPlayerContainerClick(View v) {
        TGLog.d("CarHomeFragment", "playerContainer Click");
        requestDeviceSleep();
        reToolbarShow();
    }

    /**
     * Shows the network error text with the connect view visible and removes sleep.
     */
    public final void showNetworkErrorTip() {
        setPlayerShowInfo(ResourcesUtil.getString(R.string.deivce_add_network_error), 0, true, true);

    }

    /**
     * The file name is TG- followed by the current epoch milliseconds and .mp4, placed in
     * albumPath; a success toast is shown only when the save callback reports true.
     */
    public final void finishScreenRecord() {
        String filename = "TG-" + System.currentTimeMillis() + ".mp4";
        File file = new File(albumPath, filename);
        deviceMediaRender.screenRecord().finish(file.getAbsolutePath(), this::onScreenRecordSaved);
    }

    public final void onScreenRecordSaved(Boolean saved) {
        if (saved) {
            TGToast.showToast(getString(R.string.record_save));
        }
    }

    /**
     * With an empty list, the supported resolutions are queried asynchronously, but only for a
     * live source; any other source gets no query. With a cached list, currentResolution is
     * refreshed, and the sheet or icon is updated at once.
     */
    public final void prepareResolutions(boolean force) {
        TGLog.i("CarHomeFragment", "[queryResolutions] start");
        if (resolutions.size() == 0) {
            if (deviceMediaSource instanceof DeviceLiveMediaSource) {
                ((DeviceLiveMediaSource) deviceMediaSource).querySupportedResolutions(resp -> onResolutionsQueried(force, resp));
            }
        } else {
            if (deviceSettingsInfo != null) {
                currentResolution = deviceSettingsInfo.getQuality();
            } else {
                currentResolution = ((DeviceLiveMediaSource) deviceMediaSource).currentVideoResolution();
            }
            if (force) {
                showResolution(buildResolutionLabels());
            } else {
                updateResolutionIcon();
            }
        }
    }

    /**
     * The label is resolved on the calling thread, and only the icon change is posted to the UI
     * thread.
     */
    public final void updateResolutionIcon() {
        String label = getCurrentResolutionLabel();
        TGThreadPool.executeOnUiThread(() -> setResolutionIcon(label));
    }

    /**
     * Setting rendered lets a later SUCCESS in accept() hide the loader straight away. It also
     * turns on view size updates and resizes the render view to the first frame.
     */
    public final void onFirstFrameRendered() {
        TGLog.i("CarHomeFragment", "[first-rendered]");
        rendered = true;
        loadingView.setVisibility(View.GONE);
        setUpdateViewSizeEnable(true);
        requestDeviceSleep();
        deviceMediaRender.resize();
    }

    /**
     * Choosing the resolution already in use does nothing. Otherwise the new value is stored in
     * both currentResolution and the settings, then applied to live sources and shown on the icon.
     * The index is looked up directly in resolutions.
     */
    public final void onResolutionSelected(int type, String fun, int index) {
        // type 7 is the resolution sheet
        if (type == 7 && resolutions.get(index).getValue() != currentResolution) {
            currentResolution = resolutions.get(index).getValue();
            deviceSettingsInfo.setQuality(currentResolution);
            if (deviceMediaSource instanceof DeviceLiveMediaSource) {
                ((DeviceLiveMediaSource) deviceMediaSource).switchVideoResolution(currentResolution);
                setUpdateViewSizeEnable(true);
            }
            updateResolutionIcon();
        }
    }

    @Override
    public void updateServiceState() {
        super.updateServiceState();
        if (mDevice.isOnline()) {
            if (showCarExpired()) {
                return;
            } else {
                playerContainer.setVisibility(View.VISIBLE);
            }
            buyButton.setVisibility(View.GONE);
            connectView.setVisibility(View.GONE);
            deviceMediaSource.enableVideoProduce(true);
            deviceMediaRender.enableVideoRender(true);
            deviceMediaSource.enableAudioProduce(audioEnabled);
            deviceMediaRender.enableAudioRender(audioEnabled);
            keepAwake();
            if (!deviceFacade.connected()) {
                deviceFacade.connect();
                loadingView = findViewById(com.tg.app.R.id.loading);
                TGLog.i("CarHomeFragment", "connected is false");
                loadingView.setVisibility(View.VISIBLE);
            }
            queryCarWatchTime();
        } else {
            if (!showCarExpired()) {
                playerContainer.setVisibility(View.GONE);
                showOfflineTip();
            }
        }
    }

    /**
     * Full-screen switching is not supported in this fragment, so the override is empty.
     */
    @Override
    public void switchFullScreen() {

    }
}
