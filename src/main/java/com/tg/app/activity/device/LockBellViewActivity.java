/*
 * Runs the live view for one lock-bell camera device. It connects the Camera through CameraHub,
 * starts video and audio once the connection reports connected, and passes frames, IO-control
 * replies and connection states to ACCameraPlayerView and a LockBellLiveFragment. Camera callbacks
 * arrive off the main thread and are moved to the UI with runOnUiThread. Timed work goes through
 * the single uiHandler: toolbar hiding, bitrate sampling, status polling, reconnect back-off and
 * the sleep timer. Push-to-talk flows from the fragment's record callbacks through AudioRecorder
 * into sendRecordedAudio. onCreate builds views before playback and listeners; onResume
 * re-registers camera listeners and calls resume(); onPause stops streams and, when finishing,
 * releases the recorder, receiver and pending messages.
 */
package com.tg.app.activity.device;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.welveto.custom.app.AppStatusChangeListener;
import com.dotview.DotTextView;
import com.zaldefen.view.RecordAudioView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.brirolin.module.device.feature.DeviceInteraction;
import com.tg.app.activity.device.settings.DeviceSettingsActivity;
import com.tg.app.activity.device.ui.cameraview.LockBellLiveFragment;
import com.tg.app.activity.device.ui.cameraview.OnBottomControlViewListener;
import com.tg.app.activity.tools.DevToolsActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.camera.P2PReport;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AudioRecordCompatibility;
import com.tg.app.helper.CameraViewHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.WiFiUtilWrapper;
import com.tg.app.helper.WorkOrderHelper;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.sdk.DeviceCmdActivity;
import com.tg.app.statistics.BrirolinVideoPlayStatistics;
import com.tg.app.util.LocalVideoDataUtil;
import com.tg.app.util.LogUtils;
import com.tg.app.util.UriUtil;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.ACCameraShowErrorView;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.app.AppStatusObserver;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.ServiceInfoBean;
import com.tg.data.http.entity.WorkOrderBean;
import com.tg.data.media.AudioRecorder;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraRecordListener;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.OnScreencapListener;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LockBellViewActivity extends DeviceCmdActivity implements OnICameraAVListener, ACCameraPlayerView.ACCameraPlayerViewClickListener {
    /**
     * Play-mode values handed to applySpeedAndHideTimer as the player speed; the live path in this
     * class always passes PLAY_MODE_LIVE.
     */
    public static final int PLAY_MODE_REALTIME = 0;   // 实时视频
    public static final int PLAY_MODE_LIVE = 1;    // 直播视频
    public static final int PLAY_MODE_PLAYBACK = 2;    // 回放视频
    /**
     * What codes for uiHandler; each one is matched by a case in its callback, and
     * releaseResources clears every pending one at once.
     */
    public static final int MSG_TOOLBAR_HIDE = 1;
    public static final String TAG = "LockBellViewActivity";
    /**
     * Delay in milliseconds (5 s) between the last toolbar interaction and the MSG_TOOLBAR_HIDE
     * that hides it.
     */
    public static final long TOOLBAR_HIDE_DELAY = 5 * 1000;
    public static final int MSG_ZOOM_HIDE = 3;
    public static final int MSG_RECORD_HIDE = 5;
    public static final int MSG_THUMBNAIL_HIDE = 5;
    public static final int MSG_RECONNECT = 7;
    public static final int MSG_PTZ_HIDE = 8;
    public static final int MSG_BITRATE_UPDATE = 9;
    public static final int MSG_DEVICE_STATUS_POLL = 10;
    public static final int MSG_BATTERY_UPDATE = 11;

    public RelativeLayout toolbarLayout;
    public TextView deviceNameView;
    public ImageButton settingsButton;
    public boolean hasPendingAction = false;
    public DeviceStatusReceiver deviceStatusReceiver;
    /**
     * Makes reportFirstFrameP2P send its statistic at most once per activity instance.
     */
    public boolean firstFrameReported = false;
    /**
     * Cleared again by onReconnectClick and by a settings result code of 100, so the first media
     * update after either shows the toolbar once more.
     */
    public boolean toolbarShown = false;   // 标记 toolbar 是否已显示过
    /**
     * When true, connect() only logs a P2P start instead of showing the loading view;
     * handleConnectState and onReconnectClick reset it to false.
     */
    public boolean reconnecting = false;   // 标记 是否处于重连状态
    /**
     * Counts MSG_RECONNECT retries; the handler connects while it is below 5 and shows the
     * disconnected state after that.
     */
    public int reConnectedCount = 0;   // 重连次数
    /**
     * Set by the offline broadcast; nothing in this class sets it back, so from then on isCanDo
     * returns false for the rest of the activity's life.
     */
    public boolean userOffline;
    public boolean muteOn;
    public boolean recording;  // 录像中
    /**
     * Created lazily in requestDeviceSleep and reused, so removeCallbacks can cancel the pending
     * sleep by the same reference.
     */
    public Runnable sleepRunnable;
    public AudioRecorder audioRecorder;
    public String jumpEventTime;
    public ACCameraShowErrorView errorView;    // 通用的异常显示页（服务到期等）
    public LockBellLiveFragment liveFragment;
    public OnICameraRecordListener recordListener;
    public LocalVideoDataUtil localVideoDataUtil;

    /**
     * 获取设备状态信息（网络信号，电量等）
     */
    private void getDeviceStatusInfo() {
        // Polls only while a connection exists; the battery query is limited to battery cameras
        // and the signal query to when signalPollEnabled is true.
        if (mCamera != null && mCamera.isConnected()) { // 已建立连接
            if (mDeviceFeature != null && mDeviceFeature.isBatteryCam) {
                mCamera.getBatteryStatusCMD();
            }
            if (signalPollEnabled) {
                mCamera.getSignalLevelCMD();
            }
            if (liveFragment != null) {
                liveFragment.getLockBellState();
            }
            // Schedules the next poll 30 s later, so the loop continues through
            // MSG_DEVICE_STATUS_POLL until the camera is no longer connected.
            uiHandler.sendEmptyMessageDelayed(MSG_DEVICE_STATUS_POLL, 30 * 1000); // 轮询时间

        } else {    // 未建立连接
            // On a lost connection the poll loop is stopped and the battery icon is reset through
            // MSG_BATTERY_UPDATE, which passes -1 for all three values.
            uiHandler.removeMessages(MSG_DEVICE_STATUS_POLL);
            uiHandler.sendEmptyMessage(MSG_BATTERY_UPDATE);
        }
    }

    /**
     * 获取服务信息
     */
    private void getServiceInfo() {
        // Skipped for local connections, which have no cloud request; on success the three
        // service-data fields of mDevice are overwritten on the main thread.
        if (mDevice != null && !isLocalConnect()) {
            HashMap<String, String> infoMap = new HashMap<>();
            infoMap.put("device_id", String.valueOf(mDevice.id));
            TGHttp.getInstance().getServiceInfo(infoMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ClientObserver<ServiceInfoBean>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);

                        }

                        @Override
                        public void onOtherError(String error) {
                            super.onOtherError(error);
                        }

                        @Override
                        public void onResponseError(int code, String msg) {
                            super.onResponseError(code, msg);
                        }

                        @Override
                        public void onSuccess(ServiceInfoBean serviceInfoBean) {
                            if (serviceInfoBean != null) {
                                mDevice.server_data = serviceInfoBean.server_data;
                                mDevice.sim_server_data = serviceInfoBean.sim_server_data;
                                mDevice.car_server_data = serviceInfoBean.car_server_data;
                            }
                        }
                    });
        }
    }

    /**
     * 是否可执行当前操作
     *
     * @return true: 可以继续当前操作； false：不可操作
     */
    private boolean isCanDo() {
        // Checks run in order: a user-offline flag blocks silently, a foreign ICCID posts its
        // error screen, and an offline cloud device posts player status 3.
        if (userOffline) { // 判断用户是否下线
            TGLog.d("isUserOffline");
            return false;
        }
        if (DeviceHelper.isDeviceForeignIccid(mDevice)) {
            TGLog.d("isUserOffline1");
            postForeignIccidError();
            return false;
        }
        // A device that reports offline is still allowed when the connection is local.
        if (!DeviceHelper.isOnline(mDevice) && !isLocalConnect()) {
            postPlayerStatus(3);
            return false;
        }
        return true;
    }

    /**
     * 设备开启
     */
    private void notifyDeviceOpen() {
        // Marks the device open locally and broadcasts a DEVICE_OPEN message on the
        // "device_status" action; DeviceStatusReceiver listens on that same action, so this
        // activity also receives it.
        Intent intent = new Intent();
        intent.setAction("device_status");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("device_id", mDevice.id);
        mDevice.is_open = 1;
        TGLog.d(TAG, "mDeviceSettingsInfo.deviceStatus========="+mDevice.is_open);
        jsonObject.put("type", "DEVICE_OPEN");
        intent.putExtra("key_data", jsonObject.toJSONString());
        sendBroadcast(intent);
    }

    private void playerViewRecordSave(boolean flag){
        // Acts only while a recording is running and the caller asks for it; the recording flag is
        // cleared so a second call does nothing.
        if (recording && flag) {
            mPlayerView.recordEnd();
            runOnUiThread(this::onScreenSaveEnd);
            recording = false;
        }
    }

    /**
     * Kept in a final field so releaseResources can unregister the exact listener instance that
     * onCreate registered.
     */
    public final AppStatusChangeListener appStatusListener = this::onActivityStatusChanged;

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("device_status");
        intentFilter.addAction("ACTION_intent_user_offline");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        deviceStatusReceiver = new DeviceStatusReceiver();
        // On API levels above TIRAMISU the receiver is registered as not exported; older levels
        // use the two-argument form.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(deviceStatusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(deviceStatusReceiver, intentFilter);
        }
    }

    /**
     * Slides the top toolbar in or out; the mode is a View visibility constant, GONE is ignored,
     * and any value other than VISIBLE or GONE hides the toolbar.
     */
    private void animateToolbar(int mode) {
        switch (mode) {
            case View.VISIBLE:
                // Skipped when the toolbar is already visible, so repeated show calls do not
                // restart the animation.
                if (toolbarLayout.getVisibility() != View.VISIBLE) {
                    toolbarLayout.animate()
                            .translationY(0)
                            .alpha(1f)
                            .setDuration(240L)
                            .setListener(null)
                            .start();
                    toolbarLayout.setVisibility(View.VISIBLE);
                }
                break;
            case View.GONE:
                // 不做处理
                break;
            default: {
                // When visible, it slides up by its own height over 240 ms and becomes INVISIBLE
                // only in onAnimationEnd; when not visible it is set INVISIBLE at once.
                if (toolbarLayout.getVisibility() == View.VISIBLE) {
                    toolbarLayout.animate()
                            .translationY(-toolbarLayout.getHeight())
                            .setDuration(240L)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    toolbarLayout.setVisibility(View.INVISIBLE);
                                }
                            }).start();
                } else {
                    toolbarLayout.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }

    /**
     * Called from onPause only when finishing; it frees the audio recorder, unregisters the
     * app-status listener and the broadcast receiver, and drops every queued uiHandler message and
     * callback.
     */
    private void releaseResources() {
        if (audioRecorder != null) {
            audioRecorder.release();
        }
        AppStatusObserver.getInstance().unregisterListener(appStatusListener);
        audioRecorder = null;
        unregisterReceiver(deviceStatusReceiver);
        uiHandler.removeCallbacksAndMessages(null);
        // For car devices opened with origin 7 or 8, the device's Wi-Fi entry is removed by its AP
        // name prefix plus the device uuid, then the camera is disconnected and LAN search
        // disabled.
        if ((mOrigin == 7
                || mOrigin == 8) && DeviceHelper.isCar(mDevice)) {
            String wifi = ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine() + mDevice.uuid;
            TGLog.d("wifi = " + wifi);
            WiFiScanManager.scanner().removeNetwork(this, wifi);
            if (mCamera != null) {
                mCamera.disconnect();
                if (mDevice != null) {
                    mCamera.disableLanSearch(mDevice.password);
                }
            }
        }
    }

    /**
     * Gets the shared AudioRecorder and configures it for the device's audio sample format; called
     * first in onCreate so the recorder exists before the talk button can be used.
     */
    private void buildAudioRecorder() {
        if (audioRecorder == null) {
            audioRecorder = AudioRecorder.getInstance();
        }
        initAudioRecord();
        Log.d("Audio", "buildAudioRecorder init");
    }

    /**
     * 设备关机
     */
    private void setDeviceClosed() {
        // Shows the device-off state: player status 4, the live control un-clicked and
        // mDevice.is_open set to 0.
        setLiveClicked(false);
        mDevice.is_open = 0;
        mPlayerView.setPlayerStatus(4);
        mPlayerView.setBackground();
    }

    private void writeVideoDataToFile(byte[] buffer) {
        // Frames are written to a local file only while the developer-tools switch is on; the
        // writer is created on the first such frame.
        if (DevToolsActivity.enableWriteVideoDataToLocalFile) { // write video frame to file
            if (localVideoDataUtil == null)
                localVideoDataUtil = new LocalVideoDataUtil(deviceSettingsInfo, mCamera);
            localVideoDataUtil.append(buffer);
        }
    }

    /**
     * Bytes of video received since the last MSG_BITRATE_UPDATE; added on the frame callback and
     * read and reset on the UI thread, both under receivedBytesLock.
     */
    public volatile int receivedBytes = 0;
    private final Object receivedBytesLock = new Object();
    /**
     * Loaded in onResume from a per-uid preference that defaults to true.
     */
    public boolean signalPollEnabled = true;   // 信号轮询开关
    /**
     * Stream channel used by setMultiChannelsStreamCtrl when startLive runs on a multi-channel
     * device.
     */
    public int streamCtrlIndex = 0;
    public int videoFrameCount = 0;
    /**
     * Device and capture sample rates in Hz, written by initAudioRecord and read from the recorder
     * callback in sendRecordedAudio, hence volatile; both start at 8000.
     */
    public volatile int deviceSampleRate = 8000;
    public volatile int captureSampleRate = 8000;
    /**
     * 收到视频帧后才请求一次功能列表
     */
    public boolean featureListRequested = false;
    /**
     * Requests the feature list once, on the first video frame that arrives while connected; if
     * the camera is not connected the flag stays false and a later frame retries.
     */
    @Override
    public void getGetEnv() {
        if (featureListRequested) {
            return;
        }
        if (mCamera != null && mCamera.isConnected()) {
            DeviceInteraction.create(mCamera).getFeatureList();
            featureListRequested = true;
        }

    }

    @Override
    public int getLayoutResID() {
        return com.tg.app.R.layout.lockdell_view_activity;
    }

    @Override
    @SuppressLint({"UseCompatLoadingForDrawables", "CutPasteId"})
    public void initView() {
        // Views are looked up here before initPlayback and setListener run in onCreate, since both
        // use mPlayerView and toolbarLayout.
        toolbarLayout = (RelativeLayout) findViewById(com.tg.app.R.id.rl_camera_view_toolbar);
        deviceNameView = (TextView) findViewById(com.tg.app.R.id.tv_camera_view_device_name);
        settingsButton = (ImageButton) findViewById(com.tg.app.R.id.btn_camera_view_settings);
        mPlayerView = (ACCameraPlayerView) findViewById(com.tg.app.R.id.camera_view_player);
        mPlayerView.setDeviceUIHelper(mDeviceUIHelper);
        mPlayerView.setFloatView(toolbarLayout);
        serviceSettingItem = (SettingItemTextViewEx) findViewById(com.tg.app.R.id.settings_item);
        errorView = (ACCameraShowErrorView) findViewById(com.tg.app.R.id.ll_playback_view_cloud_service_none);
        mLinearLayout = (LinearLayout) findViewById(com.tg.app.R.id.ll_camera_permission);

        initCustomerToolbar();
        bindClickListeners();
    }

    private void showErrorViewIfNeeded() {
        // Error screens are chosen only when local AP connection is off: a foreign ICCID error
        // first, then the car error view, then the SIM-service-expired text for 4G devices.
        if (!CameraHub.getInstance().isEnableLocalApConnect()) {
            if (DeviceHelper.isDeviceForeignIccid(mDevice)) {
                postForeignIccidError();
            }
            else if(DeviceHelper.isCar(mDevice)) {
                if (errorView != null) {
                    errorView.setCarErrorInfo();
                }
            } else if (DeviceHelper.is4GDevice(mDevice)) {
                if (errorView != null) {
                    errorView.setText(getString(R.string.sim_service_expired));
                    errorView.setButtonText(getString(R.string.extended_use));
                }
            }
        }
    }

    /**
     * 当前清晰度是否不为 5
     */
    private boolean hasNonDefaultQuality() {
        // Returns false when no settings are loaded, so callers treat a missing settings object
        // like quality 5.
        return deviceSettingsInfo != null && deviceSettingsInfo.getQuality() != 5;
    }

    private void initPlayback(Bundle savedInstanceState) {
        // Runs only on a fresh start; after recreation from saved state the fragment is left to
        // the FragmentManager.
        if (savedInstanceState == null) {
            jumpEventTime = getIntent().getStringExtra("ext_jump_event_time");
            // The live branch is taken unless origin is 2 (playback) or 8 or 9.
            if (!isPlaybackMode() && mOrigin != 8 && mOrigin != 9) {
                mDeviceUIHelper.setPlaybackDisplay(0);
                // Origin 7 turns LAN search on; other origins turn it off with the device password
                // unless local AP connection is enabled.
                if (mOrigin == 7) {
                    if (mCamera != null) {
                        mCamera.enableLanSearch();
                    }
                } else {
                    if (!CameraHub.getInstance().isEnableLocalApConnect() && mDevice != null) { // 非 AP 连接
                        if (mCamera != null) {
                            mCamera.disableLanSearch(mDevice.password);
                        }
                    }
                    if (DeviceHelper.isCar(mDevice)) {
                        TGLog.i(TAG, "setResolutionHide");
                        mPlayerView.setResolutionHide(true);
                    }
                }
                createLiveFragment();
                // commitNow attaches the fragment synchronously, so liveFragment is ready before
                // checkForeignIccid and later callbacks use it.
                getSupportFragmentManager().beginTransaction().replace(com.tg.app.R.id.camera_view_container, liveFragment).commitNow();
                checkForeignIccid();
            } else {
                // The display value set first is replaced right after: origin 2 ends with 1,
                // origins 8 and 9 end with 2.
                mDeviceUIHelper.setPlaybackDisplay(isPlaybackMode() ? 1 : 2);
                if (mOrigin != 8 && mOrigin != 9) {
                    mDeviceUIHelper.setPlaybackDisplay(1);
                } else {
                    mDeviceUIHelper.setPlaybackDisplay(2);
                }
                mPlayerView.setCameraType(0, mDevice);
                mPlayerView.setLiveViewShow(false);
            }
        }
    }

    /**
     * 检查设备状态并显示加载中
     */
    public boolean autoCameraLoading() {
        // Returns false and sets the matching screen when the device is off, has a foreign ICCID,
        // or is offline on a cloud connection; only otherwise is the loading view shown and true
        // returned.
        if (DeviceHelper.isOff(mDevice)) {
            TGLog.d("DeviceSettingsActivity", "STATUS_ERROR_DEVICE_OFF = ");
            setDeviceClosed();
            return false;
        }

        if (DeviceHelper.isDeviceForeignIccid(mDevice)) {
            postForeignIccidError();
            return false;
        }
        if (!DeviceHelper.isOnline(mDevice) && !isLocalConnect()) {
            mPlayerView.setPlayerStatus(3);
            return false;
        }
        ActivityHelper.showLoading(this, mPlayerView, ResourcesUtil.getString(R.string.reboot_connecting));
        return true;
    }
    /**
     * 设备断开连接
     */
    public void cameraDisconnect() {
        setLiveClicked(false);
        animateToolbar(View.VISIBLE);
        mPlayerView.setToolbarVisibility(View.GONE);
        // For local connections the player status is left as it is; for cloud ones offline gives
        // status 3, a device status other than 1 gives the device-off screen, otherwise status 2.
        if (!isLocalConnect()) {
            TGLog.d("Camera-log", "isOnline = " + DeviceHelper.isOnline(mDevice) + ", deviceStatus" + deviceSettingsInfo.deviceStatus);
            if (!DeviceHelper.isOnline(mDevice)) {
                mPlayerView.setPlayerStatus(3);
            } else if (deviceSettingsInfo.deviceStatus != 1) {
                setDeviceClosed();
            } else {
                mPlayerView.setPlayerStatus(2);
            }
        }
    }
    /**
     * 检查设备状态，若满足则初始化 P2P 连接
     */
    @Override
    public void connect() {
        // Local connections pass this check even when isCanDo fails, but must then pass the Wi-Fi
        // and location check.
        if (!isCanDo() && !isLocalConnect()) {
            return;
        }
        if (isLocalConnect() && !WiFiUtilWrapper.checkWifiAndLocation(this)) {
            return;
        }
        // A normal connect shows the loading view; a reconnect only logs and uploads a P2P start
        // record with the current time.
        if (!reconnecting) {
            TGLog.d("========TEST====", "2");
            autoCameraLoading();
        } else if (mCamera != null) {
            String message = String.format("P2P_LIVE_CONNECT_START  p2p:%s uuid:%s recTime:%s", mCamera.p2pid, mCamera.uid, DateUtil.getCurrentTime());
            TGLog.i(TAG, message);
            LogUtils.uploadLogN("P2p_live", message);
        }
        TGLog.d("PlayBackFragment-log", "reConnected=" + reconnecting);
        // Listeners are registered before connect() so the connection-state and AV callbacks from
        // this attempt reach the activity.
        if (mCamera != null) {
            mCamera.registerICameraListener(this);
            mCamera.registerCameraAVListener(this);
            mCamera.connect();
        }
    }
    @Override
    public boolean isLocalConnect() {
        // Local when CameraHub has local AP connection enabled or the activity was opened with
        // origin 7.
        return CameraHub.getInstance().isEnableLocalApConnect() || mOrigin == 7;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TGLog.i(TAG, "onActivityResult");
        // Result code 100 only resets the toolbar flag and returns, so no service info is fetched
        // in that case.
        if (resultCode == 100) {
            toolbarShown = false;
            return;
        } else if (resultCode == RESULT_OK) {
            if (data != null) {
                // A device returned by the settings screen replaces mDevice before the service
                // info is fetched again.
                DeviceItem deviceItem = data.getParcelableExtra("ext_device_info");
                if (deviceItem != null) {
                    TGLog.d(DeviceSettingsActivity.TAG, "ispen1==" + deviceItem.is_open);
                    mDevice = deviceItem;
                }
            }

        }
        getServiceInfo();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the recorder is configured before the layout, views exist before
        // initPlayback, listeners are attached after, and the receiver is registered last.
        buildAudioRecorder();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutResID());
        hideActionBar();
        initView();
        initPlayback(savedInstanceState);
        setListener();
        AppStatusObserver.getInstance().registerListener(appStatusListener);
        showErrorViewIfNeeded();
        refreshDeviceView();
        registerReceiver();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending successful-video-load report when the screen goes away.
        BrirolinVideoPlayStatistics.SuccessfulVideoLoad.getInstance()
                .cancelReport();
    }
    /**
     * 设备开机按钮被点击
     */
    @Override
    public void onDeviceOpenClick() {
        if (mCamera != null) {
            // The open command is sent only for a device that is not shared, or when mDevice is
            // null; media sync restarts in every case.
            if (mDevice == null || !mDevice.isShare()) {
                mCamera.setCloseCMD(1);

                if (mDevice != null) {
                    mDevice.is_open = 1;
                    TGLog.i("DeviceListFragmentTAG", "onDeviceOpenClick: ");
                    notifyDeviceOpen();
                }
            }
        }
        mPlayerView.mediaSyncStart();
    }
    @Override
    public void onHelpClick(boolean isShowTip) {
            UriUtil.openServePlay(LockBellViewActivity.this, "/webview/docs/door-lock-with-camera/device-offline", deviceSettingsInfo, 0);

    }
    @Override
    public void onMuteOnClick() {
        // The new mute state is stored per device id and applied to the camera's audio stream only
        // when a camera exists.
        muteOn = !muteOn;
        mPlayerView.setMuteOn(muteOn);
        if (mCamera != null) {
            PreferenceUtil.setBoolean(getBaseContext(), mDevice.id + "_mute_on", muteOn);
            if (muteOn) {
                mCamera.stopAudio();
            } else {
                mCamera.startAudio();
            }
        }
        reToolbarHide();
    }
    @Override
    public void onOpenServe() {
        DeviceHelper.openServe(mDevice, this, "");
    }
    @Override
    public void onPause() {
        super.onPause();
        TGLog.i(TAG, "onPause");
        // Listeners are removed and streams stopped on every pause; onResume registers them again.
        mPlayerView.mediaSyncPause();
        if (mCamera != null) {
            mCamera.unregisterICameraListener(this);
            mCamera.unregisterCameraAVListener(this);
        }
        if (audioRecorder != null) {
            audioRecorder.pauseRecord();
        }
        stopPlayer();
        // When finishing, the camera is disconnected for local connections, devices not meant to
        // stay preconnected and battery devices; for local ones the phone's network is reset as
        // well.
        if (isFinishing()) {    // 界面退出
            mPlayerView.screenSaveLocal();
            releaseResources();
            if (isLocalConnect() || DeviceHelper.notPreconnect(mDevice)
                    || DeviceHelper.isBatteryDevice(mDevice)) {
                if (mCamera != null) {
                    mCamera.disconnect();
                }
                if (isLocalConnect()) {
                    WiFiScanManager.scanner().resetDeviceNetWork(this);
                }
            }
        }
    }
    @Override
    public void onReconnectClick() {
        // Starts a fresh attempt: the reconnect flag is cleared so connect() shows loading, then
        // the retry count and toolbar flag are reset.
        reconnecting = false;
        connect();
        reConnectedCount = 0;
        toolbarShown = false;
    }
    private boolean isPlaybackMode() {
        return mOrigin == 2;
    }
    @Override
    public void onRestart() {
        TGLog.d(TAG, "onRestart");
        super.onRestart();
        mPlayerView.mediaSyncStart();
        mPlayerView.screenSaveEnd();
        // Origin 7 turns local AP connection back off on return, undoing the true value
        // settingsClick sets before opening settings.
        if(mOrigin == 7){
            CameraHub.getInstance().setEnableLocalApConnect(false);
            TGLog.i(TAG, "setEnableLocalApConnect  false LockBellViewActivity onRestart ");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mCamera != null) {
            mCamera.registerICameraListener(this);
            mCamera.registerCameraAVListener(this);
            // Signal polling is read from a preference keyed by the camera uid, defaulting to
            // enabled.
            signalPollEnabled = PreferenceUtil.getBoolean(this, "pre_settings_picture_uuid_" + mCamera.uid, true);
            TGLog.i(TAG, "  onResume");
            if (mDevice != null) {
                // A name held by the hub's camera for the same uuid takes priority over the
                // current one before it is shown.
                Camera camera = CameraHub.getInstance().getCamera(mDevice.uuid);
                if (camera != null && !TextUtils.isEmpty(camera.deviceName)) {
                    mCamera.deviceName = camera.deviceName;
                }
            }

            if (!TextUtils.isEmpty(mCamera.deviceName)) {
                deviceNameView.setText(mCamera.deviceName);
            }
            applySpeedAndHideTimer(PLAY_MODE_LIVE);
            // The mute state is restored from the per-device preference, default false, and audio
            // is started only when not muted.
            muteOn = PreferenceUtil.getBoolean(this, mDevice.id + "_mute_on", false);
            mPlayerView.setMuteOn(muteOn);
            TGLog.d(TAG, "onResume isMuteOn = " + muteOn);
            if (!muteOn) {
                mCamera.startAudio();
            }
        }
        resume();
    }

    @Override
    public void onScreenClick() {
        TGLog.i(TAG, "onScreenClick");
        // Any tap on the video restarts the device sleep countdown.
        requestDeviceSleep();
    }
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onScreenFullClick() {
        reToolbarHide();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    @Override
    public void onScreenShotResult(boolean success) {
        reToolbarHide();
        // On success the thumbnail is hidden 3 s later through MSG_RECORD_HIDE.
        if (success) {
            showToast(R.string.picture_saved_successfully);
            uiHandler.sendEmptyMessageDelayed(MSG_RECORD_HIDE, 3000);
        } else {
            showToast(R.string.picture_saved_failed);
        }
    }
    @Override
    public void onShowBar() {
        TGLog.d("EVENT_PLAY_TOOBAR_HIDE14");
        uiHandler.removeMessages(MSG_TOOLBAR_HIDE);
    }
    @Override
    public void onShowNav(boolean navBar) {
        animateToolbar(View.VISIBLE);

        TGLog.d("EVENT_PLAY_TOOBAR_HIDE3");
        uiHandler.removeMessages(MSG_TOOLBAR_HIDE);
        // The hide timer is cancelled in every case and rescheduled only when navBar is true, so
        // the toolbar otherwise stays shown.
        if (navBar) {
            uiHandler.sendEmptyMessageDelayed(MSG_TOOLBAR_HIDE, TOOLBAR_HIDE_DELAY);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TGLog.i(TAG, "onTouchEvent");
        return super.onTouchEvent(event);
    }
    @Override
    public void onWifiSettings() {
        // Shows a tips dialog first unless the user turned the tips off, in which case the system
        // Wi-Fi settings open directly.
        if (!PreferenceUtil.getBoolean(this, "pre_wifi_settings_tips_off")) {
            showSettingWifiDialog();
        } else {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }



    public void reToolbarHide() {
        TGLog.d("EVENT_PLAY_TOOBAR_HIDE2");
        // Removing before sending restarts the 5 s countdown instead of queueing a second hide.
        uiHandler.removeMessages(MSG_TOOLBAR_HIDE);
        uiHandler.sendEmptyMessageDelayed(MSG_TOOLBAR_HIDE, TOOLBAR_HIDE_DELAY);
    }

    @Override
    public void receiveAudioData(AVFrames avFrames) {
        mPlayerView.receiveAudioData(avFrames);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void receiveIOCtrlData(int Cmd, byte[] IOCtrlBuf) {
        // The drive-recorder flag is read before super handles the command, so handleIOCtrlData
        // can compare it with mDeviceFeature at the time it runs on the UI thread.
        boolean isDriveRec = mDeviceFeature != null && mDeviceFeature.isDriveRec;
        super.receiveIOCtrlData(Cmd, IOCtrlBuf);
        runOnUiThread(() -> handleIOCtrlData(Cmd, isDriveRec, IOCtrlBuf));
    }
    @Override
    public void receiveSubVideoData(AVFrames avFrames) {
        runOnUiThread(() -> handleSubVideoFrames(avFrames));
    }

    public final void handleSubVideoFrames(AVFrames avFrames) {
        mPlayerView.receiveVideoMiniData(avFrames);
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TGLog.d("TGLoading", "state = " + state);
        super.receiveUpdateConnectStates(state);
        // The superclass sees the state first on the callback thread; the UI reaction runs later
        // on the main thread.
        runOnUiThread(() -> handleConnectState(state));
    }

    @Override
    public void receiveVideoData(AVFrames avFrame) {
        TGLog.d("TGLoading", "receiveIOCtrlData avFrame " + avFrame);
        if (avFrame != null && mCamera != null) {
            // The first-frame report is sent only when a click time was recorded and the frame
            // count is zero; clearing the click time keeps it to one report per click.
            if (mCamera.getClickTime() > 0) {
                if (videoFrameCount == 0) {
                    P2PReport.reportFirstAVFrame(mCamera, deviceSettingsInfo, mDevice, String.valueOf(videoFrameCount), getFrom());
                    mCamera.setClickTime(0);
                }
            }
        }
        mPlayerView.receiveVideoData(avFrame);
        byte[] buffer = avFrame.getData();
        writeVideoDataToFile(buffer);
        // Only non-empty frames count toward the bitrate; an example of the resulting value is
        // given at MSG_BITRATE_UPDATE.
        if (buffer != null && buffer.length > 0) {
            synchronized (receivedBytesLock) {
                receivedBytes += buffer.length;
            }
        }
        // Called on every frame but does its work once, on the first frame received while
        // connected.
        getGetEnv();
    }

    @Override
    public void removeSleep() {
        if (sleepRunnable != null) {
            uiHandler.removeCallbacks(sleepRunnable);
        }
    }

    @Override
    public void reportFirstFrameP2P() {
        if (!firstFrameReported) {
            BrirolinVideoPlayStatistics.reportRealTimeFirstFrameP2P(DeviceTypeHelper.isWifiDevice(mDevice.device_type));
            BrirolinVideoPlayStatistics.resetStartTimeRequestVideoData();
            firstFrameReported = true;
        }
    }
    @Override
    public void requestDeviceSleep() {
        // Local connections never sleep; cloud devices sleep only when the helper says so and
        // isCanDo passes.
        if (isLocalConnect()) {
            return;
        }
        if (DeviceHelper.mustSleep(mDevice) && isCanDo()) {
            if (sleepRunnable == null) {
                sleepRunnable = this::launchSleepLock;
            }
            long diffValue = deviceSettingsInfo.sleepTime;
            // A sleep time of zero means 300000 ms, that is 5 minutes; any other value is used as
            // the delay in milliseconds.
            if (diffValue == 0) {
                diffValue = 300000L;
            }
            TGLog.i(TAG, "deviceSettingsInfo sleepTime: " + (diffValue / 1000));
            // Removing before posting makes each call restart the countdown, so taps and audio
            // chunks push the sleep further away.
            uiHandler.removeCallbacks(sleepRunnable);
            uiHandler.postDelayed(sleepRunnable, diffValue);
        }
    }

    public void resume() {
        if (mPlayerView != null) {
            mPlayerView.setCameraType(0, mDevice);
            mPlayerView.showBatteryImage(); // 设置电量图标
            mPlayerView.showLockBellImageIcon();
        }


        // When already connected only the live stream is started if it is not running; in any
        // other state a new connection is made.
        if (mCamera != null && mCamera.connectionState == Camera.CONNECTION_STATE_CONNECTED) {
            if (!mCamera.isRunningLiveVideo()) {
                startLive();

                getPlayerView().mediaSyncStart();
            }
        } else {
            connect();
        }

        // The permission banner is hidden once none of the required permissions is still denied.
        if (mLinearLayout != null && mLinearLayout.getVisibility() == View.VISIBLE) { //当承载权限提示的linearlayout
            // 可见时，判断权限是否开启
            PermissionUtil permissionUtil = new PermissionUtil(this);
            List<String> strings = permissionUtil.findDeniedPermissions(RecordAudioView.needQrcodeScanPermissions);
            if (strings.size() == 0) {
                mLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setLiveClicked(boolean isClicked) {
        if(liveFragment != null){
            liveFragment.setClicked(isClicked);
        }
    }

    public void setMultiChannelsStreamCtrl(int index, boolean autoQuality) {
        TGLog.i(TAG, "setMultiChannelsStreamCtrl " + index);
        // The intermediate streamCtrlIndex value is overwritten a few lines below by index.
        if (index == 1) {
            streamCtrlIndex = 0;
        } else {
            streamCtrlIndex = 1;
        }
        // Two commands go out for the same channel: first with value 5, then with 5 again for auto
        // quality or 1 otherwise; with index 1 and auto quality both calls are setStreamCtrlCMD(5,
        // 1).
        setStreamCtrlCMD(5, index);
        streamCtrlIndex = index;
        setStreamCtrlCMD(autoQuality ? 5 : 1, index);
    }

    @Override
    public void setStreamCtrlCMD(int resolution, int codeId) {
        // Stored quality is updated unless the device is a car opened with origin 1 without local
        // AP connection; the command itself is sent in every case.
        if (!DeviceHelper.isCar(mDevice) || mOrigin != 1 ||
                CameraHub.getInstance().isEnableLocalApConnect()) {
            if (deviceSettingsInfo != null) {
                // The channel id picks the field: 3 writes quality4, 1 writes quality2, 2 writes
                // quality3, and any other id, including 0, goes to setQuality.
                if (codeId == 3) {
                    deviceSettingsInfo.quality4 = (resolution);
                } else if (codeId == 1) {
                    deviceSettingsInfo.quality2 = (resolution);
                } else if (codeId == 2) {
                    deviceSettingsInfo.quality3 = (resolution);
                } else {
                    deviceSettingsInfo.setQuality(resolution);
                }
            }
        }
        cmdHelper.setStreamCtrlCMD(codeId, resolution);
        TGLog.i(TAG, "Resolution");
    }

    public void settingsClick() {
        if (mCamera != null) {
            // Detaches the AV and playback listeners before opening settings, which are opened for
            // a result so onActivityResult can take back the edited device.
            mCamera.unregisterCameraAVListener(null);
            mCamera.setPlaybackListener(null);
            if (isLocalConnect()) {
                // For local connections the hub is switched to local AP mode before leaving; a
                // drive-recorder device is also given type "drsim" and marked not shared.
                CameraHub.getInstance().setEnableLocalApConnect(true);
                TGLog.i(TAG, "setEnableLocalApConnect  true LockBellViewActivity settingsClick ");
                if (mDeviceFeature != null && mDeviceFeature.isDriveRec) {
                    mDevice.device_type = "drsim";
                    mCamera.isShared = false;
                }
            }
            ActivityHelper.jump2SettingActivityForResult(this, mDevice, mOrigin);
        }
    }

    @Override
    public void startLive() {
        // Stops here when the device is off, has a foreign ICCID or is unreachable;
        // autoCameraLoading has already shown the matching screen.
        if (!autoCameraLoading()) {
            return;
        }
        TGLog.i(TAG, "mIsPlayblackRunning startLive>>>");
        LogUtils.matTrackCustomKVEvent(this, "live_play", "LPS");
        if (mCamera != null) {
            reportFirstFrameP2P();
            mCamera.startShow();
        }
        if (deviceSettingsInfo != null && !deviceSettingsInfo.isSupportPresetPoint) {
            CameraHelper.getPresetPointsEnableCMD(mCamera);
        }
        setLiveClicked(true);

        if (!muteOn) {
            if (mCamera != null) {
                mCamera.startAudio();
            }
        }
        // Quality starts at 5; when the stored value is used and is 0, cars get 1 and others 5, so
        // a car with stored 0 sends setStreamCtrlCMD(1, 0).
        int quality = 5;
        if (!DeviceHelper.isCar(mDevice) || mOrigin != 1 ||
                CameraHub.getInstance().isEnableLocalApConnect()) {
            if (deviceSettingsInfo != null) {
                quality = deviceSettingsInfo.getQuality();
                if(quality == 0){
                    if(DeviceHelper.isCar(mDevice)){
                        quality = 1;
                    }else{
                        quality = 5;
                    }
                }
            }
        }
        // Multi-channel devices use auto quality when no settings exist or the stored quality is
        // 5.
        if (DeviceHelper.supportMultiChannels(mDeviceFeature, mDevice)) {
            setMultiChannelsStreamCtrl(streamCtrlIndex, !hasNonDefaultQuality());
        } else {
            setStreamCtrlCMD(quality, 0);
        }

        // Restarts the one-second bitrate loop, starts status polling and arms the sleep timer for
        // this live session.
        uiHandler.removeMessages(MSG_BITRATE_UPDATE);
        uiHandler.sendEmptyMessageDelayed(MSG_BITRATE_UPDATE, 1000);
        getDeviceStatusInfo();
        requestDeviceSleep();
    }

    @Override
    public void updateLayout(boolean shouldUpdate) {
        super.updateLayout(shouldUpdate);
    }

    /**
     * Handles device status, user offline and Bluetooth broadcasts on the main thread; registered
     * in onCreate and unregistered in releaseResources.
     */
    public class DeviceStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("device_status")) {
                TGLog.i(TAG, "LiveView devices status");
                String string = intent.getStringExtra("key_data");

                if (!TextUtils.isEmpty(string) && mCamera != null) {

                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(string);
                        int id = jsonObject.optInt("device_id");
                        // Only messages for this device's id are handled; malformed JSON is logged
                        // and dropped.
                        if (id == mDevice.id) {
                            String type = jsonObject.optString("type");
                            TGLog.i(TAG, "LiveView devices type " + type);
                            // A shutdown stops audio and video, plus the mini stream on
                            // multi-channel devices, if connected, then marks the device closed
                            // and refreshes the background.
                            if (TextUtils.equals(type, "DEVICE_SHUTDOWN")) {
                                if (mCamera != null && mCamera.isConnected()) {
                                    mCamera.stopAudio();
                                    mCamera.stopShow();
                                    if (DeviceHelper.supportMultiChannels(mDeviceFeature, mDevice)) {
                                        mCamera.stopShowMini();
                                    }
                                }
                                if (mDevice != null) {
                                    mDevice.is_open = 0;
                                    mPlayerView.setBackground();
                                }
                            } else if (TextUtils.equals(type, "DEVICE_OPEN")) {
                                if (mDevice != null) {
                                    mDevice.is_open = 1;
                                    mPlayerView.setBackground();
                                }

                            } else {
                                // Any other type for this device triggers a fresh password fetch
                                // and resend.
                                fetchDevicePassword();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("ACTION_intent_user_offline")) {
                // After the offline flag is set, connect and sleep requests are blocked by
                // isCanDo, and an open connection is stopped and dropped.
                userOffline = true;
                if (mCamera != null && mCamera.isConnected()) {
                    mCamera.stopAudio();
                    mCamera.stopShow();
                    if (DeviceHelper.supportMultiChannels(mDeviceFeature, mDevice)) {
                        mCamera.stopShowMini();
                    }
                    mCamera.disconnect();
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueState;
                blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        TGLog.d("Bluetooth", "蓝牙正在打开");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        TGLog.d("Bluetooth", "蓝牙已经打开");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        TGLog.d("Bluetooth", "蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        TGLog.d("Bluetooth", "蓝牙已经关闭");
                        break;
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                TGLog.d("Bluetooth", "蓝牙设备已连接");
                // When a Bluetooth device connects, audio switches to normal mode with the
                // speakerphone off.
                AudioManager audioManager = (AudioManager) TGApplicationBase.getApplication().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                TGLog.d("Bluetooth", "蓝牙设备已断开");
                // When it disconnects, audio goes back to in-communication mode with the
                // speakerphone on.
                AudioManager audioManager = (AudioManager) TGApplicationBase.getApplication().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(true);
            }
        }
    }


    /**
     * Pauses playback, opens SleepLockActivity for a result with request code 0 and shows player
     * status 12.
     */
    public final void launchSleepLock() {
        mPlayerView.mediaSyncPause();
        Intent intent = new Intent(getBaseContext(), SleepLockActivity.class);
        startActivityForResult(intent, 0);
        mPlayerView.setPlayerStatus(12);
    }

    public final void onScreenSaveEnd() {
        mPlayerView.screenSaveEnd();
    }

    public final void onBackClick(View v) {
        onBackPressed();
    }

    public final void onAudioChunk(byte[] buffer) {
        if (liveFragment != null) {
            // Feeds the volume of each sent chunk to the fragment's level display and restarts the
            // sleep timer, so talking keeps the device awake.
            short volume = AudioRecorder.calculateVolume(buffer);
            liveFragment.calculateVolume(volume);
        }
        requestDeviceSleep();
    }

    public final void checkForeignIccid() {
        if (!isLocalConnect()) {
            if (DeviceHelper.isDeviceForeignIccid(mDevice)) {
                postForeignIccidError();
            }
        }
    }


    public final void onActivityStatusChanged(Activity activity, int totalActivityCount, int newStatus) {
        TGLog.d("status = " + newStatus + ", activityNumber" + totalActivityCount + "currentActivity = " + activity);
        // The fragment's dialog is dismissed when the count is 0 with status 1, or when status 2
        // is reported for an instance of this activity.
        if (totalActivityCount == 0 && newStatus == 1) {
            if (liveFragment != null) {
                liveFragment.dismissDialogFragment();
            }
        } else if (newStatus == 2) {
            if (activity instanceof LockBellViewActivity) {
                if (liveFragment != null) {
                    liveFragment.dismissDialogFragment();
                }
            }
        }
    }

    public final boolean initAudioRecord() {
        if (audioRecorder == null) {
            audioRecorder = AudioRecorder.getInstance();
        }
        // The recorder is configured with the device's sample format and whether the record-audio
        // permission is granted; the chosen device and capture rates are kept for
        // sendRecordedAudio.
        boolean permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        AudioRecordCompatibility.Configuration configuration = AudioRecordCompatibility.configure(
                audioRecorder, DeviceFeatureHelper.getAudioFmtSample(mDeviceFeature), false, permissionGranted);
        deviceSampleRate = configuration.deviceSampleRate;
        captureSampleRate = configuration.captureSampleRate;
        return configuration.initialized;
    }

    private void startAudioRecorder() {
        boolean isTalkBack = CameraViewHelper.isTalkback2W(getBaseContext());
        int targetSampleRate = AudioRecordCompatibility.normalizeDeviceSampleRate(
                DeviceFeatureHelper.getAudioFmtSample(mDeviceFeature));
        boolean recorderReady = audioRecorder != null
                && audioRecorder.getStatus() != AudioRecorder.Status.STATUS_NO_READY;
        // The recorder is rebuilt when it is missing, when the device's normalized rate differs
        // from the one last configured, or when its status is STATUS_NO_READY.
        boolean matchesActiveRate = audioRecorder != null
                && targetSampleRate == deviceSampleRate;
        if (audioRecorder == null || !matchesActiveRate || !recorderReady) {
            recorderReady = initAudioRecord();
        }
        if (audioRecorder == null || !recorderReady) {
            TGLog.e(TAG, "startAudioRecoder failed: no initialized AudioRecord, targetRate="
                    + deviceSampleRate + ", captureRate=" + captureSampleRate);
            return;
        }

        // Without two-way talkback, local playback is muted and the camera's audio stopped while
        // speaking; with it, both directions stay open.
        if (!isTalkBack) {
            //静音
            mPlayerView.setMuteOn(true);
        }

        if (mCamera != null) {
            if (!isTalkBack) {
                mCamera.stopAudio();
            }
            mCamera.startSpeaking();
        }
        if (audioRecorder != null) {
            boolean pause = audioRecorder.getStatus() == AudioRecorder.Status.STATUS_PAUSE;
            boolean ready = audioRecorder.getStatus() == AudioRecorder.Status.STATUS_READY;
            // Recording starts only from the paused or ready state and only once
            // createLiveFragment has set recordListener.
            if (pause || ready) {
                if (recordListener != null) {
                    audioRecorder.startRecord(recordListener);
                }
            }
        }
    }

    private void stopAudioRecorder() {
        // The recorder is paused rather than released, so startAudioRecorder can resume it without
        // rebuilding.
        if (audioRecorder != null
                && audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
            audioRecorder.pauseRecord();
        }
        if (mCamera != null && mCamera.isConnected()) {
            mCamera.stopSpeaking();
        }
        boolean isTalkBack = CameraViewHelper.isTalkback2W(getBaseContext());
        // Playback audio comes back only when the user has not muted it and talkback is not
        // two-way, since in that mode it was never stopped.
        if (!muteOn) {
            if (!isTalkBack) {
                mPlayerView.setMuteOn(false);
                if (mCamera != null && mCamera.isConnected()) {
                    mCamera.startAudio();
                }
            }
        }
    }

    private void stopPlayer() {
        // Streams are stopped only on a live connection; any running recording is saved and the
        // sleep timer cancelled in every case.
        if (mCamera != null && mCamera.isConnected()) {
            mCamera.stopShow();
            if (DeviceHelper.supportMultiChannels(mDeviceFeature, mDevice)) {
                mCamera.stopShowMini();
            }
            mCamera.stopAudio();
            mCamera.stopSpeaking();
        }
        playerViewRecordSave(true);
        removeSleep();
    }

    public final void showForeignIccidError() {
        mPlayerView.setPlayerStatus(18);
        mPlayerView.setErrorText(mDevice.foreign_iccid_notice);
    }

    private void setListener() {
        mPlayerView.setPlayerViewClickListener(this);
        mPlayerView.setOnMediaPlayListener(new OnMediaPlayListener() {
            @Override
            public void onMediaCloudPlayUpdated(long pts) {
            }
            @Override
            public void onMediaPlayChanged(boolean playing) {
            }
            @Override
            public void onMediaPlayFirstTimestamp(long timestamp) {
            }
            @Override
            public void onMediaPlayUpdated(long pts) {
                // Each media update hides the loading view on a connected stream, shows and times
                // the toolbar the first time, and syncs audio to non-zero timestamps.
                if (isCanDo() || isLocalConnect()) {
                    if (mCamera != null && mCamera.isConnected()) {
                        if (mPlayerView.getLoadingVisibility() == View.VISIBLE) {
                            runOnUiThread(this::updateLoadingState);
                        }
                    }
                    mPlayerView.updatePlaybackControl(toolbarLayout.getVisibility() == View.VISIBLE);
                    // toolbarShown limits this to the first update after start, a reconnect click
                    // or a settings result of 100.
                    if (!toolbarShown) {
                        runOnUiThread(this::showToolbarAndHide);
                    }
                    if (pts != 0) {
                        mPlayerView.audioSyncPts(pts);
                    }
                }
            }

            public final void updateLoadingState() {
                mPlayerView.setLoadingVisibility(View.GONE);
                mPlayerView.setSimServicePayBannerShow();
            }

            public final void showToolbarAndHide() {
                animateToolbar(View.VISIBLE);
                mPlayerView.setToolbarVisibility(View.VISIBLE);
                TGLog.d("isPlayToobarShow ==== " + toolbarShown);
                toolbarShown = true;
                reToolbarHide();
            }
        });
        mPlayerView.setOnScreencapListener(new OnScreencapListener() {
            @Override
            public void recordEnd(boolean success) {
                // After a recording ends the thumbnail hides 3 s later and the tap path runs,
                // restarting the sleep timer.
                if (success) {
                    showToast(getString(R.string.record_save));
                }
                recording = false;
                uiHandler.sendEmptyMessageDelayed(MSG_RECORD_HIDE, 3000);
                runOnUiThread(this::endScreenSave);
                onScreenClick();
            }

            @Override
            public void recordStart(boolean recording) {
                // The outer recording field is set from the callback's own parameter of the same
                // name.
                LockBellViewActivity.this.recording = recording;
                reToolbarHide();
                if (recording) {
                    mPlayerView.recordingUpdate(0L);
                } else {
                    mPlayerView.screenSaveEnd();
                }
            }

            @Override
            public void recordingUpdate(long time) {
                if (recording) {
                    runOnUiThread(() -> updateRecording(time));
                }
            }

            private void endScreenSave() {
                mPlayerView.screenSaveEnd();
            }

            private void updateRecording(long time) {
                mPlayerView.recordingUpdate(time);
            }
        });
        mPlayerView.setOnZoomViewListener(new OnZoomViewListener() {
            @Override
            public boolean onDoubleClick(int scaleSize) {
                return true;
            }

            @Override
            public void onScale(float scaleSize) {
                // Each scale gesture pushes the zoom hide out to 5 s after the last one.
                mPlayerView.setUpdateViewSize(false);
                uiHandler.removeMessages(MSG_ZOOM_HIDE);
                uiHandler.sendEmptyMessageDelayed(MSG_ZOOM_HIDE, 5000);
            }

            @Override
            public void onSingleClick(boolean isFullScreen) {
                // A hide time of -1 turns the scheduled hide into an immediate one; every other
                // path keeps the 5 s delay.
                long toolBarHideTime = 0;
                if (isFullScreen) {
                    animateToolbar(View.VISIBLE);
                    mPlayerView.setToolbarVisibility(View.VISIBLE);
                } else if ((mCamera != null && mCamera.isConnected()) || mPlayerView.getCameraType() == 2) {
                    if (mPlayerView.getToolbarVisibility() != View.VISIBLE) {
                        mPlayerView.setToolbarVisibility(View.VISIBLE);
                        animateToolbar(View.VISIBLE);
                    } else {
                        toolBarHideTime = -1;
                    }
                } else if (mCamera != null && !mCamera.isConnected() && toolbarLayout.getVisibility() != View.VISIBLE) {
                    animateToolbar(View.VISIBLE);
                } else {
                    toolBarHideTime = -1;
                }
                TGLog.d("EVENT_PLAY_TOOBAR_HIDE7");
                uiHandler.removeMessages(MSG_TOOLBAR_HIDE);
                uiHandler.sendEmptyMessageDelayed(MSG_TOOLBAR_HIDE, toolBarHideTime == -1 ? 0 : TOOLBAR_HIDE_DELAY);
                onScreenClick();
            }
        });
    }

    private void postForeignIccidError() {
        runOnUiThread(this::showForeignIccidError);
    }

    private void createLiveFragment() {
        // The fragment starts from the player's current status, or 0 when there is no player view
        // yet.
        liveFragment = LockBellLiveFragment.newInstance(mDeviceFeature, mDevice, false, mPlayerView != null ? mPlayerView.getPlayerStatus() : 0);
        getPlayerView().setOnControlClickListener(null);
        liveFragment.setOnICameraAVListener(this);
        mPlayerView.setCameraType(0, mDevice);
        applySpeedAndHideTimer(PLAY_MODE_LIVE);
        liveFragment.setBottomControlViewListener(new OnBottomControlViewListener() {
            @Override
            public void onScreenshotClick() {
            }

            @Override
            public void onScreencapClick() {
            }

            @Override
            public void onQualityClick() {
            }
        });
        liveFragment.setRecordAudioListener(new RecordAudioView.IRecordAudioListener() {
            @Override
            public void showAudioPermissionDialog(boolean isPermissionDenied) {
                LockBellViewActivity.this.showAudioPermissionDialog(isPermissionDenied);
            }

            @Override
            public void onRecordStart() {
                startAudioRecorder();
                mPlayerView.audioReset();
            }

            @Override
            public void onRecordStop() {
                TGLog.i(TAG, "AudioRecorder onRecordStop");
                stopAudioRecorder();
            }
        });
        // Each captured audio buffer goes through sendRecordedAudio, which uploads it to the
        // camera and updates the volume meter.
        recordListener = (audioSample) -> {
            sendRecordedAudio(audioSample);
        };
    }

    public final void sendRecordedAudio(byte[] audioSample) {
        if (mCamera != null && mCamera.isConnected()) {
            short[] shorts = new short[audioSample.length / 2];
            ByteBuffer.wrap(audioSample).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
            // The captured PCM16 mono buffer is adapted using both the capture rate and the device
            // rate before upload; the key argument depends only on whether the device rate is
            // 16000.
            byte[] uploadSample = AudioRecordCompatibility.adaptPcm16Mono(
                    audioSample, captureSampleRate, deviceSampleRate);
            int key = deviceSampleRate == 16000 ? 10 : 2;
            mCamera.sendAudioData(uploadSample, key);
            // The volume update and sleep restart run on the UI thread because this method is
            // called from the recorder callback.
            runOnUiThread(() -> {
                onAudioChunk(audioSample);
            });
        }
    }

    private void bindClickListeners() {
        errorView.setButOnClickListener(this::onServeClick);
        settingsButton.setOnClickListener(this::onSettingsClick);
        findViewById(com.tg.app.R.id.btn_camera_view_back_toolbar).setOnClickListener(this::onBackClick);
    }

    private void initCustomerToolbar() {
        ImageButton customerButton = (ImageButton) findViewById(com.tg.app.R.id.iv_customer_toolbar);
        DotTextView dotView = (DotTextView) findViewById(com.tg.app.R.id.dot_view);
        if (customerButton != null) {
            boolean showCustomer = ActivityHelper.showCustomerToolbar(customerButton, dotView, mDevice, this);
            TGLog.d("CustomerService", "show = " + showCustomer + ", orderId = " + mDevice.orderId);
            // A work order is requested only when the customer toolbar is shown and the device has
            // no order id yet; the result lands in onWorkOrderLoaded.
            if (showCustomer && mDevice.orderId == 0) {
                List<String> uuids = new ArrayList<>();
                uuids.add(mDevice.uuid);
                requestWorkOrder(uuids);
            }
        }
    }

    private void refreshDeviceView() {
        if (mDevice != null) {
            TGLog.i(TAG, "image_path = " + mDevice.image_path);
            mPlayerView.setDeviceItem(mDevice);
        }
        mPlayerView.setDeviceFeature(mDeviceFeature);
        if (mCamera != null && !mCamera.isConnected()) {
            mPlayerView.hidePlayTopInfoView(mCamera.uid);
        }
    }

    /**
     * 设置播放速率，并开启隐藏 toolbar 定时器
     */
    private void applySpeedAndHideTimer(int speed) {
        mPlayerView.setSpeed(speed);
        // The hide timer is armed only when a connection exists or the camera type is 2.
        if ((mCamera != null && mCamera.isConnected()) || mPlayerView.getCameraType() == 2) {
            TGLog.d("EVENT_PLAY_TOOBAR_HIDE6");
            uiHandler.sendEmptyMessageDelayed(MSG_TOOLBAR_HIDE, TOOLBAR_HIDE_DELAY);
        }
    }

    private void requestWorkOrder(List<String> uuids) {
        WorkOrderHelper.getWorkOrder(StringUtils.join(uuids, ","), this::onWorkOrderLoaded);
    }

    /**
     * Built without an explicit Looper, so it uses the thread that constructs the activity; the
     * callback returns false after each case.
     */
    public final Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_TOOLBAR_HIDE:
                    TGLog.i(TAG, "toolbar_hide");
                    mPlayerView.setToolbarVisibility(View.INVISIBLE);
                    // The player's own toolbar is always hidden, but the top toolbar slides out
                    // only when the player status is 0.
                    if(mPlayerView.getPlayerStatus() == 0){
                        animateToolbar(View.INVISIBLE);
                    }
                    break;
                case MSG_ZOOM_HIDE:
                    mPlayerView.setZoomHidden();
                    break;
                case MSG_BITRATE_UPDATE:
                    float bitrate;
                    synchronized (receivedBytesLock) {
                        // The one-second byte count is turned into kilobits per second: 128000
                        // bytes gives 128000 × 8 / 1024 = 1000; the counter is reset under the
                        // same lock, then the next sample is queued.
                        bitrate = (receivedBytes * 8) / 1024F;
                        receivedBytes = 0;
                    }
                    mPlayerView.updateBitrate(bitrate);
                    uiHandler.sendEmptyMessageDelayed(MSG_BITRATE_UPDATE, 1000);
                    break;
                case MSG_RECONNECT:
                    TGLog.d("TGLoading", "reConnectedCount = " + reConnectedCount);
                    // With the delay set in handleConnectState, retries run at counts 0 to 4,
                    // waiting 1 s, 2 s, 3 s, 4 s and 5 s; the sixth message shows the disconnected
                    // state instead.
                    if (reConnectedCount < 5) {
                        connect();
                    } else {
                        cameraDisconnect();
                    }
                    reConnectedCount++;
                    TGLog.i(TAG, " Cs2Camera reConnectedCount: " + reConnectedCount);
                    break;
                case MSG_RECORD_HIDE:
                    mPlayerView.hideThumbnail();
                    break;
                case MSG_PTZ_HIDE:
                    mPlayerView.ptzDirectionHide();
                    break;
                case MSG_DEVICE_STATUS_POLL:
                    getDeviceStatusInfo();
                    break;
                case MSG_BATTERY_UPDATE:
                    mPlayerView.updateBatteryImageStatus(-1, -1, -1);
                    break;
            }
            return false;
        }
    });

    public final void postPlayerStatus(int status) {
        runOnUiThread(() -> setPlayerStatusLater(status));
    }

    public final void setPlayerStatusLater(int status) {
        mPlayerView.setPlayerStatus(status);
    }

    public final void handleConnectState(int state) {
        // On connect the retry flag is cleared, live streaming starts and the fragment refreshes
        // the lock state; in all other states the fragment's background is switched off.
        if (state == Camera.CONNECTION_STATE_CONNECTED) { // 已经建立连接
            mPlayerView.mediaSyncStart();
            reconnecting = false;
            startLive();
            if (liveFragment != null) {
                liveFragment.getLockBellState();
                liveFragment.setBkg(true);
            }
            setLiveClicked(true);
            return;
        } else {
            if (liveFragment != null) {
                liveFragment.getLockBellState();
                liveFragment.setBkg(false);
            }
        }
        // State 13 schedules a retry after (count + 1) seconds, replacing any retry already
        // queued.
        if (state == 13) {
            TGLog.d(TAG, "[setPlayerStatus:status] EOU reConnectedCount = " + reConnectedCount);
            uiHandler.removeMessages(MSG_RECONNECT);
            uiHandler.sendEmptyMessageDelayed(MSG_RECONNECT, (reConnectedCount + 1) * 1000);
        } else if (state == Camera.CONNECTION_STATE_WRONG_PASSWORD) {
            fetchDevicePassword();
        } else if (state != Camera.CONNECTION_STATE_CONNECTING) {
            TGLog.d("Camera-log", "state = " + state + ", isLocalConnect() = " + isLocalConnect());
            if (isLocalConnect()) {
                WifiAp connectWifiSSID = NetworkUtil.getConnectWifiSSID(this.getBaseContext());
                // A local connection retries after 1 s only when the phone's SSID ends in an
                // underscore followed by 12 word characters, such as "ABC_0123456789ab"; otherwise
                // player status 14 is shown.
                if (TextUtils.isEmpty(connectWifiSSID.ssid) || !connectWifiSSID.ssid.matches(".*_\\w{12}")) {
                    mPlayerView.setPlayerStatus(14);
                } else {
                    // Waits 1 s before retrying the local connection.
                    uiHandler.postDelayed(this::connect, 1000);
                }
            } else {
                // For cloud connections only the disconnected state changes the screen; other
                // states are left to the loading view.
                if (state == Camera.CONNECTION_STATE_DISCONNECTED) {
                    mPlayerView.setPlayerStatus(2);
                }
            }
        }
    }

    private void fetchDevicePassword() {
        HashMap<String, String> infoMap = new HashMap<>();
        // Sends device id 0 when there is no camera.
        infoMap.put("device_id", String.valueOf(mCamera == null ? 0 : mDevice.id));
        TGHttp.getInstance().getDevicePassword(infoMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceItem>() {
                    @Override
                    public void onSuccess(DeviceItem deviceItem) {
                        if (mCamera != null) {
                            // The fetched password and uuid are applied to the camera before the
                            // password is resent.
                            mCamera.disableLanSearch(deviceItem.password);
                            mCamera.uid = deviceItem.uuid;
                            mCamera.reSendPwd();
                        }
                    }
                });
    }

    public final void onSettingsClick(View v) {
        settingsClick();
    }

    public final void onServeClick(View v) {
        onOpenServe();
    }

    public final void onWorkOrderLoaded(HashMap<String, WorkOrderBean> workOrder) {
        if (workOrder != null) {
            for (Map.Entry<String, WorkOrderBean> entry : workOrder.entrySet()) {
                if (entry != null) {
                    String uuid = entry.getKey();
                    WorkOrderBean workOrderBean = entry.getValue();
                    // The uuid match ignores case and the loop stops at the first match, so only
                    // one work order is copied into mDevice.
                    if (StringUtils.equalsIgnoreCase(uuid, mDevice.uuid)) {
                        mDevice.orderUrl = workOrderBean.url;
                        mDevice.orderId = workOrderBean.id;
                        mDevice.unReadCount = workOrderBean.count;
                        mDevice.showUnRead = workOrderBean.enabled;
                        TGLog.d("CustomerService", "Lock content orderId = " + mDevice.orderId);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Dispatches device replies by command code on the UI thread; each payload is read as
     * little-endian 32-bit integers at byte offsets 0 and 4.
     */
    public final void handleIOCtrlData(int Cmd, boolean isDriveRec, byte[] IOCtrlBuf) {
        TGLog.d("type = " + Cmd);
        if (Cmd == 0x8025) {
            mPlayerView.setDeviceFeature(mDeviceFeature);
            // The player is hidden when the drive-recorder flag was false before the superclass
            // handled the reply and is true now.
            if (!isDriveRec && mDeviceFeature != null && mDeviceFeature.isDriveRec) {
                mPlayerView.playerHide();
            }
            if(videoFrameCount == 0 && liveFragment != null){
                liveFragment.updateDeviceFeature(mDeviceFeature);
            }
            if (deviceSettingsInfo.deviceStatus != 1) {
                setDeviceClosed();
            }
        } else if (Cmd == 801) {
            // Settings are stored for every device except a car opened with origin 1.
            if (!DeviceHelper.isCar(mDevice) || mOrigin != 1) {
                putSettingsInfo();
            }
        } else if (Cmd == 1115) {
            int status = Packet.byteArrayToInt_Little(IOCtrlBuf, 0);
            TGLog.d("status = " + status);
            liveFragment.setPwdResult(status);
        } else if (Cmd == 1117) {
            int status = Packet.byteArrayToInt_Little(IOCtrlBuf, 0);
            TGLog.d("TCI_CMD_GET_DOOR_STATE_RESP status = " + status);
            liveFragment.setLockBellState(status);
        } else if (Cmd == 1089) {
            // Only the integer at offset 4 is used; it becomes the current player in both the
            // feature and settings objects before the player switches.
            int zoomPos = Packet.byteArrayToInt_Little(IOCtrlBuf, 4);
            mDeviceFeature.currentPlayer = zoomPos;
            deviceSettingsInfo.zoomPos = zoomPos;
            mPlayerView.switchPlayer(zoomPos, hasNonDefaultQuality());
            putSettingsInfo();
        } else if (Cmd == 1) {
            int value0 = Packet.byteArrayToInt_Little(IOCtrlBuf, 0);
            int value1 = Packet.byteArrayToInt_Little(IOCtrlBuf, 4);
            if (value0 == 1044) {
                TGLog.d("DeviceSettingsActivity", "mDeviceUIHelper.isClickOpenDeviceBtn():" + mDeviceUIHelper.isClickOpenDeviceBtn());
                // A zero result is applied only when the open button was clicked: the device is
                // marked open, live starts and settings are stored; the click flag is cleared
                // either way.
                if (value1 == 0 && mDeviceUIHelper.isClickOpenDeviceBtn()) {
                    mDevice.is_open = 1;
                    deviceSettingsInfo.deviceStatus = 1;
                    mPlayerView.setBackground();
                    startLive();
                    putSettingsInfo();
                }
                mDeviceUIHelper.setClickOpenDeviceBtn(false);
            } else if (value0 == 1114) {
                liveFragment.setPwdResult(value1);
            }
        } else if (Cmd == 1065) {
            int type = Packet.byteArrayToInt_Little(IOCtrlBuf, 0);
            int signalLevel = Packet.byteArrayToInt_Little(IOCtrlBuf, 4);
            // The signal level is saved per device only when it lies in 0 to 100; it is passed to
            // the player for any value.
            if (mDevice != null && signalLevel >= 0 && signalLevel <= 100) {
                PreferenceUtil.setInt(this, mDevice.uuid + "TemperatureHumiditySettingBean_signalLevel", signalLevel);
            }
            mPlayerView.updateSignalLevel(type, signalLevel);
        } else if (Cmd == 1063) {
            // Battery mode and power are read at offsets 0 and 4 and passed to the fragment when
            // it exists.
            int batMode = Packet.byteArrayToInt_Little(IOCtrlBuf, 0);
            int batPower = Packet.byteArrayToInt_Little(IOCtrlBuf, 4);
            TGLog.d("batteryMode = " + batMode + ", batteryPower = " + batPower);
            if (liveFragment != null) {
                liveFragment.updateBatteryStatus(batMode, batPower);
            }
        }
    }

    /**
     * These interface callbacks do nothing on this screen.
     */
    @Override
    public void onAdjustHeight(boolean adjust) {
    }

    @Override
    public void onChangePlayerClick() {
    }

    @Override
    public void onCurrentResolutionChanged(int index, String resolution) {
    }

    @Override
    public void onLensesChanged(int lens, boolean changed) {
    }

    @Override
    public void onMicphoneLandClick() {
    }

    @Override
    public void onPlayBackControlClick() {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onPortraitModeChanged(int mode) {
    }

    @Override
    public void onPtzControlClick() {
    }

    @Override
    public void onResolutionChanged(int index, int resolution) {
    }

    @Override
    public void onScreenCapClick() {
    }

    @Override
    public void onShowResolution(List<String> resolutions) {
    }

    @Override
    public void onShowSpeed(List<String> speeds) {
    }

    @Override
    public void onSpeedClick(int speed) {
    }

    @Override
    public void onSwitchPlayer(int player, boolean switched) {
    }

    @Override
    public void setPtzControlViewVisible(boolean visible) {
    }

    @Override
    public void showToolbarView() {
    }
}
