package com.brirolin.iot.core.cloud.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norrator.icam365.LoopbackBackend;
import com.sun.net.httpserver.HttpServer;
import com.tg.oss.OssMgr;
import com.welveto.custom.oss.OnGetOssResultCallback;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Cloud object storage: the device's storage token is asked for, the platform it names picks the
 * client, and the file is read under the token's root path; a platform no client serves and a refused
 * token fail with their own codes, and a file whose download breaks off fails too. A file asked for while
 * a new storage's token is on its way waits for that storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObjectStorageJobTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final Observer observer = new Observer() {
        @Override public void onConfiguredSuccess() { events.add("configured"); }
        @Override public void onConfiguredFailure(int code, String message) { events.add("config failed " + code); }
        @Override public void onDownloadStart(long taskId) { }
        @Override public void onDownloadSuccess(byte[] data, long taskId) {
            events.add("got " + taskId + " " + new String(data, StandardCharsets.UTF_8));
        }
        @Override public void onDownloadFailure(int code, String message, long taskId) { events.add("failed " + code); }
    };

    @Test
    public void tokenPicksTheClientAndTheFileIsReadUnderItsRoot() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            String files = backend.host() + "/files";
            backend.answers.put("/v2/cloud/oss-token-by-user/dev-1",
                    "{\"ok\":1,\"code\":200,\"data\":{\"ossid\":\"oss-1\",\"root_path\":\"root\",\"url\":\"" + files + "\"}}");
            backend.answers.put("/files/root/clip/a.data", "VIDEO");
            ObjectStorageService service = new ObjectStorageService(RuntimeEnvironment.getApplication(), "dev-1", observer);
            assertFalse("the first file waits for the token", service.enqueueFile("oss-1", "clip/a.data", 7L));
            assertTrue(LoopbackBackend.awaitMain(() -> events.size() >= 2));
            assertEquals(List.of("configured", "got 7 VIDEO"), events);
            service.destroy();

            events.clear();
            backend.answers.put("/v2/cloud/oss-token-by-user/dev-2",
                    "{\"ok\":1,\"code\":200,\"data\":{\"ossid\":\"oss-2\",\"platform\":\"unknown\"}}");
            new ObjectStorageService(RuntimeEnvironment.getApplication(), "dev-2", observer).enqueue("oss-2", 9L);
            assertTrue(LoopbackBackend.awaitMain(() -> !events.isEmpty()));
            assertEquals(List.of("config failed 1"), events);

            // A refused token is an access error, and the file is not asked for.
            events.clear();
            backend.answers.put("/v2/cloud/oss-token-by-user/dev-3", "{\"ok\":0,\"code\":4003,\"msg\":\"no service\"}");
            new ObjectStorageService(RuntimeEnvironment.getApplication(), "dev-3", observer).enqueueFile("oss-3", "a.data", 11L);
            assertTrue(LoopbackBackend.awaitMain(() -> !events.isEmpty()));
            assertEquals(List.of("config failed 3"), events);
        }
    }

    @Test
    public void aStorageWhoseTokenWasRefusedAsksForItAgainOnTheNextFile() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            backend.answers.put("/v2/cloud/oss-token-by-user/dev-4", "{\"ok\":0,\"code\":500,\"msg\":\"busy\"}");
            ObjectStorageService service = new ObjectStorageService(RuntimeEnvironment.getApplication(), "dev-4", observer);
            service.enqueueFile("oss-4", "a.data", 13L);
            assertTrue(LoopbackBackend.awaitMain(() -> !events.isEmpty()));

            backend.answers.put("/v2/cloud/oss-token-by-user/dev-4",
                    "{\"ok\":1,\"code\":200,\"data\":{\"ossid\":\"oss-4\",\"url\":\"" + backend.host() + "/files\"}}");
            backend.answers.put("/files/a.data", "VIDEO");
            assertFalse("the file waits for the new token", service.enqueueFile("oss-4", "a.data", 13L));
            assertTrue(LoopbackBackend.awaitMain(() -> events.size() >= 3));
            assertEquals(List.of("config failed 3", "configured", "got 13 VIDEO"), events);
            service.destroy();
        }
    }

    @Test
    public void aFileAskedAgainWhileTheNewStoragesTokenIsOnItsWayIsReadFromTheNewStorage() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            String token = "/v2/cloud/oss-token-by-user/dev-5";
            String files = backend.host() + "/files";
            backend.answers.put(token, "{\"ok\":1,\"code\":200,\"data\":{\"ossid\":\"oss-5\",\"root_path\":\"old\",\"url\":\"" + files + "\"}}");
            backend.answers.put("/files/old/a.data", "OLD");
            backend.answers.put("/files/new/a.data", "NEW");
            ObjectStorageService service = new ObjectStorageService(RuntimeEnvironment.getApplication(), "dev-5", observer);
            service.enqueueFile("oss-5", "a.data", 1L);
            assertTrue(LoopbackBackend.awaitMain(() -> events.size() >= 2));

            events.clear();
            backend.answers.put(token, "{\"ok\":1,\"code\":200,\"data\":{\"ossid\":\"oss-6\",\"root_path\":\"new\",\"url\":\"" + files + "\"}}");
            service.enqueueFile("oss-6", "a.data", 2L);
            assertFalse("the file waits for the new storage", service.enqueueFile("oss-6", "a.data", 3L));
            assertTrue(LoopbackBackend.awaitMain(() -> events.size() >= 2));
            assertEquals(List.of("configured", "got 3 NEW"), events);
            service.destroy();
        }
    }

    @Test
    @Config(qualifiers = "ar")
    public void aCloudClipByTimeIsFoundOnAPhoneWithArabicDigits() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            backend.answers.put("/v2/oss/token", "{\"ok\":1,\"code\":200,\"data\":{\"from\":\"aliyun\",\"bucket\":\"clips-cdn\","
                    + "\"endPoint\":\"" + backend.host() + "/files\",\"rootPath\":\"root\"}}");
            backend.answers.put("/files/root/2025/12/17/19/33-20.data", "VIDEO");
            OssMgr mgr = new OssMgr(RuntimeEnvironment.getApplication(), "dev-1", "oss-1", new OnGetOssResultCallback() {
                @Override public void onOssInitSuccess() { }
                @Override public void onOssSuccess(byte[] data, long time) {
                    events.add("got " + time + " " + new String(data, StandardCharsets.UTF_8));
                }
                @Override public void onOssFailed(String message, int errorCode) { events.add("failed " + errorCode); }
            });
            mgr.setTimeZone(TimeZone.getTimeZone("UTC"));
            mgr.getFile(1766000000000L);
            assertTrue(LoopbackBackend.awaitMain(() -> !events.isEmpty()));
            assertEquals(List.of("got 1766000000000 VIDEO"), events);
            mgr.onDestroy();
        }
    }

    @Test
    public void aClipWhoseDownloadBreaksOffIsReportedAsFailed() throws Exception {
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> { // 100 bytes announced, 5 sent, then the connection drops
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("VIDEO".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        files.start();
        try (LoopbackBackend backend = new LoopbackBackend()) {
            backend.answers.put("/v2/oss/token", "{\"ok\":1,\"code\":200,\"data\":{\"from\":\"aliyun\",\"bucket\":\"clips-cdn\","
                    + "\"accessKeyId\":\"id\",\"accessKeySecret\":\"secret\",\"securityToken\":\"token\",\"expiration\":\"2099-01-01T00:00:00Z\","
                    + "\"endPoint\":\"http://127.0.0.1:" + files.getAddress().getPort() + "\",\"rootPath\":\"root\"}}");
            com.tg.app.oss.OssMgr mgr = new com.tg.app.oss.OssMgr(RuntimeEnvironment.getApplication(), "dev-1", "oss-1",
                    new com.tg.app.oss.OnGetOssResultCallback() {
                        @Override public void onOssInitSuccess() { }
                        @Override public void onOssSuccess(byte[] data, long time) { events.add("got " + time); }
                        @Override public void onOssFailed(String message, int errorCode) { events.add("failed " + errorCode); }
                    });
            mgr.getFile(1766000000000L);
            assertTrue(LoopbackBackend.awaitMain(() -> !events.isEmpty()));
            assertEquals(List.of("failed -1000"), events);
            mgr.onDestroy();
        } finally {
            files.stop(0);
        }
    }
}
