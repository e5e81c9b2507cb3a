package com.tg.app.activity.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norrator.icam365.LoopbackBackend;
import com.tg.data.bean.DeviceItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A device's services page offers sharing only to the device's owner. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBusinessJobTest {

    private static List<Integer> entries(int bindType) throws Exception {
        DeviceItem item = new DeviceItem();
        item.uuid = "CAM000000777";
        item.device_type = "wifi";
        item.bind_type = bindType;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DeviceBusinessActivity.class)
                .putExtra("ext_device_info", item);
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            DeviceBusinessActivity page = Robolectric.buildActivity(DeviceBusinessActivity.class, start).setup().get();
            List<Integer> tags = new ArrayList<>();
            for (DeviceBusinessActivity.DataItem entry : page.dataItems) {
                tags.add(entry.tag);
            }
            return tags;
        }
    }

    @Test
    public void theOwnerIsOfferedCloudAndSharingAGuestOnlyCloud() throws Exception {
        List<Integer> owner = entries(1);
        List<Integer> guest = entries(2);
        assertTrue(owner.contains(0) && guest.contains(0));
        assertTrue(owner.contains(5));
        assertFalse(guest.contains(5));
    }
}
