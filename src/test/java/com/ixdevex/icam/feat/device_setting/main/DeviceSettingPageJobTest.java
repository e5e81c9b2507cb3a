package com.ixdevex.icam.feat.device_setting.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The new device settings page names the device and offers its owner to delete it (a shared device is only unshared). */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingPageJobTest {

    private static TextView open(boolean shared, String[] name) {
        DeviceItem device = new DeviceItem();
        device.uuid = "dev-1";
        device.name = "Porch";
        device.device_type = "wifi";
        device.abilities = "{\"speaker\":\"1\"}";
        device.bind_type = shared ? 2 : 1;
        device.serviceStatusBeans = new java.util.ArrayList<>();
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceSettingActivity.start(list, device);
        Intent next = shadowOf(list).getNextStartedActivity();
        DeviceSettingActivity page = Robolectric.buildActivity(DeviceSettingActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        int nameId = page.getResources().getIdentifier("deviceName", "id", page.getPackageName());
        name[0] = ((TextView) page.findViewById(nameId)).getText().toString();
        int menuId = page.getResources().getIdentifier("bottom_menu", "id", page.getPackageName());
        return page.findViewById(menuId);
    }

    @Test
    public void ownerMayDeleteAndASharedDeviceIsOnlyUnshared() {
        String[] name = new String[1];
        assertEquals("删除设备", open(false, name).getText().toString());
        assertEquals("Porch", name[0]);
        assertEquals("取消分享", open(true, name).getText().toString());
    }
}
