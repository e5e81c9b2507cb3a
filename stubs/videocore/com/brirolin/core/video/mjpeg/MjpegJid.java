package com.brirolin.core.video.mjpeg;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the maker's native IJPG (inter-frame JPEG) decoder, which no registry serves.
 * A handle stands for one decoder; a frame that is itself a whole JPEG picture (starts with the
 * SOI marker) is handed back as the picture, any other frame yields no picture yet.
 */
public final class MjpegJid {

    /** One decoded picture, JPEG-encoded. */
    public static final class Picture {
        public final byte[] data;

        public Picture(byte[] data) {
            this.data = data;
        }
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);

    private MjpegJid() {
    }

    public static long create() {
        return nextHandle.getAndIncrement();
    }

    public static Picture decompressToBmp(long handle, int flags, byte[] data, int length) {
        if (handle <= 0 || data == null || length < 2 || length > data.length) {
            return null;
        }
        if ((data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8) {
            return null;
        }
        byte[] jpeg = new byte[length];
        System.arraycopy(data, 0, jpeg, 0, length);
        return new Picture(jpeg);
    }

    public static void destroy(long handle) {
        // nothing is held per handle
    }
}
