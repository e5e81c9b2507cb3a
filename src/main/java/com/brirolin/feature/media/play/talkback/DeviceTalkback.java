/*
 * Captures microphone audio through the AudioRecorder instance and forwards each chunk to a camera
 * for two-way talk. The constructor sets the recorder's sample rate and default audio, and builds
 * a listener that routes recorded data to sendAudioData. startTalk starts recording with that
 * listener and tells a connected camera to start speaking; stopTalk pauses recording and stops
 * speaking. An optional AudioTransform rewrites each chunk before it is sent, and sampleRate both
 * configures the recorder and picks the code passed with the audio.
 */
package com.brirolin.feature.media.play.talkback;

import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TGLog;
import com.tg.data.media.AudioRecorder;
import com.tg.data.media.OnICameraRecordListener;

/**
 * 设备对讲
 */
@Deprecated
public class DeviceTalkback {

    public static final String TAG = "DeviceTalkback";

    public AudioRecorder audioRecorder;
    public final OnICameraRecordListener recordListener;

    /**
     * The recorder receives this value only in the constructor and in reset, while sendAudioData
     * reads it for every chunk; call reset after setSampleRate to keep the two in step.
     */
    public int sampleRate = 8000;

    public Camera camera;
    public boolean defaultAudioEnabled;

    public AudioTransform audioTransform;

    /**
     * The array returned by transform is what the camera receives in place of the recorded chunk.
     */
    public interface AudioTransform {
        byte[] transform(byte[] data);
    }

    @Deprecated
    public static DeviceTalkback create(boolean defaultAudioEnabled, Camera camera) {
        return new DeviceTalkback(defaultAudioEnabled, camera);
    }

    public DeviceTalkback(boolean defaultAudioEnabled, Camera camera) {
        audioRecorder = AudioRecorder.getInstance();
        this.defaultAudioEnabled = defaultAudioEnabled;
        audioRecorder.setAudioSampleRate(sampleRate);
        this.camera = camera;

        if (audioRecorder != null) {
            audioRecorder.createDefaultAudio(defaultAudioEnabled);
        }

        // The lambda captures the constructor's camera argument, so assigning the camera field
        // later does not redirect recorded audio.
        this.recordListener = audioData -> sendAudioData(camera, audioData);
    }

    /**
     * Rebuilds the recorder in order: pause, release, then reapply the current sampleRate and
     * default-audio flag before recreating the default audio.
     */
    public void reset() {

        if (audioRecorder != null) {
            audioRecorder.pauseRecord();

            audioRecorder.release();

            audioRecorder.setAudioSampleRate(sampleRate);

            audioRecorder.createDefaultAudio(defaultAudioEnabled);
        }
    }

    public void setAudioTransform(AudioTransform audioTransform) {
        this.audioTransform = audioTransform;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Deprecated
    public void startTalk() {

        TGLog.i(TAG, "[startTalk] ");

        if (recordListener != null && audioRecorder != null) {
            audioRecorder.startRecord(recordListener);
        }

        if (camera != null && camera.isConnected()) {
            camera.startSpeaking();
        }
    }

    @Deprecated
    public void stopTalk() {

        TGLog.i(TAG, "[stopTalk] ");

        if (audioRecorder != null) {

            // Pausing only in STATUS_START leaves a recorder that is not recording untouched.
            if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                audioRecorder.pauseRecord();
            }
        }

        if (camera != null) {

            camera.stopSpeaking();
        }
    }

    @Deprecated
    public void onReceiveCameraCommand(int type, byte[] data) {
        // Only logs the command type in hex; the data argument is not used.
        TGLog.i(TAG, "[receiveIOCtrlData] type = %x ", type);
    }

    public final void sendAudioData(Camera camera, byte[] data) {
        // Chunks that arrive while the camera is null or disconnected are dropped.
        if (camera != null && camera.isConnected()) {
            if (audioTransform != null) {
                data = audioTransform.transform(data);
            }

            // 按采样率选择音频编码类型
            int isGmaAudio = sampleRate == 16000 ? 10 : 2;

            // For example, sampleRate 16000 sends code 10, while the default 8000 or any other
            // rate sends 2.
            camera.sendAudioData(data, isGmaAudio);
        }
    }
}
