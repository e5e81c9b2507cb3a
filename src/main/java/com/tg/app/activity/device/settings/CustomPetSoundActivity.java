/*
 * Hosts a screen for adding a custom sound, with a typed-voice panel and a recorded-voice panel;
 * onResume always opens the recorded panel. Recorded PCM chunks arrive through recordListener, are
 * moved to the UI thread, and are then counted, written to the sound helper's temp file and
 * sampled into the wave view. When recording stops or passes ten seconds, a wave header is added
 * to that file using the capability bean's format. If the bean has not been fetched yet, the
 * camera is asked for it and the reply is stored in the shared SoundHelper. The exit paths all
 * return "ext_custom_set" to the caller.
 */
package com.tg.app.activity.device.settings;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.zaldefen.view.RecordAudioView;
import com.ixdevex.icam.feat.device_feed.control.PetSoundModuleHelper;
import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.service.SpeechHelper;
import com.tg.app.view.AlertStandardVoiceView;
import com.tg.app.view.MsgCenterToast;
import com.tg.app.view.PersonalSoundItemView;
import com.tg.app.view.PetPersonalSoundItemView;
import com.tg.appcommon.android.AlarmUtil;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.media.AudioRecorder;
import com.tg.data.media.OnICameraListener;
import com.tg.data.media.OnICameraRecordListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.List;

/**
 * 类描述：自定义闹钟声
 */
public class CustomPetSoundActivity extends DeviceSettingsBaseActivity implements RecordAudioView.IRecordAudioListener, OnICameraListener {
    public PersonalSoundItemView personalSoundView;
    public AlertStandardVoiceView standardVoiceView;
    /**
     * Set only by the runtime request in onCreate; onRecordStart rechecks the permission itself,
     * while onRecordStop accepts either this flag or a fresh check.
     */
    boolean hasAudioPermission = false;
    public AudioRecorder audioRecorder;
    public OnICameraRecordListener recordListener;

    public String listFrom;

    /**
     * Zero means no chunk has arrived yet; onRecordStart resets it so the first chunk of each take
     * restarts the clock.
     */
    public long recordStartTime;
    public long recordSeconds;
    /**
     * True once finishRecordingFile has added the header; savePreviewPcm stops writing and
     * onBackClick asks before leaving while this is set and nothing has been saved.
     */
    public boolean waveHeaderWritten;
    public Camera camera;
    public DeviceSettingsInfo deviceSettingsInfo;
    public static final int RESULT_SUCCESS = 1021;
    public int audioCodecs = 0;
    public SoundHelper soundHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(getContentLayoutId());
        // Must run before initView, which passes listFrom and soundHelper to the standard panel;
        // setListener runs last because it reaches into views that initView looks up.
        getIntentData();
        requestAudioPermission();
        initView();
        setListener();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        audioCodecs = intent.getIntExtra("ext_audio_codecs", 0);
        listFrom = intent.getStringExtra("ext_sound_list_from");
        audioRecorder = AudioRecorder.getInstance();
        soundHelper = getSoundHelper(intent);

        // The camera is queried only when a bean exists but reports that its data was not fetched;
        // a null bean skips the query, and finishRecordingFile then uses default header values.
        AlarmToneCapBean tempBean = soundHelper.getAlarmToneCapBean();
        if (tempBean != null && !tempBean.getDataSuccess) {
            DeviceSettingsInfo deviceSettingsInfo_ = intent.getParcelableExtra("settings_ext_device_info");
            deviceSettingsInfo = deviceSettingsInfo_;
            camera = deviceSettingsInfo_ == null ? null : CameraHub.getInstance().getCamera(deviceSettingsInfo_.uuid);
            if (camera != null) {
                // If the camera is already connected the request goes out at once; otherwise
                // receiveUpdateConnectStates sends the same request once the state becomes
                // connected.
                camera.registerICameraListenerAndConnect(this);
                TGLog.d("p2p state = " + camera.isConnected());
                if (camera.isConnected()) {

                    camera.sendIOCtrl(1052, new byte[4]);
                } else {
                    camera.connect();
                }
            }
        }

        TGLog.d("audioCodecs = " + audioCodecs + ", mFrom = " + listFrom);
    }

    @Override
    public boolean onBackClick() {
        // Leaving after a recording has been finalised but not saved needs confirmation; returning
        // false keeps the page open while the dialog is shown.
        if (waveHeaderWritten && !personalSoundView.isCustomSave()) {
            showExitDialog();
            return false;
        }
        setCustomSaveResult();
        return true;
    }

    private void setListener() {

        // Audio chunks may come from a recorder thread, so they are only handed on here and
        // processed on the UI thread.
        recordListener = data -> {
            dispatchAudioData(data);
        };

        findViewById(R.id.tv_1).setOnClickListener(v -> {
            onStandardTabClick(v);
        });

        findViewById(R.id.tv_2).setOnClickListener(v -> {
            onPersonalTabClick(v);
        });

        standardVoiceView.getButton().setOnClickListener(v -> {
            onStandardSaveClick(v);
        });

        personalSoundView.getBtnSave().setOnClickListener(v -> {
            onPersonalSaveClick(v);
        });
    }

    private void initToolBar() {
        modifyToolBar(com.welveto.custom.R.string.alarm_sound_custom_set);
        ((TextView)findViewById(R.id.device_name)).setText("");
    }

    @Override
    public void initView() {
        initToolBar();
        SpeechHelper.createUtility(getBaseContext(), "YOUR_APP_ID");
        personalSoundView = (PersonalSoundItemView) findViewById(R.id.custom_view_personal);
        personalSoundView.setRecordAudioListener(this);
        standardVoiceView = findViewById(R.id.custom_view_standard);
        standardVoiceView.setFrom(listFrom);
        // The typed voice is stored with this page's own sounds, which its list shows.
        standardVoiceView.ttsHelper.soundHelper = soundHelper;
        initPersonalSoundView();
        backClickEvent();
    }

    /** The screen's layout; its personal sound panel is a PetPersonalSoundItemView. */
    protected int getContentLayoutId() {
        // Subclasses may override this together with initPersonalSoundView; the cast there throws
        // if the layout supplies a different view type.
        return R.layout.activity_custom_pet_sound;
    }

    /**
     * The intent is not read here, so this screen always uses the pet sound module's helper; the
     * parameter exists for overrides.
     */
    protected SoundHelper getSoundHelper(Intent intent) {
        return PetSoundModuleHelper.getSoundHelper();
    }

    protected void initPersonalSoundView() {
        ((PetPersonalSoundItemView) personalSoundView).initSoundHelper();
    }

    /** The result code of the page: always this one, whether anything was saved or not. */
    protected int getSaveResultCode() {
        return RESULT_SUCCESS;
    }

    private void onExitConfirmed(View view) {
        finish();
    }

    private void onStandardSaveClick(View view) {
        // The button stays disabled on success so the save cannot be repeated during the
        // one-second delay before the page closes.
        ActivityHelper.setButtonEnable(standardVoiceView.getButton(), false);
        if (standardVoiceView.playOrSave(view.getContext(), true)) {
            // The delay leaves the completion toast visible briefly before closeAfterSave sets the
            // result and finishes.
            TGThreadPool.executeOnUiThreadDelayed(this::closeAfterSave, 1000);
            TGToast.showToast(com.welveto.custom.R.string.alert_sound_custom_save_completed);
        } else {
            ActivityHelper.setButtonEnable(standardVoiceView.getButton(), true);
            TGToast.showToast(com.welveto.custom.R.string.alert_sound_custom_save_failed);
        }
    }

    public final void closeAfterSave() {
        TGLog.d("finishActivity");
        setCustomSaveResult();
        finish();
    }

    private void showExitDialog() {
        new TGAlertDialog(this).builder().setTitle(com.welveto.custom.R.string.alert_sound_custom_exit)
                .setMessage(getString(com.welveto.custom.R.string.alert_sound_custom_not_save))
                .setPositiveButton(com.welveto.custom.R.string.brirolin_confirm, this::onExitConfirmed)
                .setNegativeButton(getString(com.welveto.custom.R.string.brirolin_cancel), (v) -> {
                })
                .show();
    }

    private void updateRecordProgress(byte[] recordData) {
        // The first chunk only records the start time, so recordSeconds stays 0 for it; at 8,500
        // ms elapsed the count is 8500/1000+1 = 9, which shows "9" in the alert colour.
        if (recordStartTime == 0) {
            recordStartTime = System.currentTimeMillis();
        } else {
            recordSeconds = (System.currentTimeMillis() - recordStartTime) / 1000 + 1;
        }
        TGLog.d("recorderTime = " + recordSeconds);
        // The display is capped at 10, so at 10,500 ms the count of 11 still shows "10".
        personalSoundView.getRecorderTimeText().setText(String.valueOf(recordSeconds > 10 ? 10 : recordSeconds));
        if (recordSeconds >= 8) {
            personalSoundView.getRecorderTimeText().setTextColor(getResources().getColor(com.welveto.custom.R.color.alert_sound_custom_text_time_alert_color));
            // Past ten seconds the header is written and this chunk is neither saved nor drawn;
            // later chunks are also not written, because waveHeaderWritten is now true.
            if (recordSeconds > 10) {
                finishRecordingFile();
                return;
            }

        }
        savePreviewPcm(recordData);
        addWaveSamples(recordData);
    }

    private static final int WAVE_SAMPLE_STEP = 60;

    /**
     * Reads the bytes as little-endian 16-bit samples and passes one in every 60 to the wave view;
     * a 640-byte chunk gives 320 samples and draws indices 0, 60, …, 300, which is six points. A
     * trailing odd byte is ignored.
     */
    private void addWaveSamples(byte[] pcmData) {
        short[] shorts = new short[pcmData.length / 2];
        ShortBuffer sb = ByteBuffer.wrap(pcmData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        sb.get(shorts);
        int i = 0;
        while (i < shorts.length) {
            personalSoundView.addWaveData(shorts[i]);
            i += WAVE_SAMPLE_STEP;
        }
    }

    private void dispatchAudioData(final byte[] pcmData) {
        runOnUiThread(() -> updateRecordProgress(pcmData));
    }

    private void onStandardTabClick(View v) {
        switchSoundMode(true);
    }

    private void onPersonalTabClick(View view) {
        switchSoundMode(false);
    }

    private void switchSoundMode(boolean isStandard) {
        TextView tvPersonal = findViewById(R.id.tv_2);

        standardVoiceView.setVisibility(isStandard ? View.VISIBLE : View.GONE);
        personalSoundView.setVisibility(isStandard ? View.GONE : View.VISIBLE);

        Resources resources = getResources();
        int normalColor = resources.getColor(com.welveto.custom.R.color.message_filter_item_text_normal_color);
        int descriptionColor = resources.getColor(com.welveto.custom.R.color.device_add_type_description_color);

        tvPersonal.setTextColor(isStandard ? descriptionColor : normalColor);

        if (isStandard) {
            // Leaving the personal panel stops any preview playback there; entering it checks
            // storage permission, which onRecordStart also needs.
            personalSoundView.releaseMediaPlayer();
        } else {
            checkPermission();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume returns to the personal panel and hides ll_1, so the tab row never shows;
        // the title then depends on whether the UI language is English.
        this.switchSoundMode(false);
        findViewById(R.id.ll_1).setVisibility(android.view.View.GONE);

        boolean isEnglish = LanguageUtils.isEnglish(this);
        if (isEnglish) {
            modifyToolBar(com.welveto.custom.R.string.add_voice);
        } else {
            modifyToolBar(com.welveto.custom.R.string.txt_add_voice);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (audioRecorder != null) {
            // onPause only pauses the recorder; release here frees it while the page is hidden.
            audioRecorder.release();
        }
        personalSoundView.releaseMediaPlayer();
    }

    @Override
    public void onRecordStart() {
        // Recording starts only with both microphone and legacy storage permission. A recorder
        // that is not ready is created first; if it is already recording, nothing happens here.
        if (XXPermissions.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
            if (PermissionUtil.isLegacyStoragePermissionGranted(this)) {
                if (audioRecorder != null) {
                    AudioRecorder.Status status = audioRecorder.getStatus();
                    TGLog.d("onRecordStart", "audioRecorder status: " + status);
                    if (status == AudioRecorder.Status.STATUS_NO_READY) {
                        audioRecorder.createDefaultAudio();
                        if (recordListener != null) {
                            audioRecorder.startRecord(recordListener);
                        }
                    } else if (status == AudioRecorder.Status.STATUS_READY || status == AudioRecorder.Status.STATUS_PAUSE) {
                        if (recordListener != null) {
                            audioRecorder.startRecord(recordListener);
                        }
                    }
                }
            } else {
                MsgCenterToast.show(this, com.welveto.custom.R.string.no_storage_permission);
            }
        } else {
            MsgCenterToast.show(this, com.welveto.custom.R.string.audio_permission_deny);
        }

        // These resets and the temp-file deletion run even when permission was refused, so the
        // panel always starts a take at 0 with an empty file.
        recordStartTime = 0;
        recordSeconds = 0;
        resetRecorderTime(com.welveto.custom.R.color.alert_sound_custom_text_color);
        personalSoundView.getWaveView().setVisibility(View.VISIBLE);

        File file = soundHelper.getTempFile(TGApplicationBase.getContext());
        if (file.exists()) {
            TGLog.d("file path = " + file.getAbsolutePath());
            FileUtil.delete(file.getPath());
        }
        // Clearing the flag lets savePreviewPcm write to the new temp file again.
        waveHeaderWritten = false;
    }

    @Override
    public void onRecordStop() {
        if (hasAudioPermission || XXPermissions.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
            if (audioRecorder != null) {
                AudioRecorder.Status status = audioRecorder.getStatus();
                if (status == AudioRecorder.Status.STATUS_START) {
                    audioRecorder.pauseRecord();
                }
            }
        }
        personalSoundView.getWaveView().setVisibility(View.GONE);

        // A take that delivered only its first chunk still has recordSeconds 0, so it is not
        // finalised and the save state is left unchanged.
        if (recordSeconds > 0) {
            finishRecordingFile();
        }
    }

    public final void savePreviewPcm(byte[] buffer) {
        TGLog.d("saveLocalPreviewPcmFile audioCodecs " + audioCodecs);

        // Writes nothing once the header has been added, so chunks that arrive after finalisation
        // do not reach the file.
        if (!waveHeaderWritten) {
            File file = soundHelper.getTempFile(TGApplicationBase.getContext());
            TGLog.d("saveLocalPreviewPcmFile filePath =" + file.getAbsolutePath());
            FileUtil.writeFile(file, buffer);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void finishRecordingFile() {
        // A new, unsaved recording exists, so the saved flag is cleared and the save button is
        // enabled.
        personalSoundView.setCustomSave(false);
        personalSoundView.setButtonEnable(true);
        if (!waveHeaderWritten) {
            File file = soundHelper.getTempFile(TGApplicationBase.getContext());
            if (file.exists()) {
                AlarmToneCapBean bean = soundHelper.getAlarmToneCapBean();

                // Without a capability bean the header falls back to 16 bits per sample, 8000
                // samples per second and one channel; the 52 is passed unchanged in either case.
                AlarmUtil.setWaveFileHeader(file, bean == null ? 16 : bean.mBitsPerSample, 52, bean == null ? 8000 : bean.mSamplePerSecs, bean == null ? 1 : bean.mChannels);
            }
            // Set even when the file is missing, so this runs at most once per take until
            // onRecordStart clears it.
            waveHeaderWritten = true;
        }
    }

    public void checkPermission() {
        // Asks only when legacy storage permission is missing; the granted callback does nothing,
        // so the user must press record again afterwards.
        if (!PermissionUtil.isLegacyStoragePermissionGranted(this)) {
            String name = ResourcesUtil.getString(com.welveto.custom.R.string.no_permission_to_work_with_screenvideo);
            String description = ResourcesUtil.getString(com.welveto.custom.R.string.enable_permission_storage);

            PermissionUtil permissionUtil = new PermissionUtil(this);
            permissionUtil.checkLegacyStoragePermission(() -> {
            }, name, description);
        }
    }

    private void resetRecorderTime(@ColorRes int textColorResource) {
        personalSoundView.getRecorderTimeText().setText(String.valueOf(recordSeconds));
        personalSoundView.getRecorderTimeText().setTextColor(getResources().getColor(textColorResource));
    }

    private void setCustomSaveResult() {
        Intent intent = new Intent();
        boolean isCustomSave = personalSoundView.isCustomSave();
        intent.putExtra("ext_custom_set", isCustomSave);
        // The result code is always getSaveResultCode(). Whether anything was saved is carried
        // only in "ext_custom_set".
        setResult(getSaveResultCode(), intent);
    }

    public final void onPersonalSaveClick(View view) {
        // On success the result is set before finish so the caller receives "ext_custom_set" as
        // true.
        if (personalSoundView.save()) {//点击保存成功
            setCustomSaveResult();
            finish();
            TGToast.showToast(com.welveto.custom.R.string.alert_sound_custom_save_completed);
        } else {//点击保存失败
            TGToast.showToast(com.welveto.custom.R.string.alert_sound_custom_save_failed);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioRecorder != null) {
            audioRecorder.pauseRecord();
        }
    }

    @Override
    public void showAudioPermissionDialog(boolean isFirst) {
    }

    private void requestAudioPermission() {
        XXPermissions.with(this)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        hasAudioPermission = true;
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        MsgCenterToast.show(getBaseContext(), com.welveto.custom.R.string.audio_permission_deny);
                    }
                });
    }

    @Override
    public void onSetupFailed() {
        hideLoading();
    }


    @Override
    public void receiveIOCtrlData(int sessionId, byte[] data) {
        if (sessionId == 1053) {
            AlarmToneCapBean bean = new AlarmToneCapBean();
            // Set before parsing, so the bean reads the payload in the mode this flag selects; the
            // updated codec and the stored bean replace the values from the intent.
            bean.mFromLamp = true;
            bean.receiveIOCtrlData(data);
            audioCodecs = bean.audioCodecs;
            TGLog.d("receiveIOCtrlData audioCodecs = " + audioCodecs);
            soundHelper.setAlarmToneCapBean(bean);
        }
    }

    @Override
    public void receiveUpdateConnectStates(int connState) {
        TGLog.d("receiveUpdateConnectStates ====state ： " + connState);
        if (connState == Camera.CONNECTION_STATE_CONNECTED && camera != null) {
            camera.sendIOCtrl(1052, new byte[4]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The temp recording is deleted when the page is destroyed, whether or not it was saved.
        File file = soundHelper.getTempFile(TGApplicationBase.getContext());
        if (file.exists()) {
            FileUtil.delete(file.getAbsolutePath());
        }
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }
}
