package com.brirolin.ai.iot.core.media.capture.video.processor

import com.brirolin.ai.iot.core.media.capture.video.CapturedImage

/**
 * Rotates an I420 frame clockwise by 90, 180 or 270 degrees; other values leave it as it is.
 * A quarter turn swaps width and height.
 */
class RotationProcessor(private val rotation: Int) : ImageProcessor {
    override fun process(image: CapturedImage): CapturedImage {
        val w = image.width
        val h = image.height
        return when ((rotation % 360 + 360) % 360) {
            90 -> CapturedImage(h, w, image.format, mapI420(image.buffer, w, h, h, w) { x, y, sw, sh, _, _ ->
                (sh - 1 - x) * sw + y
            })
            180 -> CapturedImage(w, h, image.format, mapI420(image.buffer, w, h, w, h) { x, y, sw, sh, _, _ ->
                (sh - 1 - y) * sw + (sw - 1 - x)
            })
            270 -> CapturedImage(h, w, image.format, mapI420(image.buffer, w, h, h, w) { x, y, sw, _, _, _ ->
                x * sw + (sw - 1 - y)
            })
            else -> image
        }
    }
}
