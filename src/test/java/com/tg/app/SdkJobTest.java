package com.tg.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.activity.device.add.AddFragmentTabActivity;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A host app starts the SDK with its token, then adds a 4G device through TGDevice. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobTest {

    @Test
    public void initSdkChecksTheTokenThenAdd4gDeviceOpensTheAddFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger result = new AtomicInteger(-1);
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/check-token", "{\"ok\":1,\"code\":200,\"data\":{\"user_id\":\"77\"}}");
            TGSdk.getInstance().initSdk("host-app", "host-token", (ok, code, msg) -> result.set(ok ? 1 : code));
            LoopbackBackend.awaitMain(() -> result.get() != -1);
            assertEquals("host-token", JSON.parseObject(backend.lastBody("/v2/app/check-token")).getString("token"));
        }
        assertEquals(1, result.get());
        assertTrue(TGSdk.getInstance().isInitSdk());
        assertEquals(77, PreferenceUtil.getInt(app, "pre_user_id"));

        AtomicInteger shortId = new AtomicInteger();
        TGDevice.getInstance().add4gDevice(app, "12345", (ok, code, msg) -> shortId.set(code));
        assertEquals(2, shortId.get());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        TGDevice.getInstance().add4gDevice(app, "868123456789", null);
        Intent add = shadowOf(app).getNextStartedActivity();
        assertNotNull(add);
        assertEquals(AddFragmentTabActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(5, add.getIntExtra("ext_add_device_type", 0));
        assertEquals("868123456789", add.getStringExtra("ext_add_device_uuid"));
        assertTrue((add.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theBindStateIsAskedForTheTokenOfTheQrCodeTheHostShowed() throws Exception {
        String qr = TGDevice.getInstance().getWifiDeviceQRString("HomeWiFi", "pw1234");
        String token = qr.split("\n")[0];
        AtomicReference<String> bound = new AtomicReference<>();
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/device/pre-bind/status/" + token,
                    "{\"ok\":1,\"code\":200,\"data\":{\"uuid\":\"CAM000000321\"}}");
            TGDevice.getInstance().queryBindState(qr, (ok, code, msg) -> bound.set(ok ? msg : "error " + code));
            LoopbackBackend.awaitMain(() -> bound.get() != null);
        }
        assertEquals("CAM000000321", bound.get());
    }
}
