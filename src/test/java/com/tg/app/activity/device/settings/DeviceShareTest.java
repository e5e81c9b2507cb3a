package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.sun.net.httpserver.HttpServer;
import com.tg.app.activity.device.add.ShareEmailResultActivity;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.network.socket.http.TGHttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a device, against a backend on this machine's loopback: the share list loads the
 * device's shared accounts, its add button opens the share screen, and sharing to an account
 * either opens the sent-invitation screen or shows the server's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceShareTest {
    private HttpServer server;
    private String oldHost;
    private volatile String shareAnswer = "{\"ok\":1,\"code\":200}";
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.put(path, read(exchange.getRequestBody()));
            String answer = path.endsWith("get-share-list")
                    ? "{\"ok\":1,\"code\":200,\"data\":[{\"id\":3,\"email\":\"old@example.com\"}]}"
                    : shareAnswer;
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        oldHost = CoreApiUrl.TG_HOST;
        CoreApiUrl.TG_HOST = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        CoreBackendService.reset();
        TGHttp.reset();
    }

    @After
    public void stopServer() {
        server.stop(0);
        CoreApiUrl.TG_HOST = oldHost;
        CoreBackendService.reset();
        TGHttp.reset();
    }

    @Test
    public void shareListOpensShareAndASharedAccountGetsTheSentScreen() {
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.deviceID = 7;
        Intent listIntent = new Intent().putExtra("settings_ext_device_info", info);
        DeviceShareListActivity list = Robolectric.buildActivity(DeviceShareListActivity.class, listIntent).setup().get();
        waitFor(() -> list.shareUsers.size() == 1);
        assertTrue(seen.get("/v2/app/get-share-list").contains("\"device_id\":\"7\""));
        assertEquals(View.VISIBLE, list.recyclerView.getVisibility());
        assertEquals(1, list.recyclerView.getAdapter().getItemCount());

        list.findViewById(com.tg.app.R.id.device_share_list_add_btn).performClick();
        Intent shareIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        assertEquals(7L, shareIntent.getLongExtra("ext_device_id", 0));

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        ((EditText) share.findViewById(com.tg.app.R.id.et_share_account)).setText(" friend@example.com ");
        share.findViewById(com.tg.app.R.id.btn_share_send).performClick();
        waitFor(share::isFinishing);
        assertTrue(seen.get("/v2/share/7").contains("friend@example.com"));
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareEmailResultActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("friend@example.com", sent.getStringExtra(ShareEmailResultActivity.SHARE_TEXT));
    }

    @Test
    public void refusedShareShowsTheServerMessageAndStays() {
        shareAnswer = "{\"ok\":0,\"code\":50723,\"msg\":\"not your device\"}";
        Intent intent = new Intent().putExtra("ext_device_id", 9L);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        share.findViewById(com.tg.app.R.id.btn_share_send).performClick();
        ShadowLooper.idleMainLooper();
        // An empty account is not sent.
        assertNull(seen.get("/v2/share/9"));

        ((EditText) share.findViewById(com.tg.app.R.id.et_share_account)).setText("friend@example.com");
        share.findViewById(com.tg.app.R.id.btn_share_send).performClick();
        waitFor(() -> "not your device".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNotNull(seen.get("/v2/share/9"));
        assertFalse(share.isFinishing());
        assertNull(shadowOf((Activity) share).getNextStartedActivity());
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
