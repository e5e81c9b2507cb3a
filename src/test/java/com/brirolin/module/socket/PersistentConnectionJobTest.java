package com.brirolin.module.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.message.distribution.Message;
import com.brirolin.core.message.distribution.PersistentConnectionMessage;
import com.norrator.icam365.LoopbackBackend;

import org.junit.Test;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The persistent connection's service: the stored foreground choice picks the service to start and, on the destroy broadcast, to stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistentConnectionJobTest {

    @Test
    public void foregroundChoiceStartsAndStopsTheSameService() {
        Application app = RuntimeEnvironment.getApplication();
        SocketIoManager.setForeground(app, true);
        SocketIoManager.launchService(app, 42, 0, "title", "sub");

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SocketIoConnectionForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals(42, started.getIntExtra(SocketIoConnectionService.EXT_USER_ID, 0));
        assertEquals("title", started.getStringExtra(SocketIoConnectionService.EXT_NOTIFICATION_TITLE));

        new SocketIoDestroyReceiver().onReceive(app, new Intent("com.brirolin.socket.io.SOCKET_DESTROY_ACTION"));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(SocketIoConnectionForegroundService.class.getName(), stopped.getComponent().getClassName());

    }

    @Test
    public void localSocketStartsOnlyWithADeviceAddressAndALateListenerHearsItIsReady() {
        Application app = RuntimeEnvironment.getApplication();
        SocketIoManager.launchLocalServiceByIp(app, "");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(LocalWebSocketConnectionStatus.STATE_DISCONNECTED, LocalWebSocketConnectionStatus.localStatus.state);

        String ip = InetAddress.getLoopbackAddress().getHostAddress();
        SocketIoManager.launchLocalServiceByIp(app, ip);
        assertEquals(LocalSocketIoConnectionService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("ws://" + ip + ":3576/", SocketIoManager.localSocketUrl);

        SocketIoManager.notifyLocalSocketReady(SocketIoManager.localSocketUrl);
        List<String> ready = new ArrayList<>();
        SocketIoManager.LocalSocketReadyListener listener = new SocketIoManager.LocalSocketReadyListener() {
            @Override
            public void onReady(String url) {
                ready.add(url);
            }

            @Override
            public void onFailure(String url, String reason) {
            }

            @Override
            public void onDisconnected(String url) {
            }
        };
        SocketIoManager.observeLocalSocketReady(listener);
        SocketIoManager.removeLocalSocketReadyObserver(listener);
        assertEquals(Collections.singletonList("ws://" + ip + ":3576/"), ready);
    }

    /** The socket address the settings hold is dialled with the user id, and a device event the server pushes reaches the app's observers. */
    @Test
    public void theStoredSocketAddressIsDialledAndAPushedDeviceEventReachesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalApplicationContext.setApplication(app);
        List<Message> received = new CopyOnWriteArrayList<>();
        PersistentConnectionMessage.observe(received::add);
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket socket, Response response) {
                            socket.send("0{\"sid\":\"s1\",\"pingInterval\":25000,\"pingTimeout\":60000}");
                            socket.send("40");
                            socket.send("42[\"device_status\",\"{\\\"uuid\\\":\\\"CAM1\\\",\\\"type\\\":\\\"DEVICE_OPEN\\\"}\"]");
                        }

                        @Override
                        public void onClosing(WebSocket socket, int code, String reason) {
                            socket.close(1000, null);
                        }
                    });
                }
            });
            server.start(InetAddress.getLoopbackAddress(), 0);
            PreferenceUtil.setString(app, "pre_websocket_url", "http://127.0.0.1:" + server.getPort() + "/socket.io/");
            PersistentSocketConnection connection = new PersistentSocketConnection(app);
            connection.setUserId(7);
            connection.create();

            assertTrue("no event", LoopbackBackend.awaitMain(() -> !received.isEmpty()));
            assertEquals("7", server.takeRequest().getRequestUrl().queryParameter("user_id"));
            assertTrue(connection.isConnected());
            assertEquals("device_status", received.get(0).getName());
            assertTrue(received.get(0).getParam(), received.get(0).getParam().contains("CAM1"));
            connection.destroy();
        }
    }

    /** An unbind the server pushes without a payload still reaches the app's observers. */
    @Test
    public void aPushedEventWithoutPayloadReachesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalApplicationContext.setApplication(app);
        List<Message> received = new CopyOnWriteArrayList<>();
        PersistentConnectionMessage.observe(received::add);
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket socket, Response response) {
                            socket.send("0{\"sid\":\"s1\",\"pingInterval\":25000,\"pingTimeout\":60000}");
                            socket.send("40");
                            socket.send("42[\"unbind\"]");
                        }

                        @Override
                        public void onClosing(WebSocket socket, int code, String reason) {
                            socket.close(1000, null);
                        }
                    });
                }
            });
            server.start(InetAddress.getLoopbackAddress(), 0);
            PreferenceUtil.setString(app, "pre_websocket_url", "http://127.0.0.1:" + server.getPort() + "/socket.io/");
            PersistentSocketConnection connection = new PersistentSocketConnection(app);
            connection.setUserId(7);
            connection.create();

            assertTrue("no event", LoopbackBackend.awaitMain(() -> !received.isEmpty()));
            assertEquals("unbind", received.get(0).getName());
            connection.destroy();
        }
    }
}
