package com.brirolin.ai.iot.core.media.capture.video.processor

import com.brirolin.ai.iot.core.media.capture.video.CapturedImage

/**
 * Cuts the centre of an I420 frame to the aspect ratio of width x height, keeping as much of the
 * frame as possible (ScaleProcessor then brings it to that size). A 0 size, or a frame already in
 * that ratio, passes through. Sizes stay even so the chroma planes line up.
 */
class CropProcessor(private val width: Int, private val height: Int) : ImageProcessor {
    override fun process(image: CapturedImage): CapturedImage {
        if (width <= 0 || height <= 0) {
            return image
        }
        val w = image.width
        val h = image.height
        var cropW = w
        var cropH = h
        if (w.toLong() * height > h.toLong() * width) {
            cropW = (h.toLong() * width / height).toInt() and 1.inv()
        } else {
            cropH = (w.toLong() * height / width).toInt() and 1.inv()
        }
        if ((cropW == w && cropH == h) || cropW <= 0 || cropH <= 0) {
            return image
        }
        val left = ((w - cropW) / 2) and 1.inv()
        val top = ((h - cropH) / 2) and 1.inv()
        return CapturedImage(cropW, cropH, image.format, mapI420(image.buffer, w, h, cropW, cropH) { x, y, sw, _, dw, _ ->
            val div = if (dw == cropW) 1 else 2
            (y + top / div) * sw + (x + left / div)
        })
    }
}
