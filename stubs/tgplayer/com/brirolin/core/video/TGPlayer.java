package com.brirolin.core.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Stand-in for the maker's native (FFmpeg) video core, which no registry serves. It decodes the
 * same H.264 / H.265 elementary stream through the platform MediaCodec onto the given surface and
 * reports the decoded size; the native library's own log lines go to the log listener.
 */
public class TGPlayer {

    public interface LogListener {
        void onLog(String tag, String content);
    }

    private static final short CODEC_HEVC = 0x50;
    private static volatile LogListener logListener;

    private final int codecId;
    private Surface surface;
    private MediaCodec codec;
    private int videoWidth;
    private int videoHeight;

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    private static void log(String content) {
        LogListener listener = logListener;
        if (listener != null) {
            listener.onLog("TGPlayer", content);
        }
    }

    public TGPlayer(int codecId, int flags) {
        this.codecId = codecId;
    }

    public synchronized void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** Feeds one access unit; returns false when it could not be queued. */
    public synchronized boolean decoder(byte[] data, long timestampMs, int flags) {
        if (data == null || data.length == 0) {
            return false;
        }
        try {
            if (codec == null) {
                String mime = codecId == CODEC_HEVC ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(MediaFormat.createVideoFormat(mime, 1280, 720), surface, null, 0);
                codec.start();
                log("created decoder " + mime);
            }
            int in = codec.dequeueInputBuffer(10_000);
            if (in < 0) {
                return false;
            }
            ByteBuffer buffer = codec.getInputBuffer(in);
            buffer.clear();
            buffer.put(data);
            codec.queueInputBuffer(in, 0, data.length, timestampMs * 1000, 0);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int out = codec.dequeueOutputBuffer(info, 0);
            while (out >= 0 || out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = codec.getOutputFormat();
                    videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    log("size " + videoWidth + "x" + videoHeight);
                } else {
                    codec.releaseOutputBuffer(out, surface != null);
                }
                out = codec.dequeueOutputBuffer(info, 0);
            }
            return true;
        } catch (Throwable e) {
            log("decode failed: " + e);
            return false;
        }
    }

    public synchronized int getVideoWidth() {
        return videoWidth;
    }

    public synchronized int getVideoHeight() {
        return videoHeight;
    }

    public synchronized void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Throwable ignored) {
                // already stopped
            }
            codec.release();
            codec = null;
        }
    }
}
