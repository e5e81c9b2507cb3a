package com.tg.app.camera;

import com.tg.appcommon.android.Packet;

/**
 * Parking monitor settings. The set body (868) and the query answer (871) share one 16-byte
 * layout: enable at 0, scene at 4 (1 sensing, 2 timed, 3 both), sensitivity at 8, work time in
 * hours at 12.
 */
public final class TciCmdParking {
    public static final int BYTE_SIZE = 16;

    public static byte[] parseReqContent() {
        return new byte[4];
    }

    public static byte[] parseParkingEdt(int scene, int sensitivity, int workTime) {
        byte[] content = new byte[BYTE_SIZE];
        System.arraycopy(Packet.intToByteArray_Little(scene == 0 ? 0 : 1), 0, content, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(scene), 0, content, 4, 4);
        System.arraycopy(Packet.intToByteArray_Little(sensitivity), 0, content, 8, 4);
        System.arraycopy(Packet.intToByteArray_Little(workTime), 0, content, 12, 4);
        return content;
    }

    /** parking monitor on (1) or off (0) */
    public static byte[] parseParkingMonitorSwitch(int flag) {
        return Packet.intToByteArray_Little(flag);
    }
}
