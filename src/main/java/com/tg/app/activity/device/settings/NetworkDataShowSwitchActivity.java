/*
 * Lets the user pick which overlays (battery, recording state, bitrate, signal level, frame rate)
 * appear in the player's top info bar, and shows them on a sample bar as they are toggled. Each
 * choice is saved in preferences under a key built as "pre_settings_<item>_uuid_" + device uuid +
 * userId. The body and vehicle detection-frame switches are instead sent to the camera, and the
 * camera's replies in receiveIOCtrlData decide their shown state. The screen registers as camera
 * listener when it connects and on resume, and unregisters on pause. pendingAiType records which
 * detection switch is waiting for a set result, so a failed result can put it back.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.welveto.custom.base.DeviceFeatureSettings;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.PlayerTopInfoView;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemSwitchViewEx;
import com.zaldefen.view.TGBottomFullDialog;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceInteraction;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceCapAIs;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.media.OnICameraListener;

/**
 * 数据显示
 */
public class NetworkDataShowSwitchActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public static final String TAG = "NetworkDataShowSwitchActivity";
    /**
     * Settings passed in by the caller; its uuid is part of every preference key, and replies
     * write bodyDetectionFrame, supportTemper and supportHumidity into it. When it is null, no
     * preference is read or written.
     */
    public DeviceSettingsInfo mDeviceSettingsInfo;
    public DeviceItem mDeviceItem;
    /**
     * First looked up by the settings uuid in getIntentData, then replaced by connectCamera
     * whenever a device item was passed.
     */
    public Camera camera;
    /**
     * Read from "pre_user_id" and appended right after the uuid, so each user keeps separate
     * choices; uuid "abc" with userId 7 gives "pre_settings_bitrate_uuid_abc7".
     */
    public int userId = 0;
    /**
     * Sample top info bar that previews the overlays chosen on this screen.
     */
    public PlayerTopInfoView cameraPlayerTopInfo;
    public SettingItemSwitchView rlSettingsBattery;
    public SettingItemSwitchView rlSettingsRecordingState;
    public SettingItemSwitchView rlSettingsPlayerBitrate;
    public SettingItemSwitchView rlSettingsPlayerSignalLevel;

    public SettingItemSwitchView rlSettingsFrameRate;
    public SettingItemSwitchViewEx mRlSettingsBodyDetectionFrame;
    public BottomFullDialog mBottomFullDialog;

    public SettingItemSwitchViewEx mRlSettingsVehicleDetectionFrame;
    public SettingItemSwitchViewEx mRlSettingsPetDetectionFrame;
    public DeviceFeature mDeviceFeature;

    /**
     * AI type values used both in show-box requests and in the aiType field of show-box replies.
     */
    public static final int AI_TYPE_BODY_DETECTION = 0;
    public static final int AI_TYPE_VEHICLE_DETECTION = 5;
    /**
     * -1 means no detection-frame request is waiting; set just before sending and cleared when a
     * result for command 840 arrives.
     */
    public int pendingAiType = -1;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: intent data must be read before initView, which uses mDeviceFeature,
        // mDeviceItem and camera. Views must exist before initData and initListener. Listeners are
        // attached after initData sets the loaded checked states, so loading does not trigger the
        // listeners' preference writes.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_network_data_show);
        hideActionBar();
        getIntentData();
        initView();
        initData();
        initListener();
        backClickEvent();
    }


    private void getIntentData() {
        // Both extras are optional; every later use of them checks for null.
        mDeviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        camera = mDeviceSettingsInfo == null ? null : CameraHub.getInstance().getCamera(mDeviceSettingsInfo.uuid);
        userId = PreferenceUtil.getInt(this, "pre_user_id");
        mDeviceItem = getIntent().getParcelableExtra("ext_device_info");
        if (mDeviceItem != null) {
            // Feature record is loaded from the local object box by device uuid; it stays null
            // when no device item was passed.
            mDeviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(mDeviceItem.uuid);
        }
        connectCamera();
    }

    @Override
    public void initView() {
        // The battery row depends on the feature and attributes known at this point; the
        // device-feature reply (case 32805) evaluates it again.
        modifyToolBar(com.welveto.custom.R.string.setting_show_content);
        cameraPlayerTopInfo = findViewById(com.tg.app.R.id.camera_player_top_info);
        rlSettingsBattery = findViewById(com.tg.app.R.id.rl_settings_battery);
        rlSettingsRecordingState = findViewById(com.tg.app.R.id.rl_settings_recording_state);
        rlSettingsPlayerBitrate = findViewById(com.tg.app.R.id.rl_settings_player_bitrate);
        rlSettingsPlayerSignalLevel = findViewById(com.tg.app.R.id.rl_settings_player_signal_level);
        rlSettingsFrameRate = findViewById(com.tg.app.R.id.rl_setting_frame_rate);
        rlSettingsBattery.setVisibility(isBatteryDevice() ? View.VISIBLE : View.GONE);
        cameraPlayerTopInfo.showBattery(isBatteryDevice());
        mRlSettingsBodyDetectionFrame = findViewById(com.tg.app.R.id.rl_settings_body_detection_frame);
        mRlSettingsVehicleDetectionFrame = findViewById(com.tg.app.R.id.rl_settings_vehicle_detection_frame);
        mRlSettingsPetDetectionFrame = findViewById(com.tg.app.R.id.rl_settings_pet_detection_frame);
        // Tapping the body row's left image opens the illustration bottom dialog.
        mRlSettingsBodyDetectionFrame.getLeftImage().setOnClickListener(this::onViewClicked);
        if (camera != null) {
            // Asks the camera for its feature list when a camera is available.
            DeviceInteraction.create(camera).getFeatureList();
        }
        // Lock bells and doorbells never show the recording-state row.
        if (DeviceHelper.isLockBell(mDeviceItem) || DeviceHelper.isDoorBell(mDeviceItem)) {
            rlSettingsRecordingState.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        String battery = ResourcesUtil.getString(R.string.camera_player_battery);
        String bitRate = ResourcesUtil.getString(R.string.drive_record_speed);
        String signal = ResourcesUtil.getString(R.string.camera_player_signal_level);
        // Drops the last character of the battery and signal labels, so a 6-character label keeps
        // its first 5; the bitrate label is used whole.
        battery = battery.substring(0, battery.length() - 1);
        signal = signal.substring(0, signal.length() - 1);
        rlSettingsBattery.setText(battery);
        rlSettingsPlayerBitrate.setText(bitRate);
        rlSettingsPlayerSignalLevel.setText(signal);
        // Fixed sample values, so the preview shows what each overlay looks like.
        cameraPlayerTopInfo.getSpeedView().setText("64Kbps");
        cameraPlayerTopInfo.getFrameRateView().setText(ResourcesUtil.getString(R.string.setting_frame_rate) + ":" + 12);
        if (mDeviceSettingsInfo != null) {
            boolean isShowBitrate = PreferenceUtil.getBoolean(this, "pre_settings_bitrate_uuid_" + mDeviceSettingsInfo.uuid + userId);
            boolean isShowSignal = PreferenceUtil.getBoolean(this, "pre_settings_signal_uuid_" + mDeviceSettingsInfo.uuid + userId);
            boolean isShowFrameRate = PreferenceUtil.getBoolean(this, "pre_settings_frame_rate_uuid_" + mDeviceSettingsInfo.uuid + userId);
            boolean isShowBattery = PreferenceUtil.getBoolean(this, "pre_settings_battery_uuid_" + mDeviceSettingsInfo.uuid + userId);
            // With no stored battery choice, battery defaults to shown for every device except AOV
            // devices.
            if (!PreferenceUtil.contains(this, "pre_settings_battery_uuid_" + mDeviceSettingsInfo.uuid + userId)) {
                isShowBattery = !DeviceItemHelper.isAovDevice(mDeviceItem);
            }
            // The recording choice is taken from preferences when one is stored. Otherwise it is
            // derived from DeviceHelper.isShowRecord and written back, so later visits take the
            // stored branch.
            boolean isContains = PreferenceUtil.contains(this, "pre_settings_video_uuid_" + mDeviceSettingsInfo.uuid + userId);
            boolean isShowRecord = PreferenceUtil.getBoolean(this, "pre_settings_video_uuid_" + mDeviceSettingsInfo.uuid + userId);

            rlSettingsBattery.setChecked(isShowBattery);
            rlSettingsPlayerBitrate.setChecked(isShowBitrate);
            rlSettingsPlayerSignalLevel.setChecked(isShowSignal);
            rlSettingsFrameRate.setChecked(isShowFrameRate);
            TGLog.d(TAG, "isContains = " + isContains);
            if (isContains) {
                rlSettingsRecordingState.setChecked(isShowRecord);
                cameraPlayerTopInfo.getRecording().setVisibility(isShowRecord ? View.VISIBLE : View.GONE);
            } else {
                if (DeviceHelper.isShowRecord(mDeviceItem, mDeviceSettingsInfo)) {
                    rlSettingsRecordingState.setChecked(true);
                    PreferenceUtil.setBoolean(this, "pre_settings_video_uuid_" + mDeviceSettingsInfo.uuid + userId, true);
                    cameraPlayerTopInfo.getRecording().setVisibility(View.VISIBLE);
                } else {
                    rlSettingsRecordingState.setChecked(false);
                    PreferenceUtil.setBoolean(this, "pre_settings_video_uuid_" + mDeviceSettingsInfo.uuid + userId, false);
                    cameraPlayerTopInfo.getRecording().setVisibility(View.GONE);
                }
            }
            // The preview bar follows the loaded choices.
            cameraPlayerTopInfo.showBattery(isShowBattery);
            cameraPlayerTopInfo.getSpeedView().setVisibility(isShowBitrate ? View.VISIBLE : View.GONE);
            cameraPlayerTopInfo.showSignalView(isShowSignal);
            cameraPlayerTopInfo.getFrameRateView().setVisibility(isShowFrameRate ? View.VISIBLE : View.GONE);
        }

        // 4G devices show the 4G icon on the preview's signal view.
        if (DeviceHelper.is4GDevice(mDeviceItem)) {
            Drawable img4g = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_signal_4g_1);
            cameraPlayerTopInfo.getSignalView().setCompoundDrawablesWithIntrinsicBounds(img4g, null, null, null);
        }

        //是否显示人体，车辆侦测框
        mRlSettingsBodyDetectionFrame.setChecked(false);
        // Both detection switches start unchecked, before any listener is attached, and only the
        // camera's reply turns them on. The pet row is always hidden.
        mRlSettingsVehicleDetectionFrame.setChecked(false);
        mRlSettingsPetDetectionFrame.setVisibility(View.GONE);
        TGLog.d(TAG, "1setChecked = false");
        // The body row is shown only when the feature's capAI reports detection-frame or new
        // body-track support. It then queries the current state; a case 843 reply with aiType 0
        // sets the switch.
        if (mDeviceFeature != null) {
            DeviceCapAIs capAis = new DeviceCapAIs(mDeviceFeature.capAI);
            TGLog.d(TAG, "isSupportBodyDetectionFrame = " + capAis.isSupportBodyDetectionFrame() + "，isSupportBodyTrackNew = " + capAis.isSupportBodyTrackNew());
            if (capAis.isSupportBodyDetectionFrame() || capAis.isSupportBodyTrackNew()) {
                mRlSettingsBodyDetectionFrame.setVisibility(View.VISIBLE);
                CameraHelper.getBodyDetectionFrame(camera);
                if (mRlSettingsBodyDetectionFrame.getVisibility() == View.VISIBLE) {
                    mRlSettingsBodyDetectionFrame.showLine(true);
                }
                // Attached after the initial setChecked(false), so that default value does not
                // send a command.
                mRlSettingsBodyDetectionFrame.setOnCheckedChangeListener(mBodyDetectionFrameListener);
            } else {
                mRlSettingsBodyDetectionFrame.setVisibility(View.GONE);
            }

        } else {
            mRlSettingsBodyDetectionFrame.setVisibility(View.GONE);
        }
        //车辆侦测只从列表里获取
        if (DeviceItemHelper.isSupportVehicleDetect(mDeviceItem)) {
            mRlSettingsVehicleDetectionFrame.setVisibility(View.VISIBLE);
            // Queries the vehicle state with aiType 5; the reply comes back through case 843.
            CameraHelper.getDetectionFrame(camera, AI_TYPE_VEHICLE_DETECTION);
            mRlSettingsVehicleDetectionFrame.setOnCheckedChangeListener(mVehicleDetectionFrameListener);
        } else {
            mRlSettingsVehicleDetectionFrame.setVisibility(View.GONE);
        }
    }

    //设备特性或设备属性标记为电池设备
    public final boolean isBatteryDevice() {
        // A device counts as battery-powered if either the feature flag or the item's attrs say
        // so.
        return (mDeviceFeature != null && mDeviceFeature.isBatteryCam)
                || (mDeviceItem != null && DeviceTypeHelper.isBattery(mDeviceItem.attrs));
    }

    private void onViewClicked(View view) {
        showIllustrationDialog();
    }

    private void connectCamera() {
        if (mDeviceItem != null) {
            // Prefers the hub's camera for the item uuid; if there is none, it gets one from a
            // basic device built from the item. This overrides the camera found by the settings
            // uuid.
            camera = CameraHub.getInstance().getCamera(mDeviceItem.uuid);
            if (camera == null) {
                camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(mDeviceItem));
            }
        }

        if (camera != null) {
            // Registers this screen for IO-control and connection callbacks and connects.
            camera.registerICameraListenerAndConnect(this);
        }
    }

    public final void initListener() {
        // Each switch updates the preview at once and persists under the same key that initData
        // reads; nothing is saved when the settings info is null.
        rlSettingsBattery.setOnCheckedChangeListener((buttonView, isChecked) -> {
            cameraPlayerTopInfo.showBattery(isChecked);
            if (mDeviceSettingsInfo != null) {
                PreferenceUtil.setBoolean(this, "pre_settings_battery_uuid_" + mDeviceSettingsInfo.uuid + userId, isChecked);
            }
        });

        rlSettingsRecordingState.setOnCheckedChangeListener((buttonView, isChecked) -> {
            cameraPlayerTopInfo.getRecording().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (mDeviceSettingsInfo != null) {
                PreferenceUtil.setBoolean(this, "pre_settings_video_uuid_" + mDeviceSettingsInfo.uuid + userId, isChecked);
            }
        });

        rlSettingsPlayerBitrate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            cameraPlayerTopInfo.getSpeedView().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (mDeviceSettingsInfo != null) {
                PreferenceUtil.setBoolean(this, "pre_settings_bitrate_uuid_" + mDeviceSettingsInfo.uuid + userId, isChecked);
            }
        });

        rlSettingsPlayerSignalLevel.setOnCheckedChangeListener((buttonView, isChecked) -> {
            cameraPlayerTopInfo.showSignalView(isChecked);
            if (mDeviceSettingsInfo != null) {
                PreferenceUtil.setBoolean(this, "pre_settings_signal_uuid_" + mDeviceSettingsInfo.uuid + userId, isChecked);
            }
        });
        rlSettingsFrameRate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            cameraPlayerTopInfo.getFrameRateView().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (mDeviceSettingsInfo != null) {
                PreferenceUtil.setBoolean(this, "pre_settings_frame_rate_uuid_" + mDeviceSettingsInfo.uuid + userId, isChecked);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering while paused stops camera replies from reaching this screen; onResume
        // registers again.
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // All reply handling runs on the UI thread because every case touches views or switch
        // state.
        TGThreadPool.executeOnUiThread(() -> {
            switch (type) {
                // 获取侦测框显示状态
                case 843:
                    TGLog.i(TAG, "[receiveIOCtrlData] TCI_CMD_GET_SHOW_BOX_RESQ");
                    // Reply layout: little-endian int aiType at offset 0 and int state at offset
                    // 4, where state 1 means shown. Bytes 05 00 00 00 01 00 00 00 give aiType 5
                    // and true, so the vehicle switch is turned on.
                    int mAiType = Packet.byteArrayToInt_Little(data, 0);
                    boolean isChecked_updateTime = Packet.byteArrayToInt_Little(data, 4) == 1;
                    TGLog.d(TAG, "show box aiType = " + mAiType + ", checked = " + isChecked_updateTime);
                    if (mAiType == AI_TYPE_VEHICLE_DETECTION) {
                        postVehicleDetectionUpdate(isChecked_updateTime);
                    } else if (mAiType == AI_TYPE_BODY_DETECTION) {
                        if (mDeviceSettingsInfo != null) {
                            // Keeps the raw body state in the settings info so the broadcast
                            // carries it.
                            mDeviceSettingsInfo.bodyDetectionFrame = (int) Packet.byteArrayToInt_Little(data, 4);
                        }
                        postBodyDetectionUpdate(isChecked_updateTime);
                    }
                    break;

                // 电池状态
                case 1063:
                    // Battery reply: charging flag at offset 0 and level at offset 4. It is
                    // ignored unless the device counts as battery-powered.
                    if (isBatteryDevice()) {
                        int charging = Packet.byteArrayToInt_Little(data, 0);
                        int batteryValue = Packet.byteArrayToInt_Little(data, 4);
                        TGThreadPool.executeOnUiThread(() -> {
                            updateBattery(batteryValue, charging);
                        });
                    }
                    break;
                // 设备特性
                case 32805:
                    // Parses the JSON feature settings and converts them into a DeviceFeature. The
                    // existing record's id is kept and the uuid comes from the item, or "" when
                    // there is none.
                    DeviceFeatureSettings.DeviceFeatureSettingsResp settingsResp = JSON.parseObject(data, DeviceFeatureSettings.DeviceFeatureSettingsResp.class);
                    TGLog.i(TAG, "DeviceFeatureSettingsResp " + JSON.toJSONString(settingsResp));
                    DeviceFeature formatDeviceFeature = DeviceFeature.newDeviceFeature(settingsResp);
                    if (formatDeviceFeature != null) {
                        formatDeviceFeature.uuid = mDeviceItem == null ? "" : mDeviceItem.uuid;
                        if (mDeviceFeature != null) {
                            formatDeviceFeature.id = mDeviceFeature.id;
                        }
                        mDeviceFeature = formatDeviceFeature;
                        // Battery visibility is evaluated again with the new feature. Battery
                        // devices request their battery status, and other devices hide the preview
                        // battery.
                        rlSettingsBattery.setVisibility(isBatteryDevice() ? View.VISIBLE : View.GONE);
                        if (isBatteryDevice()) {
                            if (camera != null) {
                                camera.getBatteryStatusCMD();
                            }
                        } else {
                            cameraPlayerTopInfo.showBattery(false);
                        }

                        if (mDeviceSettingsInfo != null) {
                            mDeviceSettingsInfo.supportTemper = mDeviceFeature.supportTemper;
                            mDeviceSettingsInfo.supportHumidity = mDeviceFeature.supportHumidity;
                        }
                    }
                    break;
                // 设置命令结果
                case 1:
                    // Generic set result, holding a result code and the command it answers. For
                    // command 840 a nonzero result shows a toast, flips the pending switch back
                    // without firing its listener, clears pendingAiType and breaks before the
                    // broadcast. Every other result clears nothing more and broadcasts the
                    // settings info.
                    int result = CameraHelper.getSetCommandResult(data);
                    int setCmd = CameraHelper.getSetCommand(data);
                    if (setCmd == 840) {
                        if (result != 0) {
                            showToast(com.welveto.custom.R.string.setting_fail);
                            if (pendingAiType == AI_TYPE_VEHICLE_DETECTION) {
                                postVehicleDetectionUpdate(!mRlSettingsVehicleDetectionFrame.isChecked());
                            } else if (pendingAiType == AI_TYPE_BODY_DETECTION) {
                                postBodyDetectionUpdate(!mRlSettingsBodyDetectionFrame.isChecked());
                            }
                            pendingAiType = -1;
                            break;
                        }
                        pendingAiType = -1;
                    }
                    sendUpdateSettingBroadcast(mDeviceSettingsInfo);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        // Connection state changes are only logged here.
        TGLog.d(TAG, "state = " + state);
    }

    public void showIllustrationDialog() {
        // The dialog is kept in a field so onConfirmClicked can dismiss it; each tap builds a new
        // dialog and overwrites the field.
        View view = LayoutInflater.from(this).inflate(com.tg.app.R.layout.bottom_dialog_pic_illustration, null);
        mBottomFullDialog = new TGBottomFullDialog(this, view);
        mBottomFullDialog.setCancelable(true);
        mBottomFullDialog.setCanceledOnTouchOutside(true);
        mBottomFullDialog.show();

        View confirmBtn = view.findViewById(com.tg.app.R.id.btn_before_add_next);
        confirmBtn.setOnClickListener(this::onConfirmClicked);

    }

    public final void onConfirmClicked(View view) {
        dismissDialog(mBottomFullDialog);
    }

    /**
     * 隐藏dialog
     */
    private void dismissDialog(BottomFullDialog dialog) {
        // Null check covers confirm being handled before any dialog was created.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void sendBodyDetectionFrame(boolean isChecked) {
        // Sends only while connected. bodyDetectionFrame is recorded before the reply, and
        // pendingAiType lets a failure result restore the switch. The request uses aiType 0 and
        // state 1 or 0.
        if (camera != null && camera.isConnected()) {
            if (mDeviceSettingsInfo != null) {
                mDeviceSettingsInfo.bodyDetectionFrame = isChecked ? 1 : 0;
            }
            pendingAiType = AI_TYPE_BODY_DETECTION;
            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_SHOW_BOX, AVIOCTRLDEFs.Tcis_SetShowBoxReq.parseContent(0, (isChecked ? 1 : 0)));
        } else {
            // Offline: the switch goes back to its previous state through the listener-free
            // update, so no request is sent, and an offline toast is shown.
            postBodyDetectionUpdate(!isChecked);
            TGLog.d(TAG, "2setChecked = " + !isChecked);
            TGToast.showToast(R.string.tips_device_offline);
        }
    }

    public final void sendVehicleDetection(boolean isChecked) {
        // Same flow as the body switch with aiType 5, but the settings info is not changed.
        if (camera != null && camera.isConnected()) {
            pendingAiType = AI_TYPE_VEHICLE_DETECTION;
            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_SHOW_BOX, AVIOCTRLDEFs.Tcis_SetShowBoxReq.parseContent(AI_TYPE_VEHICLE_DETECTION, (isChecked ? 1 : 0)));
        } else {
            postVehicleDetectionUpdate(!isChecked);
            TGToast.showToast(R.string.tips_device_offline);
        }
    }

    public final void postBodyDetectionUpdate(boolean checked) {
        // Posts to the UI thread so callers on any thread can update the switch.
        TGThreadPool.executeOnUiThread(() -> updateBodyDetectionSwitch(checked));
    }

    public final void updateBodyDetectionSwitch(boolean checked) {
        // Detaches the listener while setting the value, then reattaches it, so this change does
        // not send a command. If the user turns the switch on while offline, this sets it back to
        // false without sending a request.
        mRlSettingsBodyDetectionFrame.setOnCheckedChangeListener(null);
        mRlSettingsBodyDetectionFrame.setChecked(checked);
        mRlSettingsBodyDetectionFrame.setOnCheckedChangeListener(mBodyDetectionFrameListener);
    }

    public final void postVehicleDetectionUpdate(boolean checked) {
        TGThreadPool.executeOnUiThread(() -> updateVehicleDetectionSwitch(checked));
    }

    public final void updateVehicleDetectionSwitch(boolean checked) {
        mRlSettingsVehicleDetectionFrame.setOnCheckedChangeListener(null);
        mRlSettingsVehicleDetectionFrame.setChecked(checked);
        mRlSettingsVehicleDetectionFrame.setOnCheckedChangeListener(mVehicleDetectionFrameListener);
    }

    public final void updateBattery(int value, int chargeStatus) {
        // Passes level and charge status unchanged to the preview bar.
        cameraPlayerTopInfo.setBattery(value, chargeStatus);
    }

    /**
     * Kept as fields so the update methods can detach and reattach the same listener instances.
     */
    public final CompoundButton.OnCheckedChangeListener mBodyDetectionFrameListener = (buttonView, isChecked) -> {
        sendBodyDetectionFrame(isChecked);
    };

    public final CompoundButton.OnCheckedChangeListener mVehicleDetectionFrameListener = (buttonView, isChecked) -> {
        sendVehicleDetection(isChecked);
    };

}
