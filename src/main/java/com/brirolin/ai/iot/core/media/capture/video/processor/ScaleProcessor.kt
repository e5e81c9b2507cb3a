package com.brirolin.ai.iot.core.media.capture.video.processor

import com.brirolin.ai.iot.core.media.capture.video.CapturedImage

/**
 * Scales an I420 frame to width x height (nearest pixel). A 0 size, or a frame already that size,
 * passes through.
 */
class ScaleProcessor(private val width: Int, private val height: Int) : ImageProcessor {
    override fun process(image: CapturedImage): CapturedImage {
        if (width <= 0 || height <= 0 || (image.width == width && image.height == height)) {
            return image
        }
        return CapturedImage(width, height, image.format, mapI420(image.buffer, image.width, image.height, width, height) { x, y, sw, sh, dw, dh ->
            (y * sh / dh) * sw + (x * sw / dw)
        })
    }
}
