package com.tg.app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tg.app.activity.device.add.ApSearchActivity;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** Opening a camera for AP-direct viewing while on its hotspot goes to the AP search screen. */
@RunWith(RobolectricTestRunner.class)
public class ApDirectJobTest {

    @Test
    public void onTheCamerasHotspotTheApScreenIsToldItIsConnected() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"AICAM_CAM000000999\"");
        shadowOf(wifi).setConnectionInfo(info);

        DeviceItem item = new DeviceItem();
        item.uuid = "CAM000000999";
        item.p2p_id = "p2p-999";
        item.actived = 2;
        DeviceHelper.openDevice(app, item, 7);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ApSearchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ApSearchActivity.DRIVE_LOCAL_CONNECT, false));
        assertEquals(7, next.getIntExtra("ext_push_origin", 0));
    }
}
