/*
 * Handles the QR code scan screen's result by continuing the chain on RESULT_OK and terminating it
 * otherwise.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity

import com.brirolin.ai.core.router.core.ActivityResult
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

/**
 * 二维码扫码结果处理器
 * 成功时合并返回的 extras 并继续链路，否则终止
 */
internal class QrcodeScanResultHandler(private val chain: DeviceBindingInterceptor.Chain) :
    (ActivityResult) -> Unit {

    override fun invoke(ret: ActivityResult) {
        if (ret.resultCode == Activity.RESULT_OK) {
            ret.data?.extras?.let {
                // Merging happens before proceed, so the next interceptor sees the scanned values
                // in the same params bundle.
                chain.params().putAll(it)
            }
            chain.proceed(chain.params())
        } else {
            chain.terminate(chain.params())
        }
    }
}
