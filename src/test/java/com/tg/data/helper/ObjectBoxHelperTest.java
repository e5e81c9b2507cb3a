package com.tg.data.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceItem_;

import io.objectbox.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectBoxHelperTest {

    @Test
    public void savedDeviceItemReadsBackEqual() {
        Context context = ApplicationProvider.getApplicationContext();
        ObjectBoxHelper.init(context);
        Box<DeviceItem> box = ObjectBoxHelper.getDeviceItem();
        assertNotNull(box);

        DeviceItem item = new DeviceItem();
        item.id = 4711;
        item.uuid = "A1B2C3D4E5F6";
        item.name = "Front door";
        item.device_type = DeviceTypeHelper.TYPE_DOORBELL;
        item.attrs = "{\"BatteryCam\":\"solar\"}";
        item.is_online = 1;
        item.is_open = 1;
        item.bind_type = 2;
        item.qoe = 80;
        item.updated_at = 1700000000L;
        item.lat = 52.52;
        item.has_doorlock_pwd = true;
        box.put(item);

        DeviceItem read = box.query(DeviceItem_.uuid.equal("A1B2C3D4E5F6")).build().findFirst();
        assertNotNull(read);
        Gson gson = new Gson();
        assertEquals(gson.toJson(item), gson.toJson(read));
        assertEquals(4711, read.id);
    }

    @Test
    public void resolutionTagsComeFromTheStoredFeature() {
        Context context = ApplicationProvider.getApplicationContext();
        DeviceFeatureObjectBox.init(context);
        DeviceFeature feature = new DeviceFeature();
        feature.uuid = "F00";
        feature.sdFullTag = (640 << 16) | 360;
        feature.hdFullTag = (1920 << 16) | 1080;
        DeviceFeatureObjectBox.getDeviceFeature().put(feature);

        DeviceItem item = new DeviceItem();
        item.uuid = "F00";
        item.setResolutionFullTag();
        assertEquals(1920, DeviceFeature.getFullSize(item.hdFullTag)[0]);
        assertEquals(360, DeviceFeature.getFullSize(item.sdFullTag)[1]);
    }
}
