/*
 * Builds a new PlaybackFreezeOverlay over the render's textureView on each invocation.
 */
package com.brirolin.core.media.render

internal class FreezeOverlayFactory(private val render: DeviceMediaRender) : () -> PlaybackFreezeOverlay {
    override fun invoke(): PlaybackFreezeOverlay = PlaybackFreezeOverlay(render.textureView)
}
