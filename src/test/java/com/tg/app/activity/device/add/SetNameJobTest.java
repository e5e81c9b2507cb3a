package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.squeal.SquealConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After binding, the device is marked new, the typed name is sent and a Wi-Fi camera goes to the list. */
@RunWith(RobolectricTestRunner.class)
public class SetNameJobTest {

    @Test
    public void theTypedNameIsSentAndTheListOpens() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ApSetNameActivity.class)
                .putExtra("device_type", "wifi").putExtra("device_uuid", "CAM000000001").putExtra("device_id", 77L);
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            ApSetNameActivity screen = Robolectric.buildActivity(ApSetNameActivity.class, start).setup().get();
            assertTrue(SquealConfig.isNewlyAddedDevice("77"));
            ((EditText) screen.findViewById(com.tg.app.R.id.device_ap_add_set_device_name)).setText(" Porch ");
            screen.findViewById(com.tg.app.R.id.btn_add_finish).performClick();
            LoopbackBackend.awaitMain(screen::isFinishing);
            assertEquals("Porch", JSON.parseObject(backend.lastBody("/v2/device/name")).getString("name"));
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
