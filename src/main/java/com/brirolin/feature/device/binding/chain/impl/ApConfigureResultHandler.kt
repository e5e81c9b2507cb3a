/*
 * Resumes the binding chain after the AP configuration screen returns: RESULT_OK proceeds and any
 * other code terminates.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity

import com.brirolin.ai.core.router.core.ActivityResult
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

/**
 * AP 配网结果处理器
 * 成功时合并返回的 extras 并继续链路，否则终止
 */
internal class ApConfigureResultHandler(private val chain: DeviceBindingInterceptor.Chain) :
    (ActivityResult) -> Unit {

    override fun invoke(ret: ActivityResult) {
        if (ret.resultCode == Activity.RESULT_OK) {
            ret.data?.extras?.let {
                // putAll overwrites any keys already in params with the returned values before
                // proceed runs.
                chain.params().putAll(it)
            }
            chain.proceed(chain.params())
        } else {
            chain.terminate(chain.params())
        }
    }
}
