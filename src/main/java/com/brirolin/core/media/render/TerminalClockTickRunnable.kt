/*
 * Advances the terminal clock one step for the source's current discontinuity generation at the
 * current speed, then applies any update.
 */
package com.brirolin.core.media.render

import android.os.SystemClock

internal class TerminalClockTickRunnable(private val render: DeviceMediaRender) : Runnable {
    override fun run() {
        val generation = render.mediaSource.playbackDiscontinuityGeneration()
        val update = render.terminalClock.tick(generation, SystemClock.elapsedRealtime(), render.currentSpeedFactor())
        update?.let {
            render.applyTerminalClockUpdate(generation, it)
            // Reposts itself every 100 ms while the update is incomplete, the generation is still
            // pending and play is enabled; a null update ends the loop.
            if (!it.complete && render.terminalClock.isPending(generation) && render.playEnable) {
                render.mainHandler.postDelayed(this, 100L)
            }
        }
    }
}
