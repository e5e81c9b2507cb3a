package com.brirolin.feature.device.binding.chain

import android.content.Context
import android.os.Bundle

/**
 * One step of the device binding flow. It does its work and then proceeds to the next step with
 * the (possibly extended) params, or terminates the flow.
 */
interface DeviceBindingInterceptor {
    fun intercept(chain: Chain)

    interface Chain {
        fun context(): Context

        fun params(): Bundle

        fun proceed(params: Bundle)

        fun terminate(params: Bundle)
    }
}
