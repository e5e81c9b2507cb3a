/*
 * Cloud storage media source that swaps in the NewLink decode thread and, for hardware decoding of
 * codecs the random-access frame detector supports, the NewLink video decoder.
 */
package com.brirolin.core.media.source.impl.cloud

import android.content.Context
import com.tg.data.media.CloudDecodeThread
import com.tg.data.media.CloudVideoRandomAccessFrameDetector
import com.tg.data.media.NewLinkCloudDecodeThread
import com.tg.data.media.NewLinkCloudVideoDecoder
import com.tg.data.media.VideoDecoder

class NewLinkCloudStorageMediaSource(context: Context, deviceId: String) : CloudStorageMediaSource(context, deviceId) {

    override fun createCloudDecodeThread(): CloudDecodeThread {
        return NewLinkCloudDecodeThread()
    }

    override fun createVideoDecoder(codec: Int, useSoftwareDecoder: Boolean): VideoDecoder {
        // Software decoding or an unsupported codec falls back to the base class decoder.
        return if (!useSoftwareDecoder && CloudVideoRandomAccessFrameDetector.isSupportedCodec(codec)) {
            NewLinkCloudVideoDecoder()
        } else {
            super.createVideoDecoder(codec, useSoftwareDecoder)
        }
    }
}
