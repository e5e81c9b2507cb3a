/*
 * Base screen for live viewing of one camera device. It reads the device from the launching
 * intent, gets its shared Camera from CameraHub, and loads the saved feature and settings records
 * from ObjectBox. Feature responses that reach receiveIOCtrlData replace mDeviceFeature, merge
 * into deviceSettingsInfo and are written back to ObjectBox. For low-power and solar devices, a
 * zero SD-card total starts delayed re-requests on a main-looper Handler. The base also draws the
 * service and ad banner, sets buffering per lifecycle step and shows a Wi-Fi settings prompt,
 * while the empty hooks are filled in by subclasses.
 */
package com.tg.app.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.base.DeviceFeatureSettings;
import com.base.BaseActivity;
import com.zaldefen.view.RecordAudioView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.ixdevex.icam.core.remote.instruct.SdCardStatePrefetchCache;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.buffering.BufferMode;
import com.brirolin.core.buffering.VideoBufferingConfigure;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.device.feature.DeviceInteraction;
import com.tg.app.R;
import com.tg.app.activity.device.ui.cameraview.PlayBackBaseFragment;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCMDHelper;
import com.tg.app.camera.P2PReport;
import com.tg.app.helper.AppHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceModelHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.helper.PreviewAdHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.UriUtil;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.widget.BottomSheetListDialog;
import com.tg.app.widget.PrePositionDialog;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.appcommon.android.ThreadUtil;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.DeviceBannerBean;
import com.tg.data.http.entity.DeviceModelBean;
import com.tg.data.media.OnICameraListener;
import com.tg.message.helper.BannerAdHelper;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the OnICameraListener for its camera, so connection states and IO-control replies arrive
 * through receiveUpdateConnectStates and receiveIOCtrlData. Subclasses must call super in the
 * lifecycle methods, because onCreate loads the device and camera and onDestroy cancels pending
 * SD-card retries.
 */
public class CameraBaseActivity extends BaseActivity implements OnICameraListener {
    private static final String TAG = "CameraBaseActivity";
    /**
     * Intent extra key whose string value initData stores in mFrom, which getFrom then returns.
     */
    public static final String FROM = "start_activity_from";
    public static final String HOT_START_INTERSTITIAL_AD_SHOW = "hot_start_interstitial_ad_show";

    protected boolean isLandscape = false;
    protected FrameLayout mBannerViewContainer;
    protected ACCameraPlayerView mPlayerView;
    protected PlayBackBaseFragment mPlayBackFragment;
    protected RelativeLayout mRlBannerViewContainer;
    protected final int BottomControlHeightMax = 235;// 竖屏模式下底部3个控件的高度
    protected final int BottomControlHeightMin = 90;// 竖屏模式下底部3个控件的高度
    protected final int serviceBarHeight = 40;// 服务条bar的高度
    protected Camera mCamera;
    protected CameraCMDHelper cmdHelper;

    protected SettingItemTextViewEx serviceSettingItem;
    protected DeviceSettingsInfo deviceSettingsInfo;
    protected LinearLayout mLinearLayout;
    protected int mCurrentTabIndex;
    protected BottomSheetListDialog bottomSheetListDialog;
    /**
     * Read from the "ext_push_origin" extra only when the activity is freshly created, defaulting
     * to 1. The values 7 and 9 make isLocalConnect return true.
     */
    protected int mOrigin;
    protected PrePositionDialog prePositionHelper;
    /**
     * Global buffering mode and threshold, captured in onCreate before the special-firmware
     * override is applied, and written back in onStop.
     */
    protected BufferMode bufferMode;
    protected long threshold;
    protected DeviceFeature mDeviceFeature;
    protected DeviceItem mDevice;
    protected String mFrom;
    protected DeviceUIHelper mDeviceUIHelper = new DeviceUIHelper();
    protected DeviceModelBean mDeviceModelBean;
    protected List<DeviceBannerBean> serviceStatusTipBean = new ArrayList<>();
    protected DeviceBannerBean deviceBannerBean = null;
    protected boolean openWebview = false;
    private boolean isFirst = true;
    /**
     * Stays -1 when the device-list feature had no entry. Otherwise applyMimicTerocular copies it
     * over every feature later loaded from the database or received from the device.
     */
    private int mDeviceListMimicTerocular = -1;

    /**
     * UNSET means "no earlier value", used for the pending retry state and for the pre-merge
     * snapshot when no settings exist. UNKNOWN marks a total that is not known yet:
     * getSdCardRemainingPercent returns -1 for it and getDeviceSettings does not pass it to the
     * playback fragment.
     */
    protected static final int SD_CARD_STATE_UNSET = Integer.MIN_VALUE;
    protected static final int SD_CARD_STATE_UNKNOWN = -999;
    /**
     * A total of zero or below is re-requested at most three times, each time two seconds after
     * the previous reply.
     */
    private static final int SD_CARD_STATE_MAX_RETRY_COUNT = 3;
    private static final long SD_CARD_STATE_RETRY_DELAY_MS = 2_000L;
    /**
     * Last positive SD total and its matching free value. They fill in for a zero total reported
     * while retries are still allowed, and rememberConfirmedMissingSdCardTotal sets both to a
     * confirmed non-positive total.
     */
    protected int mLastResolvedSdCardTotal = Integer.MIN_VALUE;
    protected int mLastResolvedSdCardFree = Integer.MIN_VALUE;
    /**
     * Uses the main looper, so retrySdCardState, and the getFeatureList it calls, run on the UI
     * thread.
     */
    private final Handler mSdCardStateHandler = new Handler(Looper.getMainLooper());
    private int mPendingSdCardState = SD_CARD_STATE_UNSET;
    private boolean mSdCardStateRetryScheduled;
    private int mSdCardStateRetryCount;
    /**
     * Kept as one instance so that removeCallbacks in resetSdCardStateRetry can cancel the exact
     * Runnable that was posted.
     */
    private final Runnable mSDCardStateRunnable = this::retrySdCardState;

    /**
     * Passed to PreviewAdHelper.loadBannerAd. Each callback is logged and then forwarded to the
     * adClosed, adLoadFail and adShown hooks, which subclasses can override.
     */
    private final BannerAdHelper.TGBannerAdListener mBannerAdListener = new BannerAdHelper.TGBannerAdListener() {

        @Override
        public void onAdClosed() {
            TGLog.d(TAG, "onAdClosed");
            CameraBaseActivity.this.adClosed();
        }

        @Override
        public void onAdLoadFail() {
            TGLog.d(TAG, "onAdLoadFail");
            CameraBaseActivity.this.adLoadFail();
        }

        @Override
        public void onAdShown() {
            TGLog.d(TAG, "onAdShown");
            CameraBaseActivity.this.adShown();
        }
    };

    public void connect() {
        // sub class implement
    }

    public boolean isMicrophoneClose(){
        return false;
    }

    /**
     * Stops the main stream and talkback first, then the extra streams. Multi-channel devices also
     * stop the mini stream. Three-way devices stop shared channels 1 and 2, and four-way devices
     * also stop channel 3. Does nothing without a camera.
     */
    public void stopShow() {
        if (mCamera != null) {
            mCamera.stopShow();
            mCamera.stopSpeaking();
            if (DeviceHelper.supportMultiChannels(this.mDeviceFeature, this.mDevice)){
                mCamera.stopShowMini();
            }
            if (DeviceHelper.supportThreeWayChannels(this.mDeviceFeature, this.mDevice)
                    || DeviceHelper.supportFourWayChannels(this.mDeviceFeature, this.mDevice)) {// 其余通道停止播放
                mCamera.stopShowOnSharedChannel(1);
                mCamera.stopShowOnSharedChannel(2);
                if (DeviceHelper.supportFourWayChannels(this.mDeviceFeature, this.mDevice)) {
                    mCamera.stopShowOnSharedChannel(3);
                }
            }
        }
    }

    /**
     * Needs both PTZ support and the reset flag parsed from the same feature record.
     */
    public boolean isSupportPTZReset() {
        return DeviceFeatureHelper.supportPTZ(mDeviceFeature) && DeviceFeatureHelper.parseReset(mDeviceFeature);
    }
    /**
     * False while no feature record has been loaded or received.
     */
    public boolean isSupportPresetPointNotMultiChannels() {
        return mDeviceFeature != null && mDeviceFeature.presetPos;
    }
    public boolean isSupportCruise() {
        return mDeviceFeature != null && mDeviceFeature.cruise;
    }
    public boolean isSupportWatchPos() {
        return DeviceFeatureHelper.supportWatchPos(mDeviceFeature);
    }

    public int getLayoutResID() {
        return R.layout.camera_view_activity;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void receiveUpdateConnectStates(int states) {
        /* sub class implement */
    }

    public void reportFirstFramePrepare() {
        /* sub class implement */
    }

    public void reportFirstFrameP2P() {
        /* sub class implement */
    }

    public void startLive() {
        /* sub class implement */
    }

    public void setLiveClicked(boolean isLiveClicked) {
        /* sub class implement */
    }

    public void setMultiChannelsStreamCtrl() {
        /* sub class implement */
    }

    public void requestDeviceSleep() {
        /* sub class implement */
    }

    /**
     * Order matters here. The buffering config is read before the firmware override so onStop can
     * restore it. initData must run before the override and getDeviceSettings, because both read
     * mDevice, which initData loads from the intent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bufferMode = VideoBufferingConfigure.getMode();
        threshold = VideoBufferingConfigure.getThreshold();
        TGLog.i(TAG, "threshold = " + threshold + ", bufferMode = " + bufferMode);

        PreviewAdHelper.getInstance().attachActivity(this);
        initData(savedInstanceState);

        // Requires mDevice to be set. Devices with a special firmware id get fixed buffering with
        // a threshold of 1500 while this screen is shown.
        AppHelper.setBufferForSpecialFirmwareId(mDevice.firmware_id, BufferMode.FIXED, 1500);
        getDeviceSettings();
    }

    @Override
    public void initView() {
        mBannerViewContainer = findViewById(R.id.adview_container);
        mRlBannerViewContainer = findViewById(R.id.rl_adview_container);
        mLinearLayout = findViewById(R.id.ll_camera_permission);
    }

    /**
     * Returns -1 when there are no settings, when total is zero or below (this includes UNKNOWN
     * -999), or when free is negative or larger than total. For example, total 32000 and free 8000
     * gives 8000 * 100.0 / 32000 = 25.0.
     */
    public double getSdCardRemainingPercent() {
        if (deviceSettingsInfo == null) {
            return -1;
        }

        int total = deviceSettingsInfo.total;
        int free = deviceSettingsInfo.free;
        if (total <= 0 || free < 0 || free > total) {
            return -1;
        }

        return (free * 100.0) / total;
    }

    public int getLastResolvedSdCardTotal() {
        return mLastResolvedSdCardTotal;
    }

    /**
     * Reloads settings from ObjectBox but keeps the SD state already held in memory. The totals
     * are taken before the reload and written over the stored ones, so the database's storage
     * values are never used. On the first call there are no settings in memory, so both become
     * UNKNOWN -999. Afterwards the method applies quality defaults, records any positive total and
     * passes a known total to the playback fragment.
     */
    public void getDeviceSettings() {
        if (mDevice != null) {
            int currentSdCardTotal = deviceSettingsInfo == null ? SD_CARD_STATE_UNKNOWN : deviceSettingsInfo.total;
            int currentSdCardFree = deviceSettingsInfo == null ? SD_CARD_STATE_UNKNOWN : deviceSettingsInfo.free;

            Box<DeviceSettingsInfo> deviceSettingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
            if (deviceSettingsInfoBox != null) {
                // Several records can share one uuid; pickLatestSettingsInfo picks the one saved
                // most recently.
                List<DeviceSettingsInfo> list = deviceSettingsInfoBox
                        .query(DeviceSettingsInfo_.uuid.equal(mDevice.uuid))
                        .build()
                        .find();
                deviceSettingsInfo = pickLatestSettingsInfo(list);
                if (list != null && list.size() > 1) {
                    TGLog.i(TAG, "getDeviceSettings duplicate uuid records, uuid = " + mDevice.uuid
                            + ", count = " + list.size() + ", latestId = " + (deviceSettingsInfo != null ? deviceSettingsInfo.id : 0L));
                }
            }
            // Builds a first record from the device item. Devices with fewer than three channels
            // start at quality 1 on all four quality slots.
            if (deviceSettingsInfo == null) {
                deviceSettingsInfo = new DeviceSettingsInfo();
                deviceSettingsInfo.deviceID = mDevice.id;
                deviceSettingsInfo.uuid = mDevice.uuid;
                deviceSettingsInfo.online = mDevice.is_online == 1 ? true : false;
                deviceSettingsInfo.current_version_code = mDevice.current_version_code;
                deviceSettingsInfo.firmware_id = mDevice.firmware_id;
                deviceSettingsInfo.timezone = mDevice.timezone;
                if (!DeviceItemHelper.supportThreeWayChannels(mDevice)
                        && !DeviceItemHelper.supportFourWayChannels(mDevice)) {
                    deviceSettingsInfo.quality = 1;
                    deviceSettingsInfo.quality2 = 1;
                    deviceSettingsInfo.quality3 = 1;
                    deviceSettingsInfo.quality4 = 1;
                }
            }
            int cachedSdCardTotal = deviceSettingsInfo.total;
            deviceSettingsInfo.total = currentSdCardTotal;
            deviceSettingsInfo.free = currentSdCardFree;
            TGLog.i(TAG, "[sdcard-settings-reload] ignore database storage state, uuid=" + mDevice.uuid
                    + ", storedTotal=" + cachedSdCardTotal
                    + ", currentTotal=" + currentSdCardTotal
                    + ", currentFree=" + currentSdCardFree);
            TGLog.d("DeviceSettingsActivity", "mDevice.is_open = "+mDevice.is_open+",deviceSettingsInfo1.quality"+deviceSettingsInfo.getQuality());
            deviceSettingsInfo.deviceStatus = mDevice.is_open;

            // 设置默认清晰度 汽车设备且非本地连接 为最小清晰度 AVIOCTRL_QUALITY_MIN
            if (shouldHideQualityForCarRemote()) {
                deviceSettingsInfo.quality = 5;
                deviceSettingsInfo.quality2 = 5;
                deviceSettingsInfo.quality3 = 5;
                deviceSettingsInfo.quality4 = 5;
                TGLog.i(TAG, "设置默认清晰度 汽车设备且非本地连接 为最小清晰度 AVIOCTRL_QUALITY_MIN");
            }

            // The negated condition means the tab index is -1 or 0. On those tabs, car devices
            // reached through the hub's local AP connection are also forced to quality 5.
            if (!(mCurrentTabIndex != -1 && mCurrentTabIndex != 0) && DeviceHelper.isCar(mDevice) && CameraHub.getInstance().isEnableLocalApConnect()) {
                deviceSettingsInfo.quality = 5;
                deviceSettingsInfo.quality2 = 5;
                deviceSettingsInfo.quality3 = 5;
                deviceSettingsInfo.quality4 = 5;
                TGLog.i(TAG, "设置默认清晰度 4G设备汽车设备且本地连接 为最小清晰度 AVIOCTRL_QUALITY_MIN");
            }
        }
        // rememberResolvedSdCardTotal ignores totals of zero or below, so an UNKNOWN total does
        // not change the last known capacity.
        if (deviceSettingsInfo != null) {
            rememberResolvedSdCardTotal(deviceSettingsInfo.total);
        }
        if (deviceSettingsInfo != null && deviceSettingsInfo.total != SD_CARD_STATE_UNKNOWN && mPlayBackFragment != null) {
            TGLog.i(TAG, "设置Sdcard大小 = " + deviceSettingsInfo.total);
            mPlayBackFragment.setSdCardSize(deviceSettingsInfo.total, false);
        }
    }

    /**
     * Runs on every return to the screen. It attaches the ad helper again, reapplies fixed
     * buffering, reloads settings, refreshes the service status, and hides the audio-permission
     * bar if permission was granted in the meantime.
     */
    @Override
    public void onResume() {
        super.onResume();
        PreviewAdHelper.getInstance().attachActivity(this);
        mPlayerView.initDeviceInfo();
        AppHelper.setBufferForSpecialFirmwareId(mDevice.firmware_id, BufferMode.FIXED, 1500);
        getDeviceSettings();
        isFirst = false;
        serviceStatus();
        hideAudioPermissionDialog();
    }

    /**
     * Only hides and never shows. It acts only while the bar is visible, and only once none of
     * RecordAudioView.needQrcodeScanPermissions is denied.
     */
    public void hideAudioPermissionDialog() {
        if (mLinearLayout == null || mLinearLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        List<String> denied = new PermissionUtil(this).findDeniedPermissions(RecordAudioView.needQrcodeScanPermissions);
        if (denied.isEmpty()) {
            mLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels the posted SD-card retry before teardown. retrySdCardState also returns early once
     * the activity is finishing or destroyed.
     */
    @Override
    public void onDestroy() {
        TGLog.i(TAG, "CameraViewActivity  onDestroy");
        resetSdCardStateRetry();
        super.onDestroy();
    }

    public void removeSleep() {
        TGLog.d("removeSleep");
    }

    public void adShown() {
        TGLog.d(TAG, "adShown");
    }

    public void adClosed() {
        TGLog.d(TAG, "adClosed");
    }

    public void adLoadFail() {
        TGLog.d(TAG, "adLoadFail");
    }


    /**
     * Restores the buffering mode and threshold captured in onCreate, undoing the fixed 1500
     * override, and closes the banner advert.
     */
    @Override
    public void onStop() {
        TGLog.i("TGAdvertLog", "onStop");
        super.onStop();
        AppHelper.setBufferForSpecialFirmwareId(mDevice.firmware_id, bufferMode, threshold);
        PreviewAdHelper.getInstance().closeBannerAdvert();
    }

    /**
     * Reports only after playback has started and some data bytes have been counted. Duration is
     * in seconds: with a current time of 1000 s and a startTime of 940, it becomes 60. The mode
     * falls back to "P2P" when there is no camera.
     */
    public void reportPlayerInfo() {
        TGLog.d("reportPlayerInfo");
        if (P2PReport.isPlayerStart && P2PReport.data_bytes > 0 && mDevice != null) {
            String mode = mCamera != null ? mCamera.mode : "P2P";
            P2PReport.duration = (System.currentTimeMillis() / 1000) - P2PReport.startTime;
            P2PReport.reportPlayInfo(mDevice.uuid, mode);
        }
    }

    public ACCameraPlayerView getPlayerView() {
        return mPlayerView;
    }

    public boolean isSinglePlayModeForSDCard() {
        return mPlayerView != null && mPlayerView.isSinglePlayModeForSDCard();
    }

    /**
     * Posted to the UI thread, so it can be called from the camera callback threads.
     */
    public void showAudioPermissionDialog(boolean show) {
        TGThreadPool.executeOnUiThread(() -> {
            if (mLinearLayout != null) {
                int visible = show ? View.VISIBLE : View.GONE;
                mLinearLayout.setVisibility(visible);
            }
        });
    }

    public void onDeviceFeatureChange() {
        if (mDeviceFeature != null) {
            TGLog.e(TAG, "onDeviceFeatureChange = " + mDeviceFeature);
        } else {
            TGLog.e(TAG, "onDeviceFeatureChange =  null");
        }
    }

    /**
     * Only low-power or solar devices are retried. The scheduled flag merges repeated calls into
     * one pending post, which runs two seconds later.
     */
    public void fetchDeviceSDCardState() {
        if (isSdCardStateRetryDevice() && !mSdCardStateRetryScheduled) {
            mSdCardStateRetryScheduled = true;
            mSdCardStateHandler.postDelayed(mSDCardStateRunnable, SD_CARD_STATE_RETRY_DELAY_MS);
        }
    }

    public boolean isSdCardStateRetryDevice() {
        return DeviceItemHelper.isLowPowerDevice(mDevice) || DeviceHelper.isSolar(mDevice);
    }

    /**
     * True from the time a retry is posted until retrySdCardState starts running.
     */
    public boolean isReFetchSDCardState() {
        return mSdCardStateRetryScheduled;
    }

    public String getFrom() {
        return mFrom;
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Looks the camera up in the hub using a basic copy of the device. If LAN search is on and the
     * phone is not on the device's Wi-Fi, joining that network runs on a worker thread. cmdHelper
     * is built even when mCamera is null.
     */
    public void initDeviceCamera() {
        mCamera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(mDevice));
        TGLog.i(TAG, "[initDevicCamera] mCamera = " + mCamera);
        if (mCamera != null && mDevice != null && mDevice.uuid != null && mCamera.isEnableLanSearch()) {
            TGLog.i(TAG, "[initData] local, connect wifi");
            String wifi = DeviceHelper.getDeviceWifi(mDevice.uuid, DeviceHelper.isCar(mDevice));
            boolean connectedNow = TGWifiUtil.isTargetWifiConnectedNow(wifi);
            TGLog.i(TAG, "initData-addCameraWifi" + wifi + " connectedNow:" + connectedNow);
            if (!connectedNow) {
                ThreadUtil.getInstance().execute(this::connectDeviceWifi);
            }
        }

        cmdHelper = new CameraCMDHelper(mCamera);
    }

    public boolean shouldHideQualityForCarRemote() {
        return mDevice != null
                && DeviceHelper.isCar(mDevice)
                && !isLocalConnect();
    }

    /**
     * Local when the hub's local AP connection is enabled, or when the launch origin is 7 or 9.
     */
    public boolean isLocalConnect() {
        return CameraHub.getInstance().isEnableLocalApConnect()
                || (mOrigin == 7 || mOrigin == 9);
    }

    public boolean isOpenWebview() {
        return openWebview;
    }

    public void setOpenWebview(boolean openWebview) {
        this.openWebview = openWebview;
    }

    /**
     * Stamping updated_at makes pickLatestSettingsInfo prefer this record on the next reload. The
     * current feature record is also saved.
     */
    public void putSettingsInfo() {
        TGLog.d("ZoomView", "putSettingsInfo");
        if (deviceSettingsInfo != null) {
            deviceSettingsInfo.updated_at = System.currentTimeMillis();
            Box<DeviceSettingsInfo> settingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
            if (settingsInfoBox != null) {
                settingsInfoBox.put(deviceSettingsInfo);
            }
        }
        if (mDeviceFeature != null) {
            Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
            if (deviceFeatureBox != null) {
                deviceFeatureBox.put(mDeviceFeature);
            }
        }
    }

    /**
     * Sends the request only when a camera exists and is connected. Otherwise the call is skipped,
     * including when retrySdCardState makes it.
     */
    public void getFeatureList() {
        if (mCamera != null && mCamera.isConnected()) {
            DeviceInteraction.create(mCamera).getFeatureList();
        }
    }

    public void getGetEnv() {/* sub class implement */}

    public void sendPTZCMD(int type, int ptzCmd) {
        if (mCamera != null) {
            mCamera.sendPTZCMD(type, ptzCmd);
        }
    }

    /**
     * Handles only the feature-response type. Anything thrown inside that case is caught at the
     * end and only logged, so steps already done stay in effect.
     */
    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        switch (type) {
            case 32805: // IOTYPE_USEREX_IPCAM_GET_FEATURE_RESP
                try {
                    DeviceFeatureSettings.DeviceFeatureSettingsResp featureSettingsResp = JSON.parseObject(data, DeviceFeatureSettings.DeviceFeatureSettingsResp.class);

                    TGLog.i(TAG, "[receiveIOCtrlData] IOTYPE_USEREX_IPCAM_GET_FEATURE_RESP , feature =  " + JSON.toJSONString(featureSettingsResp));
                    DeviceFeature featureTemp = DeviceFeature.newDeviceFeature(featureSettingsResp);
                    // The new feature replaces the old one but keeps the old database id, so put
                    // updates the same record. It also keeps the local player, zoom and light
                    // state that the device response does not carry.
                    if (featureTemp != null) {

                        if (mDevice != null) {
                            featureTemp.uuid = mDevice.uuid;
                        }

                        if (mDeviceFeature != null) {
                            // 沿用已保存记录的id与本地状态
                            featureTemp.id = mDeviceFeature.id;
                            featureTemp.currentPlayer = mDeviceFeature.currentPlayer;
                            featureTemp.zoomPos = mDeviceFeature.zoomPos;
                            featureTemp.lightOn = mDeviceFeature.lightOn;
                            featureTemp.lightMode = mDeviceFeature.lightMode;
                            featureTemp.lightIntensity = mDeviceFeature.lightIntensity;
                            featureTemp.lightDelayShutdown = mDeviceFeature.lightDelayShutdown;
                            featureTemp.lightId = mDeviceFeature.lightId;
                            featureTemp.lightFMask = mDeviceFeature.lightFMask;
                        }
                        applyMimicTerocular(featureTemp);

                        // The multi-channel change is measured against the old feature before it
                        // is replaced. updateLayout receives it later on the UI thread.
                        boolean hasChange = DeviceFeatureHelper.hasMultiChannelsUpdate(mDeviceFeature, featureTemp);
                        mDeviceFeature = featureTemp;
                        TGThreadPool.executeOnUiThread(() -> {
                            refreshLayout(hasChange);
                        });
                    }
                    // Saved even when the response gave no feature; in that case the previous
                    // record is written again.
                    Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();

                    if (deviceFeatureBox != null && mDeviceFeature != null) {
                        deviceFeatureBox.put(mDeviceFeature);
                    }

                    if(mDevice != null && mDeviceFeature != null){
                        mDevice.setResolutionFullTag(mDeviceFeature.sdFullTag,mDeviceFeature.hdFullTag);
                    }

                    onDeviceFeatureChange();

                    DeviceSettingsInfo settingsTemp = DeviceSettingsInfo.newDeviceSettingsInfo(featureSettingsResp);
                    if (settingsTemp != null) {
                        // Takes a snapshot of the SD totals before the merge, using UNSET when no
                        // settings exist, so a zero from the device can be undone below.
                        int tmpTotal = deviceSettingsInfo == null ? SD_CARD_STATE_UNSET : deviceSettingsInfo.total;
                        int tmpFree = deviceSettingsInfo == null ? SD_CARD_STATE_UNSET : deviceSettingsInfo.free;
                        deviceSettingsInfo = DeviceSettingsInfo.updateData(deviceSettingsInfo, settingsTemp, mDevice);
                        if (DeviceHelper.supportMultiChannels(mDeviceFeature,mDevice)){
                            setMultiChannelsStreamCtrl();
                        }

                        // Drive-recorder features change the device type to "drsim", or to
                        // "lpdrsim" when dormancy is also supported.
                        if(mDeviceFeature != null && mDeviceFeature.isDriveRec){
                            mDevice.device_type = "drsim";
                            if(mDeviceFeature.supportDormant){
                                mDevice.device_type = "lpdrsim";
                            }
                        }

                        if (deviceSettingsInfo != null && mDeviceFeature != null) {
                            deviceSettingsInfo.supportTemper = mDeviceFeature.supportTemper;
                            deviceSettingsInfo.supportHumidity = mDeviceFeature.supportHumidity;
                        }

                        TGLog.i(TAG, "[receiveIOCtrlData] IOTYPE_USEREX_IPCAM_GET_FEATURE_RESP , deviceStatus = " + deviceSettingsInfo.deviceStatus);
                        int currentTotal = deviceSettingsInfo.total;
                        // Example for a low-power device last seen with 32000/8000 that now
                        // reports 0. Capacity has been seen, and the retry count 0 is below 3, so
                        // total and free go back to 32000/8000 and a retry is posted. After three
                        // retries the count is 3. The next 0 then stays in place, the retry state
                        // is reset and the missing card is recorded.
                        boolean hasObservedCapacity = tmpTotal > 0 || mLastResolvedSdCardTotal > 0;
                        boolean shouldRetryZeroTotal = shouldRetrySdCardState(currentTotal);
                        if (currentTotal <= 0 && hasObservedCapacity && shouldRetryZeroTotal) {
                            int effectiveTotal = tmpTotal > 0 ? tmpTotal : mLastResolvedSdCardTotal;
                            deviceSettingsInfo.total = effectiveTotal;
                            if (tmpTotal > 0 && tmpFree >= 0) {
                                deviceSettingsInfo.free = tmpFree;
                            } else if (mLastResolvedSdCardFree >= 0) {
                                deviceSettingsInfo.free = mLastResolvedSdCardFree;
                            }
                            TGLog.i(TAG, "[sdcard-cache] keep positive capacity, reported="
                                    + currentTotal + ", cached=" + effectiveTotal
                                    + ", retryCount=" + mSdCardStateRetryCount);
                        }
                        if (shouldRetryZeroTotal) {
                            mPendingSdCardState = currentTotal;
                            // With no capacity ever seen, the total is marked UNKNOWN rather than
                            // 0 while retries are still allowed.
                            if (!hasObservedCapacity) {
                                deviceSettingsInfo.total = SD_CARD_STATE_UNKNOWN;
                            }
                            fetchDeviceSDCardState();
                        } else {
                            resetSdCardStateRetry();
                            // A positive total is stored as the last capacity. UNKNOWN is also
                            // passed, but has no effect there, while other values of zero or below
                            // are recorded as a confirmed missing card.
                            if (currentTotal > 0 || currentTotal == SD_CARD_STATE_UNKNOWN) {
                                rememberResolvedSdCardTotal(currentTotal);
                            } else {
                                rememberConfirmedMissingSdCardTotal(currentTotal);
                            }
                        }
                        putSettingsInfo();
                    }
                } catch (Throwable e) {
                    TGLog.e(TAG, "receiveIOCtrlData ERROR = " + e);
                }
                break;
        }

    }

    private void refreshLayout(boolean hasMultiChannelUpdate) {
        updateLayout(hasMultiChannelUpdate);
    }

    /**
     * Hides the service item and the banner container in landscape or when there are no beans, and
     * returns false. Ad beans load a banner only when addBannerAD is true. When several service
     * beans exist, the last one decides what is shown and what is returned.
     */
    public boolean showDeviceBannerState(boolean addBannerAD) {
        if (isLandscape || serviceStatusTipBean == null || serviceStatusTipBean.size() == 0) {
            if (serviceSettingItem != null) {
                serviceSettingItem.setVisibility(View.GONE);
            }
            if (mRlBannerViewContainer != null) {
                mRlBannerViewContainer.setVisibility(View.GONE);
            }
            return false;
        }
        boolean isServiceShow = false;
        for (DeviceBannerBean bannerBean : serviceStatusTipBean) {
            if (bannerBean != null && bannerBean.isAdType()) {
                if (addBannerAD) {
                    if (mBannerViewContainer != null && mRlBannerViewContainer != null) {
                        PreviewAdHelper.getInstance().loadBannerAd(this, mBannerViewContainer, mRlBannerViewContainer, mBannerAdListener);
                    }
                }
            } else if (bannerBean != null && bannerBean.isServiceType()) {
                deviceBannerBean = bannerBean;
                if (serviceSettingItem != null) {
                    // Shown only when not suppressed, when it has a URL and when it has either
                    // rich text or a plain message. The player's bottom margin is 90dp when shown
                    // and 50dp when hidden.
                    boolean hasData = !shouldSuppressServiceBanner()
                            && !StringUtils.isEmpty(bannerBean.url)
                            && (!StringUtils.isEmpty(bannerBean.rich_text_msg) || !StringUtils.isEmpty(bannerBean.msg));
                    int visibility = hasData ? View.VISIBLE : View.GONE;
                    serviceSettingItem.setVisibility(visibility);
                    ViewGroup.LayoutParams layoutParams = mPlayerView.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams layoutParamsRe = (RelativeLayout.LayoutParams) layoutParams;
                        layoutParamsRe.bottomMargin = hasData ? DimenUtil.dp2px(this, 90) : DimenUtil.dp2px(this, 50);
                        mPlayerView.setLayoutParams(layoutParamsRe);
                    }
                    if (!StringUtils.isEmpty(bannerBean.icon)) {
                        serviceSettingItem.setLeftArrowUrl(bannerBean.icon, bitmap -> adjustLeftArrowSize(bitmap));
                    }

                    if (!StringUtils.isEmpty(bannerBean.button_text)) {
                        serviceSettingItem.setContent(bannerBean.button_text);
                        serviceSettingItem.showContent(true);
                    } else {
                        serviceSettingItem.showContent(false);
                    }
                    if (StringUtils.isEmpty(bannerBean.rich_text_msg)) {
                        if (!StringUtils.isEmpty(bannerBean.msg)) {
                            serviceSettingItem.setName(bannerBean.msg);
                            serviceSettingItem.showMarkView(false);
                        }
                        if (!StringUtils.isEmpty(bannerBean.msg_color)) {
                            // An unparsable color string is only logged, so the previous text
                            // color stays.
                            try {
                                int color = Color.parseColor(bannerBean.msg_color);
                                serviceSettingItem.setNameColor(color);
                            } catch (IllegalArgumentException iae) {
                                TGLog.d(TAG, "IllegalArgumentException:" + iae.getLocalizedMessage());
                            }
                        }
                    } else {
                        serviceSettingItem.setRichText(bannerBean.rich_text_msg);
                    }

                    if (!StringUtils.isEmpty(bannerBean.button_color)) {
                        try {
                            int color = Color.parseColor(bannerBean.button_color);
                            serviceSettingItem.setContentTextColor(color);
                            serviceSettingItem.setRightArrowColor(color);
                        } catch (IllegalArgumentException iae) {
                            TGLog.d(TAG, "IllegalArgumentException:" + iae.getLocalizedMessage());
                        }
                    }
                    serviceSettingItem.setOnClickListener(v -> onServiceBannerClick(v));
                    isServiceShow = hasData;
                }
            }
        }
        return isServiceShow;
    }

    /**
     * Hook for subclasses; the base class never suppresses the service banner.
     */
    public boolean shouldSuppressServiceBanner() {
        return false;
    }

    /**
     * Resizes the left icon only after its bitmap has loaded.
     */
    private void adjustLeftArrowSize(Bitmap bitmap) {
        if (bitmap != null) {
            serviceSettingItem.setLeftArrowSize();
        }
    }

    /**
     * Jump banners get a tracking parameter. A URL without a query gets "?spm=…", and one that
     * already contains "?" gets "&spm=…". Popup banners pass their URL to the getClickPopups hook.
     */
    private void onServiceBannerClick(View v) {
        if (deviceBannerBean != null && !StringUtils.isEmpty(deviceBannerBean.url)) {
            if (deviceBannerBean.isJumpType()) {
                String jumpUrl = deviceBannerBean.url + (deviceBannerBean.url.contains("?") ? "&" : "?") + "spm=play.banner.cloudstorage";
                UriUtil.openServePlay(this, jumpUrl, mDevice.id, mDevice.uuid, 0, 1);
            } else if (deviceBannerBean.isPopupsType()) {
                getClickPopups(deviceBannerBean.url);
            }
        }
    }

    public void getClickPopups(String url) {
        //子类实现
    }

    public void serviceStatus() {
        /* sub class implement */
    }

    /**
     * When the activity is recreated, savedInstanceState is not null, so mOrigin keeps its field
     * default of 0. The stored "cur_device_feature" is removed first, so a feature from an earlier
     * device does not remain when this device has none.
     */
    private void initData(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mOrigin = getIntent().getIntExtra("ext_push_origin", 1);
        }
        mDevice = getIntent().getParcelableExtra("ext_device_info");
        TGApplicationBase.getInstance().removeGlobalObject("cur_device_feature");
        if (mDevice != null) {
            TGApplicationBase.getInstance().putGlobalObject("cur_device_uuid", mDevice.uuid);
            TGApplicationBase.getInstance().putGlobalObject("isPortrait", DeviceItemHelper.isVerticalDevice(mDevice));
            DeviceFeature feature = DeviceFeatureHelper.getDeviceFeatureByDevice(mDevice);
            if (feature != null) {
                // Saves the device-list value now, so features loaded or received later inherit it
                // through applyMimicTerocular.
                mDeviceListMimicTerocular = feature.mimicTerocular;
                TGApplicationBase.getInstance().putGlobalObject("cur_device_feature", feature);
                TGLog.i(TAG, "[device-list-feature] bootstrap mimicTerocular=" + mDeviceListMimicTerocular
                        + ", uuid=" + mDevice.uuid);
            }
        }
        boolean isSupportTumble = getIntent().getBooleanExtra("PARAM_DEVICE_ITEM_TUMBLE", false);
        TGLog.d("CameraLog", "isSupportTumble = " + isSupportTumble);

        // For tumble-capable devices, the hub's camera for this uuid is dropped before
        // initDeviceCamera looks it up.
        if (isSupportTumble && mDevice != null && mDevice.uuid != null) {
            CameraHub.getInstance().removeCamera(mDevice.uuid);
        }
        TGLog.i(TAG, "[initData] local, connect wifi createBasicDevice mDevice = " + mDevice + " mDevice.uuid = " + (mDevice != null ? mDevice.uuid : "null") + " mDevice.p2p_id = " + (mDevice != null ? mDevice.p2p_id : "null"));
        initDeviceCamera();

        mFrom = getIntent().getStringExtra(FROM);
        TGLog.i(TAG, "from = " + mFrom);

        if (mDevice != null) {
            Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
            if (deviceFeatureBox != null) {
                // Takes the first stored feature for this uuid. If none is stored, it falls back
                // to the feature from the device list.
                mDeviceFeature = deviceFeatureBox.query(DeviceFeature_.uuid.equal(mDevice.uuid)).build().findFirst();
                if (mDeviceFeature == null) {

                    mDeviceFeature = DeviceFeatureHelper.getDeviceFeatureByDevice(mDevice);
                }
                if (mDeviceFeature != null) {
                    applyMimicTerocular(mDeviceFeature);
                    TGApplicationBase.getInstance().putGlobalObject("cur_device_feature", mDeviceFeature);
                }
            }

            // The model loads asynchronously; onDeviceModelLoaded later copies the GPS model and
            // model name onto the device and settings.
            DeviceModelHelper.getDeviceModel(mDevice.id, (modelBean) -> {
                onDeviceModelLoaded(modelBean);
            });
        }
    }

    /**
     * Accepts only totals of zero or below other than UNKNOWN. It stores the same value as both
     * total and free, and clears the prefetch cache for this uuid.
     */
    public void rememberConfirmedMissingSdCardTotal(int total) {
        if (total <= 0 && total != SD_CARD_STATE_UNKNOWN) {
            mLastResolvedSdCardTotal = total;
            mLastResolvedSdCardFree = total;
            if (mDevice != null) {
                SdCardStatePrefetchCache.clear(mDevice.uuid);
            }
        }
    }

    /**
     * Accepts only positive totals. Free is updated only when the current settings hold a value
     * from 0 to total; otherwise the previous free is kept. For example, 32000 with free 8000
     * stores both and sends them to the prefetch cache.
     */
    public void rememberResolvedSdCardTotal(int total) {
        if (total > 0) {
            mLastResolvedSdCardTotal = total;
            if (deviceSettingsInfo != null && deviceSettingsInfo.free >= 0 && deviceSettingsInfo.free <= total) {
                mLastResolvedSdCardFree = deviceSettingsInfo.free;
            }
            if (mDevice != null) {
                SdCardStatePrefetchCache.putNormalCapacity(mDevice.uuid, total, mLastResolvedSdCardFree);
            }
        }
    }

    private void applyMimicTerocular(@Nullable DeviceFeature feature) {
        if (feature != null && mDeviceListMimicTerocular != -1) {
            feature.mimicTerocular = mDeviceListMimicTerocular;
        }
    }

    private void onDeviceModelLoaded(DeviceModelBean modelBean) {
        mDeviceModelBean = modelBean;
        if (modelBean != null && mDevice != null) {
            mDevice.gps_model = mDeviceModelBean.gps_model;
        }
        mPlayerView.setDeviceModelBean(modelBean);
        String model = DeviceModelHelper.getModel(modelBean);
        if (!StringUtils.isEmpty(model)) {
            mDevice.mode = model;
            if (deviceSettingsInfo != null) {
                deviceSettingsInfo.mode = model;
            }
        }
    }

    private void connectDeviceWifi() {
        BizWiFiUtil.addCameraWifi(mDevice.uuid, DeviceHelper.isCar(mDevice));
    }

    /**
     * All three must hold: a retry-type device, a reported total of zero or below, and fewer than
     * three retries so far.
     */
    private boolean shouldRetrySdCardState(int currentSdCardTotal) {
        return isSdCardStateRetryDevice()
                && currentSdCardTotal <= 0
                && mSdCardStateRetryCount < SD_CARD_STATE_MAX_RETRY_COUNT;
    }

    /**
     * Prefers the highest updated_at and breaks ties with the larger id. For ids 3, 5 and 4 with
     * times 100, 100 and 90, it returns id 5. Null entries after the first are skipped, and a null
     * first entry is replaced by the first non-null one.
     */
    private DeviceSettingsInfo pickLatestSettingsInfo(List<DeviceSettingsInfo> settingsInfos) {
        if (settingsInfos == null || settingsInfos.isEmpty()) {
            return null;
        }

        DeviceSettingsInfo latest = settingsInfos.get(0);
        for (int i = 1; i < settingsInfos.size(); i++) {
            DeviceSettingsInfo item = settingsInfos.get(i);
            if (item == null) {
                continue;
            }
            if (latest == null || item.updated_at > latest.updated_at
                    || (item.updated_at == latest.updated_at && item.id > latest.id)) {
                latest = item;
            }
        }
        return latest;
    }

    /**
     * Clears the scheduled flag first, so the reply to this request can post the next retry. The
     * count goes up only when a request is actually attempted.
     */
    private void retrySdCardState() {
        mSdCardStateRetryScheduled = false;
        if (!isSdCardStateRetryDevice() || isFinishing() || isDestroyed()) {
            return;
        }
        mSdCardStateRetryCount++;
        TGLog.d(TAG, "重新获取SD卡状态, state=" + mPendingSdCardState + ", retryCount=" + mSdCardStateRetryCount);
        getFeatureList();
    }

    /**
     * Called for a reply that needs no retry and in onDestroy. It removes the posted runnable and
     * returns the count to 0, so a later zero total starts a new set of three retries.
     */
    private void resetSdCardStateRetry() {
        mSdCardStateHandler.removeCallbacks(mSDCardStateRunnable);
        mSdCardStateRetryScheduled = false;
        mPendingSdCardState = SD_CARD_STATE_UNSET;
        mSdCardStateRetryCount = 0;
    }

    /**
     * The dialog cannot be closed by touching outside it. The checkbox stores the
     * "pre_wifi_settings_tips_off" preference, and submit closes the dialog and opens the system
     * Wi-Fi settings.
     */
    public void showSettingWifiDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_camera_live_settings, null);
        ((TextView) dialogView.findViewById(R.id.tv_device_settings_title_mark)).setText(getString(com.welveto.custom.R.string.text_select_wifi_xxxx_12));

        final Dialog dialog = new Dialog(this, com.module.appcommon.R.style.alert_dialog);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        CheckBox wifiHide = dialogView.findViewById(R.id.cb_dialog_camera_live_settings_hide);
        wifiHide.setOnCheckedChangeListener(this::onWifiTipsCheckChanged);
        dialogView.findViewById(R.id.btn_dialog_camera_live_settings_cancel).setOnClickListener(v -> dialog.dismiss());
        dialogView.findViewById(R.id.btn_dialog_camera_live_settings_submit).setOnClickListener(submit -> openWifiSettings(dialog, submit));

    }

    private void onWifiTipsCheckChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceUtil.setBoolean(getBaseContext(), "pre_wifi_settings_tips_off", isChecked);
    }

    private void openWifiSettings(Dialog dialog ,View submit) {
        dialog.dismiss();
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Hook for subclasses, called on the UI thread through refreshLayout after each feature
     * response, with whether the multi-channel setup changed.
     */
    public void updateLayout(boolean hasMultiChannelUpdate) {
        /*sub-override*/
    }
}
