/*
 * Builds a new ChatBannerView for each platform view id, all sharing one messenger. Creation
 * arguments are ignored, so the URL arrives later through the view's "load" call.
 */
package com.brirolin.flutter.banner

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ChatBannerViewFactory(
    private val messenger: BinaryMessenger
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        ChatBannerView(context, viewId, messenger)
}
