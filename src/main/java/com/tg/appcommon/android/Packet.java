package com.tg.appcommon.android;

/**
 * Byte-order conversions for device commands and replies. "_Little" reads and writes the least
 * significant byte first, "_Big" the most significant first. Bytes past the end of the array read
 * as zero, so a one-byte array gives that byte's unsigned value.
 */
public class Packet {

    private static int at(byte[] b, int index) {
        return (b != null && index >= 0 && index < b.length) ? (b[index] & 0xff) : 0;
    }

    public static int byteArrayToInt_Little(byte[] b) {
        return byteArrayToInt_Little(b, 0);
    }

    public static int byteArrayToInt_Little(byte[] b, int offset) {
        return at(b, offset) | (at(b, offset + 1) << 8) | (at(b, offset + 2) << 16) | (at(b, offset + 3) << 24);
    }

    public static int byteArrayToInt_Big(byte[] b, int offset) {
        return (at(b, offset) << 24) | (at(b, offset + 1) << 16) | (at(b, offset + 2) << 8) | at(b, offset + 3);
    }

    public static short byteArrayToShort_Little(byte[] b) {
        return byteArrayToShort_Little(b, 0);
    }

    public static short byteArrayToShort_Little(byte[] b, int offset) {
        return (short) (at(b, offset) | (at(b, offset + 1) << 8));
    }

    public static short byteArrayToShort_Big(byte[] b, int offset) {
        return (short) ((at(b, offset) << 8) | at(b, offset + 1));
    }

    public static byte byteArrayToByte_Little(byte[] b, int offset) {
        return (byte) at(b, offset);
    }

    public static float byteArrayToFloat_Little(byte[] b, int offset) {
        return Float.intBitsToFloat(byteArrayToInt_Little(b, offset));
    }

    public static byte[] intToByteArray_Little(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] shortToByteArray_Little(short value) {
        return new byte[]{(byte) value, (byte) (value >>> 8)};
    }

    /** length bytes of src from offset; bytes past the end of src are zero. */
    public static byte[] sub(byte[] src, int length, int offset) {
        byte[] out = new byte[Math.max(length, 0)];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) at(src, offset + i);
        }
        return out;
    }
}
