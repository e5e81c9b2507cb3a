/*
 * Turns a device's service entries into the state of its highlight-moments service, then attaches
 * a fetched highlight list through a copy. The defaults describe a missing service: not present,
 * expired, not activated and no highlights.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import com.ixdevex.icam.data.device_highlight.bean.HighLightBean
import com.tg.data.http.entity.IconEntranceBean

data class HighlightServiceStatus(
    val exists: Boolean = false,  // 是否存在精彩时刻服务
    val isExpired: Boolean = true, // 是否过期
    val isActivated: Boolean = false, // 是否已开通（非未开通状态）
    val highlights: List<HighLightBean> = emptyList() // 精彩时刻列表
) {
    companion object {
        /**
         * 从设备服务列表创建HighlightServiceStatus
         */
        fun fromDeviceServices(deviceServices: List<IconEntranceBean>): HighlightServiceStatus {
            // Only the first entry with this service type is used, so any later duplicates are
            // ignored.
            val highlightService = deviceServices.firstOrNull { it.serviceType == "CLOUD_SERVICE_HIGHLIGHT" }

            return if (highlightService != null) {
                // A service counts as activated only if it is neither non-activated nor expired,
                // so an expired service always reads as not activated.
                HighlightServiceStatus(
                    exists = true,
                    isExpired = highlightService.isExpired,
                    isActivated = !highlightService.isNonactivated && !highlightService.isExpired
                )
            } else {
                HighlightServiceStatus()
            }
        }

        /**
         * 更新精彩时刻列表
         */
        fun updateHighlights(
            status: HighlightServiceStatus,
            highlights: List<HighLightBean>
        ): HighlightServiceStatus {
            return status.copy(highlights = highlights)
        }
    }
}
