package com.tg.data.media;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * Plays 16-bit mono PCM through one AudioTrack. Talkback routes the track as voice communication,
 * otherwise as media. Callers serialise access on AVPlayerUtils.class.
 */
public class AVPlayerUtils {
    public static final int DEFAULT_SAMPLE_RATE = 8000;
    /** How much audio is buffered before playback starts. */
    public static final int BUFFER_DURATION_MS = 200;

    /** The state of the track as the last write left it. */
    public static class AudioTrackStatus {
        public boolean isValid;
        public int lastWriteResult;
    }

    private AudioTrack audioTrack;
    private int sampleRate = DEFAULT_SAMPLE_RATE;
    private int minBufferSize;
    private long writtenBytes;
    private boolean enableTalkback;
    private boolean muted;
    private final AudioTrackStatus status = new AudioTrackStatus();

    /** Bytes of 16-bit mono PCM that BUFFER_DURATION_MS of audio takes at this rate. */
    public static int bufferDurationLength(int sampleRate) {
        return sampleRate * 2 * BUFFER_DURATION_MS / 1000;
    }

    public void setEnableTalkback(boolean enableTalkback) {
        this.enableTalkback = enableTalkback;
    }

    public void initAudioTrackBySampeRate(int sampleRate) {
        if (sampleRate > 0) {
            this.sampleRate = sampleRate;
        }
        initAudioTrack();
    }

    /** Builds the track anew for the current rate and route. */
    public void initAudioTrack() {
        releaseAudioTrack();
        minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize <= 0) {
            minBufferSize = bufferDurationLength(sampleRate);
        }
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(enableTalkback ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                .setContentType(enableTalkback ? AudioAttributes.CONTENT_TYPE_SPEECH : AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        AudioFormat format = new AudioFormat.Builder()
                .setSampleRate(sampleRate)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .build();
        audioTrack = new AudioTrack.Builder()
                .setAudioAttributes(attributes)
                .setAudioFormat(format)
                .setBufferSizeInBytes(minBufferSize * 2)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        writtenBytes = 0;
        applyVolume();
        audioTrack.play();
        status.isValid = audioTrack.getState() == AudioTrack.STATE_INITIALIZED;
    }

    public boolean isAudioReady() {
        return audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED;
    }

    /** True once the track has been given at least its minimum buffer of audio. */
    public boolean isAudioMinBufferFulled() {
        return audioTrack != null && writtenBytes >= minBufferSize;
    }

    public void mute(boolean mute) {
        muted = mute;
        applyVolume();
    }

    private void applyVolume() {
        if (audioTrack != null) {
            audioTrack.setVolume(muted ? 0f : AudioTrack.getMaxVolume());
        }
    }

    /** Writes the samples from offset on; forwardCnt is the frame's timestamp. */
    public void playAudioTrack(short[] data, int offset, long forwardCnt) {
        if (audioTrack == null) {
            initAudioTrack();
        }
        if (data == null || offset >= data.length) {
            return;
        }
        int result = audioTrack.write(data, offset, data.length - offset);
        status.lastWriteResult = result;
        status.isValid = result >= 0;
        if (result > 0) {
            writtenBytes += result * 2L;
        }
    }

    public AudioTrackStatus getAudioTrackStatus() {
        return status;
    }

    /** Drops the audio not yet played. */
    public void clear() {
        if (audioTrack != null) {
            audioTrack.pause();
            audioTrack.flush();
            audioTrack.play();
            writtenBytes = 0;
        }
    }

    public void releaseAudioTrack() {
        if (audioTrack != null) {
            try {
                audioTrack.stop();
            } catch (IllegalStateException ignored) {
            }
            audioTrack.release();
            audioTrack = null;
        }
        status.isValid = false;
        writtenBytes = 0;
    }
}
