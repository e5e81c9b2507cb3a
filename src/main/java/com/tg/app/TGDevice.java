package com.tg.app;

import android.content.Context;
import android.graphics.Bitmap;

import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.TGApplicationBase;

/**
 * Single entry for device actions. It checks SDK setup and ids before handing off to DeviceHelper.
 */
public class TGDevice {

    public TGDevice() {
    }

    /**
     * The instance is built when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    public static class InstanceHolder {
        public static TGDevice instance = new TGDevice();

        public static TGDevice getDevice() {
            return InstanceHolder.instance;
        }
    }

    public static TGDevice getInstance() {
        return InstanceHolder.getDevice();
    }

    //************************************** Public ******************************************//

    /**
     * Open related device settings page
     *
     * @param context  Context
     * @param uuid     Device uuid
     * @param listener Callback Listener
     */
    public void openDevice(Context context,
                           String uuid,
                           TGDeviceListener listener) {
        // Failures reach the caller only through the listener. With a null listener the call just
        // returns.
        if (!checkUuid(uuid, listener)) {
            return;
        }
        DeviceHelper.openDevice(context, uuid, listener);
    }

    /**
     * Jump to the device message page
     *
     * @param context  Context
     * @param uuid     Device uuid
     * @param listener Callback Listener
     */
    public void showDeviceMessage(Context context,
                                  String uuid,
                                  TGDeviceListener listener) {
        if (!checkUuid(uuid, listener)) {
            return;
        }
        DeviceHelper.showDeviceMessage(context, uuid, listener);
    }

    /**
     * Whether the network is connected and the camera is connected
     *
     * @param camera Camera
     * @return boolean   isNetwork
     */
    public boolean isNetwork(Camera camera) {
        // Returns false for a null camera. Network state is checked before the camera.
        return NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication()) && camera != null && camera.isConnected();
    }

    public interface TGDeviceListener {
        void onResult(boolean success, int errorCode, String message);
    }

    //************************************** Add Wifi Device ******************************************//

    /**
     * Returns the network configuration string for the QR code, based on the SSID and password of the Wifi passed in
     *
     * @param ssid     wifi ssid
     * @param password wifi password
     * @return QR code configuration string
     */
    public String getWifiDeviceQRString(String ssid, String password) {
        return DeviceHelper.getWifiDeviceQRString(ssid, password);
    }

    /**
     * Returns the [Bitmap] image of the qrcode
     *
     * @param ssid        wifi ssid
     * @param password    wifi password
     * @param imageWidth  Image width
     * @param imageHeight Image height
     * @return {@link Bitmap}
     */
    public Bitmap getQRCodeImageWifiDevice(String ssid, String password, int imageWidth, int imageHeight) {
        return DeviceHelper.getQRCodeImageWifiDevice(ssid, password, imageWidth, imageHeight);
    }

    /**
     * Jump to the scan code page
     *
     * @param context  Context
     * @param listener Callback Listener
     */
    public void addWifiDeviceByQRCode(Context context,
                                      TGDeviceListener listener) {
        // Error code 1 means the SDK is not set up, the same code checkUuid uses. Success is not
        // reported through the listener here.
        if (!TGSdk.getInstance().isInitSdk()) {
            if (listener != null) {
                listener.onResult(false, 1, "TGSdk::initSdk fail or no call");
            }
            return;
        }
        DeviceHelper.addWifiDeviceByQRCode(context);
    }

    /**
     * Add a Wifi device through the device hotspot
     *
     * @param context  Context
     * @param listener Callback Listener
     */
    public void addWifiDeviceByHotspot(Context context,
                                       TGDeviceListener listener) {
        if (!TGSdk.getInstance().isInitSdk()) {
            if (listener != null) {
                listener.onResult(false, 1, "TGSdk::initSdk fail or no call");
            }
            return;
        }
        DeviceHelper.addWifiDeviceByHotspot(context);
    }

    //************************************** Add 4G Device ******************************************//

    /**
     * Add a 4G device
     *
     * @param context  Context
     * @param imei     Used to add imei for 4G devices
     * @param listener Callback Listener
     */
    public void add4gDevice(Context context,
                            String imei,
                            TGDeviceListener listener) {
        // The imei goes through checkUuid, so the same 12-character rule applies to it.
        if (!checkUuid(imei, listener)) {
            return;
        }
        DeviceHelper.add4gDevice(context, imei);
    }

    /**
     * Query the binding status of the device
     *
     * @param uuid     Device uuid
     * @param listener Callback Listener
     */
    public void queryBindState(String uuid,
                               TGDeviceListener listener) {
        // A four-line string such as "A\nB\nC\nD" is cut down to "A". Any other line count passes
        // the whole string unchanged. No SDK or length check is made here.
        String[] items = uuid.split("\n");
        if (items.length == 4) {
            uuid = items[0];
        }
        DeviceHelper.queryBindState(uuid, listener);
    }


    /**
     * Check uuid or imei number
     *
     * @param uuid     Device uuid or 4G device imei number
     * @param listener Callback interface
     * @return Whether the SDK is initialized and the id is valid
     */
    public final boolean checkUuid(String uuid,
                                   TGDeviceListener listener) {
        // Error codes: 1 means the SDK is not set up, 2 means the id is empty or not exactly 12
        // characters. For example, "123456789012" passes and "12345" fails with 2.
        if (!TGSdk.getInstance().isInitSdk()) {
            if (listener != null) {
                listener.onResult(false, 1, "TGSdk::initSdk fail or no call");
            }
            return false;
        }
        if (StringUtils.isEmpty(uuid) || uuid.length() != 12) {
            if (listener != null) {
                listener.onResult(false, 2,
                        "uuid invalid");
            }
            return false;
        }
        return true;
    }

}
