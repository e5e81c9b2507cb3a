package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings hub's jumps: each row opens its page with the settings, filled from the device list's item. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsHubJobTest {

    @Test
    public void moreSettingsRowOpensItsPageWithTheFilledSettings() {
        DeviceItem device = new DeviceItem();
        device.uuid = "dev-1";
        device.device_type = "wifi";
        device.is_upgrade = 1;
        device.current_version = "2.0.1";
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();

        DeviceSettingHelper.doJump(hub, 30, new DeviceSettingsInfo(), device, "More");

        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(MoreSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dev-1", next.getStringExtra("camera_ext_uuid"));
        assertEquals("More", next.getStringExtra("device_setting_item_title"));
        DeviceSettingsInfo info = next.getParcelableExtra("settings_ext_device_info");
        assertTrue(info.hasDeviceUpdate);
        assertEquals("2.0.1", info.version);
        assertEquals("wifi", info.device_type);
    }
}
