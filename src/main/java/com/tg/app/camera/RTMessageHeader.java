/*
 * Parses and holds the 16-byte header of a real-time message carried with codec id 0. It reads a
 * 16-bit type and three 32-bit fields, all little-endian and unsigned. Helpers read the
 * lens-switch fields and check whether data2 looks like a playback time in UTC seconds.
 */
package com.tg.app.camera;

import com.tg.appcommon.android.Packet;

public final class RTMessageHeader {
    public static final int HEADER_SIZE = 16;
    public static final int CODEC_ID_RT_MESSAGE = 0x0000;
    public static final int RTM_LENS_SWITCH = 1;

    public final int codecId;
    public final int type;
    public final long data1;
    public final long extraLength;
    public final long data2;

    public RTMessageHeader(int codecId, int type, long data1, long extraLength, long data2) {
        this.codecId = codecId;
        this.type = type;
        this.data1 = data1;
        this.extraLength = extraLength;
        this.data2 = data2;
    }

    /**
     * Returns null when the input is null, shorter than 16 bytes, or has a codec id other than 0.
     * Bytes after the first 16 are not read here.
     */
    public static RTMessageHeader parse(byte[] body) {
        if (body == null || body.length < HEADER_SIZE) {
            return null;
        }

        int codecId = Packet.byteArrayToShort_Little(body, 0) & 0xFFFF;
        if (codecId != CODEC_ID_RT_MESSAGE) {
            return null;
        }

        int type = Packet.byteArrayToShort_Little(body, 2) & 0xFFFF;
        // Masking keeps the 32-bit fields unsigned, so the bytes FF FF FF FF give 4294967295
        // rather than -1.
        long data1 = Packet.byteArrayToInt_Little(body, 4) & 0xFFFFFFFFL;
        long extraLength = Packet.byteArrayToInt_Little(body, 8) & 0xFFFFFFFFL;
        long data2 = Packet.byteArrayToInt_Little(body, 12) & 0xFFFFFFFFL;
        return new RTMessageHeader(codecId, type, data1, extraLength, data2);
    }

    public int getCodecId() {
        return codecId;
    }

    public int getType() {
        return type;
    }

    public long getData1() {
        return data1;
    }

    public long getExtraLength() {
        return extraLength;
    }

    public long getData2() {
        return data2;
    }

    public boolean isLensSwitch() {
        return type == RTM_LENS_SWITCH;
    }

    public int getLensSwitchChannel() {
        // The cast back to int turns values above Integer.MAX_VALUE into negative numbers.
        return (int) data1;
    }

    public int getLensSwitchStreamIndex() {
        return (int) data2;
    }

    /**
     * This check applies only to type 0 or lens-switch messages. For a lens switch, data2 is the
     * same field that getLensSwitchStreamIndex returns.
     */
    public boolean hasPlausiblePlaybackUtcSeconds() {
        if (type != 0 && type != RTM_LENS_SWITCH) {
            return false;
        }
        long timestamp = data2;
        // The lower bound is inclusive and the upper bound is exclusive.
        return timestamp >= 946684800L && timestamp < 4102444800L;
    }
}
