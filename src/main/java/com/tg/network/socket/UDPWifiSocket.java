/*
 * Binds its socket to the phone's Wi-Fi address on clientPort, pins it to the Wi-Fi network, and
 * broadcasts to 255.255.255.255. Because it stores the context, the Wi-Fi binding and the
 * ENETUNREACH restart in TGUDPSocket apply to it.
 */
package com.tg.network.socket;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.tg.appcommon.android.TGLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * 功能：UDP数据传输
 */
public class UDPWifiSocket extends TGUDPSocket {

    public UDPWifiSocket(Context context) {
        mContext = context;
        TGLog.i("UDPWifiSocket", "[UDPWifiSocket] new-instance");
    }

    @Override
    public InetAddress getBroadcastAddress() throws IOException {
        return InetAddress.getByName("255.255.255.255");
    }

    @Override
    public void startUDPSocket() {
        TGLog.i("UDPWifiSocket", "[startUDPSocket] client = " + client);
        if (client != null) return;
        try {
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            int ip = dhcpInfo.ipAddress;
            // The DhcpInfo int holds the first octet in its lowest byte. putInt writes big-endian,
            // and swapping bytes 0↔3 and 1↔2 reverses them. Example: 0x1701A8C0 → 17 01 A8 C0 → C0
            // A8 01 17, that is 192.168.1.23.
            ByteBuffer b = ByteBuffer.allocate(4);
            b.putInt(ip);
            byte temp;
            for (int i = 0; i < 2; i++) {
                temp = b.get(i);
                b.put(i, b.get(3 - i));
                b.put(3 - i, temp);
            }
            InetAddress inetAddress = InetAddress.getByAddress(b.array());
            client = new DatagramSocket(clientPort, inetAddress);
            // Runs after the socket exists, since bindClientToWifiNetwork returns early while
            // client is null.
            bindClientToWifiNetwork();
            if (null == receivePacket) {
                receivePacket = new DatagramPacket(receiveByte, BUFFER_LENGTH, inetAddress, clientPort);
            }
            startSocketThread();
        } catch (SocketException | UnknownHostException e) {
            TGLog.i("UDPWifiSocket", "[startUDPSocket] error = " + e);
        }
    }
}
