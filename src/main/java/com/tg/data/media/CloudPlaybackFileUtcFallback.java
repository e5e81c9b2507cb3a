/*
 * Assigns a UTC start to every frame in a cloud playback list from one known start time, or to
 * none. The first pass checks timestamp order and spread per lane and records each sub type's
 * first video timestamp as its anchor. The second pass checks that every frame lies near its
 * anchor. Only then does the third pass write starterUtcTimestamp as startTimeUtc plus the frame's
 * offset from that anchor.
 */
package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

import java.util.HashMap;
import java.util.List;

final class CloudPlaybackFileUtcFallback {
    public CloudPlaybackFileUtcFallback() {
    }

    private static boolean video(AVFrames frame) {
        return CloudVideoRandomAccessFrameDetector.isSupportedCodec(frame.getMediaCodec());
    }

    public static boolean apply(long startTimeUtc, List<AVFrames> files) {
        // The start time must be a positive multiple of 5000.
        if (startTimeUtc <= 0 || startTimeUtc % 5000L != 0 || files.isEmpty()) {
            return false;
        }
        HashMap<Integer, Long> utcByFileType = new HashMap<>();
        HashMap<Integer, Long> firstTimestampByFileType = new HashMap<>();
        HashMap<Integer, Long> previousTimestampByLane = new HashMap<>();
        for (AVFrames file : files) {
            // A frame that already has a UTC start, or is timelapse, aborts the whole fallback.
            if (file.starterUtcTimestamp > 0 || file.isTimelapse() || file.getTimelapseSpeed() > 1) {
                return false;
            }
            // one lane per sub type and media kind (video or audio)
            int lane = file.getSubType() * 2 + (video(file) ? 0 : 1);
            long timestamp = file.getTimestamp();
            Long previous = previousTimestampByLane.put(lane, timestamp);
            // Within a lane, video must rise strictly by at most 300 per step; audio may repeat
            // but never go back.
            if (previous != null && (video(file)
                    ? timestamp <= previous || timestamp - previous > 300L
                    : timestamp < previous)) {
                return false;
            }
            Long firstTimestamp = firstTimestampByFileType.get(lane);
            if (firstTimestamp == null) {
                firstTimestamp = timestamp;
                firstTimestampByFileType.put(lane, firstTimestamp);
            }
            if (timestamp - firstTimestamp > 6000L) {
                return false;
            }
            // One anchor per sub type, shared by its video and audio lanes.
            if (video(file) && !utcByFileType.containsKey(file.getSubType())) {
                utcByFileType.put(file.getSubType(), timestamp);
            }
        }
        if (utcByFileType.isEmpty()) {
            return false;
        }
        for (AVFrames file : files) {
            Long videoTimestamp = utcByFileType.get(file.getSubType());
            if (videoTimestamp == null
                    || file.getTimestamp() - videoTimestamp < -300L
                    || file.getTimestamp() - videoTimestamp > 6000L) {
                return false;
            }
        }
        // Example: startTimeUtc 10000 and a sub type anchor of 2000 give 9900 for an audio frame
        // at 1900 and 10040 for a video frame at 2040.
        for (AVFrames file : files) {
            file.starterUtcTimestamp = startTimeUtc + file.getTimestamp()
                    - utcByFileType.get(file.getSubType());
        }
        return true;
    }
}
