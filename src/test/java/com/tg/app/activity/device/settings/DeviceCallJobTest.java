package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;
import com.tg.data.bean.DeviceItem;
import com.zaldefen.view.SettingItemSwitchView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Device call settings: the call switch follows the server's doorbell push tag, and turning calls
 * off sends the other enabled tags without the doorbell one.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallJobTest {

    @Test
    public void callSwitchFollowsTheDoorbellTagAndTurningItOffKeepsTheOthers() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            backend.answers.put("/v2/app/get-alarm-msg-switcher", "{\"ok\":1,\"code\":200,\"data\":{\"is_push\":1,\"interval\":60,"
                    + "\"item\":[{\"tag\":\"doorbell\",\"status\":true},{\"tag\":\"motion\",\"status\":true},{\"tag\":\"sound\",\"status\":false}]}}");
            DeviceItem device = new DeviceItem();
            device.id = 5;
            device.uuid = "bell-1";
            device.device_type = "doorbell";
            device.p2p_id = "P2P-BELL-1";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceCallSettingsActivity.class)
                    .putExtra("ext_device_info", device);
            DeviceCallSettingsActivity screen = Robolectric.buildActivity(DeviceCallSettingsActivity.class, intent).setup().get();
            SettingItemSwitchView call = screen.findViewById(R.id.rl_switch_call);
            assertTrue(LoopbackBackend.awaitMain(call::isChecked));

            screen.updateNotifySwitch(false);
            assertTrue(LoopbackBackend.awaitMain(() -> backend.paths.contains("/v2/app/change-notify-setting")));
            JSONObject sent = JSON.parseObject(backend.lastBody("/v2/app/change-notify-setting"));
            assertEquals("5", sent.getString("device_id"));
            assertEquals("1", sent.getString("is_push"));
            assertEquals(List.of("motion"), sent.getJSONArray("push_params").toJavaList(String.class));
            assertEquals("60", sent.getString("push_interval"));
        }
    }

    /** The server does not give the settings: turning calls on is undone, and no request clears the other tags. */
    @Test
    public void withoutTheServersSettingsTheCallSwitchSendsNothing() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            backend.answers.put("/v2/app/change-notify-setting", "{\"ok\":1,\"code\":200,\"data\":{}}");
            DeviceItem device = new DeviceItem();
            device.id = 6;
            device.uuid = "bell-2";
            device.device_type = "doorbell";
            device.p2p_id = "P2P-BELL-2";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceCallSettingsActivity.class)
                    .putExtra("ext_device_info", device);
            DeviceCallSettingsActivity screen = Robolectric.buildActivity(DeviceCallSettingsActivity.class, intent).setup().get();
            SettingItemSwitchView call = screen.findViewById(R.id.rl_switch_call);
            assertTrue(LoopbackBackend.awaitMain(() -> backend.paths.contains("/v2/app/get-alarm-msg-switcher")));

            call.setChecked(true);
            screen.updateNotifySwitch(true);

            assertTrue(LoopbackBackend.awaitMain(() -> !call.isChecked()));
            assertFalse(backend.paths.contains("/v2/app/change-notify-setting"));
        }
    }
}
