/*
 * Finds cameras on the local network over UDP by broadcasting a text search and turning each
 * well-formed reply into a UDPDevice for a listener. UDPLanSocket and UDPWifiSocket open the
 * socket and create receivePacket in startUDPSocket, then call startSocketThread. That starts a
 * receive thread running receiveMessage and a heartbeat timer that reads lastReceiveTime and
 * resends the search after silence. Sends go through a thread pool. stopUDPSocket clears the flag,
 * closes the socket and stops the timer, after which startUDPSocket can build a fresh one.
 */
package com.tg.network.socket;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;
import android.util.Log;

import com.welveto.custom.base.UDPDevice;
import com.brirolin.base.toolkit.NetworkBindingUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.appcommon.android.TGLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 功能：UDP数据传输
 */
public abstract class TGUDPSocket {

    public static final int AP_CLIENT_PORT = 7997;

    /**
     * Used as clientPort unless setClientPort is called; the subclasses bind this port locally and
     * also send the broadcast to it.
     */
    public static final int DEFAULT_CLIENT_PORT = 7998;

    protected static final int BUFFER_LENGTH = 1024;

    protected static final long HEARTBEAT_MESSAGE_DURATION = 10_000;

    /**
     * 10 000 ms × 12 = 120 000 ms of silence before the heartbeat treats the peer as offline.
     */
    protected static final long TIME_OUT = HEARTBEAT_MESSAGE_DURATION * 12;

    /**
     * 获取局域网内的摄像机
     */
    protected static final String search = "SEARCH * CTP/1.0\r\n\r\n";

    /**
     * UDPWifiSocket sets this in its constructor and UDPLanSocket leaves it null. While it is
     * null, bindClientToWifiNetwork returns at once and sendPacket does not restart after
     * ENETUNREACH.
     */
    protected Context mContext;
    /**
     * 发送UDP的client
     */
    protected DatagramSocket client;
    /**
     * 服务端的端口
     */
    protected int clientPort = DEFAULT_CLIENT_PORT;

    protected HeartbeatTimer timer;
    /**
     * 接收消息的缓冲区
     */
    protected final byte[] receiveByte = new byte[BUFFER_LENGTH];

    protected DatagramPacket receivePacket;
    /**
     * 线程是否运行标志，运行：true
     */
    protected boolean isThreadRunning = false;
    /**
     * 接收UDP的线程
     */
    protected Thread clientThread;

    /**
     * Written by the receive thread after each receive and by the heartbeat listener on timeout;
     * the heartbeat measures silence from it.
     */
    protected long lastReceiveTime = System.currentTimeMillis();

    protected OnReceiveUDPSocketListener onReceiveUDPSocketListener;

    public abstract void startUDPSocket();

    public abstract InetAddress getBroadcastAddress() throws IOException;

    public void setOnReceiveUDPSocketListener(OnReceiveUDPSocketListener onReceiveUDPSocketListener) {
        this.onReceiveUDPSocketListener = onReceiveUDPSocketListener;
    }

    public void setClientPort(int clientPort) {
        this.clientPort = clientPort;
    }

    /**
     * 发送广播
     */
    public void startSearchDevice() {
        sendMessage(search);
    }

    /**
     * Tries the active Wi-Fi network, then requests one with a 5 000 ms wait. Any Throwable is
     * logged and swallowed.
     */
    public void bindClientToWifiNetwork() {
        if (null == client || mContext == null) return;
        try {
            Network network = NetworkBindingUtil.activeWifiNetwork(mContext);
            if (null == network) {
                network = NetworkBindingUtil.requestWifiNetwork(mContext, 5_000L);
            }
            if (null == network) {
                TGLog.i("TGUDPSocket", "[bindClientToWifiNetwork] wifi network unavailable");
                return;
            }
            network.bindSocket(client);
            TGLog.i("TGUDPSocket", "[bindClientToWifiNetwork] success");
        } catch (Throwable e) {
            TGLog.i("TGUDPSocket", "[bindClientToWifiNetwork] error = " + e);
        }
    }

    public boolean isSocketStarted() {
        return client != null && !client.isClosed();
    }

    public static void setCameraUseWifiData(Context context) {
        TGLog.i("TGUDPSocket", "[setCameraUseWifiData] release process binding only.");
        NetworkBindingUtil.releaseProcessNetworkBinding(context);
    }

    /**
     * Returns at once; the send and its error handling run on a pool thread, never on the caller's
     * thread.
     */
    public void sendMessage(String message) {
        TGThreadPool.execute(() -> sendPacket(message));
    }

    /**
     * The flag is set before start() so the new thread's loop does not exit at once; the timer
     * gets 1000 ms for both arguments.
     */
    public void startSocketThread() {
        TGLog.i("TGUDPSocket", "[startSocketThread] ");
        clientThread = new Thread(new ReceiveRunnable(this));
        isThreadRunning = true;
        clientThread.start();
        timer = new HeartbeatTimer();
        timer.setOnScheduleListener(new HeartbeatScheduleListener(this));
        timer.startTimer(1000L, 1000L);
    }

    /**
     * Loops until isThreadRunning is cleared. receive blocks until a datagram arrives, and a reply
     * is parsed only if it contains the CTP REPLY header.
     */
    public void receiveMessage() {
        while (isThreadRunning) {
            try {
                if (client != null && !client.isClosed()) {
                    client.receive(receivePacket);
                }
                lastReceiveTime = System.currentTimeMillis();
                if (receivePacket != null && receivePacket.getLength() != 0) {
                    String receiveMessage = new String(receivePacket.getData(), 0, receivePacket.getLength());
                    TGLog.i("TGUDPSocket", "receiveMessage  = " + receiveMessage);
                    if (receiveMessage.contains("REPLY * CTP/1.0")) {
                        receiveMessage = receiveMessage.replace("REPLY * CTP/1.0\r\n", "");
                        String[] paramsArr = receiveMessage.split("\r\n");
                        Log.d("TGUDPSocket", receiveMessage);
                        UDPDevice device = new UDPDevice();
                        for (String param : paramsArr) {
                            if (param.contains("-sn")) {
                                String sn = param.replace("-sn", "").trim();
                                // A serial number must be exactly 12 characters. Anything else
                                // breaks the loop, so later lines are ignored, and if no sn was
                                // set no device is reported.
                                if (!TextUtils.isEmpty(sn) && sn.length() == 12) {
                                    device.sn = sn;
                                } else {
                                    break;
                                }
                            } else if (param.contains("-state")) {
                                String state = param.replace("-state", "").replace("0x", "").trim();
                                if (!TextUtils.isEmpty(state)) {
                                    // The value is read as hex after "0x" is stripped. A non-hex
                                    // value leaves the state unset.
                                    try {
                                        device.state = Integer.parseInt(state, 16);
                                    } catch (NumberFormatException ignored) {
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
                                    // Only text before the first comma is kept: "ABC123,xyz"
                                    // becomes "ABC123". A leading comma gives index 0, so the
                                    // value is kept whole.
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
                        TGLog.i("TGUDPSocket", "[receiveMessage] device = " + device);
                        // A device is reported only with a parsed sn, and the listener runs on
                        // this receive thread.
                        if (!TextUtils.isEmpty(device.sn)) {
                            if (onReceiveUDPSocketListener != null) {
                                onReceiveUDPSocketListener.onReceive(device);
                            }
                        }
                    }
                    if (receivePacket != null) {
                        // receive shrinks the packet length to the last datagram's size; resetting
                        // it to 1024 lets the next, possibly longer, datagram fit.
                        receivePacket.setLength(BUFFER_LENGTH);
                    }
                }
            } catch (Exception e) {
                TGLog.e("TGUDPSocket", "UDP数据包接收失败！线程停止 " + e);
                // Any other failure closes the socket and ends this thread.
                stopUDPSocket();
                e.printStackTrace();
                return;
            }
        }
        TGLog.e("TGUDPSocket", "UDP数据包接收失败！线程停止");
    }

    public final void sendPacket(String message) {
        try {
            // 创建一个数据包对象并指定发送端口和IP地址
            DatagramPacket packet = new DatagramPacket(message.getBytes(), message.length(), getBroadcastAddress(), clientPort);
            // 发送数据包
            if (client != null) {
                client.send(packet);
                TGLog.i("TGUDPSocket", "发送请求 message = " + message);
                TGLog.i("TGUDPSocket", "发送请求 clientPort = " + clientPort);
            } else {
                TGLog.i("TGUDPSocket", "[sendMessage] ignore, client is null");
            }
        } catch (IOException e) {
            TGLog.i("TGUDPSocket", "发送请求 e = " + e);
            // Only an unreachable-network error with a context set leads to a restart: stop, join
            // the old receive thread, start a new socket, and search again.
            if (e.getMessage() != null && e.getMessage().contains("ENETUNREACH") && mContext != null) {
                TGLog.i("TGUDPSocket", "[sendMessage] Network is unreachable, restart socket with wifi network.");
                // Captured before stopping because startUDPSocket replaces clientThread.
                Thread oldThread = clientThread;
                stopUDPSocket();
                // Joining lets the old loop exit before startSocketThread sets isThreadRunning
                // back to true; otherwise the old thread could see true and keep running beside
                // the new one. The current-thread check avoids joining itself.
                if (oldThread != null && oldThread != Thread.currentThread()) {
                    try {
                        oldThread.join();
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
                startUDPSocket();
                startSearchDevice();
            }
            e.printStackTrace();
        }
    }

    /**
     * 停止接收数据包，线程停止，断开UDP连接， 并释放资源
     */
    public void stopUDPSocket() {
        TGLog.i("TGUDPSocket", "[stopUDPSocket] ");
        // With the flag cleared, the loop ends at its next check; closing the socket below makes a
        // blocked receive throw, which ends the loop through its catch.
        isThreadRunning = false;
        receivePacket = null;
        if (clientThread != null) {
            clientThread.interrupt();
        }
        TGLog.i("TGUDPSocket", "[closeClient] ");
        if (client != null) {
            client.close();
            client = null;
        }
        TGLog.i("TGUDPSocket", "[exitTimer] ");
        if (timer != null) {
            timer.exit();
        }
        NetworkBindingUtil.releaseProcessNetworkBinding(mContext);
    }

    /**
     * Called on the receive thread for each reply that carries a valid sn.
     */
    public interface OnReceiveUDPSocketListener {
        /**
         * 当UDP返回数据的监听
         */
        void onReceive(UDPDevice device);
    }
}
