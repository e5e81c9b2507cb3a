package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brirolin.module.camera.hub.CameraHub;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.activity.ChangeDeviceNameActivity;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Device info page, opened from the settings hub: it shows the device's name, id and model; the e-warranty row is for
 * cars only; its name row renames the device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoJobTest {

    @Test
    public void infoPageShowsTheDevice() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            DeviceItem device = new DeviceItem();
            device.id = 7;
            device.uuid = "dev-1";
            device.name = "Porch";
            device.device_type = "wifi";
            device.current_version_code = "300";
            DeviceSettingsInfo settings = new DeviceSettingsInfo();
            settings.uuid = "dev-1";
            settings.mode = "C100";
            Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
            DeviceSettingHelper.doJump(hub, 0, settings, device);
            Intent next = shadowOf(hub).getNextStartedActivity();

            DeviceInfoActivity page = Robolectric.buildActivity(DeviceInfoActivity.class, next).setup().get();
            ShadowLooper.idleMainLooper();

            assertFalse(page.isFinishing());
            assertEquals("Porch", ((TextView) page.findViewById(com.tg.app.R.id.nametv)).getText().toString());
            assertEquals("dev-1", ((TextView) page.findViewById(com.tg.app.R.id.idtv)).getText().toString());
            assertEquals("C100", ((TextView) page.findViewById(com.tg.app.R.id.modetv)).getText().toString());
            assertEquals(View.GONE, page.findViewById(com.tg.app.R.id.eWarrantyLayout).getVisibility());
        }
    }

    /** The hub opens the info page for its device; its name row renames the device (an empty name is refused) and shows the new name. */
    @Test
    public void nameRowRenamesTheDevice() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            DeviceItem device = new DeviceItem();
            device.id = 9;
            device.uuid = "dev-9";
            device.p2p_id = "dev-9";
            device.name = "Porch";
            device.device_type = "wifi";
            CameraHub.getInstance().getCamera(device);
            Intent toHub = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class)
                    .putExtra("ext_device_info", device);
            DeviceSettingsActivity hub = Robolectric.buildActivity(DeviceSettingsActivity.class, toHub).setup().get();
            // As the hub's device header does (DeviceInfoView.openDeviceSettings).
            DeviceSettingHelper.doJump(hub, 0, hub.mDeviceSettingsInfo, device);
            Intent toInfo = shadowOf(hub).getNextStartedActivity();
            DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, toInfo).setup().get();

            info.findViewById(com.tg.app.R.id.namelayout).performClick();
            ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
            ChangeDeviceNameActivity rename = Robolectric.buildActivity(ChangeDeviceNameActivity.class, asked.intent).setup().get();
            TextView edit = rename.findViewById(com.tg.app.R.id.edit_device_name);
            edit.setText(" ");
            rename.findViewById(com.tg.app.R.id.btn_device_name_save).performClick();
            assertEquals(rename.getString(com.tg.app.R.string.device_name_changed_failure), ShadowToast.getTextOfLatestToast());
            assertFalse(backend.paths.contains("/v2/device/name"));

            edit.setText("Garden");
            rename.findViewById(com.tg.app.R.id.btn_device_name_save).performClick();
            for (int i = 0; i < 500 && !rename.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertEquals("Garden", JSON.parseObject(backend.lastBody("/v2/device/name")).getString("name"));
            shadowOf(info).receiveResult(asked.intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
            assertEquals("Garden", ((TextView) info.findViewById(com.tg.app.R.id.nametv)).getText().toString());
        }
    }
}
