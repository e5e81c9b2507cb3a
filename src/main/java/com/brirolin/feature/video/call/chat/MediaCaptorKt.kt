/*
 * Start and stop helpers for a MediaCaptor that check its audioCapturing or videoCapturing flag
 * first, so they call the underlying start or stop only when the capture state would actually
 * change.
 */
package com.brirolin.feature.video.call.chat

import com.brirolin.ai.iot.core.media.capture.video.VideoCaptureConfigure
import com.brirolin.core.media.captor.MediaCaptor

fun MediaCaptor.startCaptureAudioIfNeed() {
    if (audioCapturing) return
    startCaptureAudio()
}

fun MediaCaptor.startCaptureVideoIfNeed(configure: VideoCaptureConfigure) {
    if (videoCapturing) return
    startCaptureVideo(configure)
}

fun MediaCaptor.stopCaptureAudioIfNeed() {
    if (!audioCapturing) return
    stopCaptureAudio()
}

fun MediaCaptor.stopCaptureVideoIfNeed() {
    if (!videoCapturing) return
    stopCaptureVideo()
}
