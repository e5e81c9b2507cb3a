/*
 * Wraps an iFlytek SpeechSynthesizer that either speaks text aloud or saves it as a named alarm
 * sound. save synthesizes into a shared temp PCM file. When buffering reaches 100%, the listener
 * fires the one-shot finish callback and then runs finishSave on the UI thread. finishSave
 * converts the temp audio to G711A or copies it, writes it to the soundHelper directory as
 * name.wav, sets a WAV header and registers the name. getPath, getAudioCodecs2 and finishSave all
 * dereference soundHelper, so setFrom has to run before save.
 */
package com.tg.app.helper;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.view.AlertStandardVoiceView;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.helper.SoundHelper;
import com.tg.data.media.G711A;

import com.tg.app.LampModuleHelper;
import java.io.File;

public class TtsHelper {
    public static final String TAG = "TtsHelper";

    public static final String NAME_FEMALE = "xiaoyan";
    public static final String NAME_MALE = "xiaoyu";

    public SpeechSynthesizer synthesizer;
    /**
     * save sets this to the current millis plus "_1_" plus the text; startPlay sets it to empty.
     * An empty name stops onBufferProgress from finishing a save.
     */
    public String name;
    /**
     * Overwritten by each prepareSynthesis call before applyParameters reads it.
     */
    public String voiceName = NAME_MALE;

    /**
     * One-shot callback, cleared after it fires once.
     */
    public AlertStandardVoiceView.OnTTSFinishListener ttsFinishListener;

    public SoundHelper soundHelper;
    public String from;

    public final InitListener initListener = code -> TGLog.i(TAG, "InitListener init() code = " + code);

    /**
     * One listener serves both startPlay and save, so the name field decides whether buffering
     * completion saves a file.
     */
    public final SynthesizerListener synthesizerListener = new SynthesizerListener() {

        @Override
        public void onSpeakBegin() {
            TGLog.i(TAG, "onSpeakBegin");
        }

        @Override
        public void onSpeakPaused() {
            TGLog.i(TAG, "onSpeakPaused");
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            TGLog.i(TAG, "percent:" + percent);
        }

        @Override
        public void onSpeakResumed() {
            TGLog.i(TAG, "onSpeakResumed");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            TGLog.i(TAG, "onBufferProgress percent:" + percent);
            // Only full buffering with a non-empty name, meaning a save is in progress, triggers
            // the finish steps.
            if (percent == 100) {
                if(!StringUtils.isEmpty(name)) {
                    if (ttsFinishListener != null) {
                        ttsFinishListener.onFinish();
                        // Nulling it keeps a later 100% callback from calling the same listener
                        // again.
                        ttsFinishListener = null;
                    }

                    // finishSave runs 500 ms later on the UI thread, not inside the engine
                    // callback.
                    TGThreadPool.executeOnUiThreadDelayed(this::finishSave, 500);
                }
            }
        }

        @Override
        public void onCompleted(SpeechError error) {
            // The engine reports a null error when the synthesis went through.
            TGLog.i(TAG, "onCompleted:" + (error == null ? "done" : error.getErrorDescription()));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            TGLog.i(TAG, "eventType id =" + eventType + " arg1 =" + arg1 + " arg2 =" + arg2);
            // 会话 ID 事件
            if (20001 == eventType) {
                // The session id is only logged.
                String sid = obj.getString("session_id");
                TGLog.i(TAG, "session id =" + sid);
            }
        }

        // writeConvertedAudio must run first because it creates the file at getPath that the
        // header step checks for.
        public final void finishSave() {
            writeConvertedAudio();

            File audioFile = new File(getPath());
            if(audioFile.exists()) {
                if(soundHelper.getAlarmToneCapBean()!=null)
                    soundHelper.setWaveFileHeader(audioFile);
                else
                    TGLog.e(TAG,"skip setWaveFileHeader: alarmToneCapBean is null");
            }

            // The name is registered even when the file is missing or its header was skipped.
            soundHelper.addFile(getName());
        }
    };

    public TtsHelper() {
    }

    /**
     * 若没有语音合成的SpeechSynthesizer,则新建
     *
     * @param context java context
     */
    public void buildTts(Context context) {
        // Creates the synthesizer once; later calls reuse it.
        if (synthesizer == null) {
            synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
        }
    }

    /**
     * Stops playback before destroying; the nulled field lets a later save or startPlay rebuild
     * through buildTts.
     */
    public void destroy() {
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.destroy();
            synthesizer = null;
        }
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        // Example: directory "/d" and name "1000_1_hi" give "/d/1000_1_hi.wav".
        return soundHelper.getDirectory() + File.separator + name + ".wav";
    }

    /**
     * Returns true only when synthesizeToUri returns 0. The finish listener is stored before
     * synthesis starts so the buffer callback can find it.
     */
    public boolean save(Context context, String text, String voiceName, AlertStandardVoiceView.OnTTSFinishListener finishListener) {
        ttsFinishListener = finishListener;
        if (synthesizer == null) {
            buildTts(context);
        }
        // The raw text becomes part of the file name.
        name = System.currentTimeMillis() + "_1_" + text;
        String path = getTempFile2().getPath();
        // Deletes any old temp audio and applies parameters, which may build the synthesizer
        // again; the null check below catches a failed build.
        prepareSynthesis(context, voiceName, path);
        if (synthesizer == null) {
            return false;
        }

        // Synthesis targets the temp file; the final .wav is written later by finishSave.
        int code = synthesizer.synthesizeToUri(text, path, synthesizerListener);
        return code == 0;
    }

    public void setFrom(String from) {
        this.from = from;
        soundHelper = LampModuleHelper.getSoundHelper(from);
    }

    public void startPlay(Context context, String text, String voiceName) {
        // Clearing the name keeps onBufferProgress from saving anything for spoken playback.
        name = "";
        String path = getTempFile2().getPath();
        prepareSynthesis(context, voiceName, path);
        if (synthesizer != null) {
            // The result code is only logged; the caller gets nothing back.
            int code = synthesizer.startSpeaking(text, synthesizerListener);
            TGLog.i(TAG, "code = " + code);
        }
    }

    /**
     * 参数设置
     *
     * @param path 合成的语音文件保存路径
     */
    public final void applyParameters(Context context, String path) {
        // A second build attempt runs before giving up, and the method returns silently if that
        // also fails.
        if (synthesizer == null) {
            TGLog.i(TAG, "[setParam] mTts == null ! try to init again !");
            buildTts(context);
        }
        if (synthesizer == null) {
            TGLog.i(TAG, "[setParam] mTts still null ! ");
            return;
        }

        TGLog.i(TAG, "[setParam] normal, path = " + path);
        // 清空参数
        synthesizer.setParameter("params", null);

        // 设置云端
        synthesizer.setParameter("engine_type", "cloud");
        synthesizer.setParameter("tts_data_notify", "1");
        // 设置在线合成发音人
        synthesizer.setParameter("voice_name", voiceName);

        //设置合成语速
        synthesizer.setParameter("speed", PreferenceUtil.getString(TGApplicationBase.getApplication(), "speed_preference", "50"));
        //设置合成音调
        synthesizer.setParameter("pitch", PreferenceUtil.getString(TGApplicationBase.getApplication(), "pitch_preference", "50"));
        //设置合成音量
        synthesizer.setParameter("volume", PreferenceUtil.getString(TGApplicationBase.getApplication(), "volume_preference", "50"));

        //设置采样率
        synthesizer.setParameter("sample_rate", "8000");

        //设置播放器音频流类型
        synthesizer.setParameter("stream_type", PreferenceUtil.getString(TGApplicationBase.getApplication(), "stream_preference", "3"));
        //设置播放合成音频是否打断音乐播放
        synthesizer.setParameter("request_audio_focus", "false");

        // 设置音频保存格式与路径
        synthesizer.setParameter("audio_format", "pcm");
        // Together with the pcm format and 8000 Hz rate, this sets the temp file that
        // writeConvertedAudio later reads.
        synthesizer.setParameter("tts_audio_path", path);
    }

    public final int getAudioCodecs2() {
        return soundHelper.getAudioCodecs();
    }

    public final void prepareSynthesis(Context ctx, String voiceName, String path) {
        // Must be assigned before applyParameters, which reads the field for voice_name.
        this.voiceName = voiceName;
        FileUtil.deleteFile(path);
        applyParameters(ctx, path);
    }

    public final void writeConvertedAudio() {
        // readFile's result is null-checked only in the G711A branch; the other branch writes it
        // directly.
        byte[] src = FileUtil.readFile(getTempFile2());
        File dst = new File(getPath());
        int codecs = getAudioCodecs2();
        TGLog.i(TAG, "AlertSoundHelper.getInstance().getAudioCodecs()  = " + codecs);
        // Codec value 2 selects G711A encoding; any other value copies the PCM bytes unchanged.
        if (codecs == 2) {
            G711A g711 = new G711A();
            if (src != null) {
                // G.711 encodes each 2-byte 16-bit sample into one byte, so 16000 PCM bytes become
                // 8000.
                byte[] outData = new byte[src.length / 2];
                g711.encode(src, 0, src.length, outData);
                FileUtil.writeFile(dst, outData);
            }
        } else {
            FileUtil.writeFile(dst, src);
        }
    }

    public final File getTempFile2() {
        // Both save and startPlay use this same temp file.
        return AlertSoundHelper.getInstance().getTempFile(TGApplicationBase.getContext());
    }

}
