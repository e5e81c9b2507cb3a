package com.brirolin.module.add.wifi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.helper.QRCodeImageHelper;

/**
 * The Wi-Fi configuration a camera reads from the QR code on the phone screen: bind token, Wi-Fi
 * name, password ("null" when empty) and user id, one per line (the layout of
 * QRCodeImageHelper.getWifiDeviceQRString).
 */
public class DeviceWiFiConfiguration {

    /** A short random token the device reports back when it binds. */
    public static String createBindToken() {
        return String.format("and_%s", StringUtils.getRandomStr(5));
    }

    public static String createWiFiConfig(String ssid, String password, String userId, String bindToken) {
        String pwd = TextUtils.isEmpty(password) ? "null" : password;
        return String.format("%s\n%s\n%s\n%s", bindToken, ssid, pwd, userId);
    }

    /** With a new bind token. */
    public static String createWiFiConfig(String ssid, String password, String userId) {
        return createWiFiConfig(ssid, password, userId, createBindToken());
    }

    public static String createWiFiConfig(String ssid, String password, int userId, String bindToken) {
        return createWiFiConfig(ssid, password, String.valueOf(userId), bindToken);
    }

    public static Bitmap createQrCode(String content, int width, int height) {
        return QRCodeImageHelper.generateBitmap(content, width, height);
    }
}
