package com.tg.app.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 4G plan reminder: "buy" opens the SIM service page for the device and closes the reminder. */
@RunWith(RobolectricTestRunner.class)
public class DataPlanReminderJobTest {

    @Test
    public void buyOpensTheSimServicePageForTheDevice() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Buy4GServiceReminderActivity.launch(caller, 42L, "sim", "ABCDEF123456");
        Intent launch = shadowOf(caller).getNextStartedActivity();
        assertEquals("ABCDEF123456", launch.getStringExtra("device_uuid"));

        Buy4GServiceReminderActivity reminder =
                Robolectric.buildActivity(Buy4GServiceReminderActivity.class, launch).setup().get();
        reminder.findViewById(R.id.buy).performClick();
        Intent next = shadowOf(reminder).getNextStartedActivity();
        assertEquals(CloudServiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CloudServiceActivity.EXT_CLOUD_SERVICE_TYPE_SIM, next.getIntExtra("ext_cloud_service_type", 0));
        DeviceSettingsInfo info = next.getParcelableExtra("settings_ext_device_info");
        assertEquals(42L, info.deviceID);
        assertTrue(reminder.isFinishing());
    }
}
