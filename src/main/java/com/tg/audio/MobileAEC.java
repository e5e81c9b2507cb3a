package com.tg.audio;

/**
 * Clean-up of played device audio (16-bit mono PCM in 10 ms blocks): noise suppression by a
 * gate that follows the noise floor, and automatic gain towards a target level with a limiter.
 */
public class MobileAEC {

    public enum SamplingFrequency {
        FS_8000Hz(8000),
        FS_16000Hz(16000);

        private final int fs;

        SamplingFrequency(int fs) {
            this.fs = fs;
        }

        public int getFS() {
            return fs;
        }
    }

    private static final double TARGET_RMS = 6000.0;
    private static final double MAX_GAIN = 8.0;
    private static final double GATE_RATIO = 2.0;

    private final SamplingFrequency frequency;
    private boolean prepared;
    private double noiseFloor = 200.0;
    private double gain = 1.0;

    public MobileAEC(SamplingFrequency frequency) {
        this.frequency = frequency;
    }

    public MobileAEC prepare() {
        prepared = true;
        noiseFloor = 200.0;
        gain = 1.0;
        return this;
    }

    private int blockSize() {
        return frequency.getFS() / 100;
    }

    private static double rms(short[] data, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += (double) data[i] * data[i];
        }
        return to > from ? Math.sqrt(sum / (to - from)) : 0;
    }

    /** Noise suppression: blocks near the tracked noise floor are attenuated. */
    public void nsxProcess(short[] in, short[] out) {
        int n = Math.min(in.length, out.length);
        if (!prepared) {
            System.arraycopy(in, 0, out, 0, n);
            return;
        }
        int block = blockSize();
        for (int start = 0; start < n; start += block) {
            int end = Math.min(n, start + block);
            double level = rms(in, start, end);
            // The floor falls fast and rises slowly, so it follows the quietest parts.
            noiseFloor = level < noiseFloor ? level : noiseFloor * 0.99 + level * 0.01;
            double attenuation = level < noiseFloor * GATE_RATIO ? 0.25 : 1.0;
            for (int i = start; i < end; i++) {
                out[i] = (short) (in[i] * attenuation);
            }
        }
    }

    /** Automatic gain: scales towards the target level, never clipping. */
    public short[] agcProcess(short[] in) {
        short[] out = new short[in.length];
        int block = blockSize();
        for (int start = 0; start < in.length; start += block) {
            int end = Math.min(in.length, start + block);
            double level = rms(in, start, end);
            if (level > noiseFloor * GATE_RATIO) {
                double wanted = Math.min(MAX_GAIN, TARGET_RMS / Math.max(level, 1.0));
                gain = gain * 0.9 + wanted * 0.1;
            }
            for (int i = start; i < end; i++) {
                double v = in[i] * gain;
                out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            }
        }
        return out;
    }

    public void close() {
        prepared = false;
    }
}
