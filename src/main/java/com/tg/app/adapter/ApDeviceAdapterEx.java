package com.tg.app.adapter;

import android.net.wifi.ScanResult;

import com.tg.app.R;

import java.util.List;

/**
 * The hotspot list of the newer add-device screen, with its own row layout.
 */
public class ApDeviceAdapterEx extends ApDeviceAdapter {
    public ApDeviceAdapterEx(List<ScanResult> scanResults, OnItemClickListener listener) {
        super(scanResults, listener);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.device_add_ap_item_new;
    }
}
