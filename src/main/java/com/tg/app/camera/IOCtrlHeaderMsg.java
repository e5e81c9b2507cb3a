package com.tg.app.camera;

import com.tg.appcommon.android.Packet;

/**
 * 8-byte command header: the command type at 0 and the body length at 4, both little-endian
 * (the layout the receive side reads back in recvIOCtrlFromDeviceHandle).
 */
public class IOCtrlHeaderMsg {
    public static final int SIZE = 8;

    public static byte[] parseContent(int ioType, int bodySize) {
        byte[] result = new byte[SIZE];
        System.arraycopy(Packet.intToByteArray_Little(ioType), 0, result, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(bodySize), 0, result, 4, 4);
        return result;
    }
}
