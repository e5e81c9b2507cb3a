package com.brirolin.feature.device.binding.chain

import android.content.Context
import android.os.Bundle
import com.brirolin.feature.device.binding.chain.impl.DeviceBindingPermissionInterceptor
import com.tg.appcommon.android.TGLog

/**
 * Starts the device binding flow for the chosen group: its interceptors run in order over the
 * params (param_bind_type, param_device_group, ...), each one proceeding or terminating the flow.
 */
object DeviceChain {
    private const val TAG = "_DeviceBinding__DeviceChain_"

    @JvmStatic
    fun launch(context: Context, params: Bundle) {
        TGLog.i(TAG, "[launch] bindType = ${params.getString("param_bind_type")}")
        DeviceChainImpl(context, params, listOf(DeviceBindingPermissionInterceptor())).proceed(params)
    }
}
