package com.brirolin.base.toolkit;

import android.app.Application;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Cloud frames keep their length: whole blocks are ciphered, a short tail stays as it is. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DESDecryptTest {

    @Test
    public void framesAndTextRoundTrip() throws Exception {
        DESDecrypt des = new DESDecrypt("frameKey");
        byte[] frame = new byte[19];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) i;
        }
        byte[] enc = des.encrypt(frame);
        assertEquals(19, enc.length);
        assertFalse(Arrays.equals(Arrays.copyOf(frame, 16), Arrays.copyOf(enc, 16)));
        assertArrayEquals(Arrays.copyOfRange(frame, 16, 19), Arrays.copyOfRange(enc, 16, 19));
        assertArrayEquals(frame, new DESDecrypt("frameKey").decrypt(enc));
        assertEquals("secret", des.decrypt(des.encrypt("secret")).trim());
    }
}
