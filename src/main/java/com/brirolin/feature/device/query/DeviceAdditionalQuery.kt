/*
 * Builds RxJava observables that fetch per-device service status, battery and location for a list
 * of uuids, and a SIM card by iccid, through the TGHttp singleton. Each query wraps its request in
 * Observable.create and returns early if the emitter is already disposed. It then subscribes the
 * HTTP call with RxResponseTransform built around that same emitter. A map stage logs each result,
 * and for service status it also passes the content map to DeviceServiceStatusBean. The uuid
 * queries share formatParams for request parameters and emptyRxResp for an empty uuid list.
 */
package com.brirolin.feature.device.query

import android.text.TextUtils
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.core.backend.service.response.RxResponseTransform
import com.brirolin.feature.data.structure.DeviceBatteryResp
import com.brirolin.feature.data.structure.DeviceLocationResp
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.DeviceServiceStatusBean
import com.tg.data.http.entity.SimCard
import com.tg.network.socket.http.TGHttp
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

object DeviceAdditionalQuery {

    private const val TAG = "DeviceAdditionalQuery——"

    /** Uuid param name **/
    private const val PARAM_UUID_NAME = "uuid"
    /**
     * Appended after every uuid, including the last, so a non-empty joined value always ends with
     * this separator.
     */
    private const val PARAM_UUID_SPLIT = ","

    /**
     * Format uuids to uuid param
     */
    private fun formatParams(uuids: List<String>): HashMap<String, String> {
        // All uuids go into one "uuid" entry, each followed by a comma: ["a1","b2"] gives
        // "a1,b2,", and an empty list gives an empty string.
        val params = HashMap<String, String>()
        val ids = StringBuilder()
        uuids.forEach {
            ids.append(it).append(PARAM_UUID_SPLIT)
        }
        params[PARAM_UUID_NAME] = "$ids"
        return params
    }

    /**
     * QUERY device service
     */
    @JvmStatic
    fun queryService(uuids: List<String>): Observable<RxResponse<HashMap<String, DeviceServiceStatusBean>>> {
        return Observable.create<RxResponse<HashMap<String, DeviceServiceStatusBean>>> { subscriber ->
            if (subscriber.isDisposed) {
                return@create
            }
            // With no uuids no request is made, and a single success response from emptyRxResp is
            // emitted instead, which still passes through the map below.
            if (uuids.isEmpty()) {
                TGLog.i(TAG, "[queryService] no devices")
                subscriber.onNext(emptyRxResp())
                return@create
            }

            val params = formatParams(uuids)
            TGHttp.getInstance().getDeviceService(params).subscribe(RxResponseTransform(subscriber))
        }.map { ret ->
            TGLog.i(TAG, "[queryService] ret BEFORE = $ret")
            val map = ret.content
            // Hands the content map to DeviceServiceStatusBean before the response goes
            // downstream; the same response object is returned.
            DeviceServiceStatusBean.setStorageFromAnimalRecognition(map)
            ret
        }
    }

    /**
     * Query the simcard by iccid
     */
    @JvmStatic
    fun querySimCard(iccid: String): Observable<RxResponse<SimCard>> {
        return Observable.create<RxResponse<SimCard>> { subscriber ->
            if (subscriber.isDisposed) {
                return@create
            }
            val params = HashMap<String, String>()
            params["iccid"] = iccid
            // The iccid is the only parameter, and there is no empty-input check here, so any
            // iccid is sent as given.
            TGHttp.getInstance().getSimCard(params).subscribe(RxResponseTransform(subscriber))
        }.map {
            TGLog.i(TAG, "[querySimCard] ret = $it")
            it
        }
    }

    /**
     * Query battery for request devices.
     */
    fun queryBattery(uuids: List<String>): Observable<RxResponse<HashMap<String, DeviceBatteryResp>>> {
        return Observable.create<RxResponse<HashMap<String, DeviceBatteryResp>>> { subscriber ->
            if (subscriber.isDisposed) {
                return@create
            }
            if (uuids.isEmpty()) {
                TGLog.i(TAG, "[queryBattery] no devices")
                subscriber.onNext(emptyRxResp())
                return@create
            }
            val params = formatParams(uuids)
            TGHttp.getInstance().getDeviceBattery(params).subscribe(RxResponseTransform(subscriber))
        }.map {
            TGLog.i(TAG, "[queryBattery] ret = $it")
            it
        }
    }

    /**
     * Query location for request devices
     */
    fun queryLocation(uuids: List<String>): Observable<RxResponse<HashMap<String, DeviceLocationResp>>> {
        return Observable.create<RxResponse<HashMap<String, DeviceLocationResp>>> { subscriber ->
            if (subscriber.isDisposed) {
                return@create
            }
            if (uuids.isEmpty()) {
                TGLog.i(TAG, "[queryLocation] no devices")
                subscriber.onNext(emptyRxResp())
                return@create
            }

            val params = formatParams(uuids)

            // Location is requested only when the global "TGApp_token" object is a non-empty
            // String; otherwise nothing is emitted to the subscriber.
            val token = TGApplicationBase.getInstance().getGlobalObject("TGApp_token")
            if (token is String && !TextUtils.isEmpty(token)) {
                TGHttp.getInstance().getDeviceLocation(params).subscribe(RxResponseTransform(subscriber))
            }
        }.map {
            TGLog.i(TAG, "[queryLocation] ret = $it")
            it
        }
    }

    /**
     * Only the success flag is set, so callers of an empty query see success with the other fields
     * as the constructor leaves them.
     */
    private fun <T> emptyRxResp(): RxResponse<T> {
        val resp = RxResponse<T>()
        resp.isSuccess = true
        return resp
    }
}
