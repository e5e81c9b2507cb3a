/*
 * Receives the wired device search result and advances the binding chain with the found device, or
 * terminates the chain for any code other than RESULT_OK.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity
import com.brirolin.ai.core.router.core.ActivityResult
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

internal class WiredSearchResultListener(private val chain: DeviceBindingInterceptor.Chain) : (ActivityResult) -> Unit {

    override fun invoke(ret: ActivityResult) {
        if (ret.resultCode == Activity.RESULT_OK) {
            // 搜索到了设备
            ret.data?.extras?.let {
                chain.params().putAll(it)
                // 将搜索到的设备标识作为设备 uuid 传递
                chain.params().putString("param_device_uuid", it.getString("param_searched_device_identity").orEmpty())
            }
            chain.proceed(chain.params())
        } else {
            // 用户没有搜索到设备, 或者退出搜索
            chain.terminate(chain.params())
        }
    }
}
