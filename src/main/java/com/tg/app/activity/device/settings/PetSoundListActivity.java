/*
 * Shows a device's pet or alarm sound list and lets the user play a sound on the camera, record a
 * custom one or delete it, by sending tone data to the camera as IO control commands and reacting
 * to its replies. openSelf looks up stored settings and builds the launch intent. onCreate then
 * runs getIntentData, which resolves the settings, camera, uuid, capability bean and SoundHelper,
 * before initView, which needs that SoundHelper to build the list and adapter. Adapter clicks
 * reach the activity through static bridge methods. Camera replies arrive through
 * OnICameraListener and are moved to the UI thread for handleIOCtrlResult. bellList,
 * selectedToneId, lastAlarmToneId and alarmToneCap are shared by all these paths.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.R;
import com.ixdevex.icam.feat.device_feed.control.PetSoundModuleHelper;
import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.CoreHttpClient;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.PetSoundAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.util.LogUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.widget.ACRecyclerView;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.MediaPlayerHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.util.GoogleUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implementing OnICameraListener lets the camera push IO control replies and connection changes
 * into this activity while it is registered.
 */
public class PetSoundListActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    public static final String LOG_TAG = "AlertSoundListActivity";

    public static final String EXT_SOUND_LIST_FROM = "ext_sound_list_from";

    public static final String EXT_DEVICE_ALARM_TONE_CAP = "ext_alarm_tone_cap_bean";

    /**
     * When listFrom equals this value, the capability bean is built with its flag set to true, and
     * the value is passed on to the custom sound screen.
     */
    public static final String EXT_SOUND_LIST_FROM_LAMP = "ext_sound_list_from_lamp";

    /**
     * Result extra that carries selectedToneId back to the caller when the user leaves through the
     * back button.
     */
    public static final String EXT_CURRENT_LIST_ID = "ext_current_list_id";

    /**
     * A bell with this id plays its name as an asset sound in playBellSound, not as a file under
     * the sound directory.
     */
    public static final String DEFAULT_ID = "9999";
    public String listFrom;
    public DeviceSettingsInfo settingsInfo;
    public DeviceItem deviceItem;
    public SoundHelper soundHelper;
    public Camera camera;
    public String cameraUuid;
    public AlarmToneCapBean alarmToneCap;
    /**
     * Tone ids are numeric strings that are parsed with Integer.parseInt; negative ids mark custom
     * recordings and positive ids mark downloadable tones.
     */
    public String selectedToneId;
    /**
     * Holds the selection in force before the latest change, so onSetCommandResponse can restore
     * it when a command is rejected.
     */
    public String lastAlarmToneId;
    public final MediaPlayerHelper mediaPlayer = new MediaPlayerHelper();
    public PetSoundAdapter adapter;
    /**
     * refreshBellList replaces this list, so the adapter must be handed the new instance each
     * time.
     */
    public List<DeviceBellBean> bellList = new ArrayList<>();

    /**
     * settingsInfo stays null when the ObjectBox box is missing or no row matches the uuid, and
     * getIntentData then rebuilds it from the DeviceItem. The literal extra keys here must match
     * the ones read in getIntentData.
     */
    public static void openSelf(Context context, String deviceUUID, AlarmToneCapBean alarmToneCap, String listFrom, DeviceItem deviceItem) {
        Intent intent = new Intent(context, PetSoundListActivity.class);
        Box<DeviceSettingsInfo> deviceSettingsInfo = ObjectBoxUtil.getDeviceSettingsInfo();
        DeviceSettingsInfo settingsInfo = null;
        if (deviceSettingsInfo != null) {
            settingsInfo = deviceSettingsInfo.query(DeviceSettingsInfo_.uuid.equal(deviceUUID)).build().findFirst();
        }
        intent.putExtra("settings_ext_device_info", settingsInfo);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("camera_ext_uuid", deviceUUID);
        intent.putExtra("ext_alarm_tone_cap_bean", alarmToneCap);
        intent.putExtra("ext_sound_list_from", listFrom);
        context.startActivity(intent);
    }

    // Static bridges used by the adapter listener to reach the activity's members
    public static void openCustomSoundFromActivity(PetSoundListActivity activity) {
        activity.openCustomSound();
    }

    public static List<DeviceBellBean> getBellList(PetSoundListActivity activity) {
        return activity.bellList;
    }

    public static void playBellOnDeviceFromActivity(PetSoundListActivity activity, DeviceBellBean bell) {
        activity.playBellOnDevice(bell);
    }

    public static String getCameraUuid(PetSoundListActivity activity) {
        return activity.cameraUuid;
    }

    public static void sendAlarmToneDataFromActivity(PetSoundListActivity activity, String id, int type, byte[] data) {
        activity.sendSetAlarmToneCommand(id, type, data);
    }

    public static Camera getCameraFromActivity(PetSoundListActivity activity) {
        return activity.camera;
    }

    public static void deleteBellFromActivity(PetSoundListActivity activity, int position) {
        activity.deleteBellAt(position);
    }

    /**
     * deviceItem is read before getDeviceSettings runs because that fallback builds the settings
     * from it. A camera is resolved only when some settings exist, so every later camera call has
     * to cope with a null camera.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        listFrom = intent.getStringExtra(EXT_SOUND_LIST_FROM);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        settingsInfo = intent.getParcelableExtra("settings_ext_device_info");
        if (settingsInfo == null) {
            getDeviceSettings();
        }

        camera = settingsInfo == null ? null : CameraHub.getInstance().getCamera(settingsInfo.uuid);
        cameraUuid = intent.getStringExtra("camera_ext_uuid");
        if (StringUtils.isEmpty(cameraUuid)) {
            if (settingsInfo != null) {
                cameraUuid = settingsInfo.uuid;
            }
        }
        // A default capability bean is built first, so alarmToneCap is never null even when no
        // bean was passed in.
        alarmToneCap = new AlarmToneCapBean(cameraUuid, StringUtils.equals(listFrom, EXT_SOUND_LIST_FROM_LAMP));
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
            TGLog.d("p2p state = " + camera.isConnected());
        }

        // This local variable shadows the field. A passed bean replaces the default only when its
        // data was fetched successfully; otherwise the camera is asked for the capabilities, and
        // the reply filled in by handleIOCtrlResult lands in the default bean.
        AlarmToneCapBean alarmToneCap = intent.getParcelableExtra(EXT_DEVICE_ALARM_TONE_CAP);
        if (alarmToneCap == null || !alarmToneCap.getDataSuccess) {
            CameraHelper.getAlarmToneCap(camera);
        } else {
            this.alarmToneCap = alarmToneCap;
        }
        // The helper is given the bean before the SoundHelper is taken from it, and selectedToneId
        // is read from that helper, so these three steps must stay in this order.
        PetSoundModuleHelper.setAlarmToneCapBean(this.alarmToneCap);
        soundHelper = PetSoundModuleHelper.getSoundHelper();
        selectedToneId = soundHelper.getSelectAlarmTone();
        TGLog.d("idAlarmTone = " + selectedToneId);
    }

    @Override
    public boolean onBackClick() {
        Intent intent = new Intent();
        intent.putExtra(EXT_CURRENT_LIST_ID, selectedToneId);
        setResult(RESULT_OK, intent);
        return true;
    }

    @Override
    public boolean shouldSetStatusBarColor() { return true; }

    @Override
    public boolean shouldAdjustToolbarForStatusBar() { return false; }

    @Override
    public int statusBarColor() {
        return getResources().getColor(R.color.global_customize_fixed_color_light_gray);
    }

    /**
     * ensureCustomBell runs before the adapter is built so the custom entry is part of the same
     * list instance. The list stays hidden until setupAdapterListeners attaches the click handlers
     * and shows it.
     */
    @Override
    public void initView() {
        ACRecyclerView recyclerView = findViewById(com.tg.app.R.id.recyclerView_alert_sound);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        backClickEvent();
        bellList = soundHelper.getAllList();
        ensureCustomBell();
        adapter = new PetSoundAdapter(bellList);
        adapter.setCheckID(selectedToneId);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setAdapter(adapter);

        modifyToolBar(R.string.sound_pet);
        setupAdapterListeners();
    }

    /**
     * requestWindowFeature must come before setContentView, and getIntentData must come before
     * initView because initView uses soundHelper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        hideActionBar();
        setContentView(com.tg.app.R.layout.activity_pet_sound_list);
        applyStatusBarInsets(com.tg.app.R.id.toolbar);

        getIntentData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The listener is removed while the screen is hidden and added again in onResume, so camera
     * replies are only handled while the activity is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        // Reconnects a dropped camera session on each return to the screen and redraws every row,
        // because files may have changed on another screen.
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
            if (!camera.isConnected()) {
                camera.connect();
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1021 reloads the list; any other code, including RESULT_OK, leaves it
        // as it is.
        if (resultCode == 1021){
            refreshBellList();
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Camera callbacks are posted to the UI thread because the handler shows toasts and
        // updates the adapter.
        runOnUiThread(() -> handleIOCtrlResult(type, data));
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TGLog.d("receiveUpdateConnectStates ====state ： " + state);
    }

    @Override
    public void onSetupFailed() {
        TGLog.trace();
    }

    /**
     * Draws a one pixel line under each visible row and reserves one pixel of bottom offset for
     * it. For example, with a parent 1080 px wide, no padding and an inset of 48 px, each line
     * spans x from 48 to 1032 and starts at the child's bottom plus its bottom margin.
     */
    public static class CommItemDecoration extends RecyclerView.ItemDecoration {
        public static final int VERTICAL_ORIENTATION = 1;
        public final Paint dividerPaint;
        public final Rect dividerBounds = new Rect(0, 0, 0, 0);
        public final int leftInset;
        public final int rightInset;

        public static CommItemDecoration createVertical(Context context) {
            return new CommItemDecoration(context);
        }

        public CommItemDecoration(Context context) {
            dividerPaint = new Paint();
            dividerPaint.setColor(context.getResources().getColor(R.color.message_filter_item_bg_normal_color));
            leftInset = (int) context.getResources().getDimension(R.dimen.message_derotation_right);
            rightInset = (int) context.getResources().getDimension(R.dimen.message_derotation_right);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0, 0, 0, 1);
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
            drawVertical(c, parent);
        }

        public void drawVertical(@NonNull Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + 1;
                dividerBounds.set(left + leftInset, top, right - rightInset, bottom);
                c.drawRect(dividerBounds, dividerPaint);
            }
        }

    }


    @SuppressLint("NotifyDataSetChanged")
    private void setupAdapterListeners() {
        adapter.setOnAlarmClickListener(new PetSoundAdapter.OnAlarmClickListener() {

            @Override
            public void onItemCheck(int position) {
                if (getBellList(PetSoundListActivity.this) != null && position < getBellList(PetSoundListActivity.this).size()) {
                    DeviceBellBean bellBean = getBellList(PetSoundListActivity.this).get(position);
                    if (bellBean.getName() != null && !bellBean.getName().isEmpty()) {
                        if (Integer.parseInt(bellBean.getId()) > 0) {
                            PetSoundModuleHelper.setUuid(getCameraUuid(PetSoundListActivity.this));
                            PetSoundModuleHelper.playAudioByDevice(PetSoundListActivity.this, getCameraFromActivity(PetSoundListActivity.this), bellBean);
                        } else {
                            playBellOnDeviceFromActivity(PetSoundListActivity.this, bellBean);
                        }
                    } else {
                        openCustomSoundFromActivity(PetSoundListActivity.this);
                    }
                }
            }

            @Override
            public void onItemDel(int position) {
                // Deletion runs only from the confirm button; the cancel handler does nothing.
                DialogUtil.openDialog(PetSoundListActivity.this,
                        getString(R.string.txt_delete_voice),
                        null,
                        getString(R.string.message_delete_selected),
                        getString(R.string.brirolin_cancel), view -> confirmDelete(position, view), view -> {},
                        ResourcesUtil.getResources().getColor(R.color.drive_btn_record_selected));
            }

            public final void confirmDelete(int position, View view) {
                deleteBellFromActivity(PetSoundListActivity.this, position);
            }

        });
        // The list becomes visible only after the listener is attached, so no tap can reach an
        // adapter without handlers.
        findViewById(com.tg.app.R.id.recyclerView_alert_sound).setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * The download runs on an OkHttp worker thread and the whole body is loaded into memory before
     * it is sent as type 0 under the given id. A failed request does nothing, and sending
     * continues on that worker thread, so the UI work after it goes through showToastOnUi.
     */
    private void downloadAndSendTone(String id, String url) {
        Request request = new Request.Builder().url(url).build();
        CoreHttpClient.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (response.isSuccessful()) {
                    try {
                        byte[] buffer = response.body().bytes();
                        TGLog.i(LOG_TAG, "setAlarmToneData downloadFile");
                        sendAlarmToneDataFromActivity(PetSoundListActivity.this, id, 0, buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Returns false for the Google channel or an empty language value; otherwise checks the
     * prefix, so "zh-cn" matches and "zh-tw" does not.
     */
    private boolean isChineseLanguage() {
        if (GoogleUtils.isGoogleChannel()) {
            return false;
        }
        String curLanguage = LanguageUtils.getLanguage(TGApplicationBase.getApplicationContext());
        if (TextUtils.isEmpty(curLanguage)) {
            return false;
        }
        return curLanguage.startsWith("zh-cn");
    }

    /**
     * Builds the path from the name in the same way as the custom recordings are stored; a bell
     * named "bark" maps to the sound directory followed by the separator and "bark.wav". A null
     * name gives "null.wav".
     */
    private String getBellFilePath(DeviceBellBean bell){
        return soundHelper.getDirectory() + File.separator + bell.getName()+".wav";
    }

    /**
     * The default bell's name is used as an asset path; every other bell's file path comes from
     * SoundHelper.
     */
    private void playBellSound(@NonNull DeviceBellBean bellBean) {
        if (StringUtils.equals(bellBean.getId(), DEFAULT_ID)) {
            String urlSound = bellBean.getName();
            mediaPlayer.playAssetsSound(urlSound);
            return;
        }
        String path = soundHelper.getFilePath(bellBean.getName());
        mediaPlayer.playSound(path);
    }

    /**
     * Checks the network before touching the file. A missing, unreadable or empty wav file sends
     * nothing and shows no message.
     */
    private void playBellOnDevice(DeviceBellBean bell) {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            showToastOnUi(R.string.txt_network_anomaly, true);
            return;
        }
        if (bell != null) {
            // The capability bean is set on the helper again before playback, so the device
            // receives data that matches the current formats and codecs.
            PetSoundModuleHelper.setAlarmToneCapBean(alarmToneCap);
            String bellFilePath = getBellFilePath(bell);
            byte[] buffer = FileUtil.readFile(new File(bellFilePath));
            if (buffer != null && buffer.length > 0) {
                PetSoundModuleHelper.playAudioByDevice(this,camera, buffer);
            }
        }

    }

    private void playBell(DeviceBellBean bell){
        playBellSound(bell);
    }

    /**
     * Uploads the stored custom recording as type 0 under the custom bean's own id; nothing is
     * sent when there is no custom bean or its file is empty.
     */
    private void sendCustomTone(){
        if (!TGDevice.getInstance().isNetwork(camera)) {
            showToastOnUi(R.string.txt_network_anomaly, true);
            return;
        }

        DeviceBellBean custom = soundHelper.getCustomDeviceBellBean();

        if (custom != null) {
            String path = getBellFilePath(custom);
            byte[] buffer = FileUtil.readFile(new File(path));
            if (buffer != null && buffer.length > 0) {
                sendSetAlarmToneCommand(custom.getId(), 0, buffer);
            }
        }
    }

    private void sendToneCommand(){
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(R.string.txt_network_anomaly);
            return;
        }
        if (camera != null) {
            // Sends command 1056 with four zero bytes as its body; nothing is sent without a
            // camera.
            camera.sendIOCtrl(1056, new byte[4]);
        }
    }

    /**
     * Passes the settings, codecs and capability bean to the custom sound screen and also gives
     * the bean to SoundHelper. The lamp flag is forwarded only when this list was opened from a
     * lamp.
     */
    private void openCustomSound() {
        LogUtils.matTrackCustomKVEvent(getBaseContext(), "event_click", "DIY");
        Intent intent = new Intent(getBaseContext(), CustomPetSoundActivity.class);
        intent.putExtra("settings_ext_device_info",settingsInfo);
        intent.putExtra("ext_audio_codecs",alarmToneCap.audioCodecs);
        intent.putExtra(EXT_DEVICE_ALARM_TONE_CAP,alarmToneCap);
        soundHelper.setAlarmToneCapBean(alarmToneCap);
        if (StringUtils.equals(EXT_SOUND_LIST_FROM_LAMP, listFrom)) {
            intent.putExtra(EXT_SOUND_LIST_FROM,EXT_SOUND_LIST_FROM_LAMP);
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Does nothing when the tapped tone is already selected. Otherwise it records the previous id
     * for rollback, saves the new id and sends the tone: a negative id uploads the local custom
     * file, position 0 sends type 1 with no data and returns before the file cleanup, and any
     * other position downloads its first URL. If SoundHelper removes the previous tone's file, the
     * list is reloaded.
     */
    private void selectTone(int position) {
        DeviceBellBean bell = bellList.get(position);
        if (!StringUtils.equals(selectedToneId, bell.getId())) {
            lastAlarmToneId = selectedToneId;
            selectedToneId = bell.getId();
            adapter.setCheckID(selectedToneId);
            soundHelper.setSelectAlarmTone(selectedToneId);
            int idInt = Integer.parseInt(selectedToneId);
            if (idInt < 0) {
                sendCustomTone();
            } else if (position == 0) {
                sendSetAlarmToneCommand(bell.getId(), 1, null);
                return;
            } else {
                downloadAndSendTone(bell.getId(), bell.getUrls().get(0));
            }
            if (soundHelper.deleteNoExistFile(lastAlarmToneId)) {
                refreshBellList();
            }
        }
    }

    /**
     * A positive id previews its first URL and a negative id previews its local wav file, but only
     * if the name differs from the current voice label and the file exists. Id zero plays nothing.
     * For example, id "-1" named "bark" with that file present plays it locally. Previewing the
     * selected tone also sends sendToneCommand.
     */
    private void previewBell(DeviceBellBean bell){
        int idInt = Integer.parseInt(bell.getId());
        String path = "";
        if (idInt > 0) {
            if (bell.getUrls() != null && bell.getUrls().size() > 0) {
                path = bell.getUrls().get(0);
            }
        } else if (idInt < 0) {
            if (!ResourcesUtil.getString(R.string.txt_current_voice).equals(bell.getName())) {
                String filePath = soundHelper.getDirectory() + File.separator + bell.getName()+".wav";
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    path = filePath;
                }
            }
        }
        if (TextUtils.equals(bell.getId(), selectedToneId)) {
            sendToneCommand();
        }
        if (!TextUtils.isEmpty(path)) {
            playSoundFile(path);
        }
    }

    private void playSoundFile(String path) {
        mediaPlayer.playSound(path);
    }

    /**
     * The row is kept but its name is cleared, so the next tap on it opens the custom sound screen
     * instead of playing.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void deleteBellAt(int position){
        if (position < bellList.size() && soundHelper.delete(bellList.get(position))) {
            bellList.get(position).setName(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A freshly loaded list may lack the custom entry, so ensureCustomBell runs again before the
     * adapter receives the new list.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshBellList() {
        bellList = soundHelper.getAllList();
        ensureCustomBell();
        adapter.setDeviceBellBeanList(bellList);
        adapter.notifyDataSetChanged();
    }

    /**
     * The type goes to four little-endian bytes and back as a short from the first two, so 1
     * becomes 01 00 00 00 and then 1. The id must parse as an int. Data is null for type 1. The
     * reply comes back as case 1 in handleIOCtrlResult with command 1054.
     */
    private void sendSetAlarmToneCommand(String id, int type, byte[] data) {
        TGLog.i(LOG_TAG, "setAlarmToneData id :%s type:%d", id, type);
        if (!TGDevice.getInstance().isNetwork(camera)) {
            showToastOnUi(R.string.txt_network_anomaly, true);
            return;
        }
        if (camera == null) {
            return;
        }
        startSendui();
        byte[] payload = AVIOCTRLDEFs.Tcis_SetAlarmTone_Req.parseContent(Integer.parseInt(id), Packet.byteArrayToShort_Little(Packet.intToByteArray_Little(type), 0), alarmToneCap.fileFormats, alarmToneCap.audioCodecs, data);
        camera.sendIOCtrl(1054, payload);
    }

    public final void handleIOCtrlResult(int avIoCmd, byte[] data) {
        // Case 1 reads the command from bytes 0 to 3 and the result from bytes 4 to 7, both
        // little-endian, so it needs at least eight bytes. For command 1054, a result of 0 shows
        // success; any other result goes to showToastOnUi with false, which shows no toast but
        // restores the previous selection.
        int command = 0, parameter = 0;
        switch (avIoCmd) {
            // set-command response: [command id, result]
            case 1:
                command = Packet.byteArrayToInt_Little(data, 0);
                parameter = Packet.byteArrayToInt_Little(data, 4);
                TGLog.i(LOG_TAG, "TCI_CMD_SET_COMMAND_RESP");
                TGLog.i(LOG_TAG, "command :%d result:%d", command, parameter);
                completeSend();
                if (command == 1054) {
                    if (parameter == 0) {
                        showToast(R.string.setting_success);
                    } else {
                        TGLog.d("TCI_CMD_SET_COMMAND_RESP====");
                        showToastOnUi(R.string.txt_network_anomaly, false);
                    }
                } else if (command == 854) {
                    int resId = parameter == 0 ? R.string.send_success : R.string.txt_network_anomaly;
                    TGToast.showToast(resId);
                }
                break;
            case 1053:
                TGLog.d("TCI_CMD_GET_ALARMTONE_CAP_RESP");
                // The payload updates the same bean that was given to PetSoundModuleHelper, so
                // later commands use the new formats and codecs.
                alarmToneCap.receiveIOCtrlData(data);
                break;
            case 32825:
                TGLog.d("TCI_CMD_SET_BUZZER_RESP");
                showToast(R.string.setting_success);
                completeSend();
                // Other settings screens are told about the change through a broadcast carrying
                // the current settings.
                sendUpdateSettingBroadcast(settingsInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the toast only when isSuccess is true, but restores lastAlarmToneId whenever it is
     * non-empty, whatever the flag. So the network error calls, which pass true, both show the
     * message and undo the selection.
     */
    public final void onSetCommandResponse(boolean isSuccess, int resID) {
        if (isSuccess) {
            showToast(resID);
        }
        TGLog.d("TCI_CMD_SET_COMMAND_RESP==== lastIdAlarmTone = " + lastAlarmToneId + ", idAlarmTone = " + selectedToneId);
        if (!StringUtils.isEmpty(lastAlarmToneId)) {
            adapter.setCheckID(lastAlarmToneId);
            selectedToneId = lastAlarmToneId;
        }
    }

    /**
     * Posting to the UI thread makes this callable from the OkHttp thread and from camera
     * callbacks.
     */
    private void showToastOnUi(int resID, boolean isSuccess) {
        TGThreadPool.executeOnUiThread(() -> onSetCommandResponse(isSuccess, resID));
    }

    /**
     * Builds the same payload as sendSetAlarmToneCommand but sends it as command 854; the reply is
     * handled by the 854 branch of case 1.
     */
    public final void sendSetAlarmToneCommand854(String id, int type, byte[] data) {
        TGLog.i(LOG_TAG, "setAlarmToneData id :%s type:%d", id, type);
        if (!TGDevice.getInstance().isNetwork(camera)) {
            showToastOnUi(R.string.txt_network_anomaly, true);
            return;
        }
        if (camera == null) {
            return;
        }
        startSendui();
        byte[] payload = AVIOCTRLDEFs.Tcis_SetAlarmTone_Req.parseContent(Integer.parseInt(id), Packet.byteArrayToShort_Little(Packet.intToByteArray_Little(type), 0), alarmToneCap.fileFormats, alarmToneCap.audioCodecs, data);
        camera.sendIOCtrl(854, payload);
    }

    /**
     * Finds the first entry whose description contains the custom label and sets its description
     * to exactly that label. When none is found, it appends an entry with id "-1" and a null name,
     * which onItemCheck treats as an empty custom slot. Every entry must have a non-null
     * description.
     */
    public final void ensureCustomBell() {
        boolean hasCustom = false;
        DeviceBellBean target = null;
        int idx = -1;
        for (int i = 0; i < bellList.size(); i++) {
            if (bellList.get(i).getDescription().contains(ResourcesUtil.getString(R.string.voice_custom))) {
                target = bellList.get(i);
                hasCustom = true;
                idx = i;
                break;
            }
        }
        if (!hasCustom) {
            target = new DeviceBellBean("-1", null, ResourcesUtil.getString(R.string.voice_custom), -1, 1);
            bellList.add(target);
        } else {
            target.setDescription(ResourcesUtil.getString(R.string.voice_custom));
            bellList.set(idx, target);
        }
    }

    /**
     * Does nothing without a deviceItem. When no stored row exists, builds settings from the
     * device fields without saving them; is_online 1 gives online true and any other value false.
     * Battery devices get all four quality fields set to 1. deviceStatus is always taken from
     * is_open.
     */
    public void getDeviceSettings() {
        if (deviceItem != null) {
            Box<DeviceSettingsInfo> deviceSettingsInfo = ObjectBoxUtil.getDeviceSettingsInfo();
            if (deviceSettingsInfo != null) {
                settingsInfo = deviceSettingsInfo.query(DeviceSettingsInfo_.uuid.equal(deviceItem.uuid)).build().findFirst();
            }
            if (settingsInfo == null) {
                settingsInfo = new DeviceSettingsInfo();
                settingsInfo.deviceID = deviceItem.id;
                settingsInfo.uuid = deviceItem.uuid;
                settingsInfo.online = deviceItem.is_online == 1;
                settingsInfo.current_version_code = deviceItem.current_version_code;
                settingsInfo.firmware_id = deviceItem.firmware_id;
                settingsInfo.timezone = deviceItem.timezone;
                if (DeviceHelper.isBatteryDevice(deviceItem)) {
                    settingsInfo.quality = 1;
                    settingsInfo.quality2 = 1;
                    settingsInfo.quality3 = 1;
                    settingsInfo.quality4 = 1;
                }
            }
            TGLog.d("DeviceSettingsActivity", "mDevice.is_open = " + deviceItem.is_open + ",deviceSettingsInfo1.quality" + settingsInfo.getQuality());
            settingsInfo.deviceStatus = deviceItem.is_open;
        }
    }
}
