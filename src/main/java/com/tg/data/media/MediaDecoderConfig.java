/*
 * Process-wide holder of decoder, picture, recording and audio settings, reached through the
 * lazily created singleton from getInstance. Fields have plain getters and setters with no
 * validation. The only coupling is that setOnlySystemDecoder also turns off the FFmpeg recorder
 * and the system soft decoder, so calling their setters afterwards turns them back on.
 * initNativeLog routes the native player's log lines into TGLog.
 */
package com.tg.data.media;

import com.brirolin.core.video.TGPlayer;
import com.tg.appcommon.android.TGLog;

public class MediaDecoderConfig {
    private boolean useSoftDecoder = false;
    private boolean useSystemSoftDecoder = false;
    private boolean onlySystemDecoder = false;
    private boolean useAudioAIDecoder = false;

    private float brightnessValue = 0f;
    private float contrastValue = 1f;
    private float saturationValue = 1f;
	// ffmpeg 录制
    private boolean useFFmpegRecorder = false; //mp4录制 false --> android ; true --> ffmpeg
    /**
     * Mode 3 enables both rates: isSupportNoiseSuppression8K is true for 1 or 3 and
     * isSupportNoiseSuppression16K for 2 or 3. The default of 1 therefore enables 8k only, and any
     * other value, including 0, enables neither.
     */
    public static final int USE_NOISE_SUPPRESSION_DISABLE = 0;
    public static final int USE_NOISE_SUPPRESSION_8k = 1;
    public static final int USE_NOISE_SUPPRESSION_16K = 2;
    public static final int USE_NOISE_SUPPRESSION_BOTH = 3;
    //降噪模式(0:关闭,1:8k,2:16k,3:8k 和 16k 均使用)
    private int useNoiseSuppression = USE_NOISE_SUPPRESSION_8k;
    private boolean useAudioAgc = false;
    private boolean useSpeakerVolumeMax = false;
    private short speakerAgcCompressionGaindB = 0;

    /**
     * Marked volatile so that a thread seeing a non-null reference outside the lock also sees a
     * fully built instance under double-checked locking.
     */
    private static volatile MediaDecoderConfig instance;

    private MediaDecoderConfig() {
    }

    public static MediaDecoderConfig getInstance() {
        if (instance == null) {
            synchronized (MediaDecoderConfig.class) {
                if (instance == null) {
                    instance = new MediaDecoderConfig();
                }
            }
        }
        return instance;
    }

    public float getBrightnessValue() {
        return brightnessValue;
    }

    public float getContrastValue() {
        return contrastValue;
    }

    public float getSaturationValue() {
        return saturationValue;
    }

    public short getSpeakerAgcCompressionGaindB() {
        return speakerAgcCompressionGaindB;
    }

    public int getUseNoiseSuppression() {
        return useNoiseSuppression;
    }

    public boolean isOnlySystemDecoder() {
        return onlySystemDecoder;
    }

    public boolean isSupportNoiseSuppression16K() {
        return useNoiseSuppression == USE_NOISE_SUPPRESSION_16K ||
                useNoiseSuppression == USE_NOISE_SUPPRESSION_BOTH;
    }

    public boolean isSupportNoiseSuppression8K() {
        return useNoiseSuppression == USE_NOISE_SUPPRESSION_8k ||
                useNoiseSuppression == USE_NOISE_SUPPRESSION_BOTH;
    }

    public boolean isUseAudioAIDecoder() {
        return useAudioAIDecoder;
    }

    public boolean isUseAudioAgc() {
        return useAudioAgc;
    }

    public boolean isUseFFmpegRecorder() {
        return useFFmpegRecorder;
    }

    public boolean isUseSoftDecoder() {
        return useSoftDecoder;
    }
    public boolean isUseSpeakerVolumeMax() {
        return useSpeakerVolumeMax;
    }
    public boolean isUseSystemSoftDecoder() {
        return useSystemSoftDecoder;
    }

    public void setBrightnessValue(float brightnessValue) {
        this.brightnessValue = brightnessValue;
    }

    public void setContrastValue(float contrastValue) {
        this.contrastValue = contrastValue;
    }

    public void setOnlySystemDecoder(boolean onlySystemDecoder) {
        this.onlySystemDecoder = onlySystemDecoder;
        // Both flags are cleared whatever the argument is, so passing false still turns them off.
        useFFmpegRecorder = false;
        useSystemSoftDecoder = false;
    }

    public void setSaturationValue(float saturationValue) {
        this.saturationValue = saturationValue;
    }

    public void setSpeakerAgcCompressionGaindB(short speakerAgcCompressionGaindB) {
        this.speakerAgcCompressionGaindB = speakerAgcCompressionGaindB;
    }

    public void setUseAudioAIDecoder(boolean useAudioAIDecoder) {
        this.useAudioAIDecoder = useAudioAIDecoder;
    }

    public void setUseAudioAgc(boolean useAudioAgc) {
        this.useAudioAgc = useAudioAgc;
    }

    public void setUseFFmpegRecorder(boolean useFFmpegRecorder) {
        this.useFFmpegRecorder = useFFmpegRecorder;
    }

    public void setUseNoiseSuppression(int useNoiseSuppression) {
        this.useNoiseSuppression = useNoiseSuppression;
    }

    public void setUseSoftDecoder(boolean useSoftDecoder) {
        this.useSoftDecoder = useSoftDecoder;
    }
    public void setUseSpeakerVolumeMax(boolean useSpeakerVolumeMax) {
        this.useSpeakerVolumeMax = useSpeakerVolumeMax;
    }
    public void setUseSystemSoftDecoder(boolean useSystemSoftDecoder) {
        this.useSystemSoftDecoder = useSystemSoftDecoder;
    }

    public static void initNativeLog() {
        // Each native log line is written at info level, with its tag prefixed by VideoCore_.
        TGPlayer.setLogListener((tag, content) -> TGLog.i("VideoCore_" + tag, content));
    }
}
