package com.brirolin.module.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
}
