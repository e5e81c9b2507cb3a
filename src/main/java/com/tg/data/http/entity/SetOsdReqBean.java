package com.tg.data.http.entity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Request 884, which sets one OSD item on the device. The item is written in the layout of the
 * items of the OSD reply: id, flags, type, an 8-byte position block (x, y, alignment and reserved
 * bytes for an absolute position, else the position code), the data length and the data.
 */
public class SetOsdReqBean {

    public static byte[] parseContent(OsdItem item) {
        byte[] data = item.data == null ? new byte[0] : item.data;
        int len = Math.min(Math.max(item.len, 0), data.length);
        ByteBuffer buffer = ByteBuffer.allocate(2 + 2 + 4 + 8 + 4 + len).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(item.itemId);
        buffer.putShort(item.flags);
        buffer.putInt(item.type);
        if (item.flags == OsdItem.OSDF_ABS_POSITION) {
            buffer.putShort(item.x);
            buffer.putShort(item.y);
            buffer.put(item.alignment);
            byte[] reserved = item.reserved == null ? new byte[3] : item.reserved;
            for (int i = 0; i < 3; i++) {
                buffer.put(i < reserved.length ? reserved[i] : 0);
            }
        } else {
            buffer.putInt(item.pos);
            buffer.putInt(0);
        }
        buffer.putInt(len);
        buffer.put(data, 0, len);
        return buffer.array();
    }
}
