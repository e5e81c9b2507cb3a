package com.brirolin.core.device.facade.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.brirolin.core.data.structure.Device;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.camera.webrtc.WebrtcCamera;
import com.norrator.icam365.LoopbackBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A device that the cloud's connection info gives only WebRTC ice servers is reached over WebRTC,
 * with each ice server whole (address, port, user, password, TURN or STUN).
 */
@RunWith(RobolectricTestRunner.class)
public class InternetWebrtcDeviceJobTest {

    @Test
    public void aWebrtcOnlyDeviceGetsAWebrtcCameraWithItsWholeIceServers() throws Exception {
        String info = "{\"pwd\":\"pw1\",\"webrtc\":[{\"ip\":\"203.0.113.7\",\"port\":\"3478\",\"user\":\"u1\",\"pass\":\"p1\",\"is_turn\":1}]}";
        String coded = Base64.encodeToString(info.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/device/connection", "{\"ok\":1,\"code\":200,\"data\":{\"RTC000000001\":\"" + coded + "\"}}");
            AtomicReference<Resp<Device>> answer = new AtomicReference<>();
            new InternetDeviceConfigure("RTC000000001", answer::set).require();
            LoopbackBackend.awaitMain(() -> answer.get() != null);

            Device device = answer.get().getData();
            assertNotNull(device);
            assertTrue(device.onlyRtc());
            String servers = JSON.toJSONString(device.getIceServers());
            assertTrue(servers, servers.contains("\"port\":\"3478\"") && servers.contains("\"user\":\"u1\"")
                    && servers.contains("\"pass\":\"p1\"") && servers.contains("\"is_turn\":1"));
            assertEquals(WebrtcCamera.class, CameraHub.getInstance().getCamera(device, false).getClass());
        }
    }
}
