/*
 * Screen for a camera's parking-monitoring settings: a master switch plus sensitivity,
 * monitoring-duration and time-lapse interval rows. Cached values are read from preferences in
 * onCreate, replaced by the camera's replies in receiveIOCtrlData after onResume or a reconnect
 * requests them, and written back in onDestroy. Each row opens a bottom list dialog whose confirm
 * handler updates the fields first, sends the new setting and later keeps or restores them from
 * the backup fields when the set response arrives. The camera listener is registered only between
 * onResume and onPause, so replies outside that window are not handled here.
 */
package com.tg.app.activity.device.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.StringRes;

import com.welveto.custom.base.SettingData;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.zaldefen.view.TGBottomFullDialog;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.R;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingAdapter;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.camera.TciCmdParking;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;
import com.widget.TGListView;

import java.util.ArrayList;

public class CarParkingSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    public static final String TAG = "CarParkingSettingsActivity";

    public static final String KEY_FLAG = "flag_val";              // 2=定时停车，1=感应停车，3=两者都开启，
    public static final String KEY_SWITCH = "switch_val";          // 停车监控开启、关闭
    public static final String KEY_WORK_TIME = "work_time_val";    // 停车监控时长：单位小时
    public static final String KEY_SENSITIVITY = "sensitivity_val";// 停车监控灵敏度：1=低敏、2=中敏、3=高敏
    public static final String KEY_LAPSE_STATUS = "lapseStatus_val";//间隔拍开关
    public static final String KEY_INTERVAL = "interval_val";//间隔拍间隔时间
    public BottomFullDialog dialog;
    public TGListView listView;
    public SettingItemSwitchView timeLapseSwitch;
    public SettingItemTextView compactVideoView;
    public SettingItemTextView workTimesView;
    public SettingItemTextView sensitivityView;
    public SettingAdapter adapter;
    public Camera camera;
    public DeviceFeature deviceFeature;
    public DeviceSettingsInfo deviceSettingsInfo;
    public DeviceSettingHelper.DeviceSettingsBroadcastReceiver settingsReceiver;

    /**
     * switchState and prevSwitchState form a pair: applySwitchChange moves the old value into
     * prevSwitchState before sending, and a failed set response for command 1156 copies it back
     * into switchState and enabled.
     */
    public int switchState = 0;
    public int prevSwitchState = 0;
    /**
     * Decides which rows are visible: 1 shows sensitivity, 2 shows duration, 3 shows both, and any
     * other value (including the default 0) hides both.
     */
    public int scene;                      // 场景值：其中 2=定时停车，1=感应停车，3=两者都开启
    public int workTime;                   // 停车监控时长：单位小时
    public int sensitivity;                // 停车监控灵敏度：0=关闭、1=低敏、2=中敏、3=高敏
    public int lapseStatus = 0;//间隔拍   0：关闭，1：开启
    /**
     * The backup fields hold the last value the camera reported or accepted; a failed set response
     * copies them back over the edited values.
     */
    public int backupLapseStatus = 0;
    public int interval = 1;// 间隔拍视频间隔时间，单位：秒
    public int backupInterval = 1;
    public int backupSensitivity;
    public int backupWorkTime;
    public int enabled = 0;            // 是否开启停车监控



    /**
     * Reads the switch state and passes true, so a user toggle sends the change; code that sets
     * the switch itself detaches this listener first to avoid resending.
     */
    public final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateVisibility(timeLapseSwitch.isChecked(), true);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_car_parking_detection);

        // The camera may stay null, for example for an unknown uuid; the send helpers then skip
        // the request.
        String uuid = getIntent().getStringExtra("camera_ext_uuid");
        camera = CameraHub.getInstance().getCamera(uuid);
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        if (deviceSettingsInfo != null) {
            deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(deviceSettingsInfo.uuid);
        }
        // initData must run before initView, which fills the switch and rows from the loaded
        // fields.
        initData();
        initView();
        backClickEvent();
        registerReceiver();
    }

    private void initData() {
        // The defaults (scene 0, switch off, interval 1) apply only when nothing was saved before;
        // the camera's replies overwrite them once it answers.
        scene = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), KEY_FLAG, 0);
        enabled = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), KEY_SWITCH, 0);
        workTime = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), KEY_WORK_TIME, 0);
        sensitivity = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), KEY_SENSITIVITY, 0);
        lapseStatus = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), KEY_LAPSE_STATUS, 0);
        interval = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), KEY_INTERVAL, 1);
    }

    private void registerReceiver() {
        settingsReceiver = DeviceSettingHelper.registerReceiver(this, this::onSettingsBroadcast);
    }

    @Override
    public void initView() {
        timeLapseSwitch = (SettingItemSwitchView) findViewById(R.id.time_lapse);
        workTimesView = (SettingItemTextView) findViewById(R.id.motion_parking_times);
        compactVideoView = (SettingItemTextView) findViewById(R.id.motion_dparking_compactvideo);
        sensitivityView = (SettingItemTextView) findViewById(R.id.motion_parking_sensitivity);

        // The switch is set before the listener is attached, and updateVisibility gets false, so
        // filling the screen sends nothing to the camera.
        timeLapseSwitch.setChecked(enabled == 1);
        updateVisibility(enabled == 1, false);
        setSensitivityText(sensitivity);
        setWorkTimesText(workTime);
        compactVideoView.setContent(getCompactVideoText(lapseStatus, interval));

        workTimesView.setOnClickListener(this::onWorkTimesClick);
        compactVideoView.setOnClickListener(this::onCompactVideoClick);
        sensitivityView.setOnClickListener(this::onSensitivityClick);
        timeLapseSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void onWorkTimesClick(View view) {
        showSettingWorkTimesDialog(workTime);
    }

    private void onCompactVideoClick(View view) {
        showCompactVideoDialog(lapseStatus,interval);
    }

    private void onSensitivityClick(View view) {
        showSensitivityDialog(sensitivity);
    }

    /**
     * Rows show only while enabled: scene 3 with enabled true shows both sensitivity and duration,
     * scene 2 shows only duration. The time-lapse row also needs a stored feature record with
     * supportTimeLapse.
     */
    public final void updateVisibility(boolean enabled, boolean enabledChanged) {
        sensitivityView.setVisibility(enabled && (scene == 1 || scene == 3) ? View.VISIBLE : View.GONE);
        workTimesView.setVisibility(enabled && (scene == 2 || scene == 3) ? View.VISIBLE : View.GONE);

        if ((deviceFeature != null) && deviceFeature.supportTimeLapse) {
            compactVideoView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        } else {
            compactVideoView.setVisibility(View.GONE);
        }

        // Only user toggles pass true; refreshes from replies or rollbacks pass false so they do
        // not send the switch again.
        if (enabledChanged) {
            applySwitchChange(enabled ? 1 : 0);
        }
    }

    public final void requestParkingConfig() {
        if (camera != null) {
            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_PARKING_DET, TciCmdParking.parseReqContent());
        }
    }

    public final void requestTimelapseState() {
        if (camera != null) {
            // Sends a one-byte payload; the reply is read by receiveIOCtrlData.
            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_PARKING_MONITOR, new byte[1]);
        }
    }

    public final void sendParkingSettings() {
        if (camera != null) {
            // Sends scene, sensitivity and duration together, so every edit of one value resends
            // the current values of the other two.
            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_PARKING_DET, TciCmdParking.parseParkingEdt(scene, sensitivity, workTime));
        }
    }

    public final void sendParkingMonitorSwitch(int flag) {
        if (camera != null) {
            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_PARKING_MONITOR, TciCmdParking.parseParkingMonitorSwitch(flag));
        }
    }

    public final void onCompactVideoConfirm(View view) {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
            return;
        }

        // Row index equals the seconds value because getCompactVideoItems lists Close, 1s, 2s, 3s;
        // choosing row 2 gives status 1 and interval 2.
        int index = adapter.getSelectPosition();
        int status;
        String intervalText = ResourcesUtil.getString(com.welveto.custom.R.string.text_mode_close);
        // 第 0 项为关闭，其余项的下标即间隔秒数
        if (index > 0) {
            intervalText = index + ResourcesUtil.getString(com.welveto.custom.R.string.second);
            status = 1;
        } else {
            // Choosing Close keeps the current interval, so the command still carries a seconds
            // value alongside status 0.
            status = 0;
            index = interval;
        }
        // The text and fields change before the camera answers; a failed response for command 788
        // restores them from the backups.
        compactVideoView.setContent(intervalText);
        interval = index;
        lapseStatus = status;
        CameraHelper.setTimelapseRecordMode(camera, status, index);
        dismissDialog(dialog);
    }

    public final void onSensitivityConfirm(View view) {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
            return;
        }

        // Any position outside 0..3 just closes the dialog and sends nothing.
        int index = adapter.getSelectPosition();
        if (index < 0 || index >= 4) {
            dismissDialog(dialog);
            return;
        }

        // 列表顺序为 关闭、高、中、低，需换算成灵敏度值
        if (index == 1) {
            index = 3;
        } else if (index == 3) {
            index = 1;
        }

        sensitivity = index;
        String text = getSensitivityLabel(index);
        sensitivityView.setContent(text);
        sendParkingSettings();

        dismissDialog(dialog);
    }

    public final void setSensitivityText(int value) {
        String text = getSensitivityLabel(value);
        sensitivityView.setContent(text);
    }

    /**
     * Shows the number of hours followed by the localized hour suffix, for example 12 plus the
     * suffix.
     */
    public final void setWorkTimesText(int hours) {
        String txt_hour = ResourcesUtil.getString(com.welveto.custom.R.string.txt_hour);
        workTimesView.setContent(hours + txt_hour);
    }

    public final void onWorkTimesConfirm(View view) {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
            return;
        }

        int index = adapter.getSelectPosition();
        if (index < 0) {
            dismissDialog(dialog);
            return;
        }
        // Rows are 8h, 12h, 24h: index 0 gives (0+1)*8 = 8, index 2 gives (2+1)*8 = 24, and index
        // 1 would give 16, so it is forced to 12.
        int hours = (index + 1) * 8;
        if (index == 1) {
            hours = 12;
        }

        String txt_hour = ResourcesUtil.getString(com.welveto.custom.R.string.txt_hour);
        workTimesView.setContent(hours + txt_hour);
        workTime = hours;
        sendParkingSettings();
        dismissDialog(dialog);
    }

    /**
     * Without network the switch is put back to the opposite of the requested value with the
     * listener detached, so the rollback does not call this method again.
     */
    public final void applySwitchChange(int enabled) {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
            updateVisibility(!(enabled == 1), false);
            timeLapseSwitch.setOnCheckedChangeListener(null);
            timeLapseSwitch.setChecked(!(enabled == 1));
            timeLapseSwitch.setOnCheckedChangeListener(checkedChangeListener);
            return;
        }

        // Records the previous state so a failed set response for command 1156 can roll back.
        prevSwitchState = switchState;
        switchState = enabled;
        this.enabled = enabled;

        timeLapseSwitch.setOnCheckedChangeListener(checkedChangeListener);
        sendParkingMonitorSwitch(enabled);
    }

    /**
     * Visibility changes only while the switch is on and scene is 1, 2 or 3; otherwise the rows
     * keep their current visibility and only their texts refresh.
     */
    public final void onParkingStateUpdated() {
        if (timeLapseSwitch.isChecked()) {
            if (scene == 1 || scene == 2) {
                sensitivityView.setVisibility(scene == 1 ? View.VISIBLE : View.GONE);
                workTimesView.setVisibility(scene == 2 ? View.VISIBLE : View.GONE);
            } else if (scene == 3) {
                sensitivityView.setVisibility(View.VISIBLE);
                workTimesView.setVisibility(View.VISIBLE);
            }
        }
        setSensitivityText(sensitivity);
        setWorkTimesText(workTime);
    }

    /**
     * Maps 1, 2, 3 to low, middle, high; 0 and any other value fall back to the Close text.
     */
    public final String getSensitivityLabel(int value) {
        String label = ResourcesUtil.getString(com.welveto.custom.R.string.text_mode_close);
        if (1 == value) {
            label = ResourcesUtil.getString(com.welveto.custom.R.string.motion_detection_low);
        } else if (2 == value) {
            label = ResourcesUtil.getString(com.welveto.custom.R.string.motion_detection_middle);
        } else if (3 == value) {
            label = ResourcesUtil.getString(com.welveto.custom.R.string.motion_detection_high);
        }
        return label;
    }

    /**
     * Called from onDestroy, so the next opening starts from the last values shown here until the
     * camera replies.
     */
    public final void saveSettings() {
        PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), KEY_FLAG, scene);
        PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), KEY_SWITCH, enabled);
        PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), KEY_WORK_TIME, workTime);
        PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), KEY_SENSITIVITY, sensitivity);
        PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), KEY_LAPSE_STATUS, lapseStatus);
        PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), KEY_INTERVAL, interval);
    }

    // 获取间隔拍时间选项
    public final ArrayList<SettingData> getCompactVideoItems(final int status, final int interval) {
        ArrayList<SettingData> list = new ArrayList<>();
        list.add(new SettingData(ResourcesUtil.getString(com.welveto.custom.R.string.text_mode_close), (0 == status) ? 1 : 0));
        list.add(new SettingData("1" + ResourcesUtil.getString(com.welveto.custom.R.string.second),
                (1 == status && 1 == interval) ? 1 : 0));
        list.add(new SettingData("2" + ResourcesUtil.getString(com.welveto.custom.R.string.second),
                (1 == status && 2 == interval) ? 1 : 0));
        list.add(new SettingData("3" + ResourcesUtil.getString(com.welveto.custom.R.string.second),
                (1 == status && 3 == interval) ? 1 : 0));
        return list;
    }

    /**
     * The three rows match the index-to-hours conversion in onWorkTimesConfirm; a duration other
     * than 8, 12 or 24 leaves no row marked.
     */
    public final ArrayList<SettingData> buildWorkTimesItems(int workTimes) {
        ArrayList<SettingData> list = new ArrayList<>();
        list.add(new SettingData("8" + ResourcesUtil.getString(com.welveto.custom.R.string.txt_hour), (8 == workTimes) ? 1 : 0));
        list.add(new SettingData("12" + ResourcesUtil.getString(com.welveto.custom.R.string.txt_hour), (12 == workTimes) ? 1 : 0));
        list.add(new SettingData("24" + ResourcesUtil.getString(com.welveto.custom.R.string.txt_hour), (24 == workTimes) ? 1 : 0));
        return list;
    }

    public void showSettingWorkTimesDialog(int workTimes) {
        View dialogView = createDialogView(com.welveto.custom.R.string.device_car_parking_times,
                com.welveto.custom.R.string.device_parking_times_desc);
        ArrayList<SettingData> list = buildWorkTimesItems(workTimes);
        showListDialog(list, dialogView);

        View confirmView = dialogView.findViewById(R.id.dialog_week_time_submit);
        // The confirm button is looked up in the view returned by createDialogView, so it belongs
        // to the dialog just shown.
        confirmView.setOnClickListener(this::onWorkTimesConfirm);
    }

    /**
     * The order Close, High, Middle, Low is the one onSensitivityConfirm converts back into a
     * value.
     */
    public final ArrayList<SettingData> buildSensitivityItems(int sensitivity) {
        ArrayList<SettingData> list = new ArrayList<>();
        list.add(new SettingData(ResourcesUtil.getString(com.welveto.custom.R.string.text_mode_close),
                (0 == sensitivity) ? 1 : 0));
        list.add(new SettingData(ResourcesUtil.getString(com.welveto.custom.R.string.motion_detection_high),
                (3 == sensitivity) ? 1 : 0));
        list.add(new SettingData(ResourcesUtil.getString(com.welveto.custom.R.string.motion_detection_middle),
                (2 == sensitivity) ? 1 : 0));
        list.add(new SettingData(ResourcesUtil.getString(com.welveto.custom.R.string.motion_detection_low),
                (1 == sensitivity) ? 1 : 0));
        return list;
    }

    public void showSensitivityDialog(int sensitivity) {
        View dialogView = createDialogView(com.welveto.custom.R.string.device_car_parking_sensitivity,
                com.welveto.custom.R.string.motion_detection_mark);
        ArrayList<SettingData> list = buildSensitivityItems(sensitivity);
        showListDialog(list, dialogView);

        View confirmView = dialogView.findViewById(R.id.dialog_week_time_submit);
        confirmView.setOnClickListener(this::onSensitivityConfirm);
    }

    /**
     * Also replaces the shared listView field, so it must run before showListDialog, which fills
     * that list. A zero id skips the title or mark.
     */
    public final View createDialogView(@StringRes int titleId, @StringRes int markId) {
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_dialog_data_list, null);
        listView = (TGListView) view.findViewById(R.id.interval_list);
        SettingItemTextViewEx setting = (SettingItemTextViewEx) view.findViewById(R.id.setting_text);
        if (titleId != 0) {
            setting.setName(titleId);
        }
        if (markId != 0) {
            setting.setMark(markId);
        }
        return view;
    }

    public void showCompactVideoDialog(final int compactSwitch, final int interval) {
        // Passing 0 for both ids leaves the title and mark of the layout unchanged.
        View dialogView = createDialogView(0, 0);
        ArrayList<SettingData> list = getCompactVideoItems(compactSwitch, interval);
        showListDialog(list, dialogView);

        View confirmView = dialogView.findViewById(R.id.dialog_week_time_submit);
        confirmView.setOnClickListener(this::onCompactVideoConfirm);
    }

    /**
     * Each call replaces the adapter and dialog fields, so confirm handlers read the selection of
     * the dialog opened last.
     */
    public final void showListDialog(ArrayList<SettingData> list, View dialogView) {
        adapter = new SettingAdapter(list, this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        dialog = new TGBottomFullDialog(this, dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        View cancelView = dialogView.findViewById(R.id.dialog_week_time_cancle);
        cancelView.setOnClickListener(this::onDialogCancel);

        if (camera != null) {
            // Without a camera no click listener is set, so the marked row cannot change;
            // subtracting the header count turns the list position into the index of the data row.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                position = position - listView.getHeaderViewsCount();
                adapter.setFlag(position);
                adapter.notifyDataSetChanged();
            });
        }
    }

    public final void onDialogCancel(View view) {
        dismissDialog(dialog);
    }

    private void dismissDialog(BottomFullDialog parentDialog) {
        if (parentDialog != null) {
            parentDialog.dismiss();
        }
    }

    @Override
    public void receiveIOCtrlData(int sType, byte[] data) {
        // Reply 1159 carries the master switch as a little-endian int at offset 0; the view
        // refresh is posted through executeOnUiThread so the views are touched on the UI thread.
        if (sType == 1159) {
            enabled = Packet.byteArrayToInt_Little(data, 0);
            TGLog.d(TAG, "enabled = " + enabled);
            TGThreadPool.executeOnUiThread(this::updateSwitchState);
        } else if (sType == 791) {
            // Reply 791 carries the time-lapse status at offset 8 and the seconds at offset 12,
            // both little-endian; both also become the new backups.
            int status = Packet.byteArrayToInt_Little(data,8);
            int second = Packet.byteArrayToInt_Little(data,12);
            lapseStatus = status;
            interval = second;
            backupLapseStatus = status;
            backupInterval = second;
            // Status 0 with interval 0 is turned into interval 1 so a later Close confirm sends 1
            // second; the backups and the text posted below still use the raw reply values.
            if(lapseStatus == 0 && interval == 0){
                interval = 1;
            }
            TGThreadPool.executeOnUiThread(() -> compactVideoView.setContent(getCompactVideoText(status, second)));
        } else if (sType == 871) {
            // Reply 871 carries scene, sensitivity and duration at offsets 4, 8 and 12;
            // sensitivity and duration also become the backups for later rollback.
            scene = Packet.byteArrayToInt_Little(data, 4);
            sensitivity = Packet.byteArrayToInt_Little(data, 8);
            workTime = Packet.byteArrayToInt_Little(data, 12);
            backupSensitivity = sensitivity;
            backupWorkTime = workTime;

            TGLog.d("CarEmergencySensitivity", "get resp scene = " + scene);

            TGThreadPool.executeOnUiThread(this::onParkingStateUpdated);
        } else if (sType == 1077) {
            // Reply 1077 updates the rollback pair only when the int at offset 4 is 1; it leaves
            // enabled and the screen as they are.
            int flag = Packet.byteArrayToInt_Little(data, 4);
            TGLog.d("CarEmergencySensitivity", "get resp scene = " + flag);
            if (flag == 1) {
                int value = Packet.byteArrayToInt_Little(data, 0);
                switchState = value;
                prevSwitchState = switchState;
            }
        } else if (sType == 1) {   // CMD_SET_RESP
            // A set response names the command it answers and its result; 0 means accepted,
            // anything else restores the backed-up values.
            int cmd = CameraHelper.getSetCommand(data);
            int result = CameraHelper.getSetCommandResult(data);
            completeSend();

            if (cmd == 1156) {
                if (result == 0) {
                    prevSwitchState = switchState;
                } else {
                    // Rolling back the switch updates enabled as well and refreshes the switch
                    // without sending it again.
                    switchState = prevSwitchState;
                    enabled = switchState;
                    TGThreadPool.executeOnUiThread(this::updateSwitchState);
                }
            } else if (cmd == 788) {
                TGLog.d("CarEmergencySensitivity", "get resp scene = ");
                if (result == 0) {
                    backupInterval = interval;
                    backupLapseStatus = lapseStatus;
                } else {
                    interval = backupInterval;
                    lapseStatus = backupLapseStatus;
                }
                // The text is refreshed after either outcome, so after a failure it shows the
                // restored status and interval.
                TGThreadPool.executeOnUiThread(() -> compactVideoView.setContent(getCompactVideoText(lapseStatus, interval)));
            } else if (cmd == 868) {
                if (result == 0) {
                    backupWorkTime = workTime;
                    backupSensitivity = sensitivity;
                } else {
                    workTime = backupWorkTime;
                    sensitivity = backupSensitivity;
                    TGThreadPool.executeOnUiThread(() -> {
                        TGToast.showToast(com.welveto.custom.R.string.device_name_changed_failure);
                        setWorkTimesText(workTime);
                        setSensitivityText(sensitivity);
                    });
                }
            }
        }
    }

    /**
     * Status 0 gives the Close text whatever the interval; status 1 with interval 2 gives "2" plus
     * the seconds suffix.
     */
    public final String getCompactVideoText(final int status, final int interval) {
        String text = ResourcesUtil.getString(com.welveto.custom.R.string.text_mode_close);
        if (status != 0) {
            text = interval + ResourcesUtil.getString(com.welveto.custom.R.string.second);
        }
        return text;
    }

    /**
     * The listener is removed while setting the switch so a refresh from a reply or rollback does
     * not send the switch again.
     */
    private void updateSwitchState() {
        timeLapseSwitch.setOnCheckedChangeListener(null);
        timeLapseSwitch.setChecked(enabled == 1);
        updateVisibility(enabled == 1, false);
        timeLapseSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        // After a reconnect the same three requests as in onResume are sent again to refresh all
        // rows.
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            requestTimelapseState();
            requestParkingConfig();
            CameraHelper.getTimelapseRecordModeReq(camera);
        }
    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
            // A disconnected camera is connected first, and the requests are sent later from
            // receiveUpdateConnectStates once it reports connected.
            if (camera.isNotConnected()) {
                camera.connect();
            } else {
                requestTimelapseState();
                requestParkingConfig();
                CameraHelper.getTimelapseRecordModeReq(camera);
            }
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
    public void onDestroy() {
        super.onDestroy();
        // Saving after super.onDestroy still works because it only reads fields.
        saveSettings();
        DeviceSettingHelper.unregisterReceiver(this, settingsReceiver);
    }

    public final void onSettingsBroadcast(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("Intent_action_device_settings".equals(action)) {
            // The new settings object keeps the id of the one it replaces when this screen already
            // holds one.
            DeviceSettingsInfo newSettings = intent.getParcelableExtra("settings_ext_device_info");
            if (newSettings != null) {
                if (deviceSettingsInfo != null) {
                    newSettings.id = deviceSettingsInfo.id;
                }
                deviceSettingsInfo = newSettings;
                DeviceSettingHelper.updateSettings(null, newSettings);
            }
        }
    }
}
