/*
 * Android screen where the user turns a camera's alarm buzzer off, on, or on a timer, and picks
 * its alarm tone. On start it reads the settings and device from the intent, finds the camera and
 * its stored features, then sends I/O-control requests for buzzer state, tone capability and timer
 * tasks. Replies come in through receiveIOCtrlData and are handled on the UI thread by
 * handleIOCtrlData, which updates settingsInfo and the views. User actions go through
 * setBuzzerState for the views and sendBuzzerSetting for the device; the set reply either confirms
 * or triggers a re-read. The tone capability reply starts an HTTP query for bell audio, whose
 * result goes to AlertSoundHelper and the change-sound item.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.welveto.custom.R;
import com.blankj.utilcode.util.StringUtils;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemSwitchViewEx;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.ixdevex.icam.core.widget.dialog.BottomAlertDialog;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.AlertSoundHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.data.media.OnICameraListener;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.tg.app.LampModuleHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlertSoundActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public static final String TAG = "AlertSoundActivity";
    public static final String EXT_CUSTOM_SET = "ext_custom_set";
    public static final String EXT_AUDIO_CODECS = "ext_audio_codecs";

    /**
     * Buzzer modes, used both as the values sent to the device and as settingsInfo.buzzerOn: 0
     * off, 1 always on, 2 on by timer.
     */
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_TIMING = 2;

    public SettingItemSwitchView alertSoundSwitch;
    public SettingItemSwitchViewEx swTimingAlert;
    public SettingItemTextViewEx timesSettingItem;
    public SettingItemTextView changeSoundItem;
    public DeviceSettingsInfo settingsInfo;
    public Camera camera;
    public AlarmToneCapBean alarmToneCap;
    /**
     * Set from the tone capability reply and later replaced by refreshSelectedTone with the tone
     * SoundHelper reports as selected.
     */
    public String alarmToneId;
    public DeviceItem deviceItem;
    public DeviceFeature deviceFeature;
    public boolean timerSupported = false;
    /**
     * Raised by setAlertSwitchChecked so that checkedChangeListener ignores switch changes made by
     * code and sends nothing to the device.
     */
    public boolean suppressCheckEvent = false;
    public boolean notPromptChecked = false;
    /**
     * Holds whether the low-power confirmation dialog must still be shown; onOpenConfirmed writes
     * it.
     */
    public final AlertSoundConfig alertSoundConfig = new AlertSoundConfig();
    /**
     * Confirmation shown before turning the buzzer on for low-power devices; the positive button
     * runs onOpenConfirmed, the negative one just dismisses, and the not-prompt box records its
     * state in notPromptChecked.
     */
    public final BottomAlertDialog openDialog = new BottomAlertDialog.Builder()
            .setTitle(StringUtils.getString(R.string.alert_sound_open_dialog_title))
            .setPositiveButton(StringUtils.getString(R.string.btn_message_open), this::onOpenConfirmed)
            .setNegativeButton(StringUtils.getString(R.string.brirolin_cancel), DialogFragment::dismiss)
            .setNotPromptButton(false, this::setNotPromptEnabled)
            .build();
    /**
     * Click handler for the mode items; in the shown code it is attached to the timing item in
     * initBuzzerState, whose id takes the else branch.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Camera camera = AlertSoundActivity.this.camera;
            if (!TGDevice.getInstance().isNetwork(camera)) {
                TGToast.showToast(R.string.txt_network_anomaly);
                return;
            }

            int id = v.getId();
            // Clicking the already-checked always-on item does nothing, and a blocked bird feeder
            // stops here after its toast.
            if (id == com.tg.app.R.id.rl_alert_sound) {
                if (alertSoundSwitch.isChecked() || AlertSoundActivity.this.checkDeviceRestriction()) {
                    return;
                }
                // With the dialog still required on a low-power device, turning on waits for
                // onOpenConfirmed instead of sending now.
                if (alertSoundConfig.getAlertSoundOpenNeedDialog() && DeviceItemHelper.isLowPowerDevice(AlertSoundActivity.this.deviceItem)) {
                    openDialog.show(AlertSoundActivity.this, null);
                    return;
                }
                setBuzzerState(STATE_ON);
                sendBuzzerSetting(STATE_ON);
            } else {
                if (AlertSoundActivity.this.checkDeviceRestriction()) {
                    return;
                }
                setBuzzerState(STATE_TIMING);
                sendBuzzerSetting(STATE_TIMING);
            }

            // Overrides the visibility set by setBuzzerState, showing the times row by which item
            // was clicked.
            timesSettingItem.setVisibility(id == com.tg.app.R.id.rl_open_times ? View.VISIBLE : View.GONE);
            updateSoundViews();
        }
    };
    /**
     * Handles the user toggling the always-on switch; an unchecked switch always sends the off
     * state, a checked one may be blocked or deferred to the dialog.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (suppressCheckEvent) {
                return;
            }
            TGLog.d("compoundButton = " + checked);
            Camera camera = AlertSoundActivity.this.camera;
            if (!TGDevice.getInstance().isNetwork(camera)) {
                showToast(R.string.txt_network_anomaly);
                // Puts the switch back to where it was, since nothing was sent without a network.
                setAlertSwitchChecked(!checked);
                return;
            }

            if (!checked) {
                setBuzzerState(STATE_OFF);
                sendBuzzerSetting(STATE_OFF);
            } else if (!checkDeviceRestriction()) {
                if (alertSoundConfig.getAlertSoundOpenNeedDialog() && DeviceItemHelper.isLowPowerDevice(deviceItem)) {
                    // The switch is reset to off first so that cancelling the dialog leaves the
                    // view matching the device; confirming checks it again via setBuzzerState.
                    setAlertSwitchChecked(false);
                    openDialog.show(AlertSoundActivity.this, null);
                } else {
                    setBuzzerState(STATE_ON);
                    sendBuzzerSetting(STATE_ON);
                }
            }
        }
    };

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void initView() {
        alertSoundSwitch = findViewById(com.tg.app.R.id.rl_alert_sound);
        swTimingAlert = findViewById(com.tg.app.R.id.rl_open_times);
        timesSettingItem = findViewById(com.tg.app.R.id.rl_settings_times);
        backClickEvent();
        changeSoundItem = findViewById(com.tg.app.R.id.rl_settings_change_alert_sound);
        alertSoundSwitch.setOnCheckedChangeListener(checkedChangeListener);
        initBuzzerState();
        changeSoundItem.setOnClickListener(this::onChangeSoundClick);

        com.brirolin.base.toolkit.StringUtils.isEmpty(mTitle);

        // The timing item is shown only when the stored features report buzzer timer support.
        swTimingAlert.setVisibility(timerSupported ? View.VISIBLE : View.GONE);
        timesSettingItem.setOnClickListener(this::onTimesClick);
    }

    /**
     * Reads the settings and device from the intent, resolves the camera by uuid, registers this
     * screen as its listener and connects, then loads the first stored DeviceFeature whose uuid
     * equals the camera uid.
     */
    public final void getIntentData() {
        Intent intent = getIntent();
        settingsInfo = intent.getParcelableExtra("settings_ext_device_info");
        deviceItem = intent.getParcelableExtra("ext_device_info");
        Camera camera = null;
        if (settingsInfo != null) {
            camera = CameraHub.getInstance().getCamera(settingsInfo.uuid);
        }
        this.camera = camera;
        this.alarmToneCap = new AlarmToneCapBean(settingsInfo.uuid, false);

        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
            TGLog.d("p2p state = " + camera.isConnected());
        }

        if (camera != null) {
            deviceFeature = DeviceFeatureObjectBox.getDeviceFeature()
                .query(DeviceFeature_.uuid.equal(camera.uid))
                .build()
                .findFirst();
        }
        timerSupported = DeviceFeatureHelper.parseSupportBuzzerTimer(deviceFeature);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(com.tg.app.R.layout.activity_alert_sound);
        getIntentData();
        initView();

        if (deviceFeature != null && deviceFeature.supportAlarmTone) {
            CameraHelper.getAlarmToneCap(camera);
        }
        requestBuzzerState();
        AlertSoundHelper.getInstance().findVoiceFile(this, settingsInfo.uuid);
        //埋点上报
        LogUtils.matTrackCustomKVEvent(getBaseContext(), "event_click", "BELL");
    }

    @Override
    public void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The listener is dropped while paused and re-registered in onResume, so replies arriving
        // in between are not handled here.
        super.onPause();
        if (camera != null)
            camera.unregisterICameraListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != camera) {
            camera.registerICameraListener(this);
            // When already connected the timer task list is requested right away; otherwise
            // receiveUpdateConnectStates requests it once the connection is made.
            if (!camera.isConnected()) {
                camera.connect();
            } else {
                CameraHelper.getCMDTimerTask(camera);
            }
        }
    }

    private void onChangeSoundClick(View view) {
        openAlertSoundList();
    }

    @Override
    public void onSetupFailed() {
        TGLog.trace();
        setAlertSwitchChecked(!alertSoundSwitch.isChecked());
    }

    @Override
    public void receiveIOCtrlData(final int sessionChannel, final byte[] data) {
        // Replies are moved to the main thread because handleIOCtrlData changes views.
        runOnUiThread(() -> handleIOCtrlData(sessionChannel, data));
    }

    @Override
    public void receiveUpdateConnectStates(int connectionState) {
        TGLog.d("receiveUpdateConnectStates ====state ： " + connectionState);
        if (connectionState == Camera.CONNECTION_STATE_CONNECTED) {
            CameraHelper.getCMDTimerTask(camera);
        }
    }

    /**
     * Returns true, after a toast, when the device may not use these settings: a 4G bird feeder
     * whose service has expired, or another bird feeder without server service; any other device
     * returns false.
     */
    public final boolean checkDeviceRestriction() {
        if (DeviceHelper.is4GBirdFeederDevice(deviceItem) || (DeviceHelper.isBirdFeeder(deviceItem) && DeviceHelper.is4GDevice(deviceItem))) {
            if (DeviceHelper.is4GBirdFeederExpired(deviceItem, true)) {
                TGToast.showToast(R.string.open_sim_service);
                return true;
            }
            return false;
        }

        if (DeviceHelper.isBirdFeeder(deviceItem) && !DeviceHelper.hasBirdFeederServer(deviceItem)) {
            TGToast.showToast(R.string.open_birdfeeder_vip);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code and data other than RESULT_OK with an intent are ignored, and the
        // request code is not checked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            refreshSelectedTone();
        }
    }

    /**
     * Decides whether the change-tone row shows: hidden in local AP mode, hidden when neither
     * always-on nor timing is checked, and shown only when the features support both alarm tone
     * and buzzer.
     */
    public final void updateSoundViews() {
        if (CameraHub.getInstance().isEnableLocalApConnect()) {
            changeSoundItem.setVisibility(View.GONE);
            findViewById(com.tg.app.R.id.ll_settings_change_alert_sound).setVisibility(View.GONE);
            alertSoundSwitch.showLine(false);
            return;
        }

        if (!alertSoundSwitch.isChecked() && !swTimingAlert.getCheckImageState()) {
            hideAlertSoundSection();
            return;
        }

        if (deviceFeature != null && deviceFeature.supportAlarmTone && deviceFeature.supportBuzzer) {
            changeSoundItem.setVisibility(View.VISIBLE);
            findViewById(com.tg.app.R.id.ll_settings_change_alert_sound).setVisibility(View.VISIBLE);
            alertSoundSwitch.showLine(true);
        } else {
            hideAlertSoundSection();
        }
    }

    public final void hideAlertSoundSection() {
        alertSoundSwitch.showLine(false);
        findViewById(com.tg.app.R.id.ll_settings_change_alert_sound).setVisibility(View.GONE);
        changeSoundItem.setVisibility(View.GONE);
    }

    public final void hideToneSection() {
        changeSoundItem.setVisibility(View.GONE);
        findViewById(com.tg.app.R.id.ll_settings_change_alert_sound).setVisibility(View.GONE);
        alertSoundSwitch.showLine(false);
    }

    /**
     * Shows the description of the bell whose id equals the selected tone id; if no bell matches,
     * the row keeps its previous text.
     */
    public final void refreshSelectedTone() {
        SoundHelper soundHelper = LampModuleHelper.getSoundHelper(null);
        alarmToneId = soundHelper.getSelectAlarmTone();
        List<DeviceBellBean> list = soundHelper.getAllList();

        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(alarmToneId, list.get(i).getId())) {
                changeSoundItem.setContent(list.get(i).getDescription());
                changeSoundItem.showContent(true);
                break;
            }
        }
    }

    /**
     * Requests the cloud bell list filtered by the device's file formats and audio codecs; every
     * failure path still calls applyAlarmTones with null so a default entry is installed.
     */
    public final void queryBellAudioList(String formats, String codecs) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("file_format", formats);
        params.put("audio_format", codecs);
        params.put("volume_level", "1");
        params.put("uuid", deviceItem.uuid);
        params.put("from", "device_alarm");

        TGHttp.getInstance()
            .getBellAudioList(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ClientObserver<List<DeviceBellBean>>() {
                @Override
                public void onOtherError(String msg) {
                    hideLoading();
                    showToast(R.string.txt_network_anomaly);
                    TGLog.i(TAG, "[query][onOtherError] " + msg);
                    applyAlarmTones(null);
                }

                @Override
                public void onResponseError(int code, String msg) {
                    hideLoading();
                    showToast(R.string.txt_network_anomaly);
                    String eqString = "errorCode = " + code + " , errorInfo = " + msg;
                    TGLog.i(TAG, "[msg] " + eqString);
                    applyAlarmTones(null);
                }

                @Override
                public void onSuccess(List<DeviceBellBean> list) {
                    hideLoading();
                    applyAlarmTones(list);
                }
            });
    }

    /**
     * Builds the tone list with a local default entry with id "0" first, eagle sound for bird
     * feeders, then the server entries; for example a reply of [A, B] gives [default, A, B].
     */
    public final void applyAlarmTones(List<DeviceBellBean> list) {
        String tonename = getString(R.string.alarm_sound_default);
        if (DeviceHelper.isBirdFeeder(deviceItem)) {
            tonename = getString(R.string.eagle_sound);
        }
        List<DeviceBellBean> entityList = new ArrayList<>();
        String idTone = alarmToneId;
        Log.i("idAlarmTone", "idAlarmTone = " + idTone);

        entityList.add(new DeviceBellBean("0", tonename));
        if (list != null && list.size() > 0) {
            entityList.addAll(list);
        }

        // AlertSoundHelper receives the list and current id before refreshSelectedTone reads the
        // selection back for the row's text.
        AlertSoundHelper.getInstance().setCloudList(entityList);
        AlertSoundHelper.getInstance().setIdAlarmTone(idTone, ResourcesUtil.getString(R.string.txt_current_voice));
        AlertSoundHelper.getInstance().setSelectAlarmTone(alarmToneId);
        refreshSelectedTone();
    }

    private void onTimesClick(View view) {
        if (checkDeviceRestriction()) {
            return;
        }
        // Opens the timer schedule page through DeviceSettingHelper with the fixed request value
        // 316 and the times title.
        DeviceSettingHelper.doJump(this, 316, settingsInfo,
                deviceItem, ResourcesUtil.getString(R.string.settings_times));
    }

    /**
     * Updates views only; callers pair it with sendBuzzerSetting when the device must change. A
     * state outside 0 to 2 unchecks both items and hides the times row.
     */
    private void setBuzzerState(int state) {
        setAlertSwitchChecked(state == STATE_ON);
        swTimingAlert.setImageCheckState(state == STATE_TIMING);
        timesSettingItem.setVisibility(state == STATE_TIMING ? View.VISIBLE : View.GONE);
        updateSoundViews();
    }

    // asks the device for its current buzzer state
    public final void requestBuzzerState() {
        if (camera != null) {
            camera.sendIOCtrl(32822, new byte[8]);
        }
    }

    /**
     * Sets the views from the state passed in the intent, before the device reply from
     * requestBuzzerState arrives.
     */
    public final void initBuzzerState() {
        setAlertSwitchChecked(settingsInfo.buzzerOn == STATE_ON);
        swTimingAlert.setImageCheckState(settingsInfo.buzzerOn == STATE_TIMING);
        swTimingAlert.setOnClickListener(itemClickListener);
        updateSoundViews();
    }

    /**
     * Stores the new state in settingsInfo before the reply arrives; if the set reply reports
     * failure, handleIOCtrlData re-reads the real state to correct both the field and the views.
     * Nothing happens without a camera.
     */
    public final void sendBuzzerSetting(int buzzerOn) {
        if (camera != null) {
            startSendui();
            settingsInfo.buzzerOn = buzzerOn;
            camera.sendIOCtrl(32824, AVIOCTRLDEFs.Tcis_SetBuzzerReq.parseContent(buzzerOn));
        }
    }

    public final void handleIOCtrlData(int type, byte[] data) {
        // The byte at offset 4 is taken as the buzzer mode, applied to the views and broadcast.
        if (type == 32823) {
            byte state = Packet.byteArrayToByte_Little(data, 0x04);
            settingsInfo.buzzerOn = state;
            TGLog.d(TAG, "TCI_CMD_GET_BUZZER_RESP state = " + state);
            setBuzzerState(state);
            completeSend();
            sendUpdateSettingBroadcast(settingsInfo);
        } else if (type == 32825) {
            // Result 0 means success and broadcasts the stored settings; any other value shows a
            // failure toast and asks the device for its actual state.
            byte result = Packet.byteArrayToByte_Little(data, 0x00);
            TGLog.d(TAG, "TCI_CMD_SET_BUZZER_RESP result = " + result);
            showToast(result == 0 ? R.string.setting_success : R.string.setting_fail);
            completeSend();
            if (result == 0) {
                sendUpdateSettingBroadcast(settingsInfo);
            } else {
                requestBuzzerState();
            }
        } else if (type == 1053) {
            TGLog.d("TCI_CMD_GET_ALARMTONE_CAP_RESP");
            // The capability bean parses the reply, and the tone id is read as a little-endian int
            // at offset 28.
            alarmToneCap.receiveIOCtrlData(data);
            alarmToneId = String.valueOf(Packet.byteArrayToInt_Little(data, 28));

            // A device reporting no audio codecs has no tone choice, so the tone row is hidden
            // instead of querying the server.
            if (alarmToneCap.nSupportedAudioCodecs > 0) {
                queryBellAudioList(alarmToneCap.strFormats.toString(), alarmToneCap.strCodecs.toString());
            } else {
                TGThreadPool.executeOnUiThread(this::hideToneSection);
            }
        } else if (type == 1163) {
            // timer task list: count the entries that are enabled
            int size = (data != null && data.length >= 8) ? Packet.byteArrayToInt_Little(data, 4) : 0;
            TGLog.d(TAG, "DoubleLightActivity.receiveIOCtrlData.size = " + size);
            int selectedCount = 0;
            // Entries start at offset 8 after the count at offset 4; each begins with its own
            // length, and a short equal to 1 at offset 12 marks it enabled.
            int pointer = 8;
            for (int index = 0; index < size; index++) {
                // An entry needs at least 14 bytes left to read its length and flag; for example
                // with 48 bytes and two 20-byte entries, pointer moves 8, 28, 48 and both are
                // checked.
                if (data.length - pointer < 14) {
                    break;
                }
                int entryLength = Packet.byteArrayToInt_Little(data, pointer);
                if (Packet.byteArrayToShort_Little(data, pointer + 12) == 1) {
                    selectedCount++;
                }
                // The flag is counted before this check, so an entry with a zero, negative or too
                // large length still counts but ends the walk.
                if (entryLength <= 0 || entryLength > data.length - pointer) {
                    break;
                }
                pointer += entryLength;
            }

            int finalCount = selectedCount;
            TGThreadPool.executeOnUiThread(() -> updateTimesMark(finalCount));
        }
    }

    /**
     * A positive count shows the number of enabled timer entries in dark gray; zero shows the
     * not-selected text in the tip color.
     */
    public final void updateTimesMark(int selectedCount) {
        if (selectedCount > 0) {
            String content = ResourcesUtil.getString(R.string.time_action_selected_count, selectedCount);
            timesSettingItem.setMark(content);
            timesSettingItem.setMarkColor(ResourcesUtil.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        } else {
            timesSettingItem.setMark(R.string.not_select_times);
            timesSettingItem.setMarkColor(ResourcesUtil.getResources().getColor(R.color.about_version_news_tips_bg));
        }
    }

    public final void setNotPromptEnabled(boolean checked) {
        notPromptChecked = checked;
    }

    /**
     * Checking the not-prompt box before confirming turns the dialog off for later openings.
     */
    public final void onOpenConfirmed(BottomAlertDialog dialog) {
        dialog.dismiss();
        setBuzzerState(STATE_ON);
        sendBuzzerSetting(STATE_ON);
        alertSoundConfig.setAlertSoundOpenNeedDialog(!notPromptChecked);
    }

    /**
     * Passes the settings, uuid, title and parsed tone capability to the tone list; its OK result
     * triggers refreshSelectedTone in onActivityResult.
     */
    public final void openAlertSoundList() {
        Intent intent = new Intent(this, AlertSoundListActivity.class);
        intent.putExtra("settings_ext_device_info", settingsInfo);
        intent.putExtra("camera_ext_uuid", settingsInfo.uuid);
        intent.putExtra("device_setting_item_title", mTitle);
        intent.putExtra("ext_alarm_tone_cap_bean", alarmToneCap);
        startActivityForResult(intent, 0);
    }

    public final void setAlertSwitchChecked(boolean checked) {
        suppressCheckEvent = true;
        alertSoundSwitch.setChecked(checked);
        suppressCheckEvent = false;
    }
}
