package com.brirolin.feature.device.binding.chain.impl

import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.DeviceBindingInterceptor

/**
 * First step of the binding flow: the location permission screen; its result goes on through
 * PermissionResultHandler.
 */
internal class DeviceBindingPermissionInterceptor : DeviceBindingInterceptor {
    override fun intercept(chain: DeviceBindingInterceptor.Chain) {
        Router.from(chain.context())
            .to("router://brirolin-ai/binding/permission")
            .params(chain.params())
            .launch(PermissionResultHandler(chain))
    }
}
