package com.tg.app.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;
import com.tg.app.sdk.DeviceViewActivity;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device card page names the device and opens its live view. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailJobTest {

    @Test
    public void theCardShowsTheDeviceAndItsPreviewOpensTheLiveView() throws Exception {
        DeviceItem item = new DeviceItem();
        item.uuid = "CAM000000888";
        item.name = "Porch";
        item.p2p_id = "p2p-888";
        item.actived = 2;
        item.is_online = 1;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailsActivity.class)
                .putExtra("ext_message_device", item).putExtra("ext_message_device_enable", false);
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            DeviceDetailsActivity card = Robolectric.buildActivity(DeviceDetailsActivity.class, start).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Porch", ((TextView) card.findViewById(R.id.tv_device_name)).getText().toString());

            card.findViewById(R.id.ll_device_preview).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent live = shadowOf(card).getNextStartedActivity();
            assertNotNull(live);
            assertEquals(DeviceViewActivity.class.getName(), live.getComponent().getClassName());
            assertEquals("CAM000000888", ((DeviceItem) live.getParcelableExtra("ext_device_info")).uuid);
        }
    }
}
