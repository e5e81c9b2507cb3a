package com.tg.app.activity.device;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.norrator.icam365.LoopbackBackend;
import com.tg.data.bean.DeviceItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Split-screen viewing leaves out battery-only passive devices and pages the rest by four. */
@RunWith(RobolectricTestRunner.class)
public class MultiPlayerJobTest {

    @Test
    public void passiveDevicesAreLeftOutAndPagesAreFilledToFour() throws Exception {
        ArrayList<DeviceItem> devices = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            DeviceItem item = new DeviceItem();
            item.uuid = "CAM00000000" + i;
            item.device_type = i == 2 ? "plockbell" : "wifi";
            devices.add(item);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MultiPlayerActivity.class)
                .putParcelableArrayListExtra(MultiPlayerActivity.EXT_DEVICE_ITEMS, devices);
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            MultiPlayerActivity multi = Robolectric.buildActivity(MultiPlayerActivity.class, start).setup().get();
            assertEquals(8, multi.deviceItems.size());
            for (DeviceItem item : multi.deviceItems) {
                assertEquals("wifi", item == null ? "wifi" : item.device_type);
            }
        }
    }
}
