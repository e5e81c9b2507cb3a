package com.brirolin.module.add.ap;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * The callbacks of {@link DeviceApScanner}, declared in Java so that Java screens take the lists
 * as List&lt;ScanResult&gt; and Kotlin screens as MutableList&lt;out ScanResult&gt;?.
 */
public interface ApScanCallback {
    /** Every network of one scan round. */
    void onWiFiRefresh(List<ScanResult> result);

    /** The networks of one scan round that match the device rule. */
    void onDeviceApRefresh(List<ScanResult> result);

    void onError(int code);

    void onFinish();
}
