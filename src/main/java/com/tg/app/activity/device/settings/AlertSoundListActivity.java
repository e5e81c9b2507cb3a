/*
 * Lets the user browse, preview, add, delete and, outside the lamp flow, choose alarm tones, and
 * pushes a chosen tone to the camera. getIntentData resolves the camera, the tone capability bean
 * and the SoundHelper that supplies the tone list, file directory and stored selection; initView
 * and setupAdapterListeners then bind that list to an AlarmAdapter whose callbacks drive
 * selection, preview and deletion. Selecting a tone remembers the previous id, stores the new one,
 * and sends it through setAlarmToneData with no audio, with a downloaded file, or with a local
 * custom file encoded for the device codecs. The request goes out as an IO control over the camera
 * link or, for WebRTC cameras, as possibly split packets on a peer, and device replies come back
 * through receiveIOCtrlData on the UI thread. Failures route through onCommandResponse, which
 * hides the loading state and restores the previous selection.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.CoreHttpClient;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.camera.webrtc.Peer;
import com.brirolin.module.camera.webrtc.Webrtc2Camera;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.AlarmAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.camera.IOCtrlMsg;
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
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.data.media.AudioDataUtil;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;

import com.tg.app.LampModuleHelper;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 提示音列表页面
 */
public class AlertSoundListActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    public static final String TAG = "AlertSoundListActivity";
    /**
     * Bells with this id are previewed from app assets by name in playBellAudio instead of from a
     * file path.
     */
    public static final String DEFAULT_ID = "9999";
    /**
     * Result extra key under which returnResult hands back the selected tone id.
     */
    public static final String EXT_CURRENT_LIST_ID = "ext_current_list_id";
    public static final String EXT_SOUND_LIST_FROM = "ext_sound_list_from";
    /**
     * Value of EXT_SOUND_LIST_FROM that switches the page to the lamp variant: different title, no
     * divider, no device-side change on check, and preview through playBellAudio.
     */
    public static final String EXT_SOUND_LIST_FROM_LAMP = "ext_sound_list_from_lamp";

    /**
     * Null or any value other than EXT_SOUND_LIST_FROM_LAMP means the camera variant.
     */
    @Nullable
    public String soundListFrom;
    /**
     * Id of the checked tone as a numeric string; selectBellAt and setAlarmToneData parse it with
     * Integer.parseInt, which throws on non-numeric text.
     */
    public String idAlarmTone;
    public Camera camera;
    public SoundHelper soundHelper;
    /**
     * Selection before the latest change, kept so onCommandResponse can restore it after a
     * failure; empty until the first change.
     */
    public String lastIdAlarmTone;
    public DeviceSettingsInfo deviceSettingsInfo;
    /**
     * Plays previews on the phone, separate from playByDevice, which asks the device to play.
     */
    public final MediaPlayerHelper mediaPlayerHelper = new MediaPlayerHelper();
    public AlarmAdapter alarmAdapter;
    /**
     * Backing list for the adapter; refreshBellList replaces the reference rather than mutating
     * it.
     */
    public List<DeviceBellBean> bellBeanList = new ArrayList<>();
    /**
     * Device tone capabilities (file formats, audio codecs) used to encode custom tones and to
     * fill the set-tone request; filled from the intent cache or by a device reply of type 1053.
     */
    public AlarmToneCapBean alarmToneCapBean;
    /**
     * Largest WebRTC command sent in one piece: 1024 * 50 = 51200 bytes; larger packets are split
     * by sendWebRtcPacket.
     */
    public static final int MAX_PACKET_SIZE = 1024 * 50;

    public static final String EXT_DEVICE_ALARM_TONE_CAP = "ext_alarm_tone_cap_bean";

    private void getIntentData() {
        Intent intent = getIntent();
        soundListFrom = intent.getStringExtra(EXT_SOUND_LIST_FROM);

        deviceSettingsInfo = intent.getParcelableExtra("settings_ext_device_info");
        // Without stored settings info the camera stays null, and later device sends stop at their
        // null or network checks.
        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().getCamera(deviceSettingsInfo.uuid);

        // 摄像头特有的唯一标识
        String uuid = intent.getStringExtra("camera_ext_uuid");
        // The explicit uuid extra wins; the uuid inside the stored settings is used only when the
        // extra is empty.
        if (StringUtils.isEmpty(uuid) && deviceSettingsInfo != null) {
            uuid = deviceSettingsInfo.uuid;
        }
        alarmToneCapBean = new AlarmToneCapBean(uuid, StringUtils.equals(EXT_SOUND_LIST_FROM_LAMP, soundListFrom));
        // The listener is registered before the capability request below so its reply of type 1053
        // can reach handleIoCtrlResponse.
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
            Log.d(TAG, "p2p state = " + camera.isConnected());
        }

        // 这里传递的是上一个页面中缓存的能力
        AlarmToneCapBean cacheAlarmToneCapBean = intent.getParcelableExtra(EXT_DEVICE_ALARM_TONE_CAP);
        // A valid cached bean replaces the one built above entirely.
        if (cacheAlarmToneCapBean != null && cacheAlarmToneCapBean.getDataSuccess) {
            // 如果缓存的能力存在且有效，直接使用，避免重复获取
            alarmToneCapBean = cacheAlarmToneCapBean;
        } else {
            // 如果缓存的能力不存在或无效，向设备请求
            CameraHelper.getAlarmToneCap(camera);
        }

        // The helper is chosen by origin; from here on it supplies the tone list, file directory
        // and stored selection.
        soundHelper = LampModuleHelper.getSoundHelper(soundListFrom);
        idAlarmTone = soundHelper.getSelectAlarmTone();
        Log.d(TAG, "idAlarmTone = " + idAlarmTone);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    public static void openSelf(Context context, String uuid, AlarmToneCapBean cacheAlarmToneCapBean, String from) {
        Intent intent = new Intent(context, AlertSoundListActivity.class);
        Box<DeviceSettingsInfo> settingsBox = ObjectBoxUtil.getDeviceSettingsInfo();
        // If the ObjectBox box is missing or holds no row for the uuid the extra is null, which
        // leaves the opened page without a camera.
        intent.putExtra("settings_ext_device_info", settingsBox == null ? null : settingsBox.query(DeviceSettingsInfo_.uuid.equal(uuid)).build().findFirst());
        intent.putExtra("camera_ext_uuid", uuid);
        intent.putExtra(EXT_DEVICE_ALARM_TONE_CAP, cacheAlarmToneCapBean);
        intent.putExtra(EXT_SOUND_LIST_FROM, from);
        context.startActivity(intent);
    }

    /**
     * Only sets the result; it does not finish the activity.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(EXT_CURRENT_LIST_ID, idAlarmTone);
        setResult(RESULT_OK, intent);
    }

    /**
     * For a bell named Rain the path is the helper directory, a separator, then Rain.wav.
     */
    private String getBellFilePath(DeviceBellBean bell) {
        return soundHelper.getDirectory() + File.separator + bell.getName() + ".wav";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, including from CustomAlertSoundActivity started with request code 0,
        // reloads the list so newly added tones appear.
        if (resultCode == RESULT_OK) {
            refreshBellList();
        }
    }

    @Override
    public boolean onBackClick() {
        // Publishes the current id to the caller before leaving; returning true reports the click
        // as handled.
        returnResult();
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(com.tg.app.R.layout.activity_alert_sound_list);
        // Intent data must be read before initView, which depends on the helper, origin and
        // selection set there.
        getIntentData();
        initView();

        LogUtils.matTrackCustomKVEvent(getBaseContext(), "event_click", "BELL");
    }

    @Override
    public void onDestroy() {
        // Dismisses any loading indicator still shown from a pending send before the activity is
        // torn down.
        hideLoading();
        super.onDestroy();
    }

    /**
     * 初始化组件
     */
    @Override
    public void initView() {
        ACRecyclerView recyclerView = findViewById(com.tg.app.R.id.recyclerView_alert_sound);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        backClickEvent();
        // The adapter is built on the helper's current list; later reloads go through
        // refreshBellList.
        bellBeanList = soundHelper.getAllList();
        alarmAdapter = new AlarmAdapter(bellBeanList, soundListFrom);
        alarmAdapter.setCheckID(idAlarmTone);
        // The list stays hidden until setupAdapterListeners has attached its callbacks and makes
        // it visible.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setAdapter(alarmAdapter);
        if (StringUtils.equals(EXT_SOUND_LIST_FROM_LAMP, soundListFrom)) {
            modifyToolBar(R.string.txt_lamp_setting_voice);
        } else {
            // In the camera variant the toolbar keeps its title when it matches the
            // squirrel_repelling string, case-insensitively; otherwise it becomes voice settings.
            if (!StringUtils.equalsIgnoreCase(mTitle, ResourcesUtil.getString(R.string.squirrel_repelling))) {
                modifyToolBar(R.string.text_voice_settings);
            }
            recyclerView.addItemDecoration(CommItemDecoration.createVertical(this));
        }

        boolean showAdd = shouldShowAddButton();
        // The add button shows when shouldShowAddButton allows it or when the title equals the
        // voice settings string, ignoring case.
        findViewById(com.tg.app.R.id.tv_add_alert).setVisibility((showAdd || StringUtils.equalsIgnoreCase(mTitle, ResourcesUtil.getString(R.string.text_voice_settings))) ? View.VISIBLE : View.GONE);
        setupAdapterListeners();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setupAdapterListeners() {
        alarmAdapter.setOnAlarmClickListener(new AlarmAdapter.OnAlarmClickListener() {
            @Override
            public void onItemCheck(int position) {
                Log.d(TAG, "onItemCheck mFrom = " + soundListFrom);
                // Checking an item changes the device tone only outside the lamp flow; in the lamp
                // flow the tap is ignored here.
                if (!StringUtils.equals(EXT_SOUND_LIST_FROM_LAMP, soundListFrom)) {
                    Log.d(TAG, "onItemCheck TGDevice.getInstance().isNetwork(camera) = " + TGDevice.getInstance().isNetwork(camera));
                    // Stops before touching the selection when the camera is offline, so nothing
                    // needs rolling back.
                    if (!TGDevice.getInstance().isNetwork(camera)) {
                        TGToast.showToast(R.string.txt_network_anomaly);
                        return;
                    }
                    // Guards against a stale position after the list was reloaded or shrunk.
                    if (bellBeanList != null && position < bellBeanList.size()) {
                        Log.d(TAG, "onItemCheck onAlertSoundItemCheck position= " + position);
                        selectBellAt(position);
                    }
                }
            }

            @Override
            public void onItemPlayClick(int position) {
                // Preview indexes a freshly fetched list rather than bellBeanList; a position past
                // its end is ignored.
                List<DeviceBellBean> bellList = soundHelper.getAllList();
                if (position >= bellList.size()) return;

                DeviceBellBean bellBean = bellList.get(position);
                if (StringUtils.equals(EXT_SOUND_LIST_FROM_LAMP, soundListFrom)) {
                    playBell(bellBean);
                } else {
                    playBellSound(bellBean);
                }

            }

            @Override
            public void onItemDel(int position) {
                // Only the first of the two dialog callbacks deletes the item; the second is
                // empty.
                DialogUtil.openDialog(AlertSoundListActivity.this, getString(R.string.txt_delete_voice), null, getString(R.string.message_delete_selected),
                        getString(R.string.brirolin_cancel), v -> {
                            deleteBell(position);
                        }, v -> {
                        }, ResourcesUtil.getResources().getColor(R.color.drive_btn_record_selected));
            }
        });

        findViewById(com.tg.app.R.id.recyclerView_alert_sound).setVisibility(View.VISIBLE);
        alarmAdapter.notifyDataSetChanged();
        findViewById(com.tg.app.R.id.tv_add_alert).setOnClickListener(this::onAddClick);
    }

    public final void onAddClick(View v) {
        Log.d(TAG, "add");
        // 添加自定义提示音
        if (soundHelper.isCustomExceed()) {
            TGToast.showToast(R.string.txt_custom_voice_exceed);
            return;
        }

        openCustomAlertSound();
    }

    /**
     * Draws a one-pixel line under each visible row, inset on both sides, and reserves that pixel
     * below each item so the line does not cover content.
     */
    public static class CommItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * 分隔线方向，仅绘制竖直列表
         */
        public static final int VERTICAL = LinearLayout.VERTICAL;
        public final Rect mBounds = new Rect(0, 0, 0, 0);
        public final Paint mPaint;
        public final int leftOffset;
        public final int rightOffset;

        public CommItemDecoration(Context context) {
            mPaint = new Paint();
            mPaint.setColor(context.getResources().getColor(R.color.message_filter_item_bg_normal_color));
            leftOffset = (int) context.getResources().getDimension(R.dimen.message_derotation_right);
            // Both insets read the same dimension resource, so the line is symmetric.
            rightOffset = (int) context.getResources().getDimension(R.dimen.message_derotation_right);
        }

        public static CommItemDecoration createVertical(Context context) {
            return new CommItemDecoration(context);
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
            drawVertical(c, parent);
        }

        /**
         * Example: a row whose bottom is 120 with bottom margin 0 gets a line from y 120 to 121,
         * across the padded width minus leftOffset and rightOffset.
         */
        public void drawVertical(@NonNull Canvas canvas, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + 1;
                mBounds.set(left + leftOffset, top, right - rightOffset, bottom);
                canvas.drawRect(mBounds, mPaint);
            }
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The one pixel here matches bottom = top + 1 in drawVertical.
            outRect.set(0, 0, 0, 1);
        }
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onResume() {
        // Re-registers the listener dropped in onPause and reconnects if the link went down while
        // hidden; the adapter is redrawn in case the list or check changed meanwhile.
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
            if (!camera.isConnected()) {
                camera.connect();
            }
        }
        alarmAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // While paused no device replies reach this page, so a reply arriving then neither
            // hides the loading state nor rolls back.
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onSetupFailed() {
        // A failed camera setup only clears the loading state; the selection is left as is.
        hideLoading();
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        Log.d(TAG, "receiveUpdateConnectStates ====state ： " + state);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void deleteBell(int position) {
        // Only the upper bound is checked; the row leaves the list only when the helper reports
        // the delete succeeded.
        if (position < bellBeanList.size()) {
            if (soundHelper.delete(bellBeanList.get(position))) {
                bellBeanList.remove(position);
                alarmAdapter.notifyDataSetChanged();
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void refreshBellList() {
        // The list reference changes, so the adapter must be handed it; notifying alone would
        // redraw the old list.
        bellBeanList = soundHelper.getAllList();
        alarmAdapter.setDeviceBellBeanList(bellBeanList);
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * Ignores a repeat of the current id, remembers the old id, stores the new one in the field,
     * adapter and helper, then sends the tone; the device reply later confirms or rolls back the
     * change.
     */
    public final void selectBellAt(int position) {
        DeviceBellBean bellBean = bellBeanList.get(position);

        if (StringUtils.equals(idAlarmTone, bellBean.getId())) return;

        //记录最后选择的铃声id
        lastIdAlarmTone = idAlarmTone;

        idAlarmTone = bellBean.getId();
        alarmAdapter.setCheckID(idAlarmTone);
        soundHelper.setSelectAlarmTone(idAlarmTone);

        Log.d(TAG, "bellBean.isPersonal() = " + bellBean.isPersonal());
        Log.d(TAG, "bellBean = " + bellBean);
        Log.d(TAG, "idAlarmTone = " + idAlarmTone);
        // Custom tones are sent from the local file; built-in ones either without data or after
        // downloading from their first url.
        if (bellBean.isPersonal()) {
            playCustomBell();
        } else {
            int id = Integer.parseInt(idAlarmTone);
            // Example: the first row, or a bell with id 0, is sent as sound type 1 with no audio
            // and returns before the cleanup below; a bell with id 5 and a url is downloaded and
            // sent as type 0.
            if (position == 0 || id == 0) {
                // 默认铃声，不携带音频数据
                setAlarmToneData(bellBean.getId(), 1, null);
                return;
            } else if (bellBean.getUrls() != null && !bellBean.getUrls().isEmpty()) {
                // 此处下载铃声
                downloadAlarmTone(bellBean.getId(), bellBean.getUrls().get(0));
            }
        }

        // 上一次选择的铃声文件不存在时将其删除，并刷新列表
        boolean deleted = soundHelper.deleteNoExistFile(lastIdAlarmTone);
        // This cleanup runs right after the download is started, without waiting for it.
        if (deleted) {
            refreshBellList();
        }
    }

    public final void openCustomAlertSound() {
        LogUtils.matTrackCustomKVEvent(getBaseContext(), "event_click", "DIY");
        Intent i = new Intent(getBaseContext(), CustomAlertSoundActivity.class);
        i.putExtra("settings_ext_device_info", deviceSettingsInfo);
        // The capability bean is passed in the intent and also set on the helper, and request code
        // 0 leads back to onActivityResult, which reloads the list on OK.
        i.putExtra("ext_audio_codecs", alarmToneCapBean.audioCodecs);
        i.putExtra(EXT_DEVICE_ALARM_TONE_CAP, alarmToneCapBean);
        soundHelper.setAlarmToneCapBean(alarmToneCapBean);
        if (StringUtils.equals(EXT_SOUND_LIST_FROM_LAMP, soundListFrom)) {
            i.putExtra(EXT_SOUND_LIST_FROM, EXT_SOUND_LIST_FROM_LAMP);
        }
        startActivityForResult(i, 0);
    }

    public final void playBell(DeviceBellBean bellBean) {
        // Lamp preview plays on the phone only; the device is never asked to play.
        playBellAudio(bellBean);
    }

    public final void playBellSound(@NonNull DeviceBellBean bellBean) {
        // Resolves a preview source: custom tones use the local wav if present; ids above 0 use
        // the first url; ids below 0 use the local wav named after the bell unless the name is the
        // current_voice string; id 0 resolves nothing.
        String url = "";

        if (bellBean.isPersonal()) {
            String path = soundHelper.getDirectory() + File.separator + bellBean.getName() + ".wav";
            File soundFile = new File(path);
            if (soundFile.exists() && soundFile.isFile()) {
                url = path;
            }
        } else {
            // Built-in ids must be numeric; parseInt throws otherwise.
            int id = Integer.parseInt(bellBean.getId());
            if (id > 0) {
                Log.d(TAG, "id > 0");
                if (bellBean.getUrls() != null && !bellBean.getUrls().isEmpty()) {
                    url = bellBean.getUrls().get(0);
                    Log.d(TAG, "bellBean.getUrls() = " + url);
                }
            } else if (id < 0) {
                if (!ResourcesUtil.getString(R.string.txt_current_voice).equals(bellBean.getName())) {
                    String path = soundHelper.getDirectory() + File.separator + bellBean.getName() + ".wav";
                    Log.d(TAG, "bellBean.2getUrls() = " + path);

                    File soundFile = new File(path);
                    if (soundFile.exists() && soundFile.isFile()) {
                        url = path;
                    } else {
                        String assetPath = "";
                        Log.d(TAG, "bellBean.3getUrls() = " + assetPath);
                    }
                }
            }
        }

        Log.d(TAG, "idAlarmTone = " + idAlarmTone);
        // When the previewed bell is the current selection the device is also asked to play, and
        // then any resolved source still plays on the phone.
        if (TextUtils.equals(bellBean.getId(), idAlarmTone)) {
            Log.d(TAG, "playByDevice = " + url);
            playByDevice();
        }

        Log.d(TAG, "111playSound url= " + idAlarmTone);
        if (!TextUtils.isEmpty(url)) {
            playSoundFile(url);
        }
    }

    public final void playByDevice() {
        // Sends command 1056 with a four-byte zero payload; a generic reply for it only clears the
        // send UI, since case 1 acts only on 1054 and 854.
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(R.string.txt_network_anomaly);
            return;
        }

        Log.d(TAG, "playByDevice camera= " + camera);
        if (camera != null) {
            camera.sendIOCtrl(1056, new byte[4]);
        }
    }

    public final void playSoundFile(String url) {
        mediaPlayerHelper.playSound(url);
    }

    public final void playBellAudio(@NonNull DeviceBellBean bellBean) {
        // Bells with DEFAULT_ID play from app assets by name; all others from the helper's file
        // path for that name.
        if (StringUtils.equals(bellBean.getId(), DEFAULT_ID)) {
            String assetName = bellBean.getName();
            mediaPlayerHelper.playAssetsSound(assetName);
        } else {
            String url = soundHelper.getFilePath(bellBean.getName());
            mediaPlayerHelper.playSound(url);
        }
    }

    public final void downloadAlarmTone(String id, String url) {
        // OkHttp runs the callbacks on its background thread, so UI work is posted with
        // runOnUiThread while setAlarmToneData is called directly and posts its own UI steps.
        CoreHttpClient.getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(this::onDownloadFailure);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (response.isSuccessful()) {
                    try {
                        // The whole file is held in memory and sent as type 0 with audio data.
                        byte[] audioData = response.body().bytes();
                        TGLog.i(TAG, "setAlarmToneData downloadFile");
                        setAlarmToneData(id, 0, audioData);
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(this::onDownloadIoException);
                    }
                } else {
                    // An unsuccessful response is closed here because its body is never read.
                    response.close();
                    runOnUiThread(this::onDownloadUnsuccessful);
                }
            }

            // All three failure paths end the same way: a network toast and rollback to the
            // previous selection through onCommandResponse.
            public final void onDownloadFailure() {
                showMessageOnUiThread(R.string.txt_network_anomaly, true);
            }

            public final void onDownloadIoException() {
                showMessageOnUiThread(R.string.txt_network_anomaly, true);
            }

            public final void onDownloadUnsuccessful() {
                showMessageOnUiThread(R.string.txt_network_anomaly, true);
            }
        });
    }

    /**
     * Sends the helper's custom bell: its wav file is converted for the device audio codecs and
     * sent as type 0; a missing bell, or a null or empty buffer, sends nothing.
     */
    public final void playCustomBell() {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            showMessageOnUiThread(R.string.txt_network_anomaly, true);
            return;
        }
        DeviceBellBean deviceBell = soundHelper.getCustomDeviceBellBean();
        Log.d(TAG, "deviceBellBean = " + deviceBell);
        if (deviceBell != null) {
            String filePath = getBellFilePath(deviceBell);
            Log.d(TAG, "deviceBellBean path= " + filePath);
            byte[] audioBuffer = AudioDataUtil.prepareFileAudioForPlayback(new File(filePath), alarmToneCapBean.audioCodecs);
            if (audioBuffer != null && audioBuffer.length > 0) {
                Log.d(TAG, "deviceBellBean setAlarmToneData ");
                setAlarmToneData(deviceBell.getId(), 0, audioBuffer);
            }
        }
    }

    /**
     * Shows the spinner and starts the send UI; the reply and failure paths call completeSend to
     * end it.
     */
    public final void showSendLoading() {
        showLoading();
        startSendui();
    }

    /**
     * Runs on the UI thread via showMessageOnUiThread; success here only decides whether the
     * string is toasted. Example: after choosing id 5 over id 3, any call restores 3 in the
     * adapter, field and helper.
     */
    public final void onCommandResponse(boolean success, int stringResId) {
        hideLoading();
        if (success) {
            showToast(stringResId);
        }
        Log.d(TAG, "TCI_CMD_SET_COMMAND_RESP====" + " lastIdAlarmTone = " + lastIdAlarmTone + ", idAlarmTone = " + idAlarmTone);
        // The value stored through soundHelper.setSelectAlarmTone in selectBellAt rolls back here
        // together with the adapter check and idAlarmTone.
        if (!StringUtils.isEmpty(lastIdAlarmTone)) {
            alarmAdapter.setCheckID(lastIdAlarmTone);
            idAlarmTone = lastIdAlarmTone;
            soundHelper.setSelectAlarmTone(lastIdAlarmTone);
        }
    }

    public final void showMessageOnUiThread(int stringResId, boolean isError) {
        // isError 为 true 时显示提示
        TGThreadPool.executeOnUiThread(() -> onCommandResponse(isError, stringResId));
    }

    /**
     * May run on the UI thread or the OkHttp thread; it checks the network and camera, posts the
     * spinner, then builds the request with the capability bean's file format and codec values.
     */
    public final void setAlarmToneData(String idAlarmTone, int soundType, byte[] AudioData) {
        TGLog.i(TAG, "setAlarmToneData id :%s type:%d", idAlarmTone, soundType);
        if (!TGDevice.getInstance().isNetwork(camera)) {
            showMessageOnUiThread(R.string.txt_network_anomaly, true);
            return;
        }
        // After the network check a null camera returns silently, with no spinner and no rollback.
        if (camera == null) return;
        runOnUiThread(this::showSendLoading);

        // The parameter shadows the field of the same name; it holds the bell's id, which must be
        // numeric.
        int alarmToneId = Integer.parseInt(idAlarmTone);
        // The int type is narrowed to a short through the little-endian byte helpers; this code
        // passes only 0 or 1.
        short soundTypeValue = Packet.byteArrayToShort_Little(Packet.intToByteArray_Little(soundType), 0);
        int fileFormats = alarmToneCapBean.fileFormats;
        int audioCodecsFormats = alarmToneCapBean.audioCodecs;

        sendAlarmToneIoCtrl(AVIOCTRLDEFs.Tcis_SetAlarmTone_Req.parseContent(alarmToneId, soundTypeValue, fileFormats, audioCodecsFormats, AudioData));
    }

    public final void sendAlarmToneIoCtrl(byte[] paramsData) {
        // WebRTC cameras are sent on the thread pool, off the caller's thread; other cameras use
        // sendIOCtrl with command 1054. The camera is non-null here because setAlarmToneData
        // checked it.
        if (camera instanceof Webrtc2Camera) {
            TGThreadPool.execute(() -> sendAlarmToneWebRtc(paramsData));
        } else {
            camera.sendIOCtrl(1054, paramsData);
        }
    }

    /**
     * Wraps the parameters as command 1054 with the camera's packer, then sends through the
     * current peer; a missing peer or a non-zero send result ends the send and shows the network
     * message.
     */
    public final void sendAlarmToneWebRtc(byte[] paramsData) {
        Webrtc2Camera webrtcCamera = (Webrtc2Camera) camera;
        Peer currentPeer = webrtcCamera.getCurrentPeer();

        if (currentPeer == null) {
            TGLog.e(TAG, "sendAlarmToneCommand failed: WebRTC peer is null");
            runOnUiThread(this::onWebRtcPeerMissing);
            return;
        }
        byte[] packed = webrtcCamera.sendIOCtrlPacket(new IOCtrlMsg(1054, paramsData));

        int result = sendWebRtcPacket(currentPeer, packed);
        if (result != 0) {
            runOnUiThread(this::onSendFailed);
        }
    }

    /**
     * Sends in one call when the packet fits, otherwise splits it into near-equal chunks. Example:
     * 120000 bytes gives chunkCount ceil(120000/51200) = 3 and payloadSize 40000, so three
     * 40000-byte chunks; 102401 bytes gives chunks of 34134, 34134 and 34133.
     */
    public final int sendWebRtcPacket(@NonNull Peer peer, @NonNull byte[] packet) {
        int packetSize = packet.length;
        if (packetSize <= MAX_PACKET_SIZE) {
            int result = peer.sendCmd(packet);
            TGLog.i(TAG, "sendAlarmToneCommand direct WebRTC packet, packetSize:%d result:%d", packetSize, result);
            return result;
        }
        int chunkCount = (int) Math.ceil((double) packetSize / MAX_PACKET_SIZE);
        int payloadSize = (int) Math.ceil((double) packetSize / chunkCount);
        TGLog.i(TAG, "sendAlarmToneCommand split WebRTC packet, packetSize:%d chunkCount:%d chunkSize:%d", packetSize, chunkCount,
                payloadSize);
        for (int i = 0; i < chunkCount; i++) {
            int offset = i * payloadSize;
            int length = Math.min(payloadSize, packetSize - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(packet, offset, chunk, 0, length);
            int result = peer.sendCmd(chunk);
            TGLog.i(TAG, "sendAlarmToneCommand chunk index:%d size:%d result:%d", i, length, result);
            // Stops at the first non-zero result and returns it; chunks already sent are not
            // recalled.
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public final void onSendFailed() {
        // Both failure handlers end the send UI first, then post the toast and rollback.
        completeSend();
        showMessageOnUiThread(R.string.txt_network_anomaly, true);
    }

    public final void onWebRtcPeerMissing() {
        completeSend();
        showMessageOnUiThread(R.string.txt_network_anomaly, true);
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Device callbacks may arrive off the UI thread, so handling is posted.
        runOnUiThread(() -> handleIoCtrlResponse(type, data));
    }

    public final void handleIoCtrlResponse(int type, byte[] data) {
        switch (type) {
            // Type 32825 is treated as success: toast, end the send UI, and broadcast the
            // settings.
            case 32825 -> {
                Log.d(TAG, "TCI_CMD_SET_BUZZER_RESP");
                showToast(R.string.setting_success);
                completeSend();
                hideLoading();
                sendUpdateSettingBroadcast(deviceSettingsInfo);
            }
            case 1053 -> {
                Log.d(TAG, "TCI_CMD_GET_ALARMTONE_CAP_RESP");
                // Fills the capability bean in place, so later sends and the custom tone page use
                // the device's values.
                alarmToneCapBean.receiveIOCtrlData(data);
            }
            case 1 -> {
                // Generic reply: data must hold at least eight bytes, the command id at offset 0
                // and its result at offset 4.
                int command = Packet.byteArrayToInt_Little(data, 0);
                int result = Packet.byteArrayToInt_Little(data, 4);
                TGLog.i(TAG, "TCI_CMD_SET_COMMAND_RESP");
                TGLog.i(TAG, "command :%d result:%d", command, result);
                // The send UI ends for any command before the result is checked.
                completeSend();
                hideLoading();
                if (command == 1054) {
                    // Success keeps the new selection; failure calls showMessageOnUiThread with
                    // false, which skips the toast and rolls back to lastIdAlarmTone.
                    if (result == 0) {
                        showToast(R.string.setting_success);
                    } else {
                        Log.d(TAG, "TCI_CMD_SET_COMMAND_RESP====");
                        showMessageOnUiThread(R.string.txt_network_anomaly, false);
                    }
                }else if (command == 854){
                    // Command 854 only reports success or a network error; it does not touch the
                    // selection.
                    TGToast.showToast(result==0 ? R.string.send_success: R.string.txt_network_anomaly);
                }
            }
        }
    }

    public final boolean shouldShowAddButton() {
        // 非 Google 渠道且语言为简体中文时显示添加按钮
        if (GoogleUtils.isGoogleChannel()) {
            return false;
        }
        String language = LanguageUtils.getLanguage(TGApplicationBase.getApplicationContext());
        if (TextUtils.isEmpty(language)) {
            return false;
        }
        // The prefix match is case-sensitive: zh-cn passes, zh-CN and zh-tw do not.
        return language.startsWith("zh-cn");
    }
}
