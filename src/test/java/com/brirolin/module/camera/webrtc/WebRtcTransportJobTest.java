package com.brirolin.module.camera.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The WebRTC session buffer: commands go out over the data channel in chunks, stopping at the first
 * refused one; frames queue per channel and statuses are read in arrival order.
 */
public class WebRtcTransportJobTest {

    @Test
    public void commandsGoOutInChunksAndStopAtTheFirstRefusal() {
        List<Integer> sizes = new ArrayList<>();
        assertEquals(0, WebrtcBuffer.sendCmd(chunk -> { sizes.add(chunk.length); return 0; }, new byte[2500], 1000));
        assertEquals(List.of(1000, 1000, 500), sizes);

        sizes.clear();
        assertEquals(-3, WebrtcBuffer.sendCmd(chunk -> { sizes.add(chunk.length); return sizes.size() == 2 ? -3 : 0; },
                new byte[2500], 1000));
        assertEquals(2, sizes.size());

        sizes.clear();
        WebrtcBuffer.sendCmd(chunk -> { sizes.add(chunk.length); return 0; }, new byte[2500], -1);
        assertEquals(List.of(2500), sizes);
    }

    @Test
    public void framesQueuePerChannelAndStatusesKeepTheirOrder() {
        WebrtcBuffer buffer = new WebrtcBuffer();
        assertNull("a channel that never had a frame answers at once", buffer.readFrameData(1, 10_000));
        buffer.revAVFrame(1, new byte[]{1});
        buffer.revAVFrame(2, new byte[]{2});
        assertArrayEquals(new byte[]{2}, buffer.readFrameData(2, 0));
        assertArrayEquals(new byte[]{1}, buffer.readFrameData(1, 0));

        buffer.updateStatus(16);
        buffer.updateStatus(2);
        assertEquals(16, buffer.getRtcStatus(0));
        assertEquals(2, buffer.getRtcStatus(0));
        assertEquals(-1, buffer.getRtcStatus(1));
    }
}
