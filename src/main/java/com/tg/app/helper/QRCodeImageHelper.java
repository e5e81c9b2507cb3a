/*
 * Builds the Wi-Fi provisioning text, four newline-separated fields (bind token, SSID, password,
 * stored user id), and renders any text as a QR code bitmap. The two-argument form makes a fresh
 * random token, while AddWifiDeviceHelper passes the token it already sent to the device.
 */
package com.tg.app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tg.appcommon.android.StringUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;

import java.util.HashMap;
import java.util.Map;

public class QRCodeImageHelper {

    public static String getWifiDeviceQRString(String wifi, String password) {
        String bindToken = String.format("and_%s", StringUtils.getRandomStr(5));
        return getWifiDeviceQRString(wifi, password, bindToken);
    }

    public static String getWifiDeviceQRString(String wifi, String password, String bindToken) {
        int userId = TGApplicationBase.getApplicationContext()
                .getSharedPreferences("iCam365", Context.MODE_PRIVATE)
                .getInt("pre_user_id", -1);

        // An empty or null password becomes the literal "null" and a missing user id becomes -1;
        // token T, SSID Home, empty password and no user give T\nHome\nnull\n-1.
        password = (TextUtils.isEmpty(password) ? "null" : password);
        String string = String.valueOf(userId);

        return String.format("%s\n%s\n%s\n%s", bindToken, wifi, password, string);
    }

    public static Bitmap generateQRCodeImage(String wifi, String password, int width, int height) {
        String content = getWifiDeviceQRString(wifi, password);
        return generateBitmap(content, width, height);
    }


    public static Bitmap generateBitmap(String content, int width, int height) {
        TGLog.d("width = " +width+", height = "+height);
        QRCodeWriter writer = new QRCodeWriter();
        try {
            Map<EncodeHintType, String> map = new HashMap<>();
            map.put(EncodeHintType.CHARACTER_SET, "utf-8");
            map.put(EncodeHintType.MARGIN, "1");
            // The UTF-8 charset keeps non-ASCII SSIDs intact, and margin 1 keeps a one-module
            // quiet zone.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height,map);
            int[] pixels = new int[width * height];

            // Row-major copy: module (x, y) goes to y*width+x, e.g. (3, 2) in a 200-wide image is
            // index 403. Set modules become black and others white, and RGB_565 drops alpha.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0x00000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片，格式为RGB_565
            return Bitmap.createBitmap(pixels, 0, width, width, height,
                    Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            // Encoding failure falls through to return null, so callers must handle a missing
            // bitmap.
            e.printStackTrace();
        }
        return null;
    }
}
