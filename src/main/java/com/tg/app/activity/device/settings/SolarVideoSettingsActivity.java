/*
 * Shows and edits a camera's recording mode, recording stream and maximum awake time, sends each
 * change to the device, and rolls the screen back if the device rejects it. onCreate loads the
 * newest DeviceSettingsInfo for the uuid in the intent and looks up the camera and its feature
 * record. It then builds the two lists and fills them from those settings. Each edit saves the
 * current value in a last* field, applies the new value to the select* field and the UI, and sends
 * an IO control command. receiveIOCtrlData then either commits the select* values into
 * deviceSettingsInfo and broadcasts them, or restores the last* values; a disconnect or setup
 * failure also restores all three.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.zaldefen.view.SettingItemTextView;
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
import com.tg.app.widget.BottomSheetListDialog;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class SolarVideoSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener{

    public final ArrayList<SettingData> timesList = new ArrayList<>();
    public final ArrayList<SettingData> streamList = new ArrayList<>();
    public DeviceSettingsInfo deviceSettingsInfo;
    public DeviceFeature deviceFeature;
    public SettingItemTextView videoModeItem;
    public SettingAdapter timesAdapter;
    public SettingAdapter streamAdapter;
    public int selectRecordType = 3;
    public int lastSelectRecordType = 0;
    public byte selectRecordStream = 0;
    public byte lastSelectRecordStream = 0;
    public int selectWakeMaxTime = 10;
    public int lastSelectWakeMaxTime = 10;
    protected BottomSheetListDialog bottomSheetListDialog;
    /**
     * Stays null when there is no settings info or the hub has no camera for the uuid.
     */
    public Camera camera;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
        setContentView(com.tg.app.R.layout.activity_solar_video_settings);
        hideActionBar();
        // The intent copy is replaced by the newest stored settings for the same uuid when one
        // exists, and kept otherwise.
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        if(null != deviceSettingsInfo){
            DeviceSettingsInfo info = DeviceSettingHelper.getLatestDeviceSettingsInfo(deviceSettingsInfo.uuid);
            if(null != info){
                deviceSettingsInfo = info;
            }
        }
        // Both lookups need the uuid, so both are null when no settings info arrived.
        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().getCamera(deviceSettingsInfo.uuid);
        deviceFeature = deviceSettingsInfo == null ? null : DeviceFeatureObjectBox.queryDeviceFeature(deviceSettingsInfo.uuid);
        if(null != camera){
            // Registering lets device replies reach receiveIOCtrlData; onPause and onResume later
            // pair an unregister with a register.
            camera.registerICameraListener(this);
            // A connection is only started when there are settings to show.
            if(camera.isNotConnected() && hasDeviceSettingsInfo()){
                camera.connect();
            }
        }
        // initView must run first: initData calls notifyDataSetChanged on the adapters and
        // setContent on videoModeItem, and initView is what creates them.
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(null != camera){
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(null != camera){
            camera.registerICameraListener(this);
        }
    }

    @Override
    public void initView() {
        backClickEvent();
        videoModeItem = findViewById(com.tg.app.R.id.settings_video_mode);
        findViewById(com.tg.app.R.id.rl_settings_video_mode).setOnClickListener(this::onVideoModeClick);
        findViewById(com.tg.app.R.id.tv_video_times).setOnClickListener(this::onRecordTimeTipClick);
        findViewById(com.tg.app.R.id.tv_video_limpid).setOnClickListener(this::onVideoLimpidTipClick);
        initTimesList();
        initStreamList();
        // The stream row is hidden for car devices. Otherwise it is hidden only when the camera's
        // feature record exists and has recordConf false; a missing record leaves it visible.
        if(hasDeviceSettingsInfo() && deviceSettingsInfo.isCar){
            findViewById(com.tg.app.R.id.rl_video_limpid).setVisibility(View.GONE);
        }else {
            Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
            if(null != camera){
                // This queries by camera.uid rather than reusing the deviceFeature field loaded by
                // uuid in onCreate.
                DeviceFeature deviceFeature = deviceFeatureBox.query(DeviceFeature_.uuid.equal(camera.uid)).build().findFirst();
                if(null != deviceFeature){
                    if(!deviceFeature.recordConf){
                        findViewById(com.tg.app.R.id.rl_video_limpid).setVisibility(View.GONE);
                    }
                }
            }
        }
        // Without settings info the nosdcardlayout view is shown and the stream row hidden, and
        // initData leaves both lists empty.
        if(!hasDeviceSettingsInfo()){
            findViewById(com.tg.app.R.id.nosdcardlayout).setVisibility(View.VISIBLE);
            findViewById(com.tg.app.R.id.rl_video_limpid).setVisibility(View.GONE);
        }
    }

    private void showTipDialog(String title, String message){
        new TGAlertDialog(SolarVideoSettingsActivity.this).builder().setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.sure,null).show();
    }

    private void onVideoLimpidTipClick(View view) {
        String title = getString(R.string.text_video_limpid);
        String message = getString(R.string.text_dlaglog_content1);
        showTipDialog(title, message);
    }

    private void onRecordTimeTipClick(View view) {
        String title = getString(R.string.event_record_time);
        String message = getString(R.string.text_dlaglog_content2);
        showTipDialog(title, message);
    }

    private void onVideoModeClick(View view) {
        showSettingsBottomSheet();
    }

    public final void initTimesList() {
        timesAdapter = new SettingAdapter(timesList,this);
        timesAdapter.setCustomText(true);
        timesAdapter.setItemTextSize(14);
        timesAdapter.setMarkTextSize(10);
        ListView timesListView = findViewById(com.tg.app.R.id.settings_list_times);
        timesListView.setAdapter(timesAdapter);
        timesListView.setOnItemClickListener(this::onTimesItemClick);
    }

    /**
     * Positions follow the order in initTimesData: 0 sends 10, 1 sends 20 and 2 sends 60. Any
     * other position does nothing after startSendui.
     */
    public final void onTimesItemClick(AdapterView<?> parent, View view, int position, long id) {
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

    public final void initStreamList() {
        streamAdapter = new SettingAdapter(streamList,this);
        streamAdapter.setCustomText(true);
        streamAdapter.setItemTextSize(14);
        streamAdapter.setMarkTextSize(10);
        ListView mStreamList = findViewById(com.tg.app.R.id.settings_list_limpid);
        mStreamList.setAdapter(streamAdapter);
        mStreamList.setOnItemClickListener(this::onStreamItemClick);
    }

    /**
     * The row position is sent as the stream byte, so stream values are indexes into the
     * resolution list built in initStreamData. For example, tapping the second row sends 1.
     */
    public final void onStreamItemClick(AdapterView<?> parent, View view, int position, long id) {
        startSendui();
        setVideoStream((byte) position);
    }

    /**
     * The three labels are added in the same order onTimesItemClick maps positions. The stored
     * awake time flags one entry: 10 the first, 20 the second, 60 the third; any other value flags
     * none.
     */
    public final void initTimesData() {
        SettingData time10s = new SettingData(getString(R.string.text_times_1), null, 0);
        SettingData time20s = new SettingData(getString(R.string.text_times_2), null, 0);
        SettingData time30s = new SettingData(getString(R.string.text_times_3), null, 0);
        timesList.add(time10s);
        timesList.add(time20s);
        timesList.add(time30s);

        selectWakeMaxTime = deviceSettingsInfo.max_awake_time;
        lastSelectWakeMaxTime = deviceSettingsInfo.max_awake_time;
        TGLog.d("录像设置", String.valueOf(deviceSettingsInfo.max_awake_time));
        if(deviceSettingsInfo.max_awake_time == 10){
            time10s.setFlag(1);
        } else if(deviceSettingsInfo.max_awake_time == 20){
            time20s.setFlag(1);
        } else if(deviceSettingsInfo.max_awake_time == 60){
            time30s.setFlag(1);
        }
        timesAdapter.notifyDataSetChanged();
    }

    /**
     * Sets flag 1 on the given position and 0 on every other entry; a position outside the list
     * clears them all.
     */
    private void markSelected(ArrayList<SettingData> mList, int position) {
        for (int i=0; i < mList.size(); i++) {
            if (i == position) {
                mList.get(i).setFlag(1);
            } else {
                mList.get(i).setFlag(0);
            }
        }
    }

    /**
     * With no network the pending-send UI is closed and a toast shown, and no state changes. The
     * request carries both the new record type and the current stream, so mode and stream share
     * one command and one reply. For example, mode 1 with stream 0 sends parseContent(0, 1, 0),
     * and mode 2 also hides the times row.
     */
    public void setVideoMode(int mode) {
        if(!TGDevice.getInstance().isNetwork(camera)){
            completeSend();
            TGToast.showToast(R.string.txt_network_anomaly);
            return;
        }
        findViewById(com.tg.app.R.id.rl_video_times).setVisibility((mode == 2) ? View.GONE : View.VISIBLE);
        lastSelectRecordType = selectRecordType;
        updateRecordType(mode);
        camera.sendIOCtrl(Camera.IOTYPE_SET_RECORD_MODE, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0,
                selectRecordType,
                selectRecordStream));
    }

    /**
     * Uses the same command as setVideoMode, sending the new stream together with the current
     * record type.
     */
    public void setVideoStream(byte stream) {
        if(!TGDevice.getInstance().isNetwork(camera)){
            completeSend();
            TGToast.showToast(R.string.txt_network_anomaly);
            return;
        }
        lastSelectRecordStream = selectRecordStream;
        updateRecordStream(stream);
        camera.sendIOCtrl(Camera.IOTYPE_SET_RECORD_MODE, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0,
                selectRecordType,
                selectRecordStream));
    }

    /**
     * Saves the confirmed time first so a failed reply can restore it, then sends the newly
     * applied selectWakeMaxTime.
     */
    public void setMaxAwakeTime(int time) {
        if(!TGDevice.getInstance().isNetwork(camera)){
            completeSend();
            TGToast.showToast(R.string.txt_network_anomaly);
            return;
        }
        lastSelectWakeMaxTime = selectWakeMaxTime;
        updateMaxAwakeTime(time);
        camera.sendIOCtrl(TciCmd.TCI_CMD_SET_MAX_AWAKE_TIME, AVIOCTRLDEFs.SMsgAVIoctrlGetMaxAwakeTimeReq.parseContent(selectWakeMaxTime));
    }

    /**
     * Whatever the argument's name, it becomes selectRecordType. Callers pass either a new mode or
     * the saved last value when rolling back.
     */
    private void updateRecordType(int lastSelectRecordType) {
        selectRecordType = lastSelectRecordType;
        updateVideoModeText(lastSelectRecordType);
        TGLog.d("TG_","lastSelectRecordType"+lastSelectRecordType+", mSelectRecordType = "+selectRecordType);
    }

    /**
     * Like updateRecordType, the argument becomes the current stream, and the matching list row is
     * flagged.
     */
    private void updateRecordStream(byte lastSelectRecordStream) {
        selectRecordStream = lastSelectRecordStream;
        TGLog.d("TG_","lastSelectRecordStream"+lastSelectRecordStream+", mSelectRecordStream = "+selectRecordStream);
        markSelected(streamList, selectRecordStream);
        streamAdapter.notifyDataSetChanged();
    }

    /**
     * Maps seconds to rows: 10→0, 20→1, 60→2. 0 passes index 3, past the three entries, so every
     * row is unflagged; other values keep the existing flags.
     */
    private void updateMaxAwakeTime(int lastSelectWakeMaxTime) {
        selectWakeMaxTime = lastSelectWakeMaxTime;
        TGLog.d("TG_","lastSelectWakeMaxTime"+lastSelectWakeMaxTime+", mSelectWakeMaxTime = "+selectWakeMaxTime);
        if(selectWakeMaxTime == 10){
            markSelected(timesList, 0);
        }else if(selectWakeMaxTime == 20){
            markSelected(timesList, 1);
        }else if(selectWakeMaxTime == 60){
            markSelected(timesList, 2);
        }else if(selectWakeMaxTime == 0){
            markSelected(timesList, 3);
        }
        timesAdapter.notifyDataSetChanged();
    }

    /**
     * Seeds both select and last fields from the stored settings, so nothing rolls back until an
     * edit is sent.
     */
    private void initData() {
        if(hasDeviceSettingsInfo()){
            selectRecordType = deviceSettingsInfo.recordType;
            lastSelectRecordType = selectRecordType;
            updateVideoModeText(selectRecordType);
            initTimesData();
            initStreamData();
        }
    }

    private boolean hasDeviceSettingsInfo() {
        return null != deviceSettingsInfo;
    }

    public final void initStreamData() {
        // The labels come from the device feature record, and the entry whose index equals
        // recordStream is flagged. For example, recordStream 1 flags the second label.
        List<String> streamArray = DeviceFeatureHelper.getResolution(deviceFeature);
        selectRecordStream = deviceSettingsInfo.recordStream;
        lastSelectRecordStream = deviceSettingsInfo.recordStream;
        for (int i=0; i<streamArray.size(); i++) {
            String stream = streamArray.get(i);
            SettingData resolution = new SettingData(stream, (i == deviceSettingsInfo.recordStream) ? 1 : 0);
            streamList.add(resolution);
        }
        streamAdapter.notifyDataSetChanged();
    }

    /**
     * Created on first use and reused on later opens.
     */
    private BottomSheetListDialog getBottomSheetDialog(){
        if(null == bottomSheetListDialog){
            bottomSheetListDialog = new BottomSheetListDialog(this, "from_solar_video_mode");
            bottomSheetListDialog.setCanceledOnTouchOutside(true);
            bottomSheetListDialog.setCancelable(true);
        }
        return bottomSheetListDialog;
    }

    /**
     * Item ids 10 and 12 are mapped to modes in onBottomSheetItemSelected. The checked state
     * reflects the confirmed deviceSettingsInfo.recordType, not a pending selectRecordType.
     */
    public void showSettingsBottomSheet(){
        List<BottomSheetListDialog.BottomSheetItem> items = new ArrayList<>();
        items.add(new BottomSheetListDialog.BottomSheetItem(10, 0,
                getResources().getString(R.string.settings_night_vision_auto),
                getResources().getString(R.string.txt_video_mode_auto_tip),
                (hasDeviceSettingsInfo() && deviceSettingsInfo.recordType == 3)));
        items.add(new BottomSheetListDialog.BottomSheetItem(12, 0,
                getResources().getString(R.string.text_mode_2),
                getResources().getString(R.string.event_record_tip),
                (hasDeviceSettingsInfo() && deviceSettingsInfo.recordType == 1)));

        CameraBottomSheetDialogHelper.showSettingsBottomSheet(getBottomSheetDialog(), items, this::onBottomSheetItemSelected);
    }

    /**
     * Id 10 sends mode 3 and id 12 sends mode 1; other ids are ignored.
     */
    public final void onBottomSheetItemSelected(int itemId, String itemText, int index) {
        switch (itemId) {
            case 10:
                setVideoMode(3);
                break;
            case 12:
                setVideoMode(1);
                break;
            default:
                break;
        }
    }

    /**
     * Modes 3, 1 and 2 each set a label, and any other value keeps the current text. The times row
     * is hidden only for mode 2.
     */
    public final void updateVideoModeText(int mode) {
        if (mode == 3) {
            videoModeItem.setContent(R.string.settings_night_vision_auto);
        } else if (mode == 1) {
            videoModeItem.setContent(R.string.text_mode_2);
        } else if (mode == 2) {
            videoModeItem.setContent(R.string.text_mode_1);
        }
        findViewById(com.tg.app.R.id.rl_video_times).setVisibility((mode == 2) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void receiveIOCtrlData(int avChannel, byte[] data) {
        // Replies on channel 785 answer setVideoMode and setVideoStream. The pending-send UI is
        // closed here before the outcome is handled, and result 0 commits.
        if(avChannel == 785){
            // result code of the video mode response
            byte result = data[3];
            TGLog.d("TG_","type"+avChannel+", result = "+result);
            completeSend();
            if(result == 0){
                runOnUiThread(() -> onVideoModeSaved());
            }else {
                TGThreadPool.executeOnUiThread(() -> handleSetVideoModeFailed());
            }
        }else  if(avChannel == 1){
            // Channel 1 replies hold a little-endian command at offset 0 and a result at offset 4.
            // Only command 1066, the awake time reply, is handled; its handlers close the
            // pending-send UI themselves.
            int cmd = Packet.byteArrayToInt_Little(data, 0);
            int result = Packet.byteArrayToInt_Little(data, 4);
            if(cmd == 1066){
                TGLog.d("TG_","mDeviceSettingsInfo.deviceStatus=========result ="+result);
                if(result == 0){
                    runOnUiThread(() -> onMaxAwakeTimeSaved());
                }
                else {
                    TGThreadPool.executeOnUiThread(() -> handleSetWakeTimeFailed());
                }
            }
        }
    }

    /**
     * Type and stream are restored together because they went out in the same request.
     */
    private void handleSetVideoModeFailed() {
        TGToast.showToast(R.string.setting_fail);
        updateRecordType(lastSelectRecordType);
        updateRecordStream(lastSelectRecordStream);
    }

    /**
     * Updates last* to match, so a later disconnect does not roll back values the device accepted.
     */
    private void onVideoModeSaved() {
        deviceSettingsInfo.recordType = selectRecordType;
        deviceSettingsInfo.recordStream = selectRecordStream;
        lastSelectRecordType = selectRecordType;
        lastSelectRecordStream = selectRecordStream;
        sendUpdateSettingBroadcast(deviceSettingsInfo);
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TGLog.d("TG_","===mDeviceSettingsInfo.deviceStatus = "+state);
        if(state == Camera.CONNECTION_STATE_DISCONNECTED){
            TGThreadPool.executeOnUiThread(() -> restoreSettings());
        }
    }

    @Override
    public void onSetupFailed() {
        TGThreadPool.executeOnUiThread(() -> restoreSettingsAfterSetupFailure());
    }

    /**
     * Rolls all three settings back to their last confirmed values, the same steps as
     * restoreSettings.
     */
    public final void restoreSettingsAfterSetupFailure() {
        updateRecordType(lastSelectRecordType);
        updateRecordStream(lastSelectRecordStream);
        updateMaxAwakeTime(lastSelectWakeMaxTime);
    }

    private void restoreSettings() {
        updateRecordType(lastSelectRecordType);
        updateRecordStream(lastSelectRecordStream);
        updateMaxAwakeTime(lastSelectWakeMaxTime);
    }

    private void handleSetWakeTimeFailed() {
        completeSend();
        TGToast.showToast(R.string.setting_fail);
        updateMaxAwakeTime(lastSelectWakeMaxTime);
    }

    /**
     * Stores the accepted time in deviceSettingsInfo and in lastSelectWakeMaxTime, then passes the
     * info to sendUpdateSettingBroadcast.
     */
    private void onMaxAwakeTimeSaved() {
        completeSend();
        deviceSettingsInfo.max_awake_time = selectWakeMaxTime;
        lastSelectWakeMaxTime = selectWakeMaxTime;
        sendUpdateSettingBroadcast(deviceSettingsInfo);
    }

}
