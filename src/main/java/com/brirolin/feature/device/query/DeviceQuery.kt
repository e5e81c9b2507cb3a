/*
 * Loads a page of devices from DeviceCoreQuery, parses its JSON into basic page objects, then
 * fetches service status and location for the uuids on that page in parallel and merges them into
 * DeviceItem objects. The single-device variants use the same paginated path filtered by
 * deviceUuid and keep only the first device, rejecting it if its uuid differs from the one
 * requested. The battery variant also zips in a battery lookup. The merge and mapping steps report
 * failure as an RxResponse with isSuccess false and errorMsg instead of a stream error.
 */
package com.brirolin.feature.device.query

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.data.structure.DeviceBatteryResp
import com.brirolin.feature.data.structure.DeviceLocationResp
import com.brirolin.module.camera.query.DeviceCoreQuery
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.DeviceServiceStatusBean
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

object DeviceQuery {
    private const val TAG = "_DeviceQuery_"

    fun queryMultipleFull(
        pageIndex: Int = 1,
        pageSize: Int = 100,
        uuid: String? = null
    ): Observable<RxResponse<DevicePaginationResp>> {
        // Four arguments select the private overload, with deviceUuid left null so only the uuid
        // filter is passed on.
        return queryMultipleFull(pageIndex, pageSize, uuid, null)
    }

    fun querySingleFull(deviceUuid: String): Observable<RxResponse<DeviceItem>> {
        // The named argument deviceUuid exists only on the private overload, so this calls it with
        // default paging; the page is then reduced to one DeviceItem by asBizDeviceRxResp.
        return queryMultipleFull(deviceUuid = deviceUuid)
            .map { asBizDeviceRxResp(it, deviceUuid) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    fun querySingleFullResponse(deviceUuid: String): Observable<RxResponse<DevicePaginationResp>> {
        // Returns the merged page as is, without the first-device and uuid checks that
        // querySingleFull applies.
        return queryMultipleFull(deviceUuid = deviceUuid)
    }

    fun querySingleFullWithBattery(
        deviceUuid: String,
    ): Observable<RxResponse<DeviceItem>> {
        val deviceQuery = querySingleFull(deviceUuid)
        val batteryQuery = DeviceAdditionalQuery.queryBattery(listOf(deviceUuid))
            .onErrorReturn { error ->
                TGLog.e(TAG, "[querySingleFullWithBattery] battery error = $error")
                // Turning the error into an unsuccessful response keeps the stream alive, so zip
                // still emits the device response; without this a battery failure would fail the
                // whole call.
                val customResp = RxResponse<HashMap<String, DeviceBatteryResp>>()
                customResp.isSuccess = false
                customResp.errorMsg = error.message
                customResp
            }

        // deviceResp is always returned unchanged, and battery data reaches the caller only
        // through what applyBattery does to deviceItem; it runs only when both responses succeed
        // and the map holds an entry for deviceUuid.
        return Observable.zip(deviceQuery, batteryQuery, BiFunction { deviceResp, batteryResp ->
            val deviceItem = deviceResp.content
            if (deviceResp.isSuccess && deviceItem != null && batteryResp.isSuccess) {
                val battery = batteryResp.content?.get(deviceUuid)
                if (battery != null) {
                    applyBattery(deviceItem, battery)
                }
            }
            return@BiFunction deviceResp
        }).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    //PRIVATE

    private fun asBizDeviceRxResp(
        originResp: RxResponse<DevicePaginationResp>,
        requestUuid: String?
    ): RxResponse<DeviceItem> {
        val customResp = RxResponse<DeviceItem>()
        // Starts as a failure, so every path that does not set content returns isSuccess false.
        customResp.isSuccess = false
        if (originResp.isSuccess && (originResp.content?.devices?.size ?: 0) > 0) {
            // Only the first device of the page is used; if that entry is null the response stays
            // failed with no errorMsg.
            val device = originResp.content?.devices?.get(0)
            if (device != null) {
                // Example: a request for "A" that returns a page whose first device is "B" fails
                // with "NOT SAME DEVICE RESPONSE".
                if (requestUuid != device.uuid) {
                    customResp.errorMsg = "NOT SAME DEVICE RESPONSE"
                    return customResp
                }
                customResp.isSuccess = true
                customResp.content = device
            }
        } else {
            // Also reached when the call succeeded but returned no devices, so an empty page
            // becomes a failure that carries the original errorMsg.
            customResp.errorMsg = originResp.errorMsg
        }
        return customResp
    }

    private fun queryMultipleFull(
        pageIndex: Int = 1,
        pageSize: Int = 100,
        uuid: String? = null,
        deviceUuid: String? = null
    ): Observable<RxResponse<DevicePaginationResp>> {
        val basicQuery = DeviceCoreQuery.queryDevicePagination(
            pageIndex,
            pageSize,
            uuid,
            deviceUuid
        )
            .map {
                val customResp = RxResponse<DeviceBasicPaginationResp>()
                customResp.isSuccess = false
                TGLog.i(TAG, "[queryMultipleFull] response = $it")
                if (it.isSuccess && it.content != null) {
                    try {
                        // Content that is not a JsonObject throws ClassCastException here, which
                        // the catch below turns into errorMsg.
                        val json = it.content as JsonObject? ?: return@map customResp
                        customResp.content =
                            Gson().fromJson(json.toString(), DeviceBasicPaginationResp::class.java)
                        customResp.isSuccess = true
                    } catch (e: Exception) {
                        customResp.errorMsg = e.toString()
                        TGLog.i(TAG, "[queryDevicePagination] format error $e")
                    }
                } else {
                    customResp.errorMsg = it.errorMsg
                }
                customResp
            }
        // Every basic response, failed ones included, goes on to the additional lookups; a failed
        // one yields no uuids, and zipAsFull then reports its error.
        return basicQuery.flatMap { queryAdditional(it) }
    }

    private fun queryAdditional(
        bizBasicRxResponse: RxResponse<DeviceBasicPaginationResp>
    ): Observable<RxResponse<DevicePaginationResp>> {
        val uuids = transformAsUuids(bizBasicRxResponse)
        TGLog.i(TAG, "[queryAdditional] uuids = $uuids")
        val serviceQuery = DeviceAdditionalQuery.queryService(uuids)
        val locationQuery = DeviceAdditionalQuery.queryLocation(uuids)

        // Zip waits for one emission from each lookup before merging.
        return Observable.zip(serviceQuery, locationQuery, BiFunction { serviceResp, locationResp ->
            zipAsFull(
                bizBasicRxResponse,
                serviceResp as RxResponse<HashMap<String, DeviceServiceStatusBean?>?>,
                locationResp as RxResponse<HashMap<String, DeviceLocationResp?>?>
            )
        })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }


    private fun transformAsUuids(
        bizRxResponse: RxResponse<DeviceBasicPaginationResp>?,
    ): List<String> {
        val uuids = arrayListOf<String>()
        bizRxResponse?.content?.devices?.forEach {
            // Devices with a null uuid are skipped, so no service or location data is requested
            // for them.
            it.uuid?.let(uuids::add)
        }
        return uuids
    }

    private fun zipAsFull(
        _basicResp: RxResponse<DeviceBasicPaginationResp>,
        _serviceResp: RxResponse<HashMap<String, DeviceServiceStatusBean?>?>,
        _locationResp: RxResponse<HashMap<String, DeviceLocationResp?>?>,
    ): RxResponse<DevicePaginationResp> {
        TGLog.i(TAG, "[zipFull] _basicResp = $_basicResp")
        TGLog.i(TAG, "[zipFull] _serviceResp = $_serviceResp")
        TGLog.i(TAG, "[zipFull] _locationResp = $_locationResp")
        //Pagination Check
        val rxResponse = RxResponse<DevicePaginationResp>()
        rxResponse.isSuccess = false
        // The checks run in order, so basic, then service, then location decides which errorMsg is
        // reported when several fail.
        if (!_basicResp.isSuccess) {
            rxResponse.errorMsg = _basicResp.errorMsg
            return rxResponse
        }
        if (!_serviceResp.isSuccess) {
            rxResponse.errorMsg = _serviceResp.errorMsg
            return rxResponse
        }
        if (!_locationResp.isSuccess) {
            rxResponse.errorMsg = _locationResp.errorMsg
            return rxResponse
        }
        //As Basic Model
        val fullDevices = arrayListOf<DeviceItem>()
        _basicResp.content?.devices?.forEach {
            val fullDevice = convertBizDevice(it)
            val uuid = fullDevice.uuid ?: ""
            // Location is applied before service for each device, in page order.
            _locationResp.content?.get(uuid)?.let { l -> applyLocation(fullDevice, l) }
            _serviceResp.content?.get(uuid)?.let { s -> applyService(fullDevice, s) }
            fullDevices.add(fullDevice)
        }
        val pagination = DevicePaginationResp().also {
            // total comes from the server rather than from fullDevices.size, so it can exceed the
            // number of devices on this page.
            it.total = _basicResp.content?.total ?: 0
            it.devices = fullDevices.toMutableList()
        }
        rxResponse.isSuccess = true
        rxResponse.content = pagination
        return rxResponse
    }
}
