/*
 * Reads and changes a camera's G-sensor parking sensitivity, where 0 is off and 1, 2 and 3 are the
 * low, middle and high levels. onResume registers the screen as a camera listener, then either
 * sends a query or connects and queries once the connected callback arrives. A type 1077 reply for
 * scene 1 becomes the shown value. Level clicks and the switch go through setSensitivity, which
 * sends a set request. A type 1 reply for command 1074 then either confirms the new value or rolls
 * back to the previous one.
 */
package com.tg.app.activity.device.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemView;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.R;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.camera.TciCmdGsensor;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

public class ParkingSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    private static final String TAG = "CarEmergencySensitivity";

    public Camera _camera;
    public DeviceSettingHelper.DeviceSettingsBroadcastReceiver _broadcastReceiver;
    public DeviceSettingsInfo _settingsInfo;

    // current sensitivity and the last value confirmed by the device
    public int sensitivity = 0;
    public int _sensitivity = 0;

    public SettingItemSwitchView timeLapseSwitch;
    public SettingItemView motionHighView;
    public SettingItemView motionMiddleView;
    public SettingItemView motionLowView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_parking_detection);

        // _camera stays null if the hub has no camera for this uuid, and the lifecycle and send
        // methods then skip their camera work.
        String _uuid = getIntent().getStringExtra("camera_ext_uuid");
        _camera = CameraHub.getInstance().getCamera(_uuid);
        _settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");

        initView();
        backClickEvent();
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceSettingHelper.unregisterReceiver(this, _broadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (_camera != null) {
            // Callbacks stop while the screen is hidden; onResume registers the listener again.
            _camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (_camera != null) {
            _camera.registerICameraListener(this);
            if (_camera.isNotConnected()) {
                // No query is sent here: receiveUpdateConnectStates sends it once the state
                // reaches connected.
                _camera.connect();
            } else {
                queryCameraState();
            }
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void initView() {
        timeLapseSwitch = findViewById(R.id.time_lapse);
        motionHighView = findViewById(R.id.motion_detection_high);
        motionMiddleView = findViewById(R.id.motion_detection_middle);
        motionLowView = findViewById(R.id.motion_detection_low);

        motionHighView.setOnClickListener(this::onMotionHighClick);
        motionMiddleView.setOnClickListener(this::onMotionMiddleClick);
        motionLowView.setOnClickListener(this::onMotionLowClick);

        timeLapseSwitch.setOnCheckedChangeListener(timeLapseCheckListener);
    }

    private void registerReceiver() {
        _broadcastReceiver = DeviceSettingHelper.registerReceiver(this, this::onSettingsBroadcast);
    }

    // asks the device for its current G-sensor setting (answered with command 1077)
    private void queryCameraState() {
        if (null != _camera) {
            // The query uses scene 1, matching the scene filter applied to the reply.
            byte[] reqData = TciCmdGsensor.parseReqContent(1);
            _camera.sendIOCtrl(TciCmd.TCI_CMD_GET_GSENSOR, reqData);
        }
    }

    private void sendSensitivity(int scene) {
        if (null != _camera) {
            // The chosen level goes first and scene 1 second in the set payload.
            byte[] reqData = TciCmdGsensor.parseRespContent(scene, 1);
            _camera.sendIOCtrl(TciCmd.TCI_CMD_SET_GSENSOR, reqData);
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        if (type == 1077) {
            // The reply holds two little-endian ints: the sensitivity at offset 0 and the scene at
            // offset 4. Replies for any other scene are ignored.
            int scene = Packet.byteArrayToInt_Little(data, 4);
            TGLog.d(TAG, "get resp scene = " + scene);
            if (scene == 1) {
                int sensitivity = Packet.byteArrayToInt_Little(data, 0);
                this.sensitivity = sensitivity;
                this._sensitivity = sensitivity;
                postSensitivityUpdate(sensitivity);
            }
        } else if (type == 1) {
            // Type 1 carries the outcome of a set command. completeSend runs for every such reply,
            // but only command 1074 changes the sensitivity state.
            int command = CameraHelper.getSetCommand(data);
            int result = CameraHelper.getSetCommandResult(data);
            completeSend();

            if (command == 1074) {
                if (result == 0) {
                    // Example: the confirmed value is 2 and the user taps high, so sensitivity is
                    // 3 and _sensitivity is 2. A result of 0 makes 3 the confirmed value; any
                    // other result restores 2 and redraws.
                    this._sensitivity = this.sensitivity;
                } else {
                    // device rejected the change: restore the last confirmed value
                    this.sensitivity = this._sensitivity;
                    postSensitivityUpdate(this.sensitivity);
                }
            }
        }
    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            queryCameraState();
        }
    }

    public final void postSensitivityUpdate(int sensitivity) {
        // The redraw is posted to the UI thread, so camera callbacks can call this method
        // directly.
        TGThreadPool.executeOnUiThread(() -> updateTimeLapseUi(sensitivity));
    }

    public final void updateTimeLapseUi(int sensitivity) {
        updateMotionChecks(sensitivity);
        // The listener is detached so that setting the switch from code does not fire
        // timeLapseCheckListener and send another set request.
        timeLapseSwitch.setOnCheckedChangeListener(null);
        timeLapseSwitch.setChecked(sensitivity != 0);
        timeLapseSwitch.setOnCheckedChangeListener(timeLapseCheckListener);
        // A value of 0 means parking detection is off, so the level list is hidden.
        findViewById(R.id.ll_sensitivity).setVisibility(sensitivity == 0 ? View.GONE : View.VISIBLE);
    }

    public final void updateMotionChecks(int sensitivity) {
        // At most one level is checked; 0 leaves all three unchecked.
        motionHighView.setCheck(sensitivity == 3);
        motionMiddleView.setCheck(sensitivity == 2);
        motionLowView.setCheck(sensitivity == 1);
    }

    public final void setSensitivity(int sensitivity) {
        // When the camera is offline, nothing is sent. The UI is redrawn with the last confirmed
        // value, which undoes the switch or check the user just changed.
        if (!TGDevice.getInstance().isNetwork(_camera)) {
            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
            this.sensitivity = this._sensitivity;
            postSensitivityUpdate(this.sensitivity);
            return;
        }
        // The value shown before this change becomes the rollback point for a rejected reply.
        this._sensitivity = this.sensitivity;
        this.sensitivity = sensitivity;
        // Only the level checks update at once; the switch and list visibility wait for a device
        // reply or a rollback.
        updateMotionChecks(sensitivity);
        sendSensitivity(sensitivity);
    }

    private void onSettingsBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if ("Intent_action_device_settings".equals(action)) {
            DeviceSettingsInfo info = intent.getParcelableExtra("settings_ext_device_info");
            if (null != info) {
                // The incoming info replaces the stored one but keeps the stored id.
                info.id = _settingsInfo.id;
                _settingsInfo = info;
                DeviceSettingHelper.updateSettings(null, info);
            }
        }
    }

    private void onMotionHighClick(View v) {
        setSensitivity(3);
    }

    private void onMotionMiddleClick(View v) {
        setSensitivity(2);
    }

    private void onMotionLowClick(View v) {
        setSensitivity(1);
    }

    public final CompoundButton.OnCheckedChangeListener timeLapseCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            findViewById(R.id.ll_sensitivity).setVisibility(timeLapseSwitch.isChecked() ? View.VISIBLE : View.GONE);
            // Turning the switch on always starts at low (1); turning it off sends 0.
            setSensitivity(timeLapseSwitch.isChecked() ? 1 : 0);
        }
    };
}
