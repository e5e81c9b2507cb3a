package com.brirolin.base.toolkit;

import android.app.Application;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Watermark text in the device encodings, device name fields, zoom parts and ICE candidates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {

    @Test
    public void deviceTextEncodings() {
        assertNull(StringUtils.toByte("中", 0));
        assertEquals(3, StringUtils.toByte("中", 1).length);
        assertEquals(2, StringUtils.toByte("中", 3).length);
        assertFalse(StringUtils.checkStringWithEncoding("中", 0));
        assertEquals("中ab", StringUtils.toString(new byte[]{(byte) 0xD6, (byte) 0xD0, 'a', 'b', 0, 'x'}, 3));
        assertEquals("cam", StringUtils.toString(new byte[]{'c', 'a', 'm', 0, 0, 0}));
    }

    @Test
    public void zoomPartsAndCandidates() {
        assertEquals("2", StringUtils.replaceZoom("S2F4"));
        assertEquals("2.5", StringUtils.replaceZoom("2.5X"));
        assertTrue(StringUtils.isIPV6Format("candidate:1 1 udp 2122 fe80::1c2b:3ff:fe4d:5e6f 5000 typ host"));
        assertFalse(StringUtils.isIPV6Format("candidate:1 1 udp 2122 192.168.1.2 5000 typ host"));
        assertTrue(StringUtils.isRelay("... typ relay raddr 1.2.3.4"));
        assertTrue(StringUtils.isTCP("candidate:2 1 tcp 1518 10.0.0.2 9 typ host tcptype active"));
        assertArrayEquals(new byte[]{'a'}, StringUtils.toByte("a", 0));
    }
}
