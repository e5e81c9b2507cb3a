/*
 * JNI bridge to the native h264-encode library, which is loaded when the class first initializes;
 * initialize takes size, frame rate, bitrate, key-frame interval and a low-delay flag, and encode
 * returns bytes for one frame.
 */
package com.brirolin.ai.media.encode;

public final class X264 {
    public static final X264 INSTANCE = new X264();

    static {
        System.loadLibrary("h264-encode");
    }

    private X264() {
    }

    public final native String lastError();

    public final native int initialize(
            int codecWidth,
            int codecHeight,
            int frameRate,
            int bitrate,
            int keyFrameIntervalSeconds,
            boolean lowDelay
    );

    public final native byte[] encode(
            int width,
            int height,
            byte[] data,
            boolean isCameraFacing
    );

    public final native void cleanup();
}
