/*
 * Receives the reverse QR scan result for a binding chain step: on RESULT_OK it merges any
 * returned extras into the chain params and proceeds, and on any other result code it terminates
 * the chain with the same params.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity
import com.brirolin.ai.core.router.core.ActivityResult
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

/**
 * 逆向扫描二维码
 */
internal class ReverseQrcodeResultListener(private val chain: DeviceBindingInterceptor.Chain) : (ActivityResult) -> Unit {
    override fun invoke(ret: ActivityResult) {
        if (ret.resultCode == Activity.RESULT_OK) {
            // 逆扫二维码成功
            ret.data?.extras?.let(chain.params()::putAll)
            chain.proceed(chain.params())
        } else {
            // 逆扫二维码失败
            chain.terminate(chain.params())
        }
    }
}
