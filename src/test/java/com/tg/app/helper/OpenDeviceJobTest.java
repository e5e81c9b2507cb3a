package com.tg.app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdevex.icam.feat.device.homepage.lowpower.LowPowerHomepageActivity;
import com.tg.app.sdk.DeviceViewActivity;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening a device picks the screen for its type. */
@RunWith(RobolectricTestRunner.class)
public class OpenDeviceJobTest {

    private static DeviceItem camera(String uuid) {
        DeviceItem item = new DeviceItem();
        item.uuid = uuid;
        item.p2p_id = "p2p-" + uuid;
        item.actived = 2;
        item.is_online = 1;
        return item;
    }

    @Test
    public void anActivatedCameraOpensTheLiveView() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHelper.openDevice(app, camera("cam1"), 1);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DeviceViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cam1", ((DeviceItem) next.getParcelableExtra("ext_device_info")).uuid);
        assertFalse(next.getBooleanExtra("PARAM_DEVICE_ITEM_TUMBLE", true));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aCameraNotYetActivatedIsNotOpened() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceItem item = camera("cam2");
        item.actived = 1;
        DeviceHelper.openDevice(app, item, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDormantBatteryCameraOpensTheLowPowerHomePage() {
        AppCompatActivity list = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeviceItem item = camera("cam3");
        item.attrs = "{\"BatteryCam\":\"dormant\"}";
        DeviceHelper.openDeviceHomePage(list, 1, item, null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(list).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LowPowerHomepageActivity.class.getName(), next.getComponent().getClassName());
    }
}
