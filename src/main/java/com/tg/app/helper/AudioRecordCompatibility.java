/*
 * Finds a capture sample rate the AudioRecorder accepts and converts 16-bit little-endian mono PCM
 * from that capture rate to the rate the device expects. configure maps the wanted device rate to
 * 8 kHz or 16 kHz, then tries that rate, the other of the two, and 48 kHz in turn. It releases the
 * recorder before each try and returns a Configuration holding both rates. adaptPcm16Mono takes
 * those two rates and averages blocks when downsampling or interpolates linearly when upsampling.
 */
package com.tg.app.helper;

import com.tg.appcommon.android.TGLog;
import com.tg.data.media.AudioRecorder;

/**
 * AudioRecord sample rate helpers.
 */
public final class AudioRecordCompatibility {

    public static final int SAMPLE_RATE_8K = 8000;
    public static final int SAMPLE_RATE_16K = 16000;
    public static final int SAMPLE_RATE_48K = 48000;

    public static final String TAG = "AudioRecordCompatibility";

    /**
     * Result of configure: captureSampleRate may differ from deviceSampleRate, and initialized is
     * false when no recorder became ready.
     */
    public static final class Configuration {

        public final int deviceSampleRate;
        public final int captureSampleRate;
        public final boolean initialized;

        private Configuration(int deviceSampleRate, int captureSampleRate, boolean initialized) {
            this.deviceSampleRate = deviceSampleRate;
            this.captureSampleRate = captureSampleRate;
            this.initialized = initialized;
        }
    }

    /**
     * Every rate except exactly 16000 maps to 8000, so 48000 gives 8000.
     */
    public static int normalizeDeviceSampleRate(int sampleRate) {
        return sampleRate == SAMPLE_RATE_16K ? SAMPLE_RATE_16K : SAMPLE_RATE_8K;
    }

    public static byte[] adaptPcm16Mono(byte[] pcm, int captureSampleRate, int deviceSampleRate) {
        // Returns the input unchanged for null, fewer than two bytes, non-positive rates or equal
        // rates; otherwise an odd trailing byte is ignored.
        if (pcm == null
                || pcm.length < 2
                || captureSampleRate <= 0
                || deviceSampleRate <= 0
                || captureSampleRate == deviceSampleRate) {
            return pcm;
        }

        int inputSamples = pcm.length / 2;
        // Long arithmetic keeps the product from overflowing int, and at least one sample is
        // produced; 960 samples converted from 48000 to 8000 give 160.
        int outputSamples = Math.max(1, (int) ((long) inputSamples * deviceSampleRate / captureSampleRate));
        byte[] out = new byte[outputSamples * 2];
        if (captureSampleRate > deviceSampleRate) {
            for (int outputIndex = 0; outputIndex < outputSamples; outputIndex++) {
                // Downsampling averages the input block covering this output sample; from 48000 to
                // 8000, output 0 averages inputs 0 to 5.
                int start = (int) ((long) outputIndex * captureSampleRate / deviceSampleRate);
                int end = Math.min(inputSamples, (int) ((long) (outputIndex + 1) * captureSampleRate / deviceSampleRate));
                // Keeps each block at least one sample wide.
                end = Math.max(start + 1, end);
                long sum = 0L;
                for (int inputIndex = start; inputIndex < end; inputIndex++) {
                    sum += readPcm16Sample(pcm, inputIndex);
                }
                writePcm16Sample(out, outputIndex, (int) (sum / (end - start)));
            }
            return out;
        }

        for (int outputIndex = 0; outputIndex < outputSamples; outputIndex++) {
            // Upsampling interpolates linearly; from 8000 to 16000, output 3 maps to source 1.5,
            // the mean of inputs 1 and 2, and indexes past the end clamp to the last sample.
            double sourceIndex = ((double) outputIndex * captureSampleRate) / deviceSampleRate;
            int left = Math.min(inputSamples - 1, (int) sourceIndex);
            int right = Math.min(inputSamples - 1, left + 1);
            double ratio = sourceIndex - left;
            double sample = readPcm16Sample(pcm, left) * (1.0d - ratio)
                    + readPcm16Sample(pcm, right) * ratio;
            writePcm16Sample(out, outputIndex, (int) Math.round(sample));
        }
        return out;
    }

    public static Configuration configure(
            AudioRecorder recorder, int preferredDeviceSampleRate, boolean will3A, boolean canRec) {
        int deviceSampleRate = normalizeDeviceSampleRate(preferredDeviceSampleRate);
        int fallback = deviceSampleRate == SAMPLE_RATE_8K ? SAMPLE_RATE_16K : SAMPLE_RATE_8K;
        int[] candidateSampleRates = new int[]{
                deviceSampleRate,
                fallback,
                SAMPLE_RATE_48K
        };

        for (int captureSampleRate : candidateSampleRates) {
            // Releases before every attempt so the previous attempt's recorder does not remain; an
            // IllegalArgumentException moves on to the next rate.
            recorder.release();
            recorder.setAudioSampleRate(captureSampleRate);
            try {
                recorder.createDefaultAudio(will3A);
                boolean initialized = recorder.getStatus() != AudioRecorder.Status.STATUS_NO_READY;
                TGLog.i(TAG, "configure targetRate=" + deviceSampleRate
                        + ", captureRate=" + captureSampleRate
                        + ", initialized=" + initialized
                        + ", hasRecordPermission=" + canRec);
                // Without record permission, the first attempt that does not throw ends the
                // search, ready or not.
                if (initialized || !canRec) {
                    return new Configuration(deviceSampleRate, captureSampleRate, initialized);
                }
            } catch (IllegalArgumentException e) {
                // Fall through to the next sample-rate candidate.
                TGLog.e(TAG, "AudioRecord rejected captureRate=" + captureSampleRate
                        + ", targetRate=" + deviceSampleRate
                        + ", error=" + e.getMessage());
            }
        }

        recorder.release();
        TGLog.e(TAG, "No supported AudioRecord sample rate for targetRate="
                + deviceSampleRate);
        // Reached only when every candidate threw or, with permission, failed to initialize; both
        // rates are reported as the device rate.
        return new Configuration(deviceSampleRate, deviceSampleRate, false);
    }

    public static void writePcm16Sample(byte[] out, int sampleIndex, int value) {
        int offset = sampleIndex * 2;
        // Little-endian, low byte first; only the low 16 bits of value are kept.
        out[offset] = (byte) value;
        out[offset + 1] = (byte) (value >> 8);
    }

    public static int readPcm16Sample(byte[] pcm, int sampleIndex) {
        int offset = sampleIndex * 2;
        // The short cast sign-extends the assembled 16-bit value.
        return (short) ((pcm[offset] & 0xFF) | (pcm[offset + 1] << 8));
    }
}
