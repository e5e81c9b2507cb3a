package com.brirolin.feature.device.query

import com.tg.data.bean.DeviceItem

/**
 * One page of the user's devices with their service, location and battery data applied.
 */
class DevicePaginationResp {
    var total: Int = 0
    var devices: MutableList<DeviceItem> = mutableListOf()
}
