package com.tg.data.media;

import java.io.ByteArrayOutputStream;

/**
 * Reads the picture size from the sequence parameter set (NAL type 33) of an H.265 Annex-B
 * stream, cropped by its conformance window.
 */
public final class HevcSpsParser {
    private static final int NAL_SPS = 33;

    public static final class VideoSize {
        public final int width;
        public final int height;

        public VideoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private HevcSpsParser() {
    }

    /** The size of the first SPS in data, or null when there is none or it cannot be read. */
    public static VideoSize parse(byte[] data) {
        if (data == null) {
            return null;
        }
        int i = 0;
        while (i + 3 < data.length) {
            int start = startCodeEnd(data, i);
            if (start < 0) {
                i++;
                continue;
            }
            if (start < data.length && ((data[start] >> 1) & 0x3F) == NAL_SPS) {
                int end = start;
                while (end < data.length && startCodeEnd(data, end) < 0) {
                    end++;
                }
                try {
                    return parseSps(unescape(data, start, end));
                } catch (RuntimeException e) {
                    return null;
                }
            }
            i = start;
        }
        return null;
    }

    /** The index after a start code (00 00 01 or 00 00 00 01) at i, or -1. */
    private static int startCodeEnd(byte[] data, int i) {
        if (i + 2 < data.length && data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
            return i + 3;
        }
        if (i + 3 < data.length && data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 0 && data[i + 3] == 1) {
            return i + 4;
        }
        return -1;
    }

    /** Removes the emulation prevention bytes (the 03 of 00 00 03). */
    private static byte[] unescape(byte[] data, int start, int end) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(end - start);
        int zeros = 0;
        for (int i = start; i < end; i++) {
            int b = data[i] & 0xFF;
            if (zeros >= 2 && b == 3) {
                zeros = 0;
                continue;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static VideoSize parseSps(byte[] nal) {
        BitReader r = new BitReader(nal);
        r.skip(16); // NAL unit header
        r.skip(4); // sps_video_parameter_set_id
        int maxSubLayersMinus1 = r.read(3);
        r.skip(1); // sps_temporal_id_nesting_flag
        r.skip(2 + 1 + 5 + 32 + 48 + 8); // general profile, tier, level
        boolean[] profilePresent = new boolean[maxSubLayersMinus1];
        boolean[] levelPresent = new boolean[maxSubLayersMinus1];
        for (int i = 0; i < maxSubLayersMinus1; i++) {
            profilePresent[i] = r.read(1) == 1;
            levelPresent[i] = r.read(1) == 1;
        }
        if (maxSubLayersMinus1 > 0) {
            r.skip(2 * (8 - maxSubLayersMinus1));
        }
        for (int i = 0; i < maxSubLayersMinus1; i++) {
            if (profilePresent[i]) {
                r.skip(88);
            }
            if (levelPresent[i]) {
                r.skip(8);
            }
        }
        r.readUe(); // sps_seq_parameter_set_id
        int chromaFormatIdc = r.readUe();
        if (chromaFormatIdc == 3) {
            r.skip(1); // separate_colour_plane_flag
        }
        int width = r.readUe();
        int height = r.readUe();
        if (r.read(1) == 1) {
            int left = r.readUe();
            int right = r.readUe();
            int top = r.readUe();
            int bottom = r.readUe();
            int subWidth = chromaFormatIdc == 1 || chromaFormatIdc == 2 ? 2 : 1;
            int subHeight = chromaFormatIdc == 1 ? 2 : 1;
            width -= subWidth * (left + right);
            height -= subHeight * (top + bottom);
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new VideoSize(width, height);
    }

    private static final class BitReader {
        private final byte[] data;
        private int bit;

        BitReader(byte[] data) {
            this.data = data;
        }

        int read(int count) {
            int value = 0;
            for (int i = 0; i < count; i++) {
                int index = bit >> 3;
                if (index >= data.length) {
                    throw new IllegalStateException("SPS too short");
                }
                value = (value << 1) | ((data[index] >> (7 - (bit & 7))) & 1);
                bit++;
            }
            return value;
        }

        void skip(int count) {
            bit += count;
        }

        int readUe() {
            int zeros = 0;
            while (read(1) == 0) {
                zeros++;
                if (zeros > 31) {
                    throw new IllegalStateException("bad exp-Golomb code");
                }
            }
            return zeros == 0 ? 0 : (1 << zeros) - 1 + read(zeros);
        }
    }
}
