package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

/**
 * The video decoder for a stream's codec: JPEG streams get the MJPEG decoder, H.264 and H.265
 * streams the codec decoder.
 */
public final class VideoDecoderFactory {

    private VideoDecoderFactory() {
    }

    public static VideoDecoder create(int codecId) {
        return create(codecId, false);
    }

    /**
     * onlyIFrame: only the stream's key frames are decoded (the extra views of a mimicked
     * multi-lens device show key frames only).
     */
    public static VideoDecoder create(int codecId, boolean onlyIFrame) {
        if (codecId == AVFrames.MEDIA_CODEC_VIDEO_MJPEG || codecId == AVFrames.MEDIA_CODEC_VIDEO_IJPG) {
            return new MjpegVideoDecoder();
        }
        if (onlyIFrame) {
            return new DefaultVideoDecoder() {
                @Override
                public boolean shouldDecodeFrame(AVFrames avFrame) {
                    return avFrame != null && isIFrame(avFrame) && super.shouldDecodeFrame(avFrame);
                }
            };
        }
        return new DefaultVideoDecoder();
    }
}
