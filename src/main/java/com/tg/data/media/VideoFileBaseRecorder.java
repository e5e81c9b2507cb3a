package com.tg.data.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.tg.data.http.entity.AVFrames;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes a camera's H.264 or H.265 stream (Annex-B access units) into an MP4 file as it comes.
 * The video track starts at the first key frame, whose parameter sets (SPS/PPS, and VPS for
 * H.265) describe the stream; earlier frames are skipped. Audio is not written: writeAudio
 * answers -1.
 */
public class VideoFileBaseRecorder {
    private static long nextIndex = 1;

    protected int width;
    protected int height;
    protected int codecId;
    protected MediaMuxer muxer;
    protected int videoTrack = -1;
    protected long firstTimestampMs = -1;
    protected long lastPresentationUs = -1;
    protected int samples;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Names the recorder kind in logs. */
    public String getName() {
        return getClass().getSimpleName();
    }

    protected boolean isHevc() {
        return codecId == AVFrames.MEDIA_CODEC_VIDEO_HEVC;
    }

    /** Opens the file; the answer is the recording's index, 0 when the file cannot be opened. */
    public synchronized long begin(String path, int codecId) {
        this.codecId = codecId;
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | IllegalArgumentException e) {
            muxer = null;
            return 0L;
        }
        videoTrack = -1;
        firstTimestampMs = -1;
        lastPresentationUs = -1;
        samples = 0;
        return nextIndex++;
    }

    /** The parameter-set NAL units of an access unit, each with its start code. */
    protected byte[][] parameterSets(byte[] data) {
        ByteArrayOutputStream vps = new ByteArrayOutputStream();
        ByteArrayOutputStream sps = new ByteArrayOutputStream();
        ByteArrayOutputStream pps = new ByteArrayOutputStream();
        int i = 0;
        while (i + 3 < data.length) {
            if (!(data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1)) {
                i++;
                continue;
            }
            int start = i + 3;
            int end = start;
            while (end + 2 < data.length && !(data[end] == 0 && data[end + 1] == 0 && (data[end + 2] == 1
                    || (end + 3 < data.length && data[end + 2] == 0 && data[end + 3] == 1)))) {
                end++;
            }
            if (end + 2 >= data.length) {
                end = data.length;
            }
            int type = isHevc() ? (data[start] >> 1) & 0x3F : data[start] & 0x1F;
            ByteArrayOutputStream target = null;
            if (isHevc()) {
                target = type == 32 ? vps : type == 33 ? sps : type == 34 ? pps : null;
            } else {
                target = type == 7 ? sps : type == 8 ? pps : null;
            }
            if (target != null) {
                target.write(0);
                target.write(0);
                target.write(0);
                target.write(1);
                target.write(data, start, end - start);
            }
            i = end;
        }
        return new byte[][]{vps.toByteArray(), sps.toByteArray(), pps.toByteArray()};
    }

    protected MediaFormat videoFormat(byte[] keyFrame) {
        byte[][] sets = parameterSets(keyFrame);
        if (sets[1].length == 0 || sets[2].length == 0) {
            return null;
        }
        int w = width > 0 ? width : 1920;
        int h = height > 0 ? height : 1080;
        MediaFormat format;
        if (isHevc()) {
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, w, h);
            ByteBuffer csd = ByteBuffer.allocate(sets[0].length + sets[1].length + sets[2].length);
            csd.put(sets[0]).put(sets[1]).put(sets[2]);
            csd.flip();
            format.setByteBuffer("csd-0", csd);
        } else {
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sets[1]));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(sets[2]));
        }
        return format;
    }

    public synchronized void writeVideo(AVFrames frame) {
        if (muxer == null || frame == null || frame.getData() == null) {
            return;
        }
        boolean key = frame.isKeyFrame();
        if (videoTrack < 0) {
            if (!key) {
                return;
            }
            MediaFormat format = videoFormat(frame.getData());
            if (format == null) {
                return;
            }
            videoTrack = muxer.addTrack(format);
            muxer.start();
        }
        writeSample(frame.getData(), frame.getTimestamp(), key);
    }

    protected void writeSample(byte[] data, long timestampMs, boolean key) {
        if (firstTimestampMs < 0) {
            firstTimestampMs = timestampMs;
        }
        long presentationUs = Math.max(0L, timestampMs - firstTimestampMs) * 1000L;
        if (presentationUs <= lastPresentationUs) {
            presentationUs = lastPresentationUs + 1;
        }
        lastPresentationUs = presentationUs;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, data.length, presentationUs, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        muxer.writeSampleData(videoTrack, ByteBuffer.wrap(data), info);
        samples++;
    }

    public int writeAudio(AVFrames frame) {
        return -1;
    }

    /** Closes the file; true when it holds video. */
    public synchronized boolean end() {
        boolean written = samples > 0;
        if (muxer != null) {
            try {
                if (videoTrack >= 0) {
                    muxer.stop();
                }
            } catch (IllegalStateException e) {
                written = false;
            }
            muxer.release();
            muxer = null;
        }
        videoTrack = -1;
        return written;
    }
}
