package com.brirolin.ai.iot.core.media.capture.video.processor

/**
 * Applies one pixel mapping to the three planes of an I420 buffer: the luma plane at full size,
 * both chroma planes at half size. map(dstX, dstY, dstW, dstH) gives the source pixel index in a
 * plane of srcW x srcH.
 */
internal fun mapI420(
    src: ByteArray, srcW: Int, srcH: Int, dstW: Int, dstH: Int,
    map: (x: Int, y: Int, planeSrcW: Int, planeSrcH: Int, planeDstW: Int, planeDstH: Int) -> Int
): ByteArray {
    val out = ByteArray(dstW * dstH + 2 * ((dstW / 2) * (dstH / 2)))
    var srcOffset = 0
    var dstOffset = 0
    for (plane in 0 until 3) {
        val div = if (plane == 0) 1 else 2
        val sw = srcW / div
        val sh = srcH / div
        val dw = dstW / div
        val dh = dstH / div
        for (y in 0 until dh) {
            for (x in 0 until dw) {
                out[dstOffset + y * dw + x] = src[srcOffset + map(x, y, sw, sh, dw, dh)]
            }
        }
        srcOffset += sw * sh
        dstOffset += dw * dh
    }
    return out
}
