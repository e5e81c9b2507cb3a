/*
 * Lets the user choose one of three recording modes for a camera and sends the choice to the
 * device. onCreate reads the DeviceSettingsInfo from the intent extra and looks up the camera by
 * its uuid. It then builds the list and flags the row that matches recordType. A row click calls
 * startSendui and sends a set-mode request. The row flag and recordType change only when a 785
 * reply reports success, and the updated info is then broadcast. Leaving the screen hands that
 * info back to the caller under the same extra key it arrived with.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

public class RecordModeActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public static final String ACTIVITY_TAG = "CloudResolutionActivity";

    public Camera camera;
    public DeviceSettingsInfo deviceSettingsInfo;

    public ArrayList<SettingData> settingDataList = new ArrayList<>();

    public SettingAdapter adapter;

    public int videoMode = 0;
    public int selectedIndex;

    /**
     * Sets flag 1 on the row at index and 0 on every other row, so at most one row is marked. An
     * index outside 0..size-1 clears all rows. The adapter is then told to redraw.
     */
    private void setFlag(int index) {
        for (int i = 0; i < settingDataList.size(); i++) {
            if (i == index) {
                settingDataList.get(i).setFlag(1);
            } else {
                settingDataList.get(i).setFlag(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the adapter created in initView, so it must run after initView, as onCreate does.
     * recordType indexes the rows directly: 0 is close, 1 is event, 2 is continuous. For example,
     * recordType 2 flags the continuous row. Any value outside 0..2 leaves all three rows
     * unflagged.
     */
    private void initSettingData(){
        int record = deviceSettingsInfo.recordType;
        SettingData data1 = new SettingData(getString(R.string.close), 0);
        SettingData data2 = new SettingData(getString(R.string.event_record), 0);
        SettingData data3 = new SettingData(getString(R.string.continuous_record), 0);

        settingDataList.add(data1);
        settingDataList.add(data2);
        settingDataList.add(data3);

        if(record >= 0 && record < settingDataList.size()){
            settingDataList.get(record).setFlag(1);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        RelativeLayout relativeLayout = findViewById(com.tg.app.R.id.toolbar);
        TextView textView = relativeLayout.findViewById(com.tg.app.R.id.device_name);
        textView.setText(getString(R.string.record_mode));

        ImageButton backBtn = relativeLayout.findViewById(com.tg.app.R.id.back_toolbar);

        ListView listView = findViewById(com.tg.app.R.id.record_mode);
        adapter = new SettingAdapter(settingDataList, this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved so the reply handler can flag the clicked row. Positions
                // map one-to-one to modes, so row 1 sends mode 1.
                selectedIndex = position;
                startSendui();
                switch (position) {
                    case 0:
                        setVideoMode(0);
                        break;
                    case 1:
                        setVideoMode(1);
                        break;
                    case 2:
                        setVideoMode(2);
                        break;
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_record_mode);
        hideActionBar();

        // camera stays null when the extra is missing or the hub has no camera for that uuid, and
        // every later camera call checks for null.
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().getCamera(deviceSettingsInfo.uuid);
        if (camera != null) {
            // Registering here and again in onResume pairs with the unregister in onPause.
            camera.registerICameraListener(this);
        }
        initView();
        modifyToolBar();
        initSettingData();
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
            camera.registerICameraListener(this);
        }
    }

    @Override
    public void receiveIOCtrlData(int avIOCtrlMsgType, byte[] data) {
        // 785: response to the set video mode request (784)
        if (avIOCtrlMsgType == 785 && data[3] == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    completeSend();
                    setFlag(selectedIndex);
                    // videoMode is the mode most recently sent, which equals selectedIndex because
                    // row positions and modes match.
                    deviceSettingsInfo.recordType = videoMode;
                    sendUpdateSettingBroadcast(deviceSettingsInfo);
                }
            });
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {

    }

    @Override
    public void onSetupFailed() {

    }

    public void setVideoMode(int mode) {
        videoMode = mode;
        // The requested mode goes in as the second argument. videoMode is updated even when camera
        // is null and nothing is sent.
        byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, mode, (byte) 0);
        if (camera != null) {
            camera.sendIOCtrl(Camera.IOTYPE_SET_RECORD_MODE, data);
        }
    }

    public final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        // The result code is RESULT_CANCELED even after a change; the caller receives the possibly
        // updated info through the extra.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
