package com.brirolin.core.media.source.impl.cloud

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Stopping the cloud playback, after the player paused and resumed it, ends its download loop. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudPlaybackStopTest {
    private fun downloadLoops() = Thread.getAllStackTraces().filter { (thread, stack) ->
        thread.isAlive && stack.any { it.className.endsWith("CloudStorageMediaSource\$LooperRunnable") }
    }.size

    @Test
    fun stopEndsTheDownloadLoopThatAResumeStarted() {
        val before = downloadLoops()
        val source = CloudStorageMediaSource(RuntimeEnvironment.getApplication(), "DEMOCAM0001")
        source.enableProduce(false)
        source.enableProduce(true) // resumed after a stop: the loop starts again
        val deadline = System.currentTimeMillis() + 3000
        while (downloadLoops() == before && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(downloadLoops() > before)
        source.enableProduce(false)
        while (downloadLoops() > before && System.currentTimeMillis() < deadline + 3000) Thread.sleep(20)
        assertEquals(before, downloadLoops())
    }
}
