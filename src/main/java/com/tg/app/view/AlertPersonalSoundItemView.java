/*
 * Panel for recording a custom alert sound, with a long-press record button, a waveform, a timer
 * label, and play and save buttons that start disabled. Recording events go to the listener given
 * to setRecordAudioListener; the panel is updated through addWaveData, setButtonEnable and the
 * exposed getters. Play and save both read the temp file supplied by AlertSoundHelper. Save copies
 * that file into the directory of the SoundHelper chosen by setFrom, so setFrom must be called
 * before save. Detaching from the window releases the media player.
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
import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AlertSoundHelper;
import com.tg.appcommon.android.MediaPlayerHelper;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.helper.SoundHelper;

import com.tg.app.LampModuleHelper;
import java.io.File;

/**
 * 闹钟提示音自定义部分
 */
public class AlertPersonalSoundItemView extends ConstraintLayout implements PersonalSoundItemView {

    /**
     * 来自哪里, 用于获取声音辅助类
     */
    public String from;

    /**
     * 此类是否已经完成保存
     */
    public boolean customSave = false;

    /**
     * 声音波形控件
     */
    public WaveView waveView;
    /**
     * 时间文本
     */
    public TextView recorderTimeText;

    public RecordAudioView recordAudioView;
    /**
     * 播放按钮
     */
    public Button btnPlay;
    /**
     * 保存按钮
     */
    public Button btnSave;

    /**
     * Null until setFrom runs; save and getNextPersonalFileDescription both dereference it.
     */
    public SoundHelper soundHelper;
    /**
     * 播放声音
     */
    public final MediaPlayerHelper mediaPlayerHelper = new MediaPlayerHelper();



    public AlertPersonalSoundItemView(Context context) {
        super(context);
        initView(context);
    }

    public AlertPersonalSoundItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AlertPersonalSoundItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 获取下一个个人定制的文件名，根据记录
     */
    private String getNextPersonalFileDescription(){
    // An empty result makes save return false without writing anything.
    return soundHelper.getNextPersonalFileDescription(ResourcesUtil.getString(R.string.txt_personal_recording));
}

    /**
     * 更新当前文件类型
     *
     * @param from 来自哪里
     */
    public void setFrom(String from) {
        this.from = from;
        // The helper is looked up again on every call, so a second setFrom sends later saves to
        // that helper's directory.
        soundHelper = LampModuleHelper.getSoundHelper(from);
    }

    /**
     * 录制声音的关键部分，绑定的按钮和声音设置
     *
     * @param listener 声音回掉监听器
     */
    public void setRecordAudioListener(RecordAudioView.IRecordAudioListener listener) {
        recordAudioView.setRecordAudioListener(listener);
    }

    /**
     * 填入波形数据,用于展示声音波动
     *
     * @param volume 音量大小
     */
    public void addWaveData(short volume) {
        waveView.addData(volume);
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

    public boolean isCustomSave() {
        return customSave;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ties the player's release to the panel leaving the window.
        releaseMediaPlayer();
    }

    public void releaseMediaPlayer() {
        mediaPlayerHelper.releaseMediaPlayer();
    }

    /**
     * Copies the temp recording into the helper's directory and registers it. It returns false
     * with nothing written if the temp file yields no bytes or no description is available. For
     * example, time 1000 and description "Rec 2" give the name "1000_1_Rec 2", stored as
     * "1000_1_Rec 2.wav", while addFile receives the name without the extension.
     */
    public boolean save() {
        File source = getTempFile();
        byte[] bytes = FileUtil.readFile(source);
        if (bytes != null && bytes.length > 0) {
            String description = getNextPersonalFileDescription();
            if (StringUtils.isEmpty(description)) {
                return false;
            }
            long time = System.currentTimeMillis();
            TGLog.d("description = " + description);
            String name = time + "_" + 1 + "_" + description;
            String newFilePath = soundHelper.getDirectory() + File.separator + name + ".wav";
            File file = new File(newFilePath);
            // A file with the same name is deleted first, then written with the new bytes.
            if (file.exists()) {
                FileUtil.delete(file.getAbsolutePath());
            }
            FileUtil.writeFile(file, bytes);
            // Set before addFile; only setCustomSave can clear it again.
            setCustomSave(true);
            soundHelper.addFile(name);
            return true;
        }
        return false;
    }

    /**
     * 设置播放和保存按钮的可用性
     *
     * @param enable 是否可用
     */
    public void setButtonEnable(boolean enable) {
        ActivityHelper.setButtonEnable(btnPlay, enable);
        ActivityHelper.setButtonEnable(btnSave, enable);
    }

    public void setCustomSave(boolean customSave) {
        this.customSave = customSave;
    }

    private File getTempFile() {
        return AlertSoundHelper.getInstance().getTempFile(TGApplicationBase.getContext());
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(com.tg.app.R.layout.activity_custom_alert_sound_personal, this);
        recordAudioView = view.findViewById(com.tg.app.R.id.btn_alert_sound_custom_speaking);
        // Makes the record button record on long press.
        recordAudioView.setLongClickRecord(true);
        waveView = view.findViewById(com.tg.app.R.id.camera_live_waveview);
        recorderTimeText = view.findViewById(com.tg.app.R.id.tv_alert_sound_custom_time);
        btnPlay = view.findViewById(com.tg.app.R.id.btn_alert_sound_custom_play);
        btnSave = view.findViewById(com.tg.app.R.id.btn_alert_sound_custom_save);
        // Play and save stay disabled until the caller calls setButtonEnable(true).
        setButtonEnable(false);

        bindClickListeners();
    }

    private void bindClickListeners() {
        btnPlay.setOnClickListener(this::onPlayTempFileClick);
    }
    /**
     * Does nothing if no temp recording exists yet.
     */
    private void onPlayTempFileClick(View view) {
        File file = getTempFile();
        if (file.exists()){
            playSound(file.getAbsolutePath());
        }
    }
    /**
     * 播放指定路径的声音
     * @param path 路径
     */
    private void playSound(String path) {
        mediaPlayerHelper.playSound(path);
    }
}
