package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brirolin.module.qrcode.scan.QrcodeScanActivity;
import com.brirolin.module.qrcode.scan.ScanActivity;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 26: a decoded QR text leads where the scan screens send it. The camera is outside, and the
 * scanner screens are only created: their camera fragment's view builds ML Kit's scanner, which
 * needs Google's data-transport library that no served registry has.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQrcodeJobTest {

    /** The entry screen asks the scanner for a code; the scanner hands the decoded text back. */
    private void scanAndReturn(ScanQrcodeEntryActivity entry, String decoded) {
        ShadowActivity.IntentForResult asked = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(QrcodeScanActivity.class.getName(), asked.intent.getComponent().getClassName());
        QrcodeScanActivity scan = Robolectric.buildActivity(QrcodeScanActivity.class, asked.intent).create().get();
        scan.onSuccess(decoded);
        assertTrue(scan.isFinishing());
        shadowOf(entry).receiveResult(asked.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    @Test
    public void aScannedDeviceCodeStartsConnectingThatDevice() {
        ScanQrcodeEntryActivity entry = Robolectric.buildActivity(ScanQrcodeEntryActivity.class).setup().get();
        scanAndReturn(entry, "TGC123456789");
        entry.getSupportFragmentManager().executePendingTransactions();

        assertEquals("TGC123456789", entry.deviceUuid);
        assertNotNull(entry.getSupportFragmentManager().findFragmentByTag(DeviceProgressFragment.TAG));
    }

    @Test
    public void aTextThatIsNoDeviceCodeLeadsToTheNotADevicePage() {
        ScanQrcodeEntryActivity entry = Robolectric.buildActivity(ScanQrcodeEntryActivity.class).setup().get();
        scanAndReturn(entry, "hello");

        assertEquals(DisScanDeviceActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aScannedRedeemCodeOpensTheDevicesCodeExchangePage() {
        DeviceItem device = new DeviceItem();
        device.uuid = "TGC123456789";
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).putExtra("ext_device_info", device))
                .create().get();
        scan.onSuccess("CODE-42");

        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertTrue(page.getStringExtra("key_weburl").contains("redeem-code-exchange?redeem_code=CODE-42"));
    }
}
