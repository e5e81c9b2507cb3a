package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Night vision, opened from the settings hub: the device's value picks the row (1 is "never night mode", the last row). */
@RunWith(RobolectricTestRunner.class)
public class ImageSettingsJobTest {

    @Test
    public void nightVisionPageMarksTheDevicesMode() {
        DeviceItem device = new DeviceItem();
        device.uuid = "dev-1";
        DeviceSettingsInfo settings = new DeviceSettingsInfo();
        settings.uuid = "dev-1";
        settings.nightVision = 1;
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceSettingHelper.doJump(hub, 10, settings, device);
        Intent next = shadowOf(hub).getNextStartedActivity();

        NightVisionActivity page = Robolectric.buildActivity(NightVisionActivity.class, next).setup().get();

        assertEquals(2, page.selectedMode);
        assertEquals(0, page.settingDataList.get(0).getFlag());
        assertEquals(1, page.settingDataList.get(2).getFlag());
        assertEquals(View.VISIBLE, page.findViewById(com.tg.app.R.id.night_vision_night_mask).getVisibility());
    }
}
