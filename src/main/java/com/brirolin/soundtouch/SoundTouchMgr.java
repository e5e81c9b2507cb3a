package com.brirolin.soundtouch;

/**
 * Voice changer for talk audio: shifts the pitch of 16-bit little-endian mono PCM by some
 * semitones while keeping its length, by reading overlapping grains at the shifted rate and
 * cross-fading them.
 */
public class SoundTouchMgr {
    private static final int GRAIN = 400;

    private static final SoundTouchMgr INSTANCE = new SoundTouchMgr();

    public static SoundTouchMgr getInstance() {
        return INSTANCE;
    }

    private SoundTouchMgr() {
    }

    public synchronized byte[] transform(float semitones, byte[] pcm) {
        if (pcm == null || pcm.length < 4) {
            return pcm;
        }
        int n = pcm.length / 2;
        short[] in = new short[n];
        for (int i = 0; i < n; i++) {
            in[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        double rate = Math.pow(2.0, semitones / 12.0);
        short[] out = new short[n];
        int half = GRAIN / 2;
        for (int i = 0; i < n; i++) {
            // Two grains half a grain apart; each reads at the shifted rate from its own start.
            int posA = i % GRAIN;
            int startA = i - posA;
            int posB = (i + half) % GRAIN;
            int startB = i + half - posB - half;
            double wA = Math.sin(Math.PI * posA / GRAIN);
            double wB = Math.sin(Math.PI * posB / GRAIN);
            double a = sample(in, startA + posA * rate);
            double b = sample(in, startB + posB * rate);
            double v = (a * wA * wA + b * wB * wB);
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
        byte[] result = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            result[2 * i] = (byte) out[i];
            result[2 * i + 1] = (byte) (out[i] >> 8);
        }
        return result;
    }

    private static double sample(short[] in, double pos) {
        if (pos < 0) {
            pos = 0;
        }
        int i = (int) pos;
        if (i >= in.length - 1) {
            return in[in.length - 1];
        }
        double frac = pos - i;
        return in[i] * (1 - frac) + in[i + 1] * frac;
    }
}
