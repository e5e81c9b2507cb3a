package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.brirolin.module.qrcode.scan.QrcodeScanActivity;
import com.brirolin.module.qrcode.scan.QrcodeScanFragment;
import com.brirolin.module.qrcode.scan.ScanActivity;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.norrator.icam365.LoopbackBackend;
import com.tg.data.bean.DeviceItem;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A code that the scanner's recogniser reads leads where the scan screens send it. The phone's camera is
 * outside the host: the scanner opens with ML Kit's recogniser, CameraX finds no camera, and the code is handed to
 * the recogniser's result handler as ML Kit hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQrcodeJobTest {

    private static Barcode read(String code) {
        return new Barcode((BarcodeSource) Proxy.newProxyInstance(BarcodeSource.class.getClassLoader(),
                new Class<?>[]{BarcodeSource.class}, (proxy, method, args) -> "getRawValue".equals(method.getName()) ? code
                        : method.getReturnType() == int.class ? Barcode.FORMAT_QR_CODE : null));
    }

    /** The entry screen asks the scanner for a code; the scanner's recogniser reads it and the text goes back. */
    private void scanAndReturn(ScanQrcodeEntryActivity entry, String decoded) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(QrcodeScanActivity.class.getName(), asked.intent.getComponent().getClassName());
        QrcodeScanActivity scan = Robolectric.buildActivity(QrcodeScanActivity.class, asked.intent).setup().get();
        QrcodeScanFragment scanner = (QrcodeScanFragment) scan.getSupportFragmentManager().findFragmentByTag("scanQrcodeFragment");
        assertNotNull(scanner.barcodeScanner);
        scanner.handleLiveScanResult(Collections.singletonList(read(decoded)));
        assertTrue(scan.isFinishing());
        shadowOf(entry).receiveResult(asked.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    @Test
    public void withTheCameraAllowedButNoneOnThePhoneTheScannerWaitsForACode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrcodeScanActivity scan = Robolectric.buildActivity(QrcodeScanActivity.class).setup().get();
        ListenableFuture<ProcessCameraProvider> cameras = ProcessCameraProvider.getInstance(scan);
        long end = System.currentTimeMillis() + 10_000;
        while (!cameras.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        QrcodeScanFragment scanner = (QrcodeScanFragment) scan.getSupportFragmentManager().findFragmentByTag("scanQrcodeFragment");
        assertTrue(cameras.isDone());
        assertNull(scanner.camera);
        assertEquals(View.GONE, scan.permissionLayout.getVisibility());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void aScannedDeviceCodeStartsConnectingThatDevice() throws Exception {
        ScanQrcodeEntryActivity entry = Robolectric.buildActivity(ScanQrcodeEntryActivity.class).setup().get();
        scanAndReturn(entry, "TGC123456789");
        entry.getSupportFragmentManager().executePendingTransactions();

        assertEquals("TGC123456789", entry.deviceUuid);
        assertNotNull(entry.getSupportFragmentManager().findFragmentByTag(DeviceProgressFragment.TAG));
    }

    @Test
    public void aDeviceTheServerRefusesOpensTheFailurePageOnce() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/get-device-type", "{\"ok\":1,\"code\":200,\"data\":{\"device_type\":\"sim\"}}");
            backend.answer("/v2/app/bind-device", "{\"ok\":0,\"code\":52000,\"msg\":\"refused\"}");
            ScanQrcodeEntryActivity entry = Robolectric.buildActivity(ScanQrcodeEntryActivity.class).setup().get();
            scanAndReturn(entry, "TGC123456789");
            int failurePages = 0;
            for (int second = 0; second < 25; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                for (int wait = 0; wait < 20; wait++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                for (Intent next; (next = shadowOf(entry).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null && GlobalAddFailedActivity.class.getName().equals(next.getComponent().getClassName())) {
                        failurePages++;
                    }
                }
            }
            assertEquals(1, failurePages);
        }
    }

    @Test
    public void aFourGDeviceTheServerRefusesOpensTheFailurePageOnce() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/bind-device", "{\"ok\":0,\"code\":52000,\"msg\":\"refused\"}");
            ScanQrcodeEntryActivity entry = Robolectric.buildActivity(ScanQrcodeEntryActivity.class).setup().get();
            scanAndReturn(entry, "TGC123456789&4g");
            int failurePages = 0;
            for (int second = 0; second < 25; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                for (int wait = 0; wait < 20; wait++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                for (Intent next; (next = shadowOf(entry).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null && GlobalAddFailedActivity.class.getName().equals(next.getComponent().getClassName())) {
                        failurePages++;
                    }
                }
            }
            assertNotNull(entry.getSupportFragmentManager().findFragmentByTag("CarDeviceProgressFragment"));
            assertEquals(1, failurePages);
        }
    }

    @Test
    public void aTextThatIsNoDeviceCodeLeadsToTheNotADevicePage() throws Exception {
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
