/*
 * Lets the user view and change a camera's recording options: the record mode, the wake duration
 * and the stream quality. The screen also has a start/end time picker and a sheet that switches
 * between two layouts. Device settings come from the intent, are replaced by the newest stored
 * copy when one exists, and fill three lists, each with its own SettingAdapter. A choice updates
 * the list at once, stores the previous value in a matching last* field, and sends an IO control
 * request to the camera. receiveIOCtrlData then either commits the selection to deviceSettingsInfo
 * and broadcasts it, or puts the last* value back, and a disconnect also puts back all three.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.CameraBottomSheetDialogHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.view.wheelview.WheelView;
import com.tg.app.widget.BottomDialog;
import com.tg.app.widget.BottomSheetListDialog;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the camera's listener so replies to its own set requests arrive in
 * receiveIOCtrlData and connection changes arrive in receiveUpdateConnectStates.
 */
public class LowWifiSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    /**
     * Null when no settings info was passed; the network checks in the set methods are made before
     * this is used.
     */
    public Camera camera;
    public DeviceSettingsInfo deviceSettingsInfo;
    /**
     * Feature record looked up by uuid; initData passes it to DeviceFeatureHelper.getResolution to
     * build the quality list.
     */
    public DeviceFeature deviceFeature;
    /**
     * Kept so that showTimePicker builds a new dialog only when none is on screen.
     */
    public BottomDialog timePickerDialog;

    //start time and end time
    public TextView startTimeView;
    public TextView endTimeView;

    /**
     * Two-digit strings taken from the wheels; they are written to the chosen time view only on
     * submit.
     */
    public String selectedHour;
    public String selectedMinute;

    //data
    public final ArrayList<SettingData> recordTypeItems = new ArrayList<>();
    /**
     * Four fixed rows whose positions 0..3 stand for the values 20, 40, 60 and 0.
     */
    public final ArrayList<SettingData> maxAwakeTimeItems = new ArrayList<>();
    /**
     * Row index equals the recordStream value, so stream n is the n-th resolution name.
     */
    public final ArrayList<SettingData> recordStreamItems = new ArrayList<>();

    //selected record type or record stream
    public int selectedRecordType = 0;
    public int lastRecordType = 0;
    public byte selectedRecordStream = 0;
    public byte lastRecordStream = 0;

    //selected max awake time
    public int selectedMaxAwakeTime = 20;
    public int lastMaxAwakeTime = 20;

    //adapter
    public SettingAdapter recordTypeAdapter;
    public SettingAdapter maxAwakeTimeAdapter;
    public SettingAdapter limpidAdapter;
    /**
     * 0 when the standard layout is chosen in the laboratory sheet and 1 for the custom one; it
     * decides which sheet row shows as checked.
     */
    public int videoModeSelection = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_low_wifi_settings);
        hideActionBar();

        // The passed settings are used only as a key; a newer stored copy with the same uuid takes
        // their place so the lists start from the latest values.
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        if (deviceSettingsInfo != null) {
            DeviceSettingsInfo realDeviceSettingsInfo = DeviceSettingHelper.getLatestDeviceSettingsInfo(deviceSettingsInfo.uuid);
            if (realDeviceSettingsInfo != null) {
                deviceSettingsInfo = realDeviceSettingsInfo;
            }
        }
        camera = (deviceSettingsInfo == null) ? null : CameraHub.getInstance().getCamera(deviceSettingsInfo.uuid);
        deviceFeature = (deviceSettingsInfo == null) ? null : DeviceFeatureObjectBox.queryDeviceFeature(deviceSettingsInfo.uuid);
        if (camera != null) {
            camera.registerICameraListener(this);
            // A connection is started here only when the camera is not yet connected; the set
            // methods still check the network before sending.
            if (camera.isNotConnected()) {
                if (hasSettingsInfo()) {
                    camera.connect();
                }
            }
        }
        // initView must run first, because initData fills lists whose adapters initView creates.
        initView();
        initData();
    }

    @Override
    public void initView() {
        backClickEvent();
        modifyToolBar(R.string.settings_video);
        findViewById(com.tg.app.R.id.tv_video_times).setOnClickListener(this::onVideoTimesClick);
        findViewById(com.tg.app.R.id.tv_video_limpid).setOnClickListener(this::onVideoLimpidClick);
        recordTypeAdapter = new SettingAdapter(recordTypeItems, this);
        maxAwakeTimeAdapter = new SettingAdapter(maxAwakeTimeItems, this);
        limpidAdapter = new SettingAdapter(recordStreamItems, this);
        recordTypeAdapter.setCustomText(true);
        recordTypeAdapter.setItemTextSize(14f);
        recordTypeAdapter.setMarkTextSize(10f);
        maxAwakeTimeAdapter.setCustomText(true);
        maxAwakeTimeAdapter.setItemTextSize(14f);
        maxAwakeTimeAdapter.setMarkTextSize(10f);
        limpidAdapter.setCustomText(true);
        limpidAdapter.setItemTextSize(14f);
        limpidAdapter.setMarkTextSize(10f);
        ListView listView = findViewById(com.tg.app.R.id.settings_list_mode);
        listView.setAdapter(recordTypeAdapter);
        // Car devices get no click handler on the mode list, so their single row cannot be
        // changed.
        if (hasSettingsInfo() && !deviceSettingsInfo.isCar) {
            listView.setOnItemClickListener((p, v, pos, id) -> onVideoModeItemClick(p, v, pos, id));
        }
        // Battery devices show the wake-duration list and hide the mode list; every other device
        // shows the mode list and hides the wake-duration list.
        if (hasSettingsInfo() && DeviceTypeHelper.isBatteryDevice(deviceSettingsInfo.device_type)) {
            findViewById(com.tg.app.R.id.rl_video_mode).setVisibility(View.GONE);
        } else {
            findViewById(com.tg.app.R.id.rl_video_times).setVisibility(View.GONE);
        }
        ListView times_listView = findViewById(com.tg.app.R.id.settings_list_times);
        times_listView.setAdapter(maxAwakeTimeAdapter);
        times_listView.setOnItemClickListener((p, v, pos, id) -> onMaxAwakeTimeItemClick(p, v, pos, id));

        ListView limpid_listView = findViewById(com.tg.app.R.id.settings_list_limpid);
        limpid_listView.setAdapter(limpidAdapter);
        limpid_listView.setOnItemClickListener((p, v, pos, id) -> onVideoStreamItemClick(p, v, pos, id));

        if (!hasSettingsInfo() || deviceSettingsInfo.isCar) {
            findViewById(com.tg.app.R.id.rl_video_limpid).setVisibility(View.GONE);
        } else {
            // The quality section is hidden when the stored feature for this camera has recordConf
            // off; when no feature record exists, the section stays visible.
            Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
            if (camera != null) {
                Query<DeviceFeature> query = deviceFeatureBox.query(DeviceFeature_.uuid.equal(camera.uid)).build();
                DeviceFeature deviceFeature = query.findFirst();
                if (deviceFeature != null) {
                    if (!deviceFeature.recordConf) {
                        findViewById(com.tg.app.R.id.rl_video_limpid).setVisibility(View.GONE);
                    }
                }
            }
        }

        // Without settings info every editable section is hidden and the no-card layout is shown,
        // which matches initData adding no rows.
        if (!hasSettingsInfo()) {
            findViewById(com.tg.app.R.id.nosdcardlayout).setVisibility(View.VISIBLE);
            findViewById(com.tg.app.R.id.rl_video_mode).setVisibility(View.GONE);
            findViewById(com.tg.app.R.id.rl_video_times).setVisibility(View.GONE);
            findViewById(com.tg.app.R.id.rl_video_limpid).setVisibility(View.GONE);
        }

        //other video setting
        laboratoryItem = findViewById(com.tg.app.R.id.rl_settings_laboratory);
        laboratoryItem.setOnClickListener(this::onLaboratoryClick);
        videoModeOtherItem = findViewById(com.tg.app.R.id.rl_settings_video_mode_other);
        videoModeOtherItem.setOnClickListener(this::onVideoModeOtherClick);
        // Starts with the first duration label, which matches the default selectedTimesValue of
        // 20.
        videoModeOtherItem.setContent(getResources().getString(R.string.text_times_1));
        startTimeView = findViewById(com.tg.app.R.id.txt_start_time);
        endTimeView = findViewById(com.tg.app.R.id.txt_end_time);
        startTimeView.setOnClickListener(this::onStartTimeClick);
        endTimeView.setOnClickListener(this::onEndTimeClick);
    }

    private void onStartTimeClick(View v) {
        showTimePicker(startTimeView, ResourcesUtil.getString(R.string.settings_area_alarm_plan_time_start));
    }

    public final void onEndTimeClick(View v) {
        showTimePicker(endTimeView, ResourcesUtil.getString(R.string.settings_area_alarm_plan_time_end));
    }

    /**
     * Does nothing without settings info. Record types are shown in reverse, row = 2 - recordType:
     * type 2 is row 0, type 1 is row 1 and type 0 is row 2. A car device gets only row 0, and it
     * is always checked.
     */
    private void initData() {
        if (hasSettingsInfo()) {
            //初始化选项
            SettingData r1 = new SettingData(getString(R.string.text_mode_1), getString(R.string.text_submode_1), 0);
            SettingData r2 = new SettingData(getString(R.string.text_mode_2), getString(R.string.text_submode_2), 0);
            SettingData r3 = new SettingData(getString(R.string.text_mode_close), getString(R.string.text_submode_close), 0);
            recordTypeItems.add(r1);
            selectedRecordType = deviceSettingsInfo.recordType;
            lastRecordType = selectedRecordType;
            if (deviceSettingsInfo.isCar) {
                r1.setFlag(1);
            } else {
                recordTypeItems.add(r2);
                recordTypeItems.add(r3);

                if (deviceSettingsInfo.recordType == 0) {
                    r3.setFlag(1);
                } else if (deviceSettingsInfo.recordType == 1) {
                    r2.setFlag(1);
                } else if (deviceSettingsInfo.recordType == 2) {
                    r1.setFlag(1);
                }
            }
            recordTypeAdapter.notifyDataSetChanged();

            //唤醒时长
            SettingData maxTimes20 = new SettingData(getString(R.string.text_times_1), null, 0);
            SettingData maxTimes30 = new SettingData(getString(R.string.text_times_2), null, 0);
            SettingData maxTimes60 = new SettingData(getString(R.string.text_times_3), null, 0);
            // The off row has an empty sub text, while the timed rows have null.
            SettingData maxTimes0 = new SettingData(getString(R.string.text_times_off), "", 0);
            maxAwakeTimeItems.add(maxTimes20);
            maxAwakeTimeItems.add(maxTimes30);
            maxAwakeTimeItems.add(maxTimes60);
            maxAwakeTimeItems.add(maxTimes0);

            selectedMaxAwakeTime = deviceSettingsInfo.max_awake_time;
            lastMaxAwakeTime = selectedMaxAwakeTime;
            // Values match rows 20→0, 40→1, 60→2 and 0→3; any other stored value leaves no row
            // checked, and the row names do not match these numbers.
            if (deviceSettingsInfo.max_awake_time == 20) {
                maxTimes20.setFlag(1);
            } else if (deviceSettingsInfo.max_awake_time == 40) {
                maxTimes30.setFlag(1);
            } else if (deviceSettingsInfo.max_awake_time == 60) {
                maxTimes60.setFlag(1);
            } else if (deviceSettingsInfo.max_awake_time == 0) {
                maxTimes0.setFlag(1);
            }
            maxAwakeTimeAdapter.notifyDataSetChanged();

            //清晰度
            selectedRecordStream = deviceSettingsInfo.recordStream;
            lastRecordStream = selectedRecordStream;
            List<String> list = DeviceFeatureHelper.getResolution(deviceFeature);
            selectedRecordStream = deviceSettingsInfo.recordStream;
            lastRecordStream = selectedRecordStream;
            // A stored stream outside the resolution list leaves every row unchecked.
            for (int i = 0; i < list.size(); i++) {
                SettingData item = new SettingData(list.get(i), (i == deviceSettingsInfo.recordStream) ? 1 : 0);
                recordStreamItems.add(item);
            }
            limpidAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Paired with onResume so camera callbacks are taken only while the screen is in front.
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

    @Override
    public void receiveIOCtrlData(int avIOCtrlMsgType, byte[] data) {
        switch (avIOCtrlMsgType) {
            // For this message type, byte 3 holds the result, and 0 means success; a success
            // commits both record type and stream, because one request carries both.
            case 785:
                byte result = data[3];
                TGLog.d("TG_", "type" + avIOCtrlMsgType + ", result = " + result);
                completeSend();
                if (result == 0) {
                    runOnUiThread(this::saveVideoSettings);
                } else {
                    TGThreadPool.executeOnUiThread(this::onVideoModeSetFailed);
                }
                break;
            // The payload holds two little-endian ints: a command type at offset 0 and a result at
            // offset 4. Only command type 1066 is handled, and other types in this message are
            // ignored.
            case 1:
                int type = Packet.byteArrayToInt_Little(data, 0);
                int result2 = Packet.byteArrayToInt_Little(data, 4);
                if (type == 1066) {
                    TGLog.d("TG_", "deviceSettingsInfo.deviceStatus========= result = " + result2);
                    if (result2 == 0) {
                        runOnUiThread(this::saveMaxAwakeTime);
                    } else {
                        TGThreadPool.executeOnUiThread(this::onMaxAwakeTimeSetFailed);
                    }
                }
                break;
        }
    }

    @Override
    public void receiveUpdateConnectStates(int connectStates) {
        TGLog.d("TG_", "===mDeviceSettingsInfo.deviceStatus = " + connectStates);
        // When the link drops, any choice still awaiting a reply is shown as its last confirmed
        // value again; deviceSettingsInfo is not touched.
        if (connectStates == Camera.CONNECTION_STATE_DISCONNECTED) {
            TGThreadPool.executeOnUiThread(this::restoreSettings);
        }
    }

    @Override
    public void onSetupFailed() {

    }


    /**
     * Commits the sent value to the settings and to lastMaxAwakeTime, then broadcasts the updated
     * settings for other screens.
     */
    private void saveMaxAwakeTime() {
        completeSend();
        deviceSettingsInfo.max_awake_time = selectedMaxAwakeTime;
        lastMaxAwakeTime = selectedMaxAwakeTime;
        sendUpdateSettingBroadcast(deviceSettingsInfo);
    }

    /**
     * Both fields are committed together because setVideoMode and setVideoStream each send type
     * and stream in one request.
     */
    private void saveVideoSettings() {
        deviceSettingsInfo.recordType = selectedRecordType;
        deviceSettingsInfo.recordStream = selectedRecordStream;
        lastRecordType = selectedRecordType;
        lastRecordStream = selectedRecordStream;
        sendUpdateSettingBroadcast(deviceSettingsInfo);
    }

    /**
     * Puts back the last confirmed value in all three lists, through the same helpers the set
     * methods use.
     */
    private void restoreSettings() {
        updateRecordTypeSelection(lastRecordType);
        selectRecordStream(lastRecordStream);
        updateMaxAwakeTimeSelection(lastMaxAwakeTime);
    }

    /**
     * Rolls back mode and stream together, since the failed request carried both.
     */
    private void onVideoModeSetFailed() {
        TGToast.showToast(R.string.setting_fail);
        updateRecordTypeSelection(lastRecordType);
        selectRecordStream(lastRecordStream);
    }

    private void onMaxAwakeTimeSetFailed() {
        completeSend();
        TGToast.showToast(R.string.setting_fail);
        updateMaxAwakeTimeSelection(lastMaxAwakeTime);
    }

    /**
     * select record stream
     *
     * @param flag record stream
     */
    public final void selectRecordStream(byte flag) {
        // The stream value is used directly as the row index, e.g. 2 checks the third resolution
        // row.
        selectedRecordStream = flag;
        TGLog.d("TG_", "lastSelectRecordStream" + flag + ", mSelectRecordStream = " + selectedRecordStream);
        selectFlagItem(recordStreamItems, selectedRecordStream);
        limpidAdapter.notifyDataSetChanged();
    }

    /**
     * update max awake time selection
     *
     * @param times max awake time
     */
    public final void updateMaxAwakeTimeSelection(int times) {
        selectedMaxAwakeTime = times;
        TGLog.d("TG_", "lastSelectWakeMaxTime" + times + ", mSelectWakeMaxTime = " + selectedMaxAwakeTime);
        // Maps the value to a row, e.g. 40 checks row 1; any other value changes only the field
        // and leaves the checks as they were.
        if (selectedMaxAwakeTime == 20) {
            selectFlagItem(maxAwakeTimeItems, 0);
        } else if (selectedMaxAwakeTime == 40) {
            selectFlagItem(maxAwakeTimeItems, 1);
        } else if (selectedMaxAwakeTime == 60) {
            selectFlagItem(maxAwakeTimeItems, 2);
        } else if (selectedMaxAwakeTime == 0) {
            selectFlagItem(maxAwakeTimeItems, 3);
        }
        maxAwakeTimeAdapter.notifyDataSetChanged();
    }

    /**
     * update record type selection
     *
     * @param type record type
     */
    public final void updateRecordTypeSelection(int type) {
        selectedRecordType = type;
        TGLog.d("TG_", "lastSelectRecordType" + type + ", mSelectRecordType = " + selectedRecordType);
        // Reverses the value into a row, e.g. type 0 checks row 2; a type above 2 or below 0 gives
        // an index outside the list, so every row is cleared.
        selectFlagItem(recordTypeItems, 2 - selectedRecordType);
        recordTypeAdapter.notifyDataSetChanged();
    }


    /**
     * set max awake time
     *
     * @param time max awake time
     */
    public void setMaxAwakeTime(int time) {
        // Offline, the choice is not applied and the busy state begun by the click is ended here.
        // Online, the list changes before the reply arrives and is reverted by
        // onMaxAwakeTimeSetFailed if the reply reports failure.
        if (TGDevice.getInstance().isNetwork(camera)) {
            lastMaxAwakeTime = selectedMaxAwakeTime;
            updateMaxAwakeTimeSelection(time);
            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_MAX_AWAKE_TIME,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetMaxAwakeTimeReq.parseContent(selectedMaxAwakeTime));
        } else {
            completeSend();
            TGToast.showToast(R.string.txt_network_anomaly);
        }
    }

    /**
     * set video mode
     *
     * @param type video mode
     */
    public void setVideoMode(int type) {
        if (TGDevice.getInstance().isNetwork(camera)) {
            // The current type is saved as last before the UI changes, so a failed reply or a
            // disconnect can put it back. The current stream is sent with the new type.
            lastRecordType = selectedRecordType;
            updateRecordTypeSelection(type);
            camera.sendIOCtrl(Camera.IOTYPE_SET_RECORD_MODE,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, selectedRecordType, selectedRecordStream));
        } else {
            // No completeSend here, unlike the other two set methods, because the mode click does
            // not call startSendui.
            TGToast.showToast(R.string.txt_network_anomaly);
        }
    }

    /**
     * set video stream
     *
     * @param stream video stream
     */
    public void setVideoStream(byte stream) {
        // Sends the current record type with the new stream, so the request also restates the
        // mode.
        if (TGDevice.getInstance().isNetwork(camera)) {
            lastRecordStream = selectedRecordStream;
            selectRecordStream(stream);
            camera.sendIOCtrl(Camera.IOTYPE_SET_RECORD_MODE,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, selectedRecordType, selectedRecordStream));
        } else {
            completeSend();
            TGToast.showToast(R.string.txt_network_anomaly);
        }
    }

    /**
     * Select only one data, other is unselected
     *
     * @param list     list
     * @param position position
     */
    public final void selectFlagItem(ArrayList<SettingData> list, int position) {
        // Exactly one row is left checked when position is in range; a negative or too large
        // position clears every row.
        for (int i = 0; i < list.size(); i++) {
            if (i == position) {
                list.get(i).setFlag(1);
            } else {
                list.get(i).setFlag(0);
            }
        }
    }

    private void onVideoModeItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Row positions map to types in reverse, 0→2, 1→1 and 2→0, the same as in initData.
        switch (position) {
            case 0:
                setVideoMode(2);
                break;
            case 1:
                setVideoMode(1);
                break;
            case 2:
                setVideoMode(0);
                break;
        }
    }

    public final void onMaxAwakeTimeItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The busy state starts before the network check; setMaxAwakeTime ends it when the
        // request is not sent.
        startSendui();
        switch (position) {
            case 0:
                setMaxAwakeTime(20);
                break;
            case 1:
                setMaxAwakeTime(40);
                break;
            case 2:
                setMaxAwakeTime(60);
                break;
            case 3:
                setMaxAwakeTime(0);
                break;
        }
    }

    /**
     * The row position is cast to a byte and sent as the stream value, the same as in initData.
     */
    public final void onVideoStreamItemClick(AdapterView<?> parent, View v, int position, long id) {
        startSendui();
        setVideoStream((byte) position);
    }


    private void onVideoTimesClick(View view) {
        showAlertDialog(getString(R.string.text_sdcard_video_times), getString(R.string.text_dlaglog_content2));
    }

    private void onVideoLimpidClick(View view) {
        showAlertDialog(getString(R.string.text_video_limpid), getString(R.string.text_dlaglog_content1));
    }

    public final boolean hasSettingsInfo() {
        return deviceSettingsInfo != null;
    }

    public final void showAlertDialog(String title, String content) {
        new TGAlertDialog(this).builder()
                .setTitle(title).setMessage(content).setPositiveButton(R.string.sure, null)
                .show();
    }

    /**
     * time picker
     *
     * @param textView textView
     * @param title    title
     */
    public final void showTimePicker(TextView textView, String title) {
        // Reads the time already shown, so the picker opens at it. The text must be two numeric
        // fields around a colon, e.g. "07:30" selects hour index 7 and minute index 30; an empty
        // text or one without a colon opens nothing.
        String timeStr = textView.getText().toString();
        if (TextUtils.isEmpty(timeStr)) {
            return;
        }
        if (!timeStr.contains(":")) {
            return;
        }
        String[] time = timeStr.split(":");
        View view = LayoutInflater.from(this).inflate(com.tg.app.R.layout.dialog_whee_time, null);
        WheelView wvHour = view.findViewById(com.tg.app.R.id.dialog_week_time_hour);
        TextView tvTitle = view.findViewById(com.tg.app.R.id.tv_temperaturehumidity_title);
        tvTitle.setText(title);
        WheelView wvMinute = view.findViewById(com.tg.app.R.id.dialog_week_time_minute);

        List<String> numHour = new ArrayList<>();
        List<String> numMinute = new ArrayList<>();
        // Labels are zero-padded, so the strings passed to the selection callbacks are always two
        // digits, e.g. "05".
        for (int i = 0; i < 24; i++) {
            numHour.add(String.format("%02d", i));
        }
        for (int i = 0; i < 60; i++) {
            numMinute.add(String.format("%02d", i));
        }
        selectedHour = time[0];
        selectedMinute = time[1];
        wvHour.setItems(numHour, Integer.valueOf(selectedHour));
        wvMinute.setItems(numMinute, Integer.valueOf(selectedMinute));
        wvHour.setOnItemSelectedListener(this::onHourSelected);
        wvMinute.setOnItemSelectedListener(this::onMinuteSelected);
        view.findViewById(com.tg.app.R.id.dialog_week_time_cancle).setOnClickListener(this::onWheelCancelClick);
        // The submit handler gets the target view so it knows which of the two times to overwrite.
        view.findViewById(com.tg.app.R.id.dialog_week_time_submit).setOnClickListener(v -> onWheelSubmitClick(textView, v));
        // While a picker is already on screen it keeps its content and the newly inflated view is
        // not shown.
        if (timePickerDialog == null || !timePickerDialog.isShowing()) {
            timePickerDialog = new BottomDialog(this, com.tg.app.R.style.ActionSheetDialogStyle);
            timePickerDialog.setContentView(view);
            timePickerDialog.show();
        }
    }

    public final void onWheelSubmitClick(TextView textView, View v) {
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
        // Builds "HH:MM" from the wheel strings, e.g. "08" and "05" give "08:05".
        String time = String.format("%s:%s", selectedHour, selectedMinute);
        DateUtil.getSecondDayHHMM(time);
        // The target is matched by identity: the start view gets the new time, and any other view
        // passed in sets the end view.
        if (textView == startTimeView) {
            DateUtil.getSecondDayHHMM(endTimeView.getText().toString());
            startTimeView.setText(time);
        } else {
            DateUtil.getSecondDayHHMM(startTimeView.getText().toString());
            endTimeView.setText(time);
        }
    }

    /**
     * Cancel only closes the dialog; the shown time stays the same, though the wheel fields may
     * have changed.
     */
    public final void onWheelCancelClick(View v) {
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
    }

    public final void onHourSelected(int index, String hour) {
        selectedHour = hour;
    }

    public final void onMinuteSelected(int index, String minute) {
        selectedMinute = minute;
    }

    //laboratory settings

    protected BottomSheetListDialog bottomSheetListDialog;

    public SettingItemTextView laboratoryItem;
    public SettingItemTextView videoModeOtherItem;

    /**
     * Opens the layout sheet, which switches between the standard and custom time sections.
     */
    private void onLaboratoryClick(View view) {
        showModeSheet();
    }

    private void onVideoModeOtherClick(View v) {
        showTimesSheet();
    }

    private void showModeSheet() {
        List<BottomSheetListDialog.BottomSheetItem> modeSheetItems = new ArrayList<>();
        // Sheet ids 8 and 9 are matched in onModeSheetSelected; the last flag checks the row for
        // the current videoModeSelection.
        modeSheetItems.add(new BottomSheetListDialog.BottomSheetItem(8, 0, getResources().getString(R.string.txt_standard_mode), true, videoModeSelection == 0));
        modeSheetItems.add(new BottomSheetListDialog.BottomSheetItem(9, 0, getResources().getString(R.string.txt_custom_mode), true, videoModeSelection == 1));
        CameraBottomSheetDialogHelper.showSettingsBottomSheet(getBottomSheetDialog(), modeSheetItems, this::onModeSheetSelected);
    }

    /**
     * The sheet label goes to the laboratory item whatever the id. Id 8 shows rl_video_times for
     * every device type, even if initView hid it, and hides the custom section and its duration
     * item; id 9 does the reverse.
     */
    public final void onModeSheetSelected(int id, String text, int index) {
        laboratoryItem.setContent(text);
        switch (id) {
            case 8:
                videoModeSelection = 0;
                findViewById(com.tg.app.R.id.rl_video_times).setVisibility(View.VISIBLE);
                findViewById(com.tg.app.R.id.rl_video_times2).setVisibility(View.GONE);
                videoModeOtherItem.setVisibility(View.GONE);
                break;
            case 9:
                videoModeSelection = 1;
                findViewById(com.tg.app.R.id.rl_video_times2).setVisibility(View.VISIBLE);
                findViewById(com.tg.app.R.id.rl_video_times).setVisibility(View.GONE);
                videoModeOtherItem.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Ids 10, 11 and 12 stand for 20, 40 and 60; the row equal to selectedTimesValue is checked.
     */
    public final void showTimesSheet() {
        List<BottomSheetListDialog.BottomSheetItem> modeSheetItems = new ArrayList<>();
        modeSheetItems.add(new BottomSheetListDialog.BottomSheetItem(10, 0, getResources().getString(R.string.text_times_1), true, selectedTimesValue == 20));
        modeSheetItems.add(new BottomSheetListDialog.BottomSheetItem(11, 0, getResources().getString(R.string.text_times_2), true, selectedTimesValue == 40));
        modeSheetItems.add(new BottomSheetListDialog.BottomSheetItem(12, 0, getResources().getString(R.string.text_times_3), true, selectedTimesValue == 60));
        CameraBottomSheetDialogHelper.showSettingsBottomSheet(getBottomSheetDialog(), modeSheetItems, this::onTimesSheetSelected);
    }

    /**
     * Built once and reused by both sheets; touching outside or going back closes it.
     */
    private BottomSheetListDialog getBottomSheetDialog() {
        if (bottomSheetListDialog == null) {
            bottomSheetListDialog = new BottomSheetListDialog(this);
            bottomSheetListDialog.setCanceledOnTouchOutside(true);
            bottomSheetListDialog.setCancelable(true);
        }
        return bottomSheetListDialog;
    }

    /**
     * Any other id leaves the value as it was but still shows the label on the duration item.
     */
    public final void onTimesSheetSelected(int id, String text, int index) {
        switch (id) {
            case 10:
                selectedTimesValue = 20;
                break;
            case 11:
                selectedTimesValue = 40;
                break;
            case 12:
                selectedTimesValue = 60;
                break;
        }
        videoModeOtherItem.setContent(text);
    }

    /**
     * Starts at 20 to match the first label set in initView; it changes only through the times
     * sheet.
     */
    public int selectedTimesValue = 20;

}
