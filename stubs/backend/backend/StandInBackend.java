/*
 * A stand-in for the app's cloud backend, which is a server that commands devices and is not rebuilt here. It is a
 * plain HTTP server on loopback (the JDK's com.sun.net.httpserver), not part of the app: the app reaches it over HTTP
 * through its own host settings (see launch.BackendStart). It answers in the app's envelope
 * {"ok":1,"code":200,"msg":"","data":...} from state it keeps while it runs, seeded from seed.json beside this file:
 * accounts (login, registration with a code printed on the console, token checks, password, nickname, logout), the
 * account's devices (list, services, model, e-warranty, rename, share, delete, bind), their events (list, filter, count, delete) and
 * per-device settings and thing-model values, event tags, a lamp's study sessions, smart speakers, the device list's
 * top entrances and suggested names, and the app-log upload's storage token, whose bucket it keeps itself
 * (path-style PUTs); the devices' cloud storage (the event clips and pictures it keeps and serves, their tokens, day
 * indexes and record lists), the banners and device ad spaces by place, and the app version offered to the accounts
 * of its rollout, with the package it makes. A device being added is outside this machine: a bind token that the app asks about (pre-bind
 * status) stands for a device that calls in with it a few seconds later and binds to the account. Any other path gets
 * an empty success and a console line. The persistent
 * connection is a WebSocket (OkHttp's MockWebServer) speaking the socket.io frames the app's SocketConnection reads;
 * it sends a device_status event when a device changes.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StandInBackend implements AutoCloseable {
    /** Paths answered without an account (a stale token is ignored on them). */
    private static final List<String> PUBLIC = Arrays.asList("v2/user/login", "v2/app/send-verify-message",
            "v2/app/compare-verify-code", "v2/app/set-password-by-register", "v2/app/set-password-by-forget-ex",
            "v2/msg/send-code", "v2/msg/verify-code");

    /** Other paths whose answer is a list or a text: their empty success is an empty list or text. */
    private static final List<String> LISTS = Arrays.asList("v2/app/cancel-share", "v2/app/country-code-phone-code",
            "v2/app/get-bell-audio-list", "v2/app/get-global-scheme-whitelist", "v2/app/get-service-plan");
    private static final List<String> TEXTS = Arrays.asList("v2/app/ad-close", "v2/app/app-auth-close",
            "v2/app/get-query-owner", "v2/app/get-share-img", "v2/app/upload-market-app", "v2/app/watch-time-report",
            "v2/app/get-privacy", "v2/app/get-protocol");

    private static final String LOG_BUCKET = "app-logs";
    /** The devices' cloud storage (event clips and pictures) and the app's packages, each object by its path. */
    private static final String CLOUD_BUCKET = "cloud-records";
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final MockWebServer socketServer = new MockWebServer();
    private final JsonObject seed;
    /** When this server started: the seed's times (a bell's last ring) count back from it. */
    private final long started = System.currentTimeMillis();
    private final List<JsonObject> accounts = new ArrayList<>();
    private final List<JsonObject> devices = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<WebSocket, Integer> sockets = new ConcurrentHashMap<>();
    /** The bind tokens the app has asked about: when it first asked, and the device that called in with each. */
    private final Map<String, Long> tokensAsked = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> tokensBound = new ConcurrentHashMap<>();
    /** How long after the first ask the device calls in (it reads the code, joins the Wi-Fi, reaches the cloud). */
    private static final long DEVICE_CALLS_IN_MS = 8000;
    private long nextId = 5000;
    private boolean unanswered;
    /** Verification codes come from a fixed-seed generator, so that a registration can be repeated. */
    private final Random codeSource = new Random(42);

    /** A refusal: the HTTP status, and the code and message of the envelope. */
    private static final class Refusal extends Exception {
        final int status;
        final int code;

        Refusal(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    public StandInBackend(File seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement a : seed.getAsJsonArray("accounts")) accounts.add(a.getAsJsonObject());
        for (JsonElement d : seed.getAsJsonArray("devices")) devices.add(d.getAsJsonObject());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject seedEvent = e.getAsJsonObject();
            JsonObject device = device(seedEvent.get("device").getAsString());
            long ts = System.currentTimeMillis() / 1000 - seedEvent.get("minutes_ago").getAsLong() * 60;
            JsonObject event = new JsonObject();
            String id = String.valueOf(nextId++);
            event.addProperty("id", id);
            event.addProperty("msg_id", id);
            event.addProperty("uuid", basic(device).get("uuid").getAsString());
            event.addProperty("device_id", basic(device).get("id").getAsString());
            event.addProperty("nickname", basic(device).get("name").getAsString());
            event.add("tag", seedEvent.get("tag"));
            event.addProperty("tag_name", tagName(seedEvent.get("tag").getAsString()));
            event.add("message", seedEvent.get("message"));
            if ("ai_summary".equals(seedEvent.get("tag").getAsString())) { // an AI summary event: its summary is the seed's message
                JsonObject summary = new JsonObject();
                summary.addProperty("title", tagName("ai_summary"));
                summary.add("simple_description", seedEvent.get("message"));
                event.add("summary", summary);
            }
            event.addProperty("image_path", "");
            if (seedEvent.has("amount")) event.add("amount", seedEvent.get("amount"));
            if (seedEvent.has("bird")) event.add("bird", seedEvent.get("bird")); // the species a bird feeder's AI named
            if (seedEvent.has("read")) event.add("read", seedEvent.get("read")); // the user has seen it: not in the unread count
            event.addProperty("start_ts", ts);
            event.addProperty("end_ts", ts + 10);
            event.addProperty("start_time", format.format(new Date(ts * 1000)));
            event.addProperty("end_time", format.format(new Date(ts * 1000 + 10000)));
            event.addProperty("image_path", ""); // the event's snapshot: none is kept here, the app shows its error image
            // a recorded (paid) event's clip, a picture event's five pictures: kept in the device's cloud storage below
            if (seedEvent.has("is_pay")) event.add("is_pay", seedEvent.get("is_pay"));
            if (hasStorage(device) || seedEvent.has("is_pay")) store(event, seedEvent.has("images") ? seedEvent.get("images").getAsInt() : 0);
            events.add(event);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        socketServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String user = request.getRequestUrl().queryParameter("user_id");
                return new MockResponse().withWebSocketUpgrade(new SocketListener(user == null ? 0 : Integer.parseInt(user)));
            }
        });
        socketServer.start(InetAddress.getLoopbackAddress(), 0);
        log("listening on " + host() + ", socket " + socketUrl());
    }

    /** The API host, for the app's pre_sever_url. */
    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The persistent connection's address, for the app's pre_websocket_url. */
    public String socketUrl() {
        return "http://127.0.0.1:" + socketServer.getPort() + "/socket.io/";
    }

    /** Event N of the list (seed order) as the server hands it to the push service: its fields and its message_type (tag). */
    public JsonObject push(int n) {
        JsonObject e = events.get(n).deepCopy();
        e.add("message_type", e.get("tag"));
        JsonObject summary = (JsonObject) e.remove("summary"); // a push carries an AI summary as two plain fields
        if (summary != null) {
            e.add("summary_title", summary.get("title"));
            e.add("summary_description", summary.get("simple_description"));
        }
        log("pushes event " + e.get("id").getAsString() + " (" + e.get("tag").getAsString() + ", " + e.get("uuid").getAsString() + ") to the app's push channel");
        return e;
    }

    /** The server ends every session (as a password change elsewhere would): each token it handed out is unknown. */
    public void endSessions() {
        tokens.clear();
        log("every session ended: the tokens handed out are unknown now");
    }

    @Override
    public void close() throws IOException {
        http.stop(0);
        socketServer.shutdown();
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        if ("PUT".equals(method) && path.startsWith(LOG_BUCKET + "/")) {
            // The object storage that require-token hands out: the app-log upload puts its zip here (path style).
            log("stored " + exchange.getRequestBody().readAllBytes().length + " bytes at /" + path);
            exchange.getResponseHeaders().add("ETag", "\"" + UUID.randomUUID() + "\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        if ("GET".equals(method) && (path.startsWith(CLOUD_BUCKET + "/") || path.startsWith("app-packages/"))) {
            // a device's cloud objects and the app's packages, as a storage bucket serves them (path style)
            byte[] object = objects.get(path);
            log("GET /" + path + (object == null ? ": no such object" : ": " + object.length + " bytes"));
            exchange.sendResponseHeaders(object == null ? 404 : 200, object == null ? -1 : object.length);
            if (object != null) try (OutputStream out = exchange.getResponseBody()) { out.write(object); }
            exchange.close();
            return;
        }
        JsonObject p = params(exchange);
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            JsonObject user = token == null || token.isEmpty() || PUBLIC.contains(path) ? null : tokens.get(token);
            if (user == null && token != null && !token.isEmpty() && !PUBLIC.contains(path)) {
                throw new Refusal(401, 401, "Your session has ended, please log in again");
            }
            JsonElement data;
            synchronized (this) {
                unanswered = false;
                data = route(method, path, p, user);
            }
            log(method + " /" + path + (user == null ? "" : " (user " + user.get("id") + ")")
                    + (unanswered ? ": no answer of its own, an empty success" : ""));
            answer.addProperty("ok", 1);
            answer.addProperty("code", 200);
            answer.addProperty("msg", "");
            answer.add("data", data == null ? new JsonObject() : data);
            // The device-log upload (ReportDeviceLogsActivity) reads a top-level success flag.
            if (path.equals("device_log_upload.php")) answer.addProperty("success", 1);
        } catch (Refusal r) {
            status = r.status;
            answer.addProperty("ok", 0);
            answer.addProperty("code", r.code);
            answer.addProperty("msg", r.getMessage());
            log(method + " /" + path + " refused: " + r.code + " " + r.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer.addProperty("ok", 0);
            answer.addProperty("code", 500);
            answer.addProperty("msg", String.valueOf(e));
            log(method + " /" + path + " failed: " + e + " (request " + p + ")");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's JSON body and query parameters in one object (a repeated query key gives an array). */
    private static JsonObject params(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonObject p = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                String key = URLDecoder.decode(kv[0], "UTF-8");
                JsonPrimitive value = new JsonPrimitive(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                if (!p.has(key)) {
                    p.add(key, value);
                } else {
                    JsonArray list = p.get(key).isJsonArray() ? p.getAsJsonArray(key) : new JsonArray();
                    if (!p.get(key).isJsonArray()) list.add(p.get(key));
                    list.add(value);
                    p.add(key, list);
                }
            }
        }
        return p;
    }

    private JsonElement route(String method, String path, JsonObject p, JsonObject user) throws Refusal {
        String[] seg = path.split("/");
        String last = seg[seg.length - 1];
        // the ad config, which the seed holds as each path's answer
        if (seed.has("ads") && seed.getAsJsonObject("ads").has(path)) return seed.getAsJsonObject("ads").get(path);
        // the QiMing ad exchange (AdLoader): an ad server with nothing to fill
        if (path.equals("adx/qiming/ad")) {
            JsonObject fill = new JsonObject();
            fill.add("ads", new JsonArray());
            return fill;
        }
        switch (path) {
            // accounts
            case "v2/user/login": return login(p);
            // a WeChat login's code (WXEntryActivity): the stand-in is no WeChat sign-in service and signs nobody in
            case "v2/app/wechat-token": throw new Refusal(200, 10006, "WeChat sign-in is not available here");
            case "v2/app/send-verify-message":
            case "v2/msg/send-code": return sendCode(p);
            case "v2/app/compare-verify-code":
            case "v2/msg/verify-code": checkCode(p); return new JsonPrimitive("");
            case "v2/app/set-password-by-register": return register(p);
            case "v2/app/set-password-by-forget-ex": {
                checkCode(p);
                if (account(str(p, "username")) == null) throw new Refusal(200, 10002, "This account is not registered");
                account(str(p, "username")).add("password", p.get("pwd"));
                return new JsonPrimitive("");
            }
            case "v2/app/check-token": {
                JsonObject owner = tokens.get(str(p, "token"));
                if (owner == null) throw new Refusal(401, 401, "Your session has ended, please log in again");
                JsonObject info = new JsonObject();
                info.addProperty("user_id", owner.get("id").getAsString());
                info.addProperty("token", str(p, "token"));
                return info;
            }
            case "v2/auth/token": {
                JsonObject token = new JsonObject();
                token.add("user_id", signedIn(user).get("id"));
                token.addProperty("expires_in", 30 * 24 * 3600);
                token.addProperty("issue_at", System.currentTimeMillis() / 1000);
                return token;
            }
            case "v2/user": {
                if ("DELETE".equals(method)) {
                    accounts.remove(signedIn(user));
                    tokens.values().removeIf(u -> u == user);
                    return null;
                }
                JsonObject info = new JsonObject();
                for (String key : new String[]{"id", "username", "nickname", "area_code", "created_at"}) info.add(key, signedIn(user).get(key));
                return info;
            }
            case "v2/app/user-change-pwd":
            case "v2/user/pwd": {
                String old = p.has("old") ? str(p, "old") : str(p, "old_pwd");
                if (!old.equals(signedIn(user).get("password").getAsString())) throw new Refusal(200, 400, "The old password is wrong");
                user.addProperty("password", p.has("new") ? str(p, "new") : str(p, "new_pwd"));
                return null;
            }
            case "v2/app/verify-pwd":
                if (!str(p, "pwd").equals(signedIn(user).get("password").getAsString())) throw new Refusal(200, 400, "The password is wrong");
                return null;
            case "v2/app/modify-nick-name":
            case "v2/user/nickname": {
                signedIn(user).add("nickname", p.get("nickname"));
                JsonObject name = new JsonObject();
                name.add("nickname", p.get("nickname"));
                return name;
            }
            case "v2/app/logout":
            case "v2/user/logout":
                signedIn(user);
                tokens.values().removeIf(u -> u == user);
                return null;
            // devices
            case "v2/device/list":
            case "v2/device/basic-list": {
                List<JsonObject> mine = visible(signedIn(user));
                String only = p.has("uuid") && !str(p, "uuid").isEmpty() ? str(p, "uuid") : str(p, "device_id");
                String name = str(p, "name");
                JsonArray list = new JsonArray();
                for (JsonObject d : mine) {
                    if ((only.isEmpty() || matches(d, only)) && basic(d).get("name").getAsString().contains(name)) {
                        // bind_type 1: the asking account owns the device; another value: it is shared with it.
                        JsonObject item = basic(d).deepCopy();
                        item.addProperty("bind_type", owner(d) == user.get("id").getAsInt() ? "1" : "2");
                        // the firmware's version number, which the device info page shows, as the app cuts it from the version name
                        if (item.has("current_version")) item.addProperty("current_version_code", item.get("current_version").getAsString().replaceAll("^\\D*([0-9]+(\\.[0-9]+)*).*$", "$1"));
                        list.add(item);
                    }
                }
                int offset = p.has("offset") ? p.get("offset").getAsInt() : 0;
                int limit = p.has("limit") ? p.get("limit").getAsInt() : list.size();
                JsonArray page = new JsonArray(), keys = new JsonArray();
                for (int i = offset; i < list.size() && i < offset + limit; i++) page.add(list.get(i));
                for (JsonElement item : page) { // the same devices with their video keys (the cloud player reads these)
                    JsonObject key = new JsonObject(), b = item.getAsJsonObject();
                    key.add("device_id", b.get("uuid"));
                    key.add("device_name", b.get("name"));
                    if (!b.has("des_key")) b.addProperty("des_key", str(b, "uuid").substring(0, 8));
                    key.add("des_key", b.get("des_key"));
                    keys.add(key);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("total", list.size());
                answer.add("list", page);
                answer.add("items", keys);
                return answer;
            }
            case "v2/app/get-user-device-list":
            case "v2/app/get-user-device-list-detail": {
                JsonArray items = new JsonArray();
                for (JsonObject d : devicesOf(p, signedIn(user))) items.add(basic(d));
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
            case "v2/app/require-token": {
                JsonObject token = new JsonObject();
                token.addProperty("endPoint", host().replaceAll("/$", ""));
                for (String key : new String[]{"AccessKeyId", "AccessKeySecret", "SecurityToken"}) token.addProperty(key, "stand-in");
                token.addProperty("bucket", LOG_BUCKET);
                token.addProperty("rootPath", "app-log/u" + signedIn(user).get("id"));
                return token;
            }
            // a device's cloud storage: a token for its bucket (in the two forms the app reads), a day's records
            case "v2/oss/token": return cloudToken(mineOrRefuse(p, user), false);
            case "v2/app/get-record-event": {
                JsonObject d = mineOrRefuse(p, user), data = new JsonObject();
                JsonArray recorded = new JsonArray();
                for (JsonObject e : cloudEvents(d, p.get("start_timestamp").getAsLong(), p.get("end_timestamp").getAsLong())) recorded.add(e);
                data.add("normal", new JsonArray());
                data.add("event", recorded);
                return data;
            }
            // the banners a page asks for by its place (from), the ad spaces a device's pages have, the app version offered
            case "v2/app/get-system-banner":
            case "app/system/banner": {
                JsonObject banners = seed.getAsJsonObject("banners");
                return banners.has(str(p, "from")) ? banners.get(str(p, "from")) : new JsonObject();
            }
            case "app/system/ad/device": {
                JsonObject d = mineOrRefuse(p, user), ad = new JsonObject();
                ad.addProperty("ad_channel", "");
                ad.add("space", d.has("ad_space") ? d.get("ad_space") : new JsonArray());
                return ad;
            }
            case "v2/app/get-app-version": return appVersion(signedIn(user));
            case "v2/app/lock-bell-set-pwd": {
                basic(mineOrRefuse(p, user)).addProperty("has_doorlock_pwd", true);
                return new JsonObject();
            }
            case "v2/app/get-device-service": return byUuid(p, user, "service");
            case "v2/app/get-device-location": return byUuid(p, user, "location");
            case "v2/app/get-device-battery": return byUuid(p, user, "battery");
            // device info: a device's model as its seed record names it (none: the app hides the row), its GPS model; a
            // dash cam's e-warranty, counted from the day its seed record says it was activated; the app-wide config's
            // time-zone page (an H5 page on this host, outside the app)
            case "v2/app/get-device-model": {
                JsonObject d = mineOrRefuse(p, user);
                JsonObject model = new JsonObject();
                model.addProperty("model", d.has("model") ? d.get("model").getAsString() : "");
                model.addProperty("gps_model", basic(d).has("gps_model") ? basic(d).get("gps_model").getAsInt() : 0);
                model.addProperty("must_convert", false);
                return model;
            }
            case "v2/app/get-e-warranty": {
                JsonObject d = mineOrRefuse(p, user);
                if (!d.has("warranty")) return null;
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_YEAR, -d.getAsJsonObject("warranty").get("activated_days_ago").getAsInt());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                JsonObject warranty = new JsonObject();
                warranty.addProperty("activeTime", format.format(day.getTime()));
                day.add(Calendar.YEAR, d.getAsJsonObject("warranty").get("years").getAsInt());
                warranty.addProperty("expiredTime", format.format(day.getTime()));
                warranty.addProperty("warrantyStatus", day.getTime().after(new Date()) ? 1 : 2);
                return warranty;
            }
            case "v2/app/get-global-config": {
                JsonObject config = new JsonObject();
                config.addProperty("timezone", "/webview/device/timezone");
                return config;
            }
            // a dash cam's drives (the seed's "drives", each a GPS track) and its last position, a trail cam's GPS fix; an AI camera's scene and today's events by tag; a bird feeder's visits by species
            case "v2/app/get-cur-position": {
                JsonObject d = mineOrRefuse(p, user), at = d.has("location") ? d.getAsJsonObject("location") : new JsonObject();
                JsonObject position = new JsonObject();
                position.add("latitude", at.get("lat"));
                position.add("longitude", at.get("lng"));
                position.add("speed", at.get("speed"));
                position.addProperty("gps_signal", "");
                return position;
            }
            case "v2/app/get-trail-cam-gps": {
                JsonObject at = mineOrRefuse(p, user).getAsJsonObject("location"), fix = new JsonObject();
                if (at == null) throw new Refusal(200, 20005, "No position yet");
                fix.addProperty("angle", 0);
                fix.add("latitude", at.get("lat"));
                fix.add("longitude", at.get("lng"));
                fix.add("signal_strength", at.get("signal"));
                fix.addProperty("time", System.currentTimeMillis() / 1000);
                return fix;
            }
            case "v2/app/get-drive-record-list": {
                JsonArray all = drives(mineOrRefuse(p, user)), items = new JsonArray();
                int limit = p.has("limit") ? p.get("limit").getAsInt() : all.size(), from = ((p.has("page") ? p.get("page").getAsInt() : 1) - 1) * limit;
                for (int i = from; i < all.size() && i < from + limit; i++) {
                    JsonObject record = all.get(i).getAsJsonObject().deepCopy();
                    record.remove("gps_set");
                    items.add(record);
                }
                JsonObject page = new JsonObject();
                page.addProperty("total", all.size());
                page.add("items", items);
                return page;
            }
            case "v2/app/get-drive-record-detail": {
                for (JsonElement r : drives(mineOrRefuse(p, user))) {
                    if (!str(r.getAsJsonObject(), "id").equals(str(p, "car_route_id"))) continue;
                    JsonObject record = r.getAsJsonObject().deepCopy();
                    if (!"1".equals(str(p, "need_gps"))) record.remove("gps_set");
                    return record;
                }
                throw new Refusal(200, 20004, "No such drive");
            }
            case "v2/app/get-ai-scene-info": {
                JsonObject d = mineOrRefuse(p, user), scene = d.has("ai_scene") ? d.getAsJsonObject("ai_scene").deepCopy() : new JsonObject();
                scene.add("uuid", basic(d).get("uuid"));
                return scene;
            }
            case "v2/app/get-ai-scene-count": {
                // today's events of the device, counted by tag
                String uuid = basic(mineOrRefuse(p, user)).get("uuid").getAsString(), today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                Map<String, Integer> byTag = new java.util.LinkedHashMap<>();
                for (JsonObject e : events) {
                    if (uuid.equals(e.get("uuid").getAsString()) && e.get("start_time").getAsString().startsWith(today)) byTag.merge(e.get("tag").getAsString(), 1, Integer::sum);
                }
                JsonArray tags = new JsonArray();
                for (Map.Entry<String, Integer> t : byTag.entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("tag", t.getKey());
                    row.addProperty("name", tagName(t.getKey()));
                    row.addProperty("count", t.getValue());
                    row.addProperty("ext", " times"); // the words after the count
                    tags.add(row);
                }
                JsonObject count = new JsonObject();
                count.addProperty("today", today);
                count.add("tag_count_arr", tags);
                return count;
            }
            case "v2/app/get-ai-bird-stat": {
                String uuid = basic(mineOrRefuse(p, user)).get("uuid").getAsString();
                long since = System.currentTimeMillis() / 1000 - (p.has("days") ? p.get("days").getAsLong() : 15) * 86400;
                Map<String, Integer> seen = new java.util.LinkedHashMap<>();
                int visits = 0;
                for (JsonObject e : events) {
                    if (uuid.equals(e.get("uuid").getAsString()) && e.has("bird") && e.get("start_ts").getAsLong() >= since) {
                        seen.merge(e.get("bird").getAsString(), 1, Integer::sum);
                        visits++;
                    }
                }
                JsonArray result = new JsonArray();
                for (Map.Entry<String, Integer> bird : seen.entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("name", bird.getKey());
                    row.addProperty("frequency", bird.getValue());
                    row.addProperty("progress", String.valueOf(bird.getValue() * 100 / visits));
                    result.add(row);
                }
                JsonObject stat = new JsonObject();
                stat.add("result", result);
                return stat;
            }
            // a yard lamp's study sessions of the asked day (start_ts .. end_ts, in seconds)
            case "v2/app/get-assistant": return studySessions(mineOrRefuse(p, user), p.get("start_ts").getAsLong(), p.get("end_ts").getAsLong());
            case "v2/app/get-theater-entrance": {
                // the highlight theatre's entrance: closed, as no highlight videos are made here
                signedIn(user);
                JsonObject entrance = new JsonObject();
                entrance.addProperty("enabled", false);
                entrance.addProperty("totalVideos", 0);
                entrance.addProperty("todayVideos", 0);
                entrance.addProperty("needBuyService", false);
                entrance.addProperty("buttonUrl", "");
                return entrance;
            }
            case "app/highlight/video": {
                // a device's AI highlight videos: those its seed record lists (none are made here)
                JsonObject owned = mineOrRefuse(p, user);
                JsonObject highlights = new JsonObject();
                highlights.addProperty("minCreateTime", 0);
                highlights.add("videos", owned.has("highlights") ? owned.get("highlights") : new JsonArray());
                return highlights;
            }
            case "app/events/feed_info": {
                // a feeder's portions fed today: the sum over its feeding events of today
                String uuid = basic(mineOrRefuse(p, user)).get("uuid").getAsString();
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                int fed = 0;
                for (JsonObject e : events) {
                    if (uuid.equals(e.get("uuid").getAsString()) && "feeding".equals(e.get("tag").getAsString())
                            && e.get("start_time").getAsString().startsWith(today) && e.has("amount")) fed += e.get("amount").getAsInt();
                }
                JsonObject feed = new JsonObject();
                feed.addProperty("today_feed", fed);
                return feed;
            }
            // a study lamp's reading companion: its sit-downs and bad postures per day and its latest call, from its
            // events; its learning sessions and history (none are recorded here)
            case "app/events/count":
            case "app/events/last_call_time": {
                String uuid = basic(mineOrRefuse(p, user)).get("uuid").getAsString();
                JsonObject counts = new JsonObject(), latest = new JsonObject();
                counts.add("enter", new JsonObject());
                counts.add("bad_posture", new JsonObject());
                latest.addProperty("doorbell", 0);
                for (JsonObject e : events) {
                    String tag = e.get("tag").getAsString(), day = e.get("start_time").getAsString().substring(0, 10);
                    if (!uuid.equals(e.get("uuid").getAsString())) continue;
                    if (counts.has(tag)) {
                        JsonObject perDay = counts.getAsJsonObject(tag);
                        perDay.addProperty(day, perDay.has(day) ? perDay.get(day).getAsInt() + 1 : 1);
                    }
                    if ("doorbell".equals(tag)) latest.addProperty("doorbell", Math.max(latest.get("doorbell").getAsLong(), e.get("start_ts").getAsLong()));
                }
                latest.add("call_merge", latest.get("doorbell"));
                return path.endsWith("count") ? counts : latest;
            }
            case "app/study/learn_duration": mineOrRefuse(p, user); return new JsonArray();
            case "h5/study/duration_history": {
                mineOrRefuse(p, user);
                JsonObject history = new JsonObject();
                history.addProperty("isDemoData", false);
                history.add("list", new JsonArray());
                return history;
            }
            case "v2/device/connection": return connections(p, user);
            case "v2/device/tz": {
                // each asked device's time zone and its time now
                JsonObject zones = new JsonObject();
                for (JsonObject d : devicesOf(p, signedIn(user))) {
                    SimpleDateFormat now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    now.setTimeZone(java.util.TimeZone.getTimeZone(basic(d).get("timezone").getAsString()));
                    JsonObject zone = new JsonObject();
                    zone.add("tz", basic(d).get("timezone"));
                    zone.addProperty("time", now.format(new Date()));
                    zones.add(basic(d).get("uuid").getAsString(), zone);
                }
                return zones;
            }
            case "v2/app/get-live-time": {
                // how long each asked passive bell stays awake: until awake_seconds after its last ring
                JsonObject awake = new JsonObject();
                for (JsonObject d : devicesOf(p, signedIn(user))) {
                    if (d.has("rang_seconds_ago")) awake.addProperty(basic(d).get("uuid").getAsString(),
                            started / 1000 - d.get("rang_seconds_ago").getAsLong() + d.get("awake_seconds").getAsLong());
                }
                return awake;
            }
            case "v2/device/name": {
                JsonObject d = mineOrRefuse(p, user);
                basic(d).add("name", p.get("name"));
                changed(d, "name");
                JsonObject name = new JsonObject();
                name.add("name", p.get("name"));
                return name;
            }
            case "v2/app/delete-device": return unbind(mineOrRefuse(p, user), user);
            case "v2/app/bind-device":
            case "api/device/bind": return bind(str(p, "uuid"), str(p, "name"), signedIn(user));
            case "v2/device/thing-model/get": return thingModel(mineOrRefuse(p, user));
            case "v2/device/thing-model/set": {
                JsonObject d = mineOrRefuse(p, user);
                JsonObject values = settings(d, "thing_model");
                JsonObject set = p.has("properties") && p.get("properties").isJsonObject() ? p.getAsJsonObject("properties") : new JsonObject();
                for (Map.Entry<String, JsonElement> e : set.entrySet()) values.add(e.getKey(), e.getValue());
                changed(d, String.join(",", set.keySet()));
                return thingModel(d);
            }
            case "v2/app/get-notify-setting": return settings(mineOrRefuse(p, user), "notify");
            case "v2/app/get-alarm-msg-switcher": return alarmSwitcher(mineOrRefuse(p, user));
            case "v2/app/change-notify-setting": return store(mineOrRefuse(p, user), "notify", p);
            case "v2/app/laboratory": {
                // the trial features the seed offers for the device
                JsonObject d = mineOrRefuse(p, user);
                JsonObject lab = new JsonObject();
                lab.add("features", d.has("laboratory") ? d.get("laboratory") : new JsonArray());
                return lab;
            }
            case "v2/app/laboratory-join":
            case "v2/app/laboratory-quit": {
                JsonObject d = mineOrRefuse(p, user);
                settings(d, "laboratory_status").addProperty(str(p, "feature"), path.endsWith("join"));
                changed(d, "laboratory");
                return new JsonObject();
            }
            case "v2/app/laboratory-status": return settings(mineOrRefuse(p, user), "laboratory_status");
            // the smart speaker platforms a device can be linked to (its seed record's), the names suggested for a device
            // being named (by its type: the seed's name_list), the entrances of a place in the app (entrance_ids)
            case "v2/app/smart-speakers": {
                JsonObject d = mineOrRefuse(p, user);
                return d.has("smart_speakers") ? d.get("smart_speakers") : new JsonArray();
            }
            case "v2/app/get-name-list": {
                JsonObject d = device(str(p, "uuid")), names = seed.getAsJsonObject("name_list");
                String type = d != null ? basic(d).get("device_type").getAsString() : str(p, "device_type");
                return names.has(type) ? names.get(type) : new JsonArray();
            }
            case "v2/app/post-app-entrance-get": return entrances(p, signedIn(user));
            case "v2/app/get-share-list": return shares(mineOrRefuse(p, user));
            case "v2/share/user-id": return share(mineOrRefuse(p, user), accountById(str(p, "user_id")));
            // events
            case "v2/app/get-message-visitor-list": // a bell's visitor list: its events of the day, as the message list
            case "v2/app/get-message-list": return messages(p, signedIn(user));
            // a device's event tags (its seed's message_tags: status 0 is a tag whose service is locked), each named
            case "v2/app/get-message-tag-home": {
                JsonArray tags = new JsonArray();
                JsonObject d = mineOrRefuse(p, user);
                if (d.has("message_tags")) for (JsonElement t : d.getAsJsonArray("message_tags")) {
                    JsonObject tag = t.getAsJsonObject().deepCopy();
                    tag.addProperty("tag_name", tagName(tag.get("tag").getAsString()));
                    tags.add(tag);
                }
                return tags;
            }
            case "v2/app/get-visitor-message-filter": { // the types of the device's events, which its visitor list asks for
                JsonObject d = mineOrRefuse(p, user);
                JsonArray tags = new JsonArray();
                for (JsonObject e : events) if (device(e.get("uuid").getAsString()) == d && !tags.contains(e.get("tag"))) tags.add(e.get("tag"));
                return tags;
            }
            case "v2/app/get-message-filter": {
                JsonArray filters = new JsonArray();
                for (Map.Entry<String, JsonElement> tag : seed.getAsJsonObject("tags").entrySet()) {
                    JsonObject f = new JsonObject();
                    f.addProperty("tag", tag.getKey());
                    f.add("tag_name", tag.getValue());
                    f.addProperty("tag_type", "normal");
                    filters.add(f);
                }
                return filters;
            }
            case "v2/app/get-device-event-count": {
                List<JsonObject> mine = devicesOf(p, signedIn(user));
                JsonObject counts = new JsonObject();
                for (JsonObject e : events) {
                    if (!mine.contains(device(e.get("uuid").getAsString()))) continue;
                    String tag = e.get("tag").getAsString();
                    String day = e.get("start_time").getAsString().substring(0, 10);
                    if (!counts.has(tag)) counts.add(tag, new JsonObject());
                    JsonObject perDay = counts.getAsJsonObject(tag);
                    perDay.addProperty(day, perDay.has(day) ? perDay.get(day).getAsInt() + 1 : 1);
                }
                return counts;
            }
            case "app/badge/get-badge-num": {
                // the account's unread events: the app icon's badge and the unread message count
                List<JsonObject> mine = devicesOf(new JsonObject(), signedIn(user));
                int unread = 0;
                for (JsonObject e : events) if (mine.contains(device(e.get("uuid").getAsString())) && !e.has("read")) unread++;
                log("unread events: " + unread);
                JsonObject badge = new JsonObject();
                badge.addProperty("app_badge_num", unread);
                badge.addProperty("unread_message_num", unread);
                return badge;
            }
            case "v2/app/delete-message":
            case "v2/cloud/event/delete-by-id": {
                signedIn(user);
                List<String> ids = list(p.has("id") ? p.get("id") : p.get("msg_id"));
                List<String> types = list(p.get("message_type"));
                List<String> uuids = list(p.get("uuid"));
                long from = p.has("start_ts") ? p.get("start_ts").getAsLong() : 0;
                long to = p.has("end_ts") ? p.get("end_ts").getAsLong() : Long.MAX_VALUE;
                events.removeIf(e -> !ids.isEmpty() ? ids.contains(e.get("id").getAsString())
                        : uuids.contains(e.get("uuid").getAsString()) && (types.isEmpty() || types.contains(e.get("tag").getAsString()))
                        && e.get("start_ts").getAsLong() >= from && e.get("start_ts").getAsLong() <= to);
                return new JsonPrimitive("");
            }
            default:
        }
        if (path.matches("v2/cloud/videos?/[^/]+/\\d{4}-\\d{2}-\\d{2}")) {
            // a device's cloud index of a day (in its time zone): each recorded event, times in seconds
            JsonObject d = mineOrRefuse(seg[3], user), index = new JsonObject();
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            day.setTimeZone(java.util.TimeZone.getTimeZone(basic(d).get("timezone").getAsString()));
            long from;
            try {
                from = day.parse(last).getTime() / 1000;
            } catch (java.text.ParseException e) {
                throw new Refusal(200, 400, "Bad date " + last);
            }
            JsonArray items = new JsonArray();
            for (JsonObject e : cloudEvents(d, from, from + 86399)) {
                JsonObject record = new JsonObject();
                record.add("start_time", e.get("start_ts"));
                record.add("end_time", e.get("end_ts"));
                record.add("ossid", e.get("ossid"));
                record.add("tag", e.get("tag"));
                items.add(record);
            }
            index.addProperty("des_key", "");
            index.add("items", items);
            return index;
        }
        // paths that end in an id
        String parent = path.substring(0, path.length() - last.length());
        switch (parent) {
            case "v2/device/bind/": return bind(last, str(p, "name"), signedIn(user));
            case "v2/device/pre-bind/status/": return preBind(last, signedIn(user));
            case "v2/device/binding/": return unbind(mineOrRefuse(last, user), user);
            case "v2/share/cancel/": {
                JsonObject d = mineOrRefuse(last, user);
                d.getAsJsonArray("shared").remove(new JsonPrimitive(p.get("share_id").getAsInt()));
                changed(d, "share");
                return null;
            }
            case "v2/share/quit/": return unbind(mineOrRefuse(last, user), user);
            case "v2/cloud/oss-token-by-user/": return cloudToken(mineOrRefuse(last, user), true);
            case "v2/cloud/switcher/":
                return "GET".equals(method) ? settings(mineOrRefuse(last, user), "switcher") : store(mineOrRefuse(last, user), "switcher", p);
            case "v2/share/":
                if (!"GET".equals(method)) return share(mineOrRefuse(last, user), account(str(p, "username")));
                JsonObject shareList = new JsonObject();
                shareList.add("list", shares(mineOrRefuse(last, user)));
                return shareList;
            default:
        }
        unanswered = true;
        return LISTS.contains(path) ? new JsonArray() : TEXTS.contains(path) ? new JsonPrimitive("") : null;
    }

    // accounts

    private JsonObject login(JsonObject p) throws Refusal {
        JsonObject account = account(str(p, "username"));
        if (account == null) throw new Refusal(200, 10002, "This account is not registered");
        if (!account.get("password").getAsString().equals(str(p, "pwd"))) throw new Refusal(200, 10003, "Wrong account or password");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        JsonObject bean = new JsonObject();
        bean.addProperty("id", account.get("id").getAsString());
        bean.addProperty("token", token);
        bean.add("nickname", account.get("nickname"));
        bean.add("area_code", account.get("area_code"));
        bean.addProperty("device_num", String.valueOf(visible(account).size()));
        bean.add("created_at", account.get("created_at"));
        log("login " + str(p, "username") + ": token " + token);
        return bean;
    }

    private JsonObject sendCode(JsonObject p) {
        String code = String.format(Locale.US, "%06d", codeSource.nextInt(1000000));
        codes.put(str(p, "username"), code);
        log("verification code for " + str(p, "username") + " (" + str(p, "scene") + "): " + code);
        JsonObject bean = new JsonObject();
        // "exist" tells a binding (scene BIND) that the number already has an account; a reset or a sign-up has none.
        bean.addProperty("exist", "BIND".equals(str(p, "scene")) && account(str(p, "username")) != null);
        bean.addProperty("captcha", false);
        return bean;
    }

    private void checkCode(JsonObject p) throws Refusal {
        String code = p.has("captcha") ? str(p, "captcha") : str(p, "code");
        if (code.isEmpty() || !code.equals(codes.get(str(p, "username")))) throw new Refusal(200, 10004, "The verification code is wrong");
    }

    private JsonObject register(JsonObject p) throws Refusal {
        checkCode(p);
        String username = str(p, "username");
        if (account(username) != null) throw new Refusal(200, 10005, "This account is already registered");
        JsonObject account = new JsonObject();
        account.addProperty("id", nextId++);
        account.addProperty("username", username);
        account.add("password", p.get("pwd"));
        account.addProperty("nickname", username.split("@")[0]);
        account.addProperty("area_code", p.has("area_code") ? str(p, "area_code") : "86");
        account.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        accounts.add(account);
        codes.remove(username);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        log("registered " + username + " as user " + account.get("id"));
        JsonObject bean = new JsonObject();
        bean.addProperty("id", account.get("id").getAsString());
        bean.addProperty("token", token);
        return bean;
    }

    private JsonObject account(String username) {
        for (JsonObject a : accounts) if (a.get("username").getAsString().equalsIgnoreCase(username)) return a;
        return null;
    }

    private JsonObject accountById(String id) {
        for (JsonObject a : accounts) if (a.get("id").getAsString().equals(id)) return a;
        return null;
    }

    private static JsonObject signedIn(JsonObject user) throws Refusal {
        if (user == null) throw new Refusal(401, 401, "Please log in first");
        return user;
    }

    // devices

    private static JsonObject basic(JsonObject device) {
        return device.getAsJsonObject("basic");
    }

    private static boolean matches(JsonObject device, String idOrUuid) {
        return basic(device).get("uuid").getAsString().equals(idOrUuid) || basic(device).get("id").getAsString().equals(idOrUuid);
    }

    private JsonObject device(String idOrUuid) {
        for (JsonObject d : devices) if (matches(d, idOrUuid)) return d;
        return null;
    }

    private static int owner(JsonObject device) {
        return device.get("owner").getAsInt();
    }

    /** The devices the account owns or was given. */
    private List<JsonObject> visible(JsonObject account) {
        List<JsonObject> list = new ArrayList<>();
        int id = account.get("id").getAsInt();
        for (JsonObject d : devices) {
            if (owner(d) == id || d.has("shared") && d.getAsJsonArray("shared").contains(new JsonPrimitive(id))) list.add(d);
        }
        return list;
    }

    /** The account's devices that the request names (device_id or uuid, one or a comma list), else all of them. */
    private List<JsonObject> devicesOf(JsonObject p, JsonObject account) {
        List<String> names = new ArrayList<>(list(p.get("device_id")));
        names.addAll(list(p.get("uuid")));
        List<JsonObject> all = visible(account);
        List<JsonObject> named = new ArrayList<>();
        for (JsonObject d : all) for (String n : names) if (matches(d, n) && !named.contains(d)) named.add(d);
        return named.isEmpty() ? all : named;
    }

    private JsonObject mineOrRefuse(JsonObject p, JsonObject user) throws Refusal {
        return mineOrRefuse(p.has("device_id") ? str(p, "device_id") : str(p, "uuid"), user);
    }

    private JsonObject mineOrRefuse(String idOrUuid, JsonObject user) throws Refusal {
        JsonObject d = device(idOrUuid);
        if (d == null || !visible(signedIn(user)).contains(d)) throw new Refusal(200, 20001, "No such device");
        return d;
    }

    /** How to reach each asked device: its P2P id (its uuid), as the app decodes it (Base64 of the record; its XOR key is zero). */
    private JsonObject connections(JsonObject p, JsonObject user) throws Refusal {
        JsonObject map = new JsonObject();
        for (JsonObject d : devicesOf(p, signedIn(user))) {
            String uuid = basic(d).get("uuid").getAsString();
            JsonObject ppcs = new JsonObject();
            ppcs.addProperty("initstring", "");
            ppcs.addProperty("p2pid", uuid);
            ppcs.addProperty("type", "ppcs");
            ppcs.addProperty("p2p_state_server", "");
            JsonObject record = new JsonObject();
            record.addProperty("pwd", d.has("password") ? d.get("password").getAsString() : "");
            // a WebRTC device (its record lists ice servers under tg_webrtc) is reached through those alone
            if (basic(d).has("tg_webrtc")) record.add("webrtc", basic(d).get("tg_webrtc"));
            else record.addProperty("ppcs", ppcs.toString());
            map.addProperty(uuid, java.util.Base64.getEncoder().encodeToString(record.toString().getBytes(StandardCharsets.UTF_8)));
        }
        return map;
    }

    /** A dash cam's drives, newest first, as the app reads them: each seed drive's track ([lat, lng, km/h] a minute) gives
     *  its times, ends, distance and speeds. */
    private static JsonArray drives(JsonObject device) {
        JsonArray list = new JsonArray();
        if (!device.has("drives")) return list;
        for (JsonElement e : device.getAsJsonArray("drives")) {
            JsonObject seedDrive = e.getAsJsonObject(), drive = new JsonObject();
            JsonArray track = seedDrive.getAsJsonArray("track"), gps = new JsonArray();
            long start = System.currentTimeMillis() / 1000 - seedDrive.get("minutes_ago").getAsLong() * 60;
            double km = 0, max = 0, sum = 0;
            for (int i = 0; i < track.size(); i++) {
                JsonArray at = track.get(i).getAsJsonArray();
                JsonObject point = new JsonObject();
                point.addProperty("time", start + i * 60L);
                point.add("latitude", at.get(0));
                point.add("longitude", at.get(1));
                point.add("speed", at.get(2));
                gps.add(point);
                max = Math.max(max, at.get(2).getAsDouble());
                sum += at.get(2).getAsDouble();
                if (i > 0) {
                    JsonArray prev = track.get(i - 1).getAsJsonArray();
                    double dLat = Math.toRadians(at.get(0).getAsDouble() - prev.get(0).getAsDouble());
                    double dLng = Math.toRadians(at.get(1).getAsDouble() - prev.get(1).getAsDouble()) * Math.cos(Math.toRadians(at.get(0).getAsDouble()));
                    km += 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
                }
            }
            JsonArray first = track.get(0).getAsJsonArray(), last = track.get(track.size() - 1).getAsJsonArray();
            drive.add("id", seedDrive.get("id"));
            drive.add("uuid", basic(device).get("uuid"));
            drive.addProperty("image_path", "");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US); // the times come as text, as the app reads them
            drive.addProperty("start_time_unix", format.format(new Date(start * 1000)));
            drive.addProperty("end_time_unix", format.format(new Date((start + (track.size() - 1) * 60L) * 1000)));
            drive.addProperty("total_time", (track.size() - 1) * 60);
            drive.addProperty("distance", Math.round(km * 10) / 10.0);
            drive.addProperty("max_speed", max);
            drive.addProperty("aver_speed", Math.round(sum / track.size() * 10) / 10.0);
            drive.add("start_lat", first.get(0));
            drive.add("start_lng", first.get(1));
            drive.add("end_lat", last.get(0));
            drive.add("end_lng", last.get(1));
            drive.add("start_addr", seedDrive.get("from"));
            drive.add("end_addr", seedDrive.get("to"));
            drive.add("gps_set", gps);
            list.add(drive);
        }
        return list;
    }

    /**
     * A lamp's study sessions (the seed's "study": each starts minutes_ago before this server started and lasts minutes)
     * that start between from and to (seconds), as the study assistant lists them: times in seconds, the session's clip
     * in the device's cloud storage (its ossid), its start and end pictures in the bucket (plain JPEGs it draws).
     */
    private JsonArray studySessions(JsonObject d, long from, long to) {
        JsonArray list = new JsonArray();
        if (!d.has("study")) return list;
        String uuid = basic(d).get("uuid").getAsString();
        for (JsonElement s : d.getAsJsonArray("study")) {
            JsonObject seedSession = s.getAsJsonObject(), session = new JsonObject();
            long start = started / 1000 - seedSession.get("minutes_ago").getAsLong() * 60;
            if (start < from || start > to) continue;
            session.addProperty("uuid", uuid);
            session.addProperty("start_ts", start);
            session.addProperty("show_start_ts", start);
            session.addProperty("end_ts", start + seedSession.get("minutes").getAsLong() * 60);
            session.add("tag", seedSession.get("tag"));
            session.addProperty("tag_name", tagName(seedSession.get("tag").getAsString()));
            store(session, 0);
            for (String end : new String[]{"start", "end"}) {
                String picture = CLOUD_BUCKET + "/" + uuid + "/study/" + start + "-" + end + ".jpg";
                objects.put(picture, picture(end.equals("start") ? 1 : 2));
                session.addProperty(end + "_image_path", host() + picture);
            }
            list.add(session);
        }
        return list;
    }

    /**
     * The entrances at the places the request names (entrance_ids, e.g. the device list's top): the service statuses
     * that its devices (uuids, else all the account's) show there, in list order, as the app opens a tapped one (the
     * header device's status at the same position).
     */
    private JsonArray entrances(JsonObject p, JsonObject user) {
        List<String> places = list(p.get("entrance_ids"));
        JsonObject named = new JsonObject();
        named.add("uuid", p.get("uuids"));
        JsonArray list = new JsonArray();
        for (JsonObject d : devicesOf(named, user)) {
            JsonArray statuses = d.getAsJsonObject("service").getAsJsonArray("service_status");
            for (JsonElement status : statuses == null ? new JsonArray() : statuses) {
                for (JsonElement config : status.getAsJsonObject().getAsJsonArray("config")) {
                    if (!places.contains(str(config.getAsJsonObject(), "show_place"))) continue;
                    JsonObject entrance = new JsonObject();
                    entrance.add("type", config.getAsJsonObject().get("type"));
                    entrance.add("data", config);
                    list.add(entrance);
                }
            }
        }
        return list;
    }

    private JsonObject byUuid(JsonObject p, JsonObject user, String part) throws Refusal {
        JsonObject map = new JsonObject();
        for (JsonObject d : devicesOf(p, signedIn(user))) {
            if (d.has(part)) map.add(basic(d).get("uuid").getAsString(), d.get(part));
        }
        return map;
    }

    private JsonObject bind(String uuid, String name, JsonObject user) throws Refusal {
        if (uuid.isEmpty()) throw new Refusal(200, 20002, "No device id");
        JsonObject d = device(uuid);
        if (d != null && owner(d) != user.get("id").getAsInt()) throw new Refusal(200, 20003, "This device is bound to another account");
        if (d == null) {
            JsonObject basic = new JsonObject();
            basic.addProperty("id", nextId++);
            for (String key : new String[]{"uuid", "p2p_id"}) basic.addProperty(key, uuid);
            basic.addProperty("name", name.isEmpty() ? "Camera " + uuid : name);
            basic.addProperty("device_type", "wifi");
            basic.addProperty("p2p_platform", "2");
            basic.addProperty("actived", "2");
            basic.addProperty("is_online", "1");
            basic.addProperty("is_open", 1);
            d = new JsonObject();
            d.add("owner", user.get("id"));
            d.add("basic", basic);
            d.add("service", new JsonObject());
            devices.add(d);
        }
        changed(d, "bind");
        JsonObject bean = new JsonObject();
        for (String key : new String[]{"id", "uuid", "name"}) bean.add(key, basic(d).get(key));
        bean.add("device_id", basic(d).get("id"));
        bean.addProperty("is_online", 1);
        return bean;
    }

    /**
     * The device that called in with the bind token, as the app matches it; none (an empty success) until it has. The
     * token reached the device on the phone's screen or over its hotspot, with the account's id: the device calls in
     * DEVICE_CALLS_IN_MS after the app first asks, as a new camera that binds to the asking account.
     */
    private JsonObject preBind(String token, JsonObject user) throws Refusal {
        long asked = tokensAsked.computeIfAbsent(token, t -> System.currentTimeMillis());
        JsonObject d = tokensBound.get(token);
        if (d == null && System.currentTimeMillis() - asked >= DEVICE_CALLS_IN_MS) {
            String uuid = "NEWCAM" + nextId;
            bind(uuid, "", user);
            d = device(uuid);
            tokensBound.put(token, d);
            log("device " + uuid + " called in with bind token " + token + ": bound to user " + user.get("id"));
        }
        JsonObject match = new JsonObject();
        if (d == null) return match;
        for (String key : new String[]{"id", "uuid", "device_type", "p2p_id", "actived"}) match.add(key, basic(d).get(key));
        match.add("device_name", basic(d).get("name"));
        match.addProperty("is_online", 1);
        return match;
    }

    /** The owner removes the device; a user it was shared with drops it from their list. */
    private JsonElement unbind(JsonObject d, JsonObject user) {
        if (owner(d) == user.get("id").getAsInt()) {
            devices.remove(d);
            events.removeIf(e -> matches(d, e.get("uuid").getAsString()));
        } else {
            d.getAsJsonArray("shared").remove(user.get("id"));
        }
        changed(d, "unbind");
        return new JsonPrimitive("");
    }

    private JsonElement share(JsonObject d, JsonObject to) throws Refusal {
        if (to == null) throw new Refusal(200, 10002, "This account is not registered");
        if (!d.has("shared")) d.add("shared", new JsonArray());
        if (!d.getAsJsonArray("shared").contains(to.get("id")) && owner(d) != to.get("id").getAsInt()) d.getAsJsonArray("shared").add(to.get("id"));
        changed(d, "share");
        return null;
    }

    private JsonArray shares(JsonObject d) {
        JsonArray list = new JsonArray();
        if (d.has("shared")) {
            for (JsonElement id : d.getAsJsonArray("shared")) {
                JsonObject to = accountById(id.getAsString());
                JsonObject s = new JsonObject();
                s.add("share_id", id);
                s.add("user_id", id);
                s.addProperty("share_type", 1);
                s.add("nickname", to == null ? JsonNull.INSTANCE : to.get("nickname"));
                list.add(s);
            }
        }
        return list;
    }

    /** A device's settings of one kind: what the sets stored (the seed may hold the thing-model values). */
    private static JsonObject settings(JsonObject d, String kind) {
        if (!d.has(kind)) d.add(kind, new JsonObject());
        return d.getAsJsonObject(kind);
    }

    private JsonObject store(JsonObject d, String kind, JsonObject p) {
        JsonObject values = settings(d, kind);
        for (Map.Entry<String, JsonElement> e : p.entrySet()) values.add(e.getKey(), e.getValue());
        changed(d, kind);
        return values;
    }

    /** A device's push switches as the last notify change left them: each event tag (on until a change leaves it out), the interval, quiet hours. */
    private JsonObject alarmSwitcher(JsonObject d) {
        JsonObject stored = settings(d, "notify");
        List<String> on = stored.has("push_params") ? list(stored.get("push_params")) : null;
        JsonObject answer = new JsonObject();
        answer.addProperty("is_push", stored.has("is_push") ? stored.get("is_push").getAsInt() : 1);
        answer.addProperty("interval", stored.has("push_interval") ? stored.get("push_interval").getAsInt() : 60);
        JsonArray items = new JsonArray();
        for (String tag : seed.getAsJsonObject("tags").keySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("tag", tag);
            item.addProperty("tag_name", tagName(tag));
            item.addProperty("status", on == null || on.contains(tag));
            items.add(item);
        }
        answer.add("item", items);
        if (stored.has("undisturbed")) answer.add("undisturbed", stored.get("undisturbed"));
        return answer;
    }

    private static JsonObject thingModel(JsonObject d) {
        JsonObject model = new JsonObject();
        model.add("deviceId", basic(d).get("uuid"));
        model.add("properties", settings(d, "thing_model"));
        return model;
    }

    // cloud storage

    private static boolean hasStorage(JsonObject d) {
        return d.getAsJsonObject("service").has("have_storage") && d.getAsJsonObject("service").get("have_storage").getAsBoolean();
    }

    /**
     * Puts an event of a device with cloud storage (or a recorded event, paid for on its own) into its bucket: its pictures (an event of a picture-taking plan,
     * named as the app expands them, NAME_COUNT-1.jpg ...), else its clip, a file every 5 seconds named by its time
     * in the device's time zone; the event names the storage (ossid) and its first picture.
     */
    private void store(JsonObject event, int pictures) {
        String uuid = event.get("uuid").getAsString(), root = CLOUD_BUCKET + "/" + uuid + "/";
        long start = event.get("start_ts").getAsLong() * 1000;
        event.addProperty("ossid", "oss-" + uuid);
        if (pictures > 0) {
            event.addProperty("ossid_image", "oss-" + uuid);
            event.addProperty("image_path", event.get("id").getAsString() + "_" + pictures + "-1.jpg");
            for (int i = 1; i <= pictures; i++) {
                objects.put(root + new SimpleDateFormat("yyyy/MM/dd/HH", Locale.US).format(new Date(start)) + "/" + event.get("id").getAsString()
                        + "_" + pictures + "-" + i + ".jpg", picture(i));
            }
            return;
        }
        SimpleDateFormat clipName = new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss", Locale.US);
        clipName.setTimeZone(java.util.TimeZone.getTimeZone(basic(device(uuid)).get("timezone").getAsString()));
        for (long t = start / 5000 * 5000; t < event.get("end_ts").getAsLong() * 1000; t += 5000) {
            objects.put(root + clipName.format(new Date(t)) + ".data", clip(event, t));
        }
    }

    /** Picture N of an event: a plain JPEG of one colour a picture. */
    private static byte[] picture(int n) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 180, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.getHSBColor(n / 6f, 0.5f, 0.8f));
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The 5 seconds of an event's clip from time T: the recording's frames are the device's; here its time and tag. */
    private static byte[] clip(JsonObject event, long t) {
        return (event.get("uuid").getAsString() + " " + event.get("tag").getAsString() + " " + t).getBytes(StandardCharsets.UTF_8);
    }

    /** The device's recorded events in a time range (seconds), as the cloud record list gives them. */
    private List<JsonObject> cloudEvents(JsonObject d, long from, long to) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : events) {
            long ts = e.get("start_ts").getAsLong();
            if (matches(d, e.get("uuid").getAsString()) && e.has("ossid") && ts >= from && ts <= to) found.add(e);
        }
        return found;
    }

    /** A token for the device's cloud storage: this server's bucket, the device's folder in it. */
    private JsonObject cloudToken(JsonObject d, boolean snakeCase) throws Refusal {
        if (!hasStorage(d) && !d.has("study") && cloudEvents(d, 0, Long.MAX_VALUE).isEmpty()) throw new Refusal(200, 20006, "The device has no cloud storage");
        String uuid = basic(d).get("uuid").getAsString();
        JsonObject token = new JsonObject();
        token.addProperty(snakeCase ? "end_point" : "endPoint", host().replaceAll("/$", ""));
        token.addProperty("bucket", CLOUD_BUCKET);
        token.addProperty(snakeCase ? "root_path" : "rootPath", uuid);
        token.addProperty("ossid", "oss-" + uuid);
        token.addProperty(snakeCase ? "platform" : "from", "aliyun");
        for (String key : snakeCase ? new String[]{"access_key_id", "access_key_secret", "security_token"} : new String[]{"accessKeyId", "accessKeySecret", "securityToken"}) {
            token.addProperty(key, "stand-in");
        }
        token.addProperty("expiration_int", System.currentTimeMillis() / 1000 + 3600);
        return token;
    }

    /**
     * The newest version, offered to the accounts of its rollout (others get none: they have the newest), with its
     * package, which this server makes and keeps: a zip that names the version; the offer carries its MD5.
     */
    private JsonObject appVersion(JsonObject user) {
        JsonObject release = seed.getAsJsonObject("app_version"), offer = new JsonObject();
        if (!release.getAsJsonArray("rollout").contains(user.get("id"))) return offer;
        String name = "app-packages/icam-" + release.get("version_name").getAsString() + ".apk";
        if (!objects.containsKey(name)) {
            java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                out.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
                out.write((release.get("version_name").getAsString() + " (" + release.get("version_no").getAsString() + ")").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            objects.put(name, zip.toByteArray());
        }
        offer.add("version_no", release.get("version_no"));
        offer.add("forced_upgrade", release.get("forced_upgrade"));
        offer.addProperty("download_url", host() + name);
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(objects.get(name))) md5.append(String.format("%02x", b));
            offer.addProperty("md5", md5.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return offer;
    }

    // events

    private String tagName(String tag) {
        JsonElement name = seed.getAsJsonObject("tags").get(tag);
        return name == null ? tag : name.getAsString();
    }

    private JsonObject messages(JsonObject p, JsonObject user) {
        List<JsonObject> mine = devicesOf(p, user);
        List<String> types = list(p.get("message_type"));
        long from = p.has("start_timestamp") ? p.get("start_timestamp").getAsLong() : 0;
        long to = p.has("end_timestamp") ? p.get("end_timestamp").getAsLong() : Long.MAX_VALUE;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : events) {
            long ts = e.get("start_ts").getAsLong();
            if (mine.contains(device(e.get("uuid").getAsString())) && (types.isEmpty() || types.contains(e.get("tag").getAsString()))
                    && ts >= from && ts <= to) found.add(e);
        }
        found.sort((a, b) -> Long.compare(b.get("start_ts").getAsLong(), a.get("start_ts").getAsLong()));
        int page = p.has("page") ? Math.max(1, p.get("page").getAsInt()) : 1;
        int limit = p.has("limit") ? Math.max(1, p.get("limit").getAsInt()) : 30;
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * limit; i < found.size() && i < page * limit; i++) items.add(found.get(i));
        int pages = (found.size() + limit - 1) / limit;
        JsonObject bean = new JsonObject();
        bean.add("items", items);
        bean.addProperty("total_items", found.size());
        bean.addProperty("total_pages", pages);
        bean.addProperty("first", 1);
        bean.addProperty("last", Math.max(pages, 1));
        bean.addProperty("current", page);
        bean.addProperty("before", Math.max(page - 1, 1));
        bean.addProperty("next", Math.min(page + 1, Math.max(pages, 1)));
        bean.addProperty("limit", limit);
        bean.addProperty("offset", (page - 1) * limit);
        return bean;
    }

    // helpers

    private static String str(JsonObject p, String key) {
        JsonElement v = p.get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** An array, or a comma list in one string, as its non-empty items. */
    private static List<String> list(JsonElement value) {
        List<String> items = new ArrayList<>();
        if (value == null || value.isJsonNull()) return items;
        if (value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) items.addAll(list(e));
        } else {
            for (String s : value.getAsString().split(",")) if (!s.trim().isEmpty()) items.add(s.trim());
        }
        return items;
    }

    // the persistent connection

    /** Tells each connected account that sees the device what changed, as a socket.io device_status event. */
    private void changed(JsonObject d, String keys) {
        JsonObject status = new JsonObject();
        status.addProperty("tag", "device_status");
        status.addProperty("type", basic(d).get("is_open").getAsInt() == 0 ? "DEVICE_SHUTDOWN" : "DEVICE_OPEN");
        status.add("device_id", basic(d).get("id"));
        status.add("uuid", basic(d).get("uuid"));
        status.add("status", basic(d).get("is_open"));
        status.addProperty("keys", keys);
        JsonArray frame = new JsonArray();
        frame.add("device_status");
        frame.add(status.toString());
        List<Integer> users = new ArrayList<>();
        users.add(owner(d));
        if (d.has("shared")) for (JsonElement id : d.getAsJsonArray("shared")) users.add(id.getAsInt());
        for (Map.Entry<WebSocket, Integer> s : sockets.entrySet()) {
            if (users.contains(s.getValue())) {
                s.getKey().send("42" + frame);
                log("socket event to user " + s.getValue() + ": " + frame);
            }
        }
    }

    /** One app connection: the socket.io open and connect frames, a pong for each ping. */
    private final class SocketListener extends WebSocketListener {
        private final int userId;

        SocketListener(int userId) {
            this.userId = userId;
        }

        @Override
        public void onOpen(WebSocket webSocket, okhttp3.Response response) {
            sockets.put(webSocket, userId);
            JsonObject open = new JsonObject();
            open.addProperty("sid", UUID.randomUUID().toString());
            open.addProperty("pingInterval", 25000);
            open.addProperty("pingTimeout", 60000);
            webSocket.send("0" + new Gson().toJson(open));
            webSocket.send("40");
            log("socket connected for user " + userId);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if ("2".equals(text)) {
                webSocket.send("3");
            } else {
                log("socket message from user " + userId + ": " + text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
            sockets.remove(webSocket);
        }
    }
}
