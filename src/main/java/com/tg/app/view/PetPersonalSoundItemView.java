/*
 * Provides the panel for recording, replaying and saving a custom pet sound. It inflates a layout
 * with a record button set to long-click recording, a waveform, a timer label, and play and save
 * buttons. Recording is driven from outside through setRecordAudioListener and addWaveData. The
 * recorded audio lives in the temp file from AlertSoundHelper: the play button replays that file
 * through this view's own MediaPlayerHelper, and save() copies it into the SoundHelper directory
 * under a new name. initSoundHelper must run before save(), and the player is released when the
 * view leaves the window.
 */
package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welveto.custom.R;
import com.zaldefen.view.RecordAudioView;
import com.zaldefen.view.WaveView;
import com.ixdevex.icam.feat.device_feed.control.PetSoundModuleHelper;
import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AlertSoundHelper;
import com.tg.appcommon.android.MediaPlayerHelper;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.helper.SoundHelper;

import java.io.File;

public class PetPersonalSoundItemView extends ConstraintLayout implements PersonalSoundItemView {

    public String filePath;
    /**
     * Set to true by save() after a successful write; only setCustomSave changes it otherwise.
     */
    public boolean customSave = false;
    public RecordAudioView recordAudioView;
    public WaveView waveView;
    public TextView recorderTimeText;
    public Button btnPlay;
    public Button btnSave;

    /**
     * Null until initSoundHelper() runs, yet save() and getNextPersonalFileDescription()
     * dereference it, so that call must come first.
     */
    public SoundHelper soundHelper;

    /**
     * One player per view, used for every replay and released in onDetachedFromWindow.
     */
    public final MediaPlayerHelper mediaPlayerHelper = new MediaPlayerHelper();

    public PetPersonalSoundItemView(Context context) {
        super(context);
        initView(context);
    }

    public PetPersonalSoundItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PetPersonalSoundItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public void initSoundHelper() {
        soundHelper = PetSoundModuleHelper.getSoundHelper();
    }

    private void initView(Context context) {
         // Inflating with this view as root adds the layout's children under this
         // ConstraintLayout, so the lookups below search this view's own tree.
         View view = LayoutInflater.from(context).inflate(com.tg.app.R.layout.activity_custom_pet_sound_personal, this);
        recordAudioView = view.findViewById(com.tg.app.R.id.btn_alert_sound_custom_speaking);
        recordAudioView.setLongClickRecord(true);
        waveView = view.findViewById(com.tg.app.R.id.camera_live_waveview);
        recorderTimeText = view.findViewById(com.tg.app.R.id.tv_alert_sound_custom_time);
        btnPlay = view.findViewById(com.tg.app.R.id.btn_alert_sound_custom_play);
        btnSave = view.findViewById(com.tg.app.R.id.btn_alert_sound_custom_save);
        // Play and save start disabled and stay so until a caller passes true to setButtonEnable.
        setButtonEnable(false);
        initListeners();
    }

    private void initListeners() {
        // Only the play button gets a listener here; the save button is exposed through getBtnSave
        // for the caller to wire up.
        btnPlay.setOnClickListener(this::onSaveClicked);
    }

    public void setButtonEnable(boolean enable) {
        ActivityHelper.setButtonEnable(btnPlay, enable);
        ActivityHelper.setButtonEnable(btnSave, enable);
    }

    public void addWaveData(short value) {
        waveView.addData(value);
    }

    public Button getBtnSave() {
        return btnSave;
    }

    public TextView getRecorderTimeText() {
        return recorderTimeText;
    }

    public WaveView getWaveView() {
        return waveView;
    }

    /**
     * Plays the temp recording if it exists; with no file the click does nothing.
     */
    private void onSaveClicked(View view) {
        final File targetFile = getTempFile();
        if (targetFile.exists()) {
            playTempFile(targetFile.getAbsolutePath());
        }
    }

    public void releaseMediaPlayer() {
        mediaPlayerHelper.releaseMediaPlayer();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing here stops a sound that is still playing from outliving the panel once it is
        // removed.
        releaseMediaPlayer();
    }

    private void playTempFile(String filePath) {
        mediaPlayerHelper.playSound(filePath);
    }

    private File getTempFile() {
        // Uses the application context, so the path does not depend on which context built this
        // view; replay and save() both read this same file.
        return AlertSoundHelper.getInstance().getTempFile(TGApplicationBase.getContext());
    }

    public boolean isCustomSave()
    {
        return customSave;
    }

    public void setCustomSave(boolean customSave) {
        this.customSave = customSave;
    }

    /**
     * Returns false when the temp file is missing or empty, or when no description can be
     * obtained; otherwise the bytes are copied unchanged, so the .wav file holds exactly what the
     * temp file held.
     */
    public boolean save() {
        final File targetFile = getTempFile();
        byte[] pcmData = FileUtil.readFile(targetFile);
        if (pcmData != null && pcmData.length > 0) {
            String description = getNextPersonalFileDescription();
            if (StringUtils.isEmpty(description)) {
                return false;
            }
            long nowTime = System.currentTimeMillis();
            TGLog.d("description = " + description);
            // Saved as <timestamp>_1_<description>.wav in the sound helper's directory
            String fileName = nowTime + "_1_" + description;
            String savePath = soundHelper.getDirectory() + File.separator + fileName + ".wav";
            final File saveFile = new File(savePath);
            // A clash needs the same millisecond and the same description; in that case the old
            // file is replaced.
            if (saveFile.exists()) {
                FileUtil.delete(saveFile.getAbsolutePath());
            }
            FileUtil.writeFile(saveFile, pcmData);
            setCustomSave(true);
            // The helper receives the name without the .wav extension, e.g. 1000_1_D for the file
            // 1000_1_D.wav.
            soundHelper.addFile(fileName);
            return true;
        }
        return false;
    }

    private String getNextPersonalFileDescription() {
        // The localized voice_custom string is the base from which the helper derives the next
        // description.
        return soundHelper.getNextPersonalFileDescription(ResourcesUtil.getString(R.string.voice_custom));
    }

    public void setRecordAudioListener(RecordAudioView.IRecordAudioListener recordAudioListener) {
        recordAudioView.setRecordAudioListener(recordAudioListener);
    }

}
