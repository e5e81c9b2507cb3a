package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

/** Job 27: after the AP guide, the camera hotspots among the Wi-Fi networks around are listed. */
@RunWith(RobolectricTestRunner.class)
public class ApAddJobTest {

    @Test
    public void theGuideLeadsToTheListOfCameraHotspotsOnly() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ApGuideActivity guide = Robolectric.buildActivity(ApGuideActivity.class).setup().get();
        ((CheckBox) guide.findViewById(R.id.cb_listener)).setChecked(true);
        guide.findViewById(R.id.btn_before_add_next).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ApDeviceListActivity.class.getName(), next.getComponent().getClassName());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeWiFi", "00:00:00:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance("AICAM_CAM123456", "00:00:00:00:00:02", "", -50, 2437)));
        ApDeviceListActivity list = Robolectric.buildActivity(ApDeviceListActivity.class, next).setup().get();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView aps = list.findViewById(R.id.device_add_ap_camera_list);
        assertEquals(1, aps.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, aps.getVisibility());
    }
}
