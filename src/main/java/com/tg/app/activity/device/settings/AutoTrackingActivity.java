/*
 * Lets the user switch camera auto tracking on and off, or the coordination setting in
 * multi-connect mode, plus an optional body tracking checkbox, by sending IO control commands to a
 * Camera taken from CameraHub and applying its replies. onCreate reads the device item, settings
 * and camera from the intent and registers this activity as the camera listener. initView then
 * builds the controls, and initData either shows the stored state and queries AI status or queries
 * the multi-connect state. Replies arrive through receiveIOCtrlData, are posted to the UI thread
 * and are dispatched by type in handleIOCtrlData. switchChecked holds the last confirmed switch
 * position, so onSetupFailed can put it back.
 */
package com.tg.app.activity.device.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.SettingItemCheckBoxViewEx;
import com.zaldefen.view.SettingItemSwitchViewEx;
import com.zaldefen.view.TGBottomFullDialog;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.module.camera.hub.CameraHub;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.R;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.media.OnICameraListener;

public class AutoTrackingActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public static final String TAG = "AutoTrackingActivity";
    public DeviceItem deviceItem;
    public Camera camera;
    public DeviceSettingsInfo deviceSettings;
    public boolean isMultiConnect;
    /**
     * The last confirmed switch position. onSetupFailed restores the switch to it, and a type
     * 32803 reply or updateTrackingState sets it again.
     */
    public boolean switchChecked = false;
    /**
     * Reset before each multi-connect get or set, so only the first coordination reply is applied
     * and repeats are ignored until the next request.
     */
    public boolean multiConnectResultHandled = false;
    public SettingItemCheckBoxViewEx trackingCheckBox;
    public SettingItemSwitchViewEx trackingSwitch;
    public BottomFullDialog tipDialog;
    public ImageView tipCheckImage;
    /**
     * Toggled by the check image in the tip dialog and stored as the per-camera preference when
     * the dialog closes by either button.
     */
    public boolean tipAgreed = false;
    public boolean supportBodyTracking;
    public DeviceFeature deviceFeature;
    /**
     * Joined with camera.uid to form a per-camera preference key. While it reads true, switching
     * on a battery device skips the tip dialog.
     */
    public static final String trackingTipKeyPrefix = "TRACKING_DEVICE_OPEN_TIP_UUID_";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_auto_track);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        isMultiConnect = getIntent().getBooleanExtra("EXT_IS_MULTI_CONNECT", false);
        camera = CameraHub.getInstance().getCamera(getIntent().getStringExtra("camera_ext_uuid"));
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
            deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(camera.uid);
            // 如果对应的cid不支持此AI功能，则认为其不支持
            supportBodyTracking = DeviceFeatureHelper.isSupportBodyTracking(deviceFeature) && !DeviceItemHelper.isPetDevice(deviceItem);
        }
        deviceSettings = getIntent().getParcelableExtra("settings_ext_device_info");
        initView();
        initData();
    }

    private void initData() {
        // Without settings nothing is queried and the switch keeps its layout default.
        if (deviceSettings != null) {
            if (!isMultiConnect) {
                switchChecked = isAutoTrackingOn();
                trackingSwitch.setChecked(switchChecked);
                queryAiStatus();
            } else {
                requestMultiConnectState();
            }
        }
    }

    public void showTipDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.activity_smart_tracking, null);
        tipCheckImage = view.findViewById(R.id.check_imageButton);
        tipDialog = new TGBottomFullDialog(this, view);
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
        // The dialog cannot be cancelled, so these two buttons are the only way out, and both
        // store tipAgreed.
        view.findViewById(R.id.btn_cancel_tracking).setOnClickListener(this::onCancelTrackingClick);
        tipCheckImage.setOnClickListener(this::onAgreeCheckClick);
        view.findViewById(R.id.btn_open_tracking).setOnClickListener(this::onOpenTrackingClick);
    }

    public final void onCancelTrackingClick(View view) {
        PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), trackingTipKeyPrefix + camera.uid, tipAgreed);
        dismissDialog(tipDialog);
    }

    public final void onOpenTrackingClick(View view) {
        PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), trackingTipKeyPrefix + camera.uid, tipAgreed);
        // Only the open button checks the switch and applies tracking. Cancel leaves the switch
        // off, as onSwitchClick set it.
        trackingSwitch.setChecked(true);
        applyTracking();
        dismissDialog(tipDialog);
    }

    public final void onAgreeCheckClick(View view) {
        // tipAgreed starts false for each new activity, so the first tap shows the checked icon.
        tipAgreed = !tipAgreed;
        if (tipAgreed) {
            Drawable agreeDrawable = ResourcesUtil.getDrawable(com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_yes);
            tipCheckImage.setImageDrawable(agreeDrawable);
        } else {
            Drawable agreeDrawable = ResourcesUtil.getDrawable(com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_no);
            tipCheckImage.setImageDrawable(agreeDrawable);
        }
    }

    public final void requestMultiConnectState() {
        if (camera != null) {
            // completeSend at the top of handleIOCtrlData is called for every reply, whatever its
            // type.
            startSendui();
            multiConnectResultHandled = false;
            // 查询多目联动状态
            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_CAMERAGUN_COORDINATION_SETTINGS, new byte[1]);
        }
    }

    public final boolean isAiServiceEnabled() {
        if (deviceSettings != null) {
            return deviceSettings.ai_service;
        }
        return false;
    }

    @Override
    public void initView() {
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackToolbarClick);
        ImageView trackImage = findViewById(R.id.iv_auto_track);
        Glide.with(this).asGif().load(R.mipmap.auto_track).into(trackImage);
        trackingSwitch = findViewById(R.id.sw_auto_track);
        trackingCheckBox = findViewById(R.id.cb_auto_track);
        setCheckBoxVisible(false);
        // The pet or general mark is set first and is overwritten by the coordination text when
        // isMultiConnect is true.
        trackingSwitch.setMark(getString(DeviceItemHelper.isPetDevice(deviceItem) ? com.welveto.custom.R.string.settings_auto_tracking_mark_pet : com.welveto.custom.R.string.settings_auto_tracking_mark));
        if (isMultiConnect) {
            trackingSwitch.setMark(getString(com.welveto.custom.R.string.gun_ball_connect_desc));
            trackingSwitch.setText(getString(com.welveto.custom.R.string.gun_ball_connect));
            ((TextView) findViewById(R.id.hintTitle)).setText(getString(com.welveto.custom.R.string.multi_connect));
        }
        trackingSwitch.setSwitchOnClickListener(this::onSwitchClick);
        trackingSwitch.setOnCheckedChangeListener(this::onSwitchCheckedChanged);
        switchChecked = trackingSwitch.isChecked();
        if (switchChecked) {
            showExtraOptions();
        }
        trackingCheckBox.setOnCheckedClickListener(this::onCheckBoxClick);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void onSwitchClick(View view) {
        if (!isMultiConnect) {
            // For battery devices the tip comes first: while the per-camera preference is not
            // true, switching on is undone and the dialog shown, and onOpenTrackingClick then
            // completes the request.
            if (DeviceHelper.isBatteryDevice(deviceItem) && trackingSwitch.isChecked()
                    && !PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), trackingTipKeyPrefix + camera.uid)) {
                trackingSwitch.setChecked(false);
                showTipDialog();
                return;
            }
            applyTracking();
        } else {
            // In multi-connect mode the switch drives the coordination setting instead of motion
            // tracking.
            setTrackingEnabled(trackingSwitch.isChecked());
        }
    }

    private void onCheckBoxClick(View view) {
        if (trackingCheckBox.isChecked()) {
            // Both branches send tracking value 1; only the body tracking sign follows the
            // checkbox.
            sendTrackingSettings(1, 1);
        } else {
            sendTrackingSettings(1, 0);
        }
    }

    public final void onSwitchCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Hiding on uncheck is unconditional, while showing goes through the support checks in
            // showExtraOptions.
            showExtraOptions();
        } else {
            setCheckBoxVisible(false);
        }
    }

    public final void setTrackingEnabled(boolean enabled) {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            // Without network the click is undone by flipping the switch back, and no command is
            // sent.
            trackingSwitch.setChecked(!trackingSwitch.isChecked());
            showToast(com.welveto.custom.R.string.txt_network_anomaly);
            return;
        }
        sendEnableCommand(enabled ? 1 : 0);
    }

    public final void showExtraOptions() {
        if (deviceFeature != null) {
            // The checkbox appears only when the feature record exists, body tracking is
            // supported, and the device item is present and not a pet device.
            if (supportBodyTracking && deviceItem != null && !DeviceItemHelper.isPetDevice(deviceItem)) {
                setCheckBoxVisible(true);
            }
        }
    }

    public final void setCheckBoxVisible(boolean isVisible) {
        trackingCheckBox.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        trackingSwitch.showLine(isVisible);
    }

    public final void sendEnableCommand(int enable) {
        if (camera != null) {
            multiConnectResultHandled = false;
            // Writes enable as a little-endian 32-bit int in the first four bytes and leaves the
            // other four zero, e.g. 1 gives {1,0,0,0,0,0,0,0}.
            byte[] payload = new byte[8];
            payload[0] = (byte) (enable & 0xFF);
            payload[1] = (byte) (enable >> 8 & 0xFF);
            payload[2] = (byte) (enable >> 16 & 0xFF);
            payload[3] = (byte) (enable >> 24 & 0xFF);

            // 设置多目联动
            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_CAMERAGUN_COORDINATION_SETTINGS, payload);
        }
    }

    @Override
    public void onSetupFailed() {
        trackingSwitch.setChecked(switchChecked);
    }

    @Override
    public void receiveIOCtrlData(int sessionChannel, @NonNull byte[] data) {
        // Posted to the UI thread because handleIOCtrlData changes views.
        runOnUiThread(() -> handleIOCtrlData(sessionChannel, data));
    }

    public final void handleIOCtrlData(int type, byte[] data) {
        completeSend();
        TGLog.d(TAG, "type == " + type);
        // This reply takes the current switch position as confirmed and broadcasts the settings
        // already changed in sendTrackingSettings.
        if (type == 32803) {
            switchChecked = trackingSwitch.isChecked();
            sendUpdateSettingBroadcast(deviceSettings);
            return;
        }
        if (type == 845) {
            // 不处理
        } else if (type == 1043) {
            // Applied only when body tracking is already known or the settings report AI service.
            // The reply then also marks body tracking as supported, and its int at offset 0 sets
            // the checkbox.
            if (supportBodyTracking || deviceSettings.ai_service) {
                supportBodyTracking = true;
                // 开关
                int enableAiTracking = Packet.byteArrayToInt_Little(data, 0);
                updateTrackingState(enableAiTracking);
                return;
            }
        } else if (type == 1) {
            // Reads a command at offset 0 and a value at offset 4. A value of 3 resets the switch
            // to the stored autoTracking state; any other value broadcasts the settings.
            int command = Packet.byteArrayToInt_Little(data, 0);
            if (1040 == command) {
                TGLog.d(TAG, "cmd = " + command);

            }
            TGLog.d(TAG, "cmd = " + command);
            int tracking = Packet.byteArrayToInt_Little(data, 4);

            TGLog.d(TAG, "enable = " + tracking);
            if (tracking == 3) {
                trackingSwitch.setChecked(isAutoTrackingOn());
                return;
            }
            sendUpdateSettingBroadcast(deviceSettings);
            return;
        } else if (type == 815) {
            // Only bit 1 of each int is used, e.g. a mask int of 0b10 gives mask 1 and a flags int
            // of 6 (0b110) gives enableTracking 1, the same bit sendTrackingSettings sets with
            // supportBodySign << 1.
            if (supportBodyTracking || deviceSettings.ai_service) {
                // 位掩码
                int mask = Packet.byteArrayToInt_Little(data, 0) >> 1 & 1;
                // 开关
                int enableTracking = Packet.byteArrayToInt_Little(data, 4);
                enableTracking = enableTracking >> 1 & 1;
                if (mask == 1) {
                    supportBodyTracking = true;
                }
                updateTrackingState(enableTracking);
                TGLog.i(TAG, "mask " + Integer.toBinaryString(mask) + " flags: " + Integer.toBinaryString(enableTracking));
                return;
            }
        } else if (type == 36981) {
            // Both coordination replies, the query result and the set result, set the switch to
            // status == 1, and only the first reply after a request is used.
            if (!multiConnectResultHandled) {
                multiConnectResultHandled = true;
                int status = Packet.byteArrayToInt_Little(data, 0);
                trackingSwitch.setChecked(status == 1);
                TGLog.i(TAG, "多目联动结果 status=" + status);
            }

        } else if (type == 36983) {
            if (!multiConnectResultHandled) {
                multiConnectResultHandled = true;
                int status = Packet.byteArrayToInt_Little(data, 0);
                trackingSwitch.setChecked(status == 1);
                TGLog.i(TAG, "多目联动设置结果 status=" + status);
            }
        }

    }

    public final void updateTrackingState(int enable) {
        // The switch follows the stored autoTracking value, not enable; enable only sets the
        // checkbox.
        trackingSwitch.setChecked(isAutoTrackingOn());
        trackingCheckBox.setChecked(enable == 1);
        switchChecked = trackingSwitch.isChecked();
        if (isAutoTrackingOn()) {
            showExtraOptions();
        }
    }

    // 查询ai相关的状态
    public final void queryAiStatus() {
        if (camera != null) {
            startSendui();
            // Devices with the AI switch feature are asked with TCI_CMD_GET_AI and others with
            // command 1042, each with a one-byte payload.
            if (DeviceFeatureHelper.supportAiSwitch(deviceFeature)) {
                camera.sendIOCtrl(TciCmd.TCI_CMD_GET_AI, new byte[1]);
            } else {
                camera.sendIOCtrl(1042, new byte[1]);
            }
        }
    }

    public final void applyTracking() {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            trackingSwitch.setChecked(!trackingSwitch.isChecked());
            showToast(com.welveto.custom.R.string.txt_network_anomaly);
            return;
        }
        // Stores the opposite of the new position, which is the position before the click, so
        // onSetupFailed can restore it until a 32803 reply confirms the change.
        switchChecked = !trackingSwitch.isChecked();

        if (deviceFeature != null) {
            if (deviceSettings != null) {
                // Only when both the feature record and the settings are present does the checkbox
                // decide the body sign; otherwise -1 is passed and the AI setting is left
                // unchanged.
                if (trackingSwitch.isChecked() && trackingCheckBox.isChecked()) {
                    sendTrackingSettings(1, 1);
                } else if (trackingSwitch.isChecked()) {
                    sendTrackingSettings(1, -1);
                } else {
                    sendTrackingSettings(0, -1);
                }
            } else {
                if (trackingSwitch.isChecked()) {
                    sendTrackingSettings(1, -1);
                } else {
                    sendTrackingSettings(0, -1);
                }
            }
        } else {
            if (trackingSwitch.isChecked()) {
                sendTrackingSettings(1, -1);
            } else {
                sendTrackingSettings(0, -1);
            }
        }
    }

    public final void sendTrackingSettings(int trackingValue, int supportBodySign) {
        Camera camera = this.camera;
        if (camera != null) {
            if (deviceSettings != null) {
                // Updated locally before sending, so isAutoTrackingOn reflects the request at once
                // and a later broadcast carries it.
                deviceSettings.autoTracking = trackingValue;
            }
            // 发送自动跟踪
            byte[] motionTrackingReq = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionTrackerReq.parseContent(trackingValue);
            camera.sendIOCtrl(32802, motionTrackingReq);
            // 发送智能关联配置
            if (supportBodySign != -1) {
                if (supportBodyTracking) {
                    if (DeviceFeatureHelper.supportAiSwitch(deviceFeature)) {
                        // e.g. supportBodySign 1 becomes 2, setting bit 1, the bit read back from
                        // a type 815 reply.
                        byte[] aiReq = AVIOCTRLDEFs.Tcis_AiStatus.parseContent(2, supportBodySign << 1);
                        camera.sendIOCtrl(TciCmd.TCI_CMD_SET_AI, aiReq);
                    } else {
                        byte[] aiTrackingReq = AVIOCTRLDEFs.Tcis_SetEnableBtReq.parseContent(supportBodySign);
                        camera.sendIOCtrl(1040, aiTrackingReq);
                    }
                }
            }
        }
    }

    /**
     * False when no settings were passed; any value other than 1 counts as off.
     */
    public final boolean isAutoTrackingOn() {
        if (deviceSettings == null) {
            return false;
        }
        return deviceSettings.autoTracking == 1;
    }

    public final void dismissDialog(BottomFullDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        // Connection state changes are only logged.
        TGLog.d(TAG + " state = " + state);
    }
}
