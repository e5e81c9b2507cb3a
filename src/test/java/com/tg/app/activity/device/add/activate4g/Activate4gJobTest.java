package com.tg.app.activity.device.add.activate4g;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.alibaba.fastjson.JSON;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.activity.device.add.ApSetNameActivity;
import com.tg.app.activity.device.add.GlobalAddFailedActivity;
import com.tg.app.activity.device.add.ReAddFaildActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A scanned 4G camera is bound at the backend, then named. */
@RunWith(RobolectricTestRunner.class)
public class Activate4gJobTest {

    @Test
    public void theFirstBindAttemptThatSucceedsOpensNaming() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/api/device/bind", "{\"code\":200,\"msg\":\"\",\"data\":{\"id\":91,"
                    + "\"uuid\":\"CAM123456789\",\"auth_status\":\"1\",\"iccid\":\"8986001\"}}");
            Intent start = new Intent(RuntimeEnvironment.getApplication(), Activate4gDeviceActivity.class)
                    .putExtra("arg_uuid_and_type", "CAM123456789&4g");
            Activate4gDeviceActivity activate = Robolectric.buildActivity(Activate4gDeviceActivity.class, start).setup().get();
            LoopbackBackend.awaitMain(() -> shadowOf(activate).peekNextStartedActivity() != null);

            assertEquals("CAM123456789", JSON.parseObject(backend.lastBody("/api/device/bind")).getString("uuid"));
            Intent next = shadowOf(activate).getNextStartedActivity();
            assertEquals(ApSetNameActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("CAM123456789", next.getStringExtra("device_uuid"));
            assertEquals(91L, next.getLongExtra("device_id", 0));
            assertEquals("8986001", next.getStringExtra("device_iccid"));
        }
    }

    @Test
    public void aCameraBoundToAnotherAccountLeadsToTheReAddPage() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/api/device/bind", "{\"code\":51934,\"msg\":\"bound\"}");
            Intent start = new Intent(RuntimeEnvironment.getApplication(), Activate4gDeviceActivity.class)
                    .putExtra("arg_uuid_and_type", "CAM123456789&4g");
            Activate4gDeviceActivity activate = Robolectric.buildActivity(Activate4gDeviceActivity.class, start).setup().get();
            LoopbackBackend.awaitMain(() -> shadowOf(activate).peekNextStartedActivity() != null);

            Intent next = shadowOf(activate).getNextStartedActivity();
            assertEquals(ReAddFaildActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("CAM123456789", next.getStringExtra("wifi_uuid"));
        }
    }

    @Test
    public void whenEveryAttemptOfTheScheduleFailsTheAddFailedPageOpens() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/api/device/bind", "{\"code\":500,\"msg\":\"not online yet\"}");
            Intent start = new Intent(RuntimeEnvironment.getApplication(), Activate4gDeviceActivity.class)
                    .putExtra("arg_uuid_and_type", "CAM123456789&4g");
            Activate4gDeviceActivity activate = Robolectric.buildActivity(Activate4gDeviceActivity.class, start).setup().get();
            long end = System.currentTimeMillis() + 20_000;
            while (shadowOf(activate).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                Thread.sleep(20);
            }

            Intent next = shadowOf(activate).getNextStartedActivity();
            assertEquals(GlobalAddFailedActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("CAM123456789", next.getStringExtra("wifi_uuid"));
            assertEquals("sim", next.getStringExtra("device_type"));
        }
    }
}
