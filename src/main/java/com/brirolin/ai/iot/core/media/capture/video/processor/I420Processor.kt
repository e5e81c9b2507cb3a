package com.brirolin.ai.iot.core.media.capture.video.processor

import android.graphics.ImageFormat
import com.brirolin.ai.iot.core.media.capture.video.CapturedImage

/**
 * First step of the capture chain: brings a frame into planar I420 (Y, then U, then V). NV21
 * (Y, then interleaved VU) is de-interleaved; YUV_420_888 frames are already read out as I420 and
 * pass through.
 */
class I420Processor : ImageProcessor {
    override fun process(image: CapturedImage): CapturedImage {
        if (image.format != ImageFormat.NV21) {
            return image
        }
        val ySize = image.width * image.height
        val quarter = ySize / 4
        val out = ByteArray(ySize + 2 * quarter)
        System.arraycopy(image.buffer, 0, out, 0, ySize)
        for (i in 0 until quarter) {
            out[ySize + quarter + i] = image.buffer[ySize + 2 * i]
            out[ySize + i] = image.buffer[ySize + 2 * i + 1]
        }
        return CapturedImage(image.width, image.height, ImageFormat.YUV_420_888, out)
    }
}
