/*
 * Walks a list of device-binding interceptors by index. Each proceed call builds a new chain for
 * the next index and passes it to the current interceptor, so every chain instance shares one
 * context and one interceptor list.
 */
package com.brirolin.feature.device.binding.chain

import android.content.Context
import android.os.Bundle

import com.tg.appcommon.android.TGLog

internal class DeviceChainImpl(
    private val context: Context,
    private val params: Bundle,
    private val interceptors: List<DeviceBindingInterceptor>,
    private val index: Int = 0,
) : DeviceBindingInterceptor.Chain {

    private companion object {
        const val TAG = "DeviceBindingInterceptorChain_"
    }

    override fun context(): Context {
        return context
    }

    override fun params(): Bundle {
        return params
    }

    override fun proceed(params: Bundle) {
        TGLog.i(TAG, "[proceed] ")
        if (index >= interceptors.size) {
            TGLog.i(TAG, "[proceed] out of array range")
            return
        }

        // The next chain carries the bundle passed to proceed, not the one this chain was built
        // with, so later interceptors see that bundle.
        val chain =
            DeviceChainImpl(context, params, interceptors, index + 1)

        val interceptor = interceptors[index]
        interceptor.intercept(chain)
        TGLog.i(TAG, "[proceed] interceptor= $interceptor")
    }

    override fun terminate(params: Bundle) {
        TGLog.i(TAG, "[terminate] $params")
    }
}
