package com.brirolin.core.media.source.impl.cloud

import com.brirolin.base.toolkit.asTime
import com.brirolin.core.media.source.MediaSource
import com.tg.appcommon.android.TGLog
import java.util.TimeZone

open class CloudStorageMediaSource : MediaSource() {

    val seekGate = CloudPlaybackSeekGate()

    var timeZone = TimeZone.getDefault()

    // Asks the seek gate whether a playback UTC timestamp may be published and logs the gate's decision.
    internal override fun shouldPublishPlaybackUtc(timestampUtcMs: Long, expectedGeneration: Long): Boolean {
        val evaluation = seekGate.evaluate(timestampUtcMs, expectedGeneration)
        when (evaluation.decision) {
            CloudPlaybackSeekGate.PublishDecision.GATE_OPENED -> {
                TGLog.i(
                    "_MediaSource_Cloud_",
                    LogMessageBuilder.append(this, SourceLogPrefix.append(this, StringBuilder("["), ""), "][playback-seek-gate][open] timestamp=")
                        .append(timestampUtcMs.asTime(timeZone)).append(", target=").append(evaluation.targetUtcMs.asTime(timeZone))
                        .append(", generation=").append(evaluation.generation).toString()
                )
                publishPlaybackSeekState(
                    status = CloudPlaybackSeekState.Status.OPENED,
                    generation = evaluation.generation,
                    targetUtcMs = evaluation.targetUtcMs,
                    timestampUtcMs = timestampUtcMs
                )
                completeIfFinished(evaluation.generation)
            }

            CloudPlaybackSeekGate.PublishDecision.PREROLL -> {
                TGLog.i(
                    "_MediaSource_Cloud_",
                    LogMessageBuilder.append(this, SourceLogPrefix.append(this, StringBuilder("["), ""), "][playback-seek-gate][preroll] timestamp=")
                        .append(timestampUtcMs.asTime(timeZone)).append(", target=").append(evaluation.targetUtcMs.asTime(timeZone)).toString()
                )
            }

            CloudPlaybackSeekGate.PublishDecision.NON_MONOTONIC -> {
                TGLog.w(
                    "_MediaSource_Cloud_",
                    LogMessageBuilder.append(this, SourceLogPrefix.append(this, StringBuilder("["), ""), "][playback-seek-gate][drop-non-monotonic] timestamp=")
                        .append(timestampUtcMs.asTime(timeZone)).append(", lastPublished=").append(evaluation.lastPublishedUtcMs.asTime(timeZone)).toString()
                )
            }

            CloudPlaybackSeekGate.PublishDecision.STALE_GENERATION -> {
                TGLog.i(
                    "_MediaSource_Cloud_",
                    SourceLogPrefix.append(this, StringBuilder("["), "")
                        .append(deviceId).append("][playback-seek-gate][drop-stale-timestamp] expected=")
                        .append(expectedGeneration).append(" current=").append(evaluation.generation).toString()
                )
            }

            CloudPlaybackSeekGate.PublishDecision.FAILED -> {
                TGLog.w(
                    "_MediaSource_Cloud_",
                    LogMessageBuilder.append(this, SourceLogPrefix.append(this, StringBuilder("["), ""), "][playback-seek-gate][blocked-failed] timestamp=")
                        .append(timestampUtcMs.asTime(timeZone)).append(", target=").append(evaluation.targetUtcMs.asTime(timeZone)).toString()
                )
            }

            else -> Unit
        }
        return evaluation.publish
    }
}
