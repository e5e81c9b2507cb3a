package com.tg.app.activity.device;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.ixdevex.icam.data.deviceconfig.water.source.WaterRepositoryJavaBridge;
import com.tg.app.R;
import com.tg.app.activity.device.settings.DeviceSettingsActivity;
import com.tg.app.activity.device.ui.cameraview.CameraLiveFragment;
import com.tg.app.activity.device.ui.cameraview.OnBottomControlViewListener;
import com.tg.app.camera.Camera;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.CameraViewHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.WiFiUtilWrapper;
import com.tg.app.socket.SocketIoService;
import com.tg.app.util.LogUtils;
import com.tg.app.util.UriUtil;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.CameraPlayerStatusView;
import com.tg.app.view.CameraPlayerThreeConfig;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.WatchTime;
import com.zaldefen.view.PtzView;
import com.zaldefen.view.TGTabSwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * 设备实时画面：the live view of a camera with its playback tabs (cloud and SD card). The player
 * view sits on top; below it the tab switch shows the live controls or a playback fragment.
 * Connection, stream and PTZ commands go through the camera of CameraBaseActivity; DeviceViewActivity
 * replaces them with the device facade.
 */
public class CameraViewActivity extends InjectableDeviceCmdActivity implements ACCameraPlayerView.ACCameraPlayerViewClickListener {
    private static final String TAG = "CameraViewActivity";

    /** Hides the toolbar after a while without touches. */
    public static final int MSG_TOOLBAR_HIDE = 2;
    /** Polls battery and signal while connected. */
    public static final int MSG_DEVICE_STATUS_POLL = 10;
    /** Resets the battery display when polling stops. */
    public static final int MSG_BATTERY_RESET = 11;
    public static final long TOOLBAR_HIDE_DELAY = 5000L;

    /** Tabs: live, cloud playback, SD card playback (the playback display values). */
    public static final int TAB_LIVE = 0;
    public static final int TAB_CLOUD = 1;
    public static final int TAB_SDCARD = 2;

    @Inject
    public WaterRepositoryJavaBridge mWaterRepository;

    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_TOOLBAR_HIDE:
                    hideToolbar();
                    break;
                case MSG_DEVICE_STATUS_POLL:
                    getDeviceStatusInfo();
                    break;
                case MSG_BATTERY_RESET:
                    if (mPlayerView != null) {
                        mPlayerView.updateBatteryImageStatus(-1, -1, -1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public RelativeLayout relToolbar;
    public TextView deviceNameView;
    public TGTabSwitchView switchTab;
    public CameraLiveFragment liveFragment;

    /** The environment (features, records) was asked for on this connection. */
    public boolean isGetEnv;
    public boolean isMuteOn;
    /** Battery and signal are shown on the player. */
    public boolean isPlayStatusInfo = true;
    public boolean mIsPlayBackRunning;
    /** The screen came back to an existing connection. */
    public boolean reConnected;
    public boolean recording;
    public WatchTime watchTime;
    public int currentThreePlayerDisplayMode = CameraPlayerThreeConfig.getPlayerDisplayMode();

    /** The channel (picture) a multi-channel device shows large; PTZ and stream commands follow it. */
    public int channel;

    private boolean primaryViewSwitchInFlight;
    private boolean sdCardRecordListRequestInFlight;
    private String sdCardRecordListDay;
    private int currentTab = TAB_LIVE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutResID());
        hideActionBar();
        initView();
        initDeviceCamera();
        reConnected = connected();
        isMuteOn = mDevice != null && PreferenceUtil.getBoolean(getBaseContext(), mDevice.id + "_mute_on");
        if (savedInstanceState == null) {
            showTab(TAB_LIVE);
        }
        connect();
    }

    @Override
    public void initView() {
        super.initView();
        relToolbar = findViewById(R.id.rl_camera_view_toolbar);
        deviceNameView = findViewById(R.id.tv_camera_view_device_name);
        mPlayerView = findViewById(R.id.camera_view_player);
        mPlayerView.setDeviceUIHelper(mDeviceUIHelper);
        mPlayerView.setFloatView(relToolbar);
        mPlayerView.setPlayerViewClickListener(this);
        if (deviceNameView != null && mDevice != null) {
            deviceNameView.setText(mDevice.name);
        }
        ImageButton back = findViewById(R.id.btn_camera_view_back_toolbar);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
        ImageButton settings = findViewById(R.id.btn_camera_view_settings);
        if (settings != null) {
            settings.setOnClickListener(v -> jumpSettings());
        }
        switchTab = findViewById(R.id.switch_tab);
        if (switchTab != null) {
            refreshTabView();
        }
    }

    /** The live tab, and the cloud and SD card tabs where the device has them. */
    public void refreshTabView() {
        if (switchTab == null) {
            return;
        }
        List<String> tabs = new ArrayList<>();
        tabs.add(ResourcesUtil.getString(R.string.message_play_live));
        if (isShowCloud()) {
            tabs.add(ResourcesUtil.getString(R.string.cloud_record));
        }
        tabs.add(ResourcesUtil.getString(R.string.sdcard_record));
        switchTab.setText(String.join(",", tabs), this, getResources().getDisplayMetrics().widthPixels / tabs.size(), 0);
        switchTab.setTabClickInterceptor(position -> {
            onBeforeTabSwitch(currentTabPosition(), position, tabTag(tabOf(position)));
            return true;
        });
        switchTab.setTabEventListener(new TGTabSwitchView.TabEventListener() {
            @Override
            public void onPageClick(int position) {
                showTab(tabOf(position));
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /** Whether the device shows a cloud playback tab. */
    public boolean isShowCloud() {
        return mDevice != null && !isLocalConnect() && !DeviceHelper.isCar(mDevice);
    }

    private int tabOf(int position) {
        if (position == 0) {
            return TAB_LIVE;
        }
        return isShowCloud() && position == 1 ? TAB_CLOUD : TAB_SDCARD;
    }

    private int currentTabPosition() {
        if (currentTab == TAB_LIVE) {
            return 0;
        }
        return currentTab == TAB_CLOUD || !isShowCloud() ? 1 : 2;
    }

    private static String tabTag(int tab) {
        return tab == TAB_LIVE ? "live" : tab == TAB_CLOUD ? "cloud" : "sdcard";
    }

    /** Called before the tab changes, while the old page still shows. */
    public void onBeforeTabSwitch(int previousPosition, int targetPosition, String targetTag) {
        TGLog.i(TAG, "onBeforeTabSwitch " + previousPosition + " -> " + targetPosition + " " + targetTag);
        playerViewRecordSave(true);
    }

    /** Shows the live controls or a playback fragment below the player. */
    public void showTab(int tab) {
        currentTab = tab;
        mDeviceUIHelper.setPlaybackDisplay(tab);
        // Without a ViewPager the switch's selector slides only through setSelectIndex.
        if (switchTab != null) {
            switchTab.setSelectIndex(currentTabPosition());
        }
        Fragment fragment;
        if (tab == TAB_LIVE) {
            mIsPlayBackRunning = false;
            mPlayBackFragment = null;
            if (liveFragment == null) {
                liveFragment = CameraLiveFragment.newInstance(mDeviceFeature, mDevice, false, 0);
                liveFragment.setBottomControlViewListener(new OnBottomControlViewListener() {
                    @Override
                    public void onScreenshotClick() {
                        mPlayerView.screenShotResult();
                    }

                    @Override
                    public void onScreencapClick() {
                        mPlayerView.screenCapClick();
                    }

                    @Override
                    public void onQualityClick() {
                        mPlayerView.resolutionChanged();
                    }
                });
                liveFragment.setOnPtzControlTouchListener(new PtzView.OnPtzControlTouchListener() {
                    @Override
                    public void onShortCmd(int cmd) {
                        onPtzShortCmd(cmd, true);
                    }

                    @Override
                    public void onLongCmd(int cmd) {
                        sendPTZCMD(cmd, resolvePtzChannel());
                    }

                    @Override
                    public void onStopCmd() {
                        onPtzStopCmd();
                    }
                });
            }
            fragment = liveFragment;
        } else {
            // Fragment type 2 is cloud playback, 1 SD card playback.
            mPlayBackFragment = ActivityHelper.newInstance(tab == TAB_CLOUD ? 2 : 1, mDevice, false, null, 0, getLastResolvedSdCardTotal());
            fragment = mPlayBackFragment;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.camera_view_container, fragment).commitAllowingStateLoss();
        }
        if (tab == TAB_SDCARD) {
            onSdCardTabSelected();
        }
        refreshSdCardPlaybackHeight("tab-" + tabTag(tab));
    }

    public boolean isLiveFragmentVisible() {
        return currentTab == TAB_LIVE && liveFragment != null && liveFragment.isAdded() && !liveFragment.isHidden();
    }

    /** The SD card tab was chosen. */
    public void onSdCardTabSelected() {
        fetchDeviceSDCardState();
    }

    /** Keeps the tabs from switching while the SD card record list of the day is asked for. */
    public void beginSdCardRecordListTabGuard(String day) {
        sdCardRecordListRequestInFlight = true;
        sdCardRecordListDay = day;
        if (switchTab != null) {
            switchTab.setEnabled(false);
        }
    }

    public void finishSdCardRecordListTabGuard(String reason) {
        TGLog.i(TAG, "finishSdCardRecordListTabGuard " + reason + " day=" + sdCardRecordListDay);
        sdCardRecordListRequestInFlight = false;
        sdCardRecordListDay = null;
        if (switchTab != null) {
            switchTab.setEnabled(true);
        }
    }

    public boolean isSdCardRecordListRequestInFlight() {
        return sdCardRecordListRequestInFlight;
    }

    /** Fits the SD card playback page to the height left under the player. */
    public void refreshSdCardPlaybackHeight(String reason) {
        TGLog.d(TAG, "refreshSdCardPlaybackHeight " + reason);
        View container = findViewById(R.id.camera_view_container);
        if (container != null) {
            container.requestLayout();
        }
    }

    /** The height of the area under the player. */
    public int getContainerHeight() {
        View container = findViewById(R.id.camera_view_container);
        return container != null ? container.getHeight() : 0;
    }

    public boolean isPrimaryViewSwitchInFlight() {
        return primaryViewSwitchInFlight;
    }

    public void clearPrimaryViewSwitchInFlight(String reason) {
        TGLog.i(TAG, "clearPrimaryViewSwitchInFlight " + reason);
        primaryViewSwitchInFlight = false;
    }

    /** The device answered a switch of the main picture. */
    public void onPrimaryViewSwitchFinished(boolean success, String reason) {
        primaryViewSwitchInFlight = false;
    }

    public int getCurrentThreePlayerDisplayMode() {
        return currentThreePlayerDisplayMode;
    }

    public WatchTime getWatchTime() {
        return watchTime;
    }

    // ---- connection -------------------------------------------------------------------------

    /** Whether the device can be watched now (online, switched on, not a foreign SIM). */
    public boolean isCanDo() {
        if (DeviceHelper.isDeviceForeignIccid(mDevice)) {
            return false;
        }
        if (!DeviceHelper.isOnline(mDevice) && !isLocalConnect()) {
            if (mPlayerView != null) {
                mPlayerView.setPlayerStatus(3);
            }
            return false;
        }
        return true;
    }

    /** Shows the connecting state; false when the device cannot be reached. */
    public boolean autoCameraLoading() {
        if (DeviceHelper.isOff(mDevice)) {
            mPlayerView.setPlayerStatus(1);
            return false;
        }
        if (!DeviceHelper.isOnline(mDevice) && !isLocalConnect()) {
            mPlayerView.setPlayerStatus(3);
            return false;
        }
        ActivityHelper.showLoading(this, mPlayerView, ResourcesUtil.getString(R.string.reboot_connecting));
        return true;
    }

    /** The socket that brings device events must run before the device is connected. */
    public void ensureSocketIoServiceBeforeConnect(String reason) {
        TGLog.i(TAG, "ensureSocketIoServiceBeforeConnect " + reason);
        try {
            startService(new Intent(this, SocketIoService.class));
        } catch (IllegalStateException e) {
            TGLog.i(TAG, "socket service not started: " + e);
        }
    }

    @Override
    public void connect() {
        if (!isCanDo() && !isLocalConnect()) {
            return;
        }
        if (isLocalConnect() && !WiFiUtilWrapper.checkWifiAndLocation(this)) {
            return;
        }
        ensureSocketIoServiceBeforeConnect("camera-view-connect");
        if (mCamera != null) {
            if (!mCamera.isConnected()) {
                autoCameraLoading();
                reportFirstFramePrepare();
                setCameraListener();
                mCamera.connect();
            } else {
                startLive();
            }
        }
    }

    /**
     * The camera's connection state (1 connecting, 2 connected, 3 closed by the device, else failed): a connected
     * camera starts the live video, a failed one shows the connection error with its retry button.
     */
    @Override
    public void receiveUpdateConnectStates(int states) {
        super.receiveUpdateConnectStates(states);
        runOnUiThread(() -> {
            Camera camera = getDeviceFacade() != null ? getDeviceFacade().getCameraDoNotUseMe() : mCamera;
            if (liveFragment != null && camera != null) {
                liveFragment.setCamera(camera, getDeviceFacade(), (short) (mDeviceFeature == null ? 0 : mDeviceFeature.currentPlayer));
            }
            if (states == Camera.CONNECTION_STATE_CONNECTED) {
                startLive(false);
            } else if (states != Camera.CONNECTION_STATE_CONNECTING && mPlayerView != null) {
                mPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_ERROR_NETWORK_ERROR);
            }
        });
    }

    public void startLive(boolean isRecord) {
        startLive();
        startLiveMedia();
    }

    /** Starts playing what the device sends. */
    public void startLiveMedia() {
        if (mPlayerView != null) {
            mPlayerView.mediaSyncStart();
        }
    }

    /** Stops playing, ending a recording. */
    public void stopPlayer() {
        playerViewRecordSave(true);
        removeSleep();
        removeWatch2Report();
        reportPlayerInfo();
        if (mPlayerView != null) {
            mPlayerView.mediaSyncPause();
        }
    }

    public void setCameraListener() {
        if (mCamera != null) {
            mCamera.registerICameraListener(this);
        }
    }

    public boolean shouldRefreshFeatureOnResumeWhenEnvReady() {
        return true;
    }

    /** Polls battery and signal every 30 s while connected. */
    public void getDeviceStatusInfo() {
        if (!connected()) {
            mHandler.removeMessages(MSG_DEVICE_STATUS_POLL);
            mHandler.sendEmptyMessage(MSG_BATTERY_RESET);
            return;
        }
        if (mCamera != null) {
            if (mDeviceFeature != null && mDeviceFeature.isBatteryCam) {
                mCamera.getBatteryStatusCMD();
            }
            if (isPlayStatusInfo) {
                mCamera.getSignalLevelCMD();
            }
        }
        mHandler.sendEmptyMessageDelayed(MSG_DEVICE_STATUS_POLL, 30 * 1000);
    }

    /** Tells the app that the device was switched on. */
    public void notifyDeviceOpen() {
        Intent intent = new Intent("device_status");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("device_id", mDevice.id);
        mDevice.is_open = 1;
        jsonObject.put("type", "DEVICE_OPEN");
        intent.putExtra("key_data", jsonObject.toJSONString());
        sendBroadcast(intent);
    }

    /** Logs a user action on the live view. */
    public void uploadLog(String action) {
        if (mDevice == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("event", action);
        map.put("uuid", mDevice.uuid);
        LogUtils.uploadLog(map);
    }

    /** Ends a running recording and saves it. */
    public void playerViewRecordSave(boolean save) {
        if (recording && save) {
            mPlayerView.recordEnd();
            recording = false;
        }
    }

    /** Stops reporting the time watched of a second stream. */
    public void removeWatch2Report() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // "Feed now" on the feeder's home page leaves this flag: the feed starts, once, when the
        // feeder's controls are up.
        SharedPreferences feedNowPrefs = getSharedPreferences("feed_now_prefs", MODE_PRIVATE);
        String feedNowKey = "EXT_FEED_NOW_" + (mDevice == null ? null : mDevice.uuid);
        if (isLiveFragmentVisible()
                && (liveFragment.feederControlFragment != null || liveFragment.feederC19ControlFragment != null)
                && feedNowPrefs.getBoolean(feedNowKey, false)) {
            feedNowPrefs.edit().remove(feedNowKey).apply();
            liveFragment.triggerFeedNow();
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (switchTab != null) {
            switchTab.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    /** Opens the device's settings. */
    public void jumpSettings() {
        Intent intent = new Intent(this, DeviceSettingsActivity.class);
        intent.putExtra("ext_device_info", mDevice);
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        startActivityForResult(intent, 0);
    }

    /** Shows the web page area again after a pop-up page closed. */
    public void showWebView() {
        setOpenWebview(false);
    }

    // ---- toolbar ----------------------------------------------------------------------------

    private void hideToolbar() {
        if (mPlayerView != null) {
            mPlayerView.setToolbarVisibility(View.INVISIBLE);
        }
        if (isLandscape && relToolbar != null) {
            relToolbar.setVisibility(View.INVISIBLE);
        }
    }

    /** Hides the toolbar again after the usual delay. */
    public void reToolbarHide() {
        mHandler.removeMessages(MSG_TOOLBAR_HIDE);
        mHandler.sendEmptyMessageDelayed(MSG_TOOLBAR_HIDE, TOOLBAR_HIDE_DELAY);
    }

    @Override
    public void showToolbarView() {
        if (relToolbar != null) {
            relToolbar.setVisibility(View.VISIBLE);
        }
        if (mPlayerView != null) {
            mPlayerView.setToolbarVisibility(View.VISIBLE);
        }
    }

    // ---- PTZ --------------------------------------------------------------------------------

    /** The channel PTZ commands go to: the picture shown large. */
    public int resolvePtzChannel() {
        return channel;
    }

    /** The channel the live calibration command goes to. */
    public int resolveLiveCalibrationChannel() {
        return resolvePtzChannel();
    }

    public void ptzHide() {
        if (mPlayerView != null) {
            mPlayerView.ptzDirectionHide();
        }
    }

    public void setPtzControlViewClickable(boolean clickable) {
        if (mPlayerView != null) {
            mPlayerView.setClickable(clickable);
        }
    }

    /** A short PTZ move (a tap on a direction). */
    public void onPtzShortCmd(int ptzCmd, boolean isPressed) {
        reToolbarHide();
        sendPTZCMD(ptzCmd, resolvePtzChannel());
        uploadLog("onShortCmd");
    }

    /** The PTZ move ended. */
    public void onPtzStopCmd() {
        requestDeviceSleep();
        reToolbarHide();
        sendPTZCMD(0, resolvePtzChannel());
        ptzHide();
    }

    /** Asks the device to calibrate its PTZ. */
    public void showPTZOptimization() {
        sendPTZCMD(35, resolveLiveCalibrationChannel());
    }

    /** A zoom gesture of unknown direction on the given camera. */
    public void zoomUnknown(float scale, int cX, int cY, int cCamera) {
        reToolbarHide();
    }

    public boolean canShowLivePrePosition() {
        return isSupportPresetPointNotMultiChannels() || isSupportWatchPos();
    }

    /** The live view's "pre-position" entry: the device's preset points, in their dialog. */
    public void openLivePrePosition() {
        new com.tg.app.widget.PrePositionDialog(this, mDeviceFeature, mDevice, dialog -> reToolbarHide()).show();
    }

    public boolean canShowLiveCalibration() {
        return isSupportPTZReset();
    }

    public void refreshLiveMoreQuality() {
        if (liveFragment != null && liveFragment.isAdded()) {
            liveFragment.updateControlsEnabled();
        }
    }

    // ---- audio ------------------------------------------------------------------------------

    /** Starts talking to the device; one-way talk silences the device meanwhile. */
    public void startAudioRecorder() {
        boolean isTalkback2w = CameraViewHelper.isTalkback2W(getBaseContext());
        if (!isTalkback2w) {
            mPlayerView.setMuteOn(true);
        }
        mPlayerView.talkback(true);
        if (mCamera != null) {
            mCamera.startSpeaking();
        }
    }

    public void stopAudioRecorder() {
        mPlayerView.talkback(false);
        if (mCamera != null) {
            mCamera.stopSpeaking();
        }
        if (!isMuteOn && !CameraViewHelper.isTalkback2W(getBaseContext())) {
            mPlayerView.setMuteOn(false);
        }
    }

    // ---- player view callbacks --------------------------------------------------------------

    @Override
    public void onShowResolution(List<String> resolutions) {
    }

    @Override
    public void onResolutionChanged(int index, int resolution) {
    }

    @Override
    public void onShowSpeed(List<String> speeds) {
    }

    /** Playback speed chosen on the player. */
    @Override
    public void onSpeedClick(int speed) {
        if (mPlayBackFragment != null) {
            mPlayBackFragment.setSpeed(speed);
        }
    }

    /** Playback speed chosen in the speed sheet (its text, e.g. "2X"). */
    public void onSelectSpeedClick(String item) {
        if (mPlayerView != null) {
            mPlayerView.onSelectSpeedClick(item);
        }
    }

    /** Resolution chosen in the live sheet (its text). */
    public void onSelectResolutionClick(String resolution) {
        if (mPlayerView != null) {
            mPlayerView.onSelectResolutionClick(resolution, -1);
        }
    }

    /** SD card playback over a local connection plays the low stream. */
    public void changeResolutionForSdCardLocalConnect() {
        if (isLocalConnect() && cmdHelper != null) {
            cmdHelper.setStreamCtrlCMD(0, 1);
        }
    }

    @Override
    public void onPortraitModeChanged(int mode) {
        currentThreePlayerDisplayMode = mode;
    }

    @Override
    public void onMicphoneLandClick() {
    }

    @Override
    public void onDeviceOpenClick() {
        if (mCamera != null && (mDevice == null || !mDevice.isShare())) {
            mCamera.setCloseCMD(1);
            if (mDevice != null) {
                notifyDeviceOpen();
            }
        }
        uploadLog("device_open");
        startLiveMedia();
    }

    @Override
    public void onOpenServe() {
        DeviceHelper.openServe(mDevice, this, "");
    }

    @Override
    public void onHelpClick(boolean shown) {
        UriUtil.openServePlay(this, "/webview/docs/device-offline", deviceSettingsInfo, 0);
    }

    @Override
    public void onPtzControlClick() {
        reToolbarHide();
    }

    @Override
    public void onWifiSettings() {
        if (!PreferenceUtil.getBoolean(this, "pre_wifi_settings_tips_off")) {
            showSettingWifiDialog();
        } else {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    @Override
    public void onAdjustHeight(boolean reset) {
    }

    @Override
    public void onShowBar() {
        mHandler.removeMessages(MSG_TOOLBAR_HIDE);
    }

    @Override
    public void onShowNav(boolean show) {
        showToolbarView();
        mHandler.removeMessages(MSG_TOOLBAR_HIDE);
        if (show) {
            mHandler.sendEmptyMessageDelayed(MSG_TOOLBAR_HIDE, TOOLBAR_HIDE_DELAY);
        }
    }

    @Override
    public void onScreenClick() {
        requestDeviceSleep();
    }

    @Override
    public void onScreenFullClick() {
        reToolbarHide();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onSwitchPlayer(int player, boolean self) {
        primaryViewSwitchInFlight = self;
    }

    @Override
    public void onChangePlayerClick() {
    }

    @Override
    public void onScreenCapClick() {
        recording = !recording;
    }

    @Override
    public void onScreenShotResult(boolean ok) {
        reToolbarHide();
        showToast(ok ? R.string.picture_saved_successfully : R.string.picture_saved_failed);
    }

    @Override
    public void onReconnectClick() {
        connect();
    }

    @Override
    public void setPtzControlViewVisible(boolean show) {
    }

    @Override
    public void onPlayBackControlClick() {
    }

    /** Makes index the large picture of a multi-channel device, then applies the stream control. */
    public void setMultiChannelsStreamCtrl(int index) {
        channel = index;
        setMultiChannelsStreamCtrl();
    }

    @Override
    public void setStreamCtrlCMD(int resolution, int codeId) {
        if (deviceSettingsInfo != null) {
            if (codeId == 3) {
                deviceSettingsInfo.quality4 = resolution;
            } else if (codeId == 1) {
                deviceSettingsInfo.quality2 = resolution;
            } else if (codeId == 2) {
                deviceSettingsInfo.quality3 = resolution;
            } else {
                deviceSettingsInfo.setQuality(resolution);
            }
        }
        if (cmdHelper != null) {
            cmdHelper.setStreamCtrlCMD(codeId, resolution);
        }
    }

    @Override
    public void onCurrentResolutionChanged(int index, String who) {
    }

    @Override
    public void onLensesChanged(int lens, boolean byUser) {
    }

    @Override
    public void onMuteOnClick() {
        isMuteOn = !isMuteOn;
        mPlayerView.setMuteOn(isMuteOn);
        if (mDevice != null) {
            PreferenceUtil.setBoolean(getBaseContext(), mDevice.id + "_mute_on", isMuteOn);
        }
        if (mCamera != null) {
            if (isMuteOn) {
                mCamera.stopAudio();
            } else {
                mCamera.startAudio();
            }
        }
        reToolbarHide();
    }
}
