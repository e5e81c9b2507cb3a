/*
 * Bundles mutable audio capture parameters; every field has a default, so no arguments are
 * required.
 */
package com.brirolin.ai.iot.core.media.capture.video

import androidx.annotation.Keep

@Keep
data class AudioCaptureConfigure(
    var sampleRateInHz: Int = 8000,
    var audioFormat: Int = 2,
    var channelConfig: Int = 16,
    var audioSource: Int = 7,
    var codecType: CodecType = CodecType.G711A
)
