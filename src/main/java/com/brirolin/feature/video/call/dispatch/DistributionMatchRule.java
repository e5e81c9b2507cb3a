package com.brirolin.feature.video.call.dispatch;

import com.tg.data.bean.DeviceItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 分发匹配规则
 */
public interface DistributionMatchRule {

    /**
     * 匹配设备，如果匹配则返回对应的Class，否则返回null
     *
     * @param deviceItem 设备数据
     * @return 如果匹配则返回对应的Class，否则返回null
     */
    @Nullable
    Class<?> match(@NotNull DeviceItem deviceItem);

}
