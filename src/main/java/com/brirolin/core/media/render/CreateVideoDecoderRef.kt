/*
 * Wraps MediaSource.createVideoDecoder as a function value, passing the index and enable flag
 * straight through.
 */
package com.brirolin.core.media.render

import com.brirolin.core.media.source.MediaSource
import com.tg.data.media.VideoDecoder

internal class CreateVideoDecoderRef(private val source: MediaSource) : (Int, Boolean) -> VideoDecoder {
    override fun invoke(index: Int, enable: Boolean): VideoDecoder = source.createVideoDecoder(index, enable)
}
