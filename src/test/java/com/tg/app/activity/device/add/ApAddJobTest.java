package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norrator.icam365.LoopbackBackend;
import com.norrator.icam365.LoopbackLan;
import com.tg.app.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** After the AP guide, the camera hotspots among the Wi-Fi networks around are listed. */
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

    @Test
    public void onceThePhoneIsOnTheCameraHotspotTheGuideHandsTheWifiToTheConnectStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent start = new Intent(app, ApSetWifiActivity.class).putExtra(ApSetWifiActivity.EXT_UUID, "AICAM_CAM123456");
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            ApSetWifiActivity form = Robolectric.buildActivity(ApSetWifiActivity.class, start).setup().get();
            ((EditText) form.findViewById(R.id.device_ap_add_set_wifi_name)).setText("HomeWiFi");
            ((EditText) form.findViewById(R.id.device_ap_add_set_wifi_password)).setText("pw1234");
            form.findViewById(R.id.btn_before_add_next).performClick();
            ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
            assertEquals(WiFiAccessGuideActivity.REQUEST_CODE, asked.requestCode);

            ActivityController<WiFiAccessGuideActivity> guide = Robolectric.buildActivity(WiFiAccessGuideActivity.class, asked.intent).setup();
            assertFalse("went on while the phone is still on the home Wi-Fi", guide.get().isFinishing());
            WifiInfo hotspot = ShadowWifiInfo.newInstance();
            shadowOf(hotspot).setSSID("\"AICAM_CAM123456\"");
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(hotspot);
            guide.pause().resume();
            assertTrue(guide.get().isFinishing());

            shadowOf(form).receiveResult(asked.intent, shadowOf(guide.get()).getResultCode(), null);
            Intent connect = shadowOf(form).getNextStartedActivity();
            assertEquals(ApConnectActivity.class.getName(), connect.getComponent().getClassName());
            assertEquals("AICAM_CAM123456", connect.getStringExtra(ApSetWifiActivity.EXT_UUID));
            assertEquals("HomeWiFi", connect.getStringExtra(ApSetWifiActivity.EXT_WIFI));
            assertEquals("pw1234", connect.getStringExtra(ApSetWifiActivity.EXT_PWD));
        }
    }

    /** The phone is on the camera's hotspot and the connect step starts: a search, and 3 s later a camera connects. */
    private static ActivityController<ApConnectActivity> connectOnTheHotspot() {
        Application app = RuntimeEnvironment.getApplication();
        LoopbackLan.join();
        WifiInfo hotspot = ShadowWifiInfo.newInstance();
        shadowOf(hotspot).setSSID("AICAM_CAM123456");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(hotspot);
        Intent start = new Intent(app, ApConnectActivity.class).putExtra(ApSetWifiActivity.EXT_UUID, "AICAM_CAM123456")
                .putExtra(ApSetWifiActivity.EXT_WIFI, "HomeWiFi").putExtra(ApSetWifiActivity.EXT_PWD, "pw1234");
        return Robolectric.buildActivity(ApConnectActivity.class, start).setup();
    }

    /** No camera starts a connect, nor reports one failed, after the log line from. */
    private static void assertNoConnectAfter(int from) {
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Cs2Camera");
        for (ShadowLog.LogItem line : lines.subList(from, lines.size())) {
            assertFalse(line.msg, line.msg.contains("] state = 1") || line.msg.contains("connect failed"));
        }
    }

    /** The user leaves before the search's 3 s fallback: no camera connects after that. */
    @Test
    public void leavingTheConnectStepWhileTheCameraIsSearchedStartsNoCameraAfterwards() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            ActivityController<ApConnectActivity> connect = connectOnTheHotspot();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            int left = ShadowLog.getLogsForTag("Cs2Camera").size();
            connect.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNoConnectAfter(left);
        }
    }

    /** The user leaves while the first camera connects: its connect ends with the step. */
    @Test
    public void leavingTheConnectStepWhileTheCameraConnectsEndsThatConnect() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            ActivityController<ApConnectActivity> connect = connectOnTheHotspot();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            int left = ShadowLog.getLogsForTag("Cs2Camera").size();
            assertTrue(ShadowLog.getLogsForTag("Cs2Camera").stream().anyMatch(line -> line.msg.startsWith("CAM123456 Internal][receiveUpdateConnectStates] state = 1")));
            connect.pause().stop().destroy();
            // An attempt gives up after 2 s (the P2P stand-in); a camera still connecting would report it.
            Thread.sleep(4000);
            shadowOf(Looper.getMainLooper()).idle();
            assertNoConnectAfter(left);
        }
    }
}
