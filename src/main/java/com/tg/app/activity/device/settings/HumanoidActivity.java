/*
 * Shows one switch for the camera's closeup tracking and keeps it in step with the device over
 * IO-control messages. The camera is looked up by the uuid in the intent, and this activity
 * registers as its listener. The state is queried with command 844 once connected and read back
 * from a 845 reply. It is changed with command 830, whose result comes back as a type 0x0001
 * reply. The listener is removed in onPause and added again in onResume, which queries again.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.zaldefen.view.SettingItemSwitchViewEx;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

public class HumanoidActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    public DeviceSettingsInfo deviceInfo;
    public Camera camera;

    public SettingItemSwitchViewEx closeupSwitch;

    /**
     * Set by onPause so that onResume registers again only after a real pause, not on the first
     * resume after onCreate has already registered.
     */
    private boolean listenerPaused;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public boolean onBackClick() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_humanoid);
        hideActionBar();
        deviceInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        // Without settings info or a known camera, camera stays null, every send is skipped and
        // the switch never reflects the device.
        camera = deviceInfo == null ? null : CameraHub.getInstance().getCamera(deviceInfo.uuid);
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
        initView();
        initData();
        backClickEvent();
    }

    private void initData() {
        // If the camera is not yet connected, receiveUpdateConnectStates sends the query once the
        // connected state arrives.
        if (camera != null && camera.isConnected()) {
            queryCloseupState();
        }
    }

    private void onCloseupChecked(CompoundButton ignored, final boolean isChecked) {
        if (isChecked) {
            sendCloseupEnable(1);
        } else {
            sendCloseupEnable(0);
        }
    }

    @Override
    public void initView() {
        closeupSwitch = findViewById(R.id.cb_closeup_track);
        closeupSwitch.setSwitchOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // checkedListener is set by a field initializer, so it is already non-null here even
        // though it is declared last in the class.
        closeupSwitch.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null && listenerPaused) {
            listenerPaused = false;
            camera.registerICameraListenerAndConnect(this);
            initData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
            listenerPaused = true;
        }
    }


    @Override
    public void receiveIOCtrlData(final int type, final byte[] data) {
        // Replies are handled on the UI thread because they change the switch.
        TGThreadPool.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                completeSend();
                switch (type) {
                    case 0x0001:
                        //设置结果
                        final int result = Packet.byteArrayToInt_Little(data, 0);
                        if (result == 830) {
                            final int set_result = Packet.byteArrayToInt_Little(data, 4);
                            if (set_result == 0) {
                                TGLog.d("设置成功");
                            } else {
                                TGToast.showToast(com.welveto.custom.R.string.setting_fail);
                                // A nonzero result flips the switch back with the listener
                                // detached, so the revert sends no new command.
                                closeupSwitch.setOnCheckedChangeListener(null);
                                closeupSwitch.setChecked(!closeupSwitch.isChecked());
                                closeupSwitch.setOnCheckedChangeListener(checkedListener);
                            }
                        }
                        break;

                    case 845:
                        // The state is the int at offset 4; 1 means on and any other value off.
                        final int closeupState = Packet.byteArrayToInt_Little(data, 4);
                        closeupSwitch.setOnCheckedChangeListener(null);
                        closeupSwitch.setChecked(closeupState == 1);
                        closeupSwitch.setOnCheckedChangeListener(checkedListener);
                        break;
                }
            }
        });

    }

    @Override
    public void receiveUpdateConnectStates(final int state) {
        TGLog.d("state = " + state);
        switch (state) {
            case Camera.CONNECTION_STATE_CONNECTED:
                queryCloseupState();
                break;
        }
    }

    /**
     * The switch already shows the new state when this is sent; only a failing 830 reply reverts
     * it.
     */
    public final void sendCloseupEnable(int state) {
        if (camera != null) {
            camera.sendIOCtrl(830,
                    AVIOCTRLDEFs.Tcis_EnableCloseup.parseContent(0, state));
        }
    }

    public final void queryCloseupState() {
        if (camera != null) {
            camera.sendIOCtrl(844,
                    AVIOCTRLDEFs.Tcis_EnableCloseup.parseContent(0, 0));
        }
    }

    @Override
    public void onSetupFailed() {
    }

    public final CompoundButton.OnCheckedChangeListener checkedListener = (ignored, isChecked) -> onCloseupChecked(ignored, isChecked);
}
