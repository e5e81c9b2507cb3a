package com.ixdevex.icam.data.deviceconfig.sim.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** 4G SIM settings: the card switch command body (status, ICCID, reserved) as sent and as the device answers it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimSettingsJobTest {

    @Test
    public void switchToTheBuiltInCardLayoutAndAnswer() {
        byte[] body = new DeviceSimConfig(2, "89860012345678901234", new byte[] {1, 0, 0, 0}).toByteArray();

        assertEquals(40, body.length);
        ByteBuffer le = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(2, le.getInt());
        assertEquals("89860012345678901234", new String(body, 4, 20, StandardCharsets.UTF_8));
        assertEquals(0, body[24]); // the ICCID field is padded to 32 bytes
        assertEquals(1, body[36]);

        DeviceSimConfig answer = DeviceSimConfig.Companion.fromByteArray(Arrays.copyOf(body, 36));
        assertEquals(2, answer.getStatus());
        assertEquals("89860012345678901234", answer.getIccId());
        assertArrayEquals(new byte[4], answer.getReserved());
    }
}
