package com.brirolin.ai.iot.core.media.capture.audio;

/**
 * G.711 A-law for the capture kit; the codec is com.tg.data.media.G711Code.
 */
public class G711Code {
    public static void G711aDecoder(short[] out, byte[] in, int len) {
        com.tg.data.media.G711Code.G711aDecoder(out, in, len);
    }
}
