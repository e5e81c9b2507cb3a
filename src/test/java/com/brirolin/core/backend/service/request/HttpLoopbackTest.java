package com.brirolin.core.backend.service.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.core.backend.service.auth.UnauthorizedDispatcher;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's backend requests against a server on this machine's loopback: what a request carries
 * (method, path, JSON body, identity headers) and how answers come back (envelope, 401).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpLoopbackTest {
    private HttpServer server;
    private String host;
    private final Map<String, String> seen = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("path", exchange.getRequestURI().getPath());
            seen.put("query", String.valueOf(exchange.getRequestURI().getQuery()));
            seen.put("auth", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            seen.put("app", String.valueOf(exchange.getRequestHeaders().getFirst("X-Tg-App-Id")));
            seen.put("body", read(exchange.getRequestBody()));
            boolean expired = exchange.getRequestURI().getPath().endsWith("/expired");
            byte[] answer = (expired ? "{\"ok\":0,\"code\":4011,\"msg\":\"token expired\"}"
                    : "{\"ok\":1,\"code\":200,\"data\":{\"name\":\"cam\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(expired ? 401 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpConfigurations.getInstance().setAppId("app-1");
        HttpConfigurations.getInstance().setUserToken("token-1");
    }

    @After
    public void stopServer() {
        server.stop(0);
        HttpConfigurations.getInstance().setUserToken("");
    }

    @Test
    public void postSendsJsonBodyAndIdentityAndReadsTheEnvelope() {
        HttpResponse response = Http.build().host(host + "/").path("v2/device/name")
                .param("uuid", "dev-1").param("limit", 3).post().blockingFirst();

        assertTrue(response.isSuccess());
        assertEquals("cam", response.asJsonObject().get("name").getAsString());
        assertEquals("POST", seen.get("method"));
        assertEquals("/v2/device/name", seen.get("path"));
        JSONObject body = JSON.parseObject(seen.get("body"));
        assertEquals("dev-1", body.getString("uuid"));
        assertEquals(3, body.getIntValue("limit"));
        assertEquals("token-1", seen.get("auth"));
        assertEquals("app-1", seen.get("app"));
    }

    @Test
    public void unauthorizedAnswerReachesTheSessionDispatcherWithTheServersCode() {
        AtomicInteger dispatched = new AtomicInteger();
        UnauthorizedDispatcher.setListener((code, message) -> {
            dispatched.set(code);
            return kotlin.Unit.INSTANCE;
        });

        HttpResponse response = Http.build().host(host).path("/v2/user/expired")
                .ignoreAuthorization(true).post().blockingFirst();

        assertFalse(response.isSuccess());
        assertEquals(4011, dispatched.get());
        assertEquals("null", seen.get("auth"));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
