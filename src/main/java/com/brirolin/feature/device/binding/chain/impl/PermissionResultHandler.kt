/*
 * Continues the binding chain when the permission settings screen returns RESULT_OK and terminates
 * it otherwise, logging each outcome; returned extras are not merged into params.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity

import com.brirolin.ai.core.router.core.ActivityResult
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor
import com.tg.appcommon.android.TGLog

/**
 * 权限设置结果处理器
 */
internal class PermissionResultHandler(private val chain: DeviceBindingInterceptor.Chain) :
    (ActivityResult) -> Unit {

    override fun invoke(ret: ActivityResult) {
        if (ret.resultCode == Activity.RESULT_OK) {
            chain.proceed(chain.params())
            // The success log is written after proceed returns, so it appears after anything
            // logged synchronously inside proceed.
            TGLog.i(
                "_DeviceBinding__" +
                        "DeviceBindingPermissionInterceptor_",
                "[onActivityResult] permission RESULT_OK"
            )
        } else {
            TGLog.i(
                "_DeviceBinding__" +
                        "DeviceBindingPermissionInterceptor_",
                "[onActivityResult] permission RESULT_CANCEL"
            )
            chain.terminate(chain.params())
        }
    }
}
