package com.tg.data.media;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio helpers: the music stream's volume, and 16 kHz to 8 kHz PCM resampling.
 */
public class AudioUtils {

    private static AudioManager audioManager(Context context) {
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getCurrentVolume(Context context) {
        AudioManager manager = audioManager(context);
        return manager == null ? 0 : manager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMaxVolume(Context context) {
        AudioManager manager = audioManager(context);
        return manager == null ? 0 : manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /** The current music volume in percent of its maximum, 0 when unknown. */
    public static int getVolumePercentage(Context context) {
        int max = getMaxVolume(context);
        return max <= 0 ? 0 : getCurrentVolume(context) * 100 / max;
    }

    /**
     * Halves the rate of little-endian 16-bit PCM: each output sample is the mean of two input
     * samples, so 640 bytes give 320.
     */
    public static byte[] PcmResample16kTo8k(byte[] pcm) {
        if (pcm == null) {
            return null;
        }
        int samples = pcm.length / 4;
        byte[] out = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int a = (short) ((pcm[i * 4] & 0xFF) | (pcm[i * 4 + 1] << 8));
            int b = (short) ((pcm[i * 4 + 2] & 0xFF) | (pcm[i * 4 + 3] << 8));
            int mean = (a + b) / 2;
            out[i * 2] = (byte) mean;
            out[i * 2 + 1] = (byte) (mean >> 8);
        }
        return out;
    }
}
