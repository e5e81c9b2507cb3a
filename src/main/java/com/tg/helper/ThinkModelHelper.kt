package com.tg.helper

import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.google.gson.reflect.TypeToken
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.ThingModelBean

/**
 * Reads and writes a device's thing model (its named properties) on the cloud. A request body is
 * `{uuid, properties}`; an answer's data holds the device's `properties`.
 */
class ThinkModelHelper private constructor() {

    /** The answer of a thing-model request. */
    interface ThinkModelCallBack<T> {
        /** The request did not reach the server or its answer was unreadable. */
        fun onOtherError(error: String)

        /** The server refused the request. */
        fun onResponseError(errorCode: Int, errorInfo: String)

        fun success(t: T?)
    }

    /** Gets the thing model as a bean; called only on success. */
    interface ThinkModelBeanCallBack {
        fun success(thingModelBean: ThingModelBean)
    }

    /** Reads the thing model of the device as a map. */
    fun <T : Map<String, *>> getThingModel(uuid: String, callBack: ThinkModelCallBack<T>) {
        Http.build().path(PATH_GET).param("uuid", uuid).post { response ->
            dispatch(response, callBack)
        }
    }

    /** Reads the thing model of the device as the JSON text of its data; called only on success. */
    fun getThingModel(uuid: String, callBack: (String) -> Unit) {
        Http.build().path(PATH_GET).param("uuid", uuid).post { response ->
            if (response.isSuccess) {
                callBack(response.data?.toString() ?: "{}")
            } else {
                TGLog.i(TAG, "getThingModel failed ${response.code} ${response.message}")
            }
        }
    }

    fun getThingModelBean(uuid: String, callBack: ThinkModelBeanCallBack) {
        Http.build().path(PATH_GET).param("uuid", uuid).post { response ->
            val bean = if (response.isSuccess) response.parse(ThingModelBean::class.java) else null
            if (bean != null) {
                callBack.success(bean)
            } else {
                TGLog.i(TAG, "getThingModelBean failed ${response.code} ${response.message}")
            }
        }
    }

    /** Writes properties: params hold `uuid` and `properties`. */
    fun <T : Map<String, *>> setThingModel(params: Map<String, Any?>, callBack: ThinkModelCallBack<T>) {
        Http.build().path(PATH_SET).params(nonNull(params)).post { response ->
            dispatch(response, callBack)
        }
    }

    /** Writes properties without waiting for the answer. */
    fun setThingModelBean(params: Map<String, Any?>) {
        Http.build().path(PATH_SET).params(nonNull(params)).post { response ->
            if (!response.isSuccess) {
                TGLog.i(TAG, "setThingModelBean failed ${response.code} ${response.message}")
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun nonNull(params: Map<String, Any?>): Map<String, Any> =
        params.filterValues { it != null } as Map<String, Any>

    @Suppress("UNCHECKED_CAST")
    private fun <T : Map<String, *>> dispatch(response: HttpResponse, callBack: ThinkModelCallBack<T>) {
        when {
            response.isSuccess -> callBack.success(response.parse<Map<String, Any?>>(mapType) as T?)
            response.ok == null && response.code == -1 -> callBack.onOtherError(response.message ?: "")
            else -> callBack.onResponseError(response.code ?: 0, response.message ?: "")
        }
    }

    companion object {
        private const val TAG = "ThinkModelHelper"
        private const val PATH_GET = "v2/device/thing-model/get"
        private const val PATH_SET = "v2/device/thing-model/set"
        private val mapType = object : TypeToken<Map<String, Any?>>() {}.type

        private val single by lazy { ThinkModelHelper() }

        @JvmStatic
        fun getInstance(): ThinkModelHelper = single
    }
}
