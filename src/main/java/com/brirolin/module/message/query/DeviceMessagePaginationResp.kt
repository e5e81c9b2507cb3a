package com.brirolin.module.message.query

/** One page of device messages: how many the page holds and the messages themselves. */
class DeviceMessagePaginationResp {
    var size: Int = 0
    var result: List<DeviceMessageInfo>? = null
}
