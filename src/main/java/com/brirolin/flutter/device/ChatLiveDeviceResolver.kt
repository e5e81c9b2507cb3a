/*
 * Resolves the device for a chat live screen. It reuses the caller's DeviceItem when that item
 * matches the uuid and is already filled in; otherwise it runs the full query. For battery devices
 * with a negative qoe, a battery lookup runs first, and any failure falls back to the cached item.
 * The queries are lambda parameters with defaults, so callers can replace them.
 */
package com.brirolin.flutter.device

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.data.structure.DeviceBatteryResp
import com.brirolin.feature.device.query.DeviceAdditionalQuery
import com.brirolin.feature.device.query.DeviceQuery
import com.brirolin.feature.device.query.applyBattery
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

fun queryChatLiveDevice(
    deviceUuid: String,
    content: DeviceItem?,
    queryFull: (String) -> Observable<RxResponse<DeviceItem>> = { uuid ->
        DeviceQuery.querySingleFullWithBattery(uuid)
    },
    queryBattery: (List<String>) -> Observable<RxResponse<HashMap<String, DeviceBatteryResp>>> = { uuids ->
        DeviceAdditionalQuery.queryBattery(uuids)
    },
    isBatteryDevice: (DeviceItem) -> Boolean = { item ->
        DeviceItemHelper.isBatteryDevice(item)
    },
): Observable<RxResponse<DeviceItem>> {
    // Every condition must hold to skip the network. For example, an item with id 0 or a null
    // deviceServiceResp goes to queryFull.
    if (
        content != null &&
        content.uuid.equals(deviceUuid, ignoreCase = true) &&
        content.id > 0 &&
        !content.device_type.isNullOrBlank() &&
        content.deviceBasicResp != null &&
        content.deviceServiceResp != null
    ) {
        val response = RxResponse<DeviceItem>()
        response.isSuccess = true
        response.content = content
        // Only battery devices with a negative qoe trigger the battery lookup; all other cached
        // items are emitted at once.
        return if (isBatteryDevice(content) && content.qoe < 0) {
            queryBattery(listOf(deviceUuid))
                .subscribeOn(Schedulers.io())
                .map {
                    if (it.isSuccess) {
                        // The result of applyBattery is discarded, and the same response is
                        // emitted whether or not the lookup succeeded or found this uuid.
                        it.content?.get(deviceUuid)?.let { payload -> content.applyBattery(payload) }
                    }
                    response
                }
                .onErrorReturnItem(response)
        } else {
            Observable.just(response)
        }
    }
    // Unlike the battery path, no scheduler is applied here, so threading is left to queryFull or
    // the subscriber.
    return queryFull(deviceUuid)
}
