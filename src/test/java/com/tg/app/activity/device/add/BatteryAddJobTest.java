package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The battery camera add walks its two guide pages, the Wi-Fi entry, then the QR code. */
@RunWith(RobolectricTestRunner.class)
public class BatteryAddJobTest {

    @Test
    public void guidePagesThenWifiThenTheQrCode() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_BATTERY);
        AddFragmentTabActivity add = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup().get();
        Fragment guide = add.getSupportFragmentManager().findFragmentByTag("BatteryGuideFragment");
        TextView title = guide.getView().findViewById(R.id.tv_battery_guide_title);

        guide.getView().findViewById(R.id.btn_battery_add_next).performClick();
        assertEquals(add.getString(com.welveto.custom.R.string.battery_add_reset_device), title.getText().toString());
        guide.getView().findViewById(R.id.btn_battery_add_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment wifi = add.getSupportFragmentManager().findFragmentByTag("BatteryConfigWifiFragment");
        assertNotNull(wifi);
        ((EditText) wifi.getView().findViewById(R.id.edt_battery_config_wifi_ssid)).setText("HomeWiFi");
        ((EditText) wifi.getView().findViewById(R.id.edt_battery_config_wifi_password)).setText("pw1234");
        wifi.getView().findViewById(R.id.btn_battery_add_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(add.getSupportFragmentManager().findFragmentByTag("BatteryQRCodeFragment"));
    }

    /** The QR code page comes back after a rotation and still carries the network typed for the camera. */
    @Test
    public void theQrCodePageOutlivesARotationAndStillCarriesTheTypedNetwork() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_BATTERY);
        ActivityController<AddFragmentTabActivity> controller = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup();
        Fragment guide = controller.get().getSupportFragmentManager().findFragmentByTag("BatteryGuideFragment");
        guide.getView().findViewById(R.id.btn_battery_add_next).performClick();
        guide.getView().findViewById(R.id.btn_battery_add_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment wifi = controller.get().getSupportFragmentManager().findFragmentByTag("BatteryConfigWifiFragment");
        ((EditText) wifi.getView().findViewById(R.id.edt_battery_config_wifi_ssid)).setText("Office-2G");
        ((EditText) wifi.getView().findViewById(R.id.edt_battery_config_wifi_password)).setText("pw1234");
        wifi.getView().findViewById(R.id.btn_battery_add_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        BatteryQRCodeFragment qr = (BatteryQRCodeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("BatteryQRCodeFragment");
        assertEquals("Office-2G", qr.ssid);
        assertEquals("pw1234", qr.password);
    }

    /** From the first guide page through the Wi-Fi and the QR code to the countdown. */
    private static void toTheCountdown(AddFragmentTabActivity add) {
        Fragment guide = add.getSupportFragmentManager().findFragmentByTag("BatteryGuideFragment");
        guide.getView().findViewById(R.id.btn_battery_add_next).performClick();
        guide.getView().findViewById(R.id.btn_battery_add_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment wifi = add.getSupportFragmentManager().findFragmentByTag("BatteryConfigWifiFragment");
        ((EditText) wifi.getView().findViewById(R.id.edt_battery_config_wifi_ssid)).setText("HomeWiFi");
        ((EditText) wifi.getView().findViewById(R.id.edt_battery_config_wifi_password)).setText("pw1234");
        wifi.getView().findViewById(R.id.btn_battery_add_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.getSupportFragmentManager().findFragmentByTag("BatteryQRCodeFragment").getView()
                .findViewById(R.id.btn_battery_add_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(add.getSupportFragmentManager().findFragmentByTag("BatteryProgressFragment"));
    }

    @Test
    public void aCameraThatCallsInInTheLastSecondsOpensTheCompletePageAndNoFailure() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                    .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_BATTERY);
            AddFragmentTabActivity add = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup().get();
            toTheCountdown(add);

            // The 50 s countdown is in its last ten seconds when the camera's add event comes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
            add.sendBroadcast(new Intent("add_device").putExtra("ext_device_id", 77L));
            for (int second = 0; second < 15; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertNull(add.getSupportFragmentManager().findFragmentByTag("BatteryFailedFragment"));
            assertNotNull(add.getSupportFragmentManager().findFragmentByTag("BatteryCompleteFragment"));
        }
    }

    @Test
    public void leavingWhileTheCompletePageIsAwaitedEndsQuietly() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                    .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_BATTERY);
            ActivityController<AddFragmentTabActivity> controller = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup();
            AddFragmentTabActivity add = controller.get();
            toTheCountdown(add);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            add.sendBroadcast(new Intent("add_device").putExtra("ext_device_id", 77L));
            shadowOf(Looper.getMainLooper()).idle();
            // The complete page comes ten seconds after the event; the user leaves before.
            controller.pause().stop().destroy();
            for (int second = 0; second < 12; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertTrue(add.isDestroyed());
        }
    }

    /** The complete page comes back after a rotation and still names camera 77. */
    @Test
    public void theCompletePageOutlivesARotationAndStillNamesTheAddedCamera() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                    .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_BATTERY);
            ActivityController<AddFragmentTabActivity> controller = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup();
            toTheCountdown(controller.get());
            controller.get().sendBroadcast(new Intent("add_device").putExtra("ext_device_id", 77L));
            for (int second = 0; second < 11; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("BatteryCompleteFragment"));

            controller.recreate();
            Fragment complete = controller.get().getSupportFragmentManager().findFragmentByTag("BatteryCompleteFragment");
            complete.getView().findViewById(R.id.btn_battery_add_next).performClick();
            LoopbackBackend.awaitMain(() -> backend.lastBody("/v2/device/name") != null);
            assertEquals("77", JSON.parseObject(backend.lastBody("/v2/device/name")).getString("device_id"));
        }
    }

    /** The countdown comes back after a rotation and still asks for the camera of the QR code's code. */
    @Test
    public void theCountdownOutlivesARotationAndStillAsksWithTheQrCodesCode() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                    .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_BATTERY);
            ActivityController<AddFragmentTabActivity> controller = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup();
            toTheCountdown(controller.get());
            String code = ((BatteryProgressFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag("BatteryProgressFragment")).fragmentArg;
            assertEquals(5, code.length());

            controller.recreate();
            assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("BatteryProgressFragment"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertTrue(LoopbackBackend.awaitMain(() -> backend.paths.stream().anyMatch(p -> p.endsWith("/v2/device/pre-bind/status/" + code))));
        }
    }
}
