package com.norrator.icam365;

import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** The backend host as a server on this machine's loopback: answers by path end, records the paths and bodies asked. */
public final class LoopbackBackend implements AutoCloseable {
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    /** Each request as its path, a space and its body. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The answer to a path no answer ends: a failure, unless succeeding() made it an empty success. */
    public volatile String fallback = "{\"ok\":0,\"code\":404,\"msg\":\"no answer\"}";
    private final HttpServer server;
    private final String oldHost = CoreApiUrl.TG_HOST;

    public LoopbackBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            bodies.add(request);
            paths.add(path);
            requests.add(path + " " + request);
            String answer = fallback;
            for (Map.Entry<String, String> entry : answers.entrySet()) {
                if (path.endsWith(entry.getKey())) {
                    answer = entry.getValue();
                }
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        CoreApiUrl.TG_HOST = host();
        CoreBackendService.reset();
    }

    /** A backend whose unanswered paths answer with an empty success envelope. */
    public static LoopbackBackend succeeding() throws IOException {
        LoopbackBackend backend = new LoopbackBackend();
        backend.fallback = "{\"ok\":1,\"code\":200,\"data\":{}}";
        return backend;
    }

    public LoopbackBackend answer(String pathEnd, String json) {
        answers.put(pathEnd, json);
        return this;
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The body of the last request to the path, or null. */
    public String lastBody(String path) {
        for (int i = paths.size() - 1; i >= 0; i--) {
            if (paths.get(i).equals(path)) {
                return bodies.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (at most ten seconds). */
    public static boolean awaitMain(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    @Override
    public void close() {
        CoreApiUrl.TG_HOST = oldHost;
        CoreBackendService.reset();
        server.stop(0);
    }
}
