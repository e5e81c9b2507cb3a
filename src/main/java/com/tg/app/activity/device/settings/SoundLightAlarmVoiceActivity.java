/*
 * Screen for choosing the voice a camera's sound-and-light alarm plays. onCreate reads the device
 * and the current choice from the intent and builds an AlarmToneCapBean. onResume connects to the
 * camera or sends command 1052; a 1053 reply fills that bean and, if the device reports audio
 * codecs, triggers an HTTP fetch of cloud voices that are stored in AlertSoundHelper. Tapping a
 * row sends command 1054 with either nothing (default entry), a converted local file or a
 * downloaded clip, and a successful set reply refreshes the label. selectedVoiceId,
 * selectedVoiceLabel and bellList are shared by every callback, and leaving the page always
 * returns the id and label with RESULT_OK.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.CoreHttpClient;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.AlarmAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.AlertSoundHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.widget.ACRecyclerView;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.MediaPlayerHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.data.media.AudioDataUtil;
import com.tg.data.media.OnICameraListener;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 声光报警 - 语音（独立页面）
 * - 展示设备声音列表
 * - 支持选择语音
 * - 支持删除自定义语音（本地文件）
 */
public class SoundLightAlarmVoiceActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public static final String LOG_TAG = "SoundLightTag";
    /**
     * Sentinel given to the adapter instead of an id when selectedVoiceId matches no entry in the
     * list, so that no row appears checked.
     */
    public static final String NO_SELECTION = "__no_selection__";

    public AlarmAdapter alarmAdapter;
    public DeviceSettingsInfo deviceSettingsInfo;
    public DeviceItem deviceItem;
    public Camera camera;
    public AlarmToneCapBean alarmToneCapBean;

    /**
     * "0" is the id of the default entry that requestVoiceList puts first in the cloud list, and
     * it is the fallback whenever no other choice is known.
     */
    public String selectedVoiceId = "0";
    /**
     * Text sent back to the caller. It is cleared to "" when the id cannot be resolved in the
     * list.
     */
    public String selectedVoiceLabel;

    public final MediaPlayerHelper mediaPlayerHelper = new MediaPlayerHelper();
    public final SoundHelper soundHelper = AlertSoundHelper.getInstance();
    /**
     * Replaced on every refreshVoiceList; row positions in onItemCheck and onItemDel index into
     * the list that is current at that moment.
     */
    public List<DeviceBellBean> bellList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(com.tg.app.R.layout.activity_alert_sound_list);

        // Without settings info, camera stays null, so every command method below returns early,
        // and the cap bean and voice files are keyed by an empty uuid.
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().getCamera(deviceSettingsInfo.uuid);
        alarmToneCapBean = new AlarmToneCapBean(deviceSettingsInfo == null ? "" : deviceSettingsInfo.uuid, false);

        // A missing or empty extra falls back to the default id "0".
        selectedVoiceId = getIntent().getStringExtra("ext_sound_light_alarm_voice_id");
        if (TextUtils.isEmpty(selectedVoiceId)) {
            selectedVoiceId = "0";
        }
        selectedVoiceLabel = getIntent().getStringExtra("ext_sound_light_alarm_voice_label");
        logMessage("onCreate selectedVoiceId=" + selectedVoiceId + ", selectedVoiceLabel=" + selectedVoiceLabel);
        // Looked up before initView so that getAllList can already include this device's local
        // voice files when the list is first built.
        soundHelper.findVoiceFile(this, deviceSettingsInfo != null ? deviceSettingsInfo.uuid : "");

        soundHelper.setAlarmToneCapBean(alarmToneCapBean);
        initView();
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.sound_light_alarm_voice_setting);
        backClickEvent();

        findViewById(com.tg.app.R.id.tv_add_alert).setVisibility(View.VISIBLE);

        ACRecyclerView recyclerView = (ACRecyclerView) findViewById(com.tg.app.R.id.recyclerView_alert_sound);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        bellList = soundHelper.getAllList();
        alarmAdapter = new AlarmAdapter(bellList, "device_alarm");
        // If the id passed in is not in the first list (for example a cloud id before the cloud
        // list has loaded), no row is checked until refreshVoiceList finds it.
        alarmAdapter.setCheckID(findBellById(bellList, selectedVoiceId) == null
                ? NO_SELECTION
                : selectedVoiceId);
        recyclerView.setAdapter(alarmAdapter);

        setupAlarmClickListener();

        findViewById(com.tg.app.R.id.tv_add_alert).setOnClickListener(view -> openCustomSoundPage(view));
    }

    /**
     * Both the back key and the toolbar up button end here, so the page always closes through
     * finishWithResult.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Request code 2002 is not handled on this page; new custom sounds show up because onResume
     * calls refreshVoiceList when this page comes back.
     */
    private void openCustomSoundPage(@NonNull View view) {
        Intent intent = new Intent(this, CustomAlertSoundActivity.class);
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("ext_audio_codecs", alarmToneCapBean == null ? 0 : alarmToneCapBean.audioCodecs);
        intent.putExtra("ext_alarm_tone_cap_bean", alarmToneCapBean);
        soundHelper.setAlarmToneCapBean(alarmToneCapBean);
        startActivityForResult(intent, 2002);
    }

    /**
     * The listener is registered only while the page is visible, so device replies that arrive
     * after onPause are not handled here.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    /**
     * When the camera is not connected, the 1052 request is postponed until
     * receiveUpdateConnectStates reports CONNECTION_STATE_CONNECTED. The list is redrawn from
     * local data right away either way.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (camera != null) {
            camera.registerICameraListener(this);
            if (!camera.isConnected()) {
                camera.connect();
            } else {
                requestAlarmToneInfo();
            }
        }
        refreshVoiceList();
    }

    public final void requestAlarmToneInfo() {
        if (camera == null) {
            return;
        }
        // The request payload is four zero bytes.
        camera.sendIOCtrl(1052, new byte[4]);
    }

    /**
     * May be called off the UI thread, so the replies that change views are posted to it.
     */
    @Override
    public void receiveIOCtrlData(int sessionID, byte[] avData) {
        if (sessionID == 1053) {
            TGThreadPool.executeOnUiThread(() -> onVoiceDataReceived(avData));
        } else if (sessionID == 1) {
            // Both ints are read little-endian at byte offsets 0 and 4. For example, a payload
            // beginning 1E 04 00 00 00 00 00 00 gives msgType 1054 and operation 0, which counts
            // as a successful set.
            int msgType = Packet.byteArrayToInt_Little(avData, 0);
            int operation = Packet.byteArrayToInt_Little(avData, 4);
            boolean setSuccess = (msgType == 1054 && operation == 0);
            if (setSuccess) {
                TGThreadPool.executeOnUiThread(() -> resetLabelAndRefresh());
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            requestAlarmToneInfo();
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Parses the reply into the shared cap bean. With at least one supported codec the cloud list
     * is fetched; otherwise only the local list is redrawn.
     */
    public final void onVoiceDataReceived(byte[] avData) {
        alarmToneCapBean.receiveIOCtrlData(avData);
        if (alarmToneCapBean.nSupportedAudioCodecs > 0) {
            requestVoiceList();
        } else {
            refreshVoiceList();
        }
    }

    /**
     * Requires a device item and parsed capability data, including format and codec values,
     * because they are sent as query parameters. Without them the fetch is skipped.
     */
    public final void requestVoiceList() {
        if (deviceItem == null || alarmToneCapBean == null || !alarmToneCapBean.getDataSuccess) {
            return;
        }
        if (alarmToneCapBean.nSupportedAudioCodecs <= 0
                || alarmToneCapBean.strFormats == null
                || alarmToneCapBean.strCodecs == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("file_format", alarmToneCapBean.strFormats.toString());
        map.put("audio_format", alarmToneCapBean.strCodecs.toString());
        map.put("volume_level", "" + 1);
        map.put("uuid", deviceItem.uuid);
        map.put("from", "device_alarm");

        // The request runs on the io scheduler and the result is delivered on the main thread, so
        // onSuccess can touch the adapter directly.
        TGHttp.getInstance().getBellAudioList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<DeviceBellBean>>() {
                    @Override
                    public void onResponseError(int code, String msg) {

                    }

                    @Override
                    public void onOtherError(String message) {

                    }

                    @Override
                    public void onSuccess(List<DeviceBellBean> deviceBellBeans) {
                        String show = getString(R.string.alarm_sound_default);
                        if (DeviceHelper.isBirdFeeder(SoundLightAlarmVoiceActivity.this.deviceItem)) {
                            show = getString(R.string.eagle_sound);
                        }
                        // The default entry with id "0" always comes first. For example, a server
                        // reply of [A, B] becomes [default, A, B], and a null or empty reply
                        // becomes [default] alone.
                        List<DeviceBellBean> cloudDeviceBellBeans = new ArrayList<>();
                        cloudDeviceBellBeans.add(new DeviceBellBean("0", show));
                        if (deviceBellBeans != null && !deviceBellBeans.isEmpty()) {
                            cloudDeviceBellBeans.addAll(deviceBellBeans);
                        }

                        AlertSoundHelper.getInstance().setCloudList(cloudDeviceBellBeans);
                        // If the current choice exists in the cloud list, the helper's selected
                        // tone and the label are synced to it; otherwise the label is cleared.
                        DeviceBellBean selectedDeviceBellBean = findBellById(cloudDeviceBellBeans, selectedVoiceId);
                        if (selectedDeviceBellBean != null) {
                            AlertSoundHelper.getInstance().setSelectAlarmTone(selectedVoiceId);
                            selectedVoiceLabel = selectedDeviceBellBean.getDescription();
                        } else {
                            selectedVoiceLabel = "";
                            logMessage("requestVoiceList unresolved local voiceId=" + selectedVoiceId + ", clear check state");
                        }
                        logMessage("requestVoiceList success selectedVoiceId=" + selectedVoiceId + ", selectedVoiceLabel=" + selectedVoiceLabel + ", cloudSize=" + cloudDeviceBellBeans.size());
                        refreshVoiceList();
                    }

                });
    }

    /**
     * Row callbacks for choosing, deleting and previewing a voice.
     */
    private void setupAlarmClickListener() {
        alarmAdapter.setOnAlarmClickListener(new AlarmAdapter.OnAlarmClickListener() {
            @Override
            public void onItemCheck(int position) {
                // Checked first, so an offline camera leaves the selection unchanged.
                if (!TGDevice.getInstance().isNetwork(camera)) {
                    TGToast.showToast(R.string.txt_network_anomaly);
                    return;
                }
                if (position >= 0 && position < bellList.size()) {
                    DeviceBellBean beanCheck = bellList.get(position);
                    logMessage("onItemCheck click position=" + position
                            + ", bean{id=" + beanCheck.getId()
                            + ", desc=" + beanCheck.getDescription()
                            + ", name=" + beanCheck.getName()
                            + ", personal=" + beanCheck.isPersonal()
                            + ", urlsSize=" + (beanCheck.getUrls() == null ? 0 : beanCheck.getUrls().size())
                            + "}, oldSelectedVoiceId=" + selectedVoiceId);
                    // Tapping the row that is already selected sends nothing to the device.
                    if (TextUtils.equals(selectedVoiceId, beanCheck.getId())) {
                        logMessage("onItemCheck ignore: same id selected");
                        return;
                    } else {
                        // Local state, adapter and helper are updated before the command is sent,
                        // so the check mark moves right away without waiting for the device.
                        selectedVoiceId = beanCheck.getId();
                        alarmAdapter.setCheckID(selectedVoiceId);
                        soundHelper.setSelectAlarmTone(selectedVoiceId);
                        selectedVoiceLabel = beanCheck.getDescription();
                        logMessage("onItemCheck selected changed -> selectedVoiceId=" + selectedVoiceId + ", selectedVoiceLabel=" + selectedVoiceLabel);
                    }

                    if (isLocalVoice(beanCheck)) {
                        logMessage("onItemCheck sendCustomData for local custom voice");
                        sendCustomVoice();
                    } else {
                        // Position 0 holds the default voice, which is sent with index 1 and no
                        // audio data; other remote voices are downloaded from their first URL and
                        // sent with index 0.
                        if (position == 0) {
                            logMessage("onItemCheck setAlarmToneData default voice");
                            setAlarmToneData(beanCheck.getId(), 1, null);
                        } else {
                            if (beanCheck.getUrls() != null && !beanCheck.getUrls().isEmpty()) {
                                logMessage("onItemCheck download+set voice from url");
                                downloadVoice(beanCheck.getId(), beanCheck.getUrls().get(0));
                            }
                        }
                    }
                }
            }

            @Override
            public void onItemDel(int position) {
                if (position >= 0 && position < bellList.size()) {
                    DeviceBellBean beanCheck = bellList.get(position);
                    logMessage("onItemDel click position=" + position + ", bean{id=" + beanCheck.getId() + ", desc=" + beanCheck.getDescription() + ", name=" + beanCheck.getName() + "}");
                    
                    // Deletion happens only after the confirm button of the dialog; the cancel
                    // action does nothing.
                    DialogUtil.openDialog(SoundLightAlarmVoiceActivity.this, getString(R.string.txt_delete_voice), null, 
                        getString(R.string.message_delete_selected), getString(R.string.brirolin_cancel), v -> confirmDelete(beanCheck, v), v -> {
                    }, ResourcesUtil.getResources().getColor(R.color.drive_btn_record_selected));
                }
            }
            
            // If the deleted voice was the current choice, the selection falls back to the default
            // id "0" and its label. A failed delete leaves the list unchanged and shows the
            // network error toast.
            private void confirmDelete(DeviceBellBean beanCheck, View view) {
                boolean ret = soundHelper.delete(beanCheck);
                logMessage("onItemDel confirm deleted=" + ret + ", deletedId=" + beanCheck.getId());
                if (ret) {
                    if (TextUtils.equals(selectedVoiceId, beanCheck.getId())) {
                        selectedVoiceId = "0";
                        soundHelper.setSelectAlarmTone(selectedVoiceId);
                        selectedVoiceLabel = getString(R.string.alarm_sound_default);
                    }
                    refreshVoiceList();
                } else {
                    TGToast.showToast(R.string.txt_network_anomaly);
                }
            }

            // Positions are resolved against a fresh getAllList() rather than bellList.
            @Override
            public void onItemPlayClick(int position) {
                List<DeviceBellBean> list = soundHelper.getAllList();
                if (position >= 0 && position < list.size()) {
                    DeviceBellBean bean = list.get(position);
                    String path = "";
                    // Path rules: a local voice plays from <directory>/<name>.wav, a positive id
                    // with URLs streams its first URL, and a negative id plays
                    // <directory>/<name>.wav unless its name is the "current voice" text. For
                    // example, id "-3" with name "bark" plays <directory>/bark.wav, while id "0"
                    // gets no path and nothing plays.
                    if (isLocalVoice(bean)) {
                        path = soundHelper.getDirectory() + File.separator + bean.getName() + ".wav";
                    } else {
                        int localVoiceId = Integer.parseInt(bean.getId());
                        if (localVoiceId > 0 && bean.getUrls() != null && !bean.getUrls().isEmpty()) {
                            path = bean.getUrls().get(0);
                        } else {
                            if (localVoiceId < 0 && !ResourcesUtil.getString(R.string.txt_current_voice).equals(bean.getName())) {
                                path = soundHelper.getDirectory() + File.separator + bean.getName() + ".wav";
                            }
                        }
                    }
                    // Previewing the selected voice also asks the device for its tone state with
                    // command 1056.
                    if (TextUtils.equals(bean.getId(), selectedVoiceId)) {
                        requestAlarmToneState();
                    } 
                    if (!TextUtils.isEmpty(path)) {
                        mediaPlayerHelper.playSound(path);
                    }

                }
            }

        });
    }

    /**
     * The OkHttp callback runs on a background thread. A successful body is sent to the device
     * with index 0, and an unsuccessful response is only closed.
     */
    private void downloadVoice(final String id, String url) {
        OkHttpClient client = CoreHttpClient.getOkHttpClient();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        byte[] data = response.body().bytes();
                        setAlarmToneData(id, 0, data);
                    } catch (IOException e) {
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * The checks run in order: a personal voice is local; otherwise it needs a name, no URLs and
     * an existing regular file at <directory>/<name>.wav. For example, a non-personal bean named
     * "bark" with no URLs is local only if <directory>/bark.wav exists.
     */
    public final boolean isLocalVoice(DeviceBellBean bean) {
        if (bean == null) {
            return false;
        }
        if (bean.isPersonal()) {
            return true;
        }
        if (TextUtils.isEmpty(bean.getName())) {
            return false;
        }
        if (bean.getUrls() != null && !bean.getUrls().isEmpty()) {
            return false;
        }
        File file = new File(soundHelper.getDirectory() + File.separator + bean.getName() + ".wav");
        return file.exists() && file.isFile();
    }

    /**
     * Sends the helper's custom voice bean. Nothing is sent when there is no such bean or when the
     * prepared audio is null or empty.
     */
    private void sendCustomVoice() {
        DeviceBellBean deviceBellBean = soundHelper.getCustomDeviceBellBean();
        if (deviceBellBean != null) {
            String path = soundHelper.getDirectory() + File.separator + deviceBellBean.getName() + ".wav";

            File file = new File(path);
            
            // 准备音频数据，包括根据设备支持的编码格式进行转换
            byte[] data = AudioDataUtil.prepareFileAudioForPlayback(file, alarmToneCapBean.audioCodecs);
            if (data != null && data.length > 0) {
                setAlarmToneData(deviceBellBean.getId(), 0, data);
            }
        }
    }

    /**
     * The id must parse as a decimal int. The short index is the low 16 bits of index read
     * little-endian, so 1 gives 1 and 0 gives 0. Data is null for the default voice, and the cap
     * bean supplies the file format and codec fields.
     */
    private void setAlarmToneData(String id, int index, byte[] data) {
        if (camera == null) {
            return;
        }
        int localVoiceId = Integer.parseInt(id);
        short szId = Packet.byteArrayToShort_Little(Packet.intToByteArray_Little(index), 0);
        byte[] cmd = AVIOCTRLDEFs.Tcis_SetAlarmTone_Req.parseContent(localVoiceId, szId, alarmToneCapBean.fileFormats, alarmToneCapBean.audioCodecs, data);
        camera.sendIOCtrl(1054, cmd);
    }

    /**
     * Sends four zero bytes, and only when a camera exists and TGDevice reports it networked.
     */
    private void requestAlarmToneState() {
        if (camera == null || !TGDevice.getInstance().isNetwork(camera)) {
            return;
        }
        camera.sendIOCtrl(1056, new byte[4]);
    }

    /**
     * Returns the first non-null item whose id equals checkId. It returns null for a null or empty
     * list or an empty id, which callers treat as "no selection".
     */
    private DeviceBellBean findBellById(List<DeviceBellBean> list, String checkId) {
        if (list == null || list.isEmpty() || TextUtils.isEmpty(checkId)) {
            return null;
        }
        for (DeviceBellBean item : list) {
            if (item != null && TextUtils.equals(checkId, item.getId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * The returned index is always 0. An id missing from the current list returns an empty label,
     * and a resolved id with no label takes the helper's show text.
     */
    private void finishWithResult() {
        DeviceBellBean selectedBean = findBellById(bellList, selectedVoiceId);
        if (selectedBean == null) {
            selectedVoiceLabel = "";
            logMessage("finishWithResult unresolved selectedVoiceId=" + selectedVoiceId + ", return empty label");
        } else if (TextUtils.isEmpty(selectedVoiceLabel)) {
            selectedVoiceLabel = AlertSoundHelper.getInstance().getShowText();
        }
        logMessage("finishWithResult selectedVoiceId=" + selectedVoiceId + ", selectedVoiceLabel=" + selectedVoiceLabel);
        Intent intent = new Intent();
        intent.putExtra("ext_sound_light_alarm_voice_index", 0);
        intent.putExtra("ext_sound_light_alarm_voice_id", selectedVoiceId);
        intent.putExtra("ext_sound_light_alarm_voice_label", selectedVoiceLabel);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSetupFailed() {

    }

    private void logMessage(String message) {
        TGLog.i(LOG_TAG, "[voice-page] " + message);
    }

    /**
     * Runs after the device confirms a 1054 set, taking the label from the helper rather than from
     * the tapped row.
     */
    private void resetLabelAndRefresh() {
        selectedVoiceLabel = AlertSoundHelper.getInstance().getShowText();
        refreshVoiceList();
    }

    /**
     * bellList is reloaded even if the adapter does not exist yet. The whole list is redrawn, and
     * the check goes to selectedVoiceId only when that id is found in the new list.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshVoiceList() {
        bellList = soundHelper.getAllList();
        DeviceBellBean selectedBean = findBellById(bellList, selectedVoiceId);
        boolean hasConnectedState = selectedBean != null;
        if (alarmAdapter == null) {
            return;
        }
        alarmAdapter.setDeviceBellBeanList(bellList);
        alarmAdapter.setCheckID(hasConnectedState ? selectedVoiceId : NO_SELECTION);
        alarmAdapter.notifyDataSetChanged();
    }
}
