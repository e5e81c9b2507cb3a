/*
 * Shows and edits a camera's recording settings in three selectable lists: record mode, maximum
 * wake time (battery devices only) and record resolution. onCreate picks the newest stored
 * settings, finds the camera and its feature record, registers for camera callbacks, then builds
 * the views before filling the lists. A click marks the new row at once and sends a control
 * command; receiveIOCtrlData either commits the value or restores the previous one, and a
 * disconnect also restores the previous values. Each setting is kept as a pair: the shown value
 * and a saved value used for rollback.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class VideoSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    /**
     * Rows backing the three adapters; a row whose flag is 1 is drawn as selected.
     */
    public final ArrayList<SettingData> modeList = new ArrayList<>();
    public final ArrayList<SettingData> timesList = new ArrayList<>();
    public final ArrayList<SettingData> streamList = new ArrayList<>();
    public SettingAdapter modeAdapter;
    public SettingAdapter timesAdapter;
    public SettingAdapter streamAdapter;
    /**
     * recordType 2 maps to the first mode row, 1 to the second-mode row and 0 to the close row;
     * the saved* fields hold the value to fall back to if the device rejects a change.
     */
    public int recordType = 0;
    public int savedRecordType = 0;
    public byte recordStream = 0;
    public byte savedRecordStream = 0;
    public DeviceSettingsInfo settingsInfo;
    public Camera camera;
    public DeviceItem deviceItem;
    /**
     * Only 10, 20 and 60 match a row of timesList (rows 0, 1 and 2).
     */
    public int wakeMaxTime = 10;
    public int savedWakeMaxTime = 10;
    public DeviceFeature deviceFeature;

    /**
     * Must run after initView, because it calls notifyDataSetChanged on the adapters created
     * there; without settings it leaves every list empty.
     */
    private void initData() {
        if (hasSettingsInfo()) {
            modeList.add(new SettingData(getString(R.string.text_mode_1), getString(R.string.text_submode_1), 0));
            SettingData submode2 = new SettingData(getString(R.string.text_mode_2), getString(R.string.text_submode_2), 0);
            SettingData submode0 = new SettingData(getString(R.string.text_mode_close), getString(R.string.text_submode_close), 0);
            // The first row stands for recordType 2.
            SettingData type0 = modeList.get(0);
            recordType = savedRecordType = settingsInfo.recordType;
            // Car devices get only this one row, always marked, and initView attaches no click
            // listener to it.
            if (settingsInfo.isCar) {
                type0.setFlag(1);
            } else {
                // Voice-man devices skip the second-mode row, so their list is [mode 1, close].
                if (!DeviceHelper.isVoiceMan(deviceItem, settingsInfo)) {
                    modeList.add(submode2);
                }
                modeList.add(submode0);
                // A recordType outside 0–2 leaves no mode row marked.
                if (settingsInfo.recordType == 0) {
                    submode0.setFlag(1);
                } else if (settingsInfo.recordType == 1) {
                    submode2.setFlag(1);
                } else if (settingsInfo.recordType == 2) {
                    type0.setFlag(1);
                }
            }
            modeAdapter.notifyDataSetChanged();

            SettingData times1 = new SettingData(getString(R.string.text_times_1),
                    String.format(getString(R.string.settings_times_awake), getString(R.string.text_times_1)), 0);
            SettingData times2 = new SettingData(getString(R.string.text_times_2),
                    String.format(getString(R.string.settings_times_awake), getString(R.string.text_times_2)), 0);
            SettingData times3 = new SettingData(getString(R.string.text_times_3),
                    String.format(getString(R.string.settings_times_awake), getString(R.string.text_times_3)), 0);

            timesList.add(times1);
            timesList.add(times2);
            timesList.add(times3);

            wakeMaxTime = settingsInfo.max_awake_time;
            savedWakeMaxTime = wakeMaxTime;
            // Any other stored wake time leaves no row marked.
            if (wakeMaxTime == 10) {
                times1.setFlag(1);
            } else if (wakeMaxTime == 20) {
                times2.setFlag(1);
            } else if (wakeMaxTime == 60) {
                times3.setFlag(1);
            }
            timesAdapter.notifyDataSetChanged();

            // The row index doubles as the stream value, e.g. recordStream 1 marks the second
            // resolution.
            List<String> sRes = DeviceFeatureHelper.getResolution(deviceFeature);
            recordStream = savedRecordStream = settingsInfo.recordStream;
            for (int i = 0; i < sRes.size(); i++) {
                streamList.add(new SettingData(sRes.get(i), i == settingsInfo.recordStream ? 1 : 0 ));
            }
            streamAdapter.notifyDataSetChanged();
        }
    }

    private void showAlertDialog(String title, String message) {
        new TGAlertDialog(VideoSettingsActivity.this).builder()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.sure, null)
                .show();
    }

    /**
     * Runs only after the device accepts the record-mode command; both type and stream are stored
     * because that one command carries both, and the saved copies move forward so later rollbacks
     * return here.
     */
    private void applyVideoSettings() {
        settingsInfo.recordType = recordType;
        TGLog.d("VideoType", "recordType4 = " + settingsInfo.recordType);
        settingsInfo.recordStream = recordStream;
        savedRecordType = recordType;
        savedRecordStream = recordStream;
        sendUpdateSettingBroadcast(settingsInfo);
    }

    /**
     * Maps a wake time to its row; 0 maps to index 3, which clears every flag because timesList
     * has three rows, and an unknown value leaves the flags as they were.
     */
    private void updateWakeMaxTime(int time) {
        wakeMaxTime = time;
        TGLog.d("TG_", "lastSelectWakeMaxTime" + time + ", mSelectWakeMaxTime = " + wakeMaxTime);
        if (wakeMaxTime == 10) {
            updateSelectedFlag(timesList, 0);
        } else if (wakeMaxTime == 20) {
            updateSelectedFlag(timesList, 1);
        } else if (wakeMaxTime == 60) {
            updateSelectedFlag(timesList, 2);
        } else if (wakeMaxTime == 0) {
            updateSelectedFlag(timesList, 3);
        }
        timesAdapter.notifyDataSetChanged();
    }

    /**
     * Success path for the wake-time command: ends the progress UI, then stores and broadcasts the
     * accepted value.
     */
    private void saveMaxAwakeTime() {
        completeSend();
        settingsInfo.max_awake_time = wakeMaxTime;
        sendUpdateSettingBroadcast(settingsInfo);
    }

    /**
     * The stream byte is used directly as the row index.
     */
    private void selectRecordStream(byte select) {
        recordStream = select;
        TGLog.d("TG_", "lastSelectRecordStream" + select + ", mSelectRecordStream = " + recordStream);
        updateSelectedFlag(streamList, recordStream);
        streamAdapter.notifyDataSetChanged();
    }

    /**
     * Inverse of onModeItemClick. Non-voice-man: row = 2 - recordType, so type 0 marks row 2
     * (close) and type 2 marks row 0. Voice-man: type 2 marks row 0 and type 0 marks row 1, while
     * type 1 leaves the flags unchanged.
     */
    private void selectRecordType(int select) {
        recordType = select;
        TGLog.d("TG_", "lastSelectRecordType" + select + ", mSelectRecordType = " + recordType);
        if (DeviceHelper.isVoiceMan(deviceItem, settingsInfo)) {
            if (recordType == 2) {
                updateSelectedFlag(modeList, 0);
            } else if (recordType == 0) {
                updateSelectedFlag(modeList, 1);
            }
        } else {
            updateSelectedFlag(modeList, 2 - recordType);
        }
        modeAdapter.notifyDataSetChanged();
    }

    private boolean hasSettingsInfo() {
        return settingsInfo != null;
    }

    /**
     * The device rejected the wake time, so the list returns to the value held before the click.
     */
    private void onMaxAwakeTimeFailed() {
        completeSend();
        TGToast.showToast(R.string.setting_fail);
        updateWakeMaxTime(savedWakeMaxTime);
    }

    /**
     * The progress UI starts before the position is checked; rows 0–2 request 10, 20 and 60.
     */
    private void onTimesItemClick(AdapterView<?> parent, View view, int position, long id) {
        startSendui();

        switch (position) {
            case 0:
                setMaxAwakeTime(10);
                break;
            case 1:
                setMaxAwakeTime(20);
                break;
            case 2:
                setMaxAwakeTime(60);
                break;
            default:
                break;
        }
    }

    /**
     * After a disconnect, unconfirmed choices are dropped and the last accepted values are shown
     * again.
     */
    private void restoreSelections() {
        selectRecordType(savedRecordType);
        selectRecordStream(savedRecordStream);
        updateWakeMaxTime(savedWakeMaxTime);
    }

    private void onSdcardTimesClick(View v) {
        showAlertDialog(
                getString(R.string.text_sdcard_video_times),
                getString(R.string.text_dlaglog_content2)
        );
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Creates the adapters that initData fills. Battery devices hide the mode section and keep the
     * wake-time section; all other devices do the reverse.
     */
    @Override
    public void initView() {
        backClickEvent();
        modifyToolBar(R.string.settings_video);
        findViewById(com.tg.app.R.id.tv_video_times).setOnClickListener(this::onSdcardTimesClick);

        modeAdapter = new SettingAdapter(modeList, this);
        timesAdapter = new SettingAdapter(timesList, this);
        streamAdapter = new SettingAdapter(streamList, this);
        modeAdapter.setCustomText(true);
        modeAdapter.setItemTextSize(14);
        modeAdapter.setMarkTextSize(10);

        timesAdapter.setCustomText(true);
        timesAdapter.setItemTextSize(14);
        timesAdapter.setMarkTextSize(10);

        streamAdapter.setCustomText(true);
        streamAdapter.setItemTextSize(14);
        streamAdapter.setMarkTextSize(10);

        ListView modeListView = findViewById(com.tg.app.R.id.settings_list_mode);
        modeListView.setAdapter(modeAdapter);
        if (hasSettingsInfo() && !settingsInfo.isCar) {
            modeListView.setOnItemClickListener(this::onModeItemClick);
        }
        if (hasSettingsInfo() && DeviceTypeHelper.isBatteryDevice(settingsInfo.device_type)) {
            findViewById(com.tg.app.R.id.rl_video_mode).setVisibility(View.GONE);
        } else {
            findViewById(com.tg.app.R.id.rl_video_times).setVisibility(View.GONE);
        }

        ListView timesListView = findViewById(com.tg.app.R.id.settings_list_times);
        timesListView.setAdapter(timesAdapter);
        timesListView.setOnItemClickListener(this::onTimesItemClick);

        ListView streamListView = findViewById(com.tg.app.R.id.settings_list_limpid);
        streamListView.setAdapter(streamAdapter);
        streamListView.setOnItemClickListener(this::onStreamItemClick);

        // The resolution section is hidden for car devices, or when the stored feature record for
        // the camera's uid has recordConf false.
        if (hasSettingsInfo() && settingsInfo.isCar) {
            findViewById(com.tg.app.R.id.rl_video_limpid).setVisibility(View.GONE);
        } else {
            Box<DeviceFeature> box = DeviceFeatureObjectBox.getDeviceFeature();
            if (camera != null) {
                DeviceFeature feature = box.query(DeviceFeature_.uuid.equal(camera.uid)).build().findFirst();
                if (feature != null && !feature.recordConf) {
                    findViewById(com.tg.app.R.id.rl_video_limpid).setVisibility(View.GONE);
                }
            }
        }

        // Without settings, only the no-SD-card layout is shown and all three sections are hidden.
        if (!hasSettingsInfo()) {
                findViewById(com.tg.app.R.id.nosdcardlayout).setVisibility(View.VISIBLE);
                findViewById(com.tg.app.R.id.rl_video_mode).setVisibility(View.GONE);
                findViewById(com.tg.app.R.id.rl_video_times).setVisibility(View.GONE);
                findViewById(com.tg.app.R.id.rl_video_limpid).setVisibility(View.GONE);
        }
    }

    /**
     * The list position is sent as the stream byte, matching the order built in initData.
     */
    private void onStreamItemClick(AdapterView<?> parent, View view, int position, long id) {
        startSendui();
        setVideoStream((byte) position);
    }

    /**
     * One command sets both type and stream, so a rejection restores both; completeSend has
     * already run in receiveIOCtrlData.
     */
    private void onVideoSetFailed() {
        TGToast.showToast(R.string.setting_fail);
        selectRecordType(savedRecordType);
        selectRecordStream(savedRecordStream);
    }

    /**
     * Marks only the row at index select and clears all others; an index outside the list clears
     * them all.
     */
    private void updateSelectedFlag(ArrayList<SettingData> settingDataArrayList, int select) {
        int j = 0;
        while (j < settingDataArrayList.size()) {
            if (j == select) {
                settingDataArrayList.get(j).setFlag(1);
            } else {
                settingDataArrayList.get(j).setFlag(0);
            }
            j++;
        }
    }

    /**
     * The intent copy of the settings is replaced by the newest stored copy when one exists. The
     * camera and its features are looked up only when settings are present, and the camera is
     * connected if needed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_video_settings);
        hideActionBar();

        DeviceSettingsInfo info = getIntent().getParcelableExtra("settings_ext_device_info");
        settingsInfo = info;
        if (info != null) {
            DeviceSettingsInfo tmp = DeviceSettingHelper.getLatestDeviceSettingsInfo(info.uuid);
            if (tmp != null) {
                settingsInfo = tmp;
            }
        }
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        camera = settingsInfo == null ? null : CameraHub.getInstance().getCamera(settingsInfo.uuid);
        deviceFeature = settingsInfo == null ? null : DeviceFeatureObjectBox.queryDeviceFeature(settingsInfo.uuid);

        if (camera != null) {
            camera.registerICameraListener(this);
            if (camera.isNotConnected() && hasSettingsInfo()) {
                camera.connect();
            }
        }

        // initView must run first so the adapters exist when initData notifies them.
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callbacks are dropped while the screen is paused and restored in onResume.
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
        }
    }

    /**
     * UI work is posted to the UI thread. A reply of type 0x311 settles the record-mode command. A
     * reply of type 1 carries a command id and a result, and the wake-time command is settled when
     * the id is 0x42a.
     */
    @Override
    public void receiveIOCtrlData(int msgType, byte[] data) {
        if (msgType == 0x311) {
            // The result is the fourth byte read as a signed value, and anything but 0 counts as
            // failure.
            final int result = data[3];
            TGLog.d("TG_", "type" + msgType + ", result = " + result);
            completeSend();
            if (result == 0) {
                runOnUiThread(this::applyVideoSettings);
            } else {
                TGThreadPool.executeOnUiThread(this::onVideoSetFailed);
            }
        } else if (msgType == 1) {
            // Both ints are little-endian. For example, bytes 2A 04 00 00 00 00 00 00 give msg
            // 0x42a and result 0, which leads to saveMaxAwakeTime.
            final int msg = Packet.byteArrayToInt_Little(data, 0);
            final int result = Packet.byteArrayToInt_Little(data, 4);
            if (msg == 0x42a) {
                TGLog.d("TG_", "mDeviceSettingsInfo.deviceStatus=========result =" + result);
                if (result == 0) {
                    runOnUiThread(this::saveMaxAwakeTime);
                } else {
                    TGThreadPool.executeOnUiThread(this::onMaxAwakeTimeFailed);
                }
            }
        }
    }

    /**
     * Only the disconnected state triggers a rollback; other states are just logged.
     */
    @Override
    public void receiveUpdateConnectStates(int state) {
        TGLog.d("TG_", "===mDeviceSettingsInfo.deviceStatus = " + state);
        if (state == Camera.CONNECTION_STATE_DISCONNECTED) {
            TGThreadPool.executeOnUiThread(this::restoreSelections);
        }
    }

    /**
     * Without a network the progress UI ends with a failure toast. On battery devices the current
     * value becomes the rollback value, the new row is marked, and the chosen time is sent.
     */
    public void setMaxAwakeTime(int maxawaketime) {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(R.string.setting_fail);
            completeSend();
        } else {
            if (DeviceTypeHelper.isBatteryDevice(settingsInfo.device_type)) {
                savedWakeMaxTime = wakeMaxTime;
                updateWakeMaxTime(maxawaketime);
                camera.sendIOCtrl(TciCmd.TCI_CMD_SET_MAX_AWAKE_TIME, AVIOCTRLDEFs.SMsgAVIoctrlGetMaxAwakeTimeReq.parseContent(wakeMaxTime));
            }
        }
    }

    /**
     * The row is marked before the device answers; the request sends the new type together with
     * the current stream.
     */
    public void setVideoMode(int record_type) {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(R.string.setting_fail);
        } else {
            savedRecordType = recordType;
            selectRecordType(record_type);
            camera.sendIOCtrl(Camera.IOTYPE_SET_RECORD_MODE, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, recordType, recordStream));
        }
    }

    /**
     * Same pattern as setVideoMode: the current stream becomes the rollback value, and the request
     * resends the current type with the new stream.
     */
    public void setVideoStream(byte select) {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(R.string.setting_fail);
            completeSend();
        } else {
            savedRecordStream = recordStream;
            selectRecordStream(select);
            camera.sendIOCtrl(Camera.IOTYPE_SET_RECORD_MODE, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, recordType, recordStream));
        }
    }

    @Override
    public void onSetupFailed() {

    }

    /**
     * Row 0 requests type 2 and row 2 requests type 0. Row 1 is the close row on voice-man devices
     * (type 0) and the second-mode row on other devices (type 1).
     */
    public final void onModeItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                setVideoMode(2);
                break;
            case 1:
                boolean isVoiceMan = DeviceHelper.isVoiceMan(deviceItem, settingsInfo);
                setVideoMode(isVoiceMan ? 0 : 1);
                break;
            case 2:
                setVideoMode(0);
                break;
            default:
                break;
        }
    }
}
