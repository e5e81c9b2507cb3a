/*
 * Runs the add-camera flow through the camera's own Wi-Fi hotspot as one shared instance. setInfo
 * stores the home network credentials, connectWifi joins the device hotspot, a UDP search on port
 * 7997 learns the device p2pid, and a Cs2Camera session then sends the credentials. mState tracks
 * the stage, and each delayed timeout reports failure only if mState has not moved past its stage.
 * Results go to the TGDeviceListener: code 4 when the hotspot is not joined, 5 when the peer
 * connection fails twice, 6 when no config reply arrives, or success with the QR string. setInfo
 * is expected to run first, since it installs the camera listener and the receiver that reacts to
 * joining the hotspot.
 */
package com.tg.app.helper;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tg.app.TGDevice;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.camera.OnICameraListener;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.PreferenceUtil;
import com.tg.appcommon.android.StringUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGThreadPool;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.appcommon.android.WifiBroadcastReceiver;
import com.tg.appcommon.android.WifiBroadcastReceiverHelper;
import com.tg.appcommon.android.WifiUtil;
import com.tg.network.socket.TGUDPSocket;
import com.tg.network.socket.UDPWifiSocket;

public class AddWifiDeviceHelper {

    private static class SingletonHolder {
        private static final AddWifiDeviceHelper sInstance = new AddWifiDeviceHelper();
    }

    /**
     * Time allowed, 40 000 ms, for the phone to join the device hotspot before connectWifi reports
     * error 4.
     */
    private static final long TIMEOUT = 40 * 1000;
    private static final long MAX_TIMEOUT = 200 * 1000;
    /**
     * Stages held in mState; the delayed checks compare against these to tell whether their stage
     * is still current, and ST_FAIL is set only by the hotspot timeout.
     */
    private static final int ST_FAIL = -1;
    private static final int ST_CONNECT = 0;
    private static final int ST_UDP_SEARCH = 1;
    private static final int ST_CONNECT_P2P = 2;
    private static final int ST_CONFIG_NETWORK = 3;
    private static final int ST_SUCCESS = 4;

    private int mState = ST_CONNECT;

    private Camera camera;

    private String mWifi;
    private String mPwd;
    private String mDeviceWifi;
    private TGUDPSocket udpSocket;
    /**
     * Peer id used when the 3-second UDP search gets no reply; a UDP reply overwrites it and
     * destroy restores it.
     */
    private String p2pid = "BRIROLIN-000500-CYEEJ";

    /**
     * Becomes true once a failed peer connection has been retried, so the next failure reports
     * error 5 instead of retrying again.
     */
    private boolean isReConnect = false;

    private long mUseTime = 0;

    /**
     * Random token sent to the device with the credentials and later put into the success QR
     * string, so both carry the same value.
     */
    private String bindToken;

    private OnICameraListener mOnICameraListener;
    private TGDevice.TGDeviceListener mTGDeviceListener;

    private final WifiBroadcastReceiverHelper mWifiBroadcastReceiverHelper = new WifiBroadcastReceiverHelper();

    public static AddWifiDeviceHelper getInstance() {
        return SingletonHolder.sInstance;
    }

    public void setTGDeviceListener(TGDevice.TGDeviceListener tgDeviceListener) {
        this.mTGDeviceListener = tgDeviceListener;
    }

    /**
     * Resets per-attempt values so the instance can run a new flow; mState, udpSocket and the
     * receiver registration are not touched here.
     */
    public void destroy() {
        isReConnect = false;
        mWifi = null;
        mPwd = null;
        camera = null;
        bindToken = null;
        mUseTime = 0;
        p2pid = "BRIROLIN-000500-CYEEJ";
        mOnICameraListener = null;
        mTGDeviceListener = null;
    }

    public void setOnICameraListener(OnICameraListener onICameraListener) {
        mOnICameraListener = onICameraListener;
    }

    /**
     * Reacts to the Cs2Camera session; setInfo installs it and getWifiListFromCS2 registers it on
     * each new camera.
     */
    private final OnICameraListener onICameraListener = new OnICameraListener() {
        @Override
        public void receiveUpdateConnectStates(int state) {
            if (state == Camera.CONNECTION_STATE_CONNECTED) {
                mState = ST_CONFIG_NETWORK;
                int userId = PreferenceUtil.getInt(TGApplicationBase.getApplication(), "pre_user_id");
                // Token is "and_" plus five random characters; command 32774 then carries home
                // SSID, password, user id and token to the device.
                bindToken = String.format("and_%s", StringUtils.getRandomStr(5));
                TGLog.d("bindToken = " + bindToken + ", userid = " + userId);
                camera.sendIOCtrl(32774,
                        AVIOCTRLDEFs.EcpQrcodeContent.parseContent(mWifi, mPwd, userId, bindToken));
                // Allows 3 s for the device's 32775 reply; error 6 is reported only if mState is
                // still ST_CONFIG_NETWORK by then.
                TGThreadPool.getMainHandler().postDelayed(() -> {
                    if (ST_CONFIG_NETWORK == mState && mTGDeviceListener != null) {
                        mWifiBroadcastReceiverHelper.unregisterReceiver(TGApplicationBase.getApplication());
                        mTGDeviceListener.onResult(false, 6, "config device network fail");
                    }
                }, 3000);
            } else if (state == Camera.CONNECTION_STATE_CONNECT_FAILED || state == Camera.CONNECTION_STATE_DISCONNECTED) {
                TGLog.d("receiveUpdateConnectStates   === " + state + ", isReConnect = " + isReConnect);
                // First failure reconnects the same camera once; the second reports error 5,
                // because isReConnect stays true until destroy.
                if (isReConnect) {
                    if (mTGDeviceListener != null) {
                        mWifiBroadcastReceiverHelper.unregisterReceiver(TGApplicationBase.getApplication());
                        mTGDeviceListener.onResult(false, 5, "connect p2p fail");
                    }
                } else {
                    if (camera != null) {
                        camera.connect();
                        isReConnect = true;
                    }
                }
            }
        }

        @Override
        public void receiveIOCtrlData(int type, byte[] data) {
            // Reply type 32775 is taken as the device accepting the configuration; its payload is
            // not read.
            if (type == 32775) {
                TGThreadPool.executeOnUiThread(() -> {
                    if (mTGDeviceListener != null) {
                        mState = ST_SUCCESS;
                        mWifiBroadcastReceiverHelper.unregisterReceiver(TGApplicationBase.getApplication());
                        // Rebuilds the QR text from the same SSID, password and bindToken that
                        // were sent, e.g. token T, SSID Home, password pw gives the lines T, Home,
                        // pw and the user id.
                        String result = QRCodeImageHelper.getWifiDeviceQRString(mWifi, mPwd, bindToken);
                        mTGDeviceListener.onResult(true, 0, result);
                    }
                });
            }
        }
    };

    /**
     * One Wi-Fi listener serves the whole lifetime of the instance; only a completed connection is
     * acted on.
     */
    private AddWifiDeviceHelper() {
        mWifiBroadcastReceiverHelper.setReceiverListener(new WifiBroadcastReceiver.WifiBroadcastReceiverListener() {
            @Override
            public void onWifiConnected() {
                wifiConnected();
            }

            @Override
            public void onUnavailable() {
            }

            @Override
            public void onWifiListChanged() {
            }
        });
    }

    @Override
    public void finalize() {
        destroy();
    }

    public void setInfo(String wifi, String pwd) {
        mWifi = wifi;
        mPwd = pwd;

        mWifiBroadcastReceiverHelper.registerReceiver(TGApplicationBase.getApplication());
        setOnICameraListener(onICameraListener);
    }

    private void wifiConnected() {
        WifiManager wifiManager = (WifiManager) TGApplicationBase.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getSSID wraps UTF-8 names in double quotes, so they are stripped before use; "AICAM_1"
        // in quotes becomes AICAM_1.
        String wifi = wifiInfo.getSSID().replace("\"", "");
        TGLog.d("wifiConnected wifi = " + wifi);
        // Only a network whose name contains AICAM_ starts the search, so joining any other
        // network is ignored.
        if (!TextUtils.isEmpty(wifi) && wifi.contains("AICAM_")) {
            initSearch();
        }
    }

    public void connectWifi(String wifi) {
        connectWifi(wifi, null, null);
    }

    public void connectWifi(String wifi, String password, String capabilities) {
        WifiManager wifiManager = (WifiManager) TGApplicationBase.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String curWifi = wifiInfo.getSSID().replace("\"", "");
        TGLog.d("curWifi = " + curWifi + ", wifi = " + wifi);
        // Already on the requested hotspot: skip joining and search at once, recording the SSID
        // that later names the Cs2Camera.
        if (!TextUtils.isEmpty(curWifi) && TextUtils.equals(curWifi, wifi)) {
            mDeviceWifi = wifi;
            // Below Lollipop nothing further happens in this branch and no timeout is armed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TGLog.d("initSearch");
                initSearch();
            }
        } else {
            TGLog.d("addCameraWifi");
            mState = ST_CONNECT;
            // Password and capabilities must both be non-empty to join a secured network with the
            // matching cipher; otherwise the plain join is used.
            if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(capabilities)) {
                WifiUtil.addCameraWifiImpl(wifi, password, TGApplicationBase.getApplicationContext(), true, TGWifiUtil.getWifiCipher(capabilities));
            } else {
                WifiUtil.addCameraWifi(wifi, TGApplicationBase.getApplicationContext());
            }
            // If mState is still ST_CONNECT after 40 s, joining failed; once the search has
            // started, mState has moved on and this does nothing.
            TGThreadPool.executeOnUiThreadDelayed(() -> {
                if (mState == ST_CONNECT) {
                    mState = ST_FAIL;
                    if (mTGDeviceListener != null) {
                        mWifiBroadcastReceiverHelper.unregisterReceiver(TGApplicationBase.getApplication());
                        mTGDeviceListener.onResult(false, 4, "connect wifi fail");
                    }
                }
            }, TIMEOUT);
        }
    }

    private void search() {
        // Keeps repeated Wi-Fi broadcasts from restarting a search that is already running.
        if (mState != ST_UDP_SEARCH) {
            mState = ST_UDP_SEARCH;
            TGLog.d("search = " + mState);
            udpSocket.startUDPSocket();
            udpSocket.startSearchDevice();
            // After 3 s without a UDP reply, connects with the current p2pid, either the default
            // or one found earlier.
            TGThreadPool.executeOnUiThreadDelayed(() -> {
                if (mState == ST_UDP_SEARCH) {
                    getWifiListFromCS2();
                }
            }, 3000);
        }
    }

    private void getWifiListFromCS2() {
        // Both the UDP reply and the 3-second fallback call this; only the first proceeds, the
        // second sees ST_CONNECT_P2P and returns.
        if (mState != ST_UDP_SEARCH) {
            return;
        }
        udpSocketStop();
        mState = ST_CONNECT_P2P;
        // A fresh camera is built on each attempt from mDeviceWifi and p2pid with fixed
        // credentials, and LAN search is enabled before connect.
        camera = new Cs2Camera(mDeviceWifi, p2pid, "icam365", "12345");
        TGLog.d("Cs2Camera getWifiListFromCS2 " + mDeviceWifi + "  ->>> :" + p2pid);
        camera.registerICameraListener(mOnICameraListener);
        camera.enableLanSearch();

        camera.connect();
    }

    private void udpSocketStop() {
        if (udpSocket != null) {
            udpSocket.stopUDPSocket();
        }
    }

    private void initSearch() {
        // The socket and its reply listener are created once and reused by later searches.
        if (udpSocket == null) {
            udpSocket = new UDPWifiSocket(TGApplicationBase.getApplication());
            udpSocket.setClientPort(7997);
            udpSocket.setOnReceiveUDPSocketListener(searchDeviceBean -> {
                // A reply supplies the device p2pid, which is also copied to any existing camera,
                // and the peer connection starts at once instead of waiting out the 3 s.
                p2pid = searchDeviceBean.p2pid;
                TGLog.d("CS2_P2pID = " + p2pid);
                LogUtils.d(JSON.toJSONString(searchDeviceBean));
                udpSocketStop();
                if (camera != null) {
                    camera.p2pid = searchDeviceBean.p2pid;
                }
                getWifiListFromCS2();
            });
        }
        search();
    }
}
