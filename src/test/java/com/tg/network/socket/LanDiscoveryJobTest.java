package com.tg.network.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;

import com.welveto.custom.base.UDPDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * LAN search: the search goes to the Wi-Fi subnet's broadcast address; replies on the loopback become
 * devices. The AP-direct socket reads replies the same way and skips a state it cannot read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanDiscoveryJobTest {

    @Test
    public void searchGoesToTheSubnetBroadcastAndAReplyBecomesADevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1, low byte first as the platform gives it
        dhcp.netmask = 0x00ffffff;   // 255.255.255.0 -> broadcast 127.0.0.255
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

        UDPLanSocket socket = new UDPLanSocket(app);
        assertEquals(InetAddress.getByName("127.0.0.255"), socket.getBroadcastAddress());

        int port;
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        LinkedBlockingQueue<UDPDevice> found = new LinkedBlockingQueue<>();
        socket.setClientPort(port);
        socket.setOnReceiveUDPSocketListener(found::add);
        socket.startUDPSocket();
        try (DatagramSocket camera = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            String reply = "REPLY * CTP/1.0\r\n-sn ABCDEF123456\r\n-state 0x1f\r\n-ip 192.168.1.9\r\n-p2pid P2P-1,extra\r\n";
            byte[] bad = "REPLY * CTP/1.0\r\n-sn SHORT\r\n-ip 10.0.0.1\r\n".getBytes(StandardCharsets.UTF_8);
            camera.send(new DatagramPacket(bad, bad.length, InetAddress.getLoopbackAddress(), port));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            camera.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));

            UDPDevice device = found.poll(5, TimeUnit.SECONDS);
            assertEquals("ABCDEF123456", device.sn);
            assertEquals(0x1f, device.state);
            assertEquals("192.168.1.9", device.ip);
            assertEquals("P2P-1", device.p2pid);
            assertTrue("a reply without a 12-character serial is dropped", found.isEmpty());
        } finally {
            socket.stopUDPSocket();
        }
    }

    @Test
    public void apDirectRepliesBecomeDevicesAndAnUnreadableStateIsSkipped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // the phone's address on the camera's hotspot: here the loopback
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        int port;
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        LinkedBlockingQueue<UDPDevice> found = new LinkedBlockingQueue<>();
        UDPWifiSocket socket = new UDPWifiSocket(app);
        socket.setClientPort(port);
        socket.setOnReceiveUDPSocketListener(found::add);
        socket.startUDPSocket();
        try (DatagramSocket camera = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            byte[] reply = "REPLY * CTP/1.0\r\n-sn ABCDEF654321\r\n-setwifi 1\r\n".getBytes(StandardCharsets.UTF_8);
            camera.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), port));
            UDPDevice device = found.poll(5, TimeUnit.SECONDS);
            assertEquals("ABCDEF654321", device.sn);
            assertEquals("1", device.setwifi);

            byte[] bad = "REPLY * CTP/1.0\r\n-sn ABCDEF654321\r\n-state 0xZZ\r\n".getBytes(StandardCharsets.UTF_8);
            camera.send(new DatagramPacket(bad, bad.length, InetAddress.getLoopbackAddress(), port));
            UDPDevice unreadable = found.poll(5, TimeUnit.SECONDS);
            assertEquals("ABCDEF654321", unreadable.sn);
            assertEquals(0, unreadable.state);
            assertTrue(socket.isSocketStarted());
        } finally {
            socket.stopUDPSocket();
        }
    }
}
