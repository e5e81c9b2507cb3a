package com.brirolin.module.add.query

import com.brirolin.feature.data.structure.DeviceTypeBean
import com.tg.app.activity.device.binding.DeviceTypeQuery as BackendDeviceTypeQuery

/**
 * The device type query in the form the router-based binding screens call it: hands on to
 * [BackendDeviceTypeQuery] and reports the type name alone.
 */
class DeviceTypeQuery private constructor() {

    interface Callback {
        fun onSuccess(deviceType: String?)
        fun onUuidNotFound()
        fun onError(errorCode: Int, msg: String?)
    }

    companion object {
        @JvmStatic
        fun create() = DeviceTypeQuery()
    }

    fun request(uuid: String, callback: Callback) {
        BackendDeviceTypeQuery.create().request(uuid, object : BackendDeviceTypeQuery.Callback {
            override fun onSuccess(bean: DeviceTypeBean) = callback.onSuccess(bean.device_type)
            override fun onError(code: Int, message: String?) = callback.onError(code, message)
            override fun onUuidNotFound() = callback.onUuidNotFound()
        })
    }
}
