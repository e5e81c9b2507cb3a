/*
 * Shows a camera's detection switches (human or AI, motion, sound, vehicle, pet) and a three-level
 * motion sensitivity picker, and keeps them in step with the device over IOCtrl messages. Intent
 * extras choose the camera and decide which switches are shown. On resume the screen queries each
 * supported state and the sensitivity; replies come in through receiveIOCtrlData and are applied
 * in handleDetectResponse. A user change shows in the view at once, is sent to the camera, and is
 * rolled back to the saved previous value if the device reports failure. The sensitivity card is
 * shown only while some visible switch is on.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaldefen.view.SettingItemSwitchViewEx;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemView;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the camera's listener from onResume to onPause, so IOCtrl replies and connection
 * changes reach it only while it is in the foreground.
 */
public class SoundLightDetectionSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    public static final String LOG_TAG = "SoundLightTag";

    /**
     * These levels are compared directly with the integer the device reports. A device value such
     * as 2 matches none of them, so no sensitivity row is checked.
     */
    public static final int SENSITIVITY_LOW = 1;
    public static final int SENSITIVITY_MIDDLE = 3;
    public static final int SENSITIVITY_HIGH = 5;

    public View sensitivityCard;
    public SettingItemView sensitivityHighView;
    public SettingItemView sensitivityMiddleView;
    public SettingItemView sensitivityLowView;
    public SettingItemTextView detectionZoneView;

    public SettingItemSwitchViewEx humanDetectSwitch;
    public SettingItemSwitchViewEx motionDetectSwitch;
    public SettingItemSwitchViewEx soundDetectSwitch;
    public SettingItemSwitchViewEx vehicleDetectSwitch;
    public SettingItemSwitchViewEx petDetectSwitch;

    public DeviceItem deviceItem;
    public DeviceSettingsInfo deviceSettingsInfo;
    public Camera camera;
    /**
     * Stays -1 when the intent carries no "ext_channel" extra; it is only passed on to the
     * detection zone screen.
     */
    public int channel = -1;

    /**
     * Defaults to high unless deviceSettingsInfo holds a positive value or an 807 reply overwrites
     * it.
     */
    public int sensitivity = SENSITIVITY_HIGH;
    public int motionDetectType;
    /**
     * Read from the 807 reply at offset 12 and set to 1 when a fresh payload is built; here it is
     * only logged.
     */
    public short hasZone;
    /**
     * Caches the raw 807 reply so a later sensitivity change resends the device's own layout with
     * only the sensitivity bytes patched.
     */
    public byte[] sensitivityPayload;

    /**
     * Rollback value for a failed sensitivity set (805 reply with a nonzero result).
     */
    public int previousSensitivity = SENSITIVITY_HIGH;
    /**
     * pendingCommand, previousSwitchState and pendingSwitch describe the single switch change
     * waiting for a reply; a later toggle replaces them, and they are cleared once a matching
     * type-1 reply is handled.
     */
    public int pendingCommand = -1;
    public boolean previousSwitchState;
    public SettingItemSwitchViewEx pendingSwitch;

    public boolean isAovDevice;
    public boolean supportHumanDetect;
    public boolean supportMotionDetect;
    public boolean supportSoundDetect;
    public boolean supportVehicleDetect;
    public boolean supportPetDetect;
    public boolean humanDetectEnabled;
    public boolean motionDetectEnabled;
    public boolean soundDetectEnabled;
    public boolean vehicleDetectEnabled;
    public boolean petDetectEnabled;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        hideActionBar();
        setContentView(R.layout.activity_sound_light_detection_settings);
        // Must run before initView, because bindSwitch reads the support flags and
        // getHumanDetectSetCommand reads isAovDevice.
        readIntentExtras();
        initTitleBar();
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {
            // When the camera is not yet connected, the state queries wait for
            // receiveUpdateConnectStates to report CONNECTED; otherwise they are sent at once.
            camera.registerICameraListener(this);
            if (!camera.isConnected()) {
                camera.connect();
            } else {
                requestAllDetectStates();
            }
        }
    }

    private void initTitleBar() {
        TextView titleView = findViewById(R.id.device_name);
        String title = getIntent().getStringExtra("device_setting_item_title");
        // Uses the caller's title when one is given, else the motion detection string.
        titleView.setText(TextUtils.isEmpty(title) ? getString(com.welveto.custom.R.string.settings_motion_detection) : title);
        backClickEvent();
    }

    @Override
    public void initView() {
        humanDetectSwitch = findViewById(R.id.switch_detect_human);
        motionDetectSwitch = findViewById(R.id.switch_detect_motion);
        soundDetectSwitch = findViewById(R.id.switch_detect_sound);
        vehicleDetectSwitch = findViewById(R.id.switch_detect_vehicle);
        petDetectSwitch = findViewById(R.id.switch_detect_pet);

        sensitivityCard = findViewById(R.id.card_detection_sensitivity);
        sensitivityHighView = findViewById(R.id.motion_detection_high);
        sensitivityMiddleView = findViewById(R.id.motion_detection_middle);
        sensitivityLowView = findViewById(R.id.motion_detection_low);
        detectionZoneView = findViewById(R.id.detection_zone);

        // The human switch's set command depends on isAovDevice (812 on AOV, 37016 otherwise); the
        // other switches use fixed set commands.
        bindSwitch(humanDetectSwitch, supportHumanDetect, getHumanDetectSetCommand());
        bindSwitch(motionDetectSwitch, supportMotionDetect, 37020);
        bindSwitch(soundDetectSwitch, supportSoundDetect, 37024);
        bindSwitch(vehicleDetectSwitch, supportVehicleDetect, 37028);
        bindSwitch(petDetectSwitch, supportPetDetect, 37032);

        bindClickListeners();
        initZoneView();
        // Card visibility follows whatever checked state the switches have right now; it is
        // recomputed after each reply or toggle.
        updateSensitivityCard();
    }

    public final void readIntentExtras() {
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        channel = getIntent().getIntExtra("ext_channel", -1);
        // Looks the camera up by the explicit uuid extra first, then falls back to the uuid inside
        // deviceSettingsInfo; camera may still be null, and every send path checks for that.
        camera = CameraHub.getInstance().getCamera(getIntent().getStringExtra("camera_ext_uuid"));
        if (camera == null && deviceSettingsInfo != null) {
            camera = CameraHub.getInstance().getCamera(deviceSettingsInfo.uuid);
        }

        isAovDevice = DeviceItemHelper.isAovDevice(deviceItem);
        boolean birdFeederDevice = DeviceItemHelper.isBirdFeeder(deviceItem);
        // AOV devices always get the human switch; on other devices bird feeders never get it, and
        // the rest depend on the device capability.
        supportHumanDetect = isAovDevice || (!birdFeederDevice && DeviceItemHelper.isSupportHumanDetect(deviceItem));
        supportMotionDetect = DeviceItemHelper.isSupportMotionDetectByUdf(deviceItem);
        supportSoundDetect = DeviceItemHelper.isSupportSoundDetect(deviceItem);
        // Vehicle detection is hidden on low-power devices even when the capability is present.
        supportVehicleDetect = DeviceItemHelper.isSupportVehicleDetect(deviceItem) && !DeviceItemHelper.isLowPowerDevice(deviceItem);
        supportPetDetect = DeviceItemHelper.isSupportPetDetect(deviceItem);

        // A missing or non-positive stored sensitivity leaves the default SENSITIVITY_HIGH in
        // place.
        if (deviceSettingsInfo != null && deviceSettingsInfo.sensitivity > 0) {
            sensitivity = deviceSettingsInfo.sensitivity;
        }
        TGLog.i(LOG_TAG, "[initDetectionSettings] uuid=" + (deviceItem == null ? "" : deviceItem.uuid)
                + ",supportHumanDetect=" + supportHumanDetect
                + ",supportMotionDetect=" + supportMotionDetect
                + ",supportSoundDetect=" + supportSoundDetect
                + ",supportVehicleDetect=" + supportVehicleDetect
                + ",supportPetDetect=" + supportPetDetect
                + ",initialSensitivity=" + sensitivity);
    }

    public final void bindClickListeners() {
        // Draws the current sensitivity before the listeners are attached.
        updateSensitivityViews();
        sensitivityHighView.setOnClickListener(v -> onHighSensitivityClick(v));
        sensitivityMiddleView.setOnClickListener(v -> onMiddleSensitivityClick(v));
        sensitivityLowView.setOnClickListener(v -> onLowSensitivityClick(v));
    }

    public final void initZoneView() {
        // The zone entry goes with motion detection support and is hidden without it.
        detectionZoneView.setVisibility(supportMotionDetect ? View.VISIBLE : View.GONE);
        detectionZoneView.setOnClickListener(v -> onDetectionZoneClick(v));
    }

    public final void onDetectionZoneClick(View view) {
        // Opens the zone screen only with both device objects and a connected camera; otherwise
        // only a network error toast appears.
        if (deviceItem != null && deviceSettingsInfo != null && camera != null && camera.isConnected()) {
            DeviceSettingHelper.doJump(this, 33, deviceSettingsInfo, deviceItem, null, channel);
        } else {
            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
        }
    }

    public final void bindSwitch(SettingItemSwitchViewEx switchView, boolean visible, int command) {
        // An unsupported switch is hidden and gets no listener, so isSwitchOn counts it as off.
        switchView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            return;
        }
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(switchView, command, buttonView, isChecked));
    }

    public final void onSwitchChanged(SettingItemSwitchViewEx switchView,
                                      int command,
                                      CompoundButton buttonView,
                                      boolean isChecked) {
        sendDetectCommand(switchView, command, isChecked);
    }

    /**
     * onHumanSwitchChanged and the four handlers below send the same commands as the listeners
     * from bindSwitch; setSwitchCheckedSilently attaches them after its silent update.
     */
    public final void onHumanSwitchChanged(SettingItemSwitchViewEx switchView, CompoundButton buttonView, boolean isChecked) {
        sendDetectCommand(switchView, getHumanDetectSetCommand(), isChecked);
    }

    public final void onMotionSwitchChanged(SettingItemSwitchViewEx switchView, CompoundButton buttonView, boolean isChecked) {
        sendDetectCommand(switchView, 37020, isChecked);
    }

    public final void onSoundSwitchChanged(SettingItemSwitchViewEx switchView, CompoundButton buttonView, boolean isChecked) {
        sendDetectCommand(switchView, 37024, isChecked);
    }

    public final void onVehicleSwitchChanged(SettingItemSwitchViewEx switchView, CompoundButton buttonView, boolean isChecked) {
        sendDetectCommand(switchView, 37028, isChecked);
    }

    public final void onPetSwitchChanged(SettingItemSwitchViewEx switchView, CompoundButton buttonView, boolean isChecked) {
        sendDetectCommand(switchView, 37032, isChecked);
    }

    /**
     * The switch has already flipped when this runs, so !enabled is its state before the user's
     * tap.
     */
    public final void sendDetectCommand(SettingItemSwitchViewEx switchView, int command, boolean enabled) {
        if (camera == null || !camera.isConnected()) {
            TGLog.e(LOG_TAG, "[setDetect] camera disconnected command=" + getCommandName(command));
            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
            // Offline: the switch goes back to its old state without firing the listener, so
            // nothing is sent.
            setSwitchCheckedSilently(switchView, !enabled);
            return;
        }
        // Updates the local flag and card at once; pending fields record what onSetDetectResult
        // must restore if the device rejects the change.
        setLocalSwitchState(switchView, enabled);
        pendingSwitch = switchView;
        pendingCommand = command;
        previousSwitchState = !enabled;
        startSendui();
        TGLog.i(LOG_TAG, "[send][setDetect] command=" + getCommandName(command) + ",enabled=" + enabled);
        camera.sendIOCtrl(command, buildDetectPayload(command, enabled));
    }

    public final void onHighSensitivityClick(View view) {
        setSensitivity(SENSITIVITY_HIGH);
    }

    public final void onMiddleSensitivityClick(View view) {
        setSensitivity(SENSITIVITY_MIDDLE);
    }

    public final void onLowSensitivityClick(View view) {
        setSensitivity(SENSITIVITY_LOW);
    }

    /**
     * Tapping the level that is already selected sends nothing.
     */
    public final void setSensitivity(int newSensitivity) {
        if (newSensitivity == sensitivity) {
            return;
        }
        if (camera == null || !camera.isConnected()) {
            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
            // Redraws from the unchanged sensitivity so the tapped row does not stay checked while
            // offline.
            updateSensitivityViews();
            return;
        }
        // Saved before overwrite so an 805 failure can restore it.
        previousSensitivity = sensitivity;
        sensitivity = newSensitivity;
        updateSensitivityViews();
        startSendui();
        sendMotionSensitivity();
    }

    public final void sendMotionSensitivity() {
        if (camera == null || !camera.isConnected()) {
            TGLog.e(LOG_TAG, "[setMotionSensitivity] camera disconnected");
            return;
        }
        if (sensitivityPayload != null) {
            // the sensitivity value sits at offset 8 of the motion detect payload
            System.arraycopy(Packet.intToByteArray_Little(sensitivity), 0, sensitivityPayload, 8, 4);
        }
        // Reached only when no 807 reply has been cached: builds a new request with zones enabled
        // and a full-frame grid from buildZoneParams.
        if (sensitivityPayload == null) {
            sensitivityPayload = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(sensitivity, (short) 1, buildZoneParams());
            hasZone = 1;
        }
        TGLog.i(LOG_TAG, "[send][setMotionSensitivity] sensitivity=" + sensitivity
                + ",hasZone=" + hasZone
                + ",motionDetectType=" + motionDetectType);
        // The device answers with type 805, handled in handleDetectResponse.
        camera.sendIOCtrl(804, sensitivityPayload);
    }

    /**
     * Sends one query per supported switch plus a sensitivity query; each reply updates its own
     * switch.
     */
    public final void requestAllDetectStates() {
        TGLog.i(LOG_TAG, "[send][requestAllDetectConfig] start");
        requestDetectState(supportHumanDetect, getHumanDetectQueryCommand());
        requestDetectState(supportMotionDetect, 37018);
        requestDetectState(supportSoundDetect, 37022);
        requestDetectState(supportVehicleDetect, 37026);
        requestDetectState(supportPetDetect, 37030);
        requestMotionSensitivity();
    }

    public final void requestDetectState(boolean supported, int command) {
        // Unsupported switches are never queried, so their hidden views keep their initial state.
        if (!supported || camera == null) {
            return;
        }
        TGLog.i(LOG_TAG, "[send][getDetect] command=" + getCommandName(command));
        // Queries carry a single zero byte.
        camera.sendIOCtrl(command, new byte[]{0});
    }

    public final void requestMotionSensitivity() {
        if (camera == null) {
            return;
        }
        TGLog.i(LOG_TAG, "[send][getMotionSensitivity]");
        camera.sendIOCtrl(806, new byte[]{0});
    }

    /**
     * For 812 (AOV human detection) the payload comes from Tcis_AiStatus.parseContent. Every other
     * command gets 8 bytes with the flag as a little-endian int in the first four, e.g. enabled
     * yields 01 00 00 00 00 00 00 00.
     */
    public final byte[] buildDetectPayload(int command, boolean enabled) {
        if (command == 812) {
            return AVIOCTRLDEFs.Tcis_AiStatus.parseContent(1, enabled ? 1 : 0);
        }
        byte[] payload = new byte[8];
        byte[] value = Packet.intToByteArray_Little(enabled ? 1 : 0);
        System.arraycopy(value, 0, payload, 0, value.length);
        return payload;
    }

    /**
     * Builds a 5 by 5 grid of 2000 by 2000 cells covering 0..10000 on each axis. Example: i = 7
     * gives x = 2000 * (7 % 5) = 4000 and y = 2000 * (7 / 5) = 2000.
     */
    public final List<byte[]> buildZoneParams() {
        List<byte[]> zones = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            int x = 2000 * (i % 5);
            int y = 2000 * (i / 5);
            zones.add(AVIOCTRLDEFs.MdZone.parseContent(x, y, 2000, 2000));
        }
        return zones;
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Hands each reply to handleDetectResponse through TGThreadPool.executeOnUiThread, because
        // the handler changes views and toasts.
        TGThreadPool.executeOnUiThread(() -> handleDetectResponse(type, data));
    }

    private void handleDetectResponse(int type, byte[] data) {
        // On non-AOV devices an 815 reply matches no branch below and is ignored.
        if (type == 815 && isAovDevice) {
            // bit 0 of the second status word carries the AI detection flag
            humanDetectEnabled = data != null && data.length >= 8
                    && (Packet.byteArrayToInt_Little(data, 4) & 1) != 0;
            TGLog.i(LOG_TAG, "[recv][getDetect] command=GET_AI,enabled=" + humanDetectEnabled);
            // Silent so that showing the device's state does not send a set command back.
            setSwitchCheckedSilently(humanDetectSwitch, humanDetectEnabled);
            updateSensitivityCard();
            return;
        }
        // Each GET reply below writes its flag, updates its switch without firing a set, and
        // recomputes the card.
        if (type == 37015) {
            humanDetectEnabled = parseEnabledFlag(data);
            TGLog.i(LOG_TAG, "[recv][getDetect] command=GET_HUMAN_DETECT,enabled=" + humanDetectEnabled);
            setSwitchCheckedSilently(humanDetectSwitch, humanDetectEnabled);
            updateSensitivityCard();
            return;
        }
        if (type == 37019) {
            motionDetectEnabled = parseEnabledFlag(data);
            TGLog.i(LOG_TAG, "[recv][getDetect] command=GET_MOTION_DETECT,enabled=" + motionDetectEnabled);
            setSwitchCheckedSilently(motionDetectSwitch, motionDetectEnabled);
            updateSensitivityCard();
            return;
        }
        if (type == 37023) {
            soundDetectEnabled = parseEnabledFlag(data);
            TGLog.i(LOG_TAG, "[recv][getDetect] command=GET_SOUND_DETECT,enabled=" + soundDetectEnabled);
            setSwitchCheckedSilently(soundDetectSwitch, soundDetectEnabled);
            updateSensitivityCard();
            return;
        }
        if (type == 37027) {
            vehicleDetectEnabled = parseEnabledFlag(data);
            TGLog.i(LOG_TAG, "[recv][getDetect] command=GET_VEHICLE_DETECT,enabled=" + vehicleDetectEnabled);
            setSwitchCheckedSilently(vehicleDetectSwitch, vehicleDetectEnabled);
            updateSensitivityCard();
            return;
        }
        if (type == 37031) {
            petDetectEnabled = parseEnabledFlag(data);
            TGLog.i(LOG_TAG, "[recv][getDetect] command=GET_PET_DETECT,enabled=" + petDetectEnabled);
            setSwitchCheckedSilently(petDetectSwitch, petDetectEnabled);
            updateSensitivityCard();
            return;
        }
        if (type == 807) {
            // Fourteen bytes is the minimum for the short read at offset 12 (12 + 2); shorter
            // replies leave the cached payload and sensitivity untouched.
            if (data == null || data.length < 14) {
                TGLog.e(LOG_TAG, "[recv][getMotionSensitivity] invalid data length=" + (data == null ? -1 : data.length));
                return;
            }
            sensitivityPayload = data;
            // Keeps only the low two bits, so the type is 0..3; e.g. a raw short of 6 gives 2.
            motionDetectType = Packet.byteArrayToShort_Little(data, 6) & 3;
            sensitivity = Packet.byteArrayToInt_Little(data, 8);
            hasZone = Packet.byteArrayToShort_Little(data, 12);
            TGLog.i(LOG_TAG, "[recv][getMotionSensitivity] sensitivity=" + sensitivity
                    + ",hasZone=" + hasZone
                    + ",motionDetectType=" + motionDetectType);
            // The device value is copied into deviceSettingsInfo and broadcast so other settings
            // screens show the same level.
            if (deviceSettingsInfo != null) {
                deviceSettingsInfo.sensitivity = sensitivity;
                sendUpdateSettingBroadcast(deviceSettingsInfo);
            }
            updateSensitivityViews();
            return;
        }
        // Reply to the sensitivity set: result 0 keeps the new level and broadcasts it, and any
        // other result restores previousSensitivity.
        if (type == 805) {
            completeSend();
            int result = Packet.byteArrayToInt_Little(data, 0);
            TGLog.i(LOG_TAG, "[recv][setMotionSensitivity] result=" + result + ",sensitivity=" + sensitivity);
            if (result == 0) {
                if (deviceSettingsInfo != null) {
                    deviceSettingsInfo.sensitivity = sensitivity;
                    sendUpdateSettingBroadcast(deviceSettingsInfo);
                }
                TGToast.showToast(com.welveto.custom.R.string.setting_success);
            } else {
                sensitivity = previousSensitivity;
                updateSensitivityViews();
                TGToast.showToast(com.welveto.custom.R.string.setting_fail);
            }
            return;
        }
        // Every type-1 reply ends the sending indicator, but only detection set commands reach
        // onSetDetectResult.
        if (type == 1) {
            completeSend();
            int command = CameraHelper.getSetCommand(data);
            int result = CameraHelper.getSetCommandResult(data);
            if (isDetectCommand(command)) {
                TGLog.i(LOG_TAG, "[recv][setDetectResp] command=" + getCommandName(command) + ",result=" + result);
                onSetDetectResult(command, result);
            }
        }
    }

    public final void onSetDetectResult(int command, int result) {
        // Success and failure both re-query the state, so the switch finally shows what the device
        // reports.
        if (result == 0) {
            TGToast.showToast(com.welveto.custom.R.string.setting_success);
            requestDetectState(true, getQueryCommand(command));
        } else {
            // Rolls back only when the reply is for the command still pending, so a reply for a
            // different switch cannot undo the latest toggle.
            if (pendingSwitch != null && pendingCommand == command) {
                setLocalSwitchState(pendingSwitch, previousSwitchState);
                setSwitchCheckedSilently(pendingSwitch, previousSwitchState);
            }
            TGToast.showToast(com.welveto.custom.R.string.setting_fail);
            requestDetectState(true, getQueryCommand(command));
        }
        pendingSwitch = null;
        pendingCommand = -1;
    }

    public final void setLocalSwitchState(SettingItemSwitchViewEx switchView, boolean enabled) {
        // Matched by reference against the five switch fields; any other view changes no flag, but
        // the card is still recomputed.
        if (switchView == humanDetectSwitch) {
            humanDetectEnabled = enabled;
        } else if (switchView == motionDetectSwitch) {
            motionDetectEnabled = enabled;
        } else if (switchView == soundDetectSwitch) {
            soundDetectEnabled = enabled;
        } else if (switchView == vehicleDetectSwitch) {
            vehicleDetectEnabled = enabled;
        } else if (switchView == petDetectSwitch) {
            petDetectEnabled = enabled;
        }
        updateSensitivityCard();
    }

    public final void updateSensitivityCard() {
        sensitivityCard.setVisibility(isAnySwitchOn() ? View.VISIBLE : View.GONE);
    }

    public final boolean isAnySwitchOn() {
        return isSwitchOn(humanDetectSwitch)
                || isSwitchOn(motionDetectSwitch)
                || isSwitchOn(soundDetectSwitch)
                || isSwitchOn(vehicleDetectSwitch)
                || isSwitchOn(petDetectSwitch);
    }

    public final boolean isSwitchOn(SettingItemSwitchViewEx switchView) {
        // A hidden switch counts as off even when it is checked.
        return switchView.getVisibility() == View.VISIBLE && switchView.isChecked();
    }

    public final void updateSensitivityViews() {
        // Exactly one row is checked when sensitivity is 1, 3 or 5, and none for any other value.
        sensitivityHighView.setCheck(sensitivity == SENSITIVITY_HIGH);
        sensitivityMiddleView.setCheck(sensitivity == SENSITIVITY_MIDDLE);
        sensitivityLowView.setCheck(sensitivity == SENSITIVITY_LOW);
    }

    public final void setSwitchCheckedSilently(SettingItemSwitchViewEx switchView, boolean checked) {
        if (switchView == null) {
            return;
        }
        // Removing the listener first keeps setChecked from running sendDetectCommand; the
        // switch's own handler is attached again afterwards.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(checked);
        if (switchView == humanDetectSwitch) {
            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> onHumanSwitchChanged(switchView, buttonView, isChecked));
        } else if (switchView == motionDetectSwitch) {
            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> onMotionSwitchChanged(switchView, buttonView, isChecked));
        } else if (switchView == soundDetectSwitch) {
            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> onSoundSwitchChanged(switchView, buttonView, isChecked));
        } else if (switchView == vehicleDetectSwitch) {
            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> onVehicleSwitchChanged(switchView, buttonView, isChecked));
        } else if (switchView == petDetectSwitch) {
            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> onPetSwitchChanged(switchView, buttonView, isChecked));
        }
    }

    public final int getHumanDetectQueryCommand() {
        // AOV devices use the AI status commands (814/812) instead of the human detect ones
        // (37014/37016).
        return isAovDevice ? 814 : 37014;
    }

    public final int getHumanDetectSetCommand() {
        return isAovDevice ? 812 : 37016;
    }

    /**
     * Maps each set command to its query, e.g. 37020 gives 37018; any other command gives -1.
     */
    public final int getQueryCommand(int setCommand) {
        if (setCommand == 812) {
            return 814;
        }
        if (setCommand == 37016) {
            return 37014;
        }
        if (setCommand == 37020) {
            return 37018;
        }
        if (setCommand == 37024) {
            return 37022;
        }
        if (setCommand == 37028) {
            return 37026;
        }
        if (setCommand == 37032) {
            return 37030;
        }
        return -1;
    }

    /**
     * The six set commands whose type-1 replies belong to the detection switches.
     */
    public final boolean isDetectCommand(int command) {
        return command == 812
                || command == 37016
                || command == 37020
                || command == 37024
                || command == 37028
                || command == 37032;
    }

    public final boolean parseEnabledFlag(byte[] data) {
        // Only an exact little-endian 1 in the first four bytes means enabled; a value of 2 or a
        // reply shorter than 4 bytes reads as disabled.
        return data != null && data.length >= 4 && Packet.byteArrayToInt_Little(data, 0) == 1;
    }

    public final String getCommandName(int command) {
        if (command == 814) {
            return "GET_AI";
        }
        if (command == 812) {
            return "SET_AI";
        }
        if (command == 37014) {
            return "GET_HUMAN_DETECT";
        }
        if (command == 37016) {
            return "SET_HUMAN_DETECT";
        }
        if (command == 37018) {
            return "GET_MOTION_DETECT";
        }
        if (command == 37020) {
            return "SET_MOTION_DETECT";
        }
        if (command == 37022) {
            return "GET_SOUND_DETECT";
        }
        if (command == 37024) {
            return "SET_SOUND_DETECT";
        }
        if (command == 37026) {
            return "GET_VEHICLE_DETECT";
        }
        if (command == 37028) {
            return "SET_VEHICLE_DETECT";
        }
        if (command == 37030) {
            return "GET_PET_DETECT";
        }
        if (command == 37032) {
            return "SET_PET_DETECT";
        }
        // Unmapped commands are logged with their number, e.g. "UNKNOWN(804)".
        return "UNKNOWN(" + command + ")";
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TGLog.i(LOG_TAG, "[receiveUpdateConnectStates][detect] state=" + state);
        // Requests all states after each transition to CONNECTED, including the connect started in
        // onResume.
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            requestAllDetectStates();
        }
    }

    @Override
    public void onSetupFailed() {
    }
}
