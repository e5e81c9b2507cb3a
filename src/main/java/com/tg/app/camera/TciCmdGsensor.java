package com.tg.app.camera;

import com.tg.appcommon.android.Packet;

/**
 * G-sensor (collision / parking) sensitivity. Set (1074) and the answer to a query (1077) share
 * one 8-byte layout: sensitivity level at 0 and scene type at 4 (0 driving, 1 parking).
 */
public final class TciCmdGsensor {
    public static final int BYTE_SIZE = 8;

    /** query body for one scene type */
    public static byte[] parseReqContent(int type) {
        byte[] content = new byte[BYTE_SIZE];
        System.arraycopy(Packet.intToByteArray_Little(type), 0, content, 4, 4);
        return content;
    }

    /** set body: level for one scene type */
    public static byte[] parseRespContent(int level, int type) {
        byte[] content = new byte[BYTE_SIZE];
        System.arraycopy(Packet.intToByteArray_Little(level), 0, content, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(type), 0, content, 4, 4);
        return content;
    }
}
