/*
 * Reacts to the binding screen's result: RESULT_OK may call DeviceChain.launch with the chain's
 * context and params, and any other code terminates the chain.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity

import com.brirolin.ai.core.router.core.ActivityResult
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor
import com.brirolin.feature.device.binding.chain.DeviceChain

/**
 * 绑定结果处理器
 * 成功返回且 bindingResult 不为 1 时重新启动绑定链路；未成功返回时终止
 */
internal class BindingResultHandler(
    private val bindingResult: Int,
    private val chain: DeviceBindingInterceptor.Chain,
) : (ActivityResult) -> Unit {

    override fun invoke(ret: ActivityResult) {
        if (ret.resultCode == Activity.RESULT_OK) {
            // With bindingResult 0 the chain is launched again; with 1 nothing happens here, so
            // neither proceed nor terminate is called.
            if (bindingResult != 1) {
                DeviceChain.launch(chain.context(), chain.params())
            }
        } else {
            chain.terminate(chain.params())
        }
    }
}
