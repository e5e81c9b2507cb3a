package com.tg.message.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Unread badges: the backend's badge counts replace the local ones; a refused answer keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnreadBadgeJobTest {
    private HttpServer server;
    private String answer;
    private final List<String> paths = new ArrayList<>();
    private String oldHost;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        oldHost = CoreApiUrl.TG_HOST;
        CoreApiUrl.TG_HOST = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        CoreApiUrl.TG_HOST = oldHost;
        server.stop(0);
    }

    private void await(java.util.function.BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void backendCountsReplaceTheLocalOnesAndARefusalKeepsThem() throws Exception {
        BadgeHelper badges = BadgeHelper.getInstance();
        List<Boolean> results = new ArrayList<>();
        answer = "{\"ok\":1,\"code\":200,\"data\":{\"app_badge_num\":3,\"unread_message_num\":5}}";
        badges.getBadgeNum(results::add);
        await(() -> !results.isEmpty(), 500);
        assertEquals("/app/badge/get-badge-num", paths.get(0));
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertEquals(3, badges.getAppBadgeNum());
        assertEquals(5, badges.getMsgBadgeNum());

        answer = "{\"ok\":0,\"code\":500,\"msg\":\"busy\"}";
        badges.getBadgeNum(results::add);
        await(() -> paths.size() == 2, 500);
        await(() -> results.size() > 1, 50); // the answer is handled on the main thread
        assertEquals(1, results.size());
        assertEquals(5, badges.getMsgBadgeNum());

        badges.clearLocalBadgeNum();
        assertEquals(0, badges.getMsgBadgeNum());
    }
}
