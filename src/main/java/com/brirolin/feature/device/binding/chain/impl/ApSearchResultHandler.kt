/*
 * Handles the AP search screen's result: RESULT_OK continues the chain with the merged params, and
 * any other code terminates it.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity

import com.brirolin.ai.core.router.core.ActivityResult
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

/**
 * AP 搜索结果处理器
 * 成功时合并返回的 extras 并继续链路，否则终止
 */
internal class ApSearchResultHandler(private val chain: DeviceBindingInterceptor.Chain) :
    (ActivityResult) -> Unit {

    override fun invoke(ret: ActivityResult) {
        if (ret.resultCode == Activity.RESULT_OK) {
            ret.data?.extras?.let {
                // Returned extras replace same-named keys in the shared params; a missing Intent
                // or null extras skips the merge.
                chain.params().putAll(it)
            }
            chain.proceed(chain.params())
        } else {
            chain.terminate(chain.params())
        }
    }
}
