package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brirolin.module.camera.hub.CameraHub;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;

import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.zaldefen.view.SettingItemSwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** The settings hub's jumps: each row opens its page with the settings, filled from the device list's item. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsHubJobTest {

    @Test
    public void moreSettingsRowOpensItsPageWithTheFilledSettings() {
        DeviceItem device = new DeviceItem();
        device.uuid = "dev-1";
        device.device_type = "wifi";
        device.is_upgrade = 1;
        device.current_version = "2.0.1";
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();

        DeviceSettingHelper.doJump(hub, 30, new DeviceSettingsInfo(), device, "More");

        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(MoreSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dev-1", next.getStringExtra("camera_ext_uuid"));
        assertEquals("More", next.getStringExtra("device_setting_item_title"));
        DeviceSettingsInfo info = next.getParcelableExtra("settings_ext_device_info");
        assertTrue(info.hasDeviceUpdate);
        assertEquals("2.0.1", info.version);
        assertEquals("wifi", info.device_type);
    }

    /** More settings, opened from the hub and left: its settings receiver goes with it. */
    @Test
    public void moreSettingsLetsGoOfItsReceiverWhenLeft() {
        DeviceItem device = new DeviceItem();
        device.uuid = "dev-2";
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceSettingHelper.doJump(hub, 30, new DeviceSettingsInfo(), device, "More");
        ActivityController<MoreSettingsActivity> more = Robolectric.buildActivity(MoreSettingsActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        Intent update = new Intent("Intent_action_device_settings");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).stream()
                .anyMatch(r -> r.getClass().getEnclosingClass() == MoreSettingsActivity.class));

        more.pause().stop().destroy();

        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).stream()
                .anyMatch(r -> r.getClass().getEnclosingClass() == MoreSettingsActivity.class));
    }

    /** The camera refuses to turn off: the switch, and the page shown again after a pause, keep it on. */
    @Test
    public void aRefusedTurnOffKeepsTheDeviceOn() {
        Camera camera = new Cs2Camera("dev-3");
        camera.sessionID = 1;
        camera.connectionState = Camera.CONNECTION_STATE_CONNECTED;
        CameraHub.getInstance().addCamera(camera);
        DeviceItem device = new DeviceItem();
        device.uuid = "dev-3";
        device.is_open = 1;
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceSettingHelper.doJump(hub, 30, new DeviceSettingsInfo(), device, "More");
        ActivityController<MoreSettingsActivity> more = Robolectric.buildActivity(MoreSettingsActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        ConnectivityManager cm = more.get().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        SettingItemSwitchView close = more.get().findViewById(R.id.rl_settings_deivce_close);

        close.findViewById(R.id.sw_settings_content).performClick();
        more.get().receiveIOCtrlData(1, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(1044).putInt(1).array());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(close.isChecked());
        more.pause().resume();

        assertTrue(close.isChecked());
    }

    /** As the device list opens it: the hub shows the device, and its delete asks first, then unbinds and goes back to the list. */
    @Test
    public void hubOpensForADeviceAndItsDeleteIsConfirmedThenSent() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/delete-device", "{\"ok\":1,\"code\":200,\"data\":\"\"}");
            DeviceItem device = new DeviceItem();
            device.id = 42;
            device.uuid = "dev-42";
            device.name = "Porch";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class)
                    .putExtra("ext_device_info", device);
            DeviceSettingsActivity hub = Robolectric.buildActivity(DeviceSettingsActivity.class, intent).setup().get();

            // Offline, the confirmed delete stops at a notice.
            hub.findViewById(R.id.btn_settings_delete_device).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(confirm.isShowing());
            assertEquals(hub.getString(com.welveto.custom.R.string.delete_device),
                    ((TextView) confirm.findViewById(R.id.txt_title)).getText().toString());
            confirm.findViewById(R.id.btn_pos).performClick();
            assertEquals(hub.getString(com.welveto.custom.R.string.txt_network_anomaly), ShadowToast.getTextOfLatestToast());
            assertFalse(backend.paths.contains("/v2/app/delete-device"));

            ConnectivityManager cm = hub.getSystemService(ConnectivityManager.class);
            NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
            hub.findViewById(R.id.btn_settings_delete_device).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            for (int i = 0; i < 500 && !hub.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("42", JSON.parseObject(backend.lastBody("/v2/app/delete-device")).getString("device_id"));
            assertTrue(hub.isFinishing());
            assertEquals(DeviceListActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The server refuses a Wi-Fi camera's smart speaker list: the hub stays open and only that row goes. */
    @Test
    public void hubStaysOpenWhenTheSmartSpeakerListFails() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/smart-speakers", "{\"ok\":0,\"code\":500,\"msg\":\"busy\"}");
            DeviceItem device = new DeviceItem();
            device.id = 43;
            device.uuid = "dev-43";
            device.p2p_id = "P2P-43";
            device.device_type = "wifi";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class)
                    .putExtra("ext_device_info", device);
            DeviceSettingsActivity hub = Robolectric.buildActivity(DeviceSettingsActivity.class, intent).setup().get();
            View row = hub.findViewById(R.id.rl_settings_smart_speaker);

            assertTrue(LoopbackBackend.awaitMain(() -> hub.isFinishing() || row.getVisibility() == View.GONE));
            assertTrue(backend.paths.contains("/v2/app/smart-speakers"));
            assertFalse(hub.isFinishing());
        }
    }

    /** The watermark row opens its page without an OSD config; the device confirming a set leaves the page up. */
    @Test
    public void watermarkPageTakesTheDevicesConfirmation() {
        DeviceItem device = new DeviceItem();
        device.uuid = "dev-7";
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceSettingHelper.doJump(hub, 32, new DeviceSettingsInfo(), device, "Watermark");
        WaterMarkActivity page = Robolectric.buildActivity(WaterMarkActivity.class,
                shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();

        // The generic set reply: command at offset 0, result 0 (accepted) at offset 4.
        page.receiveIOCtrlData(1, new byte[8]);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(page.getString(com.welveto.custom.R.string.txt_please_input_water_mark_content),
                ((TextView) page.findViewById(R.id.tv_water_mark)).getText().toString());
    }

    @Test
    public void aChangedSettingIsKeptOnThePhone() throws InterruptedException {
        awaitStoreOpened();
        DeviceFeature feature = new DeviceFeature();
        feature.uuid = "DEMOCAM0001";
        DeviceSettingsInfo settings = new DeviceSettingsInfo();
        settings.uuid = "DEMOCAM0001";
        settings.timezone = "Europe/Berlin";
        settings.sensitivity = 2;
        DeviceSettingHelper.updateSettings(feature, settings);
        assertEquals("DEMOCAM0001", DeviceFeatureObjectBox.queryDeviceFeature("DEMOCAM0001").uuid);
        assertEquals(2, DeviceSettingHelper.getLatestDeviceSettingsInfo("DEMOCAM0001").sensitivity);
    }

    /** The app opens its store on its own init thread at the start, which then loops: a write waits for that. */
    private static void awaitStoreOpened() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (Thread.getAllStackTraces().entrySet().stream().anyMatch(e ->
                e.getKey().getName().equals("application_init_thread") && Arrays.stream(e.getValue()).noneMatch(frame ->
                        frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop")))) {
            assertTrue("the app's init thread still runs", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
