package com.tg.data.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tg.data.bean.DeviceItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The device state kept beside the database for a cold start: each device's kind and sharing, the
 * account's device list, and the sentry device, which only a sentry save replaces.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CachedDeviceStateJobTest {

    private static DeviceItem device(String uuid, String type, int bindType, long id) {
        DeviceItem item = new DeviceItem();
        item.uuid = uuid;
        item.device_type = type;
        item.bind_type = bindType;
        item.id = id;
        return item;
    }

    @Test
    public void savedDevicesComeBackForTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceItem own = device("cam-a", "doorbell", 1, 11);
        DeviceItem shared = device("cam-b", "lpcamera", 2, 12);
        DeviceTypeStorage.saveDevice(app, own, true);
        DeviceTypeStorage.saveDevice(app, shared, false);
        DeviceTypeStorage.saveAllDevice(app, Arrays.asList(own, shared));

        assertEquals("doorbell", DeviceTypeStorage.readDeviceType(app, "cam-a"));
        assertFalse(DeviceTypeStorage.readIsShare(app, "cam-a"));
        assertTrue(DeviceTypeStorage.readIsShare(app, "cam-b"));
        assertEquals(List.of("cam-a", "cam-b"), DeviceTypeStorage.readAllDevices(app));
        assertEquals("cam-a", DeviceTypeStorage.getSentryUUID(app));
        assertEquals(11L, DeviceTypeStorage.getSentryDeviceId(app));

        DeviceTypeStorage.clearAllDevice(app);
        assertTrue(DeviceTypeStorage.readAllDevices(app).isEmpty());
        assertEquals("the kind outlives the list", "lpcamera", DeviceTypeStorage.readDeviceType(app, "cam-b"));
    }
}
