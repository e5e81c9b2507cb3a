/*
 * Runs a single shared flow that joins a device's Wi-Fi hotspot, finds the device over UDP, opens
 * a camera session to it and sends account and bind data, then reports the result through
 * Callback. A caller sets account info and a callback, then calls connectWifi. A direct SSID match
 * or the Wi-Fi broadcast leads to startSearch, and a UDP reply or a 3-second fallback leads to
 * startCamera. The camera listener moves the shared state field from CONNECTING to
 * WAITING_RESPONSE to BOUND, or retries and fails. Delayed UI-thread tasks act only if the state
 * they expect still holds, and reset clears the flow between attempts.
 */
package com.brirolin.module.add.configure;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.feature.binding.statistics.DeviceBindingStatistics;
import com.brirolin.iot.core.data.statistics.BindingMessageCode;
import com.brirolin.iot.core.data.statistics.MessageCode;
import com.brirolin.module.add.wifi.DeviceWiFiConfiguration;
import com.brirolin.module.camera.webrtc.WebrtcCamera;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.brirolin.module.socket.PersistentConnection;
import com.brirolin.module.socket.SocketIoManager;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.appcommon.android.WifiBroadcastReceiver;
import com.tg.appcommon.android.WifiBroadcastReceiverHelper;
import com.tg.data.media.OnICameraListener;
import com.tg.network.socket.TGUDPSocket;
import com.tg.network.socket.UDPWifiSocket;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class NetworkConfigureWithP2P {

    private static final String TAG = "AddWifiDeviceHelper";
    /**
     * Delay after which onWifiConnectTimeout fails the flow if it is still idle, meaning no search
     * has started on the hotspot.
     */
    public static final long WIFI_CONNECT_TIMEOUT_MS = 40000L;
    private static final long P2P_TIMEOUT_MS = 200_000L;

    /**
     * Values held in state; callbacks and delayed tasks compare against them so only the step that
     * still matches runs. STATE_CONFIG_SUCCESS is the same value as STATE_BOUND, and
     * STATE_WIFI_FAILED is the only negative one.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SEARCHING = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_WAITING_RESPONSE = 3;
    public static final int STATE_BOUND = 4;
    public static final int STATE_P2P_FAILED = 5;
    /** 配置设备网络 (SETWIFI) 超时/失败 */
    public static final int STATE_CONFIG_FAILED = 6;
    public static final int STATE_CONFIG_SUCCESS = STATE_BOUND;
    public static final int STATE_WIFI_FAILED = -1;

    /**
     * Written by the UDP, camera and timer paths; each path advances it, and a path whose expected
     * state has already passed does nothing.
     */
    private int state = STATE_IDLE;
    /** 连接使用的 P2P ID */
    private String p2pId = "BRIROLIN-000500-CYEEJ";
    /** 是否处于重连状态 */
    private boolean reconnecting = false;
    /**
     * Set when the hotspot is rejoined after repeated camera failures; once set, the next failure
     * ends the flow with STATE_P2P_FAILED. Only reset clears it.
     */
    private boolean p2pStarted = false;
    private long bindStartTime = 0L;
    private final WifiBroadcastReceiverHelper wifiReceiverHelper = new WifiBroadcastReceiverHelper();
    /**
     * Created on the first search and kept by reset, which only stops it, so its reply listener is
     * attached once.
     */
    private TGUDPSocket udpSocket;
    private Camera camera;
    /**
     * Set by setAccountInfo to cameraListenerImpl and registered on each camera that startCamera
     * builds, so setAccountInfo must come before the search.
     */
    private OnICameraListener cameraListener;
    private Callback callback;
    private String wifiSsid;
    private String wifiPassword;
    private String wifiCipher;
    private String accountName;
    private String accountToken;
    /**
     * Filled from the UDP reply; when present it takes priority over the SSID in getDeviceId.
     */
    private String deviceSn;
    /**
     * Kept only for WebRTC replies; set to empty for others.
     */
    private String deviceIp;
    private int userId;
    private String bindToken;

    /**
     * Chosen per UDP reply: true when the reply's setwifi field contains "tgwebrtc". It selects
     * WebrtcCamera over Cs2Camera and decides whether the local socket service is launched and
     * later destroyed.
     */
    private boolean webrtcMode = false;

    /**
     * Guards traceLog so that additions from camera callbacks and timers do not interleave with
     * the clear in reset.
     */
    private final Object lock = new Object();
    /**
     * 绑定流程日志追踪。
     * 使用 LinkedHashSet 去重并保持顺序。
     */
    private final LinkedHashSet<String> traceLog = new LinkedHashSet<>();

    /** 防止在一次绑定流程里重复调用失败埋点 */
    private volatile boolean bindFailureReported = false;

    /**
     * Holds the single instance, built on the first getInstance or startConfig call under JVM
     * class-initialization rules; the constructor registers the Wi-Fi receiver at that moment.
     */
    private static class InstanceHolder {
        private static final NetworkConfigureWithP2P INSTANCE = new NetworkConfigureWithP2P();

        static NetworkConfigureWithP2P get() {
            return INSTANCE;
        }
    }

    public static NetworkConfigureWithP2P getInstance() {
        return InstanceHolder.get();
    }

    private NetworkConfigureWithP2P() {
        registerWifiReceiver();
    }

    /**
     * Calls setAccountInfo, setCallback and connectWifi on the singleton in that order. The
     * bindToken passed here becomes p2pId, not the bindToken field.
     */
    @Deprecated
    public static void startConfig(int userId, String wifiSsid, String wifiPassword, String wifiCipher, String accountName, String accountToken, String bindToken, Callback callback) {
        InstanceHolder.get().setAccountInfo(accountName, accountToken, bindToken, userId);
        InstanceHolder.get().setCallback(callback);
        InstanceHolder.get().connectWifi(wifiSsid, wifiPassword, wifiCipher);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setBindToken(String bindToken) {
        this.bindToken = bindToken;
    }

    /**
     * Returns the singleton to idle between attempts. It clears credentials, device ids, callback,
     * trace and the failure flag, and tears down the local socket service if WebRTC mode was on.
     */
    public void reset() {
        // The listener is unregistered and the camera disconnected before the reference is
        // dropped, so the old camera stops connecting and calling back into this flow.
        if (camera != null) {
            camera.unregisterICameraListener(cameraListener);
            camera.disconnect();
        }
        // A search fallback still pending finds the flow idle and starts no camera.
        state = STATE_IDLE;
        this.reconnecting = false;

        this.accountName = null;
        this.accountToken = null;
        this.wifiSsid = null;
        this.deviceSn = null;
        this.deviceIp = null;
        this.camera = null;
        this.bindToken = null;
        this.bindStartTime = 0L;
        this.p2pStarted = false;
        this.p2pId = "BRIROLIN-000500-CYEEJ";
        this.cameraListener = null;
        this.callback = null;
        synchronized (lock) {
            this.traceLog.clear();
        }
        this.bindFailureReported = false;
        // Checked before webrtcMode is cleared below, because only a WebRTC flow launched the
        // local service.
        if (webrtcMode) {
            SocketIoManager.destroyLocalService(GlobalApplicationContext.application());
        }
        // Errors while stopping the socket are swallowed, so reset still reaches the line that
        // clears webrtcMode.
        try {
            stopUdpSearch();
        } catch (Throwable ignore) {

        }
        webrtcMode = false;
    }

    /**
     * Prefers the serial from the UDP reply. Otherwise it removes the AICAM_ or Dashcam_ text from
     * the hotspot SSID; for example "AICAM_AB12" gives "AB12". Other SSIDs are used whole, and a
     * missing SSID gives an empty id.
     */
    private String getDeviceId() {

        if (!TextUtils.isEmpty(deviceSn)) {
            return deviceSn;
        }

        if (TextUtils.isEmpty(wifiSsid)) {
            return "";
        }

        if (wifiSsid.startsWith("AICAM_")) {
            return wifiSsid.replace("AICAM_", "");
        }

        if (wifiSsid.startsWith("Dashcam_")) {
            return wifiSsid.replace("Dashcam_", "");
        }

        return wifiSsid;
    }

    /**
     * Besides storing the account, it picks p2pId: a non-empty bindToken argument becomes the P2P
     * id, otherwise the default is used. It also installs cameraListenerImpl for startCamera to
     * register.
     */
    public void setAccountInfo(String accountName, String accountToken, String bindToken, int userId) {
        this.accountName = accountName;
        this.accountToken = accountToken;
        this.userId = userId;
        if (!TextUtils.isEmpty(bindToken)) {
            this.p2pId = bindToken;
        } else {
            this.p2pId = "BRIROLIN-000500-CYEEJ";
        }
        setCameraListener(cameraListenerImpl);
    }

    /**
     * If the phone is already on the target SSID, the search starts at once. Otherwise the scanner
     * is asked to join the hotspot, passing password and cipher only when both are given, and the
     * 40-second timeout is armed. Completion of the join then arrives through handleWifiConnected.
     */
    public void connectWifi(String wifiSsid, String wifiPassword, String wifiCipher) {
        this.wifiCipher = wifiCipher;
        this.wifiPassword = wifiPassword;
        registerWifiReceiver();
        WifiManager wifiManager = (WifiManager) GlobalApplicationContext.application().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String curWifi = wifiInfo.getSSID();
        // The SSID is reported wrapped in double quotes, which are stripped so it can be compared
        // with the plain name; a quoted "Cam1" becomes Cam1. The length check leaves a bare pair
        // of quotes untouched.
        if (curWifi.length() > 2 && curWifi.startsWith("\"") && curWifi.endsWith("\"")) {
            curWifi = curWifi.substring(1, curWifi.length() - 1);
        }
        TGLog.i(TAG, "connectWifi: curWifi = " + curWifi + ", wifi = " + wifiSsid);
        this.wifiSsid = wifiSsid;
        if (!TextUtils.isEmpty(curWifi) && TextUtils.equals(curWifi, wifiSsid)) {
            TGLog.i(TAG, "initSearch");
            startSearch();
        } else {
            TGLog.i(TAG, "connectWifi: should add wifi");
            // Idle marks that no search has begun; onWifiConnectTimeout acts only while this
            // holds.
            state = STATE_IDLE;
            if (!TextUtils.isEmpty(wifiPassword) && !TextUtils.isEmpty(wifiCipher)) {
                WiFiScanManager.scanner().addCameraWifiImpl(wifiSsid, wifiPassword, GlobalApplicationContext.application(), true, TGWifiUtil.getWifiCipher(wifiCipher));
            } else {
                WiFiScanManager.scanner().addCameraWifi(wifiSsid, GlobalApplicationContext.application());
            }
            TGThreadPool.executeOnUiThreadDelayed(this::onWifiConnectTimeout, WIFI_CONNECT_TIMEOUT_MS);
        }
    }

    /**
     * Runs 40 s after a join request and does nothing if the search has started. Otherwise it
     * marks the Wi-Fi failure; when a callback is set, it also unregisters the receiver, records
     * the failure once and calls onFailed with code 4.
     */
    private void onWifiConnectTimeout() {
        if (state == STATE_IDLE) {
            state = STATE_WIFI_FAILED;
            if (callback != null) {
                wifiReceiverHelper.unregisterReceiver(GlobalApplicationContext.application());
                addTrace("connect_wifi_timeout");
                reportBindingFailure(BindingMessageCode.ERROR_820004);
                callback.onFailed(4, "connect wifi fail");
            }
        }
    }

    /**
     * Registers the receiver and replaces its listener; only onWifiConnected moves the flow
     * forward, while the other events are just logged.
     */
    private void registerWifiReceiver() {
        wifiReceiverHelper.registerReceiver(GlobalApplicationContext.application());
        wifiReceiverHelper.setReceiverListener(new WifiBroadcastReceiver.WifiBroadcastReceiverListener() {
            @Override
            public void onWifiListChanged() {
                TGLog.i(TAG, "onWifiListChanged");
            }

            @Override
            public void onWifiConnected() {
                TGLog.i(TAG, "onWifiConnected");
                handleWifiConnected();
            }

            @Override
            public void onUnavailable() {
                TGLog.i(TAG, "onUnavailable");
            }
        });
    }

    /**
     * Starts the search only when the newly joined network is the SSID stored by connectWifi, so
     * joining any other network is ignored.
     */
    private void handleWifiConnected() {
        WifiManager wifiManager = (WifiManager) GlobalApplicationContext.application().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifi = wifiInfo.getSSID();
        if (wifi.length() > 2 && wifi.startsWith("\"") && wifi.endsWith("\"")) {
            wifi = wifi.substring(1, wifi.length() - 1);
        }
        TGLog.i(TAG, "wifiConnected wifi = " + wifi);
        if (!TextUtils.isEmpty(wifi) && wifi.equals(wifiSsid)) {
            startSearch();
        }
    }

    /**
     * The first call creates the UDP socket on client port 7997 with a reply listener, and later
     * calls reuse it. A reply records the device's serial, P2P id and mode, stops the search and
     * posts onCameraStartDelayed to the UI thread.
     */
    private void startSearch() {
        TGLog.i(TAG, "initSearch udpSocket = " + udpSocket);
        if (udpSocket == null) {
            udpSocket = new UDPWifiSocket(GlobalApplicationContext.application());
            udpSocket.setClientPort(7997);
            udpSocket.setOnReceiveUDPSocketListener((device) -> {
                // Reset on every reply, so a non-WebRTC reply clears a WebRTC mode set by an
                // earlier one.
                webrtcMode = false;
                deviceSn = device.sn;
                p2pId = device.p2pid;
                if (!TextUtils.isEmpty(device.setwifi)
                        && device.setwifi.contains("tgwebrtc")) {
                    webrtcMode = true;
                    deviceIp = device.ip;
                } else {
                    deviceIp = "";
                }

                TGLog.i(TAG, "OnReceiveUDPSocketLister sn = " + deviceSn + ", ip = " + deviceIp);
                TGLog.i(TAG, "OnReceiveUDPSocketLister p2pid = " + p2pId);
                TGLog.i(TAG, "OnReceiveUDPSocketLister device = " + JSON.toJSONString(device));
                TGLog.i(TAG, "OnReceiveUDPSocketLister mState = " + state);
                stopUdpSearch();
                // Copies the new P2P id into a camera that already exists at reply time.
                if (camera != null) {
                    camera.p2pid = device.p2pid;
                }
                TGThreadPool.executeOnUiThread(this::onCameraStartDelayed);
            });
        }
        startUdpSearch();
    }

    /**
     * Guarded so a repeated call while searching neither restarts the socket nor schedules a
     * second fallback. After 3 s, onSearchDelayed starts the camera with whatever id is known if
     * no reply has moved the state on.
     */
    private void startUdpSearch() {
        TGLog.i(TAG, "search: " + state);
        if (state != STATE_SEARCHING) {
            state = STATE_SEARCHING;
            udpSocket.startUDPSocket();
            udpSocket.startSearchDevice();
            TGThreadPool.executeOnUiThreadDelayed(this::onSearchDelayed, 3000L);
        }
    }

    private void stopUdpSearch() {
        if (udpSocket != null) {
            udpSocket.stopUDPSocket();
        }
    }

    /**
     * Runs on the UI thread after a UDP reply. Whichever of this and onSearchDelayed runs first
     * moves state to CONNECTING, so the other one does nothing.
     */
    private void onCameraStartDelayed() {
        if (state == STATE_SEARCHING) {
            startCamera();
        }
    }

    private void onSearchDelayed() {
        if (state == STATE_SEARCHING) {
            TGLog.i(TAG, "search getWifiListFormP2p mState = " + state);
            startCamera();
        }
    }

    /**
     * Builds the camera for the current mode and connects it. Both camera types take their id from
     * getDeviceId, and Cs2Camera also takes p2pId. In WebRTC mode the local socket service is
     * pointed at deviceIp, which falls back to a fixed address when the reply gave none.
     */
    private void startCamera() {
        state = STATE_CONNECTING;
        // A reconnect replaces the camera: the previous one stops calling back and connecting.
        if (camera != null) {
            camera.unregisterICameraListener(cameraListener);
            camera.disconnect();
        }
        String deviceId = getDeviceId();
        if (webrtcMode) {
            camera = new WebrtcCamera(String.valueOf(userId),
                    deviceId,
                    "icam365",
                    "12345",
                    "");
            if (TextUtils.isEmpty(deviceIp)) {
                deviceIp = "192.168.200.1";
            }
            PersistentConnection.setLocalDeviceIp(deviceIp);
            SocketIoManager.launchLocalService(GlobalApplicationContext.application());
            TGLog.i(TAG, "WebrtcCamera getWifiListFormP2p deviceId = " + deviceId + ", ap = " + this.wifiSsid + ", ip = " + deviceIp+ "  ->>> :" + this.p2pId);
        } else {
            camera = new Cs2Camera(deviceId, p2pId, "icam365", "12345");
            TGLog.i(TAG, "Cs2Camera getWifiListFormP2p deviceId = " + deviceId + ", ap = " + wifiSsid + "  ->>> :" + p2pId);
        }
        // Camera message codes go into the trace, so a later failure record carries them.
        camera.onMessageCodeCallback = this::reportMessageCode;
        camera.registerICameraListener(cameraListener);
        camera.enableLanSearch();
        camera.connect();
    }

    public void setCameraListener(OnICameraListener listener) {
        cameraListener = listener;
    }

    /**
     * Empty events are dropped; for example, connect_state=8 reported twice is kept once, at its
     * first position.
     */
    private void addTrace(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        synchronized (lock) {
            traceLog.add(event);
        }
    }

    private String buildTraceMessage(String message) {
        StringBuilder builder = new StringBuilder();
        builder.append(message == null ? "" : message);
        synchronized (lock) {
            if (!traceLog.isEmpty()) {
                builder.append(" | trace=");
                Iterator<String> iterator = traceLog.iterator();
                boolean first = true;
                while (iterator.hasNext()) {
                    String event = iterator.next();
                    if (!first) {
                        builder.append(" ; ");
                    }
                    builder.append(event);
                    first = false;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Formats the code as its number followed by the enum name in parentheses.
     */
    private void reportMessageCode(MessageCode messageCode) {
        if (messageCode == null) {
            return;
        }
        addTrace("message_code=" + messageCode.getCode() + "(" + messageCode.name() + ")");
    }

    /**
     * Records and reports only the first failure of a flow; later calls return early until reset
     * clears bindFailureReported.
     */
    private void reportBindingFailure(BindingMessageCode code) {
        if (bindFailureReported) {
            return;
        }
        bindFailureReported = true;
        addTrace("binding_code=" + code.getCode());
        DeviceBindingStatistics.reportBindFailed(wifiSsid, "热点添加", code);
    }

    /**
     * Drives the camera phase. Connect state 2 sends the account payload and arms a 3-second
     * timeout; IO data of type 32775 completes the flow; states 3 and 8 start the retry sequence.
     */
    private final OnICameraListener cameraListenerImpl = new OnICameraListener() {

        @Override
        public void receiveIOCtrlData(int type, byte[] data) {
            TGLog.i(TAG, "receiveIOCtrlData: type = " + type);
            // Handed to the UI thread, so state and callback are read there as the timers read
            // them.
            if (type == 32775) {
                TGLog.i(TAG, "receiveIOCtrlData: IOTYPE_USEREX_IPCAM_APLINK_SETWIFI_RESP");
                TGThreadPool.executeOnUiThread(this::onSetWifiResponse);
            }
        }

        private void onSetWifiResponse() {
            // For a Cs2Camera, LAN search is disabled before success is checked, whatever the
            // state.
            if (camera instanceof Cs2Camera) {
                ((Cs2Camera) camera).disableLanSearch("123456");
            }
            // Success is delivered, and the state set to BOUND, only while a callback is set and
            // the flow is still waiting for the response.
            if (callback != null && state == STATE_WAITING_RESPONSE) {
                TGLog.i(TAG, "receiveIOCtrlData: IOTYPE_USEREX_IPCAM_APLINK_SETWIFI_RESP notify success");
                state = STATE_BOUND;
                wifiReceiverHelper.unregisterReceiver(GlobalApplicationContext.application());
                // Builds the string passed to onSuccess from the account name, token, user id and
                // the bind token set when the camera connected.
                String config = DeviceWiFiConfiguration.createWiFiConfig(accountName, accountToken, String.valueOf(userId), bindToken);
                callback.onSuccess(config);
            }
        }

        @Override
        public void receiveUpdateConnectStates(final int state) {

            // The parameter shadows the outer state field, so the field is written through
            // NetworkConfigureWithP2P.this.state below.
            TGLog.i(TAG, "receiveUpdateConnectStates state = " + state);
            addTrace("connect_state=" + state);
            if (state == 2) {
                NetworkConfigureWithP2P.this.state = STATE_WAITING_RESPONSE;
                // A token is generated only when none is set, so one supplied through setBindToken
                // is sent unchanged.
                if (TextUtils.isEmpty(bindToken)) {
                    bindToken = DeviceWiFiConfiguration.createBindToken();
                }
                TGLog.i(TAG, "bindToken = " + bindToken + ", userid = " + userId);
                if (camera != null) {
                    camera.sendIOCtrl(32774, AVIOCTRLDEFs.EcpQrcodeContent.parseContent(accountName, accountToken, userId, bindToken));
                }
                // onConfigTimeout reads the outer state field and fails the flow if no response
                // has moved it past WAITING_RESPONSE within 3 s.
                TGThreadPool.getMainHandler().postDelayed(this::onConfigTimeout, 3000);
            } else if (state == 8 || state == 3) {
                // 先重连一次摄像头，再重新连接热点，仍失败则回调失败
                TGLog.i(TAG, "receiveUpdateConnectStates   === " + state + ", isReConnect = " + reconnecting);
                // The first failure reconnects the same camera and sets reconnecting only if a
                // camera exists. The second rejoins the hotspot and clears reconnecting, so the
                // new camera gets its own retry. Because p2pStarted stays set, any failure after
                // that ends the flow.
                if (!reconnecting) {
                    if (camera != null) {
                        camera.connect();
                        reconnecting = true;
                    }
                } else {
                    if (!p2pStarted) {
                        connectWifi(wifiSsid, wifiPassword, wifiCipher);
                        p2pStarted = true;
                        reconnecting = false;
                    } else {
                        if (callback != null) {
                            wifiReceiverHelper.unregisterReceiver(GlobalApplicationContext.application());
                            addTrace("connect_p2p_fail");
                            reportBindingFailure(BindingMessageCode.ERROR_820000);
                            callback.onFailed(STATE_P2P_FAILED, "connect p2p fail");
                        }
                    }
                }
            }
        }

        // Runs on the main handler and acts only while the state is still WAITING_RESPONSE and a
        // callback is set; otherwise the flow has already succeeded, failed or been reset.
        private void onConfigTimeout() {
            if (STATE_WAITING_RESPONSE == state && callback != null) {
                state = STATE_CONFIG_FAILED;
                wifiReceiverHelper.unregisterReceiver(GlobalApplicationContext.application());
                addTrace("config_network_timeout");
                reportBindingFailure(BindingMessageCode.ERROR_820004);
                callback.onFailed(STATE_CONFIG_FAILED, "config device network fail");
            }
        }


    };

    /**
     * Receives the flow's result; onFailed gets 4 for the Wi-Fi timeout, STATE_P2P_FAILED after
     * the retries run out, or STATE_CONFIG_FAILED for the response timeout.
     */
    public interface Callback {
        void onSuccess(String wifiConfig);

        void onFailed(int code, String msg);
    }
}
