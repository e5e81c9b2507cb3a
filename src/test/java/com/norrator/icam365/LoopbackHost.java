package com.norrator.icam365;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The app's API host, served on this machine's loopback: CoreApiUrl.TG_HOST points at it. Each path
 * answers with the JSON given to answer(), else with an empty success envelope; bodies are kept.
 */
public final class LoopbackHost implements AutoCloseable {
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final String oldHost = CoreApiUrl.TG_HOST;

    public LoopbackHost() throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            bodies.put(path, read(exchange.getRequestBody()));
            String answer = answers.getOrDefault(path, "{\"ok\":1,\"code\":200,\"data\":{}}");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        CoreApiUrl.TG_HOST = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        CoreBackendService.reset();
    }

    public LoopbackHost answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    /** Runs the main looper until the condition holds (answers come back on the main thread). */
    public static void awaitMain(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the backend answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
        CoreApiUrl.TG_HOST = oldHost;
        CoreBackendService.reset();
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
