/*
 * Continues the binding chain only when the preparation screen returns RESULT_OK and terminates it
 * on any other code, such as RESULT_CANCELED; returned extras are not copied into params.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity

import com.brirolin.ai.core.router.core.ActivityResult
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

/**
 * 配网准备结果处理器
 */
internal class PrepareResultHandler(private val chain: DeviceBindingInterceptor.Chain) :
    (ActivityResult) -> Unit {

    override fun invoke(ret: ActivityResult) {
        if (ret.resultCode != Activity.RESULT_OK) {
            chain.terminate(chain.params())
        } else {
            chain.proceed(chain.params())
        }
    }
}
