/*
 * Holds per-item UI state for a device entry: whether it has scrolled, the playback display mode,
 * and whether the open button was tapped. The state is exposed through plain getters and setters,
 * alongside a static check for whether a device's item may scroll at all.
 */
package com.tg.app.helper;

import com.tg.data.bean.DeviceItem;

public class DeviceUIHelper {
    /** item 是否已滚动 */
    public boolean scrolled = false;
    /** 播放模式分离模式 */
    public int playbackDisplay;
    /**
     * 是否是点击了点击打开设备
     */
    public boolean clickOpenDeviceBtn;

    public boolean isScrolled() {
        return scrolled;
    }

    public void setIsScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public boolean isClickOpenDeviceBtn() {
        return clickOpenDeviceBtn;
    }

    public void setClickOpenDeviceBtn(boolean clickOpenDeviceBtn) {
        this.clickOpenDeviceBtn = clickOpenDeviceBtn;
    }

    /**
     * Car primary devices never scroll. Other devices scroll when hasServe(device, false) holds or
     * when the device is not a Wi-Fi device.
     */
    public static boolean canScrolled(DeviceItem device) {
        if (DeviceHelper.isCarPrimary(device)) {
            return false;
        }
        return DeviceHelper.hasServe(device, false) || !DeviceHelper.isWifiDevice(device);
    }

    public int getPlaybackDisplay() {
        return playbackDisplay;
    }

    public void setPlaybackDisplay(int playbackDisplay) {
        this.playbackDisplay = playbackDisplay;
    }

    /** 播放模式 回放模式 */
    public static final int PLAY_MODE_BACK_CLOUD = 1;

}
