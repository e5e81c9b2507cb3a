package com.anythink.adapter.wm.constant;

/**
 * Keys of the local extras that size a Wangmai ad loaded through TopOn, in dp.
 */
public final class WMTKAdapterConstant {
    public static final String WM_WIDTH = "wm_width";
    public static final String WM_HEIGHT = "wm_height";

    private WMTKAdapterConstant() {
    }
}
