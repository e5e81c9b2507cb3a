/*
 * Receives the WiFi selection result. On RESULT_OK, the chosen WiFi extras, if any, are merged
 * into the chain params before proceeding, and any other result code terminates the chain.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity
import com.brirolin.ai.core.router.core.ActivityResult
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

internal class WiFiSelectResultListener(private val chain: DeviceBindingInterceptor.Chain) : (ActivityResult) -> Unit {

    override fun invoke(ret: ActivityResult) {
        if (ret.resultCode == Activity.RESULT_OK) {
            // 用户已经选择好 WiFi
            ret.data?.extras?.let(chain.params()::putAll)
            chain.proceed(chain.params())
        } else {
            // 用户放弃选择 WiFi
            chain.terminate(chain.params())
        }
    }
}
