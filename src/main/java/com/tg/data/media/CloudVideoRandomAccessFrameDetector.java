package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

/**
 * Tells from the bitstream of an H.264 or H.265 access unit (Annex-B) whether decoding can start
 * at it: the type of its first picture slice decides.
 */
public final class CloudVideoRandomAccessFrameDetector {

    public enum AccessUnitType {
        /** An IDR picture: decoding can start here. */
        INDEPENDENT,
        /** An H.265 clean (or broken link) random access picture. */
        CRA,
        /** An H.265 leading picture of a random access point. */
        LEADING,
        /** A picture that needs earlier pictures. */
        NON_RANDOM_ACCESS,
        /** No picture slice found, or a codec this does not read. */
        UNKNOWN
    }

    private CloudVideoRandomAccessFrameDetector() {
    }

    public static boolean isSupportedCodec(int mediaCodec) {
        return mediaCodec == AVFrames.MEDIA_CODEC_VIDEO_H264 || mediaCodec == AVFrames.MEDIA_CODEC_VIDEO_HEVC;
    }

    public static AccessUnitType detect(AVFrames frame) {
        if (frame == null) {
            return AccessUnitType.UNKNOWN;
        }
        return detect(frame.getMediaCodec(), frame.getData());
    }

    public static AccessUnitType detect(int mediaCodec, byte[] data) {
        if (data == null || !isSupportedCodec(mediaCodec)) {
            return AccessUnitType.UNKNOWN;
        }
        boolean hevc = mediaCodec == AVFrames.MEDIA_CODEC_VIDEO_HEVC;
        int i = 0;
        while (i + 3 < data.length) {
            int nal = -1;
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                nal = i + 3;
            } else if (i + 4 < data.length && data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 0 && data[i + 3] == 1) {
                nal = i + 4;
            }
            if (nal < 0 || nal >= data.length) {
                i++;
                continue;
            }
            AccessUnitType type = hevc ? hevcType((data[nal] >> 1) & 0x3F) : avcType(data[nal] & 0x1F);
            if (type != null) {
                return type;
            }
            i = nal;
        }
        return AccessUnitType.UNKNOWN;
    }

    /** The type of an H.264 slice NAL, or null for a NAL that is no picture slice. */
    private static AccessUnitType avcType(int nalType) {
        if (nalType == 5) {
            return AccessUnitType.INDEPENDENT;
        }
        if (nalType >= 1 && nalType <= 4) {
            return AccessUnitType.NON_RANDOM_ACCESS;
        }
        return null;
    }

    /** The type of an H.265 VCL NAL, or null for a non-VCL NAL. */
    private static AccessUnitType hevcType(int nalType) {
        if (nalType == 19 || nalType == 20) {
            return AccessUnitType.INDEPENDENT;
        }
        if (nalType >= 16 && nalType <= 21) {
            return AccessUnitType.CRA;
        }
        if (nalType >= 6 && nalType <= 9) {
            return AccessUnitType.LEADING;
        }
        if (nalType >= 0 && nalType <= 31) {
            return AccessUnitType.NON_RANDOM_ACCESS;
        }
        return null;
    }
}
