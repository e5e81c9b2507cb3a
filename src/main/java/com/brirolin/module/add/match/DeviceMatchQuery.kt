package com.brirolin.module.add.match

import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.tg.data.http.entity.DeviceMatchBean

/**
 * Asks the cloud whether a device has bound itself with the given bind token
 * (v2/device/pre-bind/status/<token>) and which device it is.
 */
class DeviceMatchQuery private constructor() {
    interface Callback {
        fun onSuccess(matchBean: DeviceMatchBean?)

        fun onError(errorCode: Int, errorMsg: String?)
    }

    fun request(bindToken: String, callback: Callback) {
        Http.build()
            .path("v2/device/pre-bind/status/$bindToken")
            .get { resp: HttpResponse ->
                val bean = if (resp.isSuccess) resp.parse(DeviceMatchBean::class.java) else null
                // A success that names no device means none has bound itself with the token yet.
                if (bean != null && !bean.uuid.isNullOrEmpty()) {
                    callback.onSuccess(bean)
                } else {
                    callback.onError(resp.code ?: -1, resp.message)
                }
            }
    }

    companion object {
        @JvmStatic
        fun create(): DeviceMatchQuery = DeviceMatchQuery()
    }
}
