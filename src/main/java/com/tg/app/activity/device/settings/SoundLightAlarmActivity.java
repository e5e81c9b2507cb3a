/*
 * A settings screen that reads, edits and writes a camera's sound/light alarm config over the
 * camera's IO-control channel, and resolves the alarm tone label through an HTTP bell-list query.
 * Startup fills local defaults and then either connects the camera or requests the config and the
 * alarm-tone capability; replies reach handleIoCtrl on the UI thread. Each edit copies the
 * confirmed `config`, shows the change at once, sends it and keeps it in `pendingConfig`. The copy
 * becomes `config` only when the set reply reports success, and the config is re-read after every
 * set reply. The voice, duration and plan sub-screens return their choices through
 * onActivityResult.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemView;
import com.ixdevex.icam.data.common.model.device.Time;
import com.ixdevex.icam.data.common.model.device.TimeRange;
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode;
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig;
import com.ixdevex.icam.data.deviceconfig.work.model.WorkTask;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.camera.TciCmdSoundLightAlarm;
import com.tg.app.helper.AlertSoundHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.data.media.OnICameraListener;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Receives camera IO-control replies and connection-state changes as an OnICameraListener; IO
 * replies are posted to the UI thread before they touch fields or views.
 */
public class SoundLightAlarmActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    /**
     * Intent extra keys shared with the voice, duration and plan sub-screens; this class reads
     * back the voice id, index and label and the duration index and label.
     */
    public static final String EXT_SOUND_LIGHT_ALARM_DURATION_INDEX = "ext_sound_light_alarm_duration_index";
    public static final String EXT_SOUND_LIGHT_ALARM_DURATION_LABEL = "ext_sound_light_alarm_duration_label";
    public static final String EXT_SOUND_LIGHT_ALARM_ENABLED = "ext_sound_light_alarm_enabled";
    public static final String EXT_SOUND_LIGHT_ALARM_MODE_INDEX = "ext_sound_light_alarm_mode_index";
    public static final String EXT_SOUND_LIGHT_ALARM_MODE_LABEL = "ext_sound_light_alarm_mode_label";
    public static final String EXT_SOUND_LIGHT_ALARM_PLAN_END = "ext_sound_light_alarm_plan_end";
    public static final String EXT_SOUND_LIGHT_ALARM_PLAN_LABEL = "ext_sound_light_alarm_plan_label";
    public static final String EXT_SOUND_LIGHT_ALARM_PLAN_START = "ext_sound_light_alarm_plan_start";
    public static final String EXT_SOUND_LIGHT_ALARM_PLAN_TYPE = "ext_sound_light_alarm_plan_type";
    public static final String EXT_SOUND_LIGHT_ALARM_PLAN_WEEK_SELECTS = "ext_sound_light_alarm_plan_week_selects";
    public static final String EXT_SOUND_LIGHT_ALARM_VOICE_ID = "ext_sound_light_alarm_voice_id";
    public static final String EXT_SOUND_LIGHT_ALARM_VOICE_INDEX = "ext_sound_light_alarm_voice_index";
    public static final String EXT_SOUND_LIGHT_ALARM_VOICE_LABEL = "ext_sound_light_alarm_voice_label";
    public static final String SOUND_LIGHT_TAG = "SoundLightTag";
    /**
     * REQUEST_VOICE is also used when opening AlertSoundListActivity, so both tone pickers return
     * through the same result branch.
     */
    public static final int REQUEST_VOICE = 1001;
    public static final int REQUEST_DURATION = 1002;
    public static final int REQUEST_PLAN = 1003;


    /**
     * Timestamp format for debug log lines, for example "14:03:07.125".
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    public SettingItemSwitchView enableSwitch;
    public View enabledContent;
    public TextView tipView;
    public SettingItemView modeSoundItem;
    public SettingItemView modeLightItem;
    public SettingItemView modeSoundLightItem;
    public SettingItemTextView voiceItem;
    public SettingItemTextView durationItem;
    public SettingItemTextView planItem;
    public View debugPanel;
    public TextView debugToggle;
    public TextView debugLogView;
    public ScrollView debugScroll;

    public DeviceItem deviceItem;
    public DeviceSettingsInfo settingsInfo;
    public AlarmToneCapBean alarmToneCap;
    public Camera camera;

    /**
     * Set while a capability request (command 1052) is outstanding, so requestAlarmToneCap sends
     * no duplicate.
     */
    public boolean capRequesting;
    /**
     * Set when the tone list page should open as soon as the capability reply and label lookup
     * finish.
     */
    public boolean openingAlarmTone;
    public boolean debugVisible;
    /**
     * True only inside refreshSwitch, so the switch listener can tell a programmatic setChecked
     * from a user tap.
     */
    public boolean updatingSwitch;

    /**
     * "0" is the id that applyVoiceLabel gives the default tone entry at the head of the list.
     */
    public String selectedVoiceId = "0";
    public String selectedVoiceLabel;
    public int voiceIndex;
    /**
     * UI duration index 3 is continuous, which maps to a device duration of 0.
     */
    public int durationIndex = 3;
    public String durationLabel;
    public String planText;

    public boolean alarmEnabled;
    /**
     * UI mode index 0, 1 or 2 (sound, light, sound and light), mapped to device modes 1, 2 and 3.
     */
    public int modeIndex;

    /**
     * `config` is the last config confirmed by the device; `pendingConfig` is the copy that was
     * sent and is waiting for its set reply.
     */
    public TciCmdSoundLightAlarm.SoundLightAlarmConfig config = new TciCmdSoundLightAlarm.SoundLightAlarmConfig();
    public TciCmdSoundLightAlarm.SoundLightAlarmConfig pendingConfig;

    /**
     * Rolling in-screen log text, trimmed to MAX_LOG_LENGTH characters by appendLog.
     */
    public final StringBuilder debugLog = new StringBuilder();

    /**
     * Holds the HTTP label subscriptions, which onDestroy disposes so no result is applied to a
     * destroyed screen.
     */
    private final CompositeDisposable labelDisposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the camera must be looked up before the views are used, and the views
        // must exist before loadDefaultState, because it ends in refreshUi, which touches every
        // view.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_sound_light_alarm);
        initIntentData();
        initToolbar();
        initView();
        loadDefaultState();
        initStateFromDevice();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A capability reply that arrives while paused is lost, so onResume may ask again.
        capRequesting = false;
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first start, initStateFromDevice has already sent both requests, so here the config
        // request goes out a second time while the capability request is skipped because
        // capRequesting is still set.
        if (camera != null) {
            camera.registerICameraListener(this);
            if (!camera.isConnected()) {
                camera.connect();
            } else {
                requestAlarmConfig();
                requestAlarmToneCap();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dispose outstanding label requests before the base teardown.
        labelDisposables.clear();
        super.onDestroy();
    }

    @Override
    public void onSetupFailed() {
        logError("[onSetupFailed] timeout while waiting set response");
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // handleIoCtrl updates fields and views, so the reply is moved onto the UI thread first.
        TGThreadPool.executeOnUiThread(() -> handleIoCtrl(type, data));
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        logInfo("[receiveUpdateConnectStates] state=" + state);
        // 2: connected
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            capRequesting = false;
            requestAlarmConfig();
            requestAlarmToneCap();
        }
    }

    public final void initToolbar() {
        ((TextView) findViewById(R.id.device_name)).setText(com.welveto.custom.R.string.sound_light_alarm_title);
        backClickEvent();
    }

    @Override
    public void initView() {
        enableSwitch = findViewById(R.id.rl_sound_light_alarm_switch);
        enabledContent = findViewById(R.id.layout_sound_light_alarm_enabled_content);
        tipView = findViewById(R.id.tv_sound_light_alarm_tip);
        modeSoundItem = findViewById(R.id.item_alarm_mode_sound);
        modeLightItem = findViewById(R.id.item_alarm_mode_light);
        modeSoundLightItem = findViewById(R.id.item_alarm_mode_sound_light);
        voiceItem = findViewById(R.id.rl_sound_light_alarm_voice);
        durationItem = findViewById(R.id.rl_sound_light_alarm_duration);
        planItem = findViewById(R.id.rl_sound_light_alarm_plan);
        debugPanel = findViewById(R.id.layout_sound_light_debug_panel);
        debugToggle = findViewById(R.id.tv_sound_light_debug_toggle);
        debugLogView = findViewById(R.id.tv_sound_light_debug_log);
        debugScroll = findViewById(R.id.scroll_sound_light_debug_log);

        // The debug panel and its toggle start hidden; updateDebugPanel switches the panel when
        // debugVisible changes.
        debugPanel.setVisibility(View.GONE);
        debugToggle.setVisibility(View.GONE);

        // The switch listener checks updatingSwitch, so refreshSwitch can set the state without
        // sending a config.
        enableSwitch.setOnCheckedChangeListener(this::onSwitchChecked);
        modeSoundItem.setOnClickListener(this::onModeSoundClick);
        modeLightItem.setOnClickListener(this::onModeLightClick);
        modeSoundLightItem.setOnClickListener(this::onModeSoundLightClick);
        voiceItem.setOnClickListener(this::onVoiceClick);
        durationItem.setOnClickListener(this::onDurationClick);
        planItem.setOnClickListener(this::onPlanClick);
    }

    public final void loadDefaultState() {
        // Defaults are alarm off, device mode 2, continuous duration and a single every-day plan.
        // Because enable is 0 and applyMode is true, applyConfigToUi takes the mode from modeIndex
        // (initially 0) instead of config.mode, so the sound item is the one shown as checked.
        config.enable = 0;
        config.mode = 2;
        config.duration = 0;
        config.planCount = 1;
        // 0x7F sets all seven day bits, Monday through Sunday, and 00:00 to 23:59 is the span that
        // isWholeDayPlan treats as whole day.
        config.plans[0] = buildPlan(true, 0x7F, 0, 0, 23, 59);
        selectedVoiceLabel = getString(com.welveto.custom.R.string.alarm_sound_default);
        durationLabel = getString(durationLabelRes(durationIndex));
        // applyConfigToUi recomputes planText from the config just below.
        planText = "";
        applyConfigToUi(config, true);
    }

    public final void initIntentData() {
        // Both parcelables can be missing. The camera is looked up by the settings uuid first and
        // falls back to the device item's uuid.
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        alarmToneCap = new AlarmToneCapBean(settingsInfo == null ? "" : settingsInfo.uuid, false);
        if (settingsInfo != null) {
            camera = CameraHub.getInstance().getCamera(settingsInfo.uuid);
        }
        if (camera == null && deviceItem != null) {
            camera = CameraHub.getInstance().getCamera(deviceItem.uuid);
        }
        if (settingsInfo != null) {
            // Tone file lookup is started only when the settings info carries a uuid.
            AlertSoundHelper.getInstance().findVoiceFile(this, settingsInfo.uuid);
        }
        logInfo("[initIntentData] camera=" + camera + ", deviceUuid=" + (settingsInfo == null ? "" : settingsInfo.uuid));
    }

    /**
     * Without a camera only the local defaults are shown. When not connected, the requests are
     * sent later from receiveUpdateConnectStates once the state becomes connected.
     */
    public final void initStateFromDevice() {
        if (camera == null) {
            logError("[initStateFromDevice] camera is null, use local defaults");
            refreshUi();
            return;
        }
        camera.registerICameraListener(this);
        if (!camera.isConnected()) {
            logInfo("[initStateFromDevice] camera not connected, start connect");
            camera.connect();
        } else {
            requestAlarmConfig();
            requestAlarmToneCap();
        }
    }

    /**
     * A user toggle copies the confirmed config, flips enable, shows the change and sends it;
     * `config` itself changes only after a successful set reply. When the camera is offline,
     * refreshSwitch puts the switch back to alarmEnabled.
     */
    private void onSwitchChecked(CompoundButton view, boolean checked) {
        if (updatingSwitch) {
            return;
        }
        logInfo("[click][switch] checked=" + checked);
        if (!ensureCameraConnected()) {
            refreshSwitch();
            return;
        }
        TciCmdSoundLightAlarm.SoundLightAlarmConfig newConfig = copyConfig(config);
        newConfig.setEnabled(checked);
        applyConfigToUi(newConfig, false);
        sendAlarmConfig(newConfig, "switch");
    }

    /**
     * The three mode items pass UI indexes 0, 1 and 2 to onModeSelected.
     */
    private void onModeSoundClick(View view) {
        onModeSelected(0);
    }

    private void onModeLightClick(View view) {
        onModeSelected(1);
    }

    private void onModeSoundLightClick(View view) {
        onModeSelected(2);
    }

    /**
     * The voice, duration and plan items do nothing while the alarm is off, when their section is
     * hidden anyway.
     */
    private void onVoiceClick(View view) {
        if (!alarmEnabled) {
            return;
        }
        // newIntent adds the device extras; the current voice id and label tell the picker which
        // entry to mark.
        Intent intent = newIntent(SoundLightAlarmVoiceActivity.class);
        intent.putExtra(EXT_SOUND_LIGHT_ALARM_VOICE_ID, selectedVoiceId);
        intent.putExtra(EXT_SOUND_LIGHT_ALARM_VOICE_LABEL, selectedVoiceLabel);
        startActivityForResult(intent, REQUEST_VOICE);
    }

    private void onDurationClick(View view) {
        if (!alarmEnabled) {
            return;
        }
        Intent intent = newIntent(SoundLightAlarmDurationActivity.class);
        intent.putExtra(EXT_SOUND_LIGHT_ALARM_DURATION_INDEX, durationIndex);
        startActivityForResult(intent, REQUEST_DURATION);
    }

    private void onPlanClick(View view) {
        if (!alarmEnabled) {
            return;
        }
        // The current plans are passed as a WorkModeConfig built from the confirmed config.
        Intent intent = newIntent(SoundLightAlarmPlanTasksActivity.class);
        WorkModeConfig workModeConfig = buildWorkModeConfig();
        intent.putExtra("ext_sound_light_alarm_plan_config", workModeConfig);
        startActivityForResult(intent, REQUEST_PLAN);
    }

    /**
     * Ignored while the alarm is off. Otherwise the chosen UI index is converted to a device mode,
     * for example 2 to mode 3, and sent with enable kept on.
     */
    public final void onModeSelected(int index) {
        if (!alarmEnabled) {
            return;
        }
        logInfo("[click][mode] modeIndex=" + index);
        if (!ensureCameraConnected()) {
            return;
        }
        TciCmdSoundLightAlarm.SoundLightAlarmConfig newConfig = copyConfig(config);
        newConfig.mode = uiModeToDevice(index);
        newConfig.setEnabled(true);
        applyConfigToUi(newConfig, false);
        sendAlarmConfig(newConfig, "mode");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the screen unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_VOICE) {
            logInfo("[result][voice][raw] extras voiceId=" + data.getStringExtra(EXT_SOUND_LIGHT_ALARM_VOICE_ID)
                    + ", currentListId=" + data.getStringExtra("ext_current_list_id")
                    + ", voiceLabel=" + data.getStringExtra(EXT_SOUND_LIGHT_ALARM_VOICE_LABEL)
                    + ", before selectedVoiceId=" + selectedVoiceId + ", before selectedVoiceLabel=" + selectedVoiceLabel);
            // The voice id comes from the voice-id extra, or from "ext_current_list_id" when that
            // is blank; if both are blank, the previous selectedVoiceId stays.
            voiceIndex = data.getIntExtra(EXT_SOUND_LIGHT_ALARM_VOICE_INDEX, voiceIndex);
            String resultVoiceId = data.getStringExtra(EXT_SOUND_LIGHT_ALARM_VOICE_ID);
            if (resultVoiceId == null || resultVoiceId.isEmpty()) {
                resultVoiceId = data.getStringExtra("ext_current_list_id");
            }
            if (resultVoiceId != null && !resultVoiceId.isEmpty()) {
                selectedVoiceId = resultVoiceId;
            }
            AlertSoundHelper.getInstance().setSelectAlarmTone(selectedVoiceId);
            // A blank label is replaced by the helper's display text only when the chosen id is in
            // the helper's list. A null label is shown as the default tone name by refreshUi,
            // while an empty one is shown empty.
            selectedVoiceLabel = data.getStringExtra(EXT_SOUND_LIGHT_ALARM_VOICE_LABEL);
            if (selectedVoiceLabel == null || selectedVoiceLabel.isEmpty()) {
                List<DeviceBellBean> localList = AlertSoundHelper.getInstance().getAllList();
                if (containsBellId(localList, selectedVoiceId)) {
                    selectedVoiceLabel = AlertSoundHelper.getInstance().getShowText();
                }
            }
            logInfo("[result][voice] index=" + voiceIndex + ", selectedVoiceId=" + selectedVoiceId
                    + ", selectedVoiceLabel=" + selectedVoiceLabel);
            refreshUi();
            logInfo("[result][voice][afterRefresh] voiceViewContent=" + selectedVoiceLabel);
            // When a usable capability is cached, the labels are fetched again so the shown label
            // matches the newly chosen id.
            if (alarmToneCap != null && alarmToneCap.getDataSuccess
                    && alarmToneCap.nSupportedAudioCodecs > 0
                    && alarmToneCap.strFormats != null
                    && alarmToneCap.strCodecs != null) {
                logInfo("[result][voice][reloadLabel] requestVoiceLabel by selectedVoiceId=" + selectedVoiceId);
                requestVoiceLabel(selectedVoiceId, alarmToneCap.strFormats.toString(), alarmToneCap.strCodecs.toString());
            }
            // The tone choice is stored through AlertSoundHelper rather than in the config fields.
            // When online, the current confirmed config is re-sent unchanged under the "voice"
            // source; when offline, only a config read is requested after the toast.
            if (!ensureCameraConnected()) {
                requestAlarmConfig();
            } else {
                sendAlarmConfig(copyConfig(config), "voice");
            }
            return;
        }
        if (requestCode == REQUEST_DURATION) {
            // The returned label is only kept until applyConfigToUi recomputes durationLabel from
            // durationIndex, so the shown text always comes from the index.
            durationIndex = data.getIntExtra(EXT_SOUND_LIGHT_ALARM_DURATION_INDEX, durationIndex);
            durationLabel = data.getStringExtra(EXT_SOUND_LIGHT_ALARM_DURATION_LABEL);
            if (durationLabel == null) {
                durationLabel = getString(durationLabelRes(durationIndex));
            }
            if (!ensureCameraConnected()) {
                requestAlarmConfig();
                return;
            }
            TciCmdSoundLightAlarm.SoundLightAlarmConfig newConfig = copyConfig(config);
            // For example, index 1 becomes a device duration of 20 seconds and index 3 becomes 0,
            // continuous.
            newConfig.duration = uiDurationToDevice(durationIndex);
            logInfo("[result][duration] uiIndex=" + durationIndex + ",deviceDuration=" + newConfig.duration);
            applyConfigToUi(newConfig, false);
            sendAlarmConfig(newConfig, "duration");
            return;
        }
        if (requestCode == REQUEST_PLAN) {
            // The plan result is read first, but nothing is applied if the camera is offline; in
            // that case a config read is requested instead.
            WorkModeConfig resultPlan = data.getParcelableExtra("ext_sound_light_alarm_plan_config");
            if (!ensureCameraConnected()) {
                requestAlarmConfig();
                return;
            }
            TciCmdSoundLightAlarm.SoundLightAlarmConfig newConfig = copyConfig(config);
            if (resultPlan != null && resultPlan.getTaskList() != null && !resultPlan.getTaskList().isEmpty()) {
                List<WorkTask> tasks = resultPlan.getTaskList();
                // At most five tasks are kept. The plans array is replaced with a fresh array of
                // five, so slots past planCount are null.
                int planCount = Math.min(tasks.size(), 5);
                newConfig.planCount = planCount;
                newConfig.plans = new TciCmdSoundLightAlarm.SoundLightAlarmPlan[5];
                for (int i = 0; i < planCount; i++) {
                    WorkTask task = tasks.get(i);
                    // A task's repeat days become a Monday-first '0'/'1' array, for example Monday
                    // and Wednesday give "1010000", which TciCmdSoundLightAlarm turns into a week
                    // mask; the task's from and to hours and minutes become the plan window.
                    newConfig.plans[i] = buildPlan(task.getEnabled(), TciCmdSoundLightAlarm.selectionsToWeekMask(dayOfWeekSelections(task.getRepeat())),
                            task.getTimeRange().getFrom().getHour(), task.getTimeRange().getFrom().getMinute(),
                            task.getTimeRange().getTo().getHour(), task.getTimeRange().getTo().getMinute());
                }
            } else {
                // An empty or missing task list sends planCount 0, which planSummary shows as an
                // empty plan text.
                newConfig.planCount = 0;
                newConfig.plans = new TciCmdSoundLightAlarm.SoundLightAlarmPlan[5];
                logInfo("[result][plan] disable plan");
            }
            logInfo("[result][plan] " + configToString(newConfig));
            applyConfigToUi(newConfig, false);
            sendAlarmConfig(newConfig, "plan");
        }
    }

    /**
     * Opens the tone list through one of three paths. When offline, it sets openingAlarmTone and
     * connects; the connect callback requests the capability, and the 1053 reply then loads labels
     * and opens the page. With a usable cached capability it loads labels and opens at once.
     * Otherwise it requests the capability with the open flag set.
     */
    public final void openDirect() {
        if (camera == null) {
            logError("[voice][openDirect] camera is null");
            return;
        }
        if (!camera.isConnected()) {
            openingAlarmTone = true;
            logInfo("[voice][openDirect] camera not connected, start connect");
            camera.connect();
            return;
        }
        if (alarmToneCap != null
                && alarmToneCap.getDataSuccess
                && alarmToneCap.nSupportedAudioCodecs > 0
                && alarmToneCap.strFormats != null
                && alarmToneCap.strCodecs != null) {
            logInfo("[voice][openDirect] use cached cap, selectedVoiceId=" + selectedVoiceId);
            loadVoiceLabel(selectedVoiceId, alarmToneCap.strFormats.toString(), alarmToneCap.strCodecs.toString(), true);
            return;
        }
        openingAlarmTone = true;
        requestAlarmToneCap();
    }

    public final void requestAlarmToneCap() {
        // Skipped when there is no camera, no connection, or a request already outstanding.
        if (camera == null || !camera.isConnected() || capRequesting) {
            return;
        }
        // Cleared when the label request finishes, when deviceItem is null, when the device
        // reports no codecs, on pause, or when the connection comes up again.
        capRequesting = true;
        // 1052: get alarm tone capability
        logInfo("[send][getAlarmToneCap] cmd=" + formatCommand(1052));
        // The request carries a four-byte zeroed payload; the reply arrives as command 1053 in
        // handleIoCtrl.
        camera.sendIOCtrl(1052, new byte[4]);
    }

    public final void requestVoiceLabel(String voiceId, String formats, String codes) {
        loadVoiceLabel(voiceId, formats, codes, false);
    }

    /**
     * Queries the server bell list for the device's supported file formats and codecs on an IO
     * thread and handles the result on the main thread. Success applies the label and, if
     * openOnSuccess is set, opens the tone list page. Every outcome clears capRequesting, and a
     * missing deviceItem clears it without any request.
     */
    public final void loadVoiceLabel(String voiceId, String formats, String codes, boolean openOnSuccess) {
        if (deviceItem == null) {
            capRequesting = false;
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("file_format", formats);
        params.put("audio_format", codes);
        params.put("volume_level", "1");
        params.put("uuid", deviceItem.uuid);
        params.put("from", "device_alarm");
        logInfo("[voice][requestVoiceLabel] toneId=" + voiceId + ",format=" + formats + ",codes=" + codes);
        // doOnSubscribe adds each subscription to labelDisposables so onDestroy can dispose it.
        TGHttp.getInstance().getBellAudioList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(labelDisposables::add)
                .subscribe(new ClientObserver<List<DeviceBellBean>>() {
                    @Override
                    public void onSuccess(List<DeviceBellBean> deviceBellBeans) {
                        capRequesting = false;
                        applyVoiceLabel(voiceId, deviceBellBeans);
                        if (openOnSuccess) {
                            openAlertSoundListPage();
                        }
                    }

                    @Override
                    public void onResponseError(int code, String msg) {
                        capRequesting = false;
                        logError("[voice][requestVoiceLabel] response error code=" + code + ",msg=" + msg);
                    }

                    @Override
                    public void onOtherError(String msg) {
                        capRequesting = false;
                        logError("[voice][requestVoiceLabel] other error msg=" + msg);
                    }
                });
    }

    /**
     * Builds the cloud list with a default entry of id "0" first, named differently for
     * bird-feeder devices, followed by the server entries. It then searches the helper's combined
     * list for voiceId: a match becomes the selected tone and supplies the label, and no match
     * leaves the label empty.
     */
    public final void applyVoiceLabel(String voiceId, List<DeviceBellBean> list) {
        selectedVoiceId = voiceId;
        String defLabel = getString(com.welveto.custom.R.string.alarm_sound_default);
        if(DeviceHelper.isBirdFeeder(deviceItem)){
            defLabel = getString(com.welveto.custom.R.string.eagle_sound);
        }
        List<DeviceBellBean> localList = new ArrayList<>();
        localList.add(new DeviceBellBean("0", defLabel));
        if (list != null && !list.isEmpty()) {
            localList.addAll(list);
        }
        AlertSoundHelper.getInstance().setCloudList(localList);
        List<DeviceBellBean> allList = AlertSoundHelper.getInstance().getAllList();
        if (containsBellId(allList, voiceId)) {
            AlertSoundHelper.getInstance().setSelectAlarmTone(voiceId);
            DeviceBellBean bean = findBellById(allList, voiceId);
            selectedVoiceLabel = bean == null ? "" : bean.getDescription();
            logInfo("[voice][applyVoiceLabel] toneId=" + voiceId + ",label=" + selectedVoiceLabel);
        } else {
            selectedVoiceLabel = "";
            logInfo("[voice][applyVoiceLabel] unresolved local toneId=" + voiceId + ", clear selectedVoiceLabel for cross-device");
        }
        refreshUi();
    }

    /**
     * Linear scan by id; a null or empty list or id gives false, and null entries are skipped.
     */
    public final boolean containsBellId(List<DeviceBellBean> list, String bellId) {
        if (list == null || list.isEmpty() || bellId == null || bellId.isEmpty()) {
            return false;
        }
        for (DeviceBellBean bean : list) {
            if (bean != null && bellId.equals(bean.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as containsBellId but returns the first matching entry, or null.
     */
    public final DeviceBellBean findBellById(List<DeviceBellBean> list, String bellId) {
        if (list == null || list.isEmpty() || bellId == null || bellId.isEmpty()) {
            return null;
        }
        for (DeviceBellBean bean : list) {
            if (bean != null && bellId.equals(bean.getId())) {
                return bean;
            }
        }
        return null;
    }

    public final void openAlertSoundListPage() {
        // Needs the settings info for the uuid extras and the capability bean for the tone list;
        // the page's result returns through the REQUEST_VOICE branch.
        if (settingsInfo == null || alarmToneCap == null) {
            logError("[voice][openDirect] missing device info or alarmToneCap");
            return;
        }
        openingAlarmTone = false;
        logInfo("[voice][openDirect] open AlertSoundListActivity, selectedVoiceId=" + selectedVoiceId);
        Intent intent = new Intent(this, AlertSoundListActivity.class);
        intent.putExtra("settings_ext_device_info", settingsInfo);
        intent.putExtra("camera_ext_uuid", settingsInfo.uuid);
        intent.putExtra("ext_alarm_tone_cap_bean", alarmToneCap);
        intent.putExtra("ext_sound_list_from", "device_alarm");
        startActivityForResult(intent, REQUEST_VOICE);
    }

    public final void requestAlarmConfig() {
        // Sent without a connection check; the reply arrives as command 37011 and goes to
        // applyAlarmConfig.
        if (camera == null) {
            return;
        }
        // 37010: get sound/light alarm config
        logInfo("[send][getAlarmConfig] cmd=" + formatCommand(37010));
        camera.sendIOCtrl(TciCmd.TCI_CMD_GET_ALARM_LIGHT_SETTINGS, new byte[4]);
    }

    public final void sendAlarmConfig(TciCmdSoundLightAlarm.SoundLightAlarmConfig newConfig, String source) {
        if (!ensureCameraConnected()) {
            return;
        }
        // A copy is kept so that later edits to newConfig do not change what is adopted when the
        // set reply arrives.
        pendingConfig = copyConfig(newConfig);
        // Called before the bytes are sent; completeSend is called when any set reply (command 1)
        // arrives.
        startSendui();
        byte[] data = TciCmdSoundLightAlarm.toByteArray(newConfig);
        logInfo("[send][setAlarmConfig][" + source + "] " + configToString(newConfig));
        // 37012: set sound/light alarm config
        camera.sendIOCtrl(TciCmd.TCI_CMD_SET_ALARM_LIGHT_SETTINGS, data);
    }

    /**
     * Shows a network error toast whenever it returns false, so callers do not need to report the
     * failure.
     */
    public final boolean ensureCameraConnected() {
        if (camera == null || !camera.isConnected()) {
            logError("[ensureCameraConnectedForSetting] camera disconnected");
            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
            return false;
        }
        return true;
    }

    public final void handleIoCtrl(int command, byte[] data) {
        // 37011: alarm config response
        if (command == 37011) {
            // The reply bytes are parsed by TciCmdSoundLightAlarm and applied to both `config` and
            // the UI.
            applyAlarmConfig(TciCmdSoundLightAlarm.fromByteArray(data));
            return;
        }
        // 1053: alarm tone capability response
        if (command == 1053) {
            // The reply is parsed into alarmToneCap, and the little-endian int at byte offset 28
            // is taken as the tone id, which replaces selectedVoiceId.
            alarmToneCap.receiveIOCtrlData(data);
            String defaultVoiceId = String.valueOf(Packet.byteArrayToInt_Little(data, 28));
            selectedVoiceId = defaultVoiceId;
            logInfo("[recv][getAlarmToneCap] toneId=" + defaultVoiceId + ",supportedAudioCodecs=" + alarmToneCap.nSupportedAudioCodecs);
            // With at least one codec, labels are fetched, and the tone page opens afterwards if
            // openingAlarmTone is set. Without codecs, both flags are cleared and the default
            // label is shown.
            if (alarmToneCap.nSupportedAudioCodecs > 0) {
                loadVoiceLabel(defaultVoiceId, alarmToneCap.strFormats.toString(), alarmToneCap.strCodecs.toString(), openingAlarmTone);
            } else {
                capRequesting = false;
                openingAlarmTone = false;
                selectedVoiceLabel = getString(com.welveto.custom.R.string.alarm_sound_default);
                refreshUi();
            }
            return;
        }
        // 1: generic set response
        if (command == 1) {
            // completeSend runs for every set reply, but only replies to command 37012 change the
            // alarm state.
            completeSend();
            int requestCommand = CameraHelper.getSetCommand(data);
            int code = CameraHelper.getSetCommandResult(data);
            logInfo("[recv][setResp] command=" + formatCommand(requestCommand) + ",result=" + code);
            if (requestCommand == 37012) {
                // Code 0 adopts the pending copy; either way the config is read back, and on
                // failure that read-back replaces the optimistic UI with the device's actual
                // values.
                if (code == 0) {
                    if (pendingConfig != null) {
                        config = copyConfig(pendingConfig);
                    }
                    requestAlarmConfig();
                } else {
                    TGToast.showToast(com.welveto.custom.R.string.setting_fail);
                    requestAlarmConfig();
                }
                pendingConfig = null;
            }
        }
    }

    /**
     * Values from the device are sanitized before use: unsupported durations become 0, and null
     * plan slots become whole-day plans. The sanitized copy becomes both `config` and the UI
     * state.
     */
    public final void applyAlarmConfig(TciCmdSoundLightAlarm.SoundLightAlarmConfig receivedConfig) {
        if (receivedConfig == null) {
            logError("[applyAlarmLightConfig] config is null");
            return;
        }
        TciCmdSoundLightAlarm.SoundLightAlarmConfig newConfig = copyConfig(receivedConfig);
        newConfig.duration = clampDuration(newConfig.duration);
        fillDefaultPlans(newConfig);
        logInfo("[recv][getAlarmConfig] " + configToString(newConfig));
        config = copyConfig(newConfig);
        applyConfigToUi(newConfig, true);
    }

    /**
     * alarmEnabled follows enable. The mode index changes only when the alarm is on or applyMode
     * is set. For example, enable=1 and mode=3 give modeIndex 2; a device read with enable=0 keeps
     * the current modeIndex; an edit with enable=0 leaves modeIndex untouched.
     */
    public final void applyConfigToUi(TciCmdSoundLightAlarm.SoundLightAlarmConfig uiConfig, boolean applyMode) {
        if (uiConfig == null) {
            return;
        }
        int synmode = uiConfig.mode;
        alarmEnabled = uiConfig.enable == 1;
        if (alarmEnabled || applyMode) {
            if (applyMode && !alarmEnabled) {
                synmode = modeIndex >= 0 ? uiModeToDevice(modeIndex) : 2;
            }
            modeIndex = modeToUiIndex(synmode);
        }
        // For example, duration 30 gives index 2 and the 30s label; any unlisted value gives index
        // 3, continuous.
        durationIndex = durationToUiIndex(uiConfig.duration);
        durationLabel = getString(durationLabelRes(durationIndex));
        planText = planSummary(uiConfig);
        refreshUi();
    }

    /**
     * Rebuilds every view from the fields; the tip and the enabled section show only while
     * alarmEnabled is set.
     */
    public final void refreshUi() {
        tipView.setText(com.welveto.custom.R.string.sound_light_alarm_effective_tip);
        tipView.setVisibility(alarmEnabled ? View.VISIBLE : View.GONE);
        enabledContent.setVisibility(alarmEnabled ? View.VISIBLE : View.GONE);
        modeSoundItem.setCheck(modeIndex == 0);
        modeLightItem.setCheck(modeIndex == 1);
        modeSoundLightItem.setCheck(modeIndex == 2);
        // A null label falls back to the default tone name.
        voiceItem.setContent(selectedVoiceLabel == null ? getString(com.welveto.custom.R.string.alarm_sound_default) : selectedVoiceLabel);
        durationItem.setContent(durationLabel == null ? getString(durationLabelRes(durationIndex)) : durationLabel);
        planItem.setContent(planText == null ? "" : planText);
        refreshSwitch();
    }

    public final void refreshSwitch() {
        // The flag brackets setChecked so onSwitchChecked returns at once instead of sending a
        // config.
        updatingSwitch = true;
        enableSwitch.setChecked(alarmEnabled);
        updatingSwitch = false;
    }

    private void onDebugToggleClick(View view) {
        // Flips the debug panel's visibility flag and applies it.
        debugVisible = !debugVisible;
        updateDebugPanel();
    }

    private void onClearLogClick(View view) {
        clearLog();
    }

    public final void clearLog() {
        // Empties the buffer and the log view.
        debugLog.setLength(0);
        updateLogView();
    }

    public final void updateDebugPanel() {
        // Does nothing when the debug views are absent from the layout.
        if (debugPanel == null || debugToggle == null) {
            return;
        }
        debugPanel.setVisibility(debugVisible ? View.VISIBLE : View.GONE);
        debugToggle.setText(debugVisible ? "Hide Log" : "Log");
    }

    public final Intent newIntent(Class<?> target) {
        // Every sub-screen receives the same two device extras under the keys that initIntentData
        // reads.
        Intent intent = new Intent(this, target);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("settings_ext_device_info", settingsInfo);
        return intent;
    }

    /**
     * Converts the confirmed plans into user-defined work tasks, at most five. Null plans and
     * plans with week mask 0 are skipped. Both branches return a user-defined config, with an
     * empty task list when the plan is disabled or there are no plans.
     */
    public final WorkModeConfig buildWorkModeConfig() {
        List<WorkTask> workTaskList = new ArrayList<>();
        TciCmdSoundLightAlarm.SoundLightAlarmConfig newConfig = copyConfig(config);
        if (newConfig.isPlanEnabled() && newConfig.planCount > 0) {
            int count = Math.min(newConfig.planCount, 5);
            for (int i = 0; i < count; i++) {
                TciCmdSoundLightAlarm.SoundLightAlarmPlan plan = newConfig.plans[i];
                if (plan == null || plan.weekMask == 0) {
                    continue;
                }
                // Seconds and milliseconds are set to 0, since the device plan holds only hours
                // and minutes; enable 1 becomes true.
                WorkTask workTask = new WorkTask(new TimeRange(new Time(plan.startHour, plan.startMin, 0, 0),
                        new Time(plan.endHour, plan.endMin, 0, 0)), weekMaskToDays(plan.weekMask), plan.enable == 1);
                workTaskList.add(workTask);
            }
            return new WorkModeConfig(WorkMode.USER_DEFINED, 0, workTaskList);
        }
        return new WorkModeConfig(WorkMode.USER_DEFINED, 0, workTaskList);
    }

    /**
     * DayOfWeek values run from 1 for Monday to 7 for Sunday, so index 0 is Monday; for example,
     * Monday and Friday give "1000100". Null gives all '0'.
     */
    public final char[] dayOfWeekSelections(List<DayOfWeek> days) {
        char[] selections = new char[]{'0', '0', '0', '0', '0', '0', '0'};
        if (days == null) {
            return selections;
        }
        for (DayOfWeek day : days) {
            int index = day.getValue() - 1;
            if (0 <= index && index < selections.length) {
                selections[index] = '1';
            }
        }
        return selections;
    }

    /**
     * Bit 0 is Monday through bit 6 Sunday; for example, 0x41 gives Monday and Sunday, and higher
     * bits are ignored.
     */
    public final List<DayOfWeek> weekMaskToDays(int weekMask) {
        List<DayOfWeek> days = new ArrayList<>();
        if ((weekMask & 0x01) != 0) days.add(DayOfWeek.MONDAY);
        if ((weekMask & 0x02) != 0) days.add(DayOfWeek.TUESDAY);
        if ((weekMask & 0x04) != 0) days.add(DayOfWeek.WEDNESDAY);
        if ((weekMask & 0x08) != 0) days.add(DayOfWeek.THURSDAY);
        if ((weekMask & 0x10) != 0) days.add(DayOfWeek.FRIDAY);
        if ((weekMask & 0x20) != 0) days.add(DayOfWeek.SATURDAY);
        if ((weekMask & 0x40) != 0) days.add(DayOfWeek.SUNDAY);
        return days;
    }

    /**
     * The text is empty when planning is off or there is no plan. It is "whole day" only for
     * exactly one plan covering every day from 00:00 to 23:59; the same window with mask 0x1F,
     * Monday to Friday, shows the custom-time text.
     */
    public final String planSummary(TciCmdSoundLightAlarm.SoundLightAlarmConfig uiConfig) {
        if (uiConfig == null || !uiConfig.isPlanEnabled() || uiConfig.planCount <= 0) {
            return "";
        }
        if (uiConfig.planCount == 1 && isWholeDayPlan(uiConfig.plans[0])) {
            return getString(com.welveto.custom.R.string.whole_day);
        }
        return getString(com.welveto.custom.R.string.sound_light_alarm_plan_custom_time);
    }

    /**
     * Requires all seven day bits and the exact 00:00 to 23:59 window; the plan's enable flag is
     * not checked.
     */
    public final boolean isWholeDayPlan(TciCmdSoundLightAlarm.SoundLightAlarmPlan plan) {
        return plan != null
                && plan.weekMask == 0x7F
                && plan.startHour == 0
                && plan.startMin == 0
                && plan.endHour == 23
                && plan.endMin == 59;
    }

    /**
     * Caps planCount at five and fills null slots below it with whole-day plans; a count of zero
     * or less ends as 0.
     */
    public final void fillDefaultPlans(TciCmdSoundLightAlarm.SoundLightAlarmConfig config) {
        if (config == null) {
            return;
        }
        config.planCount = Math.min(config.planCount, 5);
        for (int i = 0; i < config.planCount; i++) {
            if (config.plans[i] == null) {
                config.plans[i] = buildPlan(true, 0x7F, 0, 0, 23, 59);
            }
        }
        if (config.planCount <= 0) {
            config.planCount = 0;
        }
    }

    /**
     * `reserved` is always written as 0 for plans built here.
     */
    public final TciCmdSoundLightAlarm.SoundLightAlarmPlan buildPlan(boolean enable, int weekMask, int startHour, int startMin, int endHour, int endMin) {
        TciCmdSoundLightAlarm.SoundLightAlarmPlan plan = new TciCmdSoundLightAlarm.SoundLightAlarmPlan();
        plan.enable = enable ? 1 : 0;
        plan.weekMask = weekMask;
        plan.startHour = startHour;
        plan.startMin = startMin;
        plan.endHour = endHour;
        plan.endMin = endMin;
        plan.reserved = 0;
        return plan;
    }

    /**
     * Deep copy of up to five plans, so edits to the result never reach `config`. A null source
     * gives a fresh default config. A negative planCount is kept as is, but no plans are copied.
     */
    public final TciCmdSoundLightAlarm.SoundLightAlarmConfig copyConfig(TciCmdSoundLightAlarm.SoundLightAlarmConfig source) {
        TciCmdSoundLightAlarm.SoundLightAlarmConfig result = new TciCmdSoundLightAlarm.SoundLightAlarmConfig();
        if (source == null) {
            return result;
        }
        result.enable = source.enable;
        result.mode = source.mode;
        result.duration = source.duration;
        result.planCount = Math.min(source.planCount, 5);
        for (int i = 0; i < result.planCount; i++) {
            result.plans[i] = copyPlan(source.plans[i]);
        }
        return result;
    }

    /**
     * A null plan becomes a new default-constructed plan rather than staying null.
     */
    public final TciCmdSoundLightAlarm.SoundLightAlarmPlan copyPlan(TciCmdSoundLightAlarm.SoundLightAlarmPlan source) {
        TciCmdSoundLightAlarm.SoundLightAlarmPlan result = new TciCmdSoundLightAlarm.SoundLightAlarmPlan();
        if (source == null) {
            return result;
        }
        result.enable = source.enable;
        result.weekMask = source.weekMask;
        result.startHour = source.startHour;
        result.startMin = source.startMin;
        result.endHour = source.endHour;
        result.endMin = source.endMin;
        result.reserved = source.reserved;
        return result;
    }

    // UI index 0/1/2 -> device mode 1/2/3
    public final int uiModeToDevice(int index) {
        switch (index) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 0:
            default:
                return 1;
        }
    }

    // UI index -> duration in seconds, 0 means continuous
    public final int uiDurationToDevice(int index) {
        switch (index) {
            case 0:
                return 10;
            case 1:
                return 20;
            case 2:
                return 30;
            case 3:
            default:
                return 0;
        }
    }

    /**
     * Inverse of uiModeToDevice: mode 3 gives 2 and mode 2 gives 1; any other value, including 1,
     * gives 0.
     */
    public final int modeToUiIndex(int mode) {
        if (mode == 3) {
            return 2;
        }
        if (mode == 2) {
            return 1;
        }
        return 0;
    }

    /**
     * Inverse of uiDurationToDevice: 10, 20 and 30 give 0, 1 and 2; everything else gives 3.
     */
    public final int durationToUiIndex(int duration) {
        if (duration == 10) {
            return 0;
        }
        if (duration == 20) {
            return 1;
        }
        if (duration == 30) {
            return 2;
        }
        return 3;
    }

    /**
     * Label for each UI duration index; unknown indexes use the continuous label.
     */
    public final int durationLabelRes(int index) {
        switch (index) {
            case 0:
                return com.welveto.custom.R.string.sound_light_alarm_duration_10s;
            case 1:
                return com.welveto.custom.R.string.sound_light_alarm_duration_20s;
            case 2:
                return com.welveto.custom.R.string.sound_light_alarm_duration_30s;
            case 3:
            default:
                return com.welveto.custom.R.string.sound_light_alarm_duration_continuous;
        }
    }

    /**
     * Only 0, 10, 20 and 30 seconds are kept; anything else, for example 15, becomes 0.
     */
    public final int clampDuration(int duration) {
        if (duration == 0
                || duration == 10
                || duration == 20
                || duration == 30) {
            return duration;
        }
        return 0;
    }

    /**
     * Character cap for debugLog, not a line count.
     */
    public static final int MAX_LOG_LENGTH = 12000;

    /**
     * Appends a timestamped line and drops the oldest characters beyond the cap; for example, a
     * length of 12050 deletes the first 50, which can cut a line in half.
     */
    public final void appendLog(String level, String message) {
        String line = TIME_FORMAT.format(new Date()) + " " + level + " " + message + "\n";
        debugLog.append(line);
        if (debugLog.length() > MAX_LOG_LENGTH) {
            debugLog.delete(0, debugLog.length() - MAX_LOG_LENGTH);
        }
        updateLogView();
    }

    /**
     * The scroll is posted so it runs after the new text has been laid out.
     */
    public final void updateLogView() {
        if (debugLogView == null) {
            return;
        }
        debugLogView.setText(debugLog.toString());
        if (debugScroll != null) {
            debugScroll.post(this::scrollLogToBottom);
        }
    }

    public final void scrollLogToBottom() {
        debugScroll.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Produces log text such as
     * "enable=1,mode=3,duration=20,planCount=1,plan[0]={weekMask=127,enable=1,start=00:00,end=23:59,reserved=0}",
     * listing at most five plans.
     */
    public final String configToString(TciCmdSoundLightAlarm.SoundLightAlarmConfig value) {
        if (value == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("enable=").append(value.enable)
                .append(",mode=").append(value.mode)
                .append(",duration=").append(value.duration)
                .append(",planCount=").append(value.planCount);
        int count = Math.min(value.planCount, 5);
        for (int i = 0; i < count; i++) {
            TciCmdSoundLightAlarm.SoundLightAlarmPlan plan = value.plans[i];
            if (plan == null) {
                builder.append(",plan[").append(i).append("]=null");
                continue;
            }
            builder.append(",plan[").append(i).append("]={")
                    .append("weekMask=").append(plan.weekMask)
                    .append(",enable=").append(plan.enable)
                    .append(",start=").append(String.format("%02d:%02d", plan.startHour, plan.startMin))
                    .append(",end=").append(String.format("%02d:%02d", plan.endHour, plan.endMin))
                    .append(",reserved=").append(plan.reserved)
                    .append("}");
        }
        return builder.toString();
    }

    public final String formatCommand(int command) {
        // For example, 1052 becomes "1052(0x41C)".
        return command + "(0x" + Integer.toHexString(command).toUpperCase(Locale.US) + ")";
    }

    /**
     * These helpers write only to TGLog; the in-screen buffer is filled through appendLog.
     */
    public final void logInfo(String message) {
        TGLog.i(SOUND_LIGHT_TAG, message);
    }

    public final void logError(String message) {
        TGLog.e(SOUND_LIGHT_TAG, message);
    }

}
