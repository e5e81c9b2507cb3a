/*
 * Helpers for reading and writing fixed-width integers and strings in byte arrays. The nested
 * InputStream is a cursor over one array: each getter reads at position and advances it by the
 * width read. Reads past the end throw, except getInt, which pads missing bytes with zero. Most
 * helpers are big-endian, while getUShort reads the low byte first.
 */
package com.brirolin.base.toolkit;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class CustomInputStream {
    public static class InputStream {
        public byte[] mBa;
        /**
         * Offset of the next read; skip moves it with no bounds check.
         */
        public int position;

        public InputStream(byte[] ba) {
            mBa = ba;
            position = 0;
        }

        public int getInt() {
            int ret = byteArrayToInt(mBa, position);
            this.position += 4;
            return ret;
        }

        public short getShort() {
            short ret = CustomInputStream.getShort(mBa, position);
            this.position += 2;
            return ret;
        }

        public int getUShort() {
            int ret = CustomInputStream.getUShort(mBa, position);
            this.position += 2;
            return ret;
        }

        public int getUnsignedByte() {
            byte data = mBa[position];
            this.position += 1;
            // Turns a signed byte into 0 to 255, so 0xFF, read as -1, returns 255.
            return (data >= 0) ? data : data & 0xff;
        }

        public byte getByte() {
            return mBa[position++];
        }

        /**
         * Always advances by len, even when no encoding is guessed or decoding fails, in which
         * case it returns an empty string.
         */
        public String getString(int len) {
            byte[] data = new byte[len];
            System.arraycopy(mBa, position, data, 0, data.length);
            String result = "";
            String codeString = StringUtils.GuessEncoding(data);
            if (!TextUtils.isEmpty(codeString)) {
                try {
                    result = new String(data, 0, len, codeString);
                    result = result.trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // The text is trimmed and then cut at the first NUL, so padding after a terminator in
            // a fixed-width field is dropped.
            int terminator = result.indexOf("\0");
            if (terminator != -1) {
                result = result.substring(0, terminator);
            }
            this.position += len;
            return result;
        }

        public void skip(int len) {
            this.position += len;
        }
    }

    /**
     * Big-endian read of four bytes at offset, where bytes beyond the array count as zero, so
     * {0x01, 0x02} at offset 0 gives 0x01020000.
     */
    public static int byteArrayToInt(byte[] b, int offset) {
        byte[] p = new byte[4];
        int j = offset + 3;
        for (int i = 3; i >= 0; i--) {
            if (j < b.length) {
                p[i] = b[j];
            } else {
                p[i] = 0;
            }
            j--;
        }
        return (p[0] & 0xff) << 24 | (p[1] & 0xff) << 16 | (p[2] & 0xff) << 8 | (p[3] & 0xff);
    }

    public static short getShort(byte[] p, int offset) {
        // Big-endian signed: {0xFF, 0x10} gives 0xFF10, which the short cast turns into -240.
        return (short) (p[offset] << 8 | p[offset + 1] & 0xff);
    }

    public static int getUShort(byte[] p, int offset) {
        // Little-endian unsigned: {0x10, 0xFF} gives 0xFF10, which is 65296.
        return (p[offset + 1] & 0xff) << 8 | p[offset] & 0xff;
    }

    /**
     * Reads the first four bytes big-endian and prints the value to standard output; fewer than
     * four bytes make readInt throw, which is caught here, so the result is 0.
     */
    public static int bytesToInt(byte[] b) {
        int targets = 0;
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(b);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            targets = dataInputStream.readInt();
            dataInputStream.close();
            byteArrayInputStream.close();
            System.out.println("整数为： " + targets);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return targets;
    }

    /**
     * Big-endian: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}, and byteArrayToInt(byte[]) reverses
     * it.
     */
    public static byte[] intToByteArray(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value >>> 24);
        bytes[1] = (byte) (value >>> 16);
        bytes[2] = (byte) (value >>> 8);
        bytes[3] = (byte) value;
        return bytes;
    }

    /**
     * Needs at least four bytes or it throws; unlike the offset version, it does no zero padding.
     */
    public static int byteArrayToInt(byte[] b) {
        return b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }

    /**
     * Writes the high byte first, matching getShort and not getUShort.
     */
    public static void putShort(byte[] arr, int offset, short v) {
        arr[offset] = (byte) (v >> 8);
        arr[offset + 1] = (byte) v;
    }
}
