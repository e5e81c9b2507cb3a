/*
 * Lets the user turn camera time-lapse recording on or off and choose one of three interval modes,
 * talking to the camera through IO-control messages. onResume registers for camera callbacks and
 * asks for the current setting, either at once or after the connection comes up. Changes are
 * applied to the UI and fields before the camera confirms them: sendRecordMode saves the old
 * values in the prev fields, and a failed set reply or a missing network restores them and
 * redraws. The state fields are changed under this object's lock and UI updates are posted to the
 * UI thread because camera callbacks can arrive from other threads.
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
import com.tg.app.R;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

public class TimeLapseSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public SettingItemSwitchView timeLapseSwitch;
    public SettingItemView highItem;
    public SettingItemView middleItem;
    public SettingItemView lowItem;
    public Camera camera;
    /**
     * 1 means enabled, 0 disabled, as reported by or sent to the camera.
     */
    public int recordEnabled = 0;
    public int prevRecordEnabled = 0;
    /**
     * Interval mode 1, 2 or 3, labelled in initView as 1, 2 and 3 seconds; 0 can arrive from the
     * camera.
     */
    public int recordMode = 1;
    /**
     * Field initializers run in order, so this starts at 1.
     */
    public int prevRecordMode = recordMode;
    public DeviceSettingsInfo settingsInfo;
    public DeviceSettingHelper.DeviceSettingsBroadcastReceiver settingsReceiver;

    /**
     * Shows or hides the mode panel to match the switch and sends the new on/off state together
     * with the current mode.
     */
    public final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            findViewById(R.id.ll_time_lapse).setVisibility(timeLapseSwitch.isChecked() ? View.VISIBLE : View.GONE);
            sendRecordMode(timeLapseSwitch.isChecked() ? 1 : 0, recordMode);
        }
    };

    private void registerReceiver() {
        settingsReceiver = DeviceSettingHelper.registerReceiver(this, this::onSettingsBroadcast);
    }

    private void updateModeChecks(int mode) {
        highItem.setCheck(mode == 1);
        middleItem.setCheck(mode == 2);
        lowItem.setCheck(mode == 3);
    }

    /**
     * Replaces the local settings with the broadcast copy but keeps the local id, then stores it
     * through DeviceSettingHelper.
     */
    private void onSettingsBroadcast(Context context, Intent intent) {
        if ("Intent_action_device_settings".equals(intent.getAction())) {
            DeviceSettingsInfo settingsInfo = intent.getParcelableExtra("settings_ext_device_info");
            if (settingsInfo != null) {
                settingsInfo.id = this.settingsInfo.id;
                this.settingsInfo = settingsInfo;
                DeviceSettingHelper.updateSettings(null, settingsInfo);
            }
        }
    }

    /**
     * Each mode click keeps the switch's on/off state and changes only the mode.
     */
    private void onHighModeClick(View v) {
        sendRecordMode(timeLapseSwitch.isChecked() ? 1 : 0, 1);
    }

    private void onMiddleModeClick(View v) {
        sendRecordMode(timeLapseSwitch.isChecked() ? 1 : 0, 2);
    }

    private void onThirdModeClick(View v) {
        sendRecordMode(timeLapseSwitch.isChecked() ? 1 : 0, 3);
    }

    @Override
    public void initView() {
        timeLapseSwitch = findViewById(R.id.time_lapse);
        highItem = findViewById(R.id.motion_detection_high);
        middleItem = findViewById(R.id.motion_detection_middle);
        lowItem = findViewById(R.id.motion_detection_low);

        highItem.setName("1" + ResourcesUtil.getString(com.welveto.custom.R.string.second));
        middleItem.setName("2" + ResourcesUtil.getString(com.welveto.custom.R.string.second));
        lowItem.setName("3" + ResourcesUtil.getString(com.welveto.custom.R.string.second));

        highItem.setOnClickListener(this::onHighModeClick);
        middleItem.setOnClickListener(this::onMiddleModeClick);
        lowItem.setOnClickListener(this::onThirdModeClick);
        timeLapseSwitch.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_timelaps_detection);

        String uuid = getIntent().getStringExtra("camera_ext_uuid");
        // The camera can be null if the uuid is unknown; the lifecycle methods check for that
        // before using it.
        this.camera = CameraHub.getInstance().getCamera(uuid);
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");

        initView();
        backClickEvent();
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceSettingHelper.unregisterReceiver(this, settingsReceiver);
    }

    /**
     * Listener registration is paired with onResume, so replies are only handled while the screen
     * is in front.
     */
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
            camera.registerICameraListener(this);
            // A disconnected camera is connected first, and the query is then sent from
            // receiveUpdateConnectStates once it reports connected.
            if (camera.isNotConnected()) {
                camera.connect();
            } else {
                refreshRecordMode();
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int code, byte[] data) {
        if (code == 0x0317) {
            // The reply carries two little-endian ints, the enabled flag at byte 8 and the mode at
            // byte 12.
            int enabled = Packet.byteArrayToInt_Little(data, 8);
            int mode = Packet.byteArrayToInt_Little(data, 12);

            synchronized (this) {
                recordEnabled = prevRecordEnabled = enabled;
                recordMode = prevRecordMode = mode;

                // Disabled with mode 0 makes recordMode 1 while prevRecordMode stays 0, so turning
                // the switch on later sends mode 1 instead of 0. The UI still gets mode 0, so no
                // mode item is checked.
                if (enabled == 0 && mode == 0) {
                    recordMode = 1;
                }
            }

            postRecordState(enabled, mode);
        } else if (code == 1) {
            int protocol = CameraHelper.getSetCommand(data);
            int result = CameraHelper.getSetCommandResult(data);

            // Every set reply completes the pending send, whatever protocol it is for.
            completeSend();

            if (protocol == 0x478) {
                synchronized (this) {
                    // Result 0 makes the tried values the new baseline; any other result restores
                    // the baseline and redraws. For example, mode 1 changed to 2 and then rejected
                    // goes back to 1.
                    if (result == 0) {
                        prevRecordEnabled = recordEnabled;
                        prevRecordMode = recordMode;
                    } else {
                        recordEnabled = prevRecordEnabled;
                        recordMode = prevRecordMode;
                        postRecordState(recordEnabled, recordMode);
                    }
                }
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            refreshRecordMode();
        }
    }

    public final void refreshRecordMode() {
        CameraHelper.getTimelapseRecordModeReq(camera);
    }

    public final void postRecordState(final int enabled, final int mode) {
        TGThreadPool.executeOnUiThread(() -> updateRecordUi(mode, enabled));
    }

    /**
     * The switch listener is removed while the switch is set from code and added back afterwards,
     * so a redraw does not send another set command.
     */
    public final void updateRecordUi(int mode, int enabled) {
        updateModeChecks(mode);
        timeLapseSwitch.setOnCheckedChangeListener(null);
        timeLapseSwitch.setChecked(enabled == 1);
        timeLapseSwitch.setOnCheckedChangeListener(checkedListener);
        findViewById(R.id.ll_time_lapse).setVisibility(enabled == 0 ? View.GONE : View.VISIBLE);
    }

    public final void sendRecordMode(int enabled, int mode) {
        // Without a network nothing is sent and the UI snaps back to the last saved state, which
        // also undoes a switch the user just flipped.
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);

            synchronized (this) {
                recordEnabled = prevRecordEnabled;
                recordMode = prevRecordMode;
                postRecordState(recordEnabled, recordMode);
            }
            return;
        }

        synchronized (this) {
            prevRecordEnabled = recordEnabled;
            recordEnabled = enabled;

            prevRecordMode = recordMode;
            recordMode = mode;
        }
        // Checks the chosen mode before the camera answers; a rejection is undone in
        // receiveIOCtrlData.
        updateModeChecks(mode);

        CameraHelper.setTimelapseRecordMode(camera, enabled, mode);
    }

    @Override
    public void onSetupFailed() {

    }
}
