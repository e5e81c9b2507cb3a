package com.brirolin.module.add.configure;

import android.content.Context;
import android.text.TextUtils;

import com.brirolin.module.add.wifi.DeviceWiFiConfiguration;
import com.tg.appcommon.android.TGLog;

/**
 * Hotspot (AP) network configuration: joins the device's own hotspot, connects to it over P2P and
 * hands it the home Wi-Fi with the account and a fresh bind token. The token is reported on
 * success; the caller then polls the server with it until the device shows up bound.
 */
public class DeviceApNetworkConfigure {
    private static final String TAG = "DeviceApNetworkConfigure";

    public interface Callback {
        void onFailed(int errorCode);

        void onSuccess(String token);
    }

    private final int userId;
    private final String deviceWifi;
    private final String deviceWifiPwd;
    private final String wifi;
    private final String pwd;
    private final Callback callback;
    private String idForP2P;
    private boolean destroyed;

    public static DeviceApNetworkConfigure create(Context context, int userId, String deviceWifi, String deviceWifiPwd,
                                                  String wifi, String pwd, Callback callback) {
        return new DeviceApNetworkConfigure(userId, deviceWifi, deviceWifiPwd, wifi, pwd, callback);
    }

    private DeviceApNetworkConfigure(int userId, String deviceWifi, String deviceWifiPwd, String wifi, String pwd,
                                     Callback callback) {
        this.userId = userId;
        this.deviceWifi = deviceWifi;
        this.deviceWifiPwd = deviceWifiPwd;
        this.wifi = wifi;
        this.pwd = pwd;
        this.callback = callback;
    }

    /** The P2P id the device answers to in AP mode; empty keeps the default one. */
    public void setIdForP2P(String idForP2P) {
        this.idForP2P = idForP2P;
    }

    public void send() {
        final String bindToken = DeviceWiFiConfiguration.createBindToken();
        TGLog.i(TAG, "[send] deviceWifi = " + deviceWifi + ", wifi = " + wifi + ", idForP2P = " + idForP2P);
        NetworkConfigureWithP2P configure = NetworkConfigureWithP2P.getInstance();
        configure.reset();
        configure.setAccountInfo(wifi, pwd, idForP2P, userId);
        configure.setBindToken(bindToken);
        configure.setCallback(new NetworkConfigureWithP2P.Callback() {
            @Override
            public void onSuccess(String wifiConfig) {
                if (destroyed || callback == null) {
                    return;
                }
                callback.onSuccess(bindToken);
            }

            @Override
            public void onFailed(int code, String msg) {
                TGLog.i(TAG, "[onFailed] " + code + " " + msg);
                if (destroyed || callback == null) {
                    return;
                }
                callback.onFailed(code);
            }
        });
        // A hotspot with a password is joined as WPA; an open one without cipher.
        configure.connectWifi(deviceWifi, deviceWifiPwd, TextUtils.isEmpty(deviceWifiPwd) ? null : "WPA");
    }

    public void destroy() {
        destroyed = true;
        NetworkConfigureWithP2P configure = NetworkConfigureWithP2P.getInstance();
        configure.setCallback(null);
        configure.reset();
    }
}
