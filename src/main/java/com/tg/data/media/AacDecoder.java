package com.tg.data.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.tg.data.http.entity.AVFrames;

import java.nio.ByteBuffer;

/**
 * Decodes ADTS AAC frames to 16-bit PCM with the platform's AAC decoder. The decoder is set up
 * from the first frame's ADTS header; each decoded buffer goes to the listener as a frame that
 * keeps the source frame's flags, timestamp and metadata, with the PCM bytes as its data.
 */
public class AacDecoder {
    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};
    private static final long TIMEOUT_US = 10_000;

    public interface OnAacDecoderListener {
        void onAacDecoded(AVFrames frames);
    }

    private MediaCodec codec;
    private boolean decoderReady;
    private boolean configured;
    private OnAacDecoderListener listener;

    public void setOnAacDecoderListener(OnAacDecoderListener listener) {
        this.listener = listener;
    }

    public boolean isDecoderReady() {
        return decoderReady;
    }

    /** Makes the decoder ready; it is configured by the first frame. */
    public synchronized void start() {
        decoderReady = true;
    }

    /** The sample rate and channel count of an ADTS header, or null when there is none. */
    static int[] parseAdts(byte[] data) {
        if (data == null || data.length < 7 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xF0) != 0xF0) {
            return null;
        }
        int rateIndex = (data[2] & 0x3C) >> 2;
        int channels = ((data[2] & 0x01) << 2) | ((data[3] & 0xC0) >> 6);
        if (rateIndex >= SAMPLE_RATES.length || channels == 0) {
            return null;
        }
        return new int[]{SAMPLE_RATES[rateIndex], channels};
    }

    private void configure(byte[] firstFrame) throws Exception {
        int[] config = parseAdts(firstFrame);
        int sampleRate = config != null ? config[0] : 16000;
        int channels = config != null ? config[1] : 1;
        MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_IS_ADTS, config != null ? 1 : 0);
        codec = MediaCodec.createDecoderByType(MIME);
        codec.configure(format, null, null, 0);
        codec.start();
        configured = true;
    }

    public synchronized void decode(AVFrames frames) {
        if (!decoderReady || frames == null || frames.getData() == null) {
            return;
        }
        try {
            if (!configured) {
                configure(frames.getData());
            }
            int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer input = codec.getInputBuffer(inIndex);
                if (input != null) {
                    input.clear();
                    input.put(frames.getData());
                    codec.queueInputBuffer(inIndex, 0, frames.getData().length, frames.getTimestamp(), 0);
                }
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            while (outIndex >= 0) {
                ByteBuffer output = codec.getOutputBuffer(outIndex);
                if (output != null && info.size > 0) {
                    byte[] pcm = new byte[info.size];
                    output.position(info.offset);
                    output.get(pcm, 0, info.size);
                    AVFrames decoded = new AVFrames(frames.getFlags(), pcm, frames.getTimestamp());
                    decoded.copyRuntimeMetadataFrom(frames);
                    if (listener != null) {
                        listener.onAacDecoded(decoded);
                    }
                }
                codec.releaseOutputBuffer(outIndex, false);
                outIndex = codec.dequeueOutputBuffer(info, 0);
            }
        } catch (Exception e) {
            stop();
        }
    }

    public synchronized void stop() {
        decoderReady = false;
        configured = false;
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
    }
}
