package com.welveto.custom.base;

/**
 * Cloud recording file structures.
 */
public class InfoHelper {

    /** The header in front of each frame of a cloud recording. */
    public static class McFrameHeader {
        public int mediaType;
        public int keyFrame;
        public int length;
        public int timestamp;
        public int encodeType;
    }
}
