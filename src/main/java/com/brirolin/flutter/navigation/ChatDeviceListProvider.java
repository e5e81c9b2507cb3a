package com.brirolin.flutter.navigation;

import com.tg.data.bean.DeviceItem;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

/**
 * Chat 模块通过该依赖获取其所依赖的设备列表
 */
public interface ChatDeviceListProvider {

    /**
     * 获取设备列表
     *
     * @param isRefresh 是否刷新
     * @return 设备列表
     */
    @NotNull
    Observable<ChatDeviceListSnapshot> getDeviceList(boolean isRefresh);

    /**
     * 获取下一页设备列表
     *
     * @return 设备列表
     */
    @NotNull
    Observable<ChatDeviceListSnapshot> getNextDeviceListPage();

    /**
     * 更新设备
     *
     * @param deviceItem 设备项
     */
    void updateDevice(@NotNull DeviceItem deviceItem);

    /**
     * 移除设备
     *
     * @param uuid 设备ID
     */
    void removeDevice(@NotNull String uuid);

}
