package com.norrator.icam365;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.tg.network.socket.TGUDPSocket;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/**
 * A LAN of one: the Wi-Fi's DHCP answer puts the phone on 127.0.0.1 with a full netmask, so the
 * app's search "broadcast" stays on loopback, and a camera's reply is sent from here.
 */
public final class LoopbackLan {
    private LoopbackLan() {
    }

    public static void join() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 127 | 1 << 24; // 127.0.0.1, low octet first as Android stores it
        dhcp.netmask = -1;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** A camera's answer to the search, as the app's UDP sockets parse it. */
    public static void reply(String sn, String ip) throws java.io.IOException {
        String text = "REPLY * CTP/1.0\r\n-sn " + sn + "\r\n-state 0x1\r\n-ip " + ip + "\r\n-p2pid " + sn + "\r\n";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(),
                    TGUDPSocket.DEFAULT_CLIENT_PORT));
        }
    }
}
