package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Laboratory features: the device's list and each one's state come from the server; a switch joins the feature, and showing the state joins or quits none. */
@RunWith(RobolectricTestRunner.class)
public class LaboratoryJobTest {

    @Test
    public void featuresShowWithTheirStateAndOnlyASwitchJoinsOne() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            backend.answers.put("/v2/app/laboratory", "{\"ok\":1,\"code\":200,\"data\":{\"features\":["
                    + "{\"label\":\"Night colour\",\"value\":\"night_color\"},{\"label\":\"AI zoom\",\"value\":\"ai_zoom\"}]}}");
            backend.answers.put("/v2/app/laboratory-status", "{\"ok\":1,\"code\":200,\"data\":{\"NIGHT_COLOR\":true,\"gone\":true}}");
            DeviceSettingsInfo info = new DeviceSettingsInfo();
            info.uuid = "cam-1";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaboratoryActivity.class)
                    .putExtra("settings_ext_device_info", info);
            LaboratoryActivity screen = Robolectric.buildActivity(LaboratoryActivity.class, intent).setup().get();

            assertTrue(LoopbackBackend.awaitMain(() -> screen.features.size() == 2 && screen.features.get(0).status));
            assertFalse(screen.features.get(1).status);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.double_light_list).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.txt_content).getVisibility());

            screen.toggleFeature("ai_zoom", true);
            assertTrue(LoopbackBackend.awaitMain(() -> backend.paths.contains("/v2/app/laboratory-join")));
            assertEquals("ai_zoom", JSON.parseObject(backend.lastBody("/v2/app/laboratory-join")).getString("feature"));
            assertEquals("cam-1", JSON.parseObject(backend.lastBody("/v2/app/laboratory-join")).getString("uuid"));
            // Showing the server's state is no user choice: it joins or quits nothing.
            assertTrue(backend.requests.toString(), backend.requests.stream().noneMatch(r -> r.contains("night_color")));
        }
    }
}
