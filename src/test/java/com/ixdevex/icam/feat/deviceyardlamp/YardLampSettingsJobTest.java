package com.ixdevex.icam.feat.deviceyardlamp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.blankj.utilcode.util.Utils;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingTasksActivity;
import com.tg.app.activity.device.settings.DeviceSettingsActivity;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A yard lamp whose server record names its lamp settings: the settings hub's light row opens the lamp settings,
 * and their timer row the lamp's timing tasks, each for that lamp.
 */
@RunWith(RobolectricTestRunner.class)
public class YardLampSettingsJobTest {

    @Test
    public void theHubsLightRowOpensTheLampSettingsAndTheirTimer() {
        // The timer row starts from the top activity that utilcode tracks for this test's application.
        Utils.init(RuntimeEnvironment.getApplication());
        DeviceItem lamp = new DeviceItem();
        lamp.id = 4;
        lamp.uuid = "lamp-1";
        lamp.name = "Yard lamp";
        lamp.device_type = "lamp";
        lamp.abilities = "{\"DoubleLight\":\"yes\",\"LampSetting\":\"yes\"}";
        Intent hubIntent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class)
                .putExtra("ext_device_info", lamp);
        DeviceSettingsActivity hub = Robolectric.buildActivity(DeviceSettingsActivity.class, hubIntent).setup().get();

        hub.findViewById(com.tg.app.R.id.rl_settings_double_light).performClick();
        Intent settings = shadowOf(hub).getNextStartedActivity();
        assertEquals(LampSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("lamp-1", settings.getStringExtra("arg_device_uuid"));

        LampSettingActivity page = Robolectric.buildActivity(LampSettingActivity.class, settings).setup().get();
        page.findViewById(R.id.timing_item).performClick();
        ShadowLooper.idleMainLooper();
        Intent timing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TimingTasksActivity.class.getName(), timing.getComponent().getClassName());
        assertEquals("lamp-1", timing.getStringExtra("arg_device_uuid"));
    }
}
