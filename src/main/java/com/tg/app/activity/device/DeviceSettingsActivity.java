/*
 * Shows and edits the settings of one camera. onCreate reads the device from the intent, finds or
 * creates its Camera, loads any cached DeviceSettingsInfo from ObjectBox, sets row visibility from
 * device type and share state, and asks the camera for current values through IO control commands.
 * Replies arrive in receiveIOCtrlData, which writes them into mDeviceSettingsInfo and
 * deviceFeature, passes them to DeviceSettingHelper.updateSettings, and then refreshes texts and
 * rows. A 15-second timer, started by startrreadui and cancelled by completeread, ends the loading
 * state and reports a failed read if no reply comes in time. Calls to TGHttp load and change
 * doorbell push settings, delete the device, and reload service info when a child screen returns.
 */
package com.tg.app.activity.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.base.DeviceFeatureSettings;
import com.base.BaseActivity;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.tg.app.R;
import com.tg.app.TGSdk;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraMgr;
import com.tg.app.camera.OnICameraListener;
import com.tg.app.camera.TciCmdGsensor;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.BottomRadioSheetDialogHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.LogUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.view.DeviceInfoView;
import com.tg.appcommon.android.NetworkUtil;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.PreferenceUtil;
import com.tg.appcommon.android.StringUtils;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGThreadPool;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.appcommon.android.WifiUtil;
import com.tg.appcommon.config.BriroLinConfig;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceItem_;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.NotifyConfigBean;
import com.tg.data.http.entity.ServiceInfoBean;
import com.tg.network.socket.http.ClientObserver;
import com.tg.network.socket.http.TGHttp;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The activity registers itself as the camera's listener, so connection changes and IO control
 * replies come here. It is also the click listener for most rows, and onClick sends each row to
 * DeviceSettingHelper.doJump with one of the action codes below.
 */
public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener, OnICameraListener, Serializable {

    /**
     * Broadcast action handled in registerReceiver. Its extra under EXT_DEVICE_INFO carries a
     * DeviceSettingsInfo that replaces the current one.
     */
    public static final String ACTION_DEVICE_SETTINGS = "Intent_action_device_settings";
    public static final String EXT_DEVICE_INFO = "settings_ext_device_info";

    public static final String TAG = DeviceSettingsActivity.class.getSimpleName();
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private DeviceSettingHelper.DeviceSettingsBroadcastReceiver receiver;
    /**
     * Action codes handed to DeviceSettingHelper.doJump, which picks the child screen. onClick
     * also passes the literals 34 and 35 directly for two of the light modes.
     */
    public static final int DEVICE_INFO_ACTIVITY = 0;
    public static final int RECORD_MODE_ACTIVITY = 1;
    public static final int CLOUD_RESOLUTION_ACTIVITY = 2;
    public static final int RECORD_CHECK_ACTIVITY = 3;
    public static final int SDCARD_STATE_ACTIVITY = 4;
    public static final int ROTATE_ACTIVITY = 5;
    public static final int DEVICE_SHARE_LIST_ACTIVITY = 6;
    public static final int CLOUD_SERVICE_ACTIVITY = 7;
    public static final int TIME_ZONE_ACTIVITY = 9;
    public static final int NIGHT_VISION_ACTIVITY = 10;
    public static final int LIGHT_SETTINGS_ACTIVITY = 11;
    public static final int AI_SERVICE_ACTIVITY = 12;
    public static final int CHANGE_DEVICE_WIFI_ACTIVITY = 13;
    public static final int ADD_CHOOSE_ACTIVITY = 14;
    public static final int NOTIFICATION_INTERVAL_ACTIVITY = 15;
    public static final int MOTION_DETECTION_ACTIVITY = 16;
    public static final int AREA_ALARM_ACTIVITY = 17;
    public static final int SIM_SERVICE_ACTIVITY = 18;
    public static final int DEVICE_SLEEP_ACTIVITY = 19;
    public static final int AUTO_TRACKING_ACTIVITY = 20;
    public static final int ALERT_SOUND_ACTIVITY = 21;
    public static final int PICTURE_SETTINGS_ACTIVITY = 22;
    public static final int CAR_SERVICE_ACTIVITY = 23;
    public static final int CAR_SENSITIVITY = 24;
    public static final int VIDEO_SETTINGS_ACTIVITY = 25;
    public static final int BATTERY_SLEEP_ACTIVITY = 26;
    public static final int SPEAKER_VOLUME_ACTIVITY = 27;
    public static final int PIR_ACTIVITY = 28;
    public static final int REBOOT_ACTIVITY = 29;
    public static final int MORE_SETTING = 30;
    public static final int NETWORK_SETTING = 31;
    public static final int SOD_WATER_MARK_SETTING = 32;
    /**
     * These larger codes go through the same doJump path as the small ones.
     */
    public static final int NETWORK_DATA_SHOW_SETTING = 301;
    public static final int TEMPERATURE_HUMIDITY = 302;

    /**
     * Settings snapshot shared by every reply branch and every text setter. getIntentData creates
     * an empty one when nothing is cached for the uuid. The broadcast receiver or the feature
     * reply can replace the whole object, so no method should keep a reference to it for long.
     */
    public DeviceSettingsInfo mDeviceSettingsInfo;

    /**
     * Set to false when a read starts and to true when any reply arrives. timeRunnable checks it
     * to decide whether to show the read-failure toast.
     */
    Boolean mIsReadSuccess = false;
    /**
     * Created while the activity is constructed on the main thread. It runs the read timeout and
     * the delay after the 32785 reply, and onDestroy clears it.
     */
    Handler handler = new Handler();

    private DeviceItem mDevice;
    private Camera camera;

    private RelativeLayout mSDCardStateRl;
    private RelativeLayout mTimeZoneRl;
    private SettingItemTextView mCloudServiceRl;
    private SettingItemTextView mCloudResolutionRl;
    private SettingItemTextView mAIRL;
    private RelativeLayout mShareRl;
    private RelativeLayout mAutoTraceRl;
    private RelativeLayout mBuzzerRL;
    private SettingItemTextView mTemperatureHumidity;
    private RelativeLayout mPictureRl;
    private RelativeLayout mNotificationIntervalRl;
    private RelativeLayout mMotionDetectionRl;
    private RelativeLayout mSimServiceRL;
    private RelativeLayout mPlaySleep4GRL;
    private RelativeLayout mAreaAlarmRl;
    private RelativeLayout mMoreSettingBtn;
    private RelativeLayout mRebootBtn;
    private SettingItemTextView mSecuritySetting;
    private SettingItemTextView mParkingMonitoringSetting;
    private Button mDeleteDeviceBtn;
    private SettingItemTextView mCarServiceRL;
    private RelativeLayout mBatterySleepRL;
    private SettingItemTextView mSpeakerRL;
    private RelativeLayout mPirSensitivityRL;
    private DeviceInfoView mDeviceInfoView;

    private SettingItemSwitchView mStatusLightRL;
    private SettingItemSwitchView mAlarmLightRL;
    private SettingItemSwitchView mMicrophoneRL;
    private SettingItemTextView mElectricityRL;
    private SettingItemSwitchView mTimeLapseRL;
    private SettingItemSwitchView mDoorBellCallRL;

    private LinearLayout advancedLayout;
    private LinearLayout otherLayout;
    /**
     * Feature set of the device. onResume loads it from ObjectBox and reply 32805 rebuilds it.
     * While it is null, getFeatureCmd does nothing and feature-only rows stay hidden.
     */
    private DeviceFeature deviceFeature;
    private SettingItemTextView mDoubleLightRl;

    /**
     * Last push config received from the server. setDoorBellSettings sends a full config built
     * from it and does nothing while it is null.
     */
    private NotifyConfigBean configBean;
    /**
     * Value of "ext_push_origin". When it is 7, the delete button is hidden, the wait after reply
     * 32785 becomes 5000 ms and rebootCompleted skips the local list. When it is 1, onStop does
     * not send the leave-setup command.
     */
    private int origin = 0;
    /**
     * Makes onResume show the loading spinner at most once for the lifetime of this activity when
     * no feature set is cached.
     */
    private boolean hasLoadData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. getIntentData must set camera and mDeviceSettingsInfo first, because
        // initView returns early without a camera and connectAndCmd relies on the listener
        // registered there to get replies. requestWindowFeature has to come before setContentView.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);
        hideActionBar();
        getIntentData();
        initView();
        connectAndCmd();
        registerReceiver();
    }

    /**
     * Starts the read timer before calling connect, so a connection that never succeeds still ends
     * in the failure toast. Shared devices, expired 4G devices and cameras that are already
     * connected are not connected here. For a camera that is not yet connected, sendCmd runs later
     * from receiveUpdateConnectStates.
     */
    private void connectAndCmd() {
        if (camera != null && NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            if (!camera.isShared && !DeviceHelper.is4GExpired(mDevice) && !camera.isConnected()) {
                startrreadui();
                camera.connect();
            }
            // A separate check, so a camera that is already connected skips connect and goes
            // straight to sendCmd.
            if (camera.isConnected()) {
                startrreadui();
                sendCmd();
            }
        }
    }

    /**
     * Reads the device item and origin from the intent. It reuses the CameraMgr instance for this
     * uuid and creates one only when the manager has none. Without a device item, camera and
     * mDeviceSettingsInfo stay null.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("ext_device_info");
        origin = intent.getIntExtra("ext_push_origin", 0);
        if (mDevice != null) {
            camera = CameraMgr.getInstance().getCameraByUID(mDevice.uuid);
            if (camera == null) {
                camera = CameraMgr.getInstance().createCamera(mDevice);
            }
        }

        Box<DeviceSettingsInfo> deviceSettingsInfo = ObjectBoxUtil.getDeviceSettingsInfo();
        if (mDevice != null) {
            // Matches the uuid case-sensitively and takes the first row found.
            mDeviceSettingsInfo = deviceSettingsInfo.query()
                    .equal(DeviceSettingsInfo_.uuid, mDevice.uuid, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst();
            if (mDeviceSettingsInfo == null) {
                mDeviceSettingsInfo = new DeviceSettingsInfo();
            }
            // deviceStatus is always overwritten from the device item's is_open, so the cached
            // value never wins for this field.
            mDeviceSettingsInfo.deviceStatus = mDevice.is_open;
        }

        if (camera != null) {
            camera.registerICameraListener(this);
        }
    }

    private void registerReceiver() {
        // Replaces the snapshot only for the matching action and a non-null extra. The new object
        // takes the current object's id, so it refers to the same record as the one it replaces.
        receiver = DeviceSettingHelper.registerReceiver(this, (context, intent) -> {
            if (ACTION_DEVICE_SETTINGS.equals(intent.getAction())) {
                DeviceSettingsInfo settingsInfo = intent.getParcelableExtra(EXT_DEVICE_INFO);
                if (settingsInfo != null) {
                    settingsInfo.id = mDeviceSettingsInfo.id;
                    mDeviceSettingsInfo = settingsInfo;
                    updateSettings();
                }
            }
        });
    }

    @Override
    public void initView() {
        // Without a camera no view is looked up, so every view field stays null.
        if (camera == null) {
            return;
        }
        mDeviceInfoView = findViewById(R.id.settings_base_info);
        mDeleteDeviceBtn = findViewById(R.id.btn_settings_delete_device);
        mRebootBtn = findViewById(R.id.btn_settings_device_reboot);
        mMoreSettingBtn = findViewById(R.id.btn_more_settings);
        mTimeZoneRl = findViewById(R.id.rl_settings_time_zone);
        mCloudServiceRl = findViewById(R.id.rl_settings_cloud_service);
        mAIRL = findViewById(R.id.rl_settings_ai);
        mShareRl = findViewById(R.id.rl_settings_share);
        mSDCardStateRl = findViewById(R.id.rl_settings_sdcard_state);
        mAutoTraceRl = findViewById(R.id.rl_settings_auto_tracking);
        mDoubleLightRl = findViewById(R.id.rl_settings_double_light);
        mCloudResolutionRl = findViewById(R.id.rl_settings_cloud_resolution);

        mBuzzerRL = findViewById(R.id.rl_settings_buzzer);
        mTemperatureHumidity = findViewById(R.id.rl_settings_temperature_humidity);

        mNotificationIntervalRl = findViewById(R.id.rl_settings_notification_settings);
        mMotionDetectionRl = findViewById(R.id.rl_settings_motion_detection);
        mAreaAlarmRl = findViewById(R.id.rl_settings_area_alarm);
        mSimServiceRL = findViewById(R.id.rl_settings_sim_service);
        mPlaySleep4GRL = findViewById(R.id.rl_settings_play_sleep_4g);

        advancedLayout = findViewById(R.id.settings_advanced);
        mSecuritySetting = findViewById(R.id.rl_settings_sensitivity);
        mParkingMonitoringSetting = findViewById(R.id.rl_settings_parking_monitoring);
        otherLayout = findViewById(R.id.settings_other);

        mPictureRl = findViewById(R.id.rl_settings_picture);

        mElectricityRL = findViewById(R.id.rl_settings_electricity_quantity);
        // Shared users cannot reach the video settings row.
        if (camera.isShared) {
            findViewById(R.id.rl_settings_video).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_settings_video).setOnClickListener(this);
        }
        mDeviceInfoView.setDeviceInfo(mDevice, mDeviceSettingsInfo);
        mCarServiceRL = findViewById(R.id.rl_settings_car_service);
        // This first value comes from device_type only. getFeatureCmd can show or hide the row
        // again once the feature set is known.
        mElectricityRL.setVisibility(DeviceTypeHelper.isBatteryDevice(mDevice.device_type) ? View.VISIBLE : View.GONE);
        mBatterySleepRL = findViewById(R.id.rl_settings_battery_sleep);
        mSpeakerRL = findViewById(R.id.rl_settings_speaker);
        mPirSensitivityRL = findViewById(R.id.rl_settings_pir);
        mStatusLightRL = findViewById(R.id.rl_settings_status_light);
        mAlarmLightRL = findViewById(R.id.rl_settings_alarm_light);
        mMicrophoneRL = findViewById(R.id.rl_settings_device_microphone);
        mTimeLapseRL = findViewById(R.id.rl_settings_time_lapse_video_record);
        mDoorBellCallRL = findViewById(R.id.rl_settings_doorbell_call);
        // Steps in order: attach listeners, apply visibility from device type and sharing, hide
        // service rows per device class, then hide the divider of the last item in each section.
        setViewListener();
        setViewVisibility();
        setDeviceState();
        hideLineView();
    }

    private void hideLineView() {
        // Called again after every reply, because replies change which item in a section is the
        // last visible one.
        TGThreadPool.executeOnUiThread(() -> {
            DeviceSettingHelper.hideLineViewOfLastItem(this.findViewById(R.id.settings_base));
            DeviceSettingHelper.hideLineViewOfLastItem(this.findViewById(R.id.settings_advanced));
            DeviceSettingHelper.hideLineViewOfLastItem(this.findViewById(R.id.settings_other));
        });
    }

    /**
     * Updates the info view and then hides one service row depending on device class. The branches
     * are checked in order, so a device that is both car and 4G takes the car branch. A device
     * that is neither loses the cloud service and AI rows. This runs after setViewVisibility and
     * again on each reply, so whatever it hides stays hidden.
     */
    private void setDeviceState() {
        if (mDevice == null) {
            return;
        }

        mDeviceInfoView.setDeviceState(this);

        if (DeviceHelper.isCar(mDevice)) {
            mCarServiceRL.setVisibility(View.GONE);
        } else if (DeviceHelper.is4GDevice(mDevice)) {
            mSimServiceRL.setVisibility(View.GONE);
        } else {
            mCloudServiceRl.setVisibility(View.GONE);
            mAIRL.setVisibility(View.GONE);
        }
    }

    /**
     * Every row here goes through onClick. The switch rows are wired separately in
     * setViewVisibility, with lambdas that turn their checked state into a command.
     */
    private void setViewListener() {
        this.findViewById(R.id.ib_settings_back_toolbar).setOnClickListener(this);
        mDeleteDeviceBtn.setOnClickListener(this);
        mParkingMonitoringSetting.setOnClickListener(this);
        mRebootBtn.setOnClickListener(this);
        mMoreSettingBtn.setOnClickListener(this);
        mTimeZoneRl.setOnClickListener(this);
        mCloudServiceRl.setOnClickListener(this);
        mAIRL.setOnClickListener(this);
        mShareRl.setOnClickListener(this);
        mSDCardStateRl.setOnClickListener(this);
        mAutoTraceRl.setOnClickListener(this);
        mDoubleLightRl.setOnClickListener(this);
        mCloudResolutionRl.setOnClickListener(this);
        mNotificationIntervalRl.setOnClickListener(this);
        mMotionDetectionRl.setOnClickListener(this);
        mAreaAlarmRl.setOnClickListener(this);
        mSimServiceRL.setOnClickListener(this);
        mPlaySleep4GRL.setOnClickListener(this);
        mBuzzerRL.setOnClickListener(this);
        mTemperatureHumidity.setOnClickListener(this);
        mPictureRl.setOnClickListener(this);
        mCarServiceRL.setOnClickListener(this);
        mBatterySleepRL.setOnClickListener(this);
        mSecuritySetting.setOnClickListener(this);
        mSpeakerRL.setOnClickListener(this);
        mPirSensitivityRL.setOnClickListener(this);
    }

    /**
     * Starts with optional rows hidden and shows only what the device type allows. The visibility
     * rules are applied in layers, and a later layer overrides an earlier one: device type, then
     * rows that depend on features, then shared or owned, then the third-party host. Rows that
     * depend on features are hidden here, and getFeatureCmd shows them again once a feature set
     * exists.
     */
    private void setViewVisibility() {
        mTimeZoneRl.setVisibility(View.GONE);
        mPlaySleep4GRL.setVisibility(View.GONE);
        mSimServiceRL.setVisibility(View.GONE);
        mCarServiceRL.setVisibility(View.GONE);
        mBatterySleepRL.setVisibility(View.GONE);
        mDoorBellCallRL.setVisibility(View.GONE);
        if (mDevice != null) {
            // A 4G device that is not a car shows the SIM service row, unless the app runs inside
            // a third-party host, and shows the 4G sleep row. The cloud and AI rows are hidden for
            // it.
            if (DeviceHelper.is4GDevice(mDevice) && !DeviceHelper.isCar(mDevice)) {
                mSimServiceRL.setVisibility(TGSdk.getInstance().isThirdPartyApp() ? View.GONE : View.VISIBLE);
                mAIRL.setVisibility(View.GONE);
                mCloudServiceRl.setVisibility(View.GONE);
                mCloudResolutionRl.setVisibility(View.GONE);

                mPlaySleep4GRL.setVisibility(View.VISIBLE);
            } else if (DeviceHelper.isCar(mDevice)) {
                mSimServiceRL.setVisibility(View.GONE);
                mAIRL.setVisibility(View.GONE);
                mCloudServiceRl.setVisibility(View.GONE);
                mCloudResolutionRl.setVisibility(View.GONE);
                mCarServiceRL.setVisibility(View.VISIBLE);
                if (mDeviceSettingsInfo != null) {
                    // Marks the snapshot as a car. setSensitivityText and
                    // setParkingSensitivityText show their text only when this flag is set.
                    mDeviceSettingsInfo.isCar = true;
                }
            }

            // Battery devices lose the 4G sleep row even after the 4G branch showed it.
            if (DeviceTypeHelper.isBatteryDevice(mDevice.device_type)) {
                mPlaySleep4GRL.setVisibility(View.GONE);
            }

            // Doorbells show the call row and hide picture, reboot, SD card, cloud resolution and
            // video.
            if (DeviceHelper.isDoorBell(mDevice)) {
                mDoorBellCallRL.setVisibility(View.VISIBLE);
                mPictureRl.setVisibility(View.GONE);
                mRebootBtn.setVisibility(View.GONE);
                mSDCardStateRl.setVisibility(View.GONE);
                mCloudResolutionRl.setVisibility(View.GONE);
                findViewById(R.id.rl_settings_video).setVisibility(View.GONE);
            }
        }

        // Hidden for every device at this point. Only getFeatureCmd shows these again, based on
        // feature flags.
        mDoubleLightRl.setVisibility(View.GONE);
        mAutoTraceRl.setVisibility(View.GONE);
        mBuzzerRL.setVisibility(View.GONE);
        mMotionDetectionRl.setVisibility(View.GONE);
        mAreaAlarmRl.setVisibility(View.GONE);
        mSpeakerRL.setVisibility(View.GONE);
        mPirSensitivityRL.setVisibility(View.GONE);

        if (camera == null) {
            return;
        }

        // A shared user sees only the basic info and a delete button relabelled as exit-share.
        // deleteDeviceEvent also switches to the exit-share confirmation text in this case.
        if (camera.isShared) {
            this.findViewById(R.id.settings_base).setVisibility(View.GONE);
            advancedLayout.setVisibility(View.GONE);
            otherLayout.setVisibility(View.GONE);
            mSDCardStateRl.setVisibility(View.GONE);
            mShareRl.setVisibility(View.GONE);
            mTimeZoneRl.setVisibility(View.GONE);
            mRebootBtn.setVisibility(View.GONE);
            mMoreSettingBtn.setVisibility(View.GONE);
            mDeleteDeviceBtn.setText(R.string.settings_exit_share);
            mDeleteDeviceBtn.setAllCaps(false);
            mBuzzerRL.setVisibility(View.GONE);
            mMotionDetectionRl.setVisibility(View.GONE);
            mPlaySleep4GRL.setVisibility(View.GONE);
            mPictureRl.setVisibility(View.GONE);
            mSecuritySetting.setVisibility(View.GONE);
            mParkingMonitoringSetting.setVisibility(View.GONE);
            mCloudResolutionRl.setVisibility(View.GONE);
        } else {
            // isCar may have been set just above, by the car branch.
            if (mDeviceSettingsInfo != null && mDeviceSettingsInfo.isCar) {
                mSecuritySetting.setVisibility(View.VISIBLE);
            } else {
                mSecuritySetting.setVisibility(View.GONE);
            }

            // Local-login mode hides every row that depends on server data and skips the cloud
            // resolution check below.
            if (BriroLinConfig.LOCAL_LOGIN_ENABLE) {
                mCloudServiceRl.setVisibility(View.GONE);
                mAIRL.setVisibility(View.GONE);
                mShareRl.setVisibility(View.GONE);
                mNotificationIntervalRl.setVisibility(View.GONE);
                mCloudResolutionRl.setVisibility(View.GONE);
                mCarServiceRL.setVisibility(View.GONE);
                mDeviceInfoView.hideFunction();
                mMoreSettingBtn.setVisibility(View.GONE);
            } else if (mDevice.server_data != null && !TextUtils.equals(mDevice.device_type, "sim") && !DeviceHelper.isDoorBell(mDevice)) {
                mCloudResolutionRl.setVisibility(View.VISIBLE);
            }

            // During onCreate deviceFeature is still null, because it is first loaded in onResume,
            // so this call returns at once.
            getFeatureCmd();

            // Sends 1 if the switch reads checked at click time, and 0 otherwise. ledStatusOn is
            // stored only when the generic reply for command 1058 reports result 0.
            mStatusLightRL.setOnClickListener(v -> {
                LogUtils.onEventClickByName("device_settings", "status_light");
                if (mStatusLightRL.isChecked()) {
                    setLedCMD(1);
                } else {
                    setLedCMD(0);
                }
            });

            // Same pattern for the alarm light. The confirmation arrives as command 1090 in the
            // generic reply.
            mAlarmLightRL.setOnClickListener(v -> {
                LogUtils.onEventClickByName("device_settings", "alarm_light");
                if (mAlarmLightRL.isChecked()) {
                    setAlarmLightStateCMD(1);
                } else {
                    setAlarmLightStateCMD(0);
                }
            });

            // The microphone change is confirmed either by the generic reply for command 32820 or
            // by reply type 32821.
            mMicrophoneRL.setOnClickListener(v -> {
                if (mMicrophoneRL.isChecked()) {
                    setMicrophoneCMD(1);
                } else {
                    setMicrophoneCMD(0);
                }
            });

            // Unlike the other switches, setTimeLapseCMD writes the value and the switch state
            // right away, without waiting for a reply.
            mTimeLapseRL.setOnClickListener(v -> {
                if (mTimeLapseRL.isChecked()) {
                    setTimeLapseCMD(1);
                } else {
                    setTimeLapseCMD(0);
                }
            });

            // setDoorBellSettings reads the switch state after the click and sends the matching
            // push list to the server.
            mDoorBellCallRL.setOnClickListener(v -> setDoorBellSettings());
        }

        // Inside a third-party host, share and notification rows are hidden for every device,
        // whatever the branches above decided.
        if (TGSdk.getInstance().isThirdPartyApp()) {
            mShareRl.setVisibility(View.GONE);
            mNotificationIntervalRl.setVisibility(View.GONE);
        }
    }

    /**
     * Counts direct children whose visibility is VISIBLE. A null or empty layout gives 0.
     * setTextInfo hides a section whose count is 1 or less: with three children and only one
     * visible, the count is 1 and the section is hidden.
     */
    private int getVisibleChildCount(LinearLayout childLayout) {
        if (childLayout != null && childLayout.getChildCount() > 0) {
            int visibilityCount = 0;
            for (int i = 0; i < childLayout.getChildCount(); i++) {
                if (childLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                    visibilityCount++;
                }
            }
            return visibilityCount;
        }
        return 0;
    }

    /**
     * Loads the push config for this device id and keeps it in configBean for setDoorBellSettings.
     * The switch is only ever turned on here, when push_params contains "doorbell". It is never
     * turned off here.
     */
    private void getDoorBellSettings() {
        if (mDevice == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(mDevice.id));

        TGHttp.getInstance().getNotifySetting(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<NotifyConfigBean>() {
                    @Override
                    protected void onSuccess(NotifyConfigBean responseBean) {
                        configBean = responseBean;
                        if (configBean != null) {
                            List<String> push_params = configBean.getPush_params();
                            if (push_params != null && push_params.contains("doorbell")) {
                                mDoorBellCallRL.setChecked(true);
                            }
                        }
                    }

                    @Override
                    protected void onResponseError(int errorType, String errorMsg) {
                        // The server's error message is shown as received.
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * Runs after the switch has changed, so every failure path flips the switch back to undo the
     * change the user sees. It sends the whole config, copying is_push and push_interval from
     * configBean and adding or removing "doorbell" to match the switch. Example: with ["motion"]
     * and the switch checked, it sends ["motion","doorbell"]. Unchecked with
     * ["motion","doorbell"], it sends ["motion"]. The contains check stops a duplicate entry.
     */
    private void setDoorBellSettings() {
        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            TGToast.showToast(R.string.txt_network_anomaly);
            mDoorBellCallRL.setChecked(!mDoorBellCallRL.isChecked());
            return;
        }

        if (mDevice != null && configBean != null) {
            HashMap<String, Object> vals = new HashMap<>();
            vals.put("device_id", String.valueOf(mDevice.id));
            vals.put("is_push", configBean.getIs_push());
            vals.put("push_interval", String.valueOf(configBean.getPush_interval()));
            List<String> pushParams = configBean.getPush_params();
            if (pushParams == null) {
                pushParams = new ArrayList<>();
            }
            if (!mDoorBellCallRL.isChecked()) {
                pushParams.remove("doorbell");
            } else if (!pushParams.contains("doorbell")) {
                pushParams.add("doorbell");
            }

            // Builds the request body from the map as a JSONObject, then adds push_params to it as
            // a list value.
            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(vals));
            jsonObject.put("push_params", pushParams);

            TGHttp.getInstance().changeNotifySetting(jsonObject)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ClientObserver<ChangeNotifyBean>() {
                        @Override
                        protected void onSuccess(ChangeNotifyBean responseBean) {
                            if (responseBean != null && configBean != null) {
                                // The server's returned list replaces the local one, so the next
                                // toggle starts from what the server holds.
                                configBean.setPush_params(responseBean.getPush_params());
                            }
                        }

                        @Override
                        protected void onResponseError(int errorType, String errorMsg) {
                            showToast(R.string.setting_fail);
                            mDoorBellCallRL.setChecked(!mDoorBellCallRL.isChecked());
                        }

                        @Override
                        protected void onOtherError(String msg) {
                            showToast(R.string.setting_fail);
                            mDoorBellCallRL.setChecked(!mDoorBellCallRL.isChecked());
                        }
                    });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d("onNewIntent");
    }

    @Override
    public void onResume() {
        super.onResume();

        Box<DeviceFeature> deviceFeature = DeviceFeatureObjectBox.getDeviceFeature();

        if (camera != null) {
            this.deviceFeature = deviceFeature.query().equal(DeviceFeature_.uuid, camera.uid, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst();
            if (!camera.isShared) {
                if (mDevice.is_online == 1) {
                    // The spinner is closed by completeread when any reply arrives, or by
                    // timeRunnable after 15 seconds.
                    if (this.deviceFeature == null && !hasLoadData && NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
                        showLoading();
                        startrreadui();
                        hasLoadData = true;
                    }
                    getFeatureCmd();
                } else if (!DeviceHelper.isDoorBell(mDevice)) {
                    showToast(R.string.live_offline);
                }
                camera.registerICameraListener(this);
            }
        }

        // Keeps id, uuid, online state, firmware and time zone in the snapshot equal to the device
        // item, because doJump passes this snapshot to child screens.
        if (mDevice != null && mDeviceSettingsInfo != null) {
            mDeviceSettingsInfo.deviceID = mDevice.id;
            mDeviceSettingsInfo.uuid = mDevice.uuid;
            mDeviceSettingsInfo.online = mDevice.is_online == 1;
            mDeviceSettingsInfo.firmware_id = mDevice.firmware_id;
            mDeviceSettingsInfo.timezone = mDevice.timezone;
        }

        if (origin == 7) {
            mDeleteDeviceBtn.setVisibility(View.GONE);
        }

        setTextInfo();

        TGLog.d(TAG, "onResume == mDeviceSettingsInfo.deviceStatus = ");
        setDeviceState();

        // Doorbell push settings are fetched again on every resume while the network is up.
        if (DeviceHelper.isDoorBell(mDevice) && NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            getDoorBellSettings();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (origin != 1
                && DeviceTypeHelper.isBatteryDevice(mDevice.device_type)
                && camera != null
                && camera.isConnected()) {
            camera.setLeaveSetupCMD();
        }
    }

    /**
     * Drops the pending timeout and the post-reboot delay, and the camera listener, so they cannot
     * run on a finished activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Returns the device item with RESULT_OK, including is_open, which a 1047 reply may have
     * changed.
     */
    private void goBack() {
        Intent intent = new Intent();
        intent.putExtra("ext_device_info", mDevice);
        TGLog.d(TAG, "ispen" + mDevice.is_open);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Only SettingItemTextView rows have a name. Any other view gives "", which doJump receives as
     * the title.
     */
    private String getItemTitle(View view) {
        if (view instanceof SettingItemTextView) {
            return ((SettingItemTextView) view).getName();
        }
        return "";
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if (camera == null) {
            return;
        }

        String title = getItemTitle(v);
        String clickEvent = "";
        int viewId = v.getId();
        if (viewId == R.id.ib_settings_back_toolbar) {
            goBack();
        } else if (viewId == R.id.rl_settings_rotate) {
            doJump(ROTATE_ACTIVITY, title);
            clickEvent = "rotate";
        } else if (viewId == R.id.rl_settings_share) {
            doJump(DEVICE_SHARE_LIST_ACTIVITY, title);
            clickEvent = "share";
        } else if (viewId == R.id.rl_settings_time_zone) {
            doJump(TIME_ZONE_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_cloud_service) {
            doJump(CLOUD_SERVICE_ACTIVITY, title);
            clickEvent = "cloud_service";
        } else if (viewId == R.id.rl_settings_cloud_resolution) {
            doJump(CLOUD_RESOLUTION_ACTIVITY, title);
            clickEvent = "cloud_resolution";
        } else if (viewId == R.id.rl_settings_sdcard_state) {
            doJump(SDCARD_STATE_ACTIVITY, title);
            clickEvent = "sdcard_state";
        } else if (viewId == R.id.rl_settings_auto_tracking) {
            doJump(AUTO_TRACKING_ACTIVITY, title);
            clickEvent = "auto_tracking";
        } else if (viewId == R.id.rl_settings_double_light) {
            // Does nothing while the feature set is null. The checks run in order: dayNightAuto
            // opens 34, day-night-only opens NIGHT_VISION_ACTIVITY, double-light-only opens 35,
            // and anything else opens LIGHT_SETTINGS_ACTIVITY. A device with dayNightAuto and
            // doubleLight both set therefore opens 34.
            if (deviceFeature != null) {
                String eventName;
                if (deviceFeature.dayNightAuto) {
                    doJump(34, title);
                    eventName = "day_light_auto";
                } else if (deviceFeature.isDayNightOnly()) {
                    eventName = "night_vision";
                    doJump(NIGHT_VISION_ACTIVITY, title);
                } else if (deviceFeature.isDoubleLightOnly()) {
                    eventName = "double_light";
                    doJump(35, title);
                } else {
                    eventName = "light_settings";
                    doJump(LIGHT_SETTINGS_ACTIVITY, title);
                }
                clickEvent = eventName;
            }
        } else if (viewId == R.id.rl_settings_notification_settings) {
            doJump(NOTIFICATION_INTERVAL_ACTIVITY, title);
            clickEvent = "notification_settings";
        } else if (viewId == R.id.rl_settings_motion_detection) {
            doJump(MOTION_DETECTION_ACTIVITY, title);
            clickEvent = "motion_detection";
        } else if (viewId == R.id.rl_settings_sim_service) {
            doJump(SIM_SERVICE_ACTIVITY, title);
            clickEvent = "sim_service";
        } else if (viewId == R.id.rl_settings_ai) {
            doJump(AI_SERVICE_ACTIVITY, title);
            clickEvent = "ai_service";
        } else if (viewId == R.id.rl_settings_buzzer) {
            doJump(ALERT_SOUND_ACTIVITY, title);
            clickEvent = "buzzer";
        } else if (viewId == R.id.rl_settings_temperature_humidity) {
            doJump(DeviceSettingsActivity.TEMPERATURE_HUMIDITY, title);
            clickEvent = "temperature_humidity";
        } else if (viewId == R.id.rl_settings_picture) {
            doJump(PICTURE_SETTINGS_ACTIVITY, title);
            clickEvent = "picture";
        } else if (viewId == R.id.rl_settings_video) {
            doJump(VIDEO_SETTINGS_ACTIVITY, title);
            clickEvent = "video_tape";
        } else if (viewId == R.id.rl_settings_area_alarm) {
            doJump(AREA_ALARM_ACTIVITY, title);
            clickEvent = "area_alarm";
        } else if (viewId == R.id.rl_settings_play_sleep_4g) {
            doJump(DEVICE_SLEEP_ACTIVITY, title);
            clickEvent = "device_sleep";
        } else if (viewId == R.id.rl_settings_car_service) {
            doJump(CAR_SERVICE_ACTIVITY, title);
            clickEvent = "car_service";
        } else if (viewId == R.id.rl_settings_parking_monitoring) {
            onCarParkingSensitiveClicked();
            clickEvent = "car_park_sensitivity";
        } else if (viewId == R.id.rl_settings_sensitivity) {
            onCarMovingSensitiveClicked();
            clickEvent = "sensitivity";
        } else if (viewId == R.id.rl_settings_battery_sleep) {
            doJump(BATTERY_SLEEP_ACTIVITY, title);
            clickEvent = "barrery_sleep";
        } else if (viewId == R.id.rl_settings_speaker) {
            doJump(SPEAKER_VOLUME_ACTIVITY, title);
            clickEvent = "speaker_volume";
        } else if (viewId == R.id.rl_settings_pir) {
            doJump(DeviceSettingsActivity.PIR_ACTIVITY, title);
            clickEvent = "pir_sensitivity";
        } else if (viewId == R.id.btn_settings_device_reboot) {
            doJump(REBOOT_ACTIVITY, title);
            clickEvent = "device_reboot";
        } else if (viewId == R.id.btn_settings_delete_device) {
            deleteDeviceEvent();
            clickEvent = "device_delete";
        } else if (viewId == R.id.btn_more_settings) {
            doJump(MORE_SETTING, title);
            clickEvent = "more_setting";
        }

        if (!TextUtils.isEmpty(clickEvent)) {
            LogUtils.onEventClickByName("device_settings", clickEvent);
        }
    }

    /**
     * Opens the bottom sheet with the stored level for scene 0. The first callback, which gets
     * only the dialog, asks for the scene-0 level again when the device has car service data. The
     * second callback sends the chosen level for scene 0, and the 1077 reply then updates
     * sensitivityLevel.
     */
    private void onCarMovingSensitiveClicked() {
        if (mDeviceSettingsInfo != null) {
            BottomRadioSheetDialogHelper.showCollisionSensingSettings(DeviceSettingsActivity.this,
                    mDeviceSettingsInfo.sensitivityLevel, dialogInterface -> {
                        if (mDevice != null && mDevice.getCarServerData() != null && camera != null) {
                            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_GSENSOR, TciCmdGsensor.parseReqContent(0));
                        }
                    }, (level, dialogInterface) -> {
                        if (camera != null) {
                            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_GSENSOR, TciCmdGsensor.parseRespContent(level, 0));
                        }
                    }, getString(R.string.settings_device_more_sensitive_more_event_moving));
        }
    }

    /**
     * Same flow for scene 1. Its 1077 reply is stored only when the feature set supports parking
     * monitoring.
     */
    private void onCarParkingSensitiveClicked() {
        if (mDeviceSettingsInfo != null) {
            BottomRadioSheetDialogHelper.showCollisionSensingSettings(DeviceSettingsActivity.this,
                    mDeviceSettingsInfo.carParkingMonitoringSensitivityLevel, dialogInterface -> {
                        if (mDevice != null && mDevice.getCarServerData() != null && camera != null) {
                            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_GSENSOR, TciCmdGsensor.parseReqContent(1));
                        }
                    }, (level, dialogInterface) -> {
                        if (camera != null) {
                            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_GSENSOR, TciCmdGsensor.parseRespContent(level, 1));
                        }
                    }, getString(R.string.settings_device_more_sensitive_more_event_parking));
        }
    }

    /**
     * After the user confirms, local-login mode deletes locally without checking the network.
     * Otherwise it deletes on the server if the network is up, and shows a toast and keeps the
     * device if it is not.
     */
    private void deleteDeviceEvent() {
        CharSequence confirm = getText(R.string.settings_delete_device_confirm);
        if (camera.isShared) {
            confirm = getText(R.string.settings_exit_share_confirm);
        }
        new TGAlertDialog(this)
                .builder()
                .setTitle(confirm.toString())
                .setPositiveButton(R.string.confirm, v -> {
                    if (BriroLinConfig.LOCAL_LOGIN_ENABLE) {
                        deleteFromLocal();
                    } else {
                        if (NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
                            deleteFromServer();
                        } else {
                            TGToast.showToast(R.string.txt_network_anomaly);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), v -> {
                })
                .show();
    }

    private void doJump(int action, String title) {
        DeviceSettingHelper.doJump(this, action, mDeviceSettingsInfo, mDevice, title);
    }

    /**
     * Removes every DeviceItem row whose uuid matches, the thumbnail, the preference keyed by uid,
     * the zoom keys and the mute flag. It then lowers the local device count and returns to the
     * local list, clearing the stack above it. The count is not bounded, so a stored 3 becomes 2
     * and a stored 0 becomes -1. The mute key uses deviceId, while the other keys use uid.
     */
    private void deleteFromLocal() {
        Box<DeviceItem> deviceItem = Objects.requireNonNull(ObjectBoxUtil.getDeviceItem());
        deviceItem.query().equal(DeviceItem_.uuid, camera.uid, QueryBuilder.StringOrder.CASE_SENSITIVE).build().remove();
        LocalThumbnailUtils.getInstance().deleteBitmap(camera.uid);
        PreferenceUtil.setString(getBaseContext(), camera.uid, "");
        removeZoom();
        showToast(R.string.delete_success);
        int localNums = PreferenceUtil.getInt(this, "pre_device_local_num", 0);
        PreferenceUtil.setBoolean(this, camera.deviceId + "_mute_on", false);
        PreferenceUtil.setInt(this, "pre_device_local_num", localNums - 1);
        Intent intent = new Intent(this, LocalDeviceListActivtiy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Removes the near and far zoom keys, formatted as prefix + "_" + uid. For a uid of "ABC", the
     * near key is "pre_lenses_cap_zoon_near_ABC".
     */
    private void removeZoom() {
        String nearKey = String.format("%s_%s", "pre_lenses_cap_zoon_near", camera.uid);
        PreferenceUtil.remove(getBaseContext(), nearKey);
        String farKey = String.format("%s_%s", "pre_lenses_cap_zoon_far", camera.uid);
        PreferenceUtil.remove(getBaseContext(), farKey);
    }

    /**
     * Shows the spinner, and onFinish hides it again. On success it clears the same local traces
     * as deleteFromLocal, removes the camera from CameraMgr and lowers pre_device_num. It then
     * either tells the third-party host with code 2 and a JSON body {"uuid": uid}, or opens the
     * device list, and finishes in both cases.
     */
    private void deleteFromServer() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(camera.deviceId));

        TGHttp.getInstance().deleteDevice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    protected void onSuccess(String responseBean) {
                        LocalThumbnailUtils.getInstance().deleteBitmap(camera.uid);
                        // Clears the global local-login flag after a successful server delete.
                        BriroLinConfig.LOCAL_LOGIN_ENABLE = false;
                        showToast(R.string.delete_success);
                        PreferenceUtil.setString(getBaseContext(), camera.uid, "");
                        removeZoom();
                        CameraMgr.getInstance().removeCameraByUID(camera.uid);
                        int deviceNum = PreferenceUtil.getInt(DeviceSettingsActivity.this, "pre_device_num", 0);
                        PreferenceUtil.setInt(DeviceSettingsActivity.this, "pre_device_num", deviceNum - 1);
                        if (TGSdk.getInstance().isThirdPartyApp()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("uuid", camera.uid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String param = jsonObject.toJSONString();
                            TGLog.d("param = " + param);
                            TGSdk.getInstance().notifyThirdPartyApp(2, param);
                        } else {
                            ActivityHelper.gotoDeviceListPage(DeviceSettingsActivity.this);
                        }
                        finish();
                    }

                    @Override
                    protected void onResponseError(int errorType, String errorMsg) {
                        showToast(errorMsg);
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }
                });
    }

    /**
     * Does nothing until a feature set exists, and also for shared devices and doorbells. It shows
     * rows from the feature flags and, when the network is up, asks the camera for each supported
     * value, and those replies return to receiveIOCtrlData. Most rows are only ever turned on
     * here. Only the auto-trace, battery, time-lapse and parking rows are also hidden, so running
     * it again after each 32805 reply is harmless.
     */
    public void getFeatureCmd() {
        if (deviceFeature == null || camera.isShared || DeviceHelper.isDoorBell(mDevice)) {
            return;
        }

        // With auto tracking, the auto-trace row stays hidden and motion detection is shown
        // instead.
        if (deviceFeature.autoTracking) {
            mAutoTraceRl.setVisibility(View.GONE);
            mMotionDetectionRl.setVisibility(View.VISIBLE);
        }

        if (deviceFeature.dayNight || deviceFeature.dayNightAuto || deviceFeature.doubleLight) {
            mDoubleLightRl.setVisibility(View.VISIBLE);
            // The name follows the same order as the jump in onClick, with dayNightAuto first. If
            // none of the three cases matches, the row keeps its layout name.
            if (deviceFeature.dayNightAuto) {
                mDoubleLightRl.setName(R.string.settings_double_light);
            } else if (deviceFeature.isDayNightOnly()) {
                mDoubleLightRl.setName(R.string.settings_night_mode);
            } else if (deviceFeature.isDoubleLightOnly()) {
                mDoubleLightRl.setName(R.string.settings_white_light);
            }
        }

        setBuzzerVisibility();

        if (deviceFeature.supportMotionDetect) {
            mMotionDetectionRl.setVisibility(View.VISIBLE);
        }

        if (deviceFeature.supportCapDefence) {
            mAreaAlarmRl.setVisibility(View.VISIBLE);
        }

        // The battery row is shown when the feature set or the device type marks a battery device,
        // and it asks for the battery status at once.
        if (deviceFeature.isBatteryCam || DeviceHelper.isBatteryDevice(mDevice)) {
            mElectricityRL.setVisibility(View.VISIBLE);
            camera.getBatteryStatusCMD();
        } else {
            mElectricityRL.setVisibility(View.GONE);
        }

        // The rows above depend only on the feature set. The queries below need the network, so
        // when offline those rows are shown without fresh values.
        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            return;
        }

        // Skipped in local-login mode.
        if (deviceFeature.supportCloseDevice && !BriroLinConfig.LOCAL_LOGIN_ENABLE) {
            camera.sendIOCtrl(1046, new byte[1]);
        }

        if (deviceFeature.supportSpeakerTune) {
            mSpeakerRL.setVisibility(View.VISIBLE);
            camera.sendIOCtrl(1080, new byte[1]);
        }

        if (deviceFeature.supportMicrophoneMuteable || deviceFeature.supportMicrophoneTune) {
            mMicrophoneRL.setVisibility(View.VISIBLE);
            camera.sendIOCtrl(32818, new byte[1]);
        }

        if (deviceFeature.supportTimeLapse) {
            mTimeLapseRL.setVisibility(View.VISIBLE);
            camera.sendIOCtrl(790, new byte[1]);
        } else {
            mTimeLapseRL.setVisibility(View.GONE);
        }

        // With parking support, it asks for both scene 0 and scene 1. Without it, only scene 0.
        // Each request is sent only when the device has car service data.
        if (deviceFeature.isSupportCarParkingMonitor) {
            mParkingMonitoringSetting.setVisibility(View.VISIBLE);
            if (mDevice != null && mDevice.getCarServerData() != null) {
                TGLog.d("CarEmergencySensitivity", "send GSENSOR_SCENE_DRIVING");
                TGLog.d("CarEmergencySensitivity", "send GSENSOR_SCENE_PARKING");
                camera.sendIOCtrl(TciCmd.TCI_CMD_GET_GSENSOR, TciCmdGsensor.parseReqContent(0));
                camera.sendIOCtrl(TciCmd.TCI_CMD_GET_GSENSOR, TciCmdGsensor.parseReqContent(1));
            }
        } else {
            mParkingMonitoringSetting.setVisibility(View.GONE);
            if (mDevice != null && mDevice.getCarServerData() != null) {
                TGLog.d("CarEmergencySensitivity", "send GSENSOR_SCENE_DRIVING");
                camera.sendIOCtrl(TciCmd.TCI_CMD_GET_GSENSOR, TciCmdGsensor.parseReqContent(0));
            }
        }

        if (deviceFeature.supportPIR) {
            mPirSensitivityRL.setVisibility(View.VISIBLE);
            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_PIR, new byte[1]);
        }

        if (deviceFeature.supportStatusLed) {
            mStatusLightRL.setVisibility(View.VISIBLE);
            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_LED_STATUS, new byte[1]);
        }

        if (deviceFeature.supportAlarmLight) {
            mAlarmLightRL.setVisibility(View.VISIBLE);
            camera.sendIOCtrl(1092, new byte[1]);
        }

        if (deviceFeature.supportAiSwitch) {
            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_AI, new byte[1]);
        }
    }

    /**
     * Only shows the buzzer row. It never hides it, so setViewVisibility's earlier GONE stands
     * when the device has no buzzer.
     */
    private void setBuzzerVisibility() {
        if (deviceFeature.supportBuzzer) {
            mBuzzerRL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs once the camera is connected. Device info is always requested, and its 817 reply
     * carries storage sizes and a 16-byte mode string. For owned devices it asks for the feature
     * list and the record and awake-time values. The four queries just below are sent only when no
     * snapshot exists, which happens only when no device item was passed in. Battery devices get
     * the enter-setup command whether shared or not.
     */
    private void sendCmd() {
        if (camera == null) {
            return;
        }

        camera.sendIOCtrl(816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

        if (!camera.isShared) {
            if (mDeviceSettingsInfo == null) {
                camera.sendIOCtrl(882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0));
                camera.sendIOCtrl(802, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(0));
                camera.sendIOCtrl(866, AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(0));
                camera.sendIOCtrl(32806, AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(0));
                // getFeatureCmd changes views, so it is posted to the UI thread.
                runOnUiThread(this::getFeatureCmd);
            }
            camera.getFeatureList();
            camera.sendIOCtrl(TciCmd.TCI_CMD_GETRECORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0));
            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_MAX_AWAKE_TIME, AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0));

            if (DeviceHelper.isBatteryDevice(mDevice)) {
                camera.getBatteryStatusCMD();
            }
        }

        if (DeviceHelper.isBatteryDevice(mDevice)) {
            camera.setEnterSetupCMD();
        }
    }

    /**
     * Starts the 15-second timer before sending. Any reply ends it through completeread, and the
     * stored state follows only a result-0 confirmation.
     */
    private void setLedCMD(int status) {
        if (camera != null) {
            startrreadui();
            camera.setLedStatusCMD(status);
        }
    }

    private void setAlarmLightStateCMD(int status) {
        if (camera != null) {
            startrreadui();
            camera.setAlarmLightStateCMD(status);
        }
    }

    private void setMicrophoneCMD(int status) {
        if (camera != null) {
            startrreadui();
            camera.setMicrophoneCMD(status);
        }
    }

    /**
     * Updates the stored value and the switch immediately, with no confirmation step. The 791
     * reply can later overwrite the value.
     */
    private void setTimeLapseCMD(int status) {
        if (camera != null) {
            startrreadui();
            camera.setTimeLapseCMD(status);
            mDeviceSettingsInfo.timeLapseRecordOn = status;
            mTimeLapseRL.setChecked(status == 1);
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        if (NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            if (state == Camera.CONNECTION_STATE_CONNECTED) {
                if (camera == null) {
                    return;
                }
                camera.getFeatureList();
                sendCmd();
            } else if (state == Camera.CONNECTION_STATE_DISCONNECTED || state == Camera.CONNECTION_STATE_CONNECT_FAILED) {
                if (mDeviceSettingsInfo != null) {
                    mDeviceSettingsInfo.deviceStatus = mDevice.is_open;
                }
                TGLog.d(TAG, "===mDeviceSettingsInfo.deviceStatus = ");
                // Removes any pending copy before posting, so only one timeout runs right away
                // instead of waiting up to 15 seconds.
                handler.removeCallbacks(timeRunnable);
                handler.post(timeRunnable);
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        runOnUiThread(() -> {
            if (type == 32785) {
                mIsReadSuccess = true;
                handler.removeCallbacks(timeRunnable);
                long delayTime = 1000;
                if (origin == 7) {
                    // Rejoin the device's open access point and allow extra time before leaving
                    WifiUtil.addNetWork(WifiUtil.createWifiConfig("AICAM", null, TGWifiUtil.WifiCipherType.WIFICIPHER_NOPASS), getBaseContext());
                    delayTime = 5000;
                }
                handler.postDelayed(() -> {
                    hideLoading();
                    rebootCompleted();
                }, delayTime);
                return;
            }
            completeread();
            if (type == 817) {
                // Total is read from bytes 40 to 43 and free from bytes 44 to 47. The mode string
                // is built from the first 16 bytes.
                int total = Packet.byteArrayToInt_Little(data, 40);
                int free = Packet.byteArrayToInt_Little(data, 44);
                mDeviceSettingsInfo.total = total;
                mDeviceSettingsInfo.free = free;

                byte[] temps = new byte[16];
                System.arraycopy(data, 0, temps, 0, temps.length);
                mDeviceSettingsInfo.mode = StringUtils.toString(temps);
            } else if (type == 883) {
                // Single byte at offset 4, stored as a signed byte value. The 867, 803 and 32807
                // replies use the same layout.
                mDeviceSettingsInfo.videoMode = data[4];
            } else if (type == 867) {
                mDeviceSettingsInfo.envMode = data[4];
            } else if (type == 803) {
                mDeviceSettingsInfo.quality = data[4];
            } else if (type == 787) {
                // recordStream is read only when the payload is longer than 8 bytes. Otherwise the
                // previous value stays.
                mDeviceSettingsInfo.recordType = Packet.byteArrayToInt_Little(data, 4);

                if (data.length > 8) {
                    mDeviceSettingsInfo.recordStream = data[8];
                }
                TGLog.d("TGLOG_TEST", "recordType" + mDeviceSettingsInfo.recordType
                        + ", recordStream = " + mDeviceSettingsInfo.recordStream);
            } else if (type == 1069) {
                mDeviceSettingsInfo.max_awake_time = Packet.byteArrayToInt_Little(data, 0);
                TGLog.d("TGLOG_TEST", "mDeviceSettingsInfo.max_awake_time = " + mDeviceSettingsInfo.max_awake_time);
            } else if (type == 32787) {
                // The mode is an int at offset 4. doubleLight is decoded from byte 8 alone,
                // wrapped in a one-element array. 32791 and 32801 read byte 8 the same way.
                mDeviceSettingsInfo.doubleLightMode = Packet.byteArrayToInt_Little(data, 4);
                mDeviceSettingsInfo.doubleLight = Packet.byteArrayToInt_Little(new byte[]{
                        data[8]
                });
            } else if (type == 32791) {
                mDeviceSettingsInfo.nightVision = Packet.byteArrayToInt_Little(new byte[]{
                        data[8]
                });
            } else if (type == 32801) {
                mDeviceSettingsInfo.autoTracking = Packet.byteArrayToInt_Little(new byte[]{
                        data[8]
                });
            } else if (type == 1077) {
                // The scene is at offset 4 and the level at offset 0. Scene 0 sets the driving
                // level. Scene 1 sets the parking level only when the feature set supports parking
                // monitoring. Any other scene is ignored.
                int scene = Packet.byteArrayToInt_Little(data, 4);
                TGLog.d("CarEmergencySensitivity", "get resp scene = " + scene);
                if (scene == 0) {
                    mDeviceSettingsInfo.sensitivityLevel = Packet.byteArrayToInt_Little(data, 0);
                    TGLog.d("CarEmergencySensitivity", "sensitivityLevel === " + mDeviceSettingsInfo.sensitivityLevel);
                } else if (scene == 1) {
                    if (deviceFeature != null && deviceFeature.isSupportCarParkingMonitor) {
                        mDeviceSettingsInfo.carParkingMonitoringSensitivityLevel = Packet.byteArrayToInt_Little(data, 0);
                        TGLog.d("CarEmergencySensitivity", "carParkingMonitoringSensitivityLevel === "
                                + mDeviceSettingsInfo.carParkingMonitoringSensitivityLevel);
                    }
                }
            } else if (type == 32805) {
                // The payload bytes are parsed as JSON. The new feature object gets this device's
                // uuid and keeps the previous object's id, then replaces the field. The local
                // variable hides the field, hence this.deviceFeature. The settings part is merged
                // with DeviceSettingsInfo.updateData, and owned devices then run getFeatureCmd to
                // show rows and query values.
                DeviceFeatureSettings.DeviceFeatureSettingsResp deviceFeatureSettingsResp = JSON.parseObject(data, DeviceFeatureSettings.DeviceFeatureSettingsResp.class);
                LogUtils.d("DeviceFeatureSettingsResp " + JSON.toJSONString(deviceFeatureSettingsResp));
                DeviceFeature deviceFeature = DeviceFeature.newDeviceFeature(deviceFeatureSettingsResp);
                if (deviceFeature != null) {
                    deviceFeature.uuid = mDevice.uuid;
                    if (this.deviceFeature != null) {
                        deviceFeature.id = this.deviceFeature.id;
                    }
                    this.deviceFeature = deviceFeature;
                }

                DeviceSettingsInfo deviceSettingsInfo = DeviceSettingsInfo.newDeviceSettingsInfo(deviceFeatureSettingsResp);
                if (deviceSettingsInfo != null) {
                    mDeviceSettingsInfo = DeviceSettingsInfo.updateData(mDeviceSettingsInfo, deviceSettingsInfo, mDevice);
                }
                if (!camera.isShared) {
                    getFeatureCmd();
                }
            } else if (type == 32807) {
                mDeviceSettingsInfo.cloudResolution = data[4];
            } else if (type == 1047) {
                if (mDeviceSettingsInfo != null) {
                    // The status at offset 0 is copied to both the snapshot and the device item,
                    // so goBack returns it to the caller.
                    mDeviceSettingsInfo.deviceStatus = Packet.byteArrayToInt_Little(data, 0);
                    mDevice.is_open = mDeviceSettingsInfo.deviceStatus;
                }
                TGLog.d(TAG, "mDevice.is_open = mDeviceSettingsInfo.deviceStatus" + mDevice.is_open);
            } else if (type == 1) {
                // Generic command response: the issued command followed by its result code
                int command = Packet.byteArrayToInt_Little(data, 0);
                int result = Packet.byteArrayToInt_Little(data, 4);
                // For command 1044 with result 0, it broadcasts "device_status" with the device id
                // and DEVICE_SHUTDOWN when is_open is 0, DEVICE_OPEN otherwise. The value comes
                // from the device item, not from this reply.
                if (command == 1044) {
                    TGLog.d(TAG, "mDeviceSettingsInfo.deviceStatus=========result =" + result);
                    if (result == 0) {
                        Intent intent = new Intent();
                        intent.setAction("device_status");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("device_id", mDevice.id);
                        TGLog.d(TAG, "mDeviceSettingsInfo.deviceStatus=========" + mDevice.is_open);

                        if (mDeviceSettingsInfo != null) {
                            mDeviceSettingsInfo.deviceStatus = mDevice.is_open;
                        }
                        jsonObject.put("type", mDevice.is_open == 0 ? "DEVICE_SHUTDOWN" : "DEVICE_OPEN");
                        intent.putExtra("key_data", jsonObject.toJSONString());
                        sendBroadcast(intent);
                    }
                } else if (command == 1058) {
                    // These confirmations copy the switch's current state into the snapshot only
                    // when result is 0. A non-zero result leaves the switch as the user set it and
                    // the stored value unchanged.
                    if (result == 0) {
                        mDeviceSettingsInfo.ledStatusOn = mStatusLightRL.isChecked() ? 1 : 0;
                    }
                } else if (command == 1090) {
                    if (result == 0) {
                        mDeviceSettingsInfo.alarmLightOn = mAlarmLightRL.isChecked() ? 1 : 0;
                    }
                } else if (command == 32820) {
                    if (result == 0) {
                        mDeviceSettingsInfo.microphoneOn = mMicrophoneRL.isChecked() ? 1 : 0;
                    }
                }
            } else if (type == 1063) {
                mDeviceSettingsInfo.batteryPower = Packet.byteArrayToInt_Little(data, 4);
            } else if (type == 1081) {
                mDeviceSettingsInfo.speakerVolume = Packet.byteArrayToInt_Little(data, 4);
            } else if (type == 1097) {
                mDeviceSettingsInfo.pir = Packet.byteArrayToInt_Little(data, 4);
            } else if (type == 1061) {
                mDeviceSettingsInfo.ledStatusOn = Packet.byteArrayToInt_Little(data, 0);
            } else if (type == 1093) {
                mDeviceSettingsInfo.alarmLightOn = Packet.byteArrayToInt_Little(data, 4);
            } else if (type == 815) {
                mDeviceSettingsInfo.aiOn = Packet.byteArrayToInt_Little(data, 4);
            } else if (type == 32819) {
                mDeviceSettingsInfo.microphoneOn = Packet.byteArrayToInt_Little(data, 4);
            } else if (type == 791) {
                mDeviceSettingsInfo.timeLapseRecordOn = Packet.byteArrayToInt_Little(data, 4);
            } else if (type == 32821) {
                // This reply has its result at offset 0 and, on 0, stores the microphone switch
                // state just like the generic 32820 confirmation.
                int result = Packet.byteArrayToInt_Little(data, 0);
                if (result == 0) {
                    mDeviceSettingsInfo.microphoneOn = mMicrophoneRL.isChecked() ? 1 : 0;
                }
            }
            // Runs for every type except 32785, including types with no branch, so even an unknown
            // reply refreshes the screen.
            updateSettings();
            setTextInfo();
            setDeviceState();
        });
        // Runs outside the posted block, directly on the calling thread.
        hideLineView();
    }

    private void rebootCompleted() {
        // Opens the local device list only when local login is on and origin is not 7. Otherwise
        // it clears the local-login flag and opens DeviceListActivity. In both cases it clears the
        // activities above and finishes this one.
        Intent i = new Intent();
        if (BriroLinConfig.LOCAL_LOGIN_ENABLE && origin != 7) {
            i.setClass(this, LocalDeviceListActivtiy.class);
        } else {
            BriroLinConfig.LOCAL_LOGIN_ENABLE = false;
            i.setClass(this, DeviceListActivity.class);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Refreshes every row text from the device item and the snapshot. Switch states are set only
     * for features the device supports. Each section is then shown or hidden from its count of
     * visible children, so this must run after any visibility change to keep the sections right.
     */
    private void setTextInfo() {
        if (camera == null) {
            return;
        }
        mDeviceInfoView.setDeviceName(camera.deviceName);
        setElectricityText();
        setAIText();
        setCloudServiceText();
        setCarServiceText();

        Resources res = getResources();
        setCloudResolutionText();
        setSensitivityText(res);
        setParkingSensitivityText(res);

        if (deviceFeature != null) {
            if (deviceFeature.supportSpeakerTune) {
                mSpeakerRL.setContent(String.valueOf(mDeviceSettingsInfo.speakerVolume));
            }
            if (deviceFeature.supportTimeLapse) {
                mTimeLapseRL.setChecked(mDeviceSettingsInfo.timeLapseRecordOn == 1);
            }
            if (deviceFeature.supportMicrophoneMuteable || deviceFeature.supportMicrophoneTune) {
                mMicrophoneRL.setChecked(mDeviceSettingsInfo.microphoneOn == 1);
            }
            if (deviceFeature.supportStatusLed) {
                mStatusLightRL.setChecked(mDeviceSettingsInfo.ledStatusOn == 1);
            }
            if (deviceFeature.supportAlarmLight) {
                mAlarmLightRL.setChecked(mDeviceSettingsInfo.alarmLightOn == 1);
            }
        }

        if (getVisibleChildCount(advancedLayout) <= 1) {
            advancedLayout.setVisibility(View.GONE);
        } else {
            advancedLayout.setVisibility(View.VISIBLE);
        }

        if (getVisibleChildCount(otherLayout) <= 1) {
            otherLayout.setVisibility(View.GONE);
        } else {
            otherLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Value 0 shows high definition, or getQualityType(1) when the device lists supported
     * resolutions. Value 1 shows normal definition, or getQualityType(5) in the same case. Any
     * other value clears the text.
     */
    private void setCloudResolutionText() {
        String text = "";
        if (mDeviceSettingsInfo.cloudResolution == 0) {
            text = (deviceFeature == null || deviceFeature.getSupportResolutions() == null) ?
                    getString(R.string.high_definition) : deviceFeature.getQualityType(1);
        } else if (mDeviceSettingsInfo.cloudResolution == 1) {
            text = (deviceFeature == null || deviceFeature.getSupportResolutions() == null) ?
                    getString(R.string.normal_definition) : deviceFeature.getQualityType(5);
        }
        mCloudResolutionRl.setContent(text);
    }

    /**
     * && binds tighter than ||, so this reads as battery type OR (feature set present AND battery
     * cam). Doorbells take the level from the device item's getQoe instead of a reply. A value of
     * 80 shows as "80%".
     */
    private void setElectricityText() {
        if (mDeviceSettingsInfo == null) {
            return;
        }

        if (DeviceTypeHelper.isBatteryDevice(mDevice.device_type) || deviceFeature != null && deviceFeature.isBatteryCam) {
            if (DeviceHelper.isDoorBell(mDevice)) {
                mDeviceSettingsInfo.batteryPower = mDevice.getQoe();
            }

            String text = mDeviceSettingsInfo.batteryPower + "%";
            mElectricityRL.setContent(text);
        }
    }

    /**
     * With car data, a level of "professional" or "standard" picks that text, and anything else,
     * empty included, stays basic. Without car data, a purchase record with car_server 1 shows
     * extended use and any other value shows expired. With no purchase record, it shows open now.
     */
    private void setCarServiceText() {
        int resId = R.string.car_service_basic;
        if (mDevice.car_server_data != null) {
            String service = mDevice.car_server_data.level;
            if (!TextUtils.isEmpty(service)) {
                if (TextUtils.equals(service, "professional")) {
                    resId = R.string.car_service_professional;
                } else if (TextUtils.equals(service, "standard")) {
                    resId = R.string.car_service_standard;
                }
            }
        } else {
            if (mDevice.server_bought != null) {
                if (mDevice.server_bought.car_server == 1) {
                    resId = R.string.extended_use;
                } else {
                    resId = R.string.service_expired;
                }
            } else {
                resId = R.string.open_now;
            }
        }
        mCarServiceRL.setContent(resId);
    }

    /**
     * Active AI data shows in-normal-use. Otherwise ai_server 1 in the purchase record shows
     * extended use and any other value shows free trial. With no purchase record, it shows open
     * now.
     */
    private void setAIText() {
        int resId;
        if (mDevice.ai_server_data != null) {
            resId = R.string.in_normal_use;
        } else {
            if (mDevice.server_bought != null) {
                if (mDevice.server_bought.ai_server == 1) {
                    resId = R.string.extended_use;
                } else {
                    resId = R.string.try_it_for_free;
                }
            } else {
                resId = R.string.open_now;
            }
        }
        mAIRL.setContent(resId);
    }

    /**
     * With server data and a mode set, "INCIDENT" maps to the alarm text and anything else to
     * whole day. Both are formatted with save_days into one string. An empty mode leaves the row
     * text as it was.
     */
    private void setCloudServiceText() {
        if (mDevice.server_data != null) {
            int save_days = mDevice.server_data.save_days;
            String mode = mDevice.server_data.recording_mode;
            if (!TextUtils.isEmpty(mode)) {
                String modeText = TextUtils.equals(mode, "INCIDENT") ? getResources().getString(R.string.alarm) :
                        getResources().getString(R.string.whole_day);
                mCloudServiceRl.setContent(String.format(getResources().getString(R.string.cloud_service_remind), save_days, modeText));
            }
        } else {
            if (mDevice.server_bought != null) {
                if (mDevice.server_bought.server == 1) {
                    mCloudServiceRl.setContent(R.string.extended_use);
                } else {
                    mCloudServiceRl.setContent(R.string.try_it_for_free);
                }
            } else {
                mCloudServiceRl.setContent(R.string.open_now);
            }
        }
    }

    /**
     * Shows text only for car devices. Levels 0 to 3 map to close, low, mid and high. Negative or
     * larger values, and any device that is not a car, give an empty text.
     */
    private void setSensitivityText(Resources res) {
        TGLog.d("EmergencySensitivityActivity", "mDeviceSettingsInfo.sensitivityLevel = "
                + mDeviceSettingsInfo.sensitivityLevel
                + ", mDeviceSettingsInfo.isCar = "
                + mDeviceSettingsInfo.isCar);
        String content = "";
        if (mDeviceSettingsInfo.isCar && mDeviceSettingsInfo.sensitivityLevel >= 0) {
            int level = mDeviceSettingsInfo.sensitivityLevel;
            if (level == 0) {
                content = res.getString(R.string.settings_sensitivity_close);
            } else if (level == 1) {
                content = res.getString(R.string.settings_sensitivity_low);
            } else if (level == 2) {
                content = res.getString(R.string.settings_sensitivity_mid);
            } else if (level == 3) {
                content = res.getString(R.string.settings_sensitivity_high);
            }
        }
        mSecuritySetting.setContent(content);
    }

    /**
     * Same mapping as setSensitivityText, applied to the parking level from scene 1.
     */
    private void setParkingSensitivityText(Resources res) {
        TGLog.d("EmergencySensitivityActivity", "mDeviceSettingsInfo.carParkingMonitoringSensitivityLevel = "
                + mDeviceSettingsInfo.carParkingMonitoringSensitivityLevel
                + ", mDeviceSettingsInfo.isCar = "
                + mDeviceSettingsInfo.isCar);
        String content = "";
        if (mDeviceSettingsInfo.isCar && mDeviceSettingsInfo.carParkingMonitoringSensitivityLevel >= 0) {
            int level = mDeviceSettingsInfo.carParkingMonitoringSensitivityLevel;
            if (level == 0) {
                content = res.getString(R.string.settings_sensitivity_close);
            } else if (level == 1) {
                content = res.getString(R.string.settings_sensitivity_low);
            } else if (level == 2) {
                content = res.getString(R.string.settings_sensitivity_mid);
            } else if (level == 3) {
                content = res.getString(R.string.settings_sensitivity_high);
            }
        }
        mParkingMonitoringSetting.setContent(content);
    }

    /**
     * Each call posts another timeRunnable without removing earlier ones. completeread removes
     * every pending copy, because removeCallbacks drops all posts of the same Runnable.
     */
    private void startrreadui() {
        mIsReadSuccess = false;
        handler.postDelayed(timeRunnable, 15000);
    }

    private void completeread() {
        mIsReadSuccess = true;
        hideLoading();
        handler.removeCallbacks(timeRunnable);
    }

    /**
     * When it fires, it ends the spinner and shows the failure toast unless a reply arrived first.
     * Doorbells never get the toast.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            if (!mIsReadSuccess && !DeviceHelper.isDoorBell(mDevice)) {
                showToast(R.string.read_set_fail);
            }
        }
    };

    private void updateSettings() {
        DeviceSettingHelper.updateSettings(deviceFeature, mDeviceSettingsInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            TGLog.d(TAG, "mDeviceSettingsInfo.deviceStatus111111");
            getServiceInfo();
        }
    }

    /**
     * Uses the deviceID that onResume copied into the snapshot. On success it replaces the four
     * service data fields on the device item and refreshes texts and service rows. Only the
     * success case is handled here.
     */
    private void getServiceInfo() {
        if (mDeviceSettingsInfo == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(mDeviceSettingsInfo.deviceID));

        TGHttp.getInstance().getServiceInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ServiceInfoBean>() {
                    @Override
                    protected void onSuccess(ServiceInfoBean responseBean) {
                        if (responseBean != null) {
                            mDevice.ai_server_data = responseBean.ai_server_data;
                            mDevice.server_data = responseBean.server_data;
                            mDevice.sim_server_data = responseBean.sim_server_data;
                            mDevice.car_server_data = responseBean.car_server_data;

                            setTextInfo();
                            setDeviceState();
                        }
                    }
                });
    }


}
