/*
 * Scans the icon entries of a device's service status for one flagged as free to receive. One
 * method returns the first such entry's URL, and the other only reports whether any exists; both
 * stop at the first match.
 */
package com.tg.app.activity.device

import com.tg.data.http.entity.DeviceServiceStatusBean
import com.tg.data.http.entity.IconEntranceBean

object AddDeviceHelper {

    /**
     * 获取可以免费领取设备的服务链接
     * @param deviceServiceStatusBean 设备服务状态
     * @return 可以免费领取的服务链接，如果没有则返回null
     */
    @JvmStatic
    fun getFreeReceiveService(deviceServiceStatusBean: DeviceServiceStatusBean): String? {
        val iconEntranceBeans = deviceServiceStatusBean.iconEntranceBeans
        if (iconEntranceBeans.isEmpty()) {
            return null
        }

        // When several entries are free, list order decides which URL is returned; if none is
        // free, the result is null.
        for (iconEntranceBean in iconEntranceBeans) {
            if (iconEntranceBean.isFreeReceive) {
                return iconEntranceBean.url
            }
        }

        return null
    }

    @JvmStatic
    fun isFreeReceive(bean: DeviceServiceStatusBean?): Boolean {
        // 如果 serviceStatusBean 为 null，直接返回 false，避免 NullPointerException
        bean ?: return false

        val iconEntranceBeans = bean.iconEntranceBeans
        if (iconEntranceBeans.isEmpty()) {
            return false
        }

        for (iconEntranceBean in iconEntranceBeans) {
            if (iconEntranceBean.isFreeReceive) {
                return true
            }
        }

        return false
    }
}
