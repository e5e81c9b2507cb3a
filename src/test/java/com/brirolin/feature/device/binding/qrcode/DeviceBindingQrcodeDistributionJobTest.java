package com.brirolin.feature.device.binding.qrcode;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.brirolin.feature.device.binding.R;
import com.brirolin.feature.device.binding.group.DeviceBindingTypeDistributionActivity;
import com.brirolin.module.qrcode.scan.QrCodeRecognitionView;
import com.norrator.icam365.LoopbackBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scanner screen's "other binding type": it opens the type list with the device group read
 * from the remote configuration, and stays while the configuration holds none.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingQrcodeDistributionJobTest {

    private static final String CONFIG = "/v2/config/detail";

    @Test
    public void otherBindingTypeOpensTheTypeListWithTheConfiguredGroup() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            backend.answers.put(CONFIG, "{\"ok\":1,\"code\":200,\"data\":{\"device.binding.by.type\":"
                    + "{\"name\":\"\",\"child\":[{\"name\":\"Camera\",\"type\":\"ap\"}]}}}");
            DeviceBindingQrcodeDistributionActivity screen =
                    Robolectric.buildActivity(DeviceBindingQrcodeDistributionActivity.class).setup().get();
            assertTrue(LoopbackBackend.awaitMain(() -> {
                screen.findViewById(R.id.other_binding_type).performClick();
                return shadowOf(screen).peekNextStartedActivity() != null;
            }));
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertTrue(next.getComponent().getClassName(),
                    DeviceBindingTypeDistributionActivity.class.getName().equals(next.getComponent().getClassName()));
            assertTrue(next.getStringExtra("param_device_group").contains("Camera"));
        }
    }

    @Test
    public void withoutConfigurationTheScreenStays() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            backend.answers.put(CONFIG, "{\"ok\":1,\"code\":200,\"data\":{\"app_id\":\"x\"}}");
            DeviceBindingQrcodeDistributionActivity screen =
                    Robolectric.buildActivity(DeviceBindingQrcodeDistributionActivity.class).setup().get();
            assertTrue(LoopbackBackend.awaitMain(() -> backend.paths.contains(CONFIG)));
            LoopbackBackend.awaitMain(() -> false);
            screen.findViewById(R.id.other_binding_type).performClick();
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void aScanWithoutResultLeavesNoLoadingDialog() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            backend.answers.put(CONFIG, "{\"ok\":1,\"code\":200,\"data\":{\"app_id\":\"x\"}}");
            DeviceBindingQrcodeDistributionActivity screen =
                    Robolectric.buildActivity(DeviceBindingQrcodeDistributionActivity.class).setup().get();
            ((QrCodeRecognitionView) screen.findViewById(R.id.qr_code_scan)).notifySuccess(null);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading == null || !loading.isShowing());
        }
    }
}
