/*
 * Discovers devices on the current Wi-Fi subnet. The broadcast address is computed from the DHCP
 * address and netmask, and the socket listens on clientPort on all local addresses. receiveMessage
 * repeats the base parsing, but its try covers only receive. mContext is never set here, so Wi-Fi
 * binding and the ENETUNREACH restart in TGUDPSocket are skipped.
 */
package com.tg.network.socket;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.welveto.custom.base.UDPDevice;
import com.tg.appcommon.android.TGLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UDPLanSocket extends TGUDPSocket {

    public final WifiManager wifiManager;

    public UDPLanSocket(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public InetAddress getBroadcastAddress() throws IOException {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        // Without DHCP info there is no subnet to compute from, so null is returned.
        if (dhcpInfo == null) {
            Log.d("UDPLanSocket", "Could not get dhcp info");
            return null;
        }

        int ipAddress = dhcpInfo.ipAddress;
        int netmask = dhcpInfo.netmask;
        int broadcast = ipAddress & netmask | ~netmask; // 计算广播地址

        // 将广播地址转换为字节数组
        byte[] bytes = new byte[4];
        for (int i = 0; i < bytes.length; i++) {
            // The lowest byte becomes the first octet, so 0xFF01A8C0 yields C0 A8 01 FF, that is
            // 192.168.1.255.
            bytes[i] = (byte) (broadcast >> (i * 8) & 0xFF);
        }

        return InetAddress.getByAddress(bytes);
    }

    @Override
    public void startUDPSocket() {
        // Returns at once when a socket exists, so repeated calls do not open a second socket or
        // thread.
        if (client != null) return;
        try {
            // Bound to clientPort on every local address; setBroadcast is needed before sending to
            // a broadcast address.
            client = new DatagramSocket(clientPort);
            client.setBroadcast(true);
            // stopUDPSocket nulls it, so each restart gets a new packet over receiveByte.
            if (null == receivePacket) {
                receivePacket = new DatagramPacket(receiveByte, BUFFER_LENGTH);
            }
            startSocketThread();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only IOException from receive() ends the thread here. A non-hex -state is skipped and the
     * rest of the reply is still parsed.
     */
    @Override
    public void receiveMessage() {
        // 接收
        while (isThreadRunning) {
            try {
                if (client != null && !client.isClosed()) {
                    client.receive(receivePacket);
                }
                // The time is stamped before parsing, so any datagram, reply or not, counts as
                // activity for the heartbeat.
                lastReceiveTime = System.currentTimeMillis();
            } catch (IOException e) {
                TGLog.e("UDPLanSocket", "UDP数据包接收失败！线程停止");
                stopUDPSocket();
                e.printStackTrace();
                return;
            }
            if (receivePacket != null && receivePacket.getLength() != 0) {
                String receiveMessage = new String(receivePacket.getData(), 0, receivePacket.getLength());
                TGLog.d(receiveMessage);
                if (receiveMessage.contains("REPLY * CTP/1.0")) {
                    receiveMessage = receiveMessage.replace("REPLY * CTP/1.0\r\n", "");
                    String[] paramsArr = receiveMessage.split("\r\n");
                    Log.d("UDPLanSocket", receiveMessage);
                    UDPDevice device = new UDPDevice();
                    for (String param : paramsArr) {
                        if (param.contains("-sn")) {
                            String sn = param.replace("-sn", "").trim();
                            // An sn that is not 12 characters breaks out and drops the remaining
                            // lines; with no sn set the reply is not reported.
                            if (!TextUtils.isEmpty(sn) && sn.length() == 12) {
                                device.sn = sn;
                            } else {
                                break;
                            }
                        } else if (param.contains("-state")) {
                            // "-state 0x1F" becomes "1F" and parses as 31 in base 16.
                            String state = param.replace("-state", "").replace("0x", "").trim();
                            if (!TextUtils.isEmpty(state)) {
                                try {
                                    device.state = Integer.parseInt(state, 16);
                                } catch (NumberFormatException e) {
                                    TGLog.e("UDPLanSocket", "invalid state: " + state);
                                }
                            }
                        } else if (param.contains("-ip")) {
                            String ip = param.replace("-ip", "").trim();
                            if (!TextUtils.isEmpty(ip)) {
                                device.ip = ip;
                            }
                        } else if (param.contains("-p2pid")) {
                            String p2pid = param.replace("-p2pid", "").trim();
                            if (!TextUtils.isEmpty(p2pid)) {
                                // "AB12,cd" keeps "AB12"; a leading comma gives index 0 and keeps
                                // the whole value.
                                int index = p2pid.indexOf(",");
                                if (index > 0) {
                                    p2pid = p2pid.substring(0, index);
                                }
                                device.p2pid = p2pid;
                            }
                        } else if (param.contains("-setwifi")) {
                            String setwifi = param.replace("-setwifi", "").trim();
                            if (!TextUtils.isEmpty(setwifi)) {
                                device.setwifi = setwifi;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(device.sn)) {
                        if (onReceiveUDPSocketListener != null) {
                            onReceiveUDPSocketListener.onReceive(device);
                        }
                    }
                }

                if (receivePacket != null) {
                    // Restores the full 1024-byte length that receive shortened to the last
                    // datagram's size.
                    receivePacket.setLength(BUFFER_LENGTH);
                }
            }
        }
        TGLog.e("UDPLanSocket", "UDP数据包接收失败！线程停止");

    }

}
