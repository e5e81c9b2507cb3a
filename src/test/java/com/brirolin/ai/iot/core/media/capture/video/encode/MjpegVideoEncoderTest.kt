package com.brirolin.ai.iot.core.media.capture.video.encode

import android.app.Application
import com.brirolin.ai.iot.core.media.capture.video.VideoEncodeObserver
import com.brirolin.ai.iot.core.media.capture.video.VideoEncodeSettings
import com.brirolin.ai.iot.core.media.capture.video.VideoFrame
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The video call's picture encoder: frames captured while a JPEG is still being made wait in a short queue, the newest kept. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MjpegVideoEncoderTest {

    @Test
    fun framesCapturedDuringASlowCompressionKeepOnlyTheNewestFew() {
        val inFirst = CountDownLatch(1)
        val goOn = CountDownLatch(1)
        val delivered = AtomicInteger()
        val encoder = MjpegVideoEncoder()
        encoder.setVideoEncodeObserver(object : VideoEncodeObserver {
            override fun onEncodeError(code: Int, message: String) {}
            override fun onFramePrepared(frame: VideoFrame) {
                delivered.incrementAndGet()
                inFirst.countDown()
                goOn.await(5, TimeUnit.SECONDS)
            }
        })
        encoder.startEncode(VideoEncodeSettings(4, 2, 15, 100_000, 1))
        encoder.enqueue(ByteArray(12))
        assertTrue(inFirst.await(5, TimeUnit.SECONDS))
        repeat(50) { encoder.enqueue(ByteArray(12)) } // captured while the first frame is still on its way
        goOn.countDown()
        Thread.sleep(1500)
        encoder.stopEncode()
        assertEquals("the first frame and the three newest", 4, delivered.get())
    }
}
