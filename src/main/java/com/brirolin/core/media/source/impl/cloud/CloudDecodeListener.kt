/*
 * Receives decoded cloud playback callbacks and turns them into actions on the shared source. A
 * frame first needs production to be enabled, no failed seek for the current generation, and a
 * non-null value. After timelapse preparation, any skip, route or intercept check can take it.
 * Only a frame that also passes the final check is logged, marked as trimmed and handed on as a
 * MediaFrame. At file start the listener waits for the decoder backlog, then seeks onward or
 * continues with the next segment. On file error it fails an active seek or posts a status
 * callback.
 */
package com.brirolin.core.media.source.impl.cloud

import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.brirolin.core.camera.base.tookit.MediaCaptureAssistant
import com.brirolin.core.media.source.MediaFrame
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.OnCloudDecodeListener

class CloudDecodeListener(private val source: CloudStorageMediaSource) : OnCloudDecodeListener {
    override fun onCloudDecodeVideoData(avFrames: AVFrames?) {
        if (!source.produceEnabled) return
        // The seek generation is read before the null check. A frame arriving after a failed seek
        // of that generation is dropped before any other work, even when it is null.
        val generation = source.seekGate.generation()
        if (source.isPlaybackSeekFailed(generation)) return
        avFrames ?: return
        // Speed is clamped to at least 1, while the timelapse flag uses the raw speed. A frame
        // with speed 0 is prepared at speed 1, and one with speed 4 is prepared as timelapse even
        // if isTimelapse is false.
        val timelapseSpeed = avFrames.timelapseSpeed.coerceAtLeast(1)
        source.prepareTimelapseFrameForDispatch(
            avFrames,
            timelapseSpeed,
            avFrames.isTimelapse || avFrames.timelapseSpeed > 1
        )
        // A frame taken by any of these checks is not dispatched.
        if (source.skipVideoFrame(avFrames)) return
        if (source.routeVideoFrame(avFrames)) return
        if (source.routeVideoFrameBySegment(avFrames)) return
        // Both flags are cleared on every frame that survives the checks above, whether or not
        // shouldPassVideoFrame then accepts it.
        avFrames.isPlaybackInternalOnly = false
        avFrames.isPlaybackPreroll = false

        if (source.shouldPassVideoFrame(avFrames)) {
            TGLog.i(
                "_MediaSource_Cloud_",
                SubTypeAppender.appendSubType(
                    avFrames,
                    LogMessageBuilder.appendDeviceId(
                        source,
                        CloudSeekSignal.appendPrefix(source, StringBuilder("["), "]["),
                        "][dispatch-video] subType="
                    ),
                    " ts="
                ).append(avFrames.timestamp)
                    .append(" starterUtc=")
                    .append(avFrames.starterUtcTimestamp)
                    .append(" key=")
                    .append(avFrames.isKeyFrame)
                    .toString()
            )
            // Only a positive start time updates the clock. defaultStartMs is set once, by the
            // first such frame, and currentTimeMs only moves forward: with currentTimeMs at 5000,
            // a frame starting at 4000 leaves it at 5000.
            if (avFrames.starterUtcTimestamp > 0L) {
                synchronized(source.lock) {
                    val sourceRef = source
                    if (sourceRef.defaultStartMs <= 0L) {
                        sourceRef.defaultStartMs = avFrames.starterUtcTimestamp
                    }
                    sourceRef.currentTimeMs =
                        maxOf(sourceRef.currentTimeMs, avFrames.starterUtcTimestamp)
                }
            }
            source.markTrimCompleted()
            val frame = MediaFrame(avFrames)
            source.notifyVideoFrame(frame)
            // Unlike audio, each dispatched video frame is also queued to the capture assistant
            // with its codec, key flag, payload, sub type and the source's recorder name.
            MediaCaptureAssistant.enqueueReceivedVideo(
                avFrames.mediaCodec,
                avFrames.isKeyFrame,
                avFrames.data,
                avFrames.subType,
                source.recorderName
            )
        }
    }

    override fun onCloudDecodeAudioData(avFrames: AVFrames?) {
        if (!source.produceEnabled) return
        val generation = source.seekGate.generation()
        if (source.isPlaybackSeekFailed(generation)) return
        avFrames ?: return
        val timelapseSpeed = avFrames.timelapseSpeed.coerceAtLeast(1)
        source.prepareTimelapseFrameForDispatch(
            avFrames,
            timelapseSpeed,
            avFrames.isTimelapse || avFrames.timelapseSpeed > 1
        )
        // A frame taken by any of these checks is not dispatched.
        if (source.skipAudioFrame(avFrames)) return
        if (source.routeAudioFrame(avFrames)) return
        // Audio uses interceptAudioFrame where video uses routeVideoFrameBySegment; a true result
        // drops the frame here.
        if (source.interceptAudioFrame(avFrames)) return
        avFrames.isPlaybackInternalOnly = false
        avFrames.isPlaybackPreroll = false

        if (source.shouldPassAudioFrame(avFrames)) {
            TGLog.i(
                "_MediaSource_Cloud_",
                LogMessageBuilder.appendDeviceId(
                    source,
                    CloudSeekSignal.appendPrefix(source, StringBuilder("["), "]["),
                    "][dispatch-audio] ts="
                ).append(avFrames.timestamp).toString()
            )
            source.markTrimCompleted()
            source.notifyAudioFrame(MediaFrame(avFrames))
        }
    }

    override fun onCloudDecodeFileStart() {
        LogLineWriter.write(
            source,
            CloudSeekSignal.appendPrefix(source, StringBuilder("["), "]["),
            "][onCloudDecodeFileStart] ",
            "_MediaSource_Cloud_"
        )
        // completeFile reports the decoder backlog. A positive value ends this call before any
        // seek or segment step is taken.
        val backlog = source.decoder.completeFile()
        if (backlog > 0) {
            TGLog.i(
                "_MediaSource_Cloud_",
                CloudSeekSignal.appendPrefix(source, StringBuilder("["), "][")
                    .append(source.deviceId)
                    .append("][onCloudDecodeFileStart] wait for decoder backlog=")
                    .append(backlog)
                    .toString()
            )
            return
        }
        if (source.cancelPendingSeekFlow("deferred-segment-not-found")) return
        // In file mode the next step depends only on whether the file list is empty; otherwise it
        // depends on whether the segment list is exhausted. An empty or exhausted list leads to
        // seekNext, anything else to continueWithNextSegment.
        val shouldAdvanceToNext = if (source.fileModeFiles != null) {
            source.fileModeFiles.isNullOrEmpty()
        } else {
            source.isSegmentListExhausted()
        }
        if (shouldAdvanceToNext){
            source.seekNext()
        } else {
            source.continueWithNextSegment("decoded-segment")
        }
    }

    override fun onCloudDecodeFileError() {
        TGLog.i(
            "_MediaSource_Cloud_",
            CloudSeekSignal.appendPrefix(source, StringBuilder("["), "][")
                .append(source.deviceId)
                .append("][onCloudDecodeFileError] ")
                .toString()
        )
        LogLineWriter.write(
            source,
            CloudSeekSignal.appendPrefix(source, StringBuilder("["), "]["),
            "][ObtainStatusObserver] onError: Decode failed",
            "_MediaSource_Cloud_"
        )
        // Both times are captured before failPlaybackSeek runs, and downloadTimeMs is the time the
        // decode-failure callback reports.
        val playbackTimeMs = source.getCurrentPlaybackTime()
        val downloadTimeMs = source.currentDownloadTime
        // The status callback is posted only when no seek lifecycle is active or failPlaybackSeek
        // returns false. A seek failure handled there does not also reach the status observer.
        if (!source.playbackSeekLifecycleActive() || !source.failPlaybackSeek(
                "decode-failed",
                errorCode = 1282,
                errorMessage = "Decode failed"
            )
        ) {
            source.postStatusCallback(playbackTimeMs, DecodeFailureNotifier(source, downloadTimeMs))
        }
        ConsoleEvents.broadcast(
            ConsoleEvents.Level.NOTICE,
            source.deviceId,
            "cloud-file-download-error",
            "Decode Error."
        )
    }

    /**
     * Applies the same clamp and timelapse rule as the frame paths: speed 0 with isTimelapse false
     * reports speed 1 and not timelapse.
     */
    override fun onCloudDecodeTimelapseInfoChanged(isTimelapse: Boolean, timelapseSpeed: Int) {
        if (!source.produceEnabled) return
        source.notifySourceTimelapseInfoChanged(timelapseSpeed.coerceAtLeast(1), isTimelapse || timelapseSpeed > 1)
    }
}
