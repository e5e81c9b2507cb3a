package com.brirolin.feature.device.binding.search;

import org.jetbrains.annotations.NotNull;

/**
 * 选择搜索到的设备
 */
public interface OnSearchedDeviceSelected {

    /**
     * 选择了搜索到的设备
     *
     * @param device 搜索到的设备
     */
    void onSelected(@NotNull SearchedDevice device);
}
