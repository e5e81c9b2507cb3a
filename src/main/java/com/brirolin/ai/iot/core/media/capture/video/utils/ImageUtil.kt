package com.brirolin.ai.iot.core.media.capture.video.utils

import android.media.Image

/**
 * Copies a YUV_420_888 camera image into one packed buffer.
 */
object ImageUtil {
    /** Packed planar I420: the Y plane, then U, then V. */
    const val TYPE_I420 = 0

    /** Semi-planar NV21: the Y plane, then V and U interleaved. */
    const val TYPE_NV21 = 1

    /**
     * The image's pixels in the given type; row and pixel strides of the planes are honoured, so
     * padded rows are dropped.
     */
    @JvmStatic
    fun getBytesFromImageAsType(image: Image, type: Int): ByteArray {
        val width = image.width
        val height = image.height
        val chromaWidth = width / 2
        val chromaHeight = height / 2
        val out = ByteArray(width * height + 2 * chromaWidth * chromaHeight)
        val planes = image.planes
        var pos = 0
        val y = planes[0]
        val yBuffer = y.buffer
        for (row in 0 until height) {
            for (col in 0 until width) {
                out[pos++] = yBuffer.get(row * y.rowStride + col * y.pixelStride)
            }
        }
        val u = planes[1]
        val v = planes[2]
        val uBuffer = u.buffer
        val vBuffer = v.buffer
        if (type == TYPE_NV21) {
            for (row in 0 until chromaHeight) {
                for (col in 0 until chromaWidth) {
                    out[pos++] = vBuffer.get(row * v.rowStride + col * v.pixelStride)
                    out[pos++] = uBuffer.get(row * u.rowStride + col * u.pixelStride)
                }
            }
        } else {
            for (row in 0 until chromaHeight) {
                for (col in 0 until chromaWidth) {
                    out[pos++] = uBuffer.get(row * u.rowStride + col * u.pixelStride)
                }
            }
            for (row in 0 until chromaHeight) {
                for (col in 0 until chromaWidth) {
                    out[pos++] = vBuffer.get(row * v.rowStride + col * v.pixelStride)
                }
            }
        }
        return out
    }
}
