/*
 * Forwards TextureView surface events first to the render's internal renderer and then to an
 * optional external listener, keeping the render's surface flags in step. When a surface becomes
 * available, it clears requireSurfaceAvailable and replays a deferred play request. When a surface
 * is destroyed, it resets the commit state and sets the flag again. Each frame update feeds the
 * first-frame gate and the pending-commit gate.
 */
package com.brirolin.core.media.render

import android.graphics.SurfaceTexture
import android.view.TextureView

internal class RenderSurfaceTextureListener(private val render: DeviceMediaRender) : TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureAvailable(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        render.logInfo("[onSurfaceTextureAvailable] $width x $height, surface = $surface")
        render.requireSurfaceAvailable = false
        render.internalMediaRender.onSurfaceTextureAvailable(render.textureView, surface, width, height)
        render.surfaceTextureListener?.onSurfaceTextureAvailable(surface, width, height)
        // A play request deferred until a surface existed; it is cleared before play(true) so that
        // it fires only once.
        if (render.savedPlayEnable) {
            render.savedPlayEnable = false
            render.play(true)
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        render.resetSurfaceCommitState()
        render.logInfo("[onSurfaceTextureDestroyed] surface = $surface")
        render.internalMediaRender.onSurfaceTextureDestroyed(surface)
        render.requireSurfaceAvailable = true
        render.surfaceTextureListener?.onSurfaceTextureDestroyed(surface)
        // Returning false tells TextureView not to release the SurfaceTexture after this callback.
        return false
    }

    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        render.logInfo("[onSurfaceTextureSizeChanged] $width x $height, surface = $surface")
        render.surfaceTextureListener?.onSurfaceTextureSizeChanged(surface, width, height)
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        render.logInfo("[onSurfaceTextureUpdated] ")
        // Fed only while playing and before the first frame is reported; a non-null result marks
        // the frame as presented.
        if (render.playEnable && !render.firstFrameReported) {
            render.surfaceCommitGate.updated(
                epoch = render.surfaceCommitEpoch,
                consumerFrameNs = System.nanoTime(),
                surfaceTimestampNs = surface.timestamp
            )?.let(render::onVideoOutputPresented)
        }
        // Fed on every update, keyed by currentGeneration; a result publishes its utcMs and
        // identity.
        render.pendingSurfaceCommitGate.updated(
            generation = render.currentGeneration,
            consumerFrameNs = System.nanoTime(),
            surfaceTimestampNs = surface.timestamp
        )?.let { rendered -> render.publishRenderedTimestamp(rendered.utcMs, rendered.identity) }
        val listener = render.surfaceTextureListener ?: return
        listener.onSurfaceTextureUpdated(surface)
    }
}
