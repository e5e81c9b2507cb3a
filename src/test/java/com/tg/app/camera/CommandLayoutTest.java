package com.tg.app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tg.appcommon.android.Packet;

import org.junit.Test;

import java.nio.ByteBuffer;

/** Device command frames as the send side builds them and the receive side reads them back. */
public class CommandLayoutTest {

    @Test
    public void commandFrameRoundTrip() {
        // An 8-byte header (type, body length) then the body, read back the way
        // recvIOCtrlFromDeviceHandle splits a frame.
        IOCtrlMsg msg = new IOCtrlMsg(1074, TciCmdGsensor.parseRespContent(3, 1));
        byte[] frame = ByteBuffer.allocate(IOCtrlHeaderMsg.SIZE + msg.ioCtrlBufSize)
                .put(IOCtrlHeaderMsg.parseContent(msg.ioType, msg.ioCtrlBufSize))
                .put(msg.ioCtrlBuf)
                .array();
        assertEquals(1074, Packet.byteArrayToInt_Little(frame, 0));
        int length = Packet.byteArrayToInt_Little(frame, 4);
        assertEquals(frame.length - 8, length);
        byte[] body = new byte[length];
        System.arraycopy(frame, 8, body, 0, length);
        // The G-sensor answer (1077) is read as sensitivity at 0 and scene at 4.
        assertEquals(3, Packet.byteArrayToInt_Little(body, 0));
        assertEquals(1, Packet.byteArrayToInt_Little(body, 4));
    }

    @Test
    public void genericAnswerAndFrameHeader() {
        byte[] answer = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(1108), 0, answer, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(-1), 0, answer, 4, 4);
        AVIOCTRLDEFs.Tcis_ErrorResp resp = new AVIOCTRLDEFs.Tcis_ErrorResp(answer);
        assertEquals(1108, resp.cmd);
        assertEquals(-1, resp.err);
        // A short answer leaves the result at 0.
        assertEquals(0, new AVIOCTRLDEFs.Tcis_ErrorResp(new byte[4]).err);

        // Talk audio header: codec 0x8A, size at 8, timestamp at 12, as AudioReceiveThread reads it.
        byte[] header = AVIOCTRLDEFs.SFrameInfo.parseContent((short) 0x8A, (byte) 2, (byte) 5, (byte) 0, 320, 40);
        assertEquals(16, header.length);
        assertEquals(0x8A, Packet.byteArrayToShort_Little(header, 0));
        assertEquals(2, header[2]);
        assertEquals(320, Packet.byteArrayToInt_Little(header, 8));
        assertEquals(40, Packet.byteArrayToInt_Little(header, 12));
        // Wi-Fi binding body: fixed 244 bytes, user id at 128.
        byte[] qr = AVIOCTRLDEFs.EcpQrcodeContent.parseContent("home", "secret", 7, "token");
        assertEquals(244, qr.length);
        assertEquals(7, Packet.byteArrayToInt_Little(qr, 128));
        assertArrayEquals("home".getBytes(), java.util.Arrays.copyOf(qr, 4));
    }

    @Test
    public void playbackUtcMarkersKeepTheAuthoritativeOne() {
        TimedCommandRegistry registry = new TimedCommandRegistry();
        registry.registerUtcMarker(3, 5, 2);
        // Stored in milliseconds.
        assertEquals(5000L, registry.pendingUtc.get(3).utc);
        // A provisional marker does not replace an authoritative one.
        registry.registerUtcMarker(3, 9, 1);
        assertEquals(5000L, registry.pendingUtc.get(3).utc);
        assertEquals(2, registry.pendingUtc.get(3).quality);
        // Non-positive times and unknown qualities are ignored.
        registry.registerUtcMarker(4, 0, 2);
        registry.registerUtcMarker(4, 10, 3);
        assertNull(registry.pendingUtc.get(4));
    }
}
