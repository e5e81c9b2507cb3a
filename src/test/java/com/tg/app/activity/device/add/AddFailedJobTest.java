package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A failed add leads through the reset guide back into the Wi-Fi add for the same camera. */
@RunWith(RobolectricTestRunner.class)
public class AddFailedJobTest {

    @Test
    public void retryGoesThroughTheResetGuideBackToWifiSelection() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            Intent failed = new Intent(RuntimeEnvironment.getApplication(), GlobalAddFailedActivity.class)
                    .putExtra("wifi_uuid", "CAM000000042").putExtra("device_type", "wifi");
            GlobalAddFailedActivity page = Robolectric.buildActivity(GlobalAddFailedActivity.class, failed).setup().get();
            page.findViewById(R.id.device_ap_add_again).performClick();
            Intent reset = shadowOf(page).getNextStartedActivity();
            assertEquals(ResetDeviceActivity.class.getName(), reset.getComponent().getClassName());
            assertEquals("CAM000000042", reset.getStringExtra("wifi_uuid"));

            ResetDeviceActivity guide = Robolectric.buildActivity(ResetDeviceActivity.class, reset).setup().get();
            assertFalse(guide.nextButton.isEnabled());
            ((CheckBox) guide.findViewById(R.id.cb_message_filter_device_all)).setChecked(true);
            assertTrue(guide.nextButton.isEnabled());
            guide.nextButton.performClick();

            Intent again = shadowOf(guide).getNextStartedActivity();
            assertEquals(AddFragmentTabActivity.class.getName(), again.getComponent().getClassName());
            assertEquals(AddFragmentTabActivity.DEVICE_ADD_TYPE_QRCODE, again.getIntExtra("ext_add_device_type", 0));
            assertTrue(again.getBooleanExtra("ext_direct_to_choose_wifi", false));
            assertEquals("CAM000000042", again.getStringExtra("wifi_uuid"));
        }
    }

    @Test
    public void aFailedLockBellIsAddedAgainFromTheDeviceTypeChoice() {
        Intent failed = new Intent(RuntimeEnvironment.getApplication(), GlobalAddFailedActivity.class)
                .putExtra("wifi_uuid", "LOCK00000042").putExtra("device_type", "lockbell");
        GlobalAddFailedActivity page = Robolectric.buildActivity(GlobalAddFailedActivity.class, failed).setup().get();
        page.findViewById(R.id.device_ap_add_again).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(AddChooseActivity.class.getName(), next.getComponent().getClassName());
    }
}
