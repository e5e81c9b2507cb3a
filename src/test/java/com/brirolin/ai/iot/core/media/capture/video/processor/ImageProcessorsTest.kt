package com.brirolin.ai.iot.core.media.capture.video.processor

import android.graphics.ImageFormat
import com.brirolin.ai.iot.core.media.capture.video.CapturedImage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class ImageProcessorsTest {

    /** 4x2 I420: luma 0..7 row by row, U plane 20,21, V plane 30,31. */
    private fun image() = CapturedImage(
        4, 2, ImageFormat.YUV_420_888,
        byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 20, 21, 30, 31)
    )

    @Test
    fun quarterTurnSwapsSizeAndTurnsClockwise() {
        val out = RotationProcessor(90).process(image())
        assertEquals(2, out.width)
        assertEquals(4, out.height)
        assertArrayEquals(byteArrayOf(4, 0, 5, 1, 6, 2, 7, 3, 20, 21, 30, 31), out.buffer)
        val back = RotationProcessor(270).process(out)
        assertArrayEquals(image().buffer, back.buffer)
    }

    @Test
    fun nv21IsDeinterleavedIntoI420() {
        val nv21 = CapturedImage(4, 2, ImageFormat.NV21, byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 30, 20, 31, 21))
        assertArrayEquals(image().buffer, I420Processor().process(nv21).buffer)
    }

    @Test
    fun cropKeepsTheCentreInTheTargetRatioThenScaleSizesIt() {
        val cropped = CropProcessor(2, 2).process(image())
        assertEquals(2, cropped.width)
        assertEquals(2, cropped.height)
        assertArrayEquals(byteArrayOf(0, 1, 4, 5, 20, 30), cropped.buffer)
        val scaled = ScaleProcessor(2, 2).process(image())
        assertArrayEquals(byteArrayOf(0, 2, 4, 6, 20, 30), scaled.buffer)
    }
}
