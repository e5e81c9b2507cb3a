/*
 * Lets the user pick a G-sensor sensitivity of high, low or off for one camera and sends it to the
 * device. Device info arrives as an intent extra, and initData turns its level into a list row and
 * marks that row. A tap marks the new row at once, keeps the previous row in pendingLevel and
 * sends a set command. The camera's reply, heard while the listener is registered between onResume
 * and onPause, either saves and broadcasts the new level or restores the previous row.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.brirolin.module.camera.hub.CameraHub;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingAdapter;
import com.tg.app.camera.Camera;
import com.tg.app.camera.TciCmdGsensor;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

public class EmergencySensitivityActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public SettingAdapter adapter;
    public Camera camera;
    public static final String TAG = "EmergencySensitivityActivity";
    public DeviceSettingsInfo deviceSettingsInfo;
    /**
     * Row selected before the latest tap, restored when the tap cannot be sent or the device
     * rejects it.
     */
    public int pendingLevel;
    //0 高 1 低 2 关
    public int currentLevel;
    /**
     * Rows in display order: index 0 high, 1 low, 2 off, the same scale as currentLevel.
     */
    public ArrayList<SettingData> settingList = new ArrayList<>();

    /**
     * Needs the adapter from initView and a non-null deviceSettingsInfo; the device value is
     * inverted into a row index, e.g. device level 2 becomes row 0.
     */
    private void initData() {
        SettingData dataHigh = new SettingData(getString(R.string.settings_sensitivity_level_high), getString(R.string.settings_sensitivity_level_high_mark), 0);
        SettingData dataLow = new SettingData(getString(R.string.settings_sensitivity_level_low), getString(R.string.settings_sensitivity_level_low_mark), 0);
        SettingData dataClose = new SettingData(getString(R.string.settings_sensitivity_level_close), getString(R.string.settings_sensitivity_level_close_mark), 0);

        settingList.add(dataHigh);
        settingList.add(dataLow);
        settingList.add(dataClose);

        // device level: 2 = high, 1 = low, anything else = off
        switch (deviceSettingsInfo.sensitivityLevel){
            case 1:
                currentLevel = 1;
                dataLow.setFlag(1);
                break;
            case 2:
                currentLevel = 0;
                dataHigh.setFlag(1);
                break;
            default:
                currentLevel = 2;
                dataClose.setFlag(1);
                break;
        }

        // Both start equal, so a rollback before any successful change returns to the loaded
        // level.
        pendingLevel = currentLevel;
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps a single selected row: the given index gets flag 1 and every other row 0; an index
     * outside 0..2 clears all rows.
     */
    private void setFlag(int position) {
        for (int i = 0; i < settingList.size(); i++) {
            if (i == position) {
                settingList.get(i).setFlag(1);
            } else {
                settingList.get(i).setFlag(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void bindCamera() {
        // Looked up by uuid on each resume; with no settings info or no matching camera, later
        // commands are skipped.
        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().getCamera(deviceSettingsInfo.uuid);
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
    }

    private void sendSensitivity(int level){
        if (camera != null){
            // Callers pass the device level (2 high, 1 low, 0 off), not the row index.
            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_GSENSOR, TciCmdGsensor.parseRespContent(level, 0));
        }
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.settings_sensitivity_title);
        adapter = new SettingAdapter(settingList, this);
        ListView listView = findViewById(com.tg.app.R.id.emergency_sensitivity_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TGDevice.getInstance().isNetwork(camera)) {
                    // The old row is saved before being overwritten, so a failed reply can restore
                    // it.
                    pendingLevel = currentLevel;
                    currentLevel = position;
                    setFlag(currentLevel);
                } else {
                    // Without network the tap is undone and nothing is sent.
                    currentLevel = pendingLevel;
                    setFlag(currentLevel);
                    showToast(R.string.txt_network_anomaly);
                    return;
                }

                // Row p maps to device level 2 - p; e.g. row 1 (low) sends 1 and row 2 (off) sends
                // 0.
                switch (position){
                    case 0:
                        sendSensitivity(2);
                        break;
                    case 1:
                        sendSensitivity(1);
                        break;
                    case 2:
                        sendSensitivity(0);
                        break;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(com.tg.app.R.layout.emergency_sensitivity);
        // Runs before initData because initData notifies the adapter created here.
        initView();
        Intent intent = getIntent();
        deviceSettingsInfo = intent.getParcelableExtra("settings_ext_device_info");
        initData();
        backClickEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers the listener again through bindCamera.
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindCamera();
    }

    @Override
    public void receiveIOCtrlData(int sessionState, byte[] data) {
        TGLog.d(TAG, "type = " + sessionState);
        // Only session state 1 is handled, and the work moves to the UI thread because it changes
        // list rows.
        if (sessionState == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    completeSend();
                    // The payload starts with two little-endian ints: command type at offset 0,
                    // result code at offset 4.
                    int type = Packet.byteArrayToInt_Little(data, 0);
                    int result = Packet.byteArrayToInt_Little(data, 4);
                    TGLog.d(TAG, "command = " + type + ", result =" + result);
                    // Type 1074 with result 0 counts as success; any other reply in this state,
                    // including other command types, rolls back to pendingLevel.
                    if (type == 1074 && result == 0) {
                        // Maps the row back to the device scale with the same inversion as the
                        // click handler.
                        switch (currentLevel){
                            case 0:
                                deviceSettingsInfo.sensitivityLevel = 2;
                                break;
                            case 1:
                                deviceSettingsInfo.sensitivityLevel = 1;
                                break;
                            case 2:
                                deviceSettingsInfo.sensitivityLevel = 0;
                                break;
                        }
                        sendUpdateSettingBroadcast(deviceSettingsInfo);
                    } else {
                        currentLevel = pendingLevel;
                        setFlag(currentLevel);
                    }
                }

            });
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TGLog.d("==== state = " + state);
    }

    @Override
    public void onSetupFailed() {

    }
}
