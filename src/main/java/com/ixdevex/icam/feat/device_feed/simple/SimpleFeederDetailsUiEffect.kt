package com.ixdevex.icam.feat.device_feed.simple

import com.ixdevex.icam.data.device_feed.model.FeedConfig
import com.tg.data.bean.DeviceItem

sealed interface SimpleFeederDetailsUiEffect {
    data class NavRecords(val deviceItem: DeviceItem) : SimpleFeederDetailsUiEffect
    data class NavTiming(val deviceItem: DeviceItem, val feedConfig: FeedConfig) : SimpleFeederDetailsUiEffect
    data class Toast(val msg: String) : SimpleFeederDetailsUiEffect
}
