/*
 * Adapts a BaseVideoMsgActivity's ad-visibility handler into a Boolean-to-Unit function, so it can
 * be passed wherever a Function1 callback is expected.
 */
package com.tg.app.activity.base

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class BaseVideoMsgActivityInitView2(
    receiver: Any
) : FunctionReferenceImpl(1, receiver, BaseVideoMsgActivity::class.java, "onMessageDetailNativeAdVisibilityChanged", "onMessageDetailNativeAdVisibilityChanged(Z)V", 0), Function1<Boolean, Unit> {
    /**
     * The stored receiver is cast on every call, so a receiver that is not a BaseVideoMsgActivity
     * throws ClassCastException here.
     */
    override fun invoke(visible: Boolean) {
        (this.receiver as BaseVideoMsgActivity).onMessageDetailNativeAdVisibilityChanged(visible)
    }
}
