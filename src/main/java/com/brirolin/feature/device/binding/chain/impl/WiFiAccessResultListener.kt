/*
 * Receives the result of the join-WiFi screen and either advances or ends the binding chain. Only
 * RESULT_OK proceeds, and any other code, including a cancel, terminates. The returned intent is
 * never read, so the params pass through unchanged.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity
import com.brirolin.ai.core.router.core.ActivityResult
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor
import com.tg.appcommon.android.TGLog

internal class WiFiAccessResultListener(private val chain: DeviceBindingInterceptor.Chain) : (ActivityResult) -> Unit {

    override fun invoke(ret: ActivityResult) {
        if (ret.resultCode == Activity.RESULT_OK) {
            // 用户反馈已经加入 WiFi
            TGLog.i(TAG, "[onActivityResult] Join WIFI OK")
            chain.proceed(chain.params())
        } else {
            TGLog.i(TAG, "[onActivityResult] Join WIFI FAILED")
            chain.terminate(chain.params())
        }
    }

    private companion object {
        const val TAG = "_DeviceBinding__DeviceBindingApSearchInterceptor_"
    }
}
