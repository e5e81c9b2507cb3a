package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norrator.icam365.LoopbackBackend;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Device info page, opened from the settings hub: it shows the device's name, id and model; the e-warranty row is for cars only. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoJobTest {

    @Test
    public void infoPageShowsTheDevice() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            DeviceItem device = new DeviceItem();
            device.id = 7;
            device.uuid = "dev-1";
            device.name = "Porch";
            device.device_type = "wifi";
            device.current_version_code = "300";
            DeviceSettingsInfo settings = new DeviceSettingsInfo();
            settings.uuid = "dev-1";
            settings.mode = "C100";
            Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
            DeviceSettingHelper.doJump(hub, 0, settings, device);
            Intent next = shadowOf(hub).getNextStartedActivity();

            DeviceInfoActivity page = Robolectric.buildActivity(DeviceInfoActivity.class, next).setup().get();
            ShadowLooper.idleMainLooper();

            assertFalse(page.isFinishing());
            assertEquals("Porch", ((TextView) page.findViewById(com.tg.app.R.id.nametv)).getText().toString());
            assertEquals("dev-1", ((TextView) page.findViewById(com.tg.app.R.id.idtv)).getText().toString());
            assertEquals("C100", ((TextView) page.findViewById(com.tg.app.R.id.modetv)).getText().toString());
            assertEquals(View.GONE, page.findViewById(com.tg.app.R.id.eWarrantyLayout).getVisibility());
        }
    }
}
