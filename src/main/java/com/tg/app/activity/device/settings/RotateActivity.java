/*
 * Shows a switch that turns picture rotation on or off for a camera. onCreate prefers the newest
 * stored settings for the device's uuid over the copy passed in the intent. It sets the switch
 * from videoMode, where 3 means rotated. A click sends request 880 with mode 3 or 0. Only a
 * successful 881 reply writes the mode back and broadcasts the updated settings. A failed setup or
 * a missing network puts the switch back.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

public class RotateActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public Camera camera;

    /**
     * The mode most recently sent: 3 for rotated, 0 for normal.
     */
    public int rotateMode;
    public Switch rotateSwitch;
    public DeviceSettingsInfo deviceSettingsInfo;
    /**
     * The switch state the user asked for, used both to confirm the switch and to roll it back.
     */
    public boolean rotateEnabled;

    @Override
    public void initView() {
        modifyToolBar(R.string.rotate_setting);

        rotateSwitch = findViewById(com.tg.app.R.id.roate_switch);
        // video mode 3 means the picture is rotated
        rotateSwitch.setChecked(deviceSettingsInfo.videoMode == 3);
        rotateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled by the time the click arrives, so isChecked gives
                // the requested state.
                rotateEnabled = rotateSwitch.isChecked();

                // Without a network no request is sent, and both the switch and the field go back
                // to their previous value.
                if (!TGDevice.getInstance().isNetwork(camera)) {
                    TGToast.showToast(R.string.txt_network_anomaly);
                    rotateSwitch.setChecked(!rotateEnabled);
                    rotateEnabled = !rotateEnabled;
                    return;
                }

                if (rotateEnabled) {
                    setRotate(3);
                } else {
                    setRotate(0);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_rotate);
        hideActionBar();

        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        if (deviceSettingsInfo != null) {
            // Falls back to the intent copy when the helper returns null.
            DeviceSettingsInfo tempDeviceSettingsInfo = DeviceSettingHelper.getLatestDeviceSettingsInfo(deviceSettingsInfo.uuid);
            if (tempDeviceSettingsInfo != null) {
                deviceSettingsInfo = tempDeviceSettingsInfo;
            }
        }

        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().getCamera(deviceSettingsInfo.uuid);

        initView();
        backClickEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {
            // Registers and connects on every resume; the matching unregister is in onPause.
            camera.registerICameraListenerAndConnect(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void receiveIOCtrlData(int avIOCtrlMsgType, byte[] data) {
        // 881: response to the rotate request (880)
        if (avIOCtrlMsgType == 881 && data[4] == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rotateSwitch.setChecked(rotateEnabled);
                    completeSend();
                    deviceSettingsInfo.videoMode = rotateMode;
                    sendUpdateSettingBroadcast(deviceSettingsInfo);
                }
            });
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TGLog.d("state = " + state);
    }

    @Override
    public void onSetupFailed() {
        // Sets the switch to the opposite of the requested state, undoing the user's toggle.
        rotateSwitch.setChecked(!rotateEnabled);
    }

    public void setRotate(int mode) {
        if (camera != null) {
            // rotateMode changes only when a camera exists to send the request to.
            rotateMode = mode;
            byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, mode, (byte) 0);
            camera.sendIOCtrl(880, data);
        }
    }

    @Override
    public boolean onBackClick() {
        return true;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
