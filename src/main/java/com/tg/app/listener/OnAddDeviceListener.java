package com.tg.app.listener;

import android.os.Bundle;

/**
 * Steps of adding a device, reported by the add fragments to their host screen.
 */
public interface OnAddDeviceListener {
    /** Adding failed; the code tells the way or the reason. */
    void onAddDeviceFailed(int code);

    /** The device is being connected (bound); type tells the add mode. */
    void onDeviceConnecting(String uuid, int type);

    /** The device was bound and now gets a name. */
    void onSetDeviceName(long deviceId, String uuid, int authStatus, String iccid, int simNotice);

    /** A 4G device was bound and now gets a name. */
    void onSet4GDeviceName(long deviceId, String uuid, int authStatus, String iccid, int simNotice);

    /** A QR code is to be shown to the device with the Wi-Fi it joins. */
    void onGenerateQRCode(String wifiName, String wifiPassword, String bindToken);

    void onSearchDeviceBegin();

    /** A device was found; the bundle holds its data. */
    void onSearchDevice(Bundle bundle);

    void onSearchFailed();

    void onApSearchLoading();

    /** The user says the device gave its prompt. */
    void onClickBtnForDevice();

    /** The user says the device gave no sound. */
    void onNoSoundBtnForDevice();

    void onClickTimeout();

    /** Adding ended; isLocal tells a device added on the local network. */
    void onFinish(boolean isLocal);
}
