package com.tg.appcommon.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Device command byte layouts: little-endian fields, big-endian cloud frame headers. */
public class PacketTest {

    @Test
    public void littleEndianRoundTrips() {
        byte[] b = Packet.intToByteArray_Little(0x12345678);
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, b);
        assertEquals(0x12345678, Packet.byteArrayToInt_Little(b, 0));
        assertEquals(-2, Packet.byteArrayToInt_Little(Packet.intToByteArray_Little(-2), 0));
        assertArrayEquals(new byte[]{0x34, 0x12}, Packet.shortToByteArray_Little((short) 0x1234));
        assertEquals((short) -3, Packet.byteArrayToShort_Little(Packet.shortToByteArray_Little((short) -3), 0));
    }

    @Test
    public void readsFieldsAtOffsetsAndPadsShortArrays() {
        // The 817 reply: total at byte 40, e.g. 00 10 00 00 gives 4096.
        byte[] reply = new byte[48];
        reply[41] = 0x10;
        assertEquals(4096, Packet.byteArrayToInt_Little(reply, 40));
        // A one-byte array reads as that byte's unsigned value.
        assertEquals(200, Packet.byteArrayToInt_Little(new byte[]{(byte) 200}));
        assertEquals(1.5f, Packet.byteArrayToFloat_Little(Packet.intToByteArray_Little(Float.floatToIntBits(1.5f)), 0), 0f);
    }

    @Test
    public void bigEndianHeaderAndSub() {
        byte[] header = {0x00, 0x01, 0x00, 0x02, 0x00, 0x00, 0x01, 0x00};
        assertEquals(2, Packet.byteArrayToShort_Big(header, 2));
        assertEquals(256, Packet.byteArrayToInt_Big(header, 4));
        assertArrayEquals(new byte[]{0x01, 0x00, 0x00}, Packet.sub(new byte[]{0x00, 0x00, 0x01, 0x00}, 3, 2));
    }
}
