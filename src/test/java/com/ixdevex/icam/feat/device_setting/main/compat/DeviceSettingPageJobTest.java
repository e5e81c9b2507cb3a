package com.ixdevex.icam.feat.device_setting.main.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.ServiceStatusBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The new device settings page's service rows (its start reads the ObjectBox feature store, so the
 * rows are checked below it): the device kind and the backend's service type pick the row's kind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSettingPageJobTest {

    private static List<ServiceStatusBeanCompat> rows(String deviceType) {
        DeviceItem device = new DeviceItem();
        device.device_type = deviceType;
        device.serviceStatusBeans = new Gson().fromJson("[{\"status\":\"on\",\"type\":\"CLOUD_SERVICE_STORAGE\",\"url\":\"u1\",\"msg\":\"\"},"
                + "{\"status\":\"off\",\"type\":\"CLOUD_SERVICE_AI\",\"url\":\"u2\",\"msg\":\"\"}]",
                new TypeToken<List<ServiceStatusBean>>() { }.getType());
        return ServiceStatusBeanCompatUtils.INSTANCE.getServerStatusBeanCompatList(device);
    }

    @Test
    public void serviceRowsTakeTheirKindFromDeviceAndServiceType() {
        List<ServiceStatusBeanCompat> camera = rows("wifi");
        assertEquals(ServiceType.CLOUD, camera.get(0).getServerType());
        assertEquals(ServiceType.AI, camera.get(1).getServerType());
        assertEquals("u2", camera.get(1).getUrl());

        assertEquals(ServiceType.VIP, rows("doorbell").get(0).getServerType());
        assertEquals(ServiceType.LEARN, rows("lamp").get(1).getServerType());
        assertNull(rows("lamp").get(0).getServerType());
    }
}
