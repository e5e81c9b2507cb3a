package com.tg.app;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.tg.appcommon.android.TGLog;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The SMS receiver reads the sender and text of each part of an incoming SMS; other broadcasts are ignored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsCodeJobTest {

    /** A GSM SMS-DELIVER from +15555215556 with a 7-bit text (digits, letters and spaces only). */
    private static byte[] deliverPdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        int[] head = {0x00, 0x04, 0x0B, 0x91, 0x51, 0x55, 0x25, 0x51, 0x55, 0xF6, 0x00, 0x00,
                0x52, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00, text.length()};
        for (int b : head) {
            pdu.write(b);
        }
        int bits = 0;
        int count = 0;
        for (char c : text.toCharArray()) {
            bits |= (c & 0x7f) << count;
            count += 7;
            while (count >= 8) {
                pdu.write(bits & 0xff);
                bits >>>= 8;
                count -= 8;
            }
        }
        if (count > 0) {
            pdu.write(bits & 0xff);
        }
        return pdu.toByteArray();
    }

    @Test
    public void anIncomingSmsIsReadPartByPart() {
        TGLog.setLogLevel(null, TGLog.LEVEL_DEBUG);
        SMSBroadcastReceiver receiver = new SMSBroadcastReceiver();
        Application app = RuntimeEnvironment.getApplication();
        receiver.onReceive(app, new Intent("other.action").putExtra("pdus", new Object[]{deliverPdu("Ignored 1")}));
        receiver.onReceive(app, new Intent(SMSBroadcastReceiver.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu("Code 123456")}));

        String log = ShadowLog.getLogs().stream().map(item -> item.msg).reduce("", (a, b) -> a + "\n" + b);
        assertTrue(log, log.contains("+15555215556") && log.contains("content=Code 123456"));
        assertTrue(!log.contains("Ignored 1"));
    }
}
